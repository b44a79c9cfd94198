/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * A header or footer of a section.
 */
public class HeaderFooter extends Story {

	final int type;
	boolean linkedToPrevious;

	HeaderFooter(Document document, int type) {
		super(document);
		this.type = type;
	}

	@Override
	public int getStoryType() {
		return 6 + type;
	}

	@Override
	public int getNodeType() {
		return HEADER_FOOTER;
	}

	/**
	 * Sets whether the header/footer is taken from the previous section instead.
	 */
	public void isLinkedToPrevious(boolean value) {
		linkedToPrevious = value;
	}

	@Override
	Node copy(Document target) {
		HeaderFooter h = copyChildren(new HeaderFooter(target, type));
		h.linkedToPrevious = linkedToPrevious;
		return h;
	}
}
