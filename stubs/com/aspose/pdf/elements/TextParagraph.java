/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * What Text and Heading share: segments, text info, margin and first line indent.
 */
abstract class TextParagraph extends PdfElementBase {

	private final Segments segments = new Segments();
	private final TextInfo textInfo = new TextInfo();
	private final MarginInfo margin = new MarginInfo();
	float firstLineIndent;

	public Segments getSegments() {
		return segments;
	}

	public TextInfo getTextInfo() {
		return textInfo;
	}

	/** Left/right indents and space before/after, in points. */
	public MarginInfo getMargin() {
		return margin;
	}

	public void setFirstLineIndent(float firstLineIndent) {
		this.firstLineIndent = firstLineIndent;
	}
}
