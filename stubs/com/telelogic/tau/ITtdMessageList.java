/*
 * Stand-in for the TAU modelling tool's Java API (com.telelogic.tau, part of the TAU host program,
 * not available here), written from the calls that the engine's TAU load driver makes.
 */
package com.telelogic.tau;

/**
 * Receives the messages reported while a project loads.
 */
public interface ITtdMessageList {

	/**
	 * @param subject the entity the message is about, or <code>null</code>
	 */
	void addMessage(String text, MessageSeverity severity, ITtdEntity subject);
}
