package com.ibm.rational.rpe.common.resources;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the engine, by dotted key or by numeric log id, read from the
 * bundle <code>com.ibm.rational.rpe.common.resources.messages</code>.
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.ibm.rational.rpe.common.resources.messages"; //$NON-NLS-1$

	private static Messages instance = null;

	private ResourceBundle bundle = null;

	private Messages()
	{
		// Read once, for the default locale. A missing bundle makes getInstance throw
		// MissingResourceException.
		bundle = ResourceBundle.getBundle(BUNDLE_NAME);
	}

	/**
	 * @return the shared instance
	 */
	public static synchronized Messages getInstance()
	{
		if (instance == null)
		{
			instance = new Messages();
		}
		return instance;
	}

	/**
	 * @param key a message key or log id
	 * @return the text, or the key itself if the bundle does not hold it
	 */
	public String getMessage(String key)
	{
		try
		{
			return bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			// An unknown key falls back to the key itself, so a missing text shows its key instead
			// of failing.
			return key;
		}
	}

	/**
	 * @param key a message key or log id
	 * @param args the values of the {0}, {1} ... placeholders
	 * @return the formatted text
	 */
	public String getMessage(String key, String[] args)
	{
		String text = getMessage(key);
		// With no arguments the text is returned unformatted, so quotes and braces stay as
		// written.
		if (args == null || args.length == 0)
		{
			return text;
		}
		// Quotes are doubled because MessageFormat reads a single quote as the start of quoted
		// text. Otherwise "don't {0}" would lose the quote and leave {0} unfilled. With this,
		// "don't {0}" and "x" give "don't x".
		return MessageFormat.format(text.replace("'", "''"), (Object[]) args); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
