/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * The list (and level) a paragraph or style takes part in.
 */
public class ListFormat {

	private final Document doc;
	List list;
	int level;

	ListFormat(Document doc) {
		this.doc = doc;
	}

	/** The current level of the list, or null when not in a list. */
	public ListLevel getListLevel() {
		return list == null ? null : list.levels[level];
	}

	/** The list, or null. */
	public List getList() {
		return list;
	}

	/** Sets the list (null removes the numbering). */
	public void setList(List list) {
		this.list = list;
		if (list == null)
			level = 0;
	}

	/** The level number (0-8). */
	public int getListLevelNumber() {
		return level;
	}

	/** Sets the level number (0-8). */
	public void setListLevelNumber(int level) {
		this.level = Math.max(0, Math.min(8, level));
	}

	/** Goes one level deeper. */
	public void listIndent() {
		if (list != null && level < 8)
			level++;
	}

	/** Goes one level up. */
	public void listOutdent() {
		if (level > 0)
			level--;
	}

	/** Starts a new bulleted list at level 0. */
	public void applyBulletDefault() {
		setList(doc.lists.add(new List(true)));
		level = 0;
	}

	/** Starts a new numbered list at level 0. */
	public void applyNumberDefault() {
		setList(doc.lists.add(new List(false)));
		level = 0;
	}
}
