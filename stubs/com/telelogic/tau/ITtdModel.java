/*
 * Stand-in for the TAU modelling tool's Java API (com.telelogic.tau, part of the TAU host program,
 * not available here), written from the calls that the engine's TAU load driver makes.
 */
package com.telelogic.tau;

import java.util.List;

/**
 * A loaded model; it is also the root entity of the model.
 */
public interface ITtdModel extends ITtdEntity {

	/**
	 * @return the entity (or built-in agent) with the given guid, <code>null</code> if none
	 */
	ITtdEntity findByGuid(String guid) throws APIError;

	/**
	 * Runs an agent on a context entity; the agent reads and fills the argument list.
	 */
	void invokeAgent(ITtdEntity agent, ITtdEntity context, List<Object> args) throws APIError;
}
