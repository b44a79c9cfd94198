package com.ibm.rational.rpe.engine.load.vehicle.impl;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.data.model.Entity;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.load.cache.DataVehicleCache;
import com.ibm.rational.rpe.engine.load.driver.ILoadDriver;
import com.ibm.rational.rpe.engine.load.vehicle.DataVehicleManager;
import com.ibm.rational.rpe.engine.load.vehicle.DataVehicleSession;
import com.ibm.rational.rpe.engine.load.vehicle.IDataVehicle;

import java.util.List;

/**
 * This class is an implementation of the delegate pattern. Upon
 * the selection of the fast cache on an execution token, this data vehicle
 * allow the access to a cache, avoiding to read all data again from the retrieval
 * point. 
 */
public class CachedDataVehicle implements IDataVehicle {

	private ILoadDriver				driver				= null;
	private DataVehicleCache		dataVehicleCache	= null;
	private DataVehicleSession		dataVehicleSession	= null;
	private ExecutionToken			executionToken		= null;
	private DataVehicleManager dataVehicleManager = null;

	public CachedDataVehicle(ILoadDriver driver, ExecutionToken executionToken, DataVehicleManager dataVehicleManager) {
		this.driver = driver;
		this.executionToken = executionToken;
		// Each vehicle owns its cache and session; nothing here is shared with other vehicles.
		dataVehicleCache = new DataVehicleCache();
		dataVehicleSession = new DataVehicleSession();
		this.dataVehicleManager = dataVehicleManager;
	}
	
	/**
	 * @see com.ibm.rational.rpe.engine.load.vehicle.IDataVehicle#getData(java.lang.String, int)
	 */
	public Entity getData(String etId, int level) {
		// Grab the data from the cache if it is a context
		Entity result = null;
		if (dataVehicleSession.isCacheable()) {
			// Replay mode: entities come from the iterator over the recorded pass, not from the
			// driver.
			result = dataVehicleSession.getIterator().next();
		} else {
			result = driver.getData(etId, level);
			// Every entity read from the driver is recorded under its etId, so the pass can be
			// replayed later.
			dataVehicleCache.addObjectToCache(result, etId);
		}
		return result;
	}

	/**
	 * @see com.ibm.rational.rpe.engine.load.vehicle.IDataVehicle#getContext(java.lang.String)
	 */
	public Feature getContext(String etId) {
		return driver.getContext(etId);
	}

	
	/**
	 * @see com.ibm.rational.rpe.engine.load.vehicle.IDataVehicle#hasNext(java.lang.String, int, int, com.ibm.rational.rpe.engine.evaluator.EvaluationContext)
	 */
	public boolean hasNext(String etId, int level, int parentLevel, EvaluationContext evalContext) {

		List<IDataVehicle> resultList = null;
		// Asking this vehicle for more data first invalidates related vehicles, so their next read
		// goes back to their own drivers.
		if ((resultList = dataVehicleManager.getRelatedDataVehicles(this)) != null) {
			for (IDataVehicle dataVehicle : resultList) {
				dataVehicle.resetCache();
			}
		}
		
		boolean result = false;
		if (dataVehicleSession.isCacheable()) {
			result = dataVehicleSession.getIterator().hasNext(etId);
		} else {
			result = driver.hasNext(etId, level, parentLevel, evalContext);
		}
		// Only the end of this vehicle's own token switches mode. Exhausted nested ids pass
		// through unchanged.
		if (!result && etId.equals(executionToken.getId())) { // End of data source
			// With no context, the driver is reset so the next pass reads the source again. With a
			// context, later passes replay the cache until resetCache is called.
			if (executionToken.getDataLink().getContext() == null) {
				driver.reset();
			} else { // init iterator iff data correspond to a context
				dataVehicleSession.initIterator(dataVehicleCache); // Init the iterator on data in dataVehicleCache
				dataVehicleSession.setCacheable(true);
			}
		}

		return result;
	}

	/**
	 * @see com.ibm.rational.rpe.engine.load.vehicle.IDataVehicle#resetCache()
	 */
	public void resetCache() {
		// With the flag off and the cache emptied, the next getData goes to the driver and records
		// afresh.
		dataVehicleSession.setCacheable(false);
		this.dataVehicleCache.empty();
	}

    /**
     * Abort the current operation, release the resources...
     */
	public void abort() {
		this.driver.abort();
	}
	
	public void setDriver(ILoadDriver driver) {
		this.driver = driver;
		// A new driver starts with a fresh cache and session, so nothing recorded from the old
		// driver is replayed.
		dataVehicleCache = new DataVehicleCache();
		dataVehicleSession = new DataVehicleSession();
		this.resetCache();
	}

	@Override
	public ILoadDriver getDriver() {
		return this.driver;
	}
}
