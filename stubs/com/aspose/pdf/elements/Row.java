/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * A table row.
 */
public class Row extends PdfElementBase {

	private final Cells cells = new Cells();
	float fixedRowHeight;

	Row() {
	}

	public Cells getCells() {
		return cells;
	}

	public int getCellsSize() {
		return cells.size();
	}

	public void setFixedRowHeight(float fixedRowHeight) {
		this.fixedRowHeight = fixedRowHeight;
	}
}
