/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.exception;

/**
 * Error raised by the PDF model or its rendering.
 */
public class AsposeBaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AsposeBaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
