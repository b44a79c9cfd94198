/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

import java.util.EnumSet;

/**
 * Border of a page, table or cell: the sides switched on and the line of each side.
 */
public class BorderInfo {

	final EnumSet<BorderSide> sides = EnumSet.noneOf(BorderSide.class);
	private final GraphInfo top = new GraphInfo();
	private final GraphInfo bottom = new GraphInfo();
	private final GraphInfo left = new GraphInfo();
	private final GraphInfo right = new GraphInfo();

	/**
	 * Switches a side (or all of them) on; sides switched on before stay on.
	 */
	public void setBorderSide(BorderSide side) {
		if (side == BorderSide.All) {
			sides.addAll(EnumSet.of(BorderSide.Top, BorderSide.Bottom, BorderSide.Left, BorderSide.Right));
		} else {
			sides.add(side);
		}
	}

	public GraphInfo getTop() {
		return top;
	}

	public GraphInfo getBottom() {
		return bottom;
	}

	public GraphInfo getLeft() {
		return left;
	}

	public GraphInfo getRight() {
		return right;
	}

	/** The line of a side when it is drawn, else null. */
	GraphInfo drawn(BorderSide side) {
		GraphInfo g = side == BorderSide.Top ? top : side == BorderSide.Bottom ? bottom : side == BorderSide.Left ? left : right;
		return sides.contains(side) && g.lineWidth > 0 ? g : null;
	}
}
