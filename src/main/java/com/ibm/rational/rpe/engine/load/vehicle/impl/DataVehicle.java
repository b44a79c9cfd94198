/*
 * Passes every data request straight to its load driver without caching anything itself. getData,
 * getContext and abort delegate directly, while hasNext first asks the manager for the vehicles
 * related to this one and resets their caches, then delegates. Because of that step, a related
 * cached vehicle drops its stored entities and reads from its driver again each time this vehicle
 * advances.
 */
package com.ibm.rational.rpe.engine.load.vehicle.impl;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.engine.data.model.Entity;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.load.driver.ILoadDriver;
import com.ibm.rational.rpe.engine.load.vehicle.DataVehicleManager;
import com.ibm.rational.rpe.engine.load.vehicle.IDataVehicle;

import java.util.List;

/**
 * DataVehicle is a concrete implementation of the IDataVehicle interface.
 * 
 */
public class DataVehicle implements IDataVehicle {

	private ILoadDriver		driver	= null;
	/**
	 * Used only in hasNext to find related vehicles, so it must be non-null before hasNext is
	 * called.
	 */
	private DataVehicleManager dataVehicleManager = null;

	/**
	 * Creates the instance giving the {@link ILoadDriver}.
	 * 
	 * @param driver ILoadDriver
	 */
	public DataVehicle(ILoadDriver driver, DataVehicleManager dataVehicleManager) {
		this.driver = driver;
		this.dataVehicleManager = dataVehicleManager;
	}

	/**
	 * @see com.ibm.rational.rpe.engine.load.vehicle.IDataVehicle#getData(java.lang.String, int)
	 */
	public Entity getData(String etId, int level) {
		Entity entity = this.driver.getData(etId, level);
		return entity;
	}

	/**
	 * @see com.ibm.rational.rpe.engine.load.vehicle.IDataVehicle#getContext(java.lang.String)
	 */
	public Feature getContext(String etId) {
		return this.driver.getContext(etId);
	}

	/**
	 * @see com.ibm.rational.rpe.engine.load.vehicle.IDataVehicle#hasNext(java.lang.String, int, int, com.ibm.rational.rpe.engine.evaluator.EvaluationContext)
	 */
	public boolean hasNext(String etId, int level, int parentLevel, EvaluationContext evalContext) {
		
		List<IDataVehicle> resultList = null;
		// Looked up by this exact instance, as registered through addRelatedDataVehicle; null
		// means none are registered.
		if ((resultList = dataVehicleManager.getRelatedDataVehicles(this)) != null) {
			for (IDataVehicle dataVehicle : resultList) {
				dataVehicle.resetCache();
			}
		}
		return this.driver.hasNext(etId, level, parentLevel, evalContext);
	}

	/**
	 * @see com.ibm.rational.rpe.engine.load.vehicle.IDataVehicle#resetCache()
	 */
	public void resetCache() {
		// nothing to do
	}

	/**
	 * @see com.ibm.rational.rpe.engine.load.vehicle.IDataVehicle#abort()
	 */
	public void abort() {
		this.driver.abort();
	}
	
	public void setDriver(ILoadDriver driver) {
		this.driver = driver;
		// Has no effect here because resetCache is empty; the new driver serves the next call
		// onward.
		this.resetCache();
	}

	@Override
	public ILoadDriver getDriver() {
		return this.driver;
	}
}
