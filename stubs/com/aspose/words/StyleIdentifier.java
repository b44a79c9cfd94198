/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * Built-in style identifiers (0 Normal, 1-9 headings, 19-27 TOC, 35 table of figures).
 */
public final class StyleIdentifier {
	public static final int HEADING_1 = 1;

	private StyleIdentifier() {
	}
}
