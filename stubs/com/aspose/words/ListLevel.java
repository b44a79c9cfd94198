/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * One level of a list: number style and format, positions and the number's font.
 */
public class ListLevel {

	final Font font = new Font();
	// characters 0-8 stand for the numbers of levels 1-9
	String numberFormat = ""; //$NON-NLS-1$
	int numberStyle;
	int alignment;
	double numberPosition;
	double textPosition;
	double tabPosition;
	int restartAfterLevel;

	ListLevel copy() {
		ListLevel l = new ListLevel();
		l.font.copyFrom(font);
		l.numberFormat = numberFormat;
		l.numberStyle = numberStyle;
		l.alignment = alignment;
		l.numberPosition = numberPosition;
		l.textPosition = textPosition;
		l.tabPosition = tabPosition;
		l.restartAfterLevel = restartAfterLevel;
		return l;
	}

	/** The font of the number. */
	public Font getFont() {
		return font;
	}

	/** Position of the number in points. */
	public double getNumberPosition() {
		return numberPosition;
	}

	/** Position of the text in points. */
	public double getTextPosition() {
		return textPosition;
	}

	/** Number alignment: 0 left, 1 center, 2 right. */
	public void setAlignment(int v) {
		alignment = v;
	}

	/** Number format; characters 0-8 stand for the numbers of levels 1-9. */
	public void setNumberFormat(String v) {
		numberFormat = v;
	}

	public void setNumberPosition(double v) {
		numberPosition = v;
	}

	/** Number style (0 arabic, 1 upper roman, 2 lower roman, 3 upper letter, 4 lower letter, 23 bullet, ...). */
	public void setNumberStyle(int v) {
		numberStyle = v;
	}

	/** The level after which numbering restarts (-1: never). */
	public void setRestartAfterLevel(int v) {
		restartAfterLevel = v;
	}

	public void setTabPosition(double v) {
		tabPosition = v;
	}

	public void setTextPosition(double v) {
		textPosition = v;
	}
}
