/*
 * Stand-in for the TAU modelling tool's Java API (com.telelogic.tau, part of the TAU host program,
 * not available here), written from the calls that the engine's TAU load driver makes.
 */
package com.telelogic.tau;

/**
 * Entry point that loads projects.
 */
public interface ITtdModelAccess {

	/**
	 * Loads the project at the given path; problems are reported to the message list.
	 */
	ITtdModel loadProject(String path, boolean loadAll, ITtdMessageList messages) throws APIError;
}
