/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * Table row formatting (the first row's also stands for the table: borders, alignment, indent,
 * cell spacing and padding).
 */
public class RowFormat {

	final BorderCollection borders = new BorderCollection();
	double topPadding, bottomPadding, leftPadding = 5.4, rightPadding = 5.4;
	Integer alignment;
	boolean allowAutoFit = true;
	boolean allowBreakAcrossPages = true;
	boolean headingFormat;
	double cellSpacing;
	double height;
	int heightRule;
	double leftIndent;

	void copyFrom(RowFormat f) {
		borders.copyFrom(f.borders);
		topPadding = f.topPadding;
		bottomPadding = f.bottomPadding;
		leftPadding = f.leftPadding;
		rightPadding = f.rightPadding;
		alignment = f.alignment;
		allowAutoFit = f.allowAutoFit;
		allowBreakAcrossPages = f.allowBreakAcrossPages;
		headingFormat = f.headingFormat;
		cellSpacing = f.cellSpacing;
		height = f.height;
		heightRule = f.heightRule;
		leftIndent = f.leftIndent;
	}

	/** Resets to the defaults. */
	public void clearFormatting() {
		copyFrom(new RowFormat());
	}

	public BorderCollection getBorders() { return borders; }
	public double getTopPadding() { return topPadding; }
	public double getBottomPadding() { return bottomPadding; }
	public double getLeftPadding() { return leftPadding; }
	public double getRightPadding() { return rightPadding; }
	public void setTopPadding(double v) { topPadding = v; }
	public void setBottomPadding(double v) { bottomPadding = v; }
	public void setLeftPadding(double v) { leftPadding = v; }
	public void setRightPadding(double v) { rightPadding = v; }
	/** Table alignment, one of {@link RowAlignment}. */
	public void setAlignment(int v) { alignment = v; }
	public void setAllowAutoFit(boolean v) { allowAutoFit = v; }
	public void setAllowBreakAcrossPages(boolean v) { allowBreakAcrossPages = v; }
	/** Repeats the row at the top of each page. */
	public void setHeadingFormat(boolean v) { headingFormat = v; }
	public void setCellSpacing(double v) { cellSpacing = v; }
	/** Row height in points (0: automatic). */
	public void setHeight(double v) { height = v; }
	/** Height rule: 0 at least, 1 exactly, 2 auto. */
	public void setHeightRule(int v) { heightRule = v; }
	public void setLeftIndent(double v) { leftIndent = v; }
}
