/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * A node of the document tree.
 */
public abstract class Node {

	// node types used by the driver (8 paragraph, 15 run; 5, 9, 12-16 are content)
	static final int DOCUMENT = 1, SECTION = 2, BODY = 3, HEADER_FOOTER = 4, TABLE = 5, ROW = 6, CELL = 7,
			PARAGRAPH = 8, BOOKMARK_START = 9, BOOKMARK_END = 10, FIELD = 12, FOOTNOTE = 13, COMMENT = 14,
			RUN = 15, SHAPE = 16;

	Document document;
	CompositeNode parent;

	Node(Document document) {
		this.document = document;
	}

	/** The parent node, or null. */
	public CompositeNode getParentNode() {
		return parent;
	}

	/** The node just before this one in its parent, or null. */
	public Node getPreviousSibling() {
		if (parent == null)
			return null;
		int i = parent.children.indexOf(this);
		return i > 0 ? parent.children.get(i - 1) : null;
	}

	/** The node type code. */
	public abstract int getNodeType();

	/** Whether the node can have children. */
	public boolean isComposite() {
		return false;
	}

	/** Removes the node from its parent. */
	public void remove() {
		if (parent != null) {
			parent.children.remove(this);
			parent = null;
		}
	}

	/** A deep copy owned by the given document. */
	abstract Node copy(Document target);
}
