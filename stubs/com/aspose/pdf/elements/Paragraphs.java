/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

import java.util.ArrayList;
import java.util.List;

/**
 * The paragraphs (text, headings, tables, images, notes) of a section, header, footer or cell.
 */
public class Paragraphs {

	final List<PdfElementBase> list = new ArrayList<PdfElementBase>();

	Paragraphs() {
	}

	public void add(PdfElementBase paragraph) {
		list.add(paragraph);
	}

	public PdfElementBase get(int index) {
		return list.get(index);
	}

	public void remove(PdfElementBase paragraph) {
		list.remove(paragraph);
	}

	public int size() {
		return list.size();
	}
}
