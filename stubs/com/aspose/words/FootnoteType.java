/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * Note kinds.
 */
public final class FootnoteType {
	public static final int FOOTNOTE = 0;
	public static final int ENDNOTE = 1;

	private FootnoteType() {
	}
}
