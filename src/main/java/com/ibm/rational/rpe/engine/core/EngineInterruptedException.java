package com.ibm.rational.rpe.engine.core;

/**
 * Signals an engine interrupted event
 * 
 *
 */
public class EngineInterruptedException extends Exception {

	/**
	 * A fixed value keeps the serialized form stable when the class changes.
	 */
	private static final long serialVersionUID = -7501389933336693043L;

}
