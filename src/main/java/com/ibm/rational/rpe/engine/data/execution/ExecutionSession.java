package com.ibm.rational.rpe.engine.data.execution;

import com.ibm.rational.rpe.api.docspec.RPETemplate;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.template.api.TemplateException;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.RPEException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Per-run state: the template and its spec, the declared data sources, runtime data sources and
 * the root execution tokens.
 */
public class ExecutionSession {
	private Template template = null;
	private RPETemplate templateSpec = null;
	
	/**
	 * A collection of DataSources
	 */
	private List<DataSource> dataSources = new ArrayList<>();
	
	/**
	 * The top-level ExecutionTokens - the roots of the tree of Execution Tokens.
	 */
	private List<ExecutionToken> executionTokens = new ArrayList<>();
	
   /* 
    * This map holds runtime DataSources, keyed by their DataSource ID.
    */
	private Map<String, DataSource> runtimeDataSources = new HashMap<>();

	public void addDataSource(DataSource dataSource) {
		this.dataSources.add(dataSource);
	}

	/**
	 * Returns the live list, so changes made by the caller show up in this session.
	 */
	public List<DataSource> getDataSources() {
		return dataSources;
	}
	
	/**
	 * Scans in insertion order and returns the first match, or null if none matches. id must not
	 * be null, because equals is called on it.
	 */
	public DataSource getDataSource(String id) {
		for (DataSource dataSource: dataSources) {
			if (id.equals(dataSource.getDataSourceID()))
				return dataSource;
		}
		return null;
	}
	
	/**
	 * A later source with the same ID replaces the earlier one. These are kept apart from
	 * dataSources, so getDataSource never finds them.
	 */
	public void registerRuntimeDataSource(DataSource ds) {
		runtimeDataSources.put(ds.getDataSourceID(), ds);
	}
	
	public DataSource getRuntimeDataSource(String id) {
		return runtimeDataSources.get(id);
	}

	public void addExecutionToken(ExecutionToken et) {
		this.executionTokens.add(et);
	}

	public List<ExecutionToken> getExecutionTokens() {
		return executionTokens;
	}

	public void setTemplate(Template template) {
		this.template = template;
	}

	public Template getTemplate() {
		return this.template;
	}

	public RPETemplate getTemplateSpec() {
		return templateSpec;
	}

	public void setTemplateSpec(RPETemplate templateSpec) {
		this.templateSpec = templateSpec;
	}
	
	
	/**
	 * Resolves the path of a resource entry of the template through the template's loader.
	 * @param templateURI the resource entry (like "xl/template.xml")
	 * @return the path of the resource entry
	 * @throws RPEException if the loader fails to provide the entry
	 */
	public String extractTemplateResource(String templateURI) throws RPEException {
		// The template must be set first, or this throws NullPointerException. A missing loader
		// raises an Error, not an RPEException.
		if (template.getLoader() == null)
			throw new Error("Error: loader not set in template.");
		String path = null; 
		try {
			path = template.getLoader().getEntryPath(templateURI);
		} catch (TemplateException e) {
			// Callers only have to handle RPEException.
			throw new RPEException(e);
		}
		return path;
	}
}
