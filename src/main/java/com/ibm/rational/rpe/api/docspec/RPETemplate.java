package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitable;
import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitor;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * RPETemplate defines a template and its input parameters.
 * 
 * <br>
 * In addition to its properties (such as the 'path'), it holds:
 * <ol>
 * <li>List of RPEDataSources that are used as an input for the generation</li>
 * <li>List of RPEVariables are used as inputs / outputs of the generation</li>
 * </ol>
 * 
 */
public class RPETemplate extends RPEDocumentElement implements DocumentSpecificationVisitable {

    /**
     * The lists start empty and their getters return them live. Metadata is optional and stays
     * null until set.
     */
    private List<RPEDataSource> dataSources;
    private List<RPEVariable> variables;
    private RPEMetadata metadata;
    /** tells the availability status of the RPETemplate */
    private boolean available;

    /**
     * Tells if the template is available.
     * 
     * @return true/false tells if template is available or not
     */
    public boolean isAvailable() {
		return available;
	}

    /**
     * store availability status for the template
     * @param available - true/false tells if template is available or not.
     */
	void setAvailable(boolean available) {
		// Package-private, so only classes in this package can change availability. A new template
		// starts as available.
		this.available = available;
	}

    public RPEMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(RPEMetadata metadata) {
        this.metadata = metadata;
    }

    public RPETemplate(String templatePath) {
        dataSources = new ArrayList<RPEDataSource>();
        variables = new ArrayList<RPEVariable>();
        metadata = null;
        available = true; // to begin with - template is available
        // Every template gets a 'path' property here, and RPERuntime.getTemplate finds templates
        // by this value.
        Property prop = PropertyUtils.makeProperty("path", "", templatePath);
        this.addProperty(prop);
    }

    /**
     * Get the DataSources which provides the data for the generation.
     * 
     * @return the List of the DataSources for the template
     */
    public List<RPEDataSource> getDataSources() {
        return (dataSources);
    }

	/**
	 * getDataSource fetches the RPEDataSource with matching 'dsName'.
	 * 
	 * @param dsName
	 *            name of the requested RPEDataSource.
	 * @return the data source with matching name input parameter 'dsName', or
	 *         null if there is none.
	 */
    public RPEDataSource getDataSource(String dsName) {
    	
        for (Iterator<RPEDataSource> iterator = dataSources.iterator(); iterator.hasNext();) {

            RPEDataSource ds = iterator.next();
            // Every data source must carry a 'name' property. The first one, in list order, whose
            // name equals dsName is returned.
            if (ds.getProperty("name").getValue().getRawValue().equals(dsName)) {
                return (ds);
            }
        }
        return (null);
    }

    public void addDataSource(RPEDataSource dataSource) {
        dataSources.add(dataSource);
    }

    /**
     * Get the list of the Variables for the template, holding the parameters for
     * the generation.
     * 
     * @return the List of RPEVariables
     */
    public List<RPEVariable> getVariables() {
        return (variables);
    }

	/**
	 * getVariable() returns the RPEVariable with matching name.
	 * 
	 * @param varName
	 *            name of the requested RPEVariable.
	 * @return the requested RPEVariable object or NULL if no matching variable
	 *         exists.
	 */
    public RPEVariable getVariable(String varName) {
    	
        for (Iterator<RPEVariable> iterator = variables.iterator(); iterator.hasNext();) {

            RPEVariable var = iterator.next();
            // Same rule as getDataSource: each variable needs a 'name' property, and the first
            // match in list order is returned.
            if (var.getProperty("name").getValue().getRawValue().equals(varName)) {
                return (var);
            }
        }
        return (null);
    }

    public void addVariable(RPEVariable var) {
        this.variables.add(var);
    }

    @Override
	public void accept(DocumentSpecificationVisitor v) throws RPEException {
        // Visitor order is begin template, metadata if set, data sources, variables, then end
        // template. Both groups are bracketed by begin and end even when empty.
        v.beginVisitTemplate(this);
        if (metadata != null) {
            metadata.accept(v);
        }
        v.beginVisitDataSources();
        for (RPEDataSource dataSource : getDataSources()) {
            dataSource.accept(v);
        }
        v.endVisitDataSources();
        v.beginVisitVariables();
        for (RPEVariable variable : getVariables()) {
            variable.accept(v);
        }
        v.endVisitVariables();
        v.endVisitTemplate(this);
    }

}
