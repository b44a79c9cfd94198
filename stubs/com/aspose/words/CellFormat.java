/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * Table cell formatting. Paddings that were not set come from the row.
 */
public class CellFormat {

	final BorderCollection borders = new BorderCollection();
	final Shading shading = new Shading();
	Double topPadding, bottomPadding, leftPadding, rightPadding;
	double width;
	int horizontalMerge;
	int verticalMerge;
	Integer verticalAlignment;

	void copyFrom(CellFormat f) {
		borders.copyFrom(f.borders);
		shading.copyFrom(f.shading);
		topPadding = f.topPadding;
		bottomPadding = f.bottomPadding;
		leftPadding = f.leftPadding;
		rightPadding = f.rightPadding;
		width = f.width;
		horizontalMerge = f.horizontalMerge;
		verticalMerge = f.verticalMerge;
		verticalAlignment = f.verticalAlignment;
	}

	/** Resets to the defaults. */
	public void clearFormatting() {
		copyFrom(new CellFormat());
	}

	public BorderCollection getBorders() { return borders; }
	public Shading getShading() { return shading; }
	public double getLeftPadding() { return leftPadding == null ? 5.4 : leftPadding; }
	public double getRightPadding() { return rightPadding == null ? 5.4 : rightPadding; }
	public void setTopPadding(double v) { topPadding = v; }
	public void setBottomPadding(double v) { bottomPadding = v; }
	public void setLeftPadding(double v) { leftPadding = v; }
	public void setRightPadding(double v) { rightPadding = v; }
	/** Width in points (0: not set). */
	public double getWidth() { return width; }
	public void setWidth(double v) { width = v; }
	/** One of {@link CellMerge}. */
	public void setHorizontalMerge(int v) { horizontalMerge = v; }
	/** One of {@link CellMerge}. */
	public void setVerticalMerge(int v) { verticalMerge = v; }
	/** Vertical alignment: 0 top, 1 center, 2 bottom. */
	public void setVerticalAlignment(int v) { verticalAlignment = v; }
}
