/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a table.
 */
public class Rows {

	final List<Row> list = new ArrayList<Row>();

	Rows() {
	}

	/** Adds and returns a new empty row. */
	public Row add() {
		Row row = new Row();
		list.add(row);
		return row;
	}

	public Row get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}
}
