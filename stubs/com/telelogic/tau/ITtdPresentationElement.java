/*
 * Stand-in for the TAU modelling tool's Java API (com.telelogic.tau, part of the TAU host program,
 * not available here), written from the calls that the engine's TAU load driver makes.
 */
package com.telelogic.tau;

/**
 * An entity that is drawn: a diagram or a symbol on it.
 */
public interface ITtdPresentationElement extends ITtdEntity {

	/**
	 * Writes an image of this element to the given file.
	 */
	void generateImage(ImageKind kind, String path) throws APIError;
}
