package com.ibm.rational.rpe.api.utils;

import java.util.ArrayList;
import java.util.List;

public class RPEResourceProvider {
	private List<IRPEResource> enumerators = new ArrayList<IRPEResource>();
	private IRPEResourceAccessor resourceAccessor=null;

	public RPEResourceProvider( IRPEResourceAccessor resourceAccessor) {
		this.resourceAccessor = resourceAccessor;
	}

	/** Adds a library location. 
	 * A location can either be 
	 * - a local directory or 
	 * - an XML resource index
	 * @param url the entry url
	 */
	public void addLibraryLocation( String url ) {
		IRPEResource resource = RPEResourceEnumeratorFactory.getEnumerator(url);
		// The accessor is set before anything calls getResources, so an XML enumerator already has
		// it when it reads its index lazily.
		resource.setResourceAccessor(resourceAccessor);
		enumerators.add(resource);
	}

	/**
	 * 
	 * @return a list of locations
	 */
	public List<IRPEResource> getResources() {
		// This is the live list of top-level locations, one per added URL, in the order they were
		// added.
		return enumerators;
	}
	
	public IRPEResourceAccessor getResourceAccessor() {
		return resourceAccessor;
	}
}
