/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * A paragraph: inline nodes with paragraph and list formatting.
 */
public class Paragraph extends CompositeNode {

	final ListFormat listFormat;
	final ParagraphFormat paragraphFormat;
	final Font breakFont = new Font();

	/**
	 * A new empty paragraph.
	 */
	public Paragraph(Document doc) {
		super(doc);
		listFormat = new ListFormat(doc);
		paragraphFormat = new ParagraphFormat(doc, listFormat);
	}

	@Override
	public int getNodeType() {
		return PARAGRAPH;
	}

	/** The paragraph formatting. */
	public ParagraphFormat getParagraphFormat() {
		return paragraphFormat;
	}

	/** The list formatting. */
	public ListFormat getListFormat() {
		return listFormat;
	}

	/** The font of the paragraph mark. */
	public Font getParagraphBreakFont() {
		return breakFont;
	}

	/** The runs. */
	public NodeCollection<Run> getRuns() {
		return new NodeCollection<Run>(this, Run.class);
	}

	@Override
	Node copy(Document target) {
		Paragraph p = copyChildren(new Paragraph(target));
		p.copyFormat(this);
		return p;
	}

	void copyFormat(Paragraph from) {
		paragraphFormat.copyFrom(from.paragraphFormat);
		listFormat.list = from.listFormat.list;
		listFormat.level = from.listFormat.level;
		breakFont.copyFrom(from.breakFont);
	}
}
