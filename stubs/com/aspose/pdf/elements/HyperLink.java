/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * Target of a hyperlink on a segment.
 */
public abstract class HyperLink {

	final String target;

	HyperLink(String target) {
		this.target = target;
	}
}
