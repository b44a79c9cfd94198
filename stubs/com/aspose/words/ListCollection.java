/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

import java.util.ArrayList;

/**
 * The lists of a document.
 */
public class ListCollection {

	final java.util.List<List> lists = new ArrayList<List>();

	ListCollection(Document doc) {
	}

	List add(List list) {
		lists.add(list);
		return list;
	}

	/** Adds a copy of a list and returns it. */
	public List addCopy(List list) {
		return add(list.copy());
	}
}
