/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

/**
 * A list definition of nine levels.
 */
public class List {

	final ListLevel[] levels = new ListLevel[9];

	List(boolean bullet) {
		for (int i = 0; i < levels.length; i++) {
			ListLevel l = new ListLevel();
			if (bullet) {
				l.numberStyle = 23;
				l.numberFormat = "\u00b7"; //$NON-NLS-1$
				l.font.setName("Symbol"); //$NON-NLS-1$
			} else {
				l.numberFormat = (char) i + "."; //$NON-NLS-1$
			}
			l.textPosition = 36 * (i + 1);
			l.numberPosition = l.textPosition - 18;
			l.tabPosition = l.textPosition;
			l.restartAfterLevel = i - 1;
			levels[i] = l;
		}
	}

	List copy() {
		List c = new List(false);
		for (int i = 0; i < levels.length; i++)
			c.levels[i] = levels[i].copy();
		return c;
	}
}
