/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * Header/footer kinds: 0 even header, 1 primary header, 2 even footer, 3 primary footer, 4 first page
 * header, 5 first page footer.
 */
public final class HeaderFooterType {
	static final int HEADER_PRIMARY = 1;
	public static final int FOOTER_PRIMARY = 3;

	private HeaderFooterType() {
	}
}
