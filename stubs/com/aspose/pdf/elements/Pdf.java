/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import com.aspose.pdf.exception.AsposeBaseException;

/**
 * A document: its sections and the text info every paragraph starts from.
 */
public class Pdf {

	private final Sections sections = new Sections(this);
	private final TextInfo textInfo = new TextInfo();

	public Sections getSections() {
		return sections;
	}

	public TextInfo getTextInfo() {
		return textInfo;
	}

	/**
	 * Lays the document out and writes it as PDF to the stream, then closes the stream.
	 * A first pass counts the pages (for "$P") and the segment IDs that links may target.
	 */
	public void save(OutputStream out) {
		try {
			Layout count = new Layout(this, 0, new HashSet<String>());
			count.write(OutputStream.nullOutputStream());
			Set<String> ids = count.ids;
			new Layout(this, count.pages, ids).write(out);
		} catch (Exception e) {
			throw new AsposeBaseException(e.getMessage(), e);
		}
	}
}
