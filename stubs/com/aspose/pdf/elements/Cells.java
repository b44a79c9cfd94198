/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a row.
 */
public class Cells {

	final List<Cell> list = new ArrayList<Cell>();

	Cells() {
	}

	/** Adds and returns a new empty cell. */
	public Cell add() {
		Cell cell = new Cell();
		list.add(cell);
		return cell;
	}

	public Cell get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}
}
