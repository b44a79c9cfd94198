package com.ibm.rational.rpe.engine.output.driver.word;

/**
 * 
 * This class provides all the constants for use with Microsoft Word output.
 * <p>
 *
 */
public final class WordDriverConstants {
	
	/**	Option to run a macro */
	public static final String OPTION_RUN_MACRO			= "macro";

	/**
	 * Private constructor, because the class only holds constants and is never instantiated.
	 */
	private WordDriverConstants()
	{}
}
