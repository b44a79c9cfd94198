/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

import java.util.ArrayList;

/**
 * Tab stop positions of a paragraph.
 */
public class TabStopCollection {

	/**
	 * Positions only; alignment and leader are not kept.
	 */
	final java.util.List<Double> positions = new ArrayList<Double>();

	/** The number of tab stops. */
	public int getCount() {
		return positions.size();
	}

	/** The position in points of the tab stop at index. */
	public double getPositionByIndex(int index) {
		return positions.get(index);
	}
}
