/*
 * Stand-in for Aspose.Words (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.word.WordCOMDriver makes. Document.save hands the
 * document on to Apache POI and writes OOXML (.docx content whatever the extension).
 */
package com.aspose.words;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Stack;

/**
 * A cursor in a document that inserts text, breaks, tables, fields, bookmarks, notes and pictures.
 * The cursor is a paragraph and the node before which inserts happen (null: the paragraph's end).
 * Paragraph and list formatting are those of the current paragraph; the font applies to the next
 * inserted text; the cell formatting is that of the current cell and is inherited by the next one.
 */
public class DocumentBuilder {

	private final Document doc;
	private Paragraph paragraph;
	private Node before;
	private Font font = new Font();
	private final Stack<Font> fonts = new Stack<Font>();
	private final RowFormat rowFormat = new RowFormat();
	private CellFormat cellFormat = new CellFormat();
	// open tables: the table, its open row, the paragraph after it
	private final Stack<Object[]> tables = new Stack<Object[]>();

	/**
	 * A builder at the start of the document.
	 */
	public DocumentBuilder(Document doc) {
		this.doc = doc;
		moveTo(doc.getFirstSection().getBody().getFirstParagraph());
		before = paragraph.getFirstChild();
	}

	public Font getFont() { return font; }
	public ParagraphFormat getParagraphFormat() { return paragraph.getParagraphFormat(); }
	public ListFormat getListFormat() { return paragraph.getListFormat(); }
	public RowFormat getRowFormat() { return rowFormat; }
	public CellFormat getCellFormat() { return cellFormat; }
	public PageSetup getPageSetup() { return getCurrentSection().getPageSetup(); }
	public Paragraph getCurrentParagraph() { return paragraph; }

	/** The node at the cursor, or null at the end of the paragraph. */
	public Node getCurrentNode() {
		return before;
	}

	/** The section holding the cursor. */
	public Section getCurrentSection() {
		return ancestor(Section.class);
	}

	/** The story (body, header, footer, note) holding the cursor. */
	public Story getCurrentStory() {
		return ancestor(Story.class);
	}

	private <T> T ancestor(Class<T> type) {
		for (Node n = paragraph; n != null; n = n.parent)
			if (type.isInstance(n))
				return type.cast(n);
		return null;
	}

	/** Forgets the font set for the next text. */
	public void clearRunAttrs() {
		font = new Font();
	}

	public void pushFont() {
		fonts.push(font.copy());
	}

	public void popFont() {
		if (!fonts.isEmpty())
			font = fonts.pop();
	}

	/**
	 * Moves to a node: the end of a paragraph, just before an inline node, or the end of the last
	 * paragraph of a story, cell or section.
	 */
	public void moveTo(Node node) {
		if (node instanceof Paragraph) {
			paragraph = (Paragraph) node;
			before = null;
		} else if (node.parent instanceof Paragraph) {
			paragraph = (Paragraph) node.parent;
			before = node;
		} else if (node instanceof CompositeNode) {
			Paragraph last = null;
			for (Node n : ((CompositeNode) node).children)
				if (n instanceof Paragraph || n instanceof Body)
					last = n instanceof Body ? ((Body) n).getLastParagraph() : (Paragraph) n;
			if (last == null)
				throw new IllegalArgumentException("No paragraph to move to"); //$NON-NLS-1$
			moveTo(last);
		} else {
			throw new IllegalArgumentException("Cannot move to this node"); //$NON-NLS-1$
		}
	}

	/** Moves to the end of the document. */
	public void moveToDocumentEnd() {
		moveTo(doc.getLastSection().getBody().getLastParagraph());
	}

	/**
	 * Moves to the start of a header/footer of the current section, creating it if needed.
	 */
	public void moveToHeaderFooter(int type) {
		Section section = getCurrentSection();
		HeaderFooter h = section.getHeadersFooters().getByHeaderFooterType(type);
		if (h == null)
			h = (HeaderFooter) section.appendChild(new HeaderFooter(doc, type));
		if (h.getFirstParagraph() == null)
			h.appendChild(new Paragraph(doc));
		paragraph = h.getFirstParagraph();
		before = paragraph.getFirstChild();
	}

	/**
	 * Moves to the start or end of a bookmark, before or after it; false if there is no such bookmark.
	 */
	public boolean moveToBookmark(String name, boolean isStart, boolean isAfter) {
		Node mark = find(doc, name, isStart ? BookmarkStart.class : BookmarkEnd.class);
		if (mark == null)
			return false;
		paragraph = (Paragraph) mark.parent;
		int i = paragraph.children.indexOf(mark) + (isAfter ? 1 : 0);
		before = i < paragraph.children.size() ? paragraph.children.get(i) : null;
		return true;
	}

	private static Node find(CompositeNode in, String name, Class<?> type) {
		for (Node n : in.children) {
			if (type.isInstance(n) && name.equals(n instanceof BookmarkStart ? ((BookmarkStart) n).name : ((BookmarkEnd) n).name))
				return n;
			if (n instanceof CompositeNode) {
				Node f = find((CompositeNode) n, name, type);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	private <T extends Node> T insert(T node) {
		paragraph.insertBefore(node, before);
		return node;
	}

	/** Inserts text with the current font. */
	public void write(String text) {
		Run r = new Run(doc, text);
		r.font.copyFrom(font);
		insert(r);
	}

	/** Ends the paragraph; a new one with the same formatting follows. */
	public void writeln() {
		paragraph = split(paragraph);
	}

	// a new paragraph after p with p's formatting, taking p's content from the cursor on
	private Paragraph split(Paragraph p) {
		Paragraph next = new Paragraph(doc);
		next.copyFormat(p);
		p.parent.insertAfter(next, p);
		if (before != null) {
			int i = p.children.indexOf(before);
			while (p.children.size() > i)
				next.appendChild(p.children.get(i));
		}
		before = next.getFirstChild();
		return next;
	}

	/**
	 * Inserts a break: 0 line, 1 page, 2 column; 3 continuous, 4 new column, 5 new page, 6 even page,
	 * 7 odd page section break.
	 */
	public void insertBreak(int type) {
		if (type >= 0 && type <= 2) {
			write(type == 0 ? "\u000b" : type == 1 ? "\f" : "\u000e"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return;
		}
		if (type < 3 || type > 7 || !(paragraph.parent instanceof Body))
			throw new IllegalArgumentException("Cannot insert break " + type + " here"); //$NON-NLS-1$ //$NON-NLS-2$
		Section old = getCurrentSection();
		Section s = new Section(doc);
		s.start = type;
		s.pageSetup.copyFrom(old.pageSetup);
		Body body = new Body(doc);
		s.appendChild(body);
		doc.insertAfter(s, old);
		Paragraph next = split(paragraph);
		Body oldBody = old.getBody();
		int i = oldBody.children.indexOf(next);
		while (oldBody.children.size() > i)
			body.appendChild(oldBody.children.get(i));
		paragraph = next;
	}

	/** Starts a table at the cursor. */
	public void startTable() {
		Table t = new Table(doc);
		Paragraph after = paragraph;
		if (paragraph.children.indexOf(before) != 0 && paragraph.getCount() > 0) {
			after = split(paragraph);
			paragraph.parent.insertAfter(t, paragraph);
		} else {
			paragraph.parent.insertBefore(t, paragraph);
		}
		paragraph = after;
		tables.push(new Object[] { t, null, after });
	}

	/** Inserts a cell (in a new row if the last one was ended) and moves into it. */
	public void insertCell() {
		if (tables.isEmpty())
			throw new IllegalStateException("No table started"); //$NON-NLS-1$
		Object[] t = tables.peek();
		if (t[1] == null)
			t[1] = ((Table) t[0]).appendChild(new Row(doc));
		Cell c = new Cell(doc);
		c.cellFormat.copyFrom(cellFormat);
		cellFormat = c.cellFormat;
		Paragraph p = new Paragraph(doc);
		p.copyFormat(paragraph);
		p.listFormat.setList(null);
		c.appendChild(p);
		((Row) t[1]).appendChild(c);
		moveTo(p);
	}

	/** Ends the current row; it takes the current row formatting. */
	public void endRow() {
		Object[] t = tables.peek();
		Row r = (Row) t[1];
		if (r == null)
			throw new IllegalStateException("No row started"); //$NON-NLS-1$
		r.rowFormat.copyFrom(rowFormat);
		t[1] = null;
	}

	/** Ends the table and moves after it. */
	public Table endTable() {
		Object[] t = tables.pop();
		CellFormat f = new CellFormat();
		f.copyFrom(cellFormat);
		cellFormat = f;
		moveTo((Paragraph) t[2]);
		before = paragraph.getFirstChild();
		return (Table) t[0];
	}

	/** Inserts a field with its code and current result. */
	public void insertField(String code, String result) {
		Field f = new Field(doc, code, result);
		f.font.copyFrom(font);
		insert(f);
	}

	/** Inserts a table of contents field with the given switches. */
	public void insertTableOfContents(String switches) {
		insertField("TOC " + switches, ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Inserts a hyperlink to a URL or (isBookmark) to a bookmark. */
	public void insertHyperlink(String text, String target, boolean isBookmark) {
		insertField("HYPERLINK " + (isBookmark ? "\\l " : "") + "\"" + target + "\"", text); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	/** Inserts a footnote or endnote holding text. */
	public Footnote insertFootnote(int type, String text) {
		Footnote f = new Footnote(doc, type);
		f.font.copyFrom(font);
		Paragraph p = new Paragraph(doc);
		if (text != null && text.length() > 0)
			p.appendChild(new Run(doc, text));
		f.appendChild(p);
		return insert(f);
	}

	/** Inserts a picture from a file at its natural size. */
	public Shape insertImage(String fileName) {
		try {
			return insert(new Shape(doc, Files.readAllBytes(Paths.get(fileName)), fileName));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Inserts the start of a bookmark. */
	public BookmarkStart startBookmark(String name) {
		return insert(new BookmarkStart(doc, name));
	}

	/** Inserts the end of a bookmark. */
	public void endBookmark(String name) {
		insert(new BookmarkEnd(doc, name));
	}
}
