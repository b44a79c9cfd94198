/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * A table of rows of cells. Column widths are a space separated list of point widths
 * (e.g. "120.0 80.5"); without it the table spans the text width in equal columns.
 */
public class Table extends PdfElementBase {

	private final Rows rows = new Rows();
	private final BorderInfo border = new BorderInfo();
	private final MarginInfo margin = new MarginInfo();
	private final MarginInfo defaultCellPadding = new MarginInfo(2);
	private final TextInfo defaultCellTextInfo = new TextInfo();
	private String columnWidths;
	Color backgroundColor;
	AlignmentType horizontalAlignment;
	boolean firstRowRepeated;
	boolean broken = true;

	public Table(Section section) {
	}

	public Table(Cell cell) {
	}

	public Rows getRows() {
		return rows;
	}

	/** The outer border of the table. */
	public BorderInfo getBorder() {
		return border;
	}

	public MarginInfo getMargin() {
		return margin;
	}

	public MarginInfo getDefaultCellPadding() {
		return defaultCellPadding;
	}

	public TextInfo getDefaultCellTextInfo() {
		return defaultCellTextInfo;
	}

	public String getColumnWidths() {
		return columnWidths;
	}

	public void setColumnWidths(String columnWidths) {
		this.columnWidths = columnWidths;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setHorizontalAlignment(AlignmentType horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public void setIsFirstRowRepeated(boolean firstRowRepeated) {
		this.firstRowRepeated = firstRowRepeated;
	}

	/** False: the table is kept on one page when it fits. */
	public void setIsBroken(boolean broken) {
		this.broken = broken;
	}
}
