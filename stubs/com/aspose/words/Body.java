/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * The main text of a section.
 */
public class Body extends Story {

	Body(Document document) {
		super(document);
	}

	@Override
	public int getStoryType() {
		return 1;
	}

	@Override
	public int getNodeType() {
		return BODY;
	}

	@Override
	Node copy(Document target) {
		return copyChildren(new Body(target));
	}
}
