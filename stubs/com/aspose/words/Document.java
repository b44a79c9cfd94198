/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * The document: sections, styles and lists.
 */
public class Document extends CompositeNode {

	final StyleCollection styles = new StyleCollection(this);
	final ListCollection lists = new ListCollection(this);
	// docDefaults of a loaded stylesheet (XML), or null
	String defaultsXml;

	/**
	 * A blank document with one section holding one empty paragraph.
	 */
	public Document() {
		super(null);
		document = this;
		Section s = new Section(this);
		Body b = new Body(this);
		s.appendChild(b);
		b.appendChild(new Paragraph(this));
		appendChild(s);
	}

	/**
	 * A document read from a .docx/.dotx file (through Apache POI).
	 */
	public Document(String fileName) {
		super(null);
		document = this;
		Docx.read(this, fileName);
	}

	@Override
	public int getNodeType() {
		return DOCUMENT;
	}

	/** The default tab stop interval in points. */
	public double getDefaultTabStop() {
		return 36.0;
	}

	/** The sections. */
	public NodeCollection<Section> getSections() {
		return new NodeCollection<Section>(this, Section.class);
	}

	/** The first section. */
	public Section getFirstSection() {
		return getSections().get(0);
	}

	/** The last section. */
	public Section getLastSection() {
		return getSections().get(getSections().getCount() - 1);
	}

	/** The styles. */
	public StyleCollection getStyles() {
		return styles;
	}

	/** The lists. */
	public ListCollection getLists() {
		return lists;
	}

	/**
	 * Copies a node of another document into this one, with the styles it may use.
	 */
	public Node importNode(Node srcNode, boolean isImportChildren, int importFormatMode) {
		for (Style s : srcNode.document.styles.list)
			if (styles.get(s.name) == null)
				styles.list.add(s.copy(this));
		return srcNode.copy(this);
	}

	/**
	 * Saves the document as OOXML (WordprocessingML) through Apache POI.
	 */
	public void save(String fileName) {
		Docx.write(this, fileName);
	}

	@Override
	Node copy(Document target) {
		throw new UnsupportedOperationException();
	}
}
