package com.ibm.rational.rpe.engine.load.vehicle;

import com.ibm.rational.rpe.engine.load.cache.DataIterator;
import com.ibm.rational.rpe.engine.load.cache.DataVehicleCache;

/**
 * The data vehicle session is used to maintain some state on the performed requests on the fast cache.  
 */
public class DataVehicleSession {

	/**
	 * The iterator stays null until initIterator. While cacheable is false, reads go to the driver
	 * instead of the iterator.
	 */
	private DataIterator	iterator	= null;
	private boolean			cacheable	= false;

	public void initIterator(DataVehicleCache cache) {
		iterator = cache.getCachedData();
	}

	public DataIterator getIterator() {
		return iterator;
	}

	public boolean isCacheable() {
		return cacheable;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

}
