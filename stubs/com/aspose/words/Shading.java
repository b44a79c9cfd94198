/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

import java.awt.Color;

/**
 * Shading of a paragraph or cell.
 */
public class Shading {

	// percent of foreground colour per texture code (0 clear, 1 solid, 2..13 and 35..62 percentages)
	private static final int[][] PERCENT = { { 0, 0 }, { 1, 100 }, { 2, 5 }, { 3, 10 }, { 4, 20 }, { 5, 25 },
			{ 6, 30 }, { 7, 40 }, { 8, 50 }, { 9, 60 }, { 10, 70 }, { 11, 75 }, { 12, 80 }, { 13, 90 }, { 37, 12 },
			{ 38, 15 }, { 42, 32 }, { 43, 35 }, { 44, 37 }, { 46, 45 }, { 50, 55 }, { 51, 62 }, { 52, 65 }, { 57, 85 },
			{ 58, 87 }, { 59, 92 }, { 60, 95 }, { 61, 97 } };

	boolean set;
	Color background;
	Color foreground;
	int percent;

	void copyFrom(Shading s) {
		set = s.set;
		background = s.background;
		foreground = s.foreground;
		percent = s.percent;
	}

	void clear() {
		copyFrom(new Shading());
	}

	/** Sets the background (fill) colour. */
	public void setBackgroundPatternColor(Color c) {
		background = c;
		set = true;
	}

	/** Sets the foreground (pattern) colour. */
	public void setForegroundPatternColor(Color c) {
		foreground = c;
		set = true;
	}

	/** Sets the texture (a percentage of the foreground colour). */
	public void setTexture(int texture) {
		// Stripe and cross pattern textures, which Aspose.Words accepts, throw here.
		for (int[] t : PERCENT)
			if (t[0] == texture) {
				percent = t[1];
				set = true;
				return;
			}
		throw new IllegalArgumentException("Texture " + texture); //$NON-NLS-1$
	}
}
