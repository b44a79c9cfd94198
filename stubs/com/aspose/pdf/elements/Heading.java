/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * A numbered heading of a level (1..): laid out with its number (e.g. "2.1") before its segments.
 * Headings are counted in document order; a start number restarts the count of its level.
 */
public class Heading extends TextParagraph {

	final int level;
	int startNumber;
	int headingType = 1;
	Color bulletColor;

	public Heading(Pdf pdf, Section section, int level) {
		this.level = level;
	}

	public void setStartNumber(int startNumber) {
		this.startNumber = startNumber;
	}

	/** 1 arabic, 2 upper roman, 3 lower roman, 4 upper alpha, 5 lower alpha. */
	public void setHeadingType(int headingType) {
		this.headingType = headingType;
	}

	/** Not kept: the label takes the width of its text. */
	public void setLabelWidth(float labelWidth) {
	}

	public void setBulletColor(Color bulletColor) {
		this.bulletColor = bulletColor;
	}
}
