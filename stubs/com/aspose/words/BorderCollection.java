/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

import java.awt.Color;

/**
 * The borders of a paragraph, row, cell or page; the setters apply to every border.
 */
public class BorderCollection {

	// top, left, bottom, right, then the inner horizontal and vertical lines of a table
	final Border[] all = { new Border(), new Border(), new Border(), new Border(), new Border(), new Border() };

	void copyFrom(BorderCollection c) {
		for (int i = 0; i < all.length; i++)
			all[i] = c.all[i].copy();
	}

	void clear() {
		for (int i = 0; i < all.length; i++)
			all[i] = new Border();
	}

	public Border getTop() { return all[0]; }
	public Border getLeft() { return all[1]; }
	public Border getBottom() { return all[2]; }
	public Border getRight() { return all[3]; }

	/** Sets the colour of every border. */
	public void setColor(Color color) {
		for (Border b : all)
			b.setColor(color);
	}

	/** Sets the distance from the text of every border. */
	public void setDistanceFromText(double distance) {
		for (Border b : all)
			b.setDistanceFromText(distance);
	}

	/** Sets the line style of every border. */
	public void setLineStyle(int lineStyle) {
		for (Border b : all)
			b.setLineStyle(lineStyle);
	}

	/** Sets the line width of every border. */
	public void setLineWidth(double lineWidth) {
		for (Border b : all)
			b.setLineWidth(lineWidth);
	}
}
