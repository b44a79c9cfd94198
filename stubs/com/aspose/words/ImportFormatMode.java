/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * How imported nodes keep their formatting (only source formatting is kept).
 */
public final class ImportFormatMode {
	public static final int KEEP_SOURCE_FORMATTING = 1;

	private ImportFormatMode() {
	}
}
