/*
 * Serves as the registry and front for the data vehicles of a load. Each execution token id maps
 * to one vehicle, and getData, getContext and hasNext look that vehicle up by token id, delegate
 * to it, and wrap failures in LoadException. The manager also creates plain and cached vehicles
 * bound back to itself. It keeps, per vehicle, a list of related vehicles whose caches those
 * vehicles reset in their own hasNext. abort reaches every vehicle ever added.
 */
package com.ibm.rational.rpe.engine.load.vehicle;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.data.model.Entity;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.load.LoadException;
import com.ibm.rational.rpe.engine.load.driver.ILoadDriver;
import com.ibm.rational.rpe.engine.load.vehicle.impl.CachedDataVehicle;
import com.ibm.rational.rpe.engine.load.vehicle.impl.DataVehicle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataVehicleManager implements IDataVehicle {

	/**
	 * Holds every vehicle passed to addDataVehicle in call order, including ones later replaced in
	 * the map; abort walks this list.
	 */
	private List<IDataVehicle>			vehicles			= new ArrayList<IDataVehicle>();
	private Map<String, IDataVehicle>	dataVehicles		= new HashMap<String, IDataVehicle>();
	/**
	 * Keyed by vehicle instance; the vehicle classes shown do not override equals, so lookups
	 * match only the same object.
	 */
	private Map<IDataVehicle, List<IDataVehicle>> relatedDataVehicle = new HashMap<IDataVehicle, List<IDataVehicle>>();

	/**
	 * @see com.ibm.rational.rpe.engine.load.vehicle.IDataVehicle#abort()
	 */
	public void abort() {
		for(IDataVehicle dataVehicle : vehicles) {
			dataVehicle.abort();
		}
	}

	public void addDataVehicle(IDataVehicle dataVehicle, String executionTokenId) {
		// A second vehicle for the same token id replaces the first in the map, but both stay in
		// vehicles, so abort still reaches the replaced one.
		if (dataVehicles.get(executionTokenId) != null) {
			dataVehicles.remove(executionTokenId);
		}
		dataVehicles.put(executionTokenId, dataVehicle);
		vehicles.add(dataVehicle);
	}

	public IDataVehicle getDataVehicle(String id) {
		return dataVehicles.get(id);
	}

	public Map<String, IDataVehicle> getDataVehicles() {
		return dataVehicles;
	}

	/**
	 * The new vehicle is not registered; it must be passed to addDataVehicle before token lookups
	 * can find it.
	 */
	public IDataVehicle createDataVehicle(ILoadDriver driver) {
		return new DataVehicle(driver, this);
	}
	
	public IDataVehicle createCachedDataVehicle(ILoadDriver driver, ExecutionToken executionToken) {
		return new CachedDataVehicle(driver, executionToken, this);
	}
	
	/**
	 * @param etId the execution token identifier
	 * @param level the level in the entity relationship
	 * @return the entity
	 * @throws LoadException wrapping any exception raised while getting the data
	 */
	public Entity getData(String etId, int level) {
		Entity result = null;
		IDataVehicle dataVehicle = this.getDataVehicle(etId);
		try {
			// If no vehicle is registered for etId, dataVehicle is null and the
			// NullPointerException is wrapped in LoadException like any other failure, including a
			// LoadException from the vehicle.
			result = dataVehicle.getData(etId, level);
		} catch(Exception e) {
			throw new LoadException(e);
		}
		return result;
	}

	/**
	 * @see com.ibm.rational.rpe.engine.load.vehicle.IDataVehicle#getContext(java.lang.String)
	 */
	public Feature getContext(String etId) {
		Feature result = null;
		IDataVehicle dataVehicle = this.getDataVehicle(etId);
		try {
			result = dataVehicle.getContext(etId);
		} catch(Exception e) {
			throw new LoadException(e);
		}
		return result;
	}

	/**
	 * @see com.ibm.rational.rpe.engine.load.vehicle.IDataVehicle#hasNext(java.lang.String, int, int, com.ibm.rational.rpe.engine.evaluator.EvaluationContext)
	 */
	public boolean hasNext(String etId, int level, int parentLevel, EvaluationContext evalContext) {
		boolean result = false;
		IDataVehicle dataVehicle = this.getDataVehicle(etId);
		try {
			result = dataVehicle.hasNext(etId, level, parentLevel, evalContext);
		} catch(LoadException e) {
			throw e;
		} catch(Exception e) {
			throw new LoadException(e);
		}
		return result;
	}

	public void resetCache() {
		// nothing to do
	}
	
	/**
	 * The manager has no driver of its own: this ignores its argument and getDriver returns null.
	 */
	public void setDriver(ILoadDriver driver) {
		
	}

	@Override
	public ILoadDriver getDriver() {
		return null;
	}
	
	public void addRelatedDataVehicle(IDataVehicle dataVehicle, IDataVehicle relatedDataVehicle) {
		List<IDataVehicle> list = this.relatedDataVehicle.get(dataVehicle);
		// The first related vehicle for a key creates its list; adding the same pair twice stores
		// it twice, so its cache is reset twice per hasNext.
		if (list == null) {
			list = new ArrayList<IDataVehicle>();
			this.relatedDataVehicle.put(dataVehicle, list);
		}
		list.add(relatedDataVehicle);
	}
	
	public List<IDataVehicle> getRelatedDataVehicles(IDataVehicle dataVehicle) {
		// Returns null, not an empty list, for a vehicle with no related vehicles, so callers must
		// check for null.
		return relatedDataVehicle.get(dataVehicle);
	}

}
