/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * A field (PAGE, NUMPAGES, INCLUDETEXT, TOC, HYPERLINK, ...): its code and its current result.
 */
class Field extends Node {

	final String code;
	final String result;
	final Font font = new Font();

	Field(Document doc, String code, String result) {
		super(doc);
		this.code = code;
		this.result = result == null ? "" : result;
	}

	@Override
	public int getNodeType() {
		return FIELD;
	}

	@Override
	Node copy(Document target) {
		Field f = new Field(target, code, result);
		f.font.copyFrom(font);
		return f;
	}
}
