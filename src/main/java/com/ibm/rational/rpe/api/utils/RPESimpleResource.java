/*
 * Leaf resource: never a container, and it returns null, not an empty list, from getResources.
 */
package com.ibm.rational.rpe.api.utils;

import java.util.List;

public class RPESimpleResource extends RPEResourceImpl {

	public RPESimpleResource(String url) {
		setURL(url);
	}
	
	@Override
	public List<IRPEResource> getResources() {
		return null;
	}

	@Override
	public boolean isContainer() {
		return false;
	}
	
}
