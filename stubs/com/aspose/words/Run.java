/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * A run of text with one font.
 */
public class Run extends Node {

	final Font font = new Font();
	String text = "";

	/** An empty run. */
	public Run(Document doc) {
		super(doc);
	}

	/** A run holding text. */
	public Run(Document doc, String text) {
		super(doc);
		setText(text);
	}

	@Override
	public int getNodeType() {
		return RUN;
	}

	/** The run's font. */
	public Font getFont() {
		return font;
	}

	/** Sets the text. */
	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	@Override
	Node copy(Document target) {
		Run r = new Run(target, text);
		r.font.copyFrom(font);
		return r;
	}
}
