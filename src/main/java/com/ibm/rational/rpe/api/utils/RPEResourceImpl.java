/*
 * Shared base class that holds the URL, label, description and accessor of a resource, all null
 * until set; subclasses supply isContainer and getResources.
 */
package com.ibm.rational.rpe.api.utils;

public abstract class RPEResourceImpl implements IRPEResource {
	private String url=null;
	private String label=null;
	private String description=null;
	private IRPEResourceAccessor resourceAccessor=null;
	
	public String getDescription() {
		return description;
	}
	public String getLabel() {
		return label;
	}
	public String getURL() {
		return url;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setURL(String url) {
		this.url = url;
	}
	public void setResourceAccessor(IRPEResourceAccessor resourceAccessor) {
		this.resourceAccessor = resourceAccessor;
	}
	public IRPEResourceAccessor getResourceAccessor() {
		return resourceAccessor;
	}
	
	/**
	 * Joins label and URL with one space and omits either one when it is null; for example, label
	 * Reports with URL /lib gives "Reports /lib", and a node with neither gives an empty string.
	 */
	public String toString() {
		String result="";
		if (getLabel()!=null) {
			result+=getLabel();
		}
		if (getURL()!=null) {
			if (result.length()!=0) { // need a separator
				result+=" ";
			}
			result+=getURL();
		}
		return result;
	}
}
