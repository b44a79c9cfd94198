/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * A section: body, headers/footers and page setup.
 */
public class Section extends CompositeNode {

	final PageSetup pageSetup = new PageSetup();
	// section start: 3 continuous, 4 new column, 5 new page, 6 even page, 7 odd page
	int start = 5;

	/**
	 * Not public here, unlike Aspose.Words, which has a public Section(DocumentBase) constructor.
	 */
	Section(Document document) {
		super(document);
	}

	@Override
	public int getNodeType() {
		return SECTION;
	}

	/** The main story. */
	public Body getBody() {
		return new NodeCollection<Body>(this, Body.class).get(0);
	}

	/** The headers and footers. */
	public HeaderFooterCollection getHeadersFooters() {
		return new HeaderFooterCollection(this);
	}

	/** The page setup. */
	public PageSetup getPageSetup() {
		return pageSetup;
	}

	@Override
	Node copy(Document target) {
		Section s = copyChildren(new Section(target));
		s.pageSetup.copyFrom(pageSetup);
		s.start = start;
		return s;
	}
}
