/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * A table cell holding paragraphs; it spans one column unless set otherwise.
 */
public class Cell extends PdfElementBase {

	private final Paragraphs paragraphs = new Paragraphs();
	private final BorderInfo border = new BorderInfo();
	private final MarginInfo padding = new MarginInfo(2);
	private final TextInfo defaultCellTextInfo = new TextInfo();
	private int columnSpan = 1;
	Color backGroundColor;
	String verticalAlignment;

	Cell() {
	}

	public Paragraphs getParagraphs() {
		return paragraphs;
	}

	public BorderInfo getBorder() {
		return border;
	}

	public MarginInfo getPadding() {
		return padding;
	}

	public TextInfo getDefaultCellTextInfo() {
		return defaultCellTextInfo;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}

	public void setBackGroundColor(Color backGroundColor) {
		this.backGroundColor = backGroundColor;
	}

	/** "Top", "Center" or "Bottom". */
	public void setVerticalAlignment(String verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}
}
