/*
 * Base for specification nodes. It keeps an ordered list of properties that subclasses expose by
 * name lookup, as a list of names, or copied into a Feature.
 */
package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;

import java.util.ArrayList;
import java.util.List;

public class RPEDocumentElement {
    private List<Property> properties = new ArrayList<Property>();
    
    /**
     * Linear scan that returns the first property with the given name, or null when none matches.
     * If names repeat, only the first is ever found, so looping over getProperties and looking
     * each name up returns that first property each time.
     */
    public Property getProperty(String propName) {
        Property result = null;
        for (Property prop: properties) {
        	if (prop.getName().equals(propName)) {
        		result = prop;
        		break;
        	}
        }
        
        return result;
    }
    
	public List<String> getProperties() {
		List<String> result = new ArrayList<String>();
		for (Property prop : properties) {
			result.add(prop.getName());
		}
		
		return result;
	}

	/**
	 * The Feature gets an empty name, the given tag and every property in list order.
	 */
	public Feature makeFeature(String tag) {
    	Feature feature = new Feature("", tag); //$NON-NLS-1$
    	for (Property property :properties) {
    		feature.addProperty(property);
    	}
    	
    	return feature;
    }
    
    public void addProperty(Property prop) {
        properties.add(prop);
    }
    
    public void removeProperty(Property prop) {
        properties.remove(prop);
    }
}
