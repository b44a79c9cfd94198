/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * A table cell holding paragraphs and tables.
 */
public class Cell extends CompositeNode {

	final CellFormat cellFormat = new CellFormat();

	Cell(Document doc) {
		super(doc);
	}

	@Override
	public int getNodeType() {
		return CELL;
	}

	/** The cell formatting. */
	public CellFormat getCellFormat() {
		return cellFormat;
	}

	@Override
	Node copy(Document target) {
		Cell c = copyChildren(new Cell(target));
		c.cellFormat.copyFrom(cellFormat);
		return c;
	}
}
