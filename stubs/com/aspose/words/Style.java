/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * A paragraph, character or list style.
 */
public class Style {

	final String name;
	final int type;
	final int identifier;
	final Font font = new Font();
	final ListFormat listFormat;
	final ParagraphFormat paragraphFormat;

	Style(Document doc, int type, String name, int identifier) {
		this.name = name;
		this.type = type;
		this.identifier = identifier;
		listFormat = new ListFormat(doc);
		paragraphFormat = new ParagraphFormat(doc, null);
	}

	Style copy(Document target) {
		Style s = new Style(target, type, name, identifier);
		s.font.copyFrom(font);
		s.paragraphFormat.copyFrom(paragraphFormat);
		s.listFormat.list = listFormat.list;
		s.listFormat.level = listFormat.level;
		return s;
	}

	/** The character formatting. */
	public Font getFont() {
		return font;
	}

	/** The list formatting. */
	public ListFormat getListFormat() {
		return listFormat;
	}

	/** The paragraph formatting. */
	public ParagraphFormat getParagraphFormat() {
		return paragraphFormat;
	}

	/** The built-in style identifier ({@link StyleIdentifier}), 4094 for user styles. */
	public int getStyleIdentifier() {
		return identifier;
	}

	/** The style type ({@link StyleType}). */
	public int getType() {
		return type;
	}
}
