package com.ibm.rational.rpe.engine.output;

/**
 * use to report exceptions in Output during document generation
 * 
 */
public class OutputException extends RuntimeException 
{

	/**
	 * Unchecked, so methods that declare no checked exceptions, such as endOutput, can still throw
	 * it.
	 */
	private static final long serialVersionUID = -7789555951825697103L;

	/**
	 * creates output exception with message
	 * @param message
	 */
	public OutputException(String message)
	{
		super(message);
	}
	
	/**
	 * creates output exception with exception
	 * @param source
	 */
	public OutputException(Exception source)
	{
		super(source);
	}
	
	/**
	 * constructor
	 * @param message message
	 * @param t original exception
	 */
	public OutputException(String message, Throwable t) {
	  super(message, t);
	}
	
}
