/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * Line of one border side: width in points (1 by default), colour, style.
 */
public class GraphInfo {

	float lineWidth = 1;
	Color color;
	String lineStyle;

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setLineStyle(String lineStyle) {
		this.lineStyle = lineStyle;
	}
}
