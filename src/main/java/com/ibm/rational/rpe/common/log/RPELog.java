package com.ibm.rational.rpe.common.log;

import java.util.logging.Logger;

import com.ibm.rational.rpe.common.resources.Messages;

/**
 * Logger of the engine: writes the bundle's text for a numeric log id, with
 * the exception if any, through <code>java.util.logging</code>.
 */
public class RPELog
{
	/**
	 * severity of a log entry
	 */
	public enum Level
	{
		WARNING
	}

	private static RPELog instance = null;

	private Logger logger = Logger.getLogger("com.ibm.rational.rpe"); //$NON-NLS-1$

	private RPELog()
	{
	}

	/**
	 * @return the shared instance
	 */
	public static synchronized RPELog getInstance()
	{
		// Synchronized, so two threads cannot create two instances.
		if (instance == null)
		{
			instance = new RPELog();
		}
		return instance;
	}

	/**
	 * logs the text of an id, as a warning when an exception comes with it
	 * @param id the log id
	 * @param args the values of the placeholders, may be null
	 * @param t the exception, may be null
	 * @param messages the bundle of the text
	 */
	public void logMessage(String id, String[] args, Throwable t, Messages messages)
	{
		// The id comes first, e.g. id X with text T logs "X: T".
		String text = id + ": " + messages.getMessage(id, args); //$NON-NLS-1$
		// Logs at INFO with no exception and at WARNING with one.
		logger.log(t == null ? java.util.logging.Level.INFO : java.util.logging.Level.WARNING, text, t);
	}
}
