/*
 * Property-name keys for DOORS data sources, looked up on the data source by the Windows DOORS
 * configurator.
 */
package com.ibm.rational.rpe.engine.load.ds.configurator.doors;

/**
 * 
 * Holds configuration properties for the DOORSSource
 *
 */
public class DOORSSourceConstants {
	public static final String PROPERTY_DOORS_MOD_ID = "module_id";
	public static final String PROPERTY_DOORS_MOD_BASELINE = "baseline";
	public static final String PROPERTY_DOORS_MOD_VIEW = "view";
	/**
	 * Read as a boolean: a case-insensitive "true" switches validation to checking every required
	 * property.
	 */
	public static final String PROPERTY_DOORS_NEW_INSTANCE = "new_instance";
	public static final String PROPERTY_DOORS_HOME = "doors_home";
	public static final String PROPERTY_DOORS_PARAM = "doors_param";
	public static final String PROPERTY_DOORS_VERSION = "doors_version";

}
