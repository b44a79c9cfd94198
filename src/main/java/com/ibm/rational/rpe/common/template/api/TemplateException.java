package com.ibm.rational.rpe.common.template.api;

/**
 * A template or one of its entries cannot be read, or the template does not
 * match the schemas of its data sources.
 */
public class TemplateException extends Exception
{
	/**
	 * Fixed serial version, since Exception is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public TemplateException(String message)
	{
		super(message);
	}

	/**
	 * @param message the message
	 * @param cause the cause
	 */
	public TemplateException(String message, Throwable cause)
	{
		// Keeps the cause, e.g. the IllegalArgumentException from a bad type option.
		super(message, cause);
	}
}
