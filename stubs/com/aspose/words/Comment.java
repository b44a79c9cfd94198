/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * A comment anchored in a paragraph.
 */
public class Comment extends Story {

	String author = "";
	String initial = "";

	/** A new empty comment. */
	public Comment(Document doc) {
		super(doc);
	}

	@Override
	public int getStoryType() {
		return 4;
	}

	@Override
	public int getNodeType() {
		return COMMENT;
	}

	/** Sets the author. */
	public void setAuthor(String author) {
		this.author = author;
	}

	/** Sets the author's initials. */
	public void setInitial(String initial) {
		this.initial = initial;
	}

	@Override
	Node copy(Document target) {
		Comment c = copyChildren(new Comment(target));
		c.author = author;
		c.initial = initial;
		return c;
	}
}
