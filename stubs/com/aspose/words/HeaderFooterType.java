/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * Header/footer kinds.
 */
public final class HeaderFooterType {
	public static final int HEADER_EVEN = 0;
	public static final int HEADER_PRIMARY = 1;
	public static final int FOOTER_EVEN = 2;
	public static final int FOOTER_PRIMARY = 3;
	public static final int HEADER_FIRST = 4;
	public static final int FOOTER_FIRST = 5;

	private HeaderFooterType() {
	}
}
