/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

import java.util.ArrayList;

/**
 * The styles of a document. A new document holds Normal and Heading 1-9; the TOC and table of
 * figures styles are added when first asked for.
 */
public class StyleCollection {

	static final int USER = 4094;

	private final Document doc;
	final java.util.List<Style> list = new ArrayList<Style>();

	StyleCollection(Document doc) {
		this.doc = doc;
		builtIn(0);
		for (int i = 1; i <= 9; i++) {
			Style h = builtIn(i);
			h.font.setBold(true);
			h.font.setSize(i == 1 ? 16 : i == 2 ? 14 : i == 3 ? 13 : 12);
			h.paragraphFormat.setKeepWithNext(true);
			h.paragraphFormat.setSpaceBefore(12);
			h.paragraphFormat.setSpaceAfter(3);
			h.paragraphFormat.p.put("outlineLvl", i - 1); //$NON-NLS-1$
		}
	}

	/** The name of a built-in style, or null. */
	static String builtInName(int id) {
		if (id == 0)
			return "Normal"; //$NON-NLS-1$
		if (id >= 1 && id <= 9)
			return "Heading " + id; //$NON-NLS-1$
		if (id >= 19 && id <= 27)
			return "TOC " + (id - 18); //$NON-NLS-1$
		if (id == 35)
			return "Table of Figures"; //$NON-NLS-1$
		return null;
	}

	private Style builtIn(int id) {
		Style s = new Style(doc, StyleType.PARAGRAPH, builtInName(id), id);
		list.add(s);
		return s;
	}

	/** The style of that name (case-insensitive), or null. */
	public Style get(String name) {
		// Unlike Aspose.Words, the match ignores case, and a missing built-in name such as "TOC 1"
		// is not created; only getByStyleIdentifier creates it.
		for (Style s : list)
			if (s.name.equalsIgnoreCase(name))
				return s;
		return null;
	}

	/** Adds a style; fails if the name is taken. */
	public Style add(int type, String name) {
		if (get(name) != null)
			throw new IllegalArgumentException("A style with this name already exists: " + name); //$NON-NLS-1$
		Style s = new Style(doc, type, name, USER);
		list.add(s);
		return s;
	}

	/** The built-in style with that identifier, added if missing; null if unknown. */
	public Style getByStyleIdentifier(int id) {
		for (Style s : list)
			if (s.identifier == id)
				return s;
		String name = builtInName(id);
		if (name == null)
			return null;
		Style s = get(name);
		return s != null ? s : builtIn(id);
	}
}
