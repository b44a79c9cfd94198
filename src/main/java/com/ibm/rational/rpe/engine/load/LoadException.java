package com.ibm.rational.rpe.engine.load;

/**
 * used to report exceptions while loading data during document generation
 * 
 */
public class LoadException extends RuntimeException 
{

	/**
	 * Unchecked, so load errors pass through callers that declare no throws clause.
	 */
	private static final long serialVersionUID = 4316094402851873570L;

	/**
	 * creates load exception with message
	 * @param message
	 */
	public LoadException(String message)
	{
		super(message);
	}
	
	/**
	 * creates load exception with its cause
	 * @param source
	 */
	public LoadException(Throwable source)
	{
		super(source);
	}
	
	/**
	 * constructor
	 * @param message message
	 * @param t original exception
	 */
	public LoadException(String message, Throwable t) {
	  super(message, t);
	}
	
}
