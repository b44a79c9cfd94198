/*
 * Stand-in for the TAU modelling tool's Java API (com.telelogic.tau, part of the TAU host program,
 * not available here), written from the calls that the engine's TAU load driver makes.
 */
package com.telelogic.tau;

/**
 * A failed call of the TAU API.
 */
public class APIError extends Exception {

	private static final long serialVersionUID = 1L;

	public APIError(String message) {
		super(message);
	}
}
