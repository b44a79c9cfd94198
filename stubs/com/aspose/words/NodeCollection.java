/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A live view of the children of one type of a node.
 */
public class NodeCollection<T extends Node> implements Iterable<T> {

	private final CompositeNode owner;
	private final Class<T> type;

	NodeCollection(CompositeNode owner, Class<T> type) {
		this.owner = owner;
		this.type = type;
	}

	java.util.List<T> list() {
		java.util.List<T> l = new ArrayList<T>();
		for (Node n : owner.children)
			if (type.isInstance(n))
				l.add(type.cast(n));
		return l;
	}

	/** The node at index, or null when out of range. */
	public T get(int index) {
		java.util.List<T> l = list();
		// Negative indexes give null here, unlike Aspose.Words, where -1 is the last node.
		return index >= 0 && index < l.size() ? l.get(index) : null;
	}

	/** The number of nodes. */
	public int getCount() {
		return list().size();
	}

	/** Appends a node to the owner. */
	public void add(Node node) {
		owner.appendChild(node);
	}

	/** Removes a node from the owner. */
	public void remove(Node node) {
		if (node.parent == owner)
			node.remove();
	}

	/** The nodes as an array. */
	public Node[] toArray() {
		return list().toArray(new Node[0]);
	}

	@Override
	public Iterator<T> iterator() {
		return list().iterator();
	}
}
