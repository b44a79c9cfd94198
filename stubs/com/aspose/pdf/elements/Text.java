/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * A paragraph of text segments.
 */
public class Text extends TextParagraph {

	boolean firstParagraph;

	public Text(Section section) {
	}

	public Text(HeaderFooter headerFooter) {
	}

	public Text(Table table) {
	}

	/** A paragraph holding one segment with the given content. */
	public Text(Section section, String content) {
		getSegments().add(content);
	}

	/** A paragraph holding one segment with the given content. */
	public Text(HeaderFooter headerFooter, String content) {
		getSegments().add(content);
	}

	/** True: the paragraph begins a new page. */
	public void setFirstParagraph(boolean firstParagraph) {
		this.firstParagraph = firstParagraph;
	}
}
