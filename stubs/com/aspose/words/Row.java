/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * A table row of cells.
 */
public class Row extends CompositeNode {

	final RowFormat rowFormat = new RowFormat();

	/**
	 * Not public here, unlike Aspose.Words.
	 */
	Row(Document doc) {
		super(doc);
	}

	@Override
	public int getNodeType() {
		return ROW;
	}

	/** The cells. */
	public NodeCollection<Cell> getCells() {
		return new NodeCollection<Cell>(this, Cell.class);
	}

	@Override
	Node copy(Document target) {
		Row r = copyChildren(new Row(target));
		r.rowFormat.copyFrom(rowFormat);
		return r;
	}
}
