/*
 * Describes a node in a resource tree. Containers report true from isContainer and list their
 * children through getResources, and each node carries a URL, label, description and accessor.
 */
package com.ibm.rational.rpe.api.utils;

import java.util.List;

public interface IRPEResource {
	public boolean isContainer();
	public List<IRPEResource> getResources();
	
	public String getURL();
	public void setURL(String url);

	public String getLabel();
	public void setLabel(String label);

	public String getDescription();
	public void setDescription(String description);

	public void setResourceAccessor(IRPEResourceAccessor accessor);
	public IRPEResourceAccessor getResourceAccessor();
}
