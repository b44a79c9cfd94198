/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * Cell merge states (0: not merged).
 */
public final class CellMerge {
	public static final int FIRST = 1;
	public static final int PREVIOUS = 2;

	private CellMerge() {
	}
}
