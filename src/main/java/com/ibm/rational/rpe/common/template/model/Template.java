package com.ibm.rational.rpe.common.template.model;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.template.api.TemplateLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A loaded template: metadata, data sources, variables, styles, master pages
 * and the element tree under a root element.
 */
public class Template
{
	/**
	 * setMetadata replaces this default feature.
	 */
	private Feature metadata = new Feature(null, "Metadata"); //$NON-NLS-1$
	private List<DataSource> dataset = new ArrayList<DataSource>();
	private List<TemplateVariable> variables = new ArrayList<TemplateVariable>();
	private List<Style> styles = new ArrayList<Style>();
	private List<MasterPage> masterPages = new ArrayList<MasterPage>();
	/**
	 * The root has id "0", tag "template" and no parent. Elements created with it as parent become
	 * the top level elements.
	 */
	private Element content = new Element("0", "template", null); //$NON-NLS-1$ //$NON-NLS-2$
	private TemplateLoader loader = null;

	/**
	 * @param loader the loader that reads the template and its entries
	 */
	public Template(TemplateLoader loader)
	{
		this.loader = loader;
	}

	public TemplateLoader getLoader()
	{
		return loader;
	}

	public Feature getMetadata()
	{
		return metadata;
	}

	public void setMetadata(Feature metadata)
	{
		this.metadata = metadata;
	}

	/**
	 * This and the following lists are returned as they are, so loading code fills them through
	 * the getters.
	 */
	public List<DataSource> getDataset()
	{
		return dataset;
	}

	public List<TemplateVariable> getVariables()
	{
		return variables;
	}

	public List<Style> getStyles()
	{
		return styles;
	}

	public List<MasterPage> getMasterPages()
	{
		return masterPages;
	}

	/**
	 * @return the root element, whose children are the top level elements
	 */
	public Element getContent()
	{
		return content;
	}
}
