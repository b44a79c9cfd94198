/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * A text container holding paragraphs and tables.
 */
public abstract class Story extends CompositeNode {

	Story(Document document) {
		super(document);
	}

	/** The story type: 1 main text, 6-11 headers and footers. */
	public abstract int getStoryType();

	/** The paragraphs. */
	public NodeCollection<Paragraph> getParagraphs() {
		return new NodeCollection<Paragraph>(this, Paragraph.class);
	}

	/** The first paragraph, or null. */
	public Paragraph getFirstParagraph() {
		return getParagraphs().get(0);
	}

	/** The last paragraph, or null. */
	public Paragraph getLastParagraph() {
		return getParagraphs().get(getParagraphs().getCount() - 1);
	}
}
