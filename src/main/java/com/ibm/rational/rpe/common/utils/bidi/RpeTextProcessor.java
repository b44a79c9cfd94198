package com.ibm.rational.rpe.common.utils.bidi;

import com.ibm.icu.text.Bidi;

/**
 * Bidirectional text handling for texts such as URLs and paths put into
 * messages.
 */
public final class RpeTextProcessor
{
	private static final char LRE = '\u202A';
	private static final char PDF = '\u202C';

	private RpeTextProcessor()
	{
	}

	/**
	 * @param text a URL or a path, may be null
	 * @return the text unchanged when it holds no right-to-left letter, else
	 *         the text embedded left to right so that it reads in its own order
	 *         inside a right-to-left message
	 */
	public static String process(String text)
	{
		// Text with no right-to-left character comes back unchanged, so plain paths gain no
		// invisible marks.
		if (text == null || !Bidi.requiresBidi(text.toCharArray(), 0, text.length()))
		{
			return text;
		}
		// LRE and PDF wrap the whole text as one left-to-right embedding inside the surrounding
		// message.
		return LRE + text + PDF;
	}
}
