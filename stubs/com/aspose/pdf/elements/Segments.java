/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

import java.util.ArrayList;
import java.util.List;

/**
 * The segments of a paragraph, in order.
 */
public class Segments {

	final List<Segment> list = new ArrayList<Segment>();

	Segments() {
	}

	public void add(Segment segment) {
		list.add(segment);
	}

	/** Adds and returns a new segment with the given content. */
	public Segment add(String content) {
		Segment segment = new Segment(content);
		list.add(segment);
		return segment;
	}

	public Segment getAt(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}
}
