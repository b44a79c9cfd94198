/*
 * Stand-in for the TAU modelling tool's Java API (com.telelogic.tau, part of the TAU host program,
 * not available here), written from the calls that the engine's TAU load driver makes.
 * Projects are model files in the form described in TtdModelAccess; queries are described in TtdQuery.
 */
package com.telelogic.tau;

/**
 * Starts the API and hands out the model access.
 */
public final class TauModelAPI {

	private static ITtdModelAccess modelAccess = null;

	private TauModelAPI() {
	}

	/**
	 * Starts the API (the real one loads the TAU host's native libraries here).
	 */
	public static void intializeModelAccess() {
		modelAccess = new TtdModelAccess();
	}

	/**
	 * @return the model access, <code>null</code> before the API is started
	 */
	public static ITtdModelAccess getModelAccess() {
		return modelAccess;
	}
}
