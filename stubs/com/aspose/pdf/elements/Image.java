/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

import com.aspose.pdf.exception.AsposeBaseException;

/**
 * An image paragraph; its natural size (points, one per pixel) is read from its file.
 */
public class Image extends PdfElementBase {

	private final ImageInfo imageInfo = new ImageInfo();
	private final MarginInfo margin = new MarginInfo();
	boolean disabled;

	public Image(Section section) {
	}

	public ImageInfo getImageInfo() {
		return imageInfo;
	}

	public MarginInfo getMargin() {
		return margin;
	}

	public float getImageWidth() {
		return imageInfo.getFile() == null ? 0 : load().getWidth();
	}

	public float getImageHeight() {
		return imageInfo.getFile() == null ? 0 : load().getHeight();
	}

	/** True: the image is left out. */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	com.lowagie.text.Image load() {
		try {
			return com.lowagie.text.Image.getInstance(imageInfo.getFile());
		} catch (Exception e) {
			throw new AsposeBaseException(imageInfo.getFile(), e);
		}
	}
}
