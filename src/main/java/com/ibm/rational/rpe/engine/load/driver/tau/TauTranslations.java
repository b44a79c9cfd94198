/*
 * Maps raw Tau attribute values to display text, keyed by property name; init must run before
 * translate, since translate reads the static map.
 */
package com.ibm.rational.rpe.engine.load.driver.tau;

import java.util.HashMap;
import java.util.Map;

public class TauTranslations {
	private static Map<String, Map<String, String>> translations = null;
	
	/**
	 * Falls back to the input when either lookup misses, e.g. ("visibility", "VkPublic") gives
	 * "public" but ("name", "VkPublic") gives "VkPublic".
	 */
	public static String translate( String property, String value ) {
		Map<String, String> values = translations.get( property );
		if( values == null ) {
			return value;
		}
		String translated = values.get( value );
		if( translated == null ) {
			return value;
		}
		return translated;
	}
	
	/**
	 * Each call replaces the whole table.
	 */
	public static void init() {
		translations = new HashMap<String, Map<String, String>>();
		Map<String, String> values = new HashMap<String, String>();
		values.put(  "VkPublic"  ,"public" );
		values.put(  "VkPrivate" ,"private" );
		values.put(  "VkProtected" ,"protected" );
		values.put(  "VkPackage" ,"package" );
		values.put( "VkNoVisibility"," ");
		translations.put( "visibility", values );
	}


}
