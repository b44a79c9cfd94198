/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Character formatting. Only the attributes that were set are kept (and written).
 */
public class Font {

	// keys are the WordprocessingML run property names
	final Map<String, Object> p = new HashMap<String, Object>();
	Border border;

	void copyFrom(Font f) {
		p.clear();
		p.putAll(f.p);
		border = f.border == null ? null : f.border.copy();
	}

	Font copy() {
		Font f = new Font();
		f.copyFrom(this);
		return f;
	}

	/** The border around the text. */
	public Border getBorder() {
		if (border == null)
			border = new Border();
		return border;
	}

	public void setAllCaps(boolean v) { p.put("caps", v); } //$NON-NLS-1$
	public void setBidi(boolean v) { p.put("rtl", v); } //$NON-NLS-1$
	public void setBold(boolean v) { p.put("b", v); } //$NON-NLS-1$
	public void setBoldBi(boolean v) { p.put("bCs", v); } //$NON-NLS-1$
	public void setColor(Color v) { p.put("color", v); } //$NON-NLS-1$
	public void setDoubleStrikeThrough(boolean v) { p.put("dstrike", v); } //$NON-NLS-1$
	public void setEmboss(boolean v) { p.put("emboss", v); } //$NON-NLS-1$
	public void setEngrave(boolean v) { p.put("imprint", v); } //$NON-NLS-1$
	public void setHidden(boolean v) { p.put("vanish", v); } //$NON-NLS-1$
	public void setHighlightColor(Color v) { p.put("shd", v); } //$NON-NLS-1$
	public void setItalic(boolean v) { p.put("i", v); } //$NON-NLS-1$
	public void setItalicBi(boolean v) { p.put("iCs", v); } //$NON-NLS-1$
	/** Kerning: the smallest font size (points) that is kerned. */
	public void setKerning(double v) { p.put("kern", v); } //$NON-NLS-1$
	/** Language as a Windows locale id. */
	public void setLocaleId(int v) { p.put("lang", v); } //$NON-NLS-1$
	public void setName(String v) { p.put("ascii", v); } //$NON-NLS-1$
	public void setNameBi(String v) { p.put("cs", v); } //$NON-NLS-1$
	public void setOutline(boolean v) { p.put("outline", v); } //$NON-NLS-1$
	/** Raised (positive) or lowered position in points. */
	public void setPosition(double v) { p.put("position", v); } //$NON-NLS-1$
	/** Horizontal scaling in percent. */
	public void setScaling(int v) { p.put("w", v); } //$NON-NLS-1$
	public void setShadow(boolean v) { p.put("shadow", v); } //$NON-NLS-1$
	/** Size in points. */
	public void setSize(double v) { p.put("sz", v); } //$NON-NLS-1$
	public void setSizeBi(double v) { p.put("szCs", v); } //$NON-NLS-1$
	public void setSmallCaps(boolean v) { p.put("smallCaps", v); } //$NON-NLS-1$
	/** Character spacing in points. */
	public void setSpacing(double v) { p.put("spacing", v); } //$NON-NLS-1$
	public void setStrikeThrough(boolean v) { p.put("strike", v); } //$NON-NLS-1$
	/** Applies a character style by name. */
	public void setStyleName(String v) { p.put("rStyle", v); } //$NON-NLS-1$
	public void setSubscript(boolean v) { vertAlign("subscript", v); } //$NON-NLS-1$
	public void setSuperscript(boolean v) { vertAlign("superscript", v); } //$NON-NLS-1$
	/** Underline kind, one of {@link Underline}. */
	public void setUnderline(int v) { p.put("u", v); } //$NON-NLS-1$
	public void setUnderlineColor(Color v) { p.put("uColor", v); } //$NON-NLS-1$

	private void vertAlign(String kind, boolean on) {
		if (on)
			p.put("vertAlign", kind); //$NON-NLS-1$
		else if (kind.equals(p.get("vertAlign"))) //$NON-NLS-1$
			p.put("vertAlign", "baseline"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
