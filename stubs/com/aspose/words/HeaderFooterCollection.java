/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * The headers and footers of a section.
 */
public class HeaderFooterCollection extends NodeCollection<HeaderFooter> {

	HeaderFooterCollection(Section section) {
		super(section, HeaderFooter.class);
	}

	/** The header/footer of the given {@link HeaderFooterType}, or null. */
	public HeaderFooter getByHeaderFooterType(int type) {
		for (HeaderFooter h : this)
			if (h.type == type)
				return h;
		return null;
	}

	/**
	 * Links all headers/footers to the previous section (true: the section's own are dropped).
	 */
	public void linkToPrevious(boolean value) {
		for (HeaderFooter h : this)
			h.linkedToPrevious = value;
	}
}
