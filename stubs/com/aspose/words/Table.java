/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * A table of rows.
 */
public class Table extends CompositeNode {

	/**
	 * Not public here, unlike Aspose.Words.
	 */
	Table(Document doc) {
		super(doc);
	}

	@Override
	public int getNodeType() {
		return TABLE;
	}

	/** The rows. */
	public NodeCollection<Row> getRows() {
		return new NodeCollection<Row>(this, Row.class);
	}

	@Override
	Node copy(Document target) {
		return copyChildren(new Table(target));
	}
}
