/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * File and fixed size (points, 0 = natural size) of an image.
 */
public class ImageInfo {

	private String file;
	private float fixWidth;
	private float fixHeight;
	AlignmentType alignment;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public float getFixWidth() {
		return fixWidth;
	}

	public void setFixWidth(float fixWidth) {
		this.fixWidth = fixWidth;
	}

	public float getFixHeight() {
		return fixHeight;
	}

	public void setFixHeight(float fixHeight) {
		this.fixHeight = fixHeight;
	}

	public void setAlignment(AlignmentType alignment) {
		this.alignment = alignment;
	}
}
