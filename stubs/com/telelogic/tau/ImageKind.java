/*
 * Stand-in for the TAU modelling tool's Java API (com.telelogic.tau, part of the TAU host program,
 * not available here), written from the calls that the engine's TAU load driver makes.
 */
package com.telelogic.tau;

/**
 * Image formats a presentation element can be exported to.
 */
public enum ImageKind {
	IK_JPEG
}
