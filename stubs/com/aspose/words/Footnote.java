/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * A footnote or endnote anchored in a paragraph.
 */
public class Footnote extends Story {

	final int type;
	final Font font = new Font();

	Footnote(Document doc, int type) {
		super(doc);
		this.type = type;
	}

	@Override
	public int getStoryType() {
		return type == FootnoteType.ENDNOTE ? 3 : 2;
	}

	@Override
	public int getNodeType() {
		return FOOTNOTE;
	}

	/** The font of the reference mark. */
	public Font getFont() {
		return font;
	}

	@Override
	Node copy(Document target) {
		Footnote f = copyChildren(new Footnote(target, type));
		f.font.copyFrom(font);
		return f;
	}
}
