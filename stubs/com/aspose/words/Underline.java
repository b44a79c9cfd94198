/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * Underline kinds; the index into {@link #NAMES} gives the WordprocessingML value.
 */
public final class Underline {
	/**
	 * From THICK on, these numbers differ from those of Aspose.Words, which skips values.
	 */
	public static final int NONE = 0, SINGLE = 1, WORDS = 2, DOUBLE = 3, DOTTED = 4, THICK = 5, DASH = 6,
			DASH_LONG = 7, DOT_DASH = 8, DOT_DOT_DASH = 9, WAVY = 10, DOTTED_HEAVY = 11, DASH_HEAVY = 12,
			DASH_LONG_HEAVY = 13, DOT_DASH_HEAVY = 14, DOT_DOT_DASH_HEAVY = 15, WAVY_HEAVY = 16, WAVY_DOUBLE = 17;

	static final String[] NAMES = { "none", "single", "words", "double", "dotted", "thick", "dash", "dashLong", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			"dotDash", "dotDotDash", "wave", "dottedHeavy", "dashedHeavy", "dashLongHeavy", "dashDotHeavy", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"dashDotDotHeavy", "wavyHeavy", "wavyDouble" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private Underline() {
	}
}
