/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of a document, in page order.
 */
public class Sections {

	final List<Section> list = new ArrayList<Section>();
	private final Pdf pdf;

	Sections(Pdf pdf) {
		this.pdf = pdf;
	}

	/** Appends and returns a new section. */
	public Section add() {
		Section section = new Section(pdf);
		list.add(section);
		return section;
	}

	public void add(Section section) {
		list.add(section);
	}

	public void Insert(int index, Section section) {
		list.add(index, section);
	}

	public Section getAt(int index) {
		return list.get(index);
	}

	public void remove(Section section) {
		list.remove(section);
	}

	public void clear() {
		list.clear();
	}
}
