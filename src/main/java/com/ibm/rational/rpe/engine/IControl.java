package com.ibm.rational.rpe.engine;

/**
 * Lets a caller pause, resume or stop a running generation.
 */
public interface IControl {
	/**
	 * Pauses the generation if possible
	 */
	public void pause();
	
	/**
	 * Resumes a paused generation
	 */
	public void resume();
	
	/**
	 * Stops the generation
	 */
	public void stop();
}
