package com.ibm.rational.rpe.engine.load.vehicle;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.engine.data.model.Entity;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.load.driver.ILoadDriver;

/**
 * 
 * Data vehicle interface. Objects implementing this interface have access to
 * data from data source(s).
 *
 */
public interface IDataVehicle {

	/**
	 * Gets data for the given execution token and data source at specified
	 * level. The level is used to support Recursive relationship among
	 * entities.
	 * 
	 * @param etId execution token id. Identifier of the execution token
	 * @param level level in the tree that contains the entity
	 * @return instance of {@link Entity} corresponding to the execution token.
	 */
	public Entity getData(String etId, int level);
	
	/**
	 * Gets context for the given execution token.
	 * 
	 * @param etId execution token id. Identifier of the execution token
	 * @return instance of {@link Feature} corresponding to the context of the execution token or
	 * <code>null</code> if none
	 */
	public Feature getContext(String etId);

	/**
	 * Tells whether more data is available for the given execution token.
	 * @param etId execution token id. Identifier of the execution token
	 * 
	 * @return <code>true</code> if more data is available
	 */
	public boolean hasNext(String etId, int level, int parentLevel, EvaluationContext evalContext);
	
	/**
	 * Resets the cached data, if any.
	 */
	public void resetCache();
	
	/**
	 * @param driver
	 */
	public void setDriver(ILoadDriver driver);
	
	/**
	 * Vehicles that read through a driver return the one given to the constructor or the last
	 * setDriver call. DataVehicleManager holds none and always returns null, so callers cannot
	 * rely on a non-null result.
	 */
	public ILoadDriver getDriver();
	
	/**
	 * Abort the current operation, release the resources...
	 */
	public void abort();
}
