/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * Page size (A4 by default), margins and page border of a section, in points.
 */
public class PageSetup {

	private float pageWidth = 595;
	private float pageHeight = 842;
	private final MarginInfo margin = new MarginInfo();
	private final MarginInfo pageBorderMargin = new MarginInfo();
	private BorderInfo pageBorder = new BorderInfo();

	PageSetup() {
		margin.setTop(72);
		margin.setBottom(72);
		margin.setLeft(72);
		margin.setRight(72);
	}

	public float getPageWidth() {
		return pageWidth;
	}

	public void setPageWidth(float pageWidth) {
		this.pageWidth = pageWidth;
	}

	public float getPageHeight() {
		return pageHeight;
	}

	public void setPageHeight(float pageHeight) {
		this.pageHeight = pageHeight;
	}

	public MarginInfo getMargin() {
		return margin;
	}

	/** Distances of the page border from the page edges. */
	public MarginInfo getPageBorderMargin() {
		return pageBorderMargin;
	}

	public BorderInfo getPageBorder() {
		return pageBorder;
	}

	public void setPageBorder(BorderInfo pageBorder) {
		this.pageBorder = pageBorder;
	}
}
