/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

import java.io.File;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.aspose.pdf.exception.AsposeBaseException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

/**
 * One layout pass of a Pdf onto an OpenPDF document: sections become runs of pages,
 * paragraphs become OpenPDF paragraphs, tables and images; headers, footers, page
 * borders and backgrounds are drawn by the page events.
 */
class Layout extends PdfPageEventHelper {

	private static boolean fontsRegistered;

	private final Pdf pdf;
	private final int totalPages;
	private final Set<String> targets;
	/** Segment IDs laid out in this pass. */
	final Set<String> ids = new HashSet<String>();
	/** Pages written in this pass. */
	int pages;
	private final int[] headingNumbers = new int[10];
	private Document document;
	private PdfWriter writer;
	private Section current;
	private Section pageSection;

	Layout(Pdf pdf, int totalPages, Set<String> targets) {
		this.pdf = pdf;
		this.totalPages = totalPages;
		this.targets = targets;
	}

	void write(OutputStream out) throws DocumentException {
		document = new Document();
		writer = PdfWriter.getInstance(document, out);
		writer.setStrictImageSequence(true);
		writer.setPageEvent(this);
		TextInfo base = pdf.getTextInfo().over(null);
		List<Section> sections = pdf.getSections().list;
		for (Section section : sections.isEmpty() ? List.of(new Section(pdf)) : sections) {
			current = section;
			PageSetup setup = section.getPageSetup();
			com.lowagie.text.Rectangle size = new com.lowagie.text.Rectangle(setup.getPageWidth(), setup.getPageHeight());
			document.setPageSize(section.isLandscape() ? size.rotate() : size);
			MarginInfo m = setup.getMargin();
			document.setMargins(m.getLeft(), m.getRight(), m.getTop(), m.getBottom());
			if (document.isOpen()) {
				document.newPage();
			} else {
				document.open();
			}
			for (PdfElementBase paragraph : section.getParagraphs().list) {
				if (paragraph instanceof Text && ((Text) paragraph).firstParagraph) {
					document.newPage();
				}
				if (paragraph instanceof Attachment) {
					Attachment a = (Attachment) paragraph;
					writer.addAnnotation(note(a, new com.lowagie.text.Rectangle(a.rectangle.x, a.rectangle.y,
							a.rectangle.x + Math.max(a.rectangle.width, 20), a.rectangle.y + Math.max(a.rectangle.height, 20))));
					continue;
				}
				Element element = element(paragraph, base, textWidth());
				if (element != null) {
					document.add(element);
				}
			}
		}
		if (!document.isOpen()) {
			document.open();
		}
		if (pages == 0 && writer.isPageEmpty()) {
			writer.setPageEmpty(false);
		}
		document.close();
	}

	@Override
	public void onStartPage(PdfWriter w, Document d) {
		pageSection = current;
		Color background = pageSection.getBackgroundColor();
		if (background != null) {
			PdfContentByte cb = w.getDirectContentUnder();
			cb.setColorFill(background.toAwt());
			cb.rectangle(0, 0, d.getPageSize().getWidth(), d.getPageSize().getHeight());
			cb.fill();
		}
	}

	@Override
	public void onEndPage(PdfWriter w, Document d) {
		pages = w.getPageNumber();
		boolean odd = pages % 2 == 1;
		try {
			HeaderFooter header = odd ? pageSection.getOddHeader() : pageSection.getEvenHeader();
			HeaderFooter footer = odd ? pageSection.getOddFooter() : pageSection.getEvenFooter();
			place(header != null ? header : odd ? pageSection.getEvenHeader() : pageSection.getOddHeader(), true);
			place(footer != null ? footer : odd ? pageSection.getEvenFooter() : pageSection.getOddFooter(), false);
		} catch (DocumentException e) {
			throw new AsposeBaseException(e.getMessage(), e);
		}
		PageSetup setup = pageSection.getPageSetup();
		BorderInfo border = setup.getPageBorder();
		MarginInfo m = setup.getPageBorderMargin();
		float width = d.getPageSize().getWidth();
		float height = d.getPageSize().getHeight();
		PdfContentByte cb = w.getDirectContent();
		line(cb, border.drawn(BorderSide.Top), m.getLeft(), height - m.getTop(), width - m.getRight(), height - m.getTop());
		line(cb, border.drawn(BorderSide.Bottom), m.getLeft(), m.getBottom(), width - m.getRight(), m.getBottom());
		line(cb, border.drawn(BorderSide.Left), m.getLeft(), m.getBottom(), m.getLeft(), height - m.getTop());
		line(cb, border.drawn(BorderSide.Right), width - m.getRight(), m.getBottom(), width - m.getRight(), height - m.getTop());
	}

	/** Writes a header below the top edge or a footer above the bottom edge of the page. */
	private void place(HeaderFooter hf, boolean header) throws DocumentException {
		if (hf == null) {
			return;
		}
		float height = document.getPageSize().getHeight();
		float left = document.leftMargin() + hf.getMarginInfo().getLeft();
		float right = document.getPageSize().getWidth() - document.rightMargin() - hf.getMarginInfo().getRight();
		float top = height - hf.distanceFromEdge - hf.getMarginInfo().getTop();
		if (!header) {
			ColumnText measure = column(hf, left, 0, right, height);
			measure.go(true);
			float bottom = hf.distanceFromEdge + hf.getMarginInfo().getBottom();
			top = bottom + height - measure.getYLine();
		}
		column(hf, left, 0, right, top).go();
	}

	private ColumnText column(HeaderFooter hf, float left, float bottom, float right, float top) throws DocumentException {
		ColumnText ct = new ColumnText(writer.getDirectContent());
		ct.setSimpleColumn(left, bottom, right, top);
		TextInfo base = pdf.getTextInfo().over(null);
		for (PdfElementBase paragraph : hf.getParagraphs().list) {
			Element element = element(paragraph, base, right - left);
			if (element != null) {
				ct.addElement(element);
			}
		}
		return ct;
	}

	private static void line(PdfContentByte cb, GraphInfo g, float x1, float y1, float x2, float y2) {
		if (g == null) {
			return;
		}
		cb.saveState();
		cb.setLineWidth(g.lineWidth);
		cb.setColorStroke(g.color == null ? java.awt.Color.BLACK : g.color.toAwt());
		if ("dashed".equals(g.lineStyle)) { //$NON-NLS-1$
			cb.setLineDash(3, 3, 0);
		} else if ("dotted".equals(g.lineStyle)) { //$NON-NLS-1$
			cb.setLineDash(1, 2, 0);
		}
		cb.moveTo(x1, y1);
		cb.lineTo(x2, y2);
		cb.stroke();
		cb.restoreState();
	}

	private float textWidth() {
		return document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
	}

	/** The OpenPDF element of a paragraph, at most width wide (tables, images). */
	private Element element(PdfElementBase p, TextInfo base, float width) throws DocumentException {
		if (p instanceof Heading) {
			return paragraph((Heading) p, base, label((Heading) p));
		}
		if (p instanceof Text) {
			return paragraph((Text) p, base, null);
		}
		if (p instanceof Table) {
			return table((Table) p, base, width);
		}
		if (p instanceof Image) {
			return image((Image) p, width);
		}
		return null;
	}

	/** Counts the heading at its level and gives its number, e.g. "2.1". */
	private String label(Heading h) {
		int level = Math.max(1, Math.min(h.level, headingNumbers.length));
		headingNumbers[level - 1] = h.startNumber > 0 ? h.startNumber : headingNumbers[level - 1] + 1;
		StringBuilder label = new StringBuilder();
		for (int i = 0; i < headingNumbers.length; i++) {
			if (i >= level) {
				headingNumbers[i] = 0;
				continue;
			}
			headingNumbers[i] = Math.max(1, headingNumbers[i]);
			label.append(i > 0 ? "." : "").append(number(headingNumbers[i], h.headingType)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return label.toString();
	}

	private static String number(int n, int type) {
		if (type == 4 || type == 5) {
			String s = String.valueOf((char) ('A' + (n - 1) % 26));
			return type == 5 ? s.toLowerCase() : s;
		}
		if (type == 2 || type == 3) {
			String[] r = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$
			int[] v = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < v.length; i++) {
				for (; n >= v[i]; n -= v[i]) {
					s.append(r[i]);
				}
			}
			return type == 3 ? s.toString().toLowerCase() : s.toString();
		}
		return String.valueOf(n);
	}

	private Paragraph paragraph(TextParagraph t, TextInfo base, String label) {
		TextInfo info = t.getTextInfo().over(base);
		Paragraph para = new Paragraph();
		para.setLeading(info.getFontSize() * 1.2f + (info.lineSpacing == null ? 0 : info.lineSpacing));
		para.setAlignment(align(info.alignmentType));
		para.setIndentationLeft(t.getMargin().getLeft());
		para.setIndentationRight(t.getMargin().getRight());
		para.setSpacingBefore(t.getMargin().getTop());
		para.setSpacingAfter(t.getMargin().getBottom());
		para.setFirstLineIndent(t.firstLineIndent);
		if (label != null) {
			Font font = font(info);
			if (((Heading) t).bulletColor != null) {
				font.setColor(((Heading) t).bulletColor.toAwt());
			}
			para.add(new Chunk(label + " ", font)); //$NON-NLS-1$
		}
		for (Segment segment : t.getSegments().list) {
			para.add(chunk(segment, segment.getTextInfo().over(info)));
		}
		return para;
	}

	private Chunk chunk(Segment segment, TextInfo info) {
		String content = segment.getContent() == null ? "" : segment.getContent(); //$NON-NLS-1$
		content = content.replace("$P", String.valueOf(totalPages)).replace("$p", String.valueOf(writer.getPageNumber())); //$NON-NLS-1$ //$NON-NLS-2$
		Chunk chunk = new Chunk(content, font(info));
		float size = info.getFontSize();
		if (Boolean.TRUE.equals(info.underLine)) {
			chunk.setUnderline(size / 18, -size / 8);
		}
		if (Boolean.TRUE.equals(info.strikeOut)) {
			chunk.setUnderline(size / 18, size / 3);
		}
		if (info.backGroundColor != null) {
			chunk.setBackground(info.backGroundColor.toAwt());
		}
		if (info.baseLineOffset != null) {
			chunk.setTextRise(info.baseLineOffset);
		}
		if (info.charSpacing != null) {
			chunk.setCharacterSpacing(info.charSpacing);
		}
		if (info.renderingMode == RenderingMode.InvisibleText) {
			chunk.setTextRenderMode(PdfContentByte.TEXT_RENDER_MODE_INVISIBLE, 0, null);
		}
		if (segment.getID() != null) {
			chunk.setLocalDestination(segment.getID());
			ids.add(segment.getID());
		}
		HyperLink link = segment.hyperLink;
		if (link instanceof HyperLinkToLocalPdf) {
			if (targets.contains(link.target)) {
				chunk.setLocalGoto(link.target);
			}
		} else if (link instanceof HyperLinkToWeb) {
			chunk.setAnchor(link.target);
		} else if (link instanceof HyperLinkToFile) {
			chunk.setAnchor(new File(link.target).toURI().toString());
		}
		if (segment.attachment != null) {
			chunk.setAnnotation(note(segment.attachment, new com.lowagie.text.Rectangle(0, 0)));
		}
		return chunk;
	}

	private PdfAnnotation note(Attachment a, com.lowagie.text.Rectangle r) {
		PdfAnnotation note = PdfAnnotation.createText(writer, r, a.noteHeading, a.noteContent, a.noteOpen, "Comment"); //$NON-NLS-1$
		note.put(PdfName.CA, new PdfNumber(a.iconOpacity));
		return note;
	}

	/** A base-14 font by family name, or a system font embedded for Unicode text. */
	private static Font font(TextInfo info) {
		int style = (Boolean.TRUE.equals(info.bold) ? Font.BOLD : 0) | (Boolean.TRUE.equals(info.italic) ? Font.ITALIC : 0);
		java.awt.Color color = info.textColor == null ? null : info.textColor.toAwt();
		String name = info.fontName == null ? "Times New Roman" : info.fontName; //$NON-NLS-1$
		if (Boolean.TRUE.equals(info.isUnicode)) {
			synchronized (Layout.class) {
				if (!fontsRegistered) {
					FontFactory.registerDirectories();
					fontsRegistered = true;
				}
			}
			Font font = FontFactory.getFont(name, BaseFont.IDENTITY_H, BaseFont.EMBEDDED, info.getFontSize(), style, color);
			if (font.getBaseFont() != null) {
				return font;
			}
		}
		String n = name.toLowerCase();
		int family = Font.HELVETICA;
		if (n.contains("courier") || n.contains("mono")) { //$NON-NLS-1$ //$NON-NLS-2$
			family = Font.COURIER;
		} else if (n.contains("times") || (n.contains("serif") && !n.contains("sans"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			family = Font.TIMES_ROMAN;
		}
		return new Font(family, info.getFontSize(), style, color);
	}

	private static int align(AlignmentType type) {
		if (type == AlignmentType.Center) {
			return Element.ALIGN_CENTER;
		}
		if (type == AlignmentType.Right) {
			return Element.ALIGN_RIGHT;
		}
		return type == AlignmentType.Justify ? Element.ALIGN_JUSTIFIED : Element.ALIGN_LEFT;
	}

	private PdfPTable table(Table t, TextInfo base, float width) throws DocumentException {
		TextInfo cellBase = t.getDefaultCellTextInfo().over(base);
		List<Row> rows = t.getRows().list;
		int columns = 1;
		for (Row row : rows) {
			int span = 0;
			for (Cell cell : row.getCells().list) {
				span += Math.max(1, cell.getColumnSpan());
			}
			columns = Math.max(columns, span);
		}
		PdfPTable table = new PdfPTable(columns);
		String[] widths = t.getColumnWidths() == null ? new String[0] : t.getColumnWidths().trim().split("\\s+"); //$NON-NLS-1$
		float[] w = new float[columns];
		for (int i = 0; i < columns; i++) {
			w[i] = widths.length == columns ? Float.parseFloat(widths[i]) : width / columns;
		}
		if (widths.length == columns) {
			table.setTotalWidth(w);
			table.setLockedWidth(true);
		} else {
			table.setWidthPercentage(100);
		}
		table.setHorizontalAlignment(align(t.horizontalAlignment));
		table.setSpacingBefore(t.getMargin().getTop());
		table.setSpacingAfter(t.getMargin().getBottom());
		if (t.firstRowRepeated && rows.size() > 1) {
			table.setHeaderRows(1);
		}
		table.setKeepTogether(!t.broken);
		for (int r = 0; r < rows.size(); r++) {
			int used = 0;
			for (Cell cell : rows.get(r).getCells().list) {
				if (used >= columns) {
					break;
				}
				int span = Math.min(Math.max(1, cell.getColumnSpan()), columns - used);
				float cellWidth = 0;
				for (int i = used; i < used + span; i++) {
					cellWidth += w[i];
				}
				PdfPCell pc = cell(cell, t, cellBase, cellWidth, r == 0, r == rows.size() - 1, used == 0, used + span == columns);
				pc.setColspan(span);
				if (rows.get(r).fixedRowHeight > 0) {
					pc.setFixedHeight(rows.get(r).fixedRowHeight);
				}
				table.addCell(pc);
				used += span;
			}
			for (; used < columns; used++) {
				PdfPCell filler = new PdfPCell();
				filler.setBorder(com.lowagie.text.Rectangle.NO_BORDER);
				table.addCell(filler);
			}
		}
		return table;
	}

	private PdfPCell cell(Cell cell, Table t, TextInfo cellBase, float width, boolean top, boolean bottom, boolean left,
			boolean right) throws DocumentException {
		PdfPCell pc = new PdfPCell();
		pc.setUseAscender(true);
		pc.setUseDescender(true);
		MarginInfo own = cell.getPadding();
		MarginInfo def = t.getDefaultCellPadding();
		pc.setPaddingTop(own.top != null ? own.top : def.getTop());
		pc.setPaddingBottom(own.bottom != null ? own.bottom : def.getBottom());
		pc.setPaddingLeft(own.left != null ? own.left : def.getLeft());
		pc.setPaddingRight(own.right != null ? own.right : def.getRight());
		TextInfo info = cell.getDefaultCellTextInfo().over(cellBase);
		for (PdfElementBase paragraph : cell.getParagraphs().list) {
			Element element = element(paragraph, info, width - pc.getPaddingLeft() - pc.getPaddingRight());
			if (element != null) {
				pc.addElement(element);
			}
		}
		pc.setBorder(com.lowagie.text.Rectangle.NO_BORDER);
		border(pc, cell.getBorder().drawn(BorderSide.Top), top ? t.getBorder().drawn(BorderSide.Top) : null, com.lowagie.text.Rectangle.TOP);
		border(pc, cell.getBorder().drawn(BorderSide.Bottom), bottom ? t.getBorder().drawn(BorderSide.Bottom) : null, com.lowagie.text.Rectangle.BOTTOM);
		border(pc, cell.getBorder().drawn(BorderSide.Left), left ? t.getBorder().drawn(BorderSide.Left) : null, com.lowagie.text.Rectangle.LEFT);
		border(pc, cell.getBorder().drawn(BorderSide.Right), right ? t.getBorder().drawn(BorderSide.Right) : null, com.lowagie.text.Rectangle.RIGHT);
		Color background = cell.backGroundColor != null ? cell.backGroundColor : t.backgroundColor;
		if (background != null) {
			pc.setBackgroundColor(background.toAwt());
		}
		pc.setVerticalAlignment("Center".equals(cell.verticalAlignment) ? Element.ALIGN_MIDDLE //$NON-NLS-1$
				: "Bottom".equals(cell.verticalAlignment) ? Element.ALIGN_BOTTOM : Element.ALIGN_TOP); //$NON-NLS-1$
		return pc;
	}

	/** Draws a side of a cell with the cell's own line, else the table's outer line. */
	private static void border(PdfPCell pc, GraphInfo own, GraphInfo outer, int side) {
		GraphInfo g = own != null ? own : outer;
		if (g == null) {
			return;
		}
		pc.enableBorderSide(side);
		java.awt.Color color = g.color == null ? java.awt.Color.BLACK : g.color.toAwt();
		if (side == com.lowagie.text.Rectangle.TOP) {
			pc.setBorderWidthTop(g.lineWidth);
			pc.setBorderColorTop(color);
		} else if (side == com.lowagie.text.Rectangle.BOTTOM) {
			pc.setBorderWidthBottom(g.lineWidth);
			pc.setBorderColorBottom(color);
		} else if (side == com.lowagie.text.Rectangle.LEFT) {
			pc.setBorderWidthLeft(g.lineWidth);
			pc.setBorderColorLeft(color);
		} else {
			pc.setBorderWidthRight(g.lineWidth);
			pc.setBorderColorRight(color);
		}
	}

	private com.lowagie.text.Image image(Image image, float maxWidth) {
		if (image.disabled || image.getImageInfo().getFile() == null) {
			return null;
		}
		com.lowagie.text.Image img = image.load();
		ImageInfo info = image.getImageInfo();
		float w = info.getFixWidth();
		float h = info.getFixHeight();
		if (w > 0 || h > 0) {
			img.scaleAbsolute(w > 0 ? w : img.getWidth() * h / img.getHeight(), h > 0 ? h : img.getHeight() * w / img.getWidth());
		}
		float maxHeight = document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin();
		if (img.getScaledWidth() > maxWidth || img.getScaledHeight() > maxHeight) {
			img.scaleToFit(maxWidth, maxHeight);
		}
		img.setAlignment(info.alignment == AlignmentType.Center ? com.lowagie.text.Image.MIDDLE
				: info.alignment == AlignmentType.Right ? com.lowagie.text.Image.RIGHT : com.lowagie.text.Image.LEFT);
		img.setIndentationLeft(image.getMargin().getLeft());
		img.setSpacingBefore(image.getMargin().getTop());
		img.setSpacingAfter(image.getMargin().getBottom());
		return img;
	}
}
