/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * Four distances in points (margins, paddings); a side never set reads 0 (2 for cell paddings).
 */
public class MarginInfo {

	Float top;
	Float bottom;
	Float left;
	Float right;
	private final float unset;

	public MarginInfo() {
		this(0);
	}

	MarginInfo(float unset) {
		this.unset = unset;
	}

	public float getTop() {
		return top == null ? unset : top;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public float getBottom() {
		return bottom == null ? unset : bottom;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

	public float getLeft() {
		return left == null ? unset : left;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public float getRight() {
		return right == null ? unset : right;
	}

	public void setRight(float right) {
		this.right = right;
	}
}
