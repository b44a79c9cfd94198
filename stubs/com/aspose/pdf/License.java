/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf;

import java.io.InputStream;

import com.aspose.pdf.exception.AsposeBaseException;

/**
 * Licence check of the PDF library. No licence ships, so it refuses unless a test has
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
		// Ignores the stream; Aspose reads the licence from it.
		if (!accepted) {
			throw new AsposeBaseException("No valid Aspose.Pdf licence", null); //$NON-NLS-1$
		}
	}
}
