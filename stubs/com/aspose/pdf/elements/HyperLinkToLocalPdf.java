/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * Link to a segment ID of this document.
 */
public class HyperLinkToLocalPdf extends HyperLink {

	public HyperLinkToLocalPdf(String target) {
		super(target);
	}
}
