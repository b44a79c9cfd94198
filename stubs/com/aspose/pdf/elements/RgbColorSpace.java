/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * An RGB colour.
 */
public class RgbColorSpace extends Color {

	private final java.awt.Color color;

	public RgbColorSpace(short red, short green, short blue) {
		color = new java.awt.Color(red, green, blue);
	}

	java.awt.Color toAwt() {
		return color;
	}
}
