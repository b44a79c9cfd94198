/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * The end of a bookmark.
 */
class BookmarkEnd extends Node {

	final String name;

	BookmarkEnd(Document doc, String name) {
		super(doc);
		this.name = name;
	}

	@Override
	public int getNodeType() {
		return BOOKMARK_END;
	}

	@Override
	Node copy(Document target) {
		return new BookmarkEnd(target, name);
	}
}
