package com.ibm.rational.rpe.common.utils;

/**
 * Parsing of numbers with a default for missing or wrong texts.
 */
public final class NumberUtils
{
	private NumberUtils()
	{
	}

	/**
	 * @param text the text, may be null
	 * @param def the default
	 * @return the integer written in the text, or the default
	 */
	public static int parseInt(String text, int def)
	{
		return parseInt(text, 10, def);
	}

	/**
	 * @param text the hexadecimal text (no prefix), may be null
	 * @param def the default
	 * @return the integer written in the text, or the default
	 */
	public static int parseHexa(String text, int def)
	{
		return parseInt(text, 16, def);
	}

	private static int parseInt(String text, int radix, int def)
	{
		if (text == null)
		{
			return def;
		}
		try
		{
			// Surrounding blanks are allowed and a sign is accepted. Values outside the int range
			// give the default: hex "80000000" exceeds Integer.MAX_VALUE.
			return Integer.parseInt(text.trim(), radix);
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	/**
	 * @param text the text, may be null
	 * @param def the default
	 * @return the number written in the text, or the default
	 */
	public static float parseFloat(String text, float def)
	{
		if (text == null)
		{
			return def;
		}
		try
		{
			// "NaN", "Infinity" and "1e3" parse. A too large value such as "1e50" gives Infinity,
			// not the default.
			return Float.parseFloat(text.trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	/**
	 * @param text the text, may be null
	 * @param def the default
	 * @return the number written in the text, or the default
	 */
	public static double parseDouble(String text, double def)
	{
		if (text == null)
		{
			return def;
		}
		try
		{
			// As for floats, too large values give Infinity rather than the default.
			return Double.parseDouble(text.trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}
}
