/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * Page size, margins, page borders and page numbering of a section. Lengths in points.
 */
public class PageSetup {

	// width and height in points per paper size code (0 A3, 1 A4, 2 A5, 3 B4, 4 B5, 5 executive, 6 folio,
	// 7 ledger, 8 legal, 9 letter, 10 envelope DL, 11 quarto, 12 statement, 13 tabloid, 14 10x14, 15 11x17)
	private static final double[][] PAPER = { { 842, 1191 }, { 595, 842 }, { 420, 595 }, { 709, 1001 },
			{ 499, 709 }, { 522, 756 }, { 612, 936 }, { 1224, 792 }, { 612, 1008 }, { 612, 792 }, { 312, 624 },
			{ 610, 780 }, { 396, 612 }, { 792, 1224 }, { 720, 1008 }, { 792, 1224 } };

	final BorderCollection borders = new BorderCollection();
	double pageWidth, pageHeight, topMargin, bottomMargin, leftMargin, rightMargin, headerDistance, footerDistance,
			gutter;
	int orientation;
	boolean borderAlwaysInFront;
	int borderAppliesTo;
	int borderDistanceFrom;
	boolean borderSurroundsHeader, borderSurroundsFooter;
	int pageNumberStyle;
	int pageStartingNumber;
	boolean restartPageNumbering;
	int verticalAlignment;

	PageSetup() {
		clearFormatting();
	}

	void copyFrom(PageSetup s) {
		borders.copyFrom(s.borders);
		pageWidth = s.pageWidth;
		pageHeight = s.pageHeight;
		topMargin = s.topMargin;
		bottomMargin = s.bottomMargin;
		leftMargin = s.leftMargin;
		rightMargin = s.rightMargin;
		headerDistance = s.headerDistance;
		footerDistance = s.footerDistance;
		gutter = s.gutter;
		orientation = s.orientation;
		borderAlwaysInFront = s.borderAlwaysInFront;
		borderAppliesTo = s.borderAppliesTo;
		borderDistanceFrom = s.borderDistanceFrom;
		borderSurroundsHeader = s.borderSurroundsHeader;
		borderSurroundsFooter = s.borderSurroundsFooter;
		pageNumberStyle = s.pageNumberStyle;
		pageStartingNumber = s.pageStartingNumber;
		restartPageNumbering = s.restartPageNumbering;
		verticalAlignment = s.verticalAlignment;
	}

	/** Resets to Letter portrait with one-inch margins and no borders. */
	public void clearFormatting() {
		borders.clear();
		pageWidth = 612;
		pageHeight = 792;
		topMargin = bottomMargin = leftMargin = rightMargin = 72;
		headerDistance = footerDistance = 36;
		gutter = 0;
		orientation = 1;
		borderAlwaysInFront = true;
		borderAppliesTo = borderDistanceFrom = 0;
		borderSurroundsHeader = borderSurroundsFooter = true;
		pageNumberStyle = 0;
		pageStartingNumber = 1;
		restartPageNumbering = false;
		verticalAlignment = 0;
	}

	public BorderCollection getBorders() { return borders; }
	public double getPageWidth() { return pageWidth; }
	public double getPageHeight() { return pageHeight; }
	public double getTopMargin() { return topMargin; }
	public double getBottomMargin() { return bottomMargin; }
	public double getLeftMargin() { return leftMargin; }
	public double getRightMargin() { return rightMargin; }
	public void setPageWidth(double v) { pageWidth = v; }
	public void setPageHeight(double v) { pageHeight = v; }
	public void setTopMargin(double v) { topMargin = v; }
	public void setBottomMargin(double v) { bottomMargin = v; }
	public void setLeftMargin(double v) { leftMargin = v; }
	public void setRightMargin(double v) { rightMargin = v; }
	public void setHeaderDistance(double v) { headerDistance = v; }
	public void setFooterDistance(double v) { footerDistance = v; }
	public void setGutter(double v) { gutter = v; }
	public void setBorderAlwaysInFront(boolean v) { borderAlwaysInFront = v; }
	/** Pages with borders: 0 all, 1 first, 2 all but the first. */
	public void setBorderAppliesTo(int v) { borderAppliesTo = v; }
	/** Border distance measured from 0 the text, 1 the page edge. */
	public void setBorderDistanceFrom(int v) { borderDistanceFrom = v; }
	public void setBorderSurroundsHeader(boolean v) { borderSurroundsHeader = v; }
	public void setBorderSurroundsFooter(boolean v) { borderSurroundsFooter = v; }
	/** Page number style (as {@link ListLevel#setNumberStyle(int)}). */
	public void setPageNumberStyle(int v) { pageNumberStyle = v; }
	public void setPageStartingNumber(int v) { pageStartingNumber = v; }
	public void setRestartPageNumbering(boolean v) { restartPageNumbering = v; }
	/** Vertical alignment: 0 top, 1 center, 2 justify, 3 bottom. */
	public void setVerticalAlignment(int v) { verticalAlignment = v; }

	/** Orientation: 1 portrait, 2 landscape (swaps width and height when needed). */
	public void setOrientation(int v) {
		orientation = v;
		if ((v == 2) == (pageWidth < pageHeight)) {
			double w = pageWidth;
			pageWidth = pageHeight;
			pageHeight = w;
		}
	}

	/** Paper size code (16: custom, keeps the size). */
	public void setPaperSize(int v) {
		if (v < 0 || v >= PAPER.length)
			return;
		pageWidth = PAPER[v][0];
		pageHeight = PAPER[v][1];
		if (orientation == 2)
			setOrientation(2);
	}
}
