package com.ibm.rational.rpe.engine.load;

/**
 * The LoadDriverConstants defines the constants used for a driver as properties,
 * features etc.
 *
 */
public class LoadDriverConstants {

    /** Trim text property definition. **/
    public static final String TEXT_TRIM = "trim_text";

    /**
     * The FEATURE_DATASOURCE_ADVANCED defines the string 'Advanced' which identifies the
     * feature with advanced options for data import.
     */
    public static final String FEATURE_DATASOURCE_ADVANCED = "Advanced";
}
