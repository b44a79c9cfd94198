/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * Style types: 1 paragraph, 2 character, 3 table, 4 list.
 */
public final class StyleType {
	public static final int PARAGRAPH = 1;
	/**
	 * Public in Aspose.Words, package-private here.
	 */
	static final int LIST = 4;

	private StyleType() {
	}
}
