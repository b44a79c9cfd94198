package com.ibm.rational.rpe.common.utils;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.text.Collator;

/**
 * String comparisons through ICU4J.
 */
public final class ICU4JUtils
{
	/**
	 * A frozen collator is immutable and can be shared across threads. The default locale is read
	 * once, when the class loads.
	 */
	private static final Collator COLLATOR = Collator.getInstance().freeze();

	private ICU4JUtils()
	{
	}

	/**
	 * compares two texts in the order of the default locale; null comes first
	 * @param s1 the first text, may be null
	 * @param s2 the second text, may be null
	 * @return a negative number, zero or a positive number as s1 sorts before, with or after s2
	 */
	public static int compareTo(String s1, String s2)
	{
		if (s1 == null || s2 == null)
		{
			// null sorts first: (null, "a") gives 0 - 1 = -1, and two nulls give 0.
			return (s1 == null ? 0 : 1) - (s2 == null ? 0 : 1);
		}
		return COLLATOR.compare(s1, s2);
	}

	/**
	 * @param s1 the first text, may be null
	 * @param s2 the second text, may be null
	 * @return true when both texts are equal after Unicode case folding, or both null
	 */
	public static boolean equalsIgnoreCase(String s1, String s2)
	{
		if (s1 == null || s2 == null)
		{
			return s1 == s2;
		}
		// Full case folding makes "STRASSE" equal "straße".
		return UCharacter.foldCase(s1, true).equals(UCharacter.foldCase(s2, true));
	}
}
