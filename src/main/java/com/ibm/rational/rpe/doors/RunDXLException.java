package com.ibm.rational.rpe.doors;

/**
 * A DXL script could not be run in the DOORS client.
 */
public class RunDXLException extends Exception
{
	/**
	 * Checked exception, so every caller of IRunDXL must handle a failed run.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the reason
	 */
	public RunDXLException(String message)
	{
		super(message);
	}

	/**
	 * @param message the reason
	 * @param cause the error met
	 */
	public RunDXLException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
