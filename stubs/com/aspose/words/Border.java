/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

import java.awt.Color;

/**
 * One border line.
 */
public class Border {

	// WordprocessingML names indexed by line style code
	static final String[] NAMES = { "none", "single", "thick", "double", "single", "single", "dotted", "dashed", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			"dotDash", "dotDotDash", "triple", "thinThickSmallGap", "thickThinSmallGap", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"thinThickThinSmallGap", "thinThickMediumGap", "thickThinMediumGap", "thinThickThinMediumGap", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"thinThickLargeGap", "thickThinLargeGap", "thinThickThinLargeGap", "wave", "doubleWave", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"dashSmallGap", "dashDotStroked", "threeDEmboss", "threeDEngrave", "outset", "inset" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	boolean set;
	int lineStyle;
	double lineWidth = 0.5;
	double distance;
	Color color;

	Border copy() {
		Border b = new Border();
		b.set = set;
		b.lineStyle = lineStyle;
		b.lineWidth = lineWidth;
		b.distance = distance;
		b.color = color;
		return b;
	}

	/** Sets the colour. */
	public void setColor(Color color) {
		this.color = color;
		set = true;
	}

	/** Sets the distance from the text in points. */
	public void setDistanceFromText(double distance) {
		this.distance = distance;
		set = true;
	}

	/** Sets the line style (0 none, 1 single, 2 thick, 3 double, 6 dotted, ...). */
	public void setLineStyle(int lineStyle) {
		if (lineStyle < 0 || lineStyle >= NAMES.length)
			throw new IllegalArgumentException("Line style " + lineStyle); //$NON-NLS-1$
		this.lineStyle = lineStyle;
		set = true;
	}

	/** Sets the line width in points. */
	public void setLineWidth(double lineWidth) {
		this.lineWidth = lineWidth;
		set = true;
	}
}
