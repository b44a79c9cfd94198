/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

import java.util.ArrayList;

/**
 * A node with children.
 */
public abstract class CompositeNode extends Node {

	final java.util.List<Node> children = new ArrayList<Node>();

	CompositeNode(Document document) {
		super(document);
	}

	@Override
	public boolean isComposite() {
		return true;
	}

	/** All child nodes. */
	public NodeCollection<Node> getChildNodes() {
		return new NodeCollection<Node>(this, Node.class);
	}

	/** The first child, or null. */
	public Node getFirstChild() {
		return children.isEmpty() ? null : children.get(0);
	}

	/** The number of children. */
	public int getCount() {
		return children.size();
	}

	/** Appends a child. */
	public Node appendChild(Node node) {
		return insert(children.size(), node);
	}

	/** Inserts a child after refChild (at the start if refChild is null). */
	public Node insertAfter(Node node, Node refChild) {
		return insert(refChild == null ? 0 : children.indexOf(refChild) + 1, node);
	}

	/** Removes all children. */
	public void removeAllChildren() {
		for (Node n : children)
			n.parent = null;
		children.clear();
	}

	Node insertBefore(Node node, Node refChild) {
		return insert(refChild == null ? children.size() : children.indexOf(refChild), node);
	}

	Node insert(int index, Node node) {
		if (node.parent != null) {
			if (node.parent == this && children.indexOf(node) < index)
				index--;
			node.remove();
		}
		node.parent = this;
		children.add(index, node);
		return node;
	}

	<T extends CompositeNode> T copyChildren(T into) {
		for (Node n : children)
			into.appendChild(n.copy(into.document));
		return into;
	}
}
