/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * Table alignments (the same values as {@link ParagraphAlignment}).
 */
public final class RowAlignment {
	public static final int LEFT = 0, CENTER = 1, RIGHT = 2;

	private RowAlignment() {
	}
}
