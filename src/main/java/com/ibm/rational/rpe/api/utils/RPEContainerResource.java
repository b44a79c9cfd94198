/*
 * Resource tree node that keeps its children in a mutable list and returns that same list from
 * getResources.
 */
package com.ibm.rational.rpe.api.utils;

import java.util.ArrayList;
import java.util.List;

public class RPEContainerResource extends RPEResourceImpl {
	private List<IRPEResource> resources = new ArrayList<IRPEResource>();
	
	public RPEContainerResource( String url ) {
		setURL(url);
	}
	
	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	public List<IRPEResource> getResources() {
		return resources;
	}
	
	public void addResource( IRPEResource contained ) {
		// A child takes the container's accessor as it is when the child is added; later changes
		// to the container's accessor do not reach it.
		contained.setResourceAccessor(getResourceAccessor());
		resources.add(contained);
	}
}
