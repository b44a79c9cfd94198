/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

/**
 * An inline picture.
 */
public class Shape extends Node {

	final byte[] data;
	final String fileName;
	final ImageData imageData;
	double width;
	double height;

	Shape(Document doc, byte[] data, String fileName) {
		super(doc);
		this.data = data;
		this.fileName = fileName;
		BufferedImage img;
		try {
			img = ImageIO.read(new ByteArrayInputStream(data));
		} catch (java.io.IOException e) {
			img = null;
		}
		if (img == null)
			throw new IllegalArgumentException("Not an image: " + fileName); //$NON-NLS-1$
		// pixels at 96 dpi
		imageData = new ImageData(img.getWidth() * 0.75, img.getHeight() * 0.75);
		// The natural size assumes 96 dpi (a 200-pixel-wide image gives 150 points), while
		// Aspose.Words uses the image's own resolution.
		width = imageData.size.width;
		height = imageData.size.height;
	}

	@Override
	public int getNodeType() {
		return SHAPE;
	}

	/** The picture's own data. */
	public ImageData getImageData() {
		return imageData;
	}

	/** Width in points. */
	public double getWidth() {
		return width;
	}

	/** Height in points. */
	public double getHeight() {
		return height;
	}

	/** Sets the width in points. */
	public void setWidth(double width) {
		this.width = width;
	}

	/** Sets the height in points. */
	public void setHeight(double height) {
		this.height = height;
	}

	/** Sets the text wrapping; only {@link WrapType#INLINE} is kept. */
	public void setWrapType(int wrapType) {
	}

	@Override
	Node copy(Document target) {
		Shape s = new Shape(target, data, fileName);
		s.width = width;
		s.height = height;
		return s;
	}

	/**
	 * The picture data.
	 */
	public static class ImageData {
		final ImageSize size;

		ImageData(double w, double h) {
			size = new ImageSize(w, h);
		}

		/** The natural size of the picture. */
		public ImageSize getImageSize() {
			return size;
		}
	}

	/**
	 * The natural size of a picture.
	 */
	public static class ImageSize {
		final double width;
		final double height;

		ImageSize(double width, double height) {
			this.width = width;
			this.height = height;
		}

		/** Width in points. */
		public double getWidthPoints() {
			return width;
		}

		/** Height in points. */
		public double getHeightPoints() {
			return height;
		}
	}
}
