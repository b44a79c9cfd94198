/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * Paragraph alignments; the index into {@link #NAMES} gives the WordprocessingML value.
 */
public final class ParagraphAlignment {
	public static final int LEFT = 0, CENTER = 1, RIGHT = 2, JUSTIFY = 3, DISTRIBUTED = 4;

	static final String[] NAMES = { "left", "center", "right", "both", "distribute" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private ParagraphAlignment() {
	}
}
