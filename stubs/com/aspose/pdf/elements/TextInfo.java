/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * Text formatting. A setting left unset is taken from the container (segment, paragraph,
 * cell, table, document) when the document is laid out.
 */
public class TextInfo {

	String fontName;
	Float fontSize;
	Boolean bold;
	Boolean italic;
	Boolean underLine;
	Boolean strikeOut;
	Boolean isUnicode;
	Color textColor;
	Color backGroundColor;
	Float baseLineOffset;
	Float charSpacing;
	Float wordSpacing;
	Float lineSpacing;
	AlignmentType alignmentType;
	RenderingMode renderingMode;

	/** The font size in points (12 when unset). */
	public float getFontSize() {
		return fontSize == null ? 12 : fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setTrueTypeBold(boolean bold) {
		this.bold = bold;
	}

	public void setTrueTypeItalic(boolean italic) {
		this.italic = italic;
	}

	public void setUnderLine(boolean underLine) {
		this.underLine = underLine;
	}

	public void setStrikeOut(boolean strikeOut) {
		this.strikeOut = strikeOut;
	}

	/** Unicode text: the font is looked up among the system fonts and embedded. */
	public void setIsUnicode(boolean isUnicode) {
		this.isUnicode = isUnicode;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	public void setBackGroundColor(Color backGroundColor) {
		this.backGroundColor = backGroundColor;
	}

	/** Raises (positive) or lowers the text from the base line, in points. */
	public void setBaseLineOffset(float baseLineOffset) {
		this.baseLineOffset = baseLineOffset;
	}

	public void setCharSpacing(float charSpacing) {
		this.charSpacing = charSpacing;
	}

	public void setWordSpacing(float wordSpacing) {
		this.wordSpacing = wordSpacing;
	}

	/** Extra space between lines, in points. */
	public void setLineSpacing(float lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public void setAlignmentType(AlignmentType alignmentType) {
		this.alignmentType = alignmentType;
	}

	public void setRenderingMode(RenderingMode renderingMode) {
		this.renderingMode = renderingMode;
	}

	/** This text info with every unset setting taken from base (null = none). */
	TextInfo over(TextInfo base) {
		if (base == null) {
			return this;
		}
		TextInfo t = new TextInfo();
		t.fontName = fontName != null ? fontName : base.fontName;
		t.fontSize = fontSize != null ? fontSize : base.fontSize;
		t.bold = bold != null ? bold : base.bold;
		t.italic = italic != null ? italic : base.italic;
		t.underLine = underLine != null ? underLine : base.underLine;
		t.strikeOut = strikeOut != null ? strikeOut : base.strikeOut;
		t.isUnicode = isUnicode != null ? isUnicode : base.isUnicode;
		t.textColor = textColor != null ? textColor : base.textColor;
		t.backGroundColor = backGroundColor != null ? backGroundColor : base.backGroundColor;
		t.baseLineOffset = baseLineOffset != null ? baseLineOffset : base.baseLineOffset;
		t.charSpacing = charSpacing != null ? charSpacing : base.charSpacing;
		t.wordSpacing = wordSpacing != null ? wordSpacing : base.wordSpacing;
		t.lineSpacing = lineSpacing != null ? lineSpacing : base.lineSpacing;
		t.alignmentType = alignmentType != null ? alignmentType : base.alignmentType;
		t.renderingMode = renderingMode != null ? renderingMode : base.renderingMode;
		return t;
	}
}
