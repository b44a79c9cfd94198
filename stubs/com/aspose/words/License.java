/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

import java.io.InputStream;

/**
 * Licence check of the Word library. No licence ships, so it refuses unless a test has
 * called {@link #setAcceptedForTests(boolean)}.
 */
public class License {

	private static volatile boolean accepted = false;

	/**
	 * Test hook: makes every later setLicense call accept (true) or refuse (false, the default).
	 */
	public static void setAcceptedForTests(boolean accept) {
		accepted = accept;
	}

	/**
	 * Applies a licence; refuses unless a test accepted it beforehand.
	 */
	public void setLicense(InputStream stream) {
		// Ignores the stream, unlike Aspose.Words, which reads it.
		if (!accepted) {
			throw new IllegalStateException("No valid Aspose.Words licence"); //$NON-NLS-1$
		}
	}
}
