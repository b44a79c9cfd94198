/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

import java.util.HashMap;
import java.util.Map;

/**
 * Paragraph formatting. Only the attributes that were set are kept (and written).
 */
public class ParagraphFormat {

	private final Document doc;
	private final ListFormat listFormat;
	// keys are the WordprocessingML paragraph property names
	final Map<String, Object> p = new HashMap<String, Object>();
	final BorderCollection borders = new BorderCollection();
	final Shading shading = new Shading();
	final TabStopCollection tabStops = new TabStopCollection();
	Style style;

	ParagraphFormat(Document doc, ListFormat listFormat) {
		this.doc = doc;
		this.listFormat = listFormat;
	}

	void copyFrom(ParagraphFormat f) {
		p.clear();
		p.putAll(f.p);
		borders.copyFrom(f.borders);
		shading.copyFrom(f.shading);
		tabStops.positions.clear();
		tabStops.positions.addAll(f.tabStops.positions);
		style = f.style == null ? null : doc.styles.get(f.style.name);
	}

	/**
	 * Resets to the Normal style with no direct formatting and no list.
	 */
	public void clearFormatting() {
		p.clear();
		borders.clear();
		shading.clear();
		style = null;
		if (listFormat != null)
			listFormat.setList(null);
	}

	/** The borders. */
	public BorderCollection getBorders() {
		return borders;
	}

	/** The shading. */
	public Shading getShading() {
		return shading;
	}

	/** The tab stops. */
	public TabStopCollection getTabStops() {
		return tabStops;
	}

	/** The left indent in points. */
	public double getLeftIndent() {
		Object v = p.get("left"); //$NON-NLS-1$
		return v == null ? 0 : (Double) v;
	}

	/** The paragraph style (Normal when none was set). */
	public Style getStyle() {
		return style != null ? style : doc.styles.get("Normal"); //$NON-NLS-1$
	}

	/** Sets the paragraph style. */
	public void setStyle(Style style) {
		this.style = style;
	}

	/** Sets the paragraph style by name. */
	public void setStyleName(String name) {
		Style s = doc.styles.get(name);
		if (s == null)
			throw new IllegalArgumentException("No such style: " + name); //$NON-NLS-1$
		style = s;
	}

	/** Alignment, one of {@link ParagraphAlignment}. */
	public void setAlignment(int v) { p.put("jc", v); } //$NON-NLS-1$
	public void setBidi(boolean v) { p.put("bidi", v); } //$NON-NLS-1$
	/** First line indent in points (negative: hanging). */
	public void setFirstLineIndent(double v) { p.put("firstLine", v); } //$NON-NLS-1$
	public void setKeepTogether(boolean v) { p.put("keepLines", v); } //$NON-NLS-1$
	public void setKeepWithNext(boolean v) { p.put("keepNext", v); } //$NON-NLS-1$
	public void setLeftIndent(double v) { p.put("left", v); } //$NON-NLS-1$
	/** Line spacing in points, 12 being single spacing. */
	public void setLineSpacing(double v) { p.put("line", v); } //$NON-NLS-1$
	public void setNoSpaceBetweenParagraphsOfSameStyle(boolean v) { p.put("contextualSpacing", v); } //$NON-NLS-1$
	public void setPageBreakBefore(boolean v) { p.put("pageBreakBefore", v); } //$NON-NLS-1$
	public void setRightIndent(double v) { p.put("right", v); } //$NON-NLS-1$
	public void setSpaceAfter(double v) { p.put("after", v); } //$NON-NLS-1$
	public void setSpaceBefore(double v) { p.put("before", v); } //$NON-NLS-1$
	public void setWidowControl(boolean v) { p.put("widowControl", v); } //$NON-NLS-1$
}
