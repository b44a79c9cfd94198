/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * Paragraphs repeated at the top (header) or bottom (footer) of each page of a section,
 * placed at a distance from the page edge (20 points unless set).
 */
public class HeaderFooter {

	private final Paragraphs paragraphs = new Paragraphs();
	private final MarginInfo marginInfo = new MarginInfo();
	float distanceFromEdge = 20;

	public HeaderFooter(Section section) {
	}

	public Paragraphs getParagraphs() {
		return paragraphs;
	}

	public MarginInfo getMarginInfo() {
		return marginInfo;
	}

	public void setDistanceFromEdge(float distanceFromEdge) {
		this.distanceFromEdge = distanceFromEdge;
	}
}
