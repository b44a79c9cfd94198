/*
 * Stand-in for the TAU modelling tool's Java API (com.telelogic.tau, part of the TAU host program,
 * not available here), written from the calls that the engine's TAU load driver makes.
 */
package com.telelogic.tau;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A diagram or symbol. Its image shows its descriptive name and a labelled box per owned
 * presentation element (the symbols of a diagram), three to a row.
 */
class TtdPresentationElement extends TtdEntity implements ITtdPresentationElement {

	private static final int BOX_W = 160, BOX_H = 60, GAP = 20, TOP = 40;

	TtdPresentationElement(String metaClass, TtdEntity owner) {
		super(metaClass, owner);
	}

	/**
	 * The stub ignores kind and always writes a JPEG, whatever the real API would produce for that
	 * kind.
	 */
	public void generateImage(ImageKind kind, String path) throws APIError {
		List<TtdEntity> symbols = new ArrayList<TtdEntity>();
		for (TtdEntity child : children) {
			if (child instanceof TtdPresentationElement) {
				symbols.add(child);
			}
		}
		int cols = Math.max(1, Math.min(3, symbols.size()));
		int rows = Math.max(1, (symbols.size() + cols - 1) / cols);
		int width = GAP + cols * (BOX_W + GAP);
		int height = TOP + rows * (BOX_H + GAP);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		g.drawString(getDescriptiveName(), GAP, GAP);
		for (int i = 0; i < symbols.size(); i++) {
			int x = GAP + (i % cols) * (BOX_W + GAP);
			int y = TOP + (i / cols) * (BOX_H + GAP);
			g.drawRect(x, y, BOX_W, BOX_H);
			g.drawString(symbols.get(i).getDescriptiveName(), x + 8, y + BOX_H / 2);
		}
		g.dispose();
		try {
			if (!ImageIO.write(image, "jpg", new File(path))) { //$NON-NLS-1$
				throw new APIError("No JPEG writer"); //$NON-NLS-1$
			}
		} catch (IOException e) {
			throw new APIError("Image " + path + " not written: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
