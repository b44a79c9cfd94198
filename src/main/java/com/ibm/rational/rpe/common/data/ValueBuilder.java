package com.ibm.rational.rpe.common.data;

/**
 * Builds the typed values (date, number, currency) that the value renderers
 * of the same tags parse with the pattern and the locale carried as
 * attributes.
 */
public final class ValueBuilder
{
	/**
	 * Static helpers only, so no instances.
	 */
	private ValueBuilder()
	{
	}

	/**
	 * @param raw the date text
	 * @param pattern the pattern the date is written in
	 * @param locale the locale the date is written in, may be null
	 * @return a value tagged "date"
	 */
	public static Value buildDateValue(String raw, String pattern, String locale)
	{
		return buildValue("date", raw, pattern, locale); //$NON-NLS-1$
	}

	/**
	 * @param raw the number text
	 * @param pattern the number pattern, may be null
	 * @param locale the locale the number is written in, may be null
	 * @return a value tagged "number"
	 */
	public static Value buildNumberValue(String raw, String pattern, String locale)
	{
		return buildValue("number", raw, pattern, locale); //$NON-NLS-1$
	}

	/**
	 * @param raw the amount text
	 * @param pattern the number pattern, may be null
	 * @param locale the locale the amount is written in, may be null
	 * @return a value tagged "currency"
	 */
	public static Value buildCurrencyValue(String raw, String pattern, String locale)
	{
		return buildValue("currency", raw, pattern, locale); //$NON-NLS-1$
	}

	/**
	 * Each attribute is added only when given, pattern before locale. Its value has an empty tag
	 * and the text as raw value and content.
	 */
	private static Value buildValue(String tag, String raw, String pattern, String locale)
	{
		Value value = new Value(tag, raw);
		// A null pattern leaves the attribute out, for dates as well as numbers.
		if (pattern != null)
		{
			value.addAttribute(new Property("pattern", new Value("", pattern))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (locale != null)
		{
			value.addAttribute(new Property("locale", new Value("", locale))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return value;
	}
}
