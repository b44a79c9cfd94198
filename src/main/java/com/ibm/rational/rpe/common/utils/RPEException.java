package com.ibm.rational.rpe.common.utils;

/**
 * checked exception reported by the engine and its API
 */
public class RPEException extends Exception
{
	/**
	 * A fixed serial version keeps serialized instances readable when the class is rebuilt.
	 */
	private static final long serialVersionUID = 2164011787346381922L;

	/**
	 * @param message the message
	 */
	public RPEException(String message)
	{
		super(message);
	}

	/**
	 * @param cause the cause
	 */
	public RPEException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * @param message the message
	 * @param cause the cause
	 */
	public RPEException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
