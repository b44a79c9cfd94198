package com.ibm.rational.rpe.common.utils;

import java.util.Arrays;
import java.util.List;

import com.ibm.icu.util.ULocale;

/**
 * Building of locales from their names.
 */
public final class LocaleUtils
{
	private static final List<String> LANGUAGES = Arrays.asList(ULocale.getISOLanguages());

	private LocaleUtils()
	{
	}

	/**
	 * @param name a locale name such as "en_US" or "en-US", may be null
	 * @param fallback the locale used when the name is empty or names no known language
	 * @return the locale of the name, or the fallback
	 */
	public static ULocale createLocale(String name, ULocale fallback)
	{
		if (name == null || name.trim().length() == 0)
		{
			return fallback;
		}
		String trimmed = name.trim();
		// A '-' means a BCP 47 tag ("en-US"). Otherwise the name is an ICU id with underscores
		// ("en_US").
		ULocale locale = trimmed.indexOf('-') >= 0 ? ULocale.forLanguageTag(trimmed) : new ULocale(trimmed);
		// A name whose language is empty or unknown, such as "xx_YY", falls back.
		if (!LANGUAGES.contains(locale.getLanguage()))
		{
			return fallback;
		}
		return locale;
	}
}
