package com.ibm.rational.rpe.engine.output.driver.pdf;

import com.aspose.pdf.License;
import com.aspose.pdf.elements.AlignmentType;
import com.aspose.pdf.elements.AnnotationIconType;
import com.aspose.pdf.elements.Attachment;
import com.aspose.pdf.elements.AttachmentType;
import com.aspose.pdf.elements.BorderInfo;
import com.aspose.pdf.elements.BorderSide;
import com.aspose.pdf.elements.Cell;
import com.aspose.pdf.elements.Color;
import com.aspose.pdf.elements.HeaderFooter;
import com.aspose.pdf.elements.Heading;
import com.aspose.pdf.elements.HyperLink;
import com.aspose.pdf.elements.HyperLinkToFile;
import com.aspose.pdf.elements.HyperLinkToLocalPdf;
import com.aspose.pdf.elements.HyperLinkToWeb;
import com.aspose.pdf.elements.Image;
import com.aspose.pdf.elements.MarginInfo;
import com.aspose.pdf.elements.PageSetup;
import com.aspose.pdf.elements.Paragraphs;
import com.aspose.pdf.elements.Pdf;
import com.aspose.pdf.elements.PdfElementBase;
import com.aspose.pdf.elements.Rectangle;
import com.aspose.pdf.elements.RenderingMode;
import com.aspose.pdf.elements.RgbColorSpace;
import com.aspose.pdf.elements.Row;
import com.aspose.pdf.elements.Rows;
import com.aspose.pdf.elements.Section;
import com.aspose.pdf.elements.Segment;
import com.aspose.pdf.elements.Table;
import com.aspose.pdf.elements.Text;
import com.aspose.pdf.elements.TextInfo;
import com.aspose.pdf.exception.AsposeBaseException;
import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.api.TemplateException;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.DriverHelpers;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.driver.StyleManager;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import javax.imageio.ImageIO;

public class PdfDriver implements IOutputDriver {

	/**
	 * A cell of a vertical merge with its place in it, FIRST, INTERMEDIATE or LAST, telling
	 * cleanCellsBorders which borders to remove.
	 */
	private class CellInMergedGroup {

		String type = null;
		Cell cell = null;

		public CellInMergedGroup(Cell cell, String type) {
			this.cell = cell;
			this.type = type;
		}
	}

	private Pdf pdf = null;
	private RPEOutput output = null;
	private Template template = null;
	private OutputSession session = null;

	/**
	 * mainArea is the document flow outside regions. currentArea is where output goes now:
	 * mainArea or the last area of a region group.
	 */
	private Area mainArea = new Area();
	private Area currentArea = new Area();
	private String ALTAIR_NONE_VALUE = "";

	private Map<String, PdfStyleForText> pdfStylesForText = new HashMap<String, PdfStyleForText>();

	private Map<String, String> styleNamesAndLevels = new HashMap<String, String>();

	/**
	 * Region name to its group of areas; the last area of a group is the one written to.
	 */
	private Map<String, RegionGroup> regionsMap = new HashMap<String, RegionGroup>();

	/**
	 * Sections in document order, kept in step with pdf.getSections(), so positions found here can
	 * be used for Insert.
	 */
	private ArrayList<Section> sectionsArray = new ArrayList<Section>();

	private String HEADER = "header";
	private String FOOTER = "footer";
	private String BODY = "body";

	private String PDF_TEXT = "pdf text";
	private String PDF_PARAGRAPH = "pdf paragraph";
	private String PDF_SEGMENT = "pdf segment";
	private String PDF_IMAGE = "pdf image";
	private String PDF_ROW = "pdf row";
	private String PDF_TABLE = "pdf table";
	private String PDF_CELL = "pdf cell";
	private String PDF_HEADING = "pdf heading";
	private String PDF_COMMENT = "pdf comment";

	private static final String SYMBOL_FONT = "Symbol";

	/**
	 * Sections that collect table of contents, tables and figures entries. Created in
	 * startDocument, then replaced by resolveTOC with the section where the list appears; entries
	 * gathered before that are copied over.
	 */
	private Section defSectionTOC = null;
	private Section defSectionTOT = null;
	private Section defSectionTOF = null;
	/**
	 * Formatting for TOC, TOT and TOF entries, captured in startDocument by parsing each list's
	 * format onto a scratch Text.
	 */
	private TextInfo tocTextInfoFormatting = new TextInfo();
	private TextInfo totTextInfoFormatting = new TextInfo();
	private TextInfo tofTextInfoFormatting = new TextInfo();
	/**
	 * True while a paragraph whose style has a TOC level is open. textIsTocItem does the same for
	 * the current text run and is cleared after the first putText, so only that call opens a TOC
	 * entry.
	 */
	private boolean paragraphIsTocItem = false;
	private boolean textIsTocItem = false;

	/**
	 * Shared source for anchor name suffixes.
	 */
	private static final Random random = new Random();

	private String outPath = null;
	private String outputDir = null;

	/**
	 * Targets of internal links, checked against bookmarkValues in finalizeSession.
	 */
	private ArrayList<String> hyperlinkValues = new ArrayList<String>();

	private ArrayList<String> bookmarkValues = new ArrayList<String>();

	private int commentsIndex = 0;

	private ArrayList<CellInMergedGroup> cellsInMergedGroup = new ArrayList<CellInMergedGroup>();

	private String FIRST = "first";
	private String INTERMEDIATE = "intermediate";
	private String LAST = "last";

	/**
	 * While true, handleTextProperty, handleParagraphProperty and handleImageProperty also record
	 * what they see into the top Formats entry, so elements opened inside inherit it. It is set
	 * only around writeFormatting in beginText and the two paragraph helpers.
	 */
	private boolean mustSave = false;

	/**
	 * Set once insertSection has added a section; until then, the first section is reused while
	 * still empty.
	 */
	private boolean sectionIsInserted = false;

	/**
	 * Image path cache from original to resolved path, cleared in startDocument.
	 */
	private Map<String, String> usedImages = new HashMap<String, String>();

	/**
	 * Pushed by beginIndent and popped by endIndent. Values are the raw property strings, empty
	 * when absent.
	 */
	private Stack<IndentData> indentsDataStack = new Stack<IndentData>();

	private class IndentData {
		private String firstLineIndent = "";
		private String leftIndent = "";

		public IndentData(String firstLineIndent, String leftIndent) {
			this.firstLineIndent = firstLineIndent;
			this.leftIndent = leftIndent;
		}

	}

	/**
	 * One entry per open list. beginListDetail reads the top for bullet or number, and walks down
	 * for nested numbers.
	 */
	private Stack<ListObject> listsStack = new Stack<ListObject>();

	private String defaultFontName = "Times New Roman"; // In case no font name is defined,
														// this shall take its place
	private boolean isOutputUnicode = false;

	/**
	 * From the output's "numbered headings" property. When set, numeric heading styles are
	 * numbered at their own level.
	 */
	private boolean headingsMustBeNumbered = false;

	/**
	 * Section where body content continues after a TOC. While it is still empty, insertSection and
	 * insertNewSection keep using it instead of adding another.
	 */
	private Section sectionAfterTOC = null;
	/**
	 * Latest TOC entry; later text of the same heading is appended to it.
	 */
	private Text textInToc = null;

	/**
	 * Current number of each of ten heading levels, index 0 for level 1. Filled by
	 * initHeadingNumberingArray, matching the 1 to 10 range beginParagraph accepts.
	 */
	private ArrayList<Integer> headingNumberingArray = new ArrayList<Integer>();

	private class ListObject {
		int currentNumberInList = 0;
		boolean isBulletType = true;

		public ListObject(boolean isBulletType) {
			this.isBulletType = isBulletType;
		}
	}

	private Borders borders = null;

	/**
	 * Which sides got an explicit style or width while the current cell or table was formatted;
	 * read by handleBorders.
	 */
	private class Borders {

		boolean topBorderStyleIsSet = false;
		boolean leftBorderStyleIsSet = false;
		boolean rightBorderStyleIsSet = false;
		boolean bottomBorderStyleIsSet = false;
		boolean topBorderWidthIsSet = false;
		boolean leftBorderWidthIsSet = false;
		boolean rightBorderWidthIsSet = false;
		boolean bottomBorderWidthIsSet = false;

		public Borders() {
		}

	}

	/**
	 * Cell widths recorded per table and column, turned into column widths at table end.
	 */
	private ArrayList<CellWidthData> cellWidthDataArray = new ArrayList<CellWidthData>();

	private class CellWidthData {
		double width = -1;
		int colIndex = 0;
		int tableIndex = 0;

		public CellWidthData(double width, int tableIndex, int colIndex) {
			this.colIndex = colIndex;
			this.width = width;
			this.tableIndex = tableIndex;
		}
	}

	/**
	 * Images placed in cells, with their table and 1-based column and row, sized at table end.
	 */
	private ArrayList<CellImageData> cellImageDataArray = new ArrayList<CellImageData>();

	private class CellImageData {
		Image image = null;
		int rowIndex = 0;
		int colIndex = 0;
		int tableIndex = 0;

		public CellImageData(Image image, int tableIndex, int colIndex, int rowIndex) {
			this.colIndex = colIndex;
			this.rowIndex = rowIndex;
			this.image = image;
			this.tableIndex = tableIndex;
		}
	}

	/**
	 * One entry per open table, row, cell, paragraph, list detail, text, header or footer, pushed
	 * by handleContextFormats and popped once by the matching end method. Property handlers park
	 * settings here that must reach elements created later, such as cell borders given on a table.
	 */
	private Stack<Formats> formatsStack = new Stack<Formats>();

	private class Formats {

		private OutputElementType elementType = null;
		private FormatInfo cellFormatInfo = null;
		private FormatInfo paragraphFormatInfo = null;
		private FormatInfo fontFormatInfo = null;
		private FormatInfo imageFormatInfo = null;

		public Formats(OutputElementType elementType, FormatInfo tableFormatInfo, FormatInfo cellFormatInfo,
				FormatInfo paragraphFormatInfo,
				FormatInfo fontFormatInfo, FormatInfo imageFormatInfo) {
			this.elementType = elementType;
			this.cellFormatInfo = cellFormatInfo;
			this.paragraphFormatInfo = paragraphFormatInfo;
			this.fontFormatInfo = fontFormatInfo;
			this.imageFormatInfo = imageFormatInfo;
		}

	}

	/**
	 * Style defined by createStyle. Handlers that receive it as hint write into textInfo and
	 * marginInfo and remove each applied property from formatInfo. Defining the same name again
	 * replaces the earlier style.
	 */
	private class PdfStyleForText {

		TextInfo textInfo = null;
		MarginInfo marginInfo = null;
		Feature formatInfo = null;

		public PdfStyleForText(TextInfo textInfo, MarginInfo marginInfo, Feature formatInfo) {
			this.textInfo = textInfo;
			this.marginInfo = marginInfo;
			this.formatInfo = formatInfo.copyFeature();
		}

	}

	private class RegionGroup {

		private ArrayList<Area> regionGroupAreas = new ArrayList<Area>();
	}

	/**
	 * Output target with body, header and footer parts. currentZoneInArea picks the part, and any
	 * value other than BODY or HEADER means the footer.
	 */
	private class Area {

		private BodyArea bodyArea = null;
		private HeaderArea headerArea = null;
		private FooterArea footerArea = null;
		private String currentZoneInArea = null;
	}

	/**
	 * lastPdfParagraph is the paragraph that further text runs join. It is kept only here, also
	 * while header or footer content is written.
	 */
	private class BodyArea {

		private Section section = null;
		private Stack<PdfElement> contextStack = new Stack<PdfElement>();
		private PdfElement lastPdfParagraph = null;

		public BodyArea(Section section) {
			this.section = section;
		}
	}

	private class HeaderArea {

		private HeaderFooter header = null;
		private Stack<PdfElement> contextStack = new Stack<PdfElement>();

		public HeaderArea(Section section) {
			header = new HeaderFooter(section);
		}
	}

	private class FooterArea {

		private HeaderFooter footer = null;
		private Stack<PdfElement> contextStack = new Stack<PdfElement>();

		public FooterArea(Section section) {
			footer = new HeaderFooter(section);
		}
	}

	// This class is used to store all the elements added
	// to any of the 3 types of Areas (Body, Header, Footer)
	private class PdfElement {

		// Type of element
		private PdfElementBase pdfElementBase = null;
		private String type = null; // pdf text, pdf paragraph, pdf segment, pdf image, pdf table,
									// pdf row, pdf cell, pdf heading
		private FormatInfo formatInfo = null;

		public PdfElement(PdfElementBase pdfElementBase, FormatInfo formatInfo, String type) {
			this.type = type;
			this.pdfElementBase = pdfElementBase;
			this.formatInfo = formatInfo;
		}

	}

	// Default values for all the possible heading styles
	private static class Heading1Style {
		private static float fontSize = 16f;
		private static String fontFamily = "Arial";
		private static boolean bold = true;
		private static boolean italic = false;
	}

	private static class Heading2Style {
		private static float fontSize = 14f;
		private static String fontFamily = "Arial";
		private static boolean bold = false;
		private static boolean italic = true;
	}

	private static class Heading3Style {
		private static float fontSize = 13f;
		private static String fontFamily = "Arial";
		private static boolean bold = true;
		private static boolean italic = false;
	}

	private static class Heading4Style {
		private static float fontSize = 14f;
		private static String fontFamily = "Times New Roman";
		private static boolean bold = true;
		private static boolean italic = false;
	}

	private static class Heading5Style {
		private static float fontSize = 13f;
		private static String fontFamily = "Times New Roman";
		private static boolean bold = true;
		private static boolean italic = true;
	}

	private static class Heading6Style {
		private static float fontSize = 11f;
		private static String fontFamily = "Times New Roman";
		private static boolean bold = true;
		private static boolean italic = false;
	}

	private static class Heading7Style {
		private static float fontSize = 12f;
		private static String fontFamily = "Times New Roman";
		private static boolean bold = false;
		private static boolean italic = false;
	}

	private static class Heading8Style {
		private static float fontSize = 12f;
		private static String fontFamily = "Times New Roman";
		private static boolean bold = false;
		private static boolean italic = true;
	}

	private static class Heading9Style {
		private static float fontSize = 11f;
		private static String fontFamily = "Arial";
		private static boolean bold = false;
		private static boolean italic = false;
	}

	public PdfDriver() {
		License license = new License();
		try {
			// The license is read from a resource beside this class; any failure stops
			// construction with an OutputException.
			InputStream licstream = this.getClass().getResourceAsStream("Aspose.Pdf.lic");
			license.setLicense(licstream);
		} catch (Exception e) {
			throw new OutputException(Messages.getInstance().getMessage("output.pdf.error.license"), e);
		}

	}

	/**
	 * This method is adding a new bookmark.
	 * 
	 * @param format specifies the bookmark format.
	 */
	@Override
	public void beginBookmark(FormatInfo format) {

		// Opens a Segment in the last paragraph for the bookmark. With no last paragraph it opens
		// a new empty Text in the current zone, inside the innermost cell if any. No Formats entry
		// is pushed.
		Stack<PdfElement> contextStack = getContextStack();

		Text textLastParagraph = null;
		Heading headingLastParagraph = null;

		Cell cellContainer = null;

		int size = contextStack.size();
		int index = 0;

		if (size > 0) {
			index = size - 1;
			while (index >= 0) {
				PdfElement element = contextStack.get(index);
				if (element.type.equals(PDF_CELL)) {
					cellContainer = (Cell) element.pdfElementBase;
					break;
				}
				index--;
			}
		}

		if (currentArea.bodyArea.lastPdfParagraph != null) {
			if (currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_PARAGRAPH)
					|| currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_TEXT)) {
				textLastParagraph = (Text) currentArea.bodyArea.lastPdfParagraph.pdfElementBase;
			} else if (currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_HEADING)) {
				headingLastParagraph = (Heading) currentArea.bodyArea.lastPdfParagraph.pdfElementBase;
			}
		}

		if (textLastParagraph == null && headingLastParagraph == null) // if there is no paragraph of text to which to add segments
		{

			// Add a new paragraph
			Text text = null;

			if (currentArea.currentZoneInArea.equals(BODY)) {
				// Body area
				text = new Text(currentArea.bodyArea.section, ""); // Create a TEXT paragraph for the body.
				// and associate with the section

				if (cellContainer != null) {
					cellContainer.getParagraphs().add(text);
				} else {
					currentArea.bodyArea.section.getParagraphs().add(text);
				}

			} else if (currentArea.currentZoneInArea.equals(HEADER)) {
				// Header area

				text = new Text(currentArea.headerArea.header, ""); // Create a TEXT paragraph for the header.
				// and associate with the header

				if (cellContainer != null) {
					cellContainer.getParagraphs().add(text);
				} else {
					currentArea.headerArea.header.getParagraphs().add(text);
				}

			} else {
				// Footer area
				text = new Text(currentArea.footerArea.footer, ""); // Create a TEXT paragraph for the footer.
				// and associate with the footer

				if (cellContainer != null) {
					cellContainer.getParagraphs().add(text);
				} else {
					currentArea.footerArea.footer.getParagraphs().add(text);
				}

			}

			if (text != null) {

				handleUnicode(text, PDF_TEXT);

				PdfElement pdfElement = new PdfElement(text, format, PDF_TEXT);
				contextStack.push(pdfElement); // ADD TO STACK
				setLastPdfParagraph(pdfElement); // NOTIFY NEW LAST PARAGRAPH
			}
		} else {
			if (textLastParagraph != null) {
				final Segment seg = new Segment(textLastParagraph, "");
				textLastParagraph.getSegments().add(seg);
				contextStack.push(new PdfElement(seg, format, PDF_SEGMENT)); // ADD TO STACK
			} else if (headingLastParagraph != null) {
				final Segment seg = new Segment(headingLastParagraph, "");
				headingLastParagraph.getSegments().add(seg);
				contextStack.push(new PdfElement(seg, format, PDF_SEGMENT)); // ADD TO STACK
			}
		}
	}

	/**
	 * When width has been set but style not specified in style property, then
	 * we must define as border style the single value, if style is specified
	 * but no width, then we must define border width as 1 point (the lowest or
	 * thinnest) width.
	 * 
	 * @param outputElementType
	 *            the element type the borders belong to
	 */
	private void handleBorders(final OutputElementType outputElementType) {

		// Called after a cell's or table's formats were written. A side with only a width gets a
		// single line, and a side with only a style gets width 1, so a border is drawn from half
		// the information. A side with neither stays as is.
		if (borders == null) {
			return;
		}

		// TOP
		if (borders.topBorderWidthIsSet) {
			if (!borders.topBorderStyleIsSet) {
				handleTopBorderStyleProperty(outputElementType, "single");
			}
		} else {
			if (borders.topBorderStyleIsSet) {
				handleTopBorderWidthProperty(outputElementType, "1");
			}
		}

		// LEFT
		if (borders.leftBorderWidthIsSet) {
			if (!borders.leftBorderStyleIsSet) {
				handleLeftBorderStyleProperty(outputElementType, "single");
			}
		} else {
			if (borders.leftBorderStyleIsSet) {
				handleLeftBorderWidthProperty(outputElementType, "1");
			}
		}

		// RIGHT
		if (borders.rightBorderWidthIsSet) {
			if (!borders.rightBorderStyleIsSet) {
				handleRightBorderStyleProperty(outputElementType, "single");
			}
		} else {
			if (borders.rightBorderStyleIsSet) {
				handleRightBorderWidthProperty(outputElementType, "1");
			}
		}

		// BOTTOM
		if (borders.bottomBorderWidthIsSet) {
			if (!borders.bottomBorderStyleIsSet) {
				handleBottomBorderStyleProperty(outputElementType, "single");
			}
		} else {
			if (borders.bottomBorderStyleIsSet) {
				handleBottomBorderWidthProperty(outputElementType, "1");
			}
		}
	}

	/**
	 * Returns value of cell merge property for a certain table, column and row.
	 * 
	 * @param tableNo
	 * @param columnNo
	 * @param rowNo
	 * @return
	 */
	private int getMergeValueForCurrentColumn(final int tableNo, final int columnNo, final int rowNo) {
		// Returns the column span of the merged group whose first column holds this cell, on the
		// group's top row or any row below it. Returns 0 when the cell starts no group or lies in
		// a later column of one.
		for (final OutputSession.MergeCellData mergeCellData : session.getMergeCellDataList()) {
			if (mergeCellData.getTable() == tableNo) {

				if (mergeCellData.getColumn() == columnNo && mergeCellData.getRow() == rowNo) {
					return mergeCellData.getColumnMerge();
				} else {

					if (rowNo > mergeCellData.getRow()
							&& rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge() - 1) {
						if (mergeCellData.getColumn() == columnNo) {
							return mergeCellData.getColumnMerge();
						}
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Returns true if cell is last in first column in merged group.
	 * 
	 * @param tableNo
	 * @param columnNo
	 * @param rowNo
	 * @return
	 */
	private boolean cellIsLastInFirstMergedColumn(final int tableNo, final int columnNo, final int rowNo) {
		// True only for the bottom cell of a group's first column when the group spans more than
		// one row. A group starting at column 2, row 3 with a row merge of 3 answers true for
		// column 2, row 5.
		for (final OutputSession.MergeCellData mergeCellData : session.getMergeCellDataList()) {
			if (mergeCellData.getTable() == tableNo) {
				// first cell
				if (mergeCellData.getColumn() == columnNo && mergeCellData.getRow() == rowNo) {
					return false;
				} else {

					if (columnNo == mergeCellData.getColumn() // if the column is the same
																// as the first column in the current group
																// and the ROW span is greater than 1
							&& rowNo > mergeCellData.getRow()
							&& rowNo == mergeCellData.getRow() + mergeCellData.getRowMerge() - 1) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns true if cell is intermediate.
	 * 
	 * @param tableNo
	 * @param columnNo
	 * @param rowNo
	 * @return
	 */
	private boolean cellIsIntermediateInMergedGroup(final int tableNo, final int columnNo, final int rowNo) {
		// True for cells strictly between the first and last row of a group, in any of its
		// columns, e.g. row 4 of a group covering rows 3 to 5. Groups of one or two rows have no
		// intermediate cells.
		for (final OutputSession.MergeCellData mergeCellData : session.getMergeCellDataList()) {
			if (mergeCellData.getTable() == tableNo) {
				if (columnNo >= mergeCellData.getColumn()
						&& columnNo <= mergeCellData.getColumn() + mergeCellData.getColumnMerge() - 1 &&
						rowNo > mergeCellData.getRow()
						&& rowNo < mergeCellData.getRow() + mergeCellData.getRowMerge() - 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true if cell is first in merged group.
	 * 
	 * @param tableNo
	 * @param columnNo
	 * @param rowNo
	 * @return
	 */
	private boolean cellIsFirstInMergedGroup(final int tableNo, final int columnNo, final int rowNo) {
		// True only for the top left cell of a group spanning at least two rows. A group that
		// merges columns only gives false, so its cell keeps its bottom border. Groups are checked
		// in list order and the first one that decides returns.
		for (final OutputSession.MergeCellData mergeCellData : session.getMergeCellDataList()) {
			if (mergeCellData.getTable() == tableNo) {
				final boolean cellIsFirst = mergeCellData.getColumn() == columnNo && mergeCellData.getRow() == rowNo;
				if (cellIsFirst) {
					if (mergeCellData.getRowMerge() >= 2) // if is the top / top left cell of the merged group
					{
						return true;
					}
				}

				if (columnNo > mergeCellData.getColumn() // BELONGS TO FIRST ROW OF MERGED GROUP BUT IS NOT FIRST COLUMN
						&& columnNo <= mergeCellData.getColumn() + mergeCellData.getColumnMerge() - 1) {
					if (mergeCellData.getRow() == rowNo) {
						return false;
					}

				}
				if (rowNo > mergeCellData.getRow() // BELONGS TO FIRST COLUMN OF MERGED GROUP BUT IS NOT FIRST ROW
						&& rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge() - 1) {
					if (mergeCellData.getColumn() == columnNo) {
						return false;
					}

				}
				if (columnNo > mergeCellData.getColumn() // IS INTERMEDIATE CELL
						&& columnNo <= mergeCellData.getColumn() + mergeCellData.getColumnMerge() - 1 &&
						rowNo > mergeCellData.getRow()
						&& rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge() - 1) {
					return false;
				}

			}
		}
		return false;
	}

	/**
	 * Returns true if cell is in first column in merged group.
	 * 
	 * @param tableNo
	 * @param columnNo
	 * @param rowNo
	 * @return
	 */
	private boolean cellIsInFirstMergedColumn(final int tableNo, final int columnNo, final int rowNo) {
		// True for every cell of a group's first column, top row included, and false for cells in
		// its later columns. Only these cells get a Cell of their own in beginCell.
		for (final OutputSession.MergeCellData mergeCellData : session.getMergeCellDataList()) {
			if (mergeCellData.getTable() == tableNo) {
				if (mergeCellData.getColumn() == columnNo && mergeCellData.getRow() == rowNo) {
					return true;
				}

				if (columnNo > mergeCellData.getColumn() // BELONGS TO FIRST ROW OF MERGED GROUP BUT IS NOT FIRST COLUMN
						&& columnNo <= mergeCellData.getColumn() + mergeCellData.getColumnMerge() - 1) {
					if (mergeCellData.getRow() == rowNo) {
						return false;
					}

				}

				if (rowNo > mergeCellData.getRow() // BELONGS TO FIRST COLUMN OF MERGED GROUP BUT IS NOT FIRST ROW
						&& rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge() - 1) {
					if (mergeCellData.getColumn() == columnNo) {
						return true;
					}

				}

				// is intermediate
				if (columnNo > mergeCellData.getColumn()
						&& columnNo <= mergeCellData.getColumn() + mergeCellData.getColumnMerge() - 1) {
					if (rowNo > mergeCellData.getRow()
							&& rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge() - 1) {
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns true if cell belongs to a merged group.
	 * 
	 * @param tableNo
	 * @param columnNo
	 * @param rowNo
	 * @return
	 */
	private boolean cellIsInMergedGroup(final int tableNo, final int columnNo, final int rowNo) {
		// True for any cell inside a group's rectangle: columns column to column + columnMerge -
		// 1, rows row to row + rowMerge - 1.
		for (final OutputSession.MergeCellData mergeCellData : session.getMergeCellDataList()) {
			if (mergeCellData.getTable() == tableNo) {
				if (mergeCellData.getColumn() == columnNo && mergeCellData.getRow() == rowNo) {
					return true;
				}

				if (columnNo > mergeCellData.getColumn() // BELONGS TO FIRST ROW OF MERGED GROUP BUT IS NOT FIRST COLUMN
						&& columnNo <= mergeCellData.getColumn() + mergeCellData.getColumnMerge() - 1) {
					if (mergeCellData.getRow() == rowNo) {
						return true;
					}

				}

				if (rowNo > mergeCellData.getRow() // BELONGS TO FIRST COLUMN OF MERGED GROUP BUT IS NOT FIRST ROW
						&& rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge() - 1) {
					if (mergeCellData.getColumn() == columnNo) {
						return true;
					}

				}

				// is intermediate
				if (columnNo > mergeCellData.getColumn()
						&& columnNo <= mergeCellData.getColumn() + mergeCellData.getColumnMerge() - 1) {
					if (rowNo > mergeCellData.getRow()
							&& rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge() - 1) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Method removes the bottom border of the first cell of a merged group,
	 * the top border of the last cell in the first column of the merged group
	 * and both the top and bottom borders of the intermediate cells of the merged group.
	 */
	private void cleanCellsBorders() {
		// A vertical merge is built from one separate cell per row in the first column. Zeroing
		// the borders between those cells makes them read as one. Entries gathered in beginCell
		// are never removed, so each call walks every group seen so far in the document.
		for (final CellInMergedGroup cellInMergedGroup : cellsInMergedGroup) {
			if (cellInMergedGroup != null) {
				if (cellInMergedGroup.cell != null) {
					if (cellInMergedGroup.type.equals(FIRST)) {
						cellInMergedGroup.cell.getBorder().getBottom().setLineWidth(0f);
					} else if (cellInMergedGroup.type.equals(INTERMEDIATE)) {
						cellInMergedGroup.cell.getBorder().getTop().setLineWidth(0f);
						cellInMergedGroup.cell.getBorder().getBottom().setLineWidth(0f);
					} else if (cellInMergedGroup.type.equals(LAST)) {
						cellInMergedGroup.cell.getBorder().getTop().setLineWidth(0f);
					}
				}
			}
		}
	}

	/**
	 * This method adds a new cell that is part of a table row.
	 * 
	 * @param format
	 *            the cell format
	 */
	@Override
	public void beginCell(final FormatInfo format) {

		// Only cells outside every merged group, or in the first column of one, get a Cell. Other
		// cells of a group add nothing, so their content goes into the cell still open on the
		// stack, which carries the column span.
		final Stack<PdfElement> contextStack = getContextStack();

		Row row = null;

		int size = contextStack.size();
		int index = 0;

		if (size > 0) {
			index = size - 1;
			while (index >= 0) {
				PdfElement element = contextStack.get(index);
				if (element.type.equals(PDF_ROW)) {
					row = (Row) element.pdfElementBase;
					break;
				}
				index--;
			}
		}

		if (row != null) {

			final int tableNo = session.getTableData().getTable();
			final int columnNo = session.getTableData().getCell();
			final int rowNo = session.getTableData().getRow();

			if (!cellIsInMergedGroup(tableNo, columnNo, rowNo)) // completely separate cell
			{
				Cell cell = row.getCells().add();

				contextStack.push(new PdfElement(cell, format, PDF_CELL)); // ADD TO STACK

				// A fresh Borders record per cell lets handleBorders see only the border
				// properties written for this cell.
				borders = new Borders();

				// Order matters: the enclosing table's cell formats first, then the cell's own
				// format, then missing border style or width is filled in.
				handleContextFormats(OutputElementType.cell);
				writeFormatting(OutputElementType.cell, format, null);
				handleBorders(OutputElementType.cell);

			}

			// cell of a merged group that lies in the group's first column
			if (cellIsInMergedGroup(tableNo, columnNo, rowNo)
					&& cellIsInFirstMergedColumn(tableNo, columnNo, rowNo)) {
				Cell cell = row.getCells().add();

				final int columnMerge = getMergeValueForCurrentColumn(tableNo, columnNo, rowNo);

				// A span of 0 or 1 means no horizontal merge.
				if (columnMerge >= 2) // if there is a column merge
				{
					cell.setColumnSpan(columnMerge);
				}

				contextStack.push(new PdfElement(cell, format, PDF_CELL)); // ADD TO STACK

				borders = new Borders();

				handleContextFormats(OutputElementType.cell);
				writeFormatting(OutputElementType.cell, format, null);
				handleBorders(OutputElementType.cell);

				// Classified for cleanCellsBorders at table end. A group of a single row with
				// merged columns is none of these and keeps all its borders.
				if (cellIsFirstInMergedGroup(tableNo, columnNo, rowNo)) {
					cellsInMergedGroup.add(new CellInMergedGroup(cell, FIRST));
				} else if (cellIsLastInFirstMergedColumn(tableNo, columnNo, rowNo)) {
					cellsInMergedGroup.add(new CellInMergedGroup(cell, LAST));
				} else if (cellIsIntermediateInMergedGroup(tableNo, columnNo, rowNo)) {
					cellsInMergedGroup.add(new CellInMergedGroup(cell, INTERMEDIATE));
				}
			}
		}
	}


	@Override
	public void beginColumn(int weight, FormatInfo format) {		
	}

	@Override
	public void beginComment(FormatInfo format) {
		PdfElement previousPdfElement = currentArea.bodyArea.lastPdfParagraph;
		Text lastText = null;
		if(previousPdfElement != null)
			lastText = (Text)previousPdfElement.pdfElementBase;
		
		commentsIndex++;
		
		// Each comment's note sits 25 points lower than the previous one at x 572: the first at y
		// 815, the second at 790.
		Attachment anno = new Attachment(currentArea.bodyArea.section, new Rectangle(572f, 840 - commentsIndex * 25, 0, 0));  
		anno.setAttachType(AttachmentType.Note);
		anno.setNoteOpen(true);
		anno.setAnnotationIconType(AnnotationIconType.Comment);
		
		// After text, the note is attached to the last segment, or to a new one-space segment when
		// there is none or the last one is empty. With no previous text the note becomes a
		// paragraph of its own.
		if(lastText != null)
		{
			anno.setIconOpacity(0.5f);
			int segNo = lastText.getSegments().size();
			Segment seg = null;
			boolean lastSegIsEmpty = false;
			if(segNo > 0)
			{
				seg = (Segment)lastText.getSegments().getAt(segNo-1);
				if(seg.getContent().length() == 0) {
					// Empty last segment: the annotation goes to a new one
					lastSegIsEmpty = true;
				} else {
					seg.setAttachment(anno);
				}
			}
			
			if(segNo == 0 || lastSegIsEmpty)
			{
				// New segment to hold the annotation
				seg = new Segment(lastText ," ");
			    seg.setAttachment(anno);
			    lastText.getSegments().add(seg);
			}
		}
		else
		{
			// no previous text
			currentArea.bodyArea.section.getParagraphs().add(anno);
		}
		PdfElement pdfElement = new PdfElement(anno, format, PDF_COMMENT);
		getContextStack().push(pdfElement);
	}

	@Override
	public void putComment(String val, FormatInfo format) {

		// Fills the innermost open comment; without one the value is dropped.
		Stack<PdfElement> contextStack = getContextStack();
		Attachment anno = null;
		int size = contextStack.size();
		if(size > 0)
		{
			int index = 0;
			for(index = size - 1; index >= 0; index--)
			{
				PdfElement element = contextStack.get(index);
				if(element.type.equals(PDF_COMMENT))
				{	
					anno = ((Attachment)element.pdfElementBase);
					break;
				}
			}	
		}
		
		if (anno != null) {
			anno.setNoteHeading("Comment");
			anno.setNoteContent(val);
		}
	}

	@Override
	public void endComment(FormatInfo format) {
		handlePageBreakAfterProperty(format);
		popFromStack();
	}

	@Override
	public void beginContainer(FormatInfo format) {
	}

	@Override
	public void beginField(FormatInfo format) {	
		
		// Cleared here and set again below when the field's style has a TOC level.
		textIsTocItem = false;
		
		Stack<PdfElement> contextStack = getContextStack();
		Text textLastParagraph = null;
		Heading headingLastParagraph = null;
		Cell cellContainer = null;
		Table tableContainer = null;
		Row rowContainer = null;
		int size = contextStack.size();
		if(size > 0)
		{
			int index = 0;
			for(index = size - 1; index >= 0; index--)
			{
				PdfElement element = contextStack.get(index);
				if(element.type.equals(PDF_CELL))
					cellContainer = (Cell)element.pdfElementBase;
				if(element.type.equals(PDF_ROW))
					rowContainer = (Row)element.pdfElementBase;
				if(cellContainer != null && rowContainer != null)
				{
					if(element.type.equals(PDF_TABLE))
					{	
						tableContainer = (Table)element.pdfElementBase;
						break;
					}
				}
			}	
		}
		
		if(currentArea.bodyArea.lastPdfParagraph !=null)
		{
			if(currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_PARAGRAPH)
					|| currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_TEXT))
				textLastParagraph = (Text)currentArea.bodyArea.lastPdfParagraph.pdfElementBase;
			else 
				if(currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_HEADING))
					headingLastParagraph = (Heading)currentArea.bodyArea.lastPdfParagraph.pdfElementBase;
		}
		
		final String styleName = getInheritedStyleName((Feature)format);
		TextInfo textInfo = null;
		int styleNumber = 0;
	 	if(styleName != null)
	 	{
 			PdfStyleForText pdfStyleForText = pdfStylesForText.get(styleName);
 			if(pdfStyleForText != null)
 				textInfo = pdfStyleForText.textInfo;
 			if(pdfStyleForText == null)
 			{	
 				styleNumber = NumberUtils.parseInt(styleName,0);
		 		if(styleNumber > 0)
		 		{
		 			textInfo = new TextInfo();	
		 	  		handleInternalHeadingStyle(textInfo, styleNumber);
		 		}
 			}
 		}	
	 				
 		int levelInToc = 0;
 		if(styleName != null)
 		{
	 		String level = styleNamesAndLevels.get(styleName);
	 		if(level != null)
	 			levelInToc = NumberUtils.parseInt(level, 0); 			 			
 		}
 		
 		if(levelInToc > 0)
 			textIsTocItem = true;
 		
		// A new Text opens when there is no last paragraph, or when a TOC item follows a paragraph
		// that is not one. A heading as last paragraph is joined.
		if((textLastParagraph == null && headingLastParagraph == null) 
				|| (textLastParagraph != null && textIsTocItem && (!paragraphIsTocItem)))
		{
			Text text = null;
			Segment segment = null;
			if(this.currentArea.currentZoneInArea.equals(BODY))
		 	{
		 		text = new Text(this.currentArea.bodyArea.section);
		 		if(cellContainer != null)
			 	{
		 			if(tableContainer != null)
		 				text = new Text(tableContainer);
		 			cellContainer.getParagraphs().add(text);
			 	}	
		 		else
		 			this.currentArea.bodyArea.section.getParagraphs().add(text);
		 		
		 		segment = new Segment(text, "");
		 		text.getSegments().add(segment);
		 	}
		 	else 
		 		if(this.currentArea.currentZoneInArea.equals(HEADER))
		 		{
		 			text = new Text(this.currentArea.headerArea.header);
		 			
		 			if(cellContainer != null)
		 			{
		 				if(tableContainer != null)
		 					text = new Text(tableContainer);
		 				cellContainer.getParagraphs().add(text);
		 			}
		 			else
		 				this.currentArea.headerArea.header.getParagraphs().add(text);
		 			
		 			segment = new Segment(text, "");
		 			text.getSegments().add(segment);
		 		}
		 		else
		 		{
		 			text = new Text(this.currentArea.footerArea.footer);
		 			
		 			if(cellContainer != null)
		 			{
		 				if(tableContainer != null)
		 					text = new Text(tableContainer);
		 				cellContainer.getParagraphs().add(text);
		 			}
		 			else
		 				this.currentArea.footerArea.footer.getParagraphs().add(text);
		 			
		 			segment = new Segment(text, "");
		 			text.getSegments().add(segment);
		 		}
	 		
				if(text != null)
				{		        
				  	if(styleNumber > 0)
				  	{			  			
				  		styleNumber += session.getHeadingLevelOffset();
				  		handleInternalHeadingStyle(text.getTextInfo(), styleNumber);		
				  	}
				  		
					handleUnicode(text, PDF_TEXT);                		
				  	PdfElement pdfTextElement = new PdfElement(text, format, PDF_TEXT);
				  	contextStack.push(pdfTextElement);
	      			// The Text is pushed only while the paragraph formats are replayed onto it.
	      			// handleContextFormats(paragraph) pushes one entry, and popping it again keeps
	      			// formatsStack balanced, since endField pops none. The Segment then takes the
	      			// Text's place on the context stack.
	      			int contextStackFormatsSize = formatsStack.size();
	      			handleContextFormats(OutputElementType.paragraph);
	      			if(formatsStack.size() - 1 == contextStackFormatsSize) //drop the formats pushed for the paragraph
	      				popFromFormatsStack();
	      			contextStack.pop();
	      		   					      			
					PdfElement pdfSegmentElement = new PdfElement(segment, format, PDF_SEGMENT);
					contextStack.push(pdfSegmentElement);
								  			
				    setLastPdfParagraph(pdfTextElement);
				}                
		}
		else if(textLastParagraph != null)
		{
			Segment seg = new Segment(textLastParagraph, "");
   			textLastParagraph.getSegments().add(seg);
   			contextStack.push(new PdfElement(seg, format, PDF_SEGMENT));
		}
		else if(headingLastParagraph != null)
		{
			Segment seg = new Segment(headingLastParagraph, "");
   			headingLastParagraph.getSegments().add(seg);
   			contextStack.push(new PdfElement(seg, format, PDF_SEGMENT));
		}
		
		handleContextFormats(OutputElementType.field);
	    writeFormatting(OutputElementType.text, (Feature)format, null);		   
	}

	@Override
	public void beginFootnote(FormatInfo format) {
	}

	@Override
	public void beginHyperlink(FormatInfo format) {	

		Stack<PdfElement> contextStack = getContextStack();
		Text textLastParagraph = null;
		Cell cellContainer = null;
		
		int size = contextStack.size();
		if(size > 0)
		{
			int index = 0;
			for(index = size - 1; index >= 0; index--)
			{
				PdfElement element = contextStack.get(index);
				if(element.type.equals(PDF_CELL))
				{
					cellContainer = (Cell)element.pdfElementBase;
					break;
				}	
			}	
		}
		
		if(currentArea.bodyArea.lastPdfParagraph !=null)
			textLastParagraph = (Text)currentArea.bodyArea.lastPdfParagraph.pdfElementBase;
		
		final String styleName = getInheritedStyleName((Feature)format);
		TextInfo textInfo = null;
		if(styleName != null)
	 	{
 			PdfStyleForText pdfStyleForText = pdfStylesForText.get(styleName);
 			if(pdfStyleForText != null)
 				textInfo = pdfStyleForText.textInfo;
 			if(pdfStyleForText == null)
 			{	
 				int styleNumber = NumberUtils.parseInt(styleName,0);
		 		if(styleNumber > 0)
		 		{
		 			textInfo = new TextInfo();	
		 	  		handleInternalHeadingStyle(textInfo, styleNumber);
		 		}
 			}
 		}
		
		int levelInToc = 0;
 		if(styleName != null)
 		{
	 		String level = styleNamesAndLevels.get(styleName);
	 		if(level != null)
	 			levelInToc = NumberUtils.parseInt(level, 0); 			 			
 		}
		
		boolean previousIsEmpty = true;
		if(textLastParagraph != null)
		{
			int sizeSeg =  textLastParagraph.getSegments().size();
			Segment seg = null;
			for(int i = 0; i < sizeSeg; i++)
			{
				seg = (Segment)textLastParagraph.getSegments().getAt(i);
				if(seg.getContent().length() != 0)
				{
					previousIsEmpty = false;
					break;
				}
			}
		}
				
		if(levelInToc == 0)
		{
			if(textLastParagraph == null)
			{	
				Text text = null;
				Segment segment = null;
				if(this.currentArea.currentZoneInArea.equals(BODY))
			 	{
			 		text = new Text(this.currentArea.bodyArea.section);
			 		if(cellContainer != null)
				 		cellContainer.getParagraphs().add(text);
			 		else
			 			this.currentArea.bodyArea.section.getParagraphs().add(text);
			 		
			 		segment = new Segment(text, "");
			 		text.getSegments().add(segment);
			 	}
			 	else 
			 		if(this.currentArea.currentZoneInArea.equals(HEADER))
			 		{
			 			text = new Text(this.currentArea.headerArea.header);
			 			
			 			if(cellContainer != null)
			 				cellContainer.getParagraphs().add(text);
			 			else
			 				this.currentArea.headerArea.header.getParagraphs().add(text);
			 			
			 			segment = new Segment(text, "");
			 			text.getSegments().add(segment);
			 		}
			 		else
			 		{
			 			text = new Text(this.currentArea.footerArea.footer);
			 			if(cellContainer != null)
			 				cellContainer.getParagraphs().add(text);
			 			else
			 				this.currentArea.footerArea.footer.getParagraphs().add(text);
			 			
			 			segment = new Segment(text, "");
			 			text.getSegments().add(segment);
			 		}
		 		
					if(text != null)
					{
						handleUnicode(text, PDF_TEXT);                		
					  	PdfElement pdfTextElement = new PdfElement(text, format, PDF_TEXT);
					  	contextStack.push(pdfTextElement);
		      			int contextStackFormatsSize = formatsStack.size();
		      			handleContextFormats(OutputElementType.paragraph);
		      			if(formatsStack.size() - 1 == contextStackFormatsSize) //drop the formats pushed for the paragraph
		      				popFromFormatsStack();
		      			contextStack.pop();
		      		   					      			
						PdfElement pdfSegmentElement = new PdfElement(segment, format, PDF_SEGMENT);
						contextStack.push(pdfSegmentElement);
									  			
					    setLastPdfParagraph(pdfTextElement);
					}                
			}
			else
				if(textLastParagraph != null)
				{
					Segment seg = new Segment(textLastParagraph, "");
		   			textLastParagraph.getSegments().add(seg);
		   			contextStack.push(new PdfElement(seg, format, PDF_SEGMENT));
				}
		}
		
		handleContextFormats(OutputElementType.hyperlink);
	    writeFormatting(OutputElementType.text, (Feature)format, null);		   
	}

	@Override
	public void beginImage(FormatInfo format) {
		// The image is parented by the body section in every zone and added to the innermost cell
		// or the current zone; putImage supplies its file.
		Image image = new Image(currentArea.bodyArea.section);
		
		Stack<PdfElement> contextStack = getContextStack();
		Cell cell = null;
		int size = contextStack.size();
		if(size > 0)
		{
			int index = 0;
			for(index = size - 1; index >= 0; index--)
			{
				PdfElement element = contextStack.get(index);
				if(element.type.equals(PDF_CELL))
				{	
					cell = (Cell)element.pdfElementBase;
					break;
				}
			}	
		}
		
		if(cell != null)
			cell.getParagraphs().add(image);
		else
			if(this.currentArea.currentZoneInArea.equals(BODY))
				this.currentArea.bodyArea.section.getParagraphs().add(image);
			else
			if(this.currentArea.currentZoneInArea.equals(HEADER))
				this.currentArea.headerArea.header.getParagraphs().add(image);
			else
			if(this.currentArea.currentZoneInArea.equals(FOOTER))
				this.currentArea.footerArea.footer.getParagraphs().add(image);
		getContextStack().push(new PdfElement(image, format, PDF_IMAGE));
	}

	@Override
	public void endImage(FormatInfo format) {
		setNullLastPdfParagraph();
		handlePageBreakAfterProperty(format);	

		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if(size == 0)
			return;
		
		// An image that never got a file, e.g. because putImage failed, is removed from the body
		// section.
		if (contextStack.peek().type.equals(PDF_IMAGE)) {
			Image image = (Image)contextStack.peek().pdfElementBase;
			if (image != null && image.getImageInfo().getFile() == null) {
				currentArea.bodyArea.section.getParagraphs().remove(image);
			}
		}
		popFromStack();
	}

	@Override
	public void beginIncludeFile(FormatInfo format) {
			beginHyperlink(format);
	}

	@Override
	public void beginList(FormatInfo format) {	
		
		// Only the five named numbering styles make a numbered list; any other value, or none,
		// gives bullets.
		boolean isBulletNumbered = true;
		Property propNumberingStyle = PropertyUtils.findPropertyDeep((Feature)format, "numbering style");	
		
		if(propNumberingStyle != null && propNumberingStyle.getValue() != null)
		{
			String value = propNumberingStyle.getValue().getRawValue();
			if(value != null && (value.equals("arabic") 
					|| value.equals("lowercase alpha") || value.equals("lowercase roman")
						|| value.equals("uppercase alpha") || value.equals("uppercase roman")))
				isBulletNumbered = false;
		}
		
		if(!isBulletNumbered)
		 	listsStack.push(new ListObject(false));
		else
			listsStack.push(new ListObject(true));
	}

	@Override
	public void endList(FormatInfo format) {
		setNullLastPdfParagraph();
		handlePageBreakAfterProperty(format);
		// Must match a beginList; popping an empty stack throws.
		listsStack.pop();
	}

	@Override
	public void beginListDetail(FormatInfo format) {
		
		// The first item reuses the enclosing text instead of opening a paragraph when that text
		// has no content yet, or when the list sits directly in a cell.
		boolean isFirstListDetailInTextWithQuery = false;
		 		
		Stack<PdfElement> contextStack = getContextStack();
		
		// listsStack.peek() requires an open list.
		if(contextStack.size() > 0 && listsStack.peek().currentNumberInList == 0)
		{
			PdfElement elementParent = contextStack.get(contextStack.size() - 1);
			if(elementParent.type.equals(PDF_SEGMENT) && contextStack.size() > 1)
			{
				PdfElement elementGrandParent = contextStack.get(contextStack.size() - 2);
									
				if((currentArea.bodyArea.lastPdfParagraph != null && currentArea.bodyArea.lastPdfParagraph.equals(elementGrandParent))
						|| currentArea.bodyArea.lastPdfParagraph == null)
				{
					if(elementGrandParent.type.equals(PDF_TEXT)
							|| elementGrandParent.type.equals(PDF_PARAGRAPH))
					{	
						Text text = (Text)elementGrandParent.pdfElementBase;
						String content = "";
						for(int i = 0; i < text.getSegments().size(); i++)
						{
							content += text.getSegments().getAt(i).getContent();
						}
						if(content.length() == 0)
							isFirstListDetailInTextWithQuery = true;
					}
					else if(elementGrandParent.type.equals(PDF_CELL)) {
						isFirstListDetailInTextWithQuery = true;
					}
				}
				else if(currentArea.bodyArea.lastPdfParagraph != null)
				{
					Text text = (Text)currentArea.bodyArea.lastPdfParagraph.pdfElementBase;
					String content = "";
					for(int i = 0; i < text.getSegments().size(); i++)
					{
						content += text.getSegments().getAt(i).getContent();
					}
					if(content.length() == 0)
						isFirstListDetailInTextWithQuery = true;
				}
			}
			
		}
		
		if(!isFirstListDetailInTextWithQuery)
			beginParagraph(format);
		else
			beginText(format);
		
		boolean isBulletNumbered = listsStack.peek().isBulletType;
		int size = listsStack.size();
		// Counted before the label is built, so the first item is 1.
		++(listsStack.peek().currentNumberInList);
		
		String listDetailFullNumber = "";
		if(!isBulletNumbered)
		{
			int index = 0;
			if(size > 0)
			{	
				// Numbers of nested numbered lists join outward until a bullet list. Item 3 inside
				// item 2 gives "2.3".
				for(index = size - 1; index >= 0; index--)
				{
					if(listsStack.get(index).isBulletType)
						break;
						
					int number = listsStack.get(index).currentNumberInList;
					if(index == size - 1)
						listDetailFullNumber = String.valueOf(number);
					else
						listDetailFullNumber = String.valueOf(number) + "." + listDetailFullNumber;	
				}
			}
		}
		else
		{	
			listDetailFullNumber = "\u2022";
		}
		
		// Default indent is 20 points per nesting level beyond the first, e.g. 40 at depth 3,
		// added to the paragraph's left margin. It is used only when the session has no indent.
		double defIndent = 20 * (size - 1);
		int indent = this.session.getIndent();
		Text textLastParagraph = null;
		
		if(currentArea.bodyArea.lastPdfParagraph != null 
				&& (currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_PARAGRAPH)
						|| currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_TEXT)))
		{
			textLastParagraph = (Text)currentArea.bodyArea.lastPdfParagraph.pdfElementBase;
		}
		
		float leftIndent = 0;
		if(textLastParagraph != null)
			leftIndent = textLastParagraph.getMargin().getLeft();
		
		if(!isFirstListDetailInTextWithQuery)
		applyDOORSIndents(indent, (PdfElementBase)textLastParagraph, PDF_TEXT, leftIndent);
		if(indent == 0)
			handleLeftIndentProperty(String.valueOf(defIndent + leftIndent), null);
		
		FormatInfo numberingFormat = format.copyFormatInfo();
		numberingFormat = extractNumberingProperties(numberingFormat);
			
		// The label is written as the item's first text, followed by two spaces.
		this.putText(listDetailFullNumber + "  ", format);
	}

	private FormatInfo extractNumberingProperties(FormatInfo numberingFormat) {
		return numberingFormat;
	}

	/**
	 * Pops what beginParagraph or beginText pushed: one element and one Formats entry.
	 */
	@Override
	public void endListDetail(FormatInfo format) {
		handlePageBreakAfterProperty(format);
		popFromStack();
		popFromFormatsStack();
	}

	@Override
	public void beginOle(FormatInfo format) {
	}

	private void setDefaultBottomMargin(HeaderFooter footer)
	{
		// Footers get a bottom margin of 2.
		footer.getMarginInfo().setBottom(2);
	}

	public void beginPageFooter(FormatInfo format) {
		// lastPdfParagraph lives in the body area, so it is cleared to keep footer content from
		// joining the body's last paragraph; beginPageHeader does the same.
		currentArea.bodyArea.lastPdfParagraph = null;
		
		HeaderFooter footer = new HeaderFooter(currentArea.bodyArea.section);
		setDefaultBottomMargin(footer);
		
		currentArea.footerArea = new FooterArea(currentArea.bodyArea.section);
		currentArea.footerArea.footer = footer;
		currentArea.currentZoneInArea = FOOTER;
		
		// One footer serves both odd and even pages.
		currentArea.bodyArea.section.setOddFooter(footer);
		currentArea.bodyArea.section.setEvenFooter(footer);
			
		handleContextFormats(OutputElementType.footer);
		writeFormatting(OutputElementType.footer, (Feature)format, null);
	
	}

	private void setDefaultHeaderTopMargin(HeaderFooter header, FormatInfo format)
	{
		// The header sits 33 points from the top unless the format gives "header from top" from 0
		// up to, but not including, 1500.
		boolean defHeaderFromTopMustBeSet = true;
		if (format != null)
		{
		    Property propHeaderFromTop = PropertyUtils.findPropertyDeep(format, "header from top");
		    if (propHeaderFromTop != null)
			{
				String value = propHeaderFromTop.getValue().getRawValue();
				if (value != null && value.length() != 0)
				{
					float distance = NumberUtils.parseFloat(value, -1.0F);
					if (distance >= 0.0F && distance < 1500.0F)
						defHeaderFromTopMustBeSet = false;
				}
			}
		}
		
		if (defHeaderFromTopMustBeSet)
			header.setDistanceFromEdge(33.0F);
	}

	private void setDefaultPageDistances(Section section)
	{
		// Border margins of 24 points and page margins of 72 points, one inch, on every side.
		section.getPageSetup().getPageBorderMargin().setTop(24F);
		section.getPageSetup().getPageBorderMargin().setLeft(24F);
		section.getPageSetup().getPageBorderMargin().setRight(24F);
		section.getPageSetup().getPageBorderMargin().setBottom(24F);
		section.getPageSetup().getMargin().setLeft(72F);
		section.getPageSetup().getMargin().setRight(72F);
		section.getPageSetup().getMargin().setTop(72F);
		section.getPageSetup().getMargin().setBottom(72F);		
	}

    @Override
	public void beginPageHeader(FormatInfo format)
	{
    	currentArea.bodyArea.lastPdfParagraph = null;
    	HeaderFooter header = new HeaderFooter(currentArea.bodyArea.section);
    	setDefaultHeaderTopMargin(header, format);
    	currentArea.headerArea = new HeaderArea(currentArea.bodyArea.section);
    	currentArea.headerArea.header = header;
    	currentArea.currentZoneInArea = HEADER;   	
    	currentArea.bodyArea.section.setOddHeader(header);
    	currentArea.bodyArea.section.setEvenHeader(header);
    	handleContextFormats(OutputElementType.header);
    	writeFormatting(OutputElementType.header, format, null);
	}

    @Override
	public void beginRegion(FormatInfo format)
	{
	}

	private boolean regionIsRegistered(FormatInfo format)
	{
		boolean isRegistered = false;
		Property propRegionName = PropertyUtils.findPropertyDeep(format, "region name");
		if (propRegionName != null && propRegionName.getValue() != null)
		{
			String originalRegionName = propRegionName.getValue().getRawValue();
			if (originalRegionName != null && originalRegionName.length() != 0)
			{
				Iterator iterator = session.getRegionDataArray().iterator();
				OutputSession.RegionData regionData;
				do
				{
					if (!iterator.hasNext())
						return isRegistered;
					regionData = (OutputSession.RegionData)iterator.next();
				}
				while (!regionData.template.equals(template) || !regionData.originalName.equals(originalRegionName));

				isRegistered = true;
			}
		}
		return isRegistered;		
	}

    @Override
	public void endRegion(FormatInfo format)
	{
		// Only regions listed in the session's region data for this template are closed here; for
		// others the current area stays as it is.
		if (!regionIsRegistered(format))
			return;
		
		HeaderFooter headerOdd = currentArea.bodyArea.section.getOddHeader();
		HeaderFooter headerEven = currentArea.bodyArea.section.getEvenHeader();
		HeaderFooter footerOdd = currentArea.bodyArea.section.getOddFooter();   
		HeaderFooter footerEven = currentArea.bodyArea.section.getEvenFooter();
		PageSetup pageSetup = currentArea.bodyArea.section.getPageSetup();
		Color backgroundColor = currentArea.bodyArea.section.getBackgroundColor();
		
		String areaType = currentArea.currentZoneInArea;
		// mainArea is replaced at once, but currentArea only switches to it once the new section
		// is in place.
		mainArea = new Area();
		mainArea.currentZoneInArea = areaType;
		
		try
		{	
			Section sectionAfterRegion = new Section(pdf);
			//set page border
			BorderInfo borderInfo = new BorderInfo();
			sectionAfterRegion.getPageSetup().setPageBorder(borderInfo);
			//find section index, after which new section should be inserted
	    	int curSectionIndex = -1;
	    	for (Section section : sectionsArray)
			{
	    		curSectionIndex++;
				if(currentArea.bodyArea.section.equals(section))
					break;
			}
						
			Section firstSectionInRegion = getFirstSectionInRegion(format);
			if (firstSectionInRegion != null)
			{
				int numberOfSectionsInRegion = getSectionsInRegion(firstSectionInRegion);
				Section lastSectionInRegion = getLastSectionInRegion(firstSectionInRegion);
				
				if (lastSectionInRegion != null)
				{
					
					// The new section goes after the current section and the region's sections.
					// With the current section at index 2 and 3 region sections it is inserted at
					// 6; if the list is too short it is appended.
					if(sectionsArray.size() > curSectionIndex + numberOfSectionsInRegion + 1)
					{
						sectionsArray.add(curSectionIndex + numberOfSectionsInRegion + 1, sectionAfterRegion);
						pdf.getSections().Insert(curSectionIndex + numberOfSectionsInRegion + 1, sectionAfterRegion);
					}
					else
					{
						sectionsArray.add(sectionAfterRegion);
						pdf.getSections().add(sectionAfterRegion);
					}		
						
					mainArea.bodyArea = new BodyArea(sectionAfterRegion);
					
					// Headers and footers of the main flow go to the region's first section only
					// where it has none. Background and page setup are always copied.
					if (headerOdd != null)
					{
						if (firstSectionInRegion != null && firstSectionInRegion.getOddHeader() == null)
							firstSectionInRegion.setOddHeader(headerOdd);
					}
					if (headerEven != null)
					{
						if (firstSectionInRegion != null && firstSectionInRegion.getEvenHeader() == null)
							firstSectionInRegion.setEvenHeader(headerEven);
					}
					if (footerOdd != null)
					{
						if (firstSectionInRegion != null && firstSectionInRegion.getOddFooter() == null)
							firstSectionInRegion.setOddFooter(footerOdd);
					}
					if (footerEven != null)
					{
						if (firstSectionInRegion != null && firstSectionInRegion.getEvenFooter() == null)
							firstSectionInRegion.setEvenFooter(footerEven);
					}
					if (backgroundColor != null && firstSectionInRegion != null)
					{
						firstSectionInRegion.setBackgroundColor(backgroundColor);					
					}
					if (pageSetup != null && firstSectionInRegion != null)
					{
						firstSectionInRegion.setPageSetup(pageSetup);
					}   		
	    			
					/*new section for header footer elements*/
					
					HeaderFooter headerOddLastSectionInRegion = lastSectionInRegion.getOddHeader();
					HeaderFooter headerEvenLastSectionInRegion = lastSectionInRegion.getEvenHeader();
					HeaderFooter footerOddLastSectionInRegion = lastSectionInRegion.getOddFooter();
					HeaderFooter footerEvenLastSectionInRegion = lastSectionInRegion.getEvenFooter();
					PageSetup pageSetupLastSectionInRegion = lastSectionInRegion.getPageSetup();
					Color backgroundColorLastSectionInRegion = lastSectionInRegion.getBackgroundColor();
					
					// The section after the region takes the settings of the region's last
					// section.
					if (headerOddLastSectionInRegion != null)
					{
						sectionAfterRegion.setOddHeader(headerOddLastSectionInRegion);
					}
					if (headerEvenLastSectionInRegion != null)
					{
						sectionAfterRegion.setEvenHeader(headerEvenLastSectionInRegion);
					}
					if (footerOddLastSectionInRegion != null)
					{
						sectionAfterRegion.setOddFooter(footerOddLastSectionInRegion);
					}
					if (footerEvenLastSectionInRegion != null)
					{
						sectionAfterRegion.setEvenFooter(footerEvenLastSectionInRegion);
					}
					if (backgroundColorLastSectionInRegion != null)
					{
						sectionAfterRegion.setBackgroundColor(backgroundColorLastSectionInRegion);					
					}
					
					if (pageSetupLastSectionInRegion != null)
					{
						sectionAfterRegion.setPageSetup(pageSetupLastSectionInRegion);
					}	
				}										
			}
		}
		catch(AsposeBaseException e)
		{
			throw new OutputException(Messages.getInstance().getMessage("output.pdf.error.end_region"), e);
		}
		
		currentArea = mainArea;
		return;
	}

	/**
	 * Returns 1 when no group starts at the given section.
	 */
	private int getSectionsInRegion(Section firstSectionInRegion)
	{
		int number = 1;
		for (Map.Entry<String, RegionGroup> entry :	regionsMap.entrySet())
		{
			RegionGroup regionGroup = entry.getValue();
			if (regionGroup != null)
			{
				ArrayList<Area> areasInRegion = regionGroup.regionGroupAreas;
				if (areasInRegion != null && areasInRegion.size() > 0 && areasInRegion.get(0).bodyArea.section.equals(firstSectionInRegion))
					number = areasInRegion.size();
			}
		}
		return number;
	}

	private Section getLastSectionInRegion(Section firstSectionInRegion)
	{
		Section lastSectionInRegion = null;
		int number = 0;
		for (Map.Entry<String, RegionGroup> entry :	regionsMap.entrySet())
		{
			RegionGroup regionGroup = entry.getValue();
			if (regionGroup != null)
			{
				ArrayList<Area> areasInRegion = regionGroup.regionGroupAreas;
				if (areasInRegion != null && areasInRegion.size() > 0 && areasInRegion.get(0).bodyArea.section.equals(firstSectionInRegion))
				{
					number = areasInRegion.size();
					lastSectionInRegion = areasInRegion.get(number - 1).bodyArea.section;
				}
			}
		}			
		return lastSectionInRegion;
	}

    @Override
	public void beginRow(FormatInfo format) {
		Stack<PdfElement> contextStack = getContextStack();
		Row row = null;
		Table table = null;
		
		int size = contextStack.size();
		//get current table
		int index = 0;
		for (index = size - 1 ; index >= 0 ; index--)
		{
			PdfElement element = contextStack.get(index);
			if (element.type.equals(PDF_TABLE))
			{
				table = (Table)element.pdfElementBase;
				break;
			}
		}
		if (table != null)
		{
			row = table.getRows().add();
			contextStack.push(new PdfElement(row, format, PDF_ROW));
			handleContextFormats(OutputElementType.row);
			writeFormatting(OutputElementType.row, format, null);	
		}													
	}

    @Override
	public void beginTable(FormatInfo format)
	{
		// A table ends the running paragraph, so text after it starts a new one.
		setNullLastPdfParagraph();
		Cell cell = null;
		Table table = null;
		Paragraphs paragraphs = null;
		
		Stack<PdfElement> contextStack = null;

		String currentAreaType = currentArea.currentZoneInArea;
		if (currentAreaType.equals(BODY))
		{
			contextStack = currentArea.bodyArea.contextStack;
			paragraphs = currentArea.bodyArea.section.getParagraphs();
		}
		else
			if (currentAreaType.equals(HEADER))
			{
				contextStack = currentArea.headerArea.contextStack;
				paragraphs = currentArea.headerArea.header.getParagraphs();
			}
			else
			{
				contextStack = currentArea.footerArea.contextStack;
				paragraphs = currentArea.footerArea.footer.getParagraphs();
			}
		int size = contextStack.size();			
		//get current cell
		int index = 0;
		for (index = size - 1 ; index >= 0 ; index--)
		{
			PdfElement element = contextStack.get(index);
			if (element.type.equals(PDF_CELL))
			{
				cell = (Cell)element.pdfElementBase;
				break;
			}
		}
		// Nested tables go into the innermost cell; others go into the current zone.
		if (cell != null)
		{
			table = new Table(cell);
			cell.getParagraphs().add(table);
		}
		else{
			table = new Table(currentArea.bodyArea.section);
			paragraphs.add(table);
		}
		
		contextStack.push(new PdfElement(table, format, PDF_TABLE));
		// Fresh Borders for the table's own border fill-in; beginCell replaces it for each cell.
		borders = new Borders();
		
		handleContextFormats(OutputElementType.table);
		writeFormatting(OutputElementType.table, format, null);	
		
		handleBorders(OutputElementType.table);
	}

    @Override
	public void beginTableOfContents(FormatInfo format)
	{
		defSectionTOC = resolveTOC(defSectionTOC);
	}

	private boolean sectionIsInRegion(Section section)
	{
		boolean value = false;
		for (Map.Entry<String, RegionGroup> entry :	regionsMap.entrySet())
		{
			RegionGroup regionGroup = entry.getValue();		
			if (regionGroup == null)
				continue;
			int areasNumber = regionGroup.regionGroupAreas.size();
			Area lastAreaInRegionGroup = regionGroup.regionGroupAreas.get(areasNumber - 1);
			if (lastAreaInRegionGroup != null && lastAreaInRegionGroup.bodyArea.section.equals(section))
			{
				value = true;	
				break;
			}
		}	
		return value;		
	}

	private RegionGroup getRegionGroup(Section section)
	{
		RegionGroup regionGroup = null;
		for (Map.Entry<String, RegionGroup> entry :	regionsMap.entrySet())
		{
			regionGroup = entry.getValue();		
			if (regionGroup == null)
				continue;
			int areasNumber = regionGroup.regionGroupAreas.size();
			Area lastAreaInRegionGroup = regionGroup.regionGroupAreas.get(areasNumber - 1);
			if (lastAreaInRegionGroup != null && lastAreaInRegionGroup.bodyArea.section.equals(section))
			{
				break;
			}
		}	
		return regionGroup;		
	}

	private Section getFirstSectionInRegion(FormatInfo format)
	{
		Section section = null;
		
		String modifiedRegionName = "";
		Property propRegionName = PropertyUtils.findPropertyDeep(format, "region name");
		if (propRegionName != null && propRegionName.getValue() != null)
		{
			String originalRegionName = propRegionName.getValue().getRawValue();
			if (originalRegionName != null && originalRegionName.length() != 0)
			{
				Iterator iterator = session.getRegionDataArray().iterator();//region data for some specified region
				OutputSession.RegionData regionData;
				do
				{
					if (!iterator.hasNext())
						return section;
					regionData = (OutputSession.RegionData)iterator.next();
				}
				while (!regionData.template.equals(template) || !regionData.originalName.equals(originalRegionName));

				modifiedRegionName = regionData.newName;
			}
		}
		
		if (modifiedRegionName.length() != 0)
		{
			RegionGroup regionGroup = regionsMap.get(modifiedRegionName);
			if (regionGroup != null)
				section = regionGroup.regionGroupAreas.get(0).bodyArea.section;
		}
		return section;	
	}

	/**
	 * Moves the entries gathered so far into the current section, then starts a new section right
	 * after it for the following content. The current section is returned and becomes the list's
	 * section, so later entries also land there. Outside regions the main area moves to the new
	 * section; inside a region the new area is added to the region group. Headers, footers, page
	 * setup and background are carried over.
	 */
	private Section resolveTOC(Section section)
	{
		try
		{
			Section curSection = currentArea.bodyArea.section;
			// A section counts as in a region when it belongs to the last area of some region
			// group.
			if (!sectionIsInRegion(curSection))
			{
				//find section index, after which new section should be inserted
		    	int curSectionIndex = -1;
		    	for (Section sec : sectionsArray)
				{
		    		curSectionIndex++;
					if(curSection.equals(sec))
						break;
				} 
		    	   	
		    	//paragraphs with table of contents
		    	copyTOCSectionContentToCurrentSection(section);
		    	
		    	//paragraphs with pages content after table of contents    		
		    	section = curSection;
		    	sectionAfterTOC = new Section(pdf);
		    	
		    	//set page border
				BorderInfo borderInfo = new BorderInfo();
				sectionAfterTOC.getPageSetup().setPageBorder(borderInfo);
		    	
		    	//set page info
				if (section.getPageSetup() != null)
		    	{
					sectionAfterTOC.setPageSetup(section.getPageSetup());
		    	}
		    	if (section.getBackgroundColor() != null)
		    	{
		    		sectionAfterTOC.setBackgroundColor(section.getBackgroundColor());
		    	}
		    	
		    	pdf.getSections().Insert(curSectionIndex + 1, sectionAfterTOC);
				sectionsArray.add(curSectionIndex + 1, sectionAfterTOC);   
				
				mainArea = new Area();
				mainArea.currentZoneInArea = BODY;
				mainArea.bodyArea = new BodyArea(sectionAfterTOC);
				
				currentArea = mainArea;
				
				if (section.getOddHeader() != null)
				{
					sectionAfterTOC.setOddHeader(section.getOddHeader());
				}
				if (section.getEvenHeader() != null)
				{
					sectionAfterTOC.setEvenHeader(section.getEvenHeader());
				}
				if (section.getOddFooter() != null)
				{
					sectionAfterTOC.setOddFooter(section.getOddFooter());
				}
				if (section.getEvenFooter() != null)
				{
					sectionAfterTOC.setEvenFooter(section.getEvenFooter());
				}
				return section;
			}
			else//table of contents in region
			{
				//find section index, after which new section should be inserted
		    	int curSectionIndex = -1;
		    	for (Section sec : sectionsArray)
				{
		    		curSectionIndex++;
					if(curSection.equals(sec))
						break;
				} 
		    	
		    	//paragraphs with table of contents
		    	copyTOCSectionContentToCurrentSection(section);
		    	
		    	//paragraphs with pages content after table of contents    		
		    	section = curSection;
		    	sectionAfterTOC = new Section(pdf);
		    	
		    	//set page border
				BorderInfo borderInfo = new BorderInfo();
				sectionAfterTOC.getPageSetup().setPageBorder(borderInfo);
		    	
		    	//set page info
				if (section.getPageSetup() != null)
		    	{
					sectionAfterTOC.setPageSetup(section.getPageSetup());
		    	}
		    	if (section.getBackgroundColor() != null)
		    	{
		    		sectionAfterTOC.setBackgroundColor(section.getBackgroundColor());
		    	}
		    	pdf.getSections().Insert(curSectionIndex + 1, sectionAfterTOC); 
		    	sectionsArray.add(curSectionIndex + 1, sectionAfterTOC);   
		    	
		    	Area newAreaForRegion = new Area();
		    	newAreaForRegion.bodyArea = new BodyArea(sectionAfterTOC);
		    	newAreaForRegion.currentZoneInArea = BODY;
		    	
		    	RegionGroup regionGroup = getRegionGroup(curSection);
		    	if (regionGroup != null)
		    		regionGroup.regionGroupAreas.add(newAreaForRegion);
				
				if (section.getOddHeader() != null)
				{
					sectionAfterTOC.setOddHeader(section.getOddHeader());
				}
				if (section.getEvenHeader() != null)
				{
					sectionAfterTOC.setEvenHeader(section.getEvenHeader());
				}
				if (section.getOddFooter() != null)
				{
					sectionAfterTOC.setOddFooter(section.getOddFooter());
				}
				if (section.getEvenFooter() != null)
				{
					sectionAfterTOC.setEvenFooter(section.getEvenFooter());
				}
				return section;
			
			}
		}
		catch (AsposeBaseException e)
		{
			throw new OutputException(Messages.getInstance().getMessage("output.pdf.error.resolve_toc"), e);
		}		
	}

	/**
	 * Paragraphs are added in order. Nothing happens when no list section exists yet or there is
	 * no current section.
	 */
	private void copyTOCSectionContentToCurrentSection(Section sectionSource)
	{
		Section curSection = currentArea.bodyArea.section;
		if (sectionSource == null || curSection == null)
		{
			return;
		}		
		
		Paragraphs paragraphsFromTOCSection = sectionSource.getParagraphs();
		
		for(int i = 0; i< paragraphsFromTOCSection.size(); i++)			
			curSection.getParagraphs().add(paragraphsFromTOCSection.get(i));
	}

	private Object createPdfStyle(String id, Feature fmt)
	{	
		String name = id;
		PdfStyleForText pdfStyleForText = null;
		
    	TextInfo textInfo = new TextInfo();	
    	MarginInfo marginInfo = new MarginInfo();
    	pdfStyleForText = new PdfStyleForText(textInfo, marginInfo, fmt);
		pdfStylesForText.put(name, pdfStyleForText);
		return pdfStyleForText;
	}

    @Override
	public void createStyle(String id, Feature fmt) {
        // The style's properties are written into its own TextInfo and MarginInfo through the
        // hint, not onto any element.
        Object hint = createPdfStyle(id, fmt);
		if (hint != null)
			DriverHelpers.parseFormat(null, fmt, this, hint);
	}

    @Override
	public void endBookmark(FormatInfo format){
		handlePageBreakAfterProperty(format);
		popFromStack();
	}

	/**
	 * True for cells in the last column of a group on any of its rows, e.g. column 3 of a group
	 * starting at column 2 with a column merge of 2.
	 */
	private boolean cellIsLastInMergedRow( int tableNo, int columnNo, int rowNo )
	{
		for( OutputSession.MergeCellData mergeCellData : session.getMergeCellDataList() )
		{
			if( mergeCellData.getTable() == tableNo )
			{
				if( columnNo >= mergeCellData.getColumn() && 
					columnNo == mergeCellData.getColumn() + mergeCellData.getColumnMerge() - 1 &&
					rowNo >= mergeCellData.getRow() &&
					rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge() - 1 )
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Pops the cell only where beginCell pushed one and its row is complete. Unmerged cells pop at
	 * once and merged rows at their last column, so later columns of the row write into the
	 * spanning cell.
	 */
	public void endCell(FormatInfo format) 
	{
		int tableNo = session.getTableData().getTable();
		int columnNo = session.getTableData().getCell();
		int rowNo = session.getTableData().getRow();
		
		if( !cellIsInMergedGroup( tableNo, columnNo, rowNo ) )
		{
			popFromStack();
		 	setNullLastPdfParagraph();
		 	
		 	//pop cell format
		 	popFromFormatsStack();
		}
		if( cellIsInMergedGroup( tableNo, columnNo, rowNo ) &&
			cellIsLastInMergedRow( tableNo, columnNo, rowNo ) )
		{
			popFromStack();
		 	setNullLastPdfParagraph();
		 	
		 	//pop cell format
		 	popFromFormatsStack();
		}
	}

    private void setLastPdfParagraph( PdfElement pdfElement )
    {
    	currentArea.bodyArea.lastPdfParagraph = pdfElement;
    }

    private void setNullLastPdfParagraph( )
    {
    	currentArea.bodyArea.lastPdfParagraph = null;
    }

    public void endColumn(FormatInfo format) 
    {	
    }

	public void endContainer(FormatInfo format) 
	{
		handlePageBreakAfterProperty( format );
	}

    public void endDocument() 
    {
	}

    public void endField(FormatInfo format) 
    {
    	// A TOC item field also ends the paragraph it wrote into, so the next text starts a new
    	// one.
    	String styleName = getInheritedStyleName( format );
    	int levelInToc = 0;		
		if( styleName != null )
		{
			String level = styleNamesAndLevels.get( styleName );
			if( level != null )
				levelInToc = NumberUtils.parseInt( level, 0 );
		}
				
		if( levelInToc > 0 )
		{
			setNullLastPdfParagraph();
			if( paragraphIsTocItem )
				paragraphIsTocItem = false;
		}
		
		//remove the current element from the stack
		popFromStack();
    }

    public void endFootnote(FormatInfo format) 
    {
    }

	public void endHyperlink( FormatInfo format )
	{
		handlePageBreakAfterProperty( format );

		//remove the current element from the stack
		popFromStack();
	}

    public void endIncludeFile(FormatInfo format) 
    {
    	endHyperlink( format);
    }

    public void endOle(FormatInfo format) 
    {
    }

    public void endPageFooter(FormatInfo format) 
    {	
    	// Inside a region the current area stays; outside, output goes back to the main area.
    	if( session.getRegionContext().size() == 0 )
		{
			currentArea = mainArea;
		}
		currentArea.currentZoneInArea = BODY;
		
		setNullLastPdfParagraph();

	  	//pop footer format
	 	popFromFormatsStack();
	 	
	 	//copy the page settings of the last area of a region to the section that follows it
	 	for( Map.Entry<String, RegionGroup> entry : regionsMap.entrySet() )
	 	{
	 		RegionGroup regionGroup = entry.getValue();
	 		if( regionGroup != null )
	 		{
	 			int areasNo = regionGroup.regionGroupAreas.size();
	 			Area lastAreaInRegion = regionGroup.regionGroupAreas.get( areasNo - 1 );
	 			if( lastAreaInRegion != null )
	 			{
	 				if( currentArea.equals( lastAreaInRegion ) )
	 				{
	 					HeaderFooter headerOdd = currentArea.bodyArea.section.getOddHeader();
	 					HeaderFooter footerOdd = currentArea.bodyArea.section.getOddFooter();
	 					HeaderFooter headerEven = currentArea.bodyArea.section.getEvenHeader();
	 					HeaderFooter footerEven = currentArea.bodyArea.section.getEvenFooter();
	 					PageSetup pageSetup = currentArea.bodyArea.section.getPageSetup();
	 					Color color = currentArea.bodyArea.section.getBackgroundColor();
	 					
	 					int curSectionIndex = -1;
	 					for( Section section : sectionsArray )
	 					{
	 						curSectionIndex++;
	 						if( section.equals( currentArea.bodyArea.section ) ) break;
	 					}
	 					
	 					// Copied only when a section follows the current one.
	 					if( sectionsArray.size() >= curSectionIndex + 2 ) 
	 					{
	 						Section sectionAfterRegion = sectionsArray.get( curSectionIndex + 1 );
	 						
	 						if( headerOdd != null ) sectionAfterRegion.setOddHeader( headerOdd );
	 						if( footerOdd != null ) sectionAfterRegion.setOddFooter( footerOdd );
	 						if( headerEven != null ) sectionAfterRegion.setEvenHeader( headerEven );
	 						if( footerEven != null ) sectionAfterRegion.setEvenFooter( footerEven );
	 						if( pageSetup != null ) sectionAfterRegion.setPageSetup( pageSetup );
	 						if( color != null ) sectionAfterRegion.setBackgroundColor( color );
	 					}
	 				}
	 			}
	 		}
	 	}
    }

    public void endPageHeader(FormatInfo format) 
    {    
		if( session.getRegionContext().size() == 0 )
		{
			currentArea = mainArea;
		}
		currentArea.currentZoneInArea = BODY;
		
		setNullLastPdfParagraph();
    	//pop header format
	 	popFromFormatsStack();
    }

	public void endRow(FormatInfo format) 
	{
		Stack<PdfElement> contextStack = getContextStack();
	   	// An unclosed cell on top is popped first. A row that got no cells receives one empty cell
	   	// before it closes.
	   	if( contextStack.size() > 0 && contextStack.peek().type.equals( PDF_CELL ) )
	   	{
		   	Cell cell = ( Cell ) contextStack.peek().pdfElementBase;
		   	if( cell != null )
		   	{
			   	popFromStack();

			   	setNullLastPdfParagraph();
		   	}
	   	}
	   	
	   	Row row = null;
	   	if( contextStack.size() > 0 && contextStack.peek().type.equals( PDF_ROW ) )
	   	{
		    row = ( Row ) contextStack.peek().pdfElementBase;
	   	}
	   	if( row != null && row.getCells().size() == 0 )
	   	{
	   		row.getCells().add();
	   	}
	   	
		handlePageBreakAfterProperty( format );

		popFromStack();
	
	 	//pop format
	 	popFromFormatsStack();
	}

	/**
	 * An empty stack is left as is.
	 */
	private void popFromStack()
	{
		Stack<PdfElement> contextStack = getContextStack();
		
		if( contextStack.size() > 0 )
	    {
			contextStack.pop();
	    }
	 }

     /**
      * Counts the columns a row really covers. Each cell adds its column span minus one to the
      * plain cell count, so three cells with one spanning 2 give 4. The widest row wins.
      */
     private int getGreatestCellNumber( Table table )
     {
  		int cellNo = 0;
		Rows rows = table.getRows();
		Row row = null;

		for( int i = 0; i < rows.size(); i++ )
		{
			row = rows.get( i );

			int apparentCurRowCellNo = rows.get( i ).getCells().size();	
			int realCurRowCellNo = apparentCurRowCellNo;
				
			for( int x = 0; x < apparentCurRowCellNo; x ++ )
			{
				if( realCurRowCellNo < realCurRowCellNo + row.getCells().get( x ).getColumnSpan() - 1 )
					realCurRowCellNo = realCurRowCellNo + row.getCells().get( x ).getColumnSpan() - 1;
			}
			
			if( cellNo < realCurRowCellNo ) cellNo = realCurRowCellNo;
		}
		
		return cellNo;
     }

	/**
	 * Builds the table's column width string from the widths recorded by handleCellWidthProperty
	 * for this table. The widest value recorded for a column wins and is counted once in the sum.
	 * Nothing is set when the table has no rows, no cells or no recorded widths.
	 */
	private void handleColumnWidths(Table table, int tableIndex ) 
	{
		if( table.getRows().size() == 0 ) return;
		
		int cellNumberOnLargestRow = getGreatestCellNumber( table );
		if( cellNumberOnLargestRow == 0 ) return;

		Map<String, Double> mapColumnWidths = new HashMap<String, Double>();
 		double val = -1;
 		
		int index = 0;
		double cellWidthsSum = 0;
		for( int i = 0; i < cellWidthDataArray.size(); i ++ )
		{
			index = cellWidthDataArray.get( i ).colIndex;
			
			// Scans every entry again for the largest width of this column index in this table;
			// entries of other tables leave val at -1.
			for( CellWidthData cellData : cellWidthDataArray )
		 	{
		 		if( cellData.tableIndex == tableIndex )
		 		{
			 		if( cellData.colIndex == index )
			 		{
			 			if( val < cellData.width )
			 				val = cellData.width;
			 		}
		 		}
		 	}
			if( val != -1 )
			{
				// Only the first visit of a column adds to the sum, so a column repeated on
				// several rows is not counted twice.
				if( mapColumnWidths.get( String.valueOf( index ) ) == null )
				{
					cellWidthsSum += val;
					mapColumnWidths.put( String.valueOf( index ), val );
				}
				val = -1;
			}
		}
		
		if( cellWidthsSum == 0 ) return;
		
		//now, build column widths string
		String columnWidths = buildColumnWidthsString( cellWidthsSum, mapColumnWidths, cellNumberOnLargestRow );
		if( columnWidths != null && columnWidths.length() != 0 )
			table.setColumnWidths( columnWidths );
	}

    /**
     * Column keys are 1-based. Columns without an explicit width share what is left of the usable
     * width. For example, 468 points usable and 4 columns with one explicit 100 give (468 - 100) /
     * 3, about 122.67, to each of the other three. Widths are joined with single spaces, the
     * format getColumnWidthsArray reads back.
     */
    private String buildColumnWidthsString(  double cellWidthsSum, Map<String, Double> mapColumnWidths, int cellNumberOnLargestRow )
    {
    	String result = "";
    	int mapSize = mapColumnWidths.size();
    	double pageWidthWithoutMargins = 0;
    	double defaultCellWidth = 0;
    	
    	PageSetup sectionPageSetup = currentArea.bodyArea.section.getPageSetup();
    	
    	// In landscape the page height is the horizontal extent, so it stands in for the width.
    	if( !currentArea.bodyArea.section.isLandscape() )
    		pageWidthWithoutMargins = sectionPageSetup.getPageWidth() - ( sectionPageSetup.getMargin().getLeft() + sectionPageSetup.getMargin().getRight() );
    	else
    		pageWidthWithoutMargins = sectionPageSetup.getPageHeight() - ( sectionPageSetup.getMargin().getLeft() + sectionPageSetup.getMargin().getRight() );

    	//columns without an explicit width share the remaining page width
    	defaultCellWidth = ( pageWidthWithoutMargins - cellWidthsSum ) / ( cellNumberOnLargestRow - mapSize );
    	
    	for( int x = 1; x <= cellNumberOnLargestRow; x ++ )
    	{
    		double width = defaultCellWidth;
    		if( mapColumnWidths.containsKey( String.valueOf( x ) ) )
    			width = mapColumnWidths.get ( String.valueOf( x ) );

    		if( result.length() == 0 ) result = String.valueOf( width );
    		else
    			result += " " +  String.valueOf( width );
    	}
    	return result;	
    }

    /**
     * Pins the size of images in cells that are narrower than their column, so they keep their own
     * size instead of growing to the cell. Recorded column and row indices are 1-based, and in the
     * column width branch entries with index 0 are skipped.
     */
    @SuppressWarnings("boxing")
	private void handleTableImages(Table table, int tableIndex ) 
    {
    	if( table.getRows().size() == 0 ) return;
		
		int cellNumberOnRow = table.getRows().get( 0 ).getCells().size();
		if( cellNumberOnRow == 0 ) return;

		for( CellImageData cellImageData : cellImageDataArray )
		{
			if( cellImageData.tableIndex == tableIndex )
			{
    			Image image = cellImageData.image;
    			int colIndex = cellImageData.colIndex;
    			int rowIndex = cellImageData.rowIndex;
    			float imageWidth = cellImageData.image.getImageWidth();
    			
    			String columnWidths = table.getColumnWidths();
    			if( columnWidths != null && columnWidths.length() != 0 )
    			{
	 		    	ArrayList<Float> arrayColumnWidths = getColumnWidthsArray( columnWidths );
	 		    	if( colIndex > 0 && rowIndex > 0 )
	 		    	{
	 		    		float cellWidth = arrayColumnWidths.get( colIndex - 1 );
	 		    	
	 		    		if( cellWidth != -1 )
	 		    		{
	 		    			if( imageWidth < cellWidth )
	 		    			{
	 		    				//explicit fixate the width and height of image to not increasing
	 		    				//if the size of the image is smaller than the cell size
	 	 						if( image.getImageInfo().getFixHeight() == 0 )
	 	 							image.getImageInfo().setFixHeight(image.getImageHeight());
	 	 					
	 	 						if( image.getImageInfo().getFixWidth() == 0 )
	 	 							image.getImageInfo().setFixWidth(image.getImageWidth());
	 		    			}
	 		    		}
	 		    	}
    			}
    			else
    			{
    				// Without column widths, every column is taken as the usable page width
    				// divided by the first row's cell count, e.g. 468 / 3 = 156 points.
    				if( columnWidths == null )
    				{
	    				float pageWidth = getPageWidthWithoutMargins();
	    				int cellsNo = table.getRows().get( 0 ).getCellsSize();
	    				float cellWidth = pageWidth / cellsNo;
	    				if( imageWidth < cellWidth )
	    				{
	    					//explicit fixate the width and height of image to not increasing
		    				//if the size of the image is smaller than the cell size
	    					if( image.getImageInfo().getFixHeight() == 0 )
		 							image.getImageInfo().setFixHeight(image.getImageHeight());
		 					
		 						if( image.getImageInfo().getFixWidth() == 0 )
		 							image.getImageInfo().setFixWidth(image.getImageWidth());
	    				}
    				}
    			}
			}
		}
    }

    /**
     * Splits a space separated width string, e.g. "100.0 122.5" into [100.0, 122.5]. Pieces that
     * do not parse are dropped, so later positions shift. A literal -1 is dropped too, since -1 is
     * the parse failure marker.
     */
    private ArrayList<Float> getColumnWidthsArray ( String columnWidths )
    {
    	ArrayList<Float> arrayColumnWidths = new ArrayList<Float>();
	   	int newIndex = -1;
	   	boolean found = true;
	   	int oldIndex = -1;
	   	
	   	while( found )
	   	{
	   		newIndex = columnWidths.indexOf( " ", newIndex + 1 );
	
	   		if( newIndex == -1 )
	   		{
	   			found = false;
	   			float number = NumberUtils.parseFloat( columnWidths.substring( oldIndex + 1, columnWidths.length() ), -1 );
	   			if( number != -1 )
	   			{
   					arrayColumnWidths.add( number );
	   			}
	   		}
	   		else
	   		{
	   			float number = NumberUtils.parseFloat( columnWidths.substring( oldIndex + 1, newIndex ), -1 );
	   			if( number != -1 )
	   			{
   					arrayColumnWidths.add( number );
	   			}
	   		}
	   		oldIndex = newIndex;
	   	}
	   	return 	arrayColumnWidths;
    }

    /**
     * Pads short rows with empty cells up to the widest row, less the cells that merged groups
     * already cover on that row, so every row spans the same number of columns.
     */
    @SuppressWarnings("boxing")
	private void solveDifferentCellsNumberOnRows( Table table, int tableNo )
    {
    	if( table.getRows().size() == 0 ) return;
		
		int cellNumberOnLargestRow = getGreatestCellNumber( table );
		if( cellNumberOnLargestRow == 0 ) return;
		
		
		for( int rowIndex = 0; rowIndex < table.getRows().size(); rowIndex++ )
		{
			Row row = table.getRows().get( rowIndex );
			if( row.getCells().size() < cellNumberOnLargestRow )
			{
				int cellsThatMustNotBeAdded = getSpanCellsNo( tableNo, rowIndex );
				
				//add necessary cells
				for( int x = row.getCells().size(); x < cellNumberOnLargestRow - cellsThatMustNotBeAdded; x ++ )
				{
					row.getCells().add( );
				}
			}
		}
    }

    /**
     * rowIndex is 0-based while merge data rows are 1-based, hence the + 1. Each merged group
     * covering the row saves its column span minus one cells; a group spanning 3 columns saves 2.
     */
    private int getSpanCellsNo( int tableNo, int rowIndex )
    {
    	int rowNo = rowIndex + 1;
    	int cellsNo = 0;
    	
     	for( OutputSession.MergeCellData mergeCellData : session.getMergeCellDataList() )
		{
			if( mergeCellData.getTable() == tableNo )
			{
				if( rowNo >= mergeCellData.getRow() &&
					rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge() - 1 )
				{
					cellsNo += mergeCellData.getColumnMerge() - 1;
				}
			}
		}
    	
    	return cellsNo;
    }

	public void endTable(FormatInfo format) 
	{
		Table table = null;
		Stack<PdfElement> contextStack = getContextStack();
	 	if( contextStack.size() > 0 && contextStack.peek().type.equals( PDF_TABLE ) )
	   	{
	  	   	table = ( Table ) contextStack.peek().pdfElementBase;
	   	}
	 	// A table without rows gets one row with one cell.
	 	if( table != null && table.getRows().size() == 0 )
	 	{
	 		Row row = table.getRows().add();
	 		if( row != null )
	 		{
	 			row.getCells().add();
	 		}
	 	}
	 	if( table != null )
	 	{
			// Row padding, column widths and image sizes use the session's current table number,
			// so they run before the table is popped.
			solveDifferentCellsNumberOnRows( table, session.getTableData().getTable() );
	
			if( cellWidthDataArray.size() > 0 )
				handleColumnWidths( table, session.getTableData().getTable() );
		
			if( cellImageDataArray.size() > 0 )
					handleTableImages( table, session.getTableData().getTable() );

	 	}
		
		handlePageBreakAfterProperty( format );
		
		popFromStack();
		
		int size = contextStack.size();
		Table parentTable = null;
		for( int x = size - 1; x >= 0; x -- )
	    {
			PdfElement element = contextStack.get( x );
	    	if( element.type.equals( PDF_TABLE ) )
	    	{
	    		parentTable =  ( Table ) element.pdfElementBase;
	    		break;
	    	}
	    }
		// Width and image records are kept while an enclosing table is open, and cleared only when
		// the outermost one ends.
		if( parentTable == null )
		{
			//this is an outermost table
            //clear the column widths data array and the cell images data array
            cellWidthDataArray.clear();
            cellImageDataArray.clear();
		}
		// Border clean-up runs at every table end over all groups seen so far.
		cleanCellsBorders();
		
	 	//pop table format
	 	popFromFormatsStack();
	}

	public void endTableOfContents(FormatInfo format) 
	{
		setNullLastPdfParagraph();
	}

	public void finalizeSession() 
	{
		// Internal hyperlinks without a matching bookmark get one at the current position, so
		// every link target exists.
		for( String hyperlinkValue : hyperlinkValues )
    	{
    		//search for the corresponding bookmark
    		boolean hasBookmark = false;
    		for( String bookmarkValue : bookmarkValues )
    		{
    			if( hyperlinkValue.equals( bookmarkValue ) )
    			{
    				hasBookmark = true;
    				break;
    			}
    		}
    		if( !hasBookmark )
    		{
    			putBookmark( hyperlinkValue, null );
    		}
    	}
		
		Section currentSection = currentArea.bodyArea.section;
		if( currentSection != null )
		{
			OutputSession.ElementData lastElementData =  session.getLastElement();
			// A trailing TOC, TOT, TOF or registered region leaves a section after it, which is
			// dropped here. Otherwise an empty Text closes the current section.
			if( lastElementData.getElementType().equals( OutputElementType.table_of_contents ) ||
				lastElementData.getElementType().equals( OutputElementType.table_of_figures ) ||
				lastElementData.getElementType().equals( OutputElementType.table_of_tables ))
			{
				pdf.getSections().remove( currentSection );
			}
			else if( lastElementData.getElementType().equals( OutputElementType.region ) )
			{
				//remove the current section if the last region is registered
				if( regionIsRegistered( ( FormatInfo ) lastElementData.getFormat() ) )
				{
					pdf.getSections().remove( currentSection );
				}
			}
			else
			{
				currentSection.getParagraphs().add( new Text( currentSection, "" )
						 );
			}
		}
    	try
 		{
			File file = new File( outPath );
			pdf.save( new FileOutputStream(file));
 		}
 		catch(Exception ex)
 		{ 
 	    	throw new OutputException( Messages.getInstance().getMessage( "output.pdf.error.cannot_finalize_output", new String[]{ ex.getMessage() }), ex ); //$NON-NLS-1$
 		}
 		// A fresh Pdf is left for a later session; if creating it fails, pdf stays null.
 		if( pdf != null )
		{
			if( pdf.getSections() != null )
			{
				pdf.getSections().clear();
				pdf = null;
				try
				{
					pdf = new Pdf();
				}
				catch (AsposeBaseException e)
				{
					//nothing to do
				}
			}
		}
	}

	public int getScore() 
	{
		return 2;
	}

	public String getInheritedStyleName( Feature format ) 
	{
		// Null for a null format, or when no "style name" is found.
		if( format == null ) return null;

		String styleName = null;
		
		Property propInheritedStyle = PropertyUtils.findPropertyDeep( format, "style name" );
	    if( propInheritedStyle != null )
	    {
	    	styleName = propInheritedStyle.getValue().getRawValue();
	    }
		return styleName;
	}

	public void handleInheritedStyleNameProperty( OutputElementType element, String value, Object hint )
	{
        // Unknown style names are ignored.
        StyleManager.StyleObject styleObject = session.getStyleManager().getStyle( value );
        
        if( styleObject != null )
        	DriverHelpers.parseFormat( element, styleObject.getFormatInfo(), this, hint );
	}

	private void writeFormatting(OutputElementType elementType, Feature format, Object element) 
	{
		if( format == null ) return;
		
	    // The named style is applied first, so the element's own properties override it.
	    Property propInheritedStyle = PropertyUtils.findPropertyDeep( format, "style name" );
	    if( propInheritedStyle != null )
	    {
	    	String styleName = propInheritedStyle.getValue().getRawValue();
	    	if( styleName != null && styleName.length() != 0 )
	    	{
	    		handleInheritedStyleNameProperty( elementType, styleName, element );
	    	}
	    }
		DriverHelpers.parseFormat( elementType, format, this, null );
	}

    /**
     * Dispatches one property by name; names not listed are ignored. Several handlers are empty
     * because the setting has no counterpart in this output.
     */
    public void handleProperty(OutputElementType element, String name, String value, Object hint) {
        // Never handle properties with value: ALTAIR_NONE_VALUE
        if (value.equalsIgnoreCase(ALTAIR_NONE_VALUE)) {
        	return;
        }

        if (name.equals("row repeat at page begining")) {
            handleRowRepeatAtPageBeginingProperty(value, hint);
            return;
        }
        if (name.equals("row break across pages")) {
            handleRowBreakAcrossPagesProperty(value);
            return;
        }
        if (name.equals("row height")) {
            handleRowHeightProperty(value);
            return;
        }
        if (name.equals("row height specifier")) {
            handleRowHeightSpecifierProperty(value);
            return;
        }
        if (name.equals("image text wrapping")) {
            handleTextWrappingProperty(value);
            return;
        }
        if (name.equals("toc")) {
            handleTOCProperty();
            return;
        }

        if (name.equals("font color")) {
	    this.handleFontColorProperty(element, value, hint);
	    return;
        } else if (name.equals("font size")) {
	    this.handleFontSizeProperty(element, value, hint);
	    return;
        } else if (name.equals("font family")) {
	    this.handleFontFamilyProperty(element, value, hint);
	    return;
        } else if (name.equals("bold")) {
	    this.handleBoldProperty(element, value, hint);
	    return;
        } else if (name.equals("italic")) {
	    this.handleItalicProperty(element, value, hint);
	    return;
        } else if (name.equals("superscript")) {
	    this.handleSuperscriptProperty(element, value, hint);
	    return;
        } else if (name.equals("subscript")) {
	    this.handleSubscriptProperty(element, value, hint);
	    return;
        } else if (name.equals("shadow")) {
	    this.handleShadowProperty(value, hint);
	    return;
        } else if (name.equals("outline")) {
	    this.handleOutlineProperty(value);
	    return;
        } else if (name.equals("emboss")) {
	    this.handleEmbossProperty(value, hint);
	    return;
        } else if (name.equals("engrave")) {
	    this.handleEngraveProperty(value, hint);
	    return;
        } else if (name.equals("small caps")) {
	    this.handleSmallCapsProperty(value, hint);
	    return;
        } else if (name.equals("hidden")) {
	    this.handleHiddenProperty(element, value, hint);
	    return;
        } else if (name.equals("all caps")) {
	    this.handleAllCapsProperty(value);
	    return;
        } else if (name.equals("underline")) {
	    this.handleUnderlineProperty(element, value, hint);
	    return;
        } else if (name.equals("underline color")) {
	    this.handleUnderlineColorProperty(value);
	    return;
        } else if (name.equals("strikethrough")) {
	    this.handleStrikethroughProperty(element, value, hint);
	    return;
        } else if (name.equals("character spacing")) {
	    this.handleCharacterSpacingProperty(element, value, hint);
	    return;
        } else if (name.equals("character position")) {
	    this.handleCharacterPositionProperty(element, value, hint);
	    return;
        } else if (name.equals("character kerning")) {
	    this.handleCharacterKerningProperty(value);
	    return;
        } else if (name.equals("numbering restart")) {
	    this.handleNumberingRestartProperty(value);
	    return;
        } else if (name.equals("numbering style")) {
	    this.handleNumberingStyleProperty(value, hint);
	    return;
        } else if (name.equals("numbering alignment")) {
	    this.handleNumberingAlignmentProperty(value);
	    return;
        } else if (name.equals("numbering font color")) {
	    this.handleNumberingFontColorProperty(value, hint);
	    return;
        } else if (name.equals("numbering font family")) {
	    this.handleNumberingFontFamilyProperty(value, hint);
	    return;
        } else if (name.equals("level number")) {
	    this.handleLevelNumberProperty(value);
	    return;
        } else if (name.equals("level indent")) {
	    this.handleLevelIndentProperty(value);
	    return;
        } else if (name.equals("bullet alignment")) {
	    this.handleBulletAlignmentProperty(value);
	    return;
        } else if (name.equals("bullet shape")) {
	    this.handleBulletShapeProperty(value);
	    return;
        } else if (name.equals("bullet image")) {
	    this.handleBulletImageProperty(value);
	    return;
        } else if (name.equals("bullet symbol")) {
	    this.handleBulletSymbolProperty(value);
	    return;
        } else if (name.equals("background color")) {
	    this.handleBackgroundColorProperty(value);
	    return;
        } else if (name.equals("table background color")) {
	    this.handleTableBackgroundColorProperty(value, hint);
	    return;
        } else if (name.equals("all borders color")) {
	    this.handleAllBordersColorProperty(element, value);
	    return;
        } else if (name.equals("top border color")) {
	    this.handleTopBorderColorProperty(element, value);
	    return;
        } else if (name.equals("right border color")) {
	    this.handleRightBorderColorProperty(element, value);
	    return;
        } else if (name.equals("bottom border color")) {
	    this.handleBottomBorderColorProperty(element, value);
	    return;
        } else if (name.equals("left border color")) {
	    this.handleLeftBorderColorProperty(element, value);
	    return;
        } else if (name.equals("all borders width")) {
	    this.handleAllBordersWidthProperty(element, value);
	    return;
        } else if (name.equals("top border width")) {
	    this.handleTopBorderWidthProperty(element, value);
	    return;
        } else if (name.equals("right border width")) {
	    this.handleRightBorderWidthProperty(element, value);
	    return;
        } else if (name.equals("bottom border width")) {
	    this.handleBottomBorderWidthProperty(element, value);
	    return;
        } else if (name.equals("left border width")) {
	    this.handleLeftBorderWidthProperty(element, value);
	    return;
        } else if (name.equals("all borders style")) {
	    this.handleAllBordersStyleProperty(element, value);
	    return;
        } else if (name.equals("top border style")) {
	    this.handleTopBorderStyleProperty(element, value);
	    return;
        } else if (name.equals("right border style")) {
	    this.handleRightBorderStyleProperty(element, value);
	    return;
        } else if (name.equals("bottom border style")) {
	    this.handleBottomBorderStyleProperty(element, value);
	    return;
        } else if (name.equals("left border style")) {
	    this.handleLeftBorderStyleProperty(element, value);
	    return;
        } else if (name.equals("all borders margin")) {
	    this.handleAllBordersMarginProperty(hint, value);
	    return;
        } else if (name.equals("top border margin")) {
	    this.handleTopBorderMarginProperty(hint, value);
	    return;
        } else if (name.equals("right border margin")) {
	    this.handleRightBorderMarginProperty(hint, value);
	    return;
        } else if (name.equals("bottom border margin")) {
	    this.handleBottomBorderMarginProperty(hint, value);
	    return;
        } else if (name.equals("left border margin")) {
	    this.handleLeftBorderMarginProperty(hint, value);
	    return;
        } else if (name.equals("all cell borders color")) {
	    this.handleAllCellBordersColorProperty(element, value, hint);
	    return;
        } else if (name.equals("top cell border color")) {
	    this.handleTopCellBorderColorProperty(element, value, hint);
	    return;
        } else if (name.equals("right cell border color")) {
	    this.handleRightCellBorderColorProperty(element, value, hint);
	    return;
        } else if (name.equals("bottom cell border color")) {
	    this.handleBottomCellBorderColorProperty(element, value, hint);
	    return;
        } else if (name.equals("left cell border color")) {
	    this.handleLeftCellBorderColorProperty(element, value, hint);
	    return;
        } else if (name.equals("all cell borders width")) {
	    this.handleAllCellBordersWidthProperty(element, value, hint);
	    return;
        } else if (name.equals("top cell border width")) {
	    this.handleTopCellBorderWidthProperty(element, value, hint);
	    return;
        } else if (name.equals("right cell border width")) {
	    this.handleRightCellBorderWidthProperty(element, value, hint);
	    return;
        } else if (name.equals("bottom cell border width")) {
	    this.handleBottomCellBorderWidthProperty(element, value, hint);
	    return;
        } else if (name.equals("left cell border width")) {
	    this.handleLeftCellBorderWidthProperty(element, value, hint);
	    return;
        } else if (name.equals("all cell borders style")) {
	    this.handleAllCellBordersStyleProperty(element, value, hint);
	    return;
        } else if (name.equals("top cell border style")) {
	    this.handleTopCellBorderStyleProperty(element, value, hint);
	    return;
        } else if (name.equals("right cell border style")) {
	    this.handleRightCellBorderStyleProperty(element, value, hint);
	    return;
        } else if (name.equals("bottom cell border style")) {
	    this.handleBottomCellBorderStyleProperty(element, value, hint);
	    return;
        } else if (name.equals("left cell border style")) {
	    this.handleLeftCellBorderStyleProperty(element, value, hint);
	    return;
        } else if (name.equals("all cell text paddings")) {
    	    this.handleAllCellTextPaddingsProperty(value);
    	    return;
        } else if (name.equals("cell text top padding")) {
    	    this.handleCellTextTopPadding(value);
    	    return;
        } else if (name.equals("cell text bottom padding")) {
    	    this.handleCellTextBottomPadding(value);
    	    return;
        } else if (name.equals("cell text right padding")) {
    	    this.handleCellTextRightPadding(value);
    	    return;
        } else if (name.equals("cell text left padding")) {
    	    this.handleCellTextLeftPadding(value);
    	    return;
        } else if (name.equals("masterpage")) {
	    this.handleMasterpageProperty(value);
	    return;
        } else if (name.equals("table width")) {
	    this.handleTableWidthProperty(value);
	    return;
        } else if (name.equals("table height")) {
	    this.handleTableHeightProperty(value);
	    return;
        } else if (name.equals("table alignment")) {
	    this.handleTableAlignmentProperty(value);
	    return;
        } else if (name.equals("table indent")) {
	    this.handleTableIndentProperty(value);
	    return;
        } else if (name.equals("autofit to contents")) {
	    this.handleTableAutoFitToContentsProperty(value, hint);
	    return;
        } else if (name.equals("autofit to window")) {
	    this.handleTableAutoFitToWindowProperty(value);
	    return;
        } else if (name.equals("cell alignment")) {
	    this.handleCellAlignmentProperty(value, hint);
	    return;
        } else if (name.equals("default cell alignment")) {
	    this.handleCellAlignmentProperty(value, hint);
	    return;
        } else if (name.equals("cell spacing")) {
	    this.handleCellSpacingProperty(value);
	    return;
        } else if (name.equals("horizontal merge")) {
	    this.handleCellHorizontalMergeProperty(value);
	    return;
        } else if (name.equals("vertical merge")) {
	    this.handleCellVerticalMergeProperty(value);
	    return;
        } else if (name.equals("cell width")) {
	    this.handleCellWidthProperty(value);
	    return;
        } else if (name.equals("cell background color")) {
	    this.handleCellBackgroundColorProperty(value);
	    return;
        } else if (name.equals("cell foreground color")) {
	    this.handleCellForegroundColorProperty(value);
	    return;
        } else if (name.equals("cell foreground density")) {
	    this.handleCellForegroundDensityProperty(value);
	    return;
        } else if (name.equals("paragraph alignment")) {
	    this.handleParagraphAlignmentProperty(value, hint);
	    return;
        } else if (name.equals("paragraph outline level")) {
	    this.handleParagraphOutlineLevelProperty(value);
	    return;
        } else if (name.equals("tight wrap")) {
	    this.handleTightWrapProperty(value);
	    return;
        } else if (name.equals("first line indent")) {
	    this.handleFirstLineIndentProperty(value, hint);
	    return;
        } else if (name.equals("hanging indent")) {
	    this.handleHangingIndentProperty(value, hint);
	    return;
        } else if (name.equals("left indent")) {
	    this.handleLeftIndentProperty(value, hint);
	    return;
        } else if (name.equals("right indent")) {
	    this.handleRightIndentProperty(value, hint);
	    return;
        } else if (name.equals("inside mirror indent")) {
	    this.handleInsideMirrorIndentProperty(value);
	    return;
        } else if (name.equals("outside mirror indent")) {
	    this.handleOutsideMirrorIndentProperty(value);
	    return;
        } else if (name.equals("before spacing")) {
	    this.handleBeforeSpacingProperty(value, hint);
	    return;
        } else if (name.equals("after spacing")) {
	    this.handleAfterSpacingProperty(value, hint);
	    return;
        } else if (name.equals("multiple line spacing")) {
	    this.handleMultipleLineSpacingProperty(value, hint);
	    return;
        } else if (name.equals("word space")) {
	    this.handleWordSpacingProperty(value, hint);
	    return;
        } else if (name.equals("direction")) {
	    this.handleDirectionProperty(value);
	    return;
        } else if (name.equals("text background color")) {
	    this.handleTextBackgroundColorProperty(value, hint);
	    return;
        } else if (name.equals("paragraph background color")) {
	    this.handleParagraphBackgroundColorProperty(value, hint);
	    return;
        } else if (name.equals("bottom image crops")) {
	    this.handleAllImageCropsProperty(value);
	    return;
        } else if (name.equals("bottom image crop")) {
	    this.handleBottomImageCropProperty(value);
	    return;
        } else if (name.equals("top image crop")) {
	    this.handleTopImageCropProperty(value);
	    return;
        } else if (name.equals("right image crop")) {
	    this.handleRightImageCropProperty(value);
	    return;
        } else if (name.equals("left image crop")) {
	    this.handleLeftImageCropProperty(value);
	    return;
        } else if (name.equals("image alignment")) {
	    this.handleImageAlignmentProperty(value, hint);
	    return;
        } else if (name.equals("image constrain proportions")) {
	    this.handleImageConstrainProportionsProperty(value);
	    return;
        } else if (name.equals("image height")) {
	    this.handleImageHeightProperty(value);
	    return;
        } else if (name.equals("image width")) {
	    this.handleImageWidthProperty(value);
	    return;
        } else if (name.equals("image indent")) {
	    this.handleImageIndentProperty(value, hint);
	    return;
        } else if (name.equals("region id")) {
	    this.handleRegionIdProperty(value);
	    return;
        } else if (name.equals("region name")) {
	    this.handleRegionNameProperty(value);
	    return;
        } else if (name.equals("target region")) {
	    this.handleTargetRegionProperty(value);
	    return;
        } else if (name.equals("page orientation")) {
	    this.handlePageOrientationProperty(value);
	    return;
        } else if (name.equals("all page borders style")) {
	    this.handleAllPageBordersStyleProperty(value);
	    return;
        } else if (name.equals("top page border style")) {
	    this.handleTopPageBorderStyleProperty(value);
	    return;
        } else if (name.equals("right page border style")) {
	    this.handleRightPageBorderStyleProperty(value);
	    return;
        } else if (name.equals("bottom page border style")) {
	    this.handleBottomPageBorderStyleProperty(value);
	    return;
        } else if (name.equals("left page border style")) {
	    this.handleLeftPageBorderStyleProperty(value);
	    return;
        } else if (name.equals("all page borders color")) {
	    this.handleAllPageBordersColorProperty(value);
	    return;
        } else if (name.equals("top page border color")) {
	    this.handleTopPageBorderColorProperty(value);
	    return;
        } else if (name.equals("right page border color")) {
	    this.handleRightPageBorderColorProperty(value);
	    return;
        } else if (name.equals("bottom page border color")) {
	    this.handleBottomPageBorderColorProperty(value);
	    return;
        } else if (name.equals("left page border color")) {
	    this.handleLeftPageBorderColorProperty(value);
	    return;
        } else if (name.equals("all page borders width")) {
	    this.handleAllPageBordersWidthProperty(value);
	    return;
        } else if (name.equals("top page border width")) {
	    this.handleTopPageBorderWidthProperty(value);
	    return;
        } else if (name.equals("right page border width")) {
	    this.handleRightPageBorderWidthProperty(value);
	    return;
        } else if (name.equals("bottom page border width")) {
	    this.handleBottomPageBorderWidthProperty(value);
	    return;
        } else if (name.equals("left page border width")) {
	    this.handleLeftPageBorderWidthProperty(value);
	    return;
        } else if (name.equals("all page margins")) {
	    this.handleAllPageMarginsProperty(value);
	    return;
        } else if (name.equals("left page margin")) {
	    this.handleLeftPageMarginProperty(value);
	    return;
        } else if (name.equals("right page margin")) {
	    this.handleRightPageMarginProperty(value);
	    return;
        } else if (name.equals("top page margin")) {
	    this.handleTopPageMarginProperty(value);
	    return;
        } else if (name.equals("bottom page margin")) {
	    this.handleBottomPageMarginProperty(value);
	    return;
        } else if (name.equals("all page borders margin")) {
	    this.handleAllPageBordersMarginProperty(value);
	    return;
        } else if (name.equals("left page border margin")) {
	    this.handleLeftPageBorderMarginProperty(value);
	    return;
        } else if (name.equals("right page border margin")) {
	    this.handleRightPageBorderMarginProperty(value);
	    return;
        } else if (name.equals("top page border margin")) {
	    this.handleTopPageBorderMarginProperty(value);
	    return;
        } else if (name.equals("bottom page border margin")) {
	    this.handleBottomPageBorderMarginProperty(value);
	    return;
        } else if (name.equals("border distance reference")) {
	    this.handleBorderDistanceReferenceProperty(value);
	    return;
        } else if (name.equals("page vertical alignment")) {
	    this.handlePageVerticalAlignmentProperty(value);
	    return;
        } else if (name.equals("page numbering style")) {
	    this.handlePageNumberingStyleProperty(value);
	    return;
        } else if (name.equals("page starting number")) {
	    this.handlePageStartingNumberProperty(value);
	    return;
        } else if (name.equals("restart page numbering")) {
	    this.handleRestartPageNumberingProperty(value);
	    return;
        } else if (name.equals("paper size")) {
	    this.handlePaperSizeProperty(value);
	    return;
        } else if (name.equals("paper width")) {
	    this.handlePaperWidthProperty(value);
	    return;
        } else if (name.equals("paper height")) {
	    this.handlePaperHeightProperty(value);
            return;
        } else if (name.equals("header from top")) {
            handleHeaderFromTopProperty(value);
            return;
        } else if (name.equals("footer from bottom")) {
            handleFooterFromBottomProperty(value);
            return;
        } else if (name.equals("field type")) {
            handleFieldTypeProperty(value);
            return;
        } 
    }

    private void handleFooterFromBottomProperty(String value) {
        float distance = NumberUtils.parseFloat(value, -1.0F);
        if (distance < 0 || distance > 1500) {
            return;
        }
        HeaderFooter footerOdd = currentArea.bodyArea.section.getOddFooter();
        if (footerOdd != null) {
            footerOdd.setDistanceFromEdge(distance);
        }
        HeaderFooter footerEven = currentArea.bodyArea.section.getEvenFooter();
        if (footerEven != null) {
            footerEven.setDistanceFromEdge(distance);
        }
    }

    private void handleHeaderFromTopProperty(String value) {
        // Distances outside 0 to 1500, or unparsable, are ignored. Only headers already set on the
        // section move.
        float distance = NumberUtils.parseFloat(value, -1.0F);
        if (distance < 0 || distance > 1500) {
            return;
        }
        HeaderFooter headerOdd = currentArea.bodyArea.section.getOddHeader();
        if (headerOdd != null) {
            headerOdd.setDistanceFromEdge(distance);
        }
        HeaderFooter headerEven = currentArea.bodyArea.section.getEvenHeader();
        if (headerEven != null) {
            headerEven.setDistanceFromEdge(distance);
        }
    }

    /**
     * Given on a table, a cell border setting is parked in the table's cell formats under the
     * plain border name. applyStackFormats later replays it on each cell through
     * handleLeftBorderStyleProperty. Unknown styles and elements other than a table are ignored;
     * the other cell border handlers below follow the same rule.
     */
    private void handleLeftCellBorderStyleProperty(OutputElementType element, String value, Object hint) {
    	String val = this.getBorderStyle(value);
    	if (val == null)
    		return;

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("left border style", new Value("", value)));
            }
        }
    }

    private void handleBottomCellBorderStyleProperty(OutputElementType element, String value, Object hint) {
    	String val = this.getBorderStyle(value);
    	if (val == null)
    		return;

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("bottom border style", new Value("", value)));
            }
        }
    }

    private void handleRightCellBorderStyleProperty(OutputElementType element, String value, Object hint) {
    	String val = this.getBorderStyle(value);
    	if (val == null)
    		return;

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("right border style", new Value("", value)));
            }
        }
    }

    private void handleTopCellBorderStyleProperty(OutputElementType element, String value, Object hint) {
    	String val = this.getBorderStyle(value);
    	if (val == null)
    		return;

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("top border style", new Value("", value)));
            }
        }
    }

    private void handleAllCellBordersStyleProperty(OutputElementType element, String value, Object hint) {
    	String val = this.getBorderStyle(value);
    	if (val == null)
    		return;

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("all borders style", new Value("", value)));
            }
        }
    }

    private void handleLeftCellBorderWidthProperty(OutputElementType element, String value, Object hint) {
    	double borderWidth = NumberUtils.parseDouble(value, -1.0);
    	if(borderWidth < 0){
    		return;
    	}

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("left border width", new Value("", value)));
            }
        }
    }

    private void handleBottomCellBorderWidthProperty(OutputElementType element, String value, Object hint) {
    	double borderWidth = NumberUtils.parseDouble(value, -1.0);
    	if(borderWidth < 0){
    		return;
    	}

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("bottom border width", new Value("", value)));
            }
        }
    }

    private void handleRightCellBorderWidthProperty(OutputElementType element, String value, Object hint) {
        double borderWidth = NumberUtils.parseDouble(value, -1.0);
        if (borderWidth < 0) {
            return;
        }

        if (element == OutputElementType.table) {
            if (this.formatsStack.size() > 0) {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                        new Property("right border width", new Value("", value)));
            }
        }
    }

    private void handleTopCellBorderWidthProperty(OutputElementType element, String value, Object hint) {
    	double borderWidth = NumberUtils.parseDouble(value, -1.0);
    	if(borderWidth < 0){
    		return;
    	}

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("top border width", new Value("", value)));
            }
        }
    }

    private void handleAllCellBordersWidthProperty(OutputElementType element, String value, Object hint) {
    	double borderWidth = NumberUtils.parseDouble(value, -1.0);
    	if(borderWidth < 0){
    		return;
    	}

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("all borders width", new Value("", value)));
            }
        }
    }

    private void handleLeftCellBorderColorProperty(OutputElementType element, String value, Object hint) {
        Color color = this.getColor(value);
    	if (color == null)
    		return;

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("left border color", new Value("", value)));
            }
        }
    }

	private void handleBottomCellBorderColorProperty(OutputElementType element, String value, Object hint) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		
		if (element == OutputElementType.table && formatsStack.size() > 0) {
			formatsStack.peek().cellFormatInfo.addProperty(new Property("bottom border color", new Value("", value)));
		}
	}

	private void handleRightCellBorderColorProperty(OutputElementType element, String value, Object hint) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		
		if (element == OutputElementType.table && formatsStack.size() > 0) {
			formatsStack.peek().cellFormatInfo.addProperty(new Property("right border color", new Value("", value)));
		}
	}

	private void handleTopCellBorderColorProperty(OutputElementType element, String value, Object hint) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		
		if (element == OutputElementType.table && formatsStack.size() > 0) {
			formatsStack.peek().cellFormatInfo.addProperty(new Property("top border color", new Value("", value)));
		}
	}

	private void handleAllCellBordersColorProperty(OutputElementType element, String value, Object hint) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		
		if (element == OutputElementType.table && formatsStack.size() > 0) {
			formatsStack.peek().cellFormatInfo.addProperty(new Property("all borders color", new Value("", value)));
		}
	}

	// the border distance reference has no effect on the PDF output
	private void handleBorderDistanceReferenceProperty(String value) {
		if (value.equalsIgnoreCase("text edge")) {
		} else if (value.equalsIgnoreCase("page edge")) {
		}
	}

	private void handleBottomPageBorderMarginProperty(String value)  {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
		
		Section section = currentArea.bodyArea.section;
		section.getPageSetup().getPageBorderMargin().setBottom(val);
	}

	private void handleTopPageBorderMarginProperty(String value)  {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
		
		Section section = currentArea.bodyArea.section;
		section.getPageSetup().getPageBorderMargin().setTop(val);
	}

	private void handleRightPageBorderMarginProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
		
		Section section = currentArea.bodyArea.section;
		section.getPageSetup().getPageBorderMargin().setRight(val);
	}

	private void handleAllPageBordersMarginProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
		
		Section section = currentArea.bodyArea.section;
		section.getPageSetup().getPageBorderMargin().setLeft(val);
		section.getPageSetup().getPageBorderMargin().setRight(val);
		section.getPageSetup().getPageBorderMargin().setBottom(val);
		section.getPageSetup().getPageBorderMargin().setTop(val);
	}

	private void handleLeftPageBorderMarginProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
		
		Section section = currentArea.bodyArea.section;
		section.getPageSetup().getPageBorderMargin().setLeft(val);
	}

	private void handlePageVerticalAlignmentProperty(String value) {}

	private void handlePageColorProperty(String value) {
		Color color = getColor(value);
		if (color != null) {
			Section curSection = currentArea.bodyArea.section;
			curSection.setBackgroundColor(color);
		}		
	}

	/**
	 * Height in inches, with A4 for names not listed; handlePaperSizeProperty turns it into
	 * points.
	 */
	private double getPaperHeight(String value) {
		if (value.equalsIgnoreCase("a4")) {
			return 11.69;
		} else if (value.equalsIgnoreCase("a3")) {
			return 16.54;
		} else if (value.equalsIgnoreCase("a5")) {
			return 8.27;
		} else if (value.equalsIgnoreCase("b4")) {
			return 14.33;
		} else if (value.equalsIgnoreCase("b5")) {
			return 10.12;
		} else if (value.equalsIgnoreCase("letter")) {
			return 11.0;
		} else if (value.equalsIgnoreCase("tabloid")) {
			return 17.0;
		} else if (value.equalsIgnoreCase("legal")) {
			return 14.0;
		} 
		
		return 11.69;
	}

	private double getPaperWidth(String value) {
		if (value.equalsIgnoreCase("a4")) {
			return 8.27;
		} else if (value.equalsIgnoreCase("a3")) {
			return 11.69;
		} else if (value.equalsIgnoreCase("a5")) {
			return 5.83;
		} else if (value.equalsIgnoreCase("b4")) {
			return 10.12;
		} else if (value.equalsIgnoreCase("b5")) {
			return 7.17;
		} else if (value.equalsIgnoreCase("letter")) {
			return 8.5;
		} else if (value.equalsIgnoreCase("tabloid")) {
			return 11.0;
		} else if (value.equalsIgnoreCase("legal")) {
			return 8.5;
		} 
			
		return 8.27;		
	}

	private void handlePaperSizeProperty(String value) {
		Section curSection = currentArea.bodyArea.section;
        double height = getPaperHeight(value);
        double width = getPaperWidth(value);
		if (height > 0.) {
			// Inches times 72 points: A4's 11.69 inches give 841.68 points.
			curSection.getPageSetup().setPageHeight((float)height * 72.0f);
		}
		if (width > 0.) {
			curSection.getPageSetup().setPageWidth((float)width * 72.0f);
		}
	}

	private void handlePaperWidthProperty(String value) {
		Section curSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, 0.f);
		if (val > 0.) {
			curSection.getPageSetup().setPageWidth(val);
		}
	}

	private void handlePaperHeightProperty(String value) {
		Section curSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, 0.f);
		if (val > 0.) {
			curSection.getPageSetup().setPageHeight(val);
		}
	}

	private void handleFieldTypeProperty(String value) {
		// Only page number and total pages fields are written; other field types are ignored.
		if (value.equalsIgnoreCase("page number")) {
			insertPageField();
		} else if (value.equalsIgnoreCase("total pages number")) {
			insertTotalPagesNumberField();
		}
	}

	private void insertTotalPagesNumberField() {
		// Written into the innermost Text as a new segment, or replaces the innermost Segment's
		// content.
		String val = "$P";
		Stack<PdfElement> contextStack = getContextStack();
		Text text = null;
		Segment seg = null;
		int index = 0;
		int size = contextStack.size();
		for (index = size - 1; index >= 0; --index) {
			PdfElement element = contextStack.get(index);
			if (element.type.equals(PDF_TEXT)) {
				text = (Text)element.pdfElementBase;
				break;
			}
			if (element.type.equals(PDF_SEGMENT)) {
				seg = (Segment)element.pdfElementBase;
				break;
			}
		}
		
		if (text != null) {
			Segment segment = new Segment(text, val);
			text.getSegments().add(segment);
		} else if (seg != null) {
			seg.setContent(val);
		}
	}

	private void insertPageField() {
		String val = "$p";
		Stack<PdfElement> contextStack = getContextStack();
		Text text = null;
		Segment seg = null;
		int index = 0;
		int size = contextStack.size();
		for (index = size - 1; index >= 0; --index) {
			PdfElement element = contextStack.get(index);
			if (element.type.equals(PDF_TEXT)) {
				text = (Text)element.pdfElementBase;
				break;
			}
			if (element.type.equals(PDF_SEGMENT)) {
				seg = (Segment)element.pdfElementBase;
				break;
			}
		}
		
		if (text != null) {
			Segment segment = new Segment(text, val);
			text.getSegments().add(segment);
		} else if (seg != null) {
			seg.setContent(val);
		}
	}

	private void handleRestartPageNumberingProperty(String value) {}

	private void handlePageStartingNumberProperty(String value) {}

	private void handlePageNumberingStyleProperty(String value) {}

    private void handleBottomPageMarginProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
   
		Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getMargin().setBottom(val);
      
    }

    private void handleTopPageMarginProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getMargin().setTop(val);        
    }

    private void handleRightPageMarginProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getMargin().setRight(val);
    }

    private void handleAllPageMarginsProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getMargin().setLeft(val);
        currentSection.getPageSetup().getMargin().setRight(val);
        currentSection.getPageSetup().getMargin().setTop(val);
        currentSection.getPageSetup().getMargin().setBottom(val);
    }

    private void handleLeftPageMarginProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getMargin().setLeft(val);
    }

	private void handleLeftPageBorderWidthProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Left);
        currentSection.getPageSetup().getPageBorder().getLeft().setLineWidth(val);
	}

	private void handleBottomPageBorderWidthProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Bottom);
        currentSection.getPageSetup().getPageBorder().getBottom().setLineWidth(val);
	}

	private void handleRightPageBorderWidthProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Right);
		currentSection.getPageSetup().getPageBorder().getRight().setLineWidth(val);
	}

	private void handleAllPageBordersWidthProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.All);
		currentSection.getPageSetup().getPageBorder().getTop().setLineWidth(val);
		currentSection.getPageSetup().getPageBorder().getBottom().setLineWidth(val);
		currentSection.getPageSetup().getPageBorder().getRight().setLineWidth(val);
		currentSection.getPageSetup().getPageBorder().getLeft().setLineWidth(val);
	}

	private void handleTopPageBorderWidthProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Top);
		currentSection.getPageSetup().getPageBorder().getTop().setLineWidth(val);
	}

	private void handleLeftPageBorderColorProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		Color color = getColor(value);
		if (color != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Left);
			currentSection.getPageSetup().getPageBorder().getLeft().setColor(color);
		}
	}

	private void handleBottomPageBorderColorProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		Color color = getColor(value);
		if (color != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Bottom);
			currentSection.getPageSetup().getPageBorder().getBottom().setColor(color);
		}
	}

	private void handleRightPageBorderColorProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		Color color = getColor(value);
		if (color != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Right);
			currentSection.getPageSetup().getPageBorder().getRight().setColor(color);
		}
	}

	private void handleAllPageBordersColorProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		Color color = getColor(value);
		if (color != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.All);
			currentSection.getPageSetup().getPageBorder().getTop().setColor(color);
			currentSection.getPageSetup().getPageBorder().getLeft().setColor(color);
			currentSection.getPageSetup().getPageBorder().getBottom().setColor(color);
			currentSection.getPageSetup().getPageBorder().getRight().setColor(color);
		}
	}

	private void handleTopPageBorderColorProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		Color color = getColor(value);
		if (color != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Top);
			currentSection.getPageSetup().getPageBorder().getTop().setColor(color);
		}
	}

	private void handleLeftPageBorderStyleProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		String val = getBorderStyle(value);
		if (val != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Left);
			currentSection.getPageSetup().getPageBorder().getLeft().setLineStyle(val);
		}
	}

	private void handleAllPageBordersStyleProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		String val = getBorderStyle(value);
		if (val != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.All);
			currentSection.getPageSetup().getPageBorder().getTop().setLineStyle(val);
			currentSection.getPageSetup().getPageBorder().getRight().setLineStyle(val);
			currentSection.getPageSetup().getPageBorder().getBottom().setLineStyle(val);
			currentSection.getPageSetup().getPageBorder().getLeft().setLineStyle(val);
		}
	}

	private void handleTopPageBorderStyleProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		String val = getBorderStyle(value);
		if (val != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Top);
			currentSection.getPageSetup().getPageBorder().getTop().setLineStyle(val);
		}
	}

	private void handleRightPageBorderStyleProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		String val = getBorderStyle(value);
		if (val != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Right);
			currentSection.getPageSetup().getPageBorder().getRight().setLineStyle(val);
		}
	}

	private void handleBottomPageBorderStyleProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		String val = getBorderStyle(value);
		if (val != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Bottom);
			currentSection.getPageSetup().getPageBorder().getBottom().setLineStyle(val);
		}
	}

	private void handlePageOrientationProperty(String value) {
		if (value.equalsIgnoreCase("portrait") ||
			value.equalsIgnoreCase("landscape")) {
			Section curSection = currentArea.bodyArea.section;
			boolean val = value.equalsIgnoreCase("landscape") ? true: false; 
			curSection.setIsLandscape(val);
		}
	}

	private void handleTargetRegionProperty(String value) {}

	private void handleRegionNameProperty(String value) {}

	private void handleRegionIdProperty(String value) {}

	private void handleImageIndentProperty(String value, Object hint) {
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < -1.f) {
			return;
		}

		
		Image image = null;
		Stack<PdfElement> contextStack = getContextStack();			
		if (hint != null) {
			MarginInfo marginInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText)hint;
			if (pdfStyleForText != null) {
				marginInfo = pdfStyleForText.marginInfo;
				if (marginInfo != null) {
					marginInfo.setLeft(val);
					removePropertyFromCloneFormat(pdfStyleForText, "image indent");
				}
			}
		} else {
			if (contextStack.size() == 0) {
				return;
			}
			
			if (contextStack.peek().type.equals(PDF_IMAGE)) {
				image = (Image)(contextStack.peek().pdfElementBase);
				if (image != null) {					
					image.getMargin().setLeft(val);
				}
			}
		}
	}

	private void handleImageWidthProperty(String value) {	
		Stack<PdfElement> contextStack = getContextStack();			
		int size = contextStack.size();
		if (size == 0) {
			return;
		}
		float val = NumberUtils.parseFloat(value, -1.0f);
		if (val < 0) {
			return;
		}
		
		if (contextStack.peek().type.equals(PDF_IMAGE)) {
			Image image = (Image)contextStack.peek().pdfElementBase;
			image.getImageInfo().setFixWidth(val);
		}
	}

	private void handleImageHeightProperty(String value) {
		Stack<PdfElement> contextStack = getContextStack();			
		int size = contextStack.size();
		if (size == 0) {
			return;
		}
		float val = NumberUtils.parseFloat(value, -1.0f);
		if (val < 0) {
			return;
		}
		
		if (contextStack.peek().type.equals(PDF_IMAGE)) {
			Image image = (Image)contextStack.peek().pdfElementBase;
			image.getImageInfo().setFixHeight(val);
		}
	}

	private void handleImageConstrainProportionsProperty(String value) {}

	private void handleImageAlignmentProperty(String value, Object hint) {
		Stack<PdfElement> contextStack = getContextStack();			
		AlignmentType val = getAlignmentType(value);
		if (val == null) {
			return;
		}
		
		// alignment is only applied to an image on the context stack, not through a hint
		if (hint == null) {
			if (contextStack.size() == 0) {
				return;
			}
			
			if (contextStack.peek().type.equals(PDF_IMAGE)) {
				Image image = (Image)(contextStack.peek().pdfElementBase);
				image.getImageInfo().setAlignment(val);
			}
		}		
	}

	private void handleLeftImageCropProperty(String value) {}

	private void handleRightImageCropProperty(String value) {}

	private void handleTopImageCropProperty(String value) {}

	private void handleAllImageCropsProperty(String value) {}

	private void handleBottomImageCropProperty(String value) {}

	private void handleDirectionProperty(String value) {}

	private void handleParagraphBackgroundColorProperty(String value, Object hint) {

		Segment seg = null;
		Text text = null;
		Table table = null;
		Heading heading = null;

		Color color = getColor(value);
		if (color == null)
			return;

		Stack<PdfElement> contextStack = getContextStack();
		if (hint != null) {
			TextInfo textInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
			if (pdfStyleForText != null) {
				textInfo = pdfStyleForText.textInfo;
				textInfo.setBackGroundColor(color);
			    removePropertyFromCloneFormat(pdfStyleForText, "paragraph background color");
			}
		} else {
			if (contextStack.size() == 0) {
				return;
			}

			if ((contextStack.peek().type.equals(PDF_TEXT)) ||
					(contextStack.peek().type.equals(PDF_PARAGRAPH))) {
				text = (Text) contextStack.peek().pdfElementBase;
				text.getTextInfo().setBackGroundColor(color);
				
				// Properties given on a paragraph are also recorded in its Formats entry, so texts
				// inside inherit them; the text handlers below do the same.
				if ((formatsStack.size() > 0) 
				&& (contextStack.peek().type.equals(PDF_PARAGRAPH))) {
					formatsStack.peek().fontFormatInfo
							.addProperty(new Property("text background color", new Value(
									"",value)));
				}
			} else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
				seg = (Segment) contextStack.peek().pdfElementBase;
				seg.getTextInfo().setBackGroundColor(color);
			} else if (contextStack.peek().type.equals(PDF_TABLE)) {
				table = (Table) contextStack.peek().pdfElementBase;
				table.getDefaultCellTextInfo().setBackGroundColor(color);
			} else if (contextStack.peek().type.equals(PDF_ROW)) {
				if (formatsStack.size() > 0) {
					formatsStack.peek().fontFormatInfo
							.addProperty(new Property("paragraph background color", new Value(
									"",value)));
				}
			} else if (contextStack.peek().type.equals(PDF_CELL)) {
				if (formatsStack.size() > 0) {
					formatsStack.peek().fontFormatInfo
							.addProperty(new Property("paragraph background color", new Value(
									"",value)));
				}
			} else if (contextStack.peek().type.equals(PDF_HEADING)) {
				heading = ((Heading) contextStack.peek().pdfElementBase);
				heading.getTextInfo().setBackGroundColor(color);
			}
		}

	}

	private void handleTextBackgroundColorProperty(String value, Object hint) {
		Segment seg = null;
		Text text = null;
		Table table = null;
		Heading heading = null;

		Color color = getColor(value);
		if (color == null)
			return;
		Stack<PdfElement> contextStack = getContextStack();
		if (hint != null) {
			TextInfo textInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
			if (pdfStyleForText != null) {
				textInfo = pdfStyleForText.textInfo;
				textInfo.setBackGroundColor(color);
			    removePropertyFromCloneFormat(pdfStyleForText, "text background color");
			}
		} else {
			if (contextStack.size() == 0) {
				return;
			}
			if ((contextStack.peek().type.equals(PDF_TEXT)) ||
				(contextStack.peek().type.equals(PDF_PARAGRAPH))) {
				text = (Text) contextStack.peek().pdfElementBase;
				text.getTextInfo().setBackGroundColor(color);
				handleTextProperty("text background color",value);

			} else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
				seg = (Segment) contextStack.peek().pdfElementBase;
				seg.getTextInfo().setBackGroundColor(color);
				handleTextProperty("text background color",value);
			} else if (contextStack.peek().type.equals(PDF_TABLE)) {
				table = (Table) contextStack.peek().pdfElementBase;
				table.getDefaultCellTextInfo().setBackGroundColor(color);
			} else if (contextStack.peek().type.equals(PDF_ROW)) {
				if (formatsStack.size() > 0) {
					formatsStack.peek().fontFormatInfo
							.addProperty(new Property("text background color", new Value(
									"",value)));
				}
			} else if (contextStack.peek().type.equals(PDF_CELL)) {
				// PDF_CELL
				if (formatsStack.size() > 0) {
					formatsStack.peek().fontFormatInfo
							.addProperty(new Property("text background color", new Value(
									"",value)));
				}
			} else if (contextStack.peek().type.equals(PDF_HEADING)) {
				heading = ((Heading) contextStack.peek().pdfElementBase);
				heading.getTextInfo().setBackGroundColor(color);
			}
		}
	}

	private void handleWordSpacingProperty(String value, Object hint) {
		Stack<PdfElement> contextStack = getContextStack();
		Segment seg = null;
		Text text = null;
		Table table = null;
		Heading heading = null;

		float val = NumberUtils.parseFloat(value, -1);
		if (val < 0)
			return;

		if (hint != null) {
			TextInfo textInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
			if (pdfStyleForText != null) {
				textInfo = pdfStyleForText.textInfo;
				textInfo.setWordSpacing(val);
			    removePropertyFromCloneFormat(pdfStyleForText, "word spacing");
			}
		} else {
			if (contextStack.size() == 0) {
				return;
			}

			if ((contextStack.peek().type.equals(PDF_TEXT)) ||
				(contextStack.peek().type.equals(PDF_PARAGRAPH))) {
				text = (Text) contextStack.peek().pdfElementBase;
				text.getTextInfo().setWordSpacing(val);
				handleParagraphProperty("word space", value);
			} else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
				seg = (Segment) contextStack.peek().pdfElementBase;
				seg.getTextInfo().setWordSpacing(val);

			} else if (contextStack.peek().type.equals(PDF_TABLE)) {
				table = (Table) contextStack.peek().pdfElementBase;
				table.getDefaultCellTextInfo().setWordSpacing(val);
			} else if (contextStack.peek().type.equals(PDF_ROW)) {
				if (formatsStack.size() > 0) {
					formatsStack.peek().fontFormatInfo
							.addProperty(new Property("word spacing", new Value(
									"",value)));
				}
			} else if (contextStack.peek().type.equals(PDF_CELL)) {
				// PDF_CELL
				if (formatsStack.size() > 0) {
					formatsStack.peek().fontFormatInfo
							.addProperty(new Property("word spacing", new Value(
									"",value)));
				}
			} else if (contextStack.peek().type.equals(PDF_HEADING)) {
				heading = ((Heading) contextStack.peek().pdfElementBase);
				heading.getTextInfo().setWordSpacing(val);
			}
		}
	}

	// Set line spacing, e.g. 1.0
	private void handleMultipleLineSpacingProperty(String value, Object hint) {

		Segment seg = null;
		Text text = null;
		Table table = null;
		Heading heading = null;
		
		// Values outside 0 to 130, or unparsable, are ignored. The kept value is multiplied by
		// ten, so 1.5 becomes 15.
		float val = NumberUtils.parseFloat(value, -1);
		if ((val < 0) || (val > 130)) {
			return;
		}
		// Convert to 1.0 format to 10.0 format
		val = val * 10;

		Stack<PdfElement> contextStack = getContextStack();
		if (hint != null) {
			TextInfo textInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
			if (pdfStyleForText != null) {
				textInfo = pdfStyleForText.textInfo;
				textInfo.setLineSpacing(val);
			    removePropertyFromCloneFormat(pdfStyleForText, "multiple line spacing");
			}
		} else {
			if (contextStack.size() == 0) {
				return;
			}
			if ((contextStack.peek().type.equals(PDF_TEXT)) ||
				(contextStack.peek().type.equals(PDF_PARAGRAPH))) {
			    text = (Text) contextStack.peek().pdfElementBase;
			    text.getTextInfo().setLineSpacing(val);
			    handleParagraphProperty("multiple line spacing", value);
			} else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
				seg = (Segment) contextStack.peek().pdfElementBase;
				seg.getTextInfo().setLineSpacing(val);
			} else if (contextStack.peek().type.equals(PDF_CELL)) {
				// PDF_CELL
				if (formatsStack.size() > 0) {
					formatsStack.peek().fontFormatInfo
							.addProperty(new Property("multiple line spacing", new Value(
									"",value)));
				}
			} else if (contextStack.peek().type.equals(PDF_TABLE)) {
				table = (Table) contextStack.peek().pdfElementBase;
				table.getDefaultCellTextInfo().setLineSpacing(val);
			} else if (contextStack.peek().type.equals(PDF_ROW)) {
				if (formatsStack.size() > 0) {
					formatsStack.peek().fontFormatInfo
							.addProperty(new Property("multiple line spacing", new Value(
									"",value)));
				}
			} else if (contextStack.peek().type.equals(PDF_HEADING)) {
				heading = ((Heading) contextStack.peek().pdfElementBase);
				heading.getTextInfo().setLineSpacing(val);
			}
		}
	}

	private void handleAfterSpacingProperty(String value, Object hint) {

		handleBottomBorderMarginProperty(hint, value);
		handleParagraphProperty("after spacing", value);
	}

	private void handleBeforeSpacingProperty(String value, Object hint) {

		handleTopBorderMarginProperty(hint, value);
		handleParagraphProperty("before spacing", value);
	}

	private void handlePageBreakAfterProperty(FormatInfo format) {

		if (format == null)
			return;
		Property prop = PropertyUtils.findPropertyDeep(format, "page break after");
		if (prop != null) {
			if ((prop.getValue() != null)
					&& (prop.getValue().getRawValue().equalsIgnoreCase("true"))) {
				// The new section is appended at the end of the document, not after the current
				// one. A failure is logged and output stays in the current section.
				try {
					// Add a new section
					currentArea.bodyArea.section = pdf.getSections().add();
				} catch (AsposeBaseException e) {
					RPELog.getInstance().logMessage("3246", null, e, Messages.getInstance());
				}
			}
		}
	}

	/** Page break before text or table or heading */
	private void handlePageBreakBeforeProperty(String value, Object hint) {

		try {
			// Add a new section
			currentArea.bodyArea.section = pdf.getSections().add();
		} catch (AsposeBaseException e) {
			RPELog.getInstance().logMessage("3247", null, e, Messages.getInstance());
		}

	}

	private void handleOutsideMirrorIndentProperty(String value) { 
		// This property is not applicable to PDF
	}

	private void handleInsideMirrorIndentProperty(String value) { 
		// This property is not applicable to PDF
	}

	private void handleRightIndentProperty(String value, Object hint) {
		// Unparsable values set the indent to 0.
		float val = NumberUtils.parseFloat(value, 0);
		Text text = null;
		Heading heading = null;

		Stack<PdfElement> contextStack = getContextStack();
		if (hint != null) {
			MarginInfo marginInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
			if (pdfStyleForText != null) {
				marginInfo = pdfStyleForText.marginInfo;
				if (marginInfo != null) {
					marginInfo.setRight(val);
				    removePropertyFromCloneFormat(pdfStyleForText, "right indent");
				}
			}
		} else {
			if (contextStack.size() == 0) {
				return;
			}

			if ((contextStack.peek().type.equals(PDF_TEXT)) ||
				(contextStack.peek().type.equals(PDF_PARAGRAPH))) {
				text = (Text) contextStack.peek().pdfElementBase;
				if (text != null) {
					text.getMargin().setRight(val);
				}
				handleParagraphProperty("right indent", value);

			} else if (contextStack.peek().type.equals(PDF_HEADING)) {
				heading = ((Heading) contextStack.peek().pdfElementBase);
				if (heading != null) {
					heading.getMargin().setRight(val);
				}
			}
		}

	}

	private void handleLeftIndentProperty(String value, Object hint) {
		float val = NumberUtils.parseFloat(value, 0);
		Text text = null;
		Heading heading = null;

		Stack<PdfElement> contextStack = getContextStack();
		if (hint != null) {
			MarginInfo marginInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
			if (pdfStyleForText != null) {
				marginInfo = pdfStyleForText.marginInfo;
				if (marginInfo != null) {
					marginInfo.setLeft(val);
				    removePropertyFromCloneFormat(pdfStyleForText, "left indent");
				}
			}
		} else {
			if (contextStack.size() == 0) {
				return;
			}

			if ((contextStack.peek().type.equals(PDF_TEXT)) ||
				(contextStack.peek().type.equals(PDF_PARAGRAPH))) {
				text = (Text) contextStack.peek().pdfElementBase;
				if (text != null) {
					text.getMargin().setLeft(val);
				}
				handleParagraphProperty("left indent", value);
				// Also recorded as image indent, so images in this paragraph follow its left
				// indent; this applies only while mustSave is set.
				handleImageProperty("image indent", value);

			} else if (contextStack.peek().type.equals(PDF_HEADING)) {
				heading = ((Heading) contextStack.peek().pdfElementBase);
				if (heading != null) {
					heading.getMargin().setLeft(val);
				}
			}
		}
	}

	private void handleHangingIndentProperty(String value, Object hint) {
		Text text = null;
		Heading heading = null;
		Stack<PdfElement> contextStack = getContextStack();
		float val = NumberUtils.parseFloat(value, -1);
		if (val < 0)
			return;

		// Convert to negative
		float valNegative = -val;

		// Only applied directly to the element on the context stack
		if (hint == null) {
			if (contextStack.size() == 0) {
				return;
			}
			if ((contextStack.peek().type.equals(PDF_TEXT)) ||
				(contextStack.peek().type.equals(PDF_PARAGRAPH))) {
				text = (Text) contextStack.peek().pdfElementBase;
				// The first line moves left by val while the left margin moves right by val, so
				// the first line stays put and the rest hang. With margin 10 and hanging 20, the
				// margin becomes 30 and the first line starts at 10.
				text.setFirstLineIndent(valNegative);
				if (text.getMargin() != null) {
					float leftIndent = text.getMargin().getLeft();
					text.getMargin().setLeft(leftIndent + val);
				}
				handleParagraphProperty("hanging indent", value);
			} else if (contextStack.peek().type.equals(PDF_HEADING)) {
				heading = ((Heading) contextStack.peek().pdfElementBase);
				heading.setFirstLineIndent(valNegative);
				if (heading.getMargin() != null) {
					float leftIndent = heading.getMargin().getLeft();
					heading.getMargin().setLeft(leftIndent + val);
				}
			}
		}
	}

	private void handleFirstLineIndentProperty(String value, Object hint) {
		Text text = null;
		Heading heading = null;
		Stack<PdfElement> contextStack = getContextStack();
		float val = NumberUtils.parseFloat(value, -1);
		if (val < 0)
			return;

		// Only applied directly to the element on the context stack
		if (hint == null) {
			if (contextStack.size() == 0) {
				return;
			}
			if ((contextStack.peek().type.equals(PDF_TEXT)) ||
				(contextStack.peek().type.equals(PDF_PARAGRAPH))) {
				text = (Text) contextStack.peek().pdfElementBase;
				text.setFirstLineIndent(val);
				handleParagraphProperty("first line indent", value);

			} else if (contextStack.peek().type.equals(PDF_HEADING)) {
				heading = ((Heading) contextStack.peek().pdfElementBase);
				heading.setFirstLineIndent(val);
			}
		}
	}

	private void handleTightWrapProperty(String value) { 
		// This property is not applicable to PDF
	}

	private void handleParagraphOutlineLevelProperty(String value) { 
		// This property is not applicable to PDF
	}

	private void handleParagraphAlignmentProperty(String value, Object hint) {
		Text text = null;
		Heading heading = null;
		Stack<PdfElement> contextStack = getContextStack();

		AlignmentType alignmentType = getAlignmentType(value);
		if (alignmentType == null)
			return;

		if (hint != null) {
			TextInfo textInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
			if (pdfStyleForText != null) {
				textInfo = pdfStyleForText.textInfo;
				textInfo.setAlignmentType(alignmentType);
				removePropertyFromCloneFormat(pdfStyleForText, "paragraph alignment");
			}
		} else {
			if (contextStack.size() == 0) {
				return;
			}
			if ((contextStack.peek().type.equals(PDF_TEXT)) ||
				(contextStack.peek().type.equals(PDF_PARAGRAPH))) {
				text = (Text) contextStack.peek().pdfElementBase;
				text.getTextInfo().setAlignmentType(alignmentType);
				
				handleParagraphProperty("paragraph alignment", value);
				
				// Image allignment depends on paragraph allignment 
				handleImageProperty("image alignment", value);
			} else if (contextStack.peek().type.equals(PDF_HEADING)) {
				heading = ((Heading) contextStack.peek().pdfElementBase);
				heading.getTextInfo().setAlignmentType(alignmentType);
			}
		}
	}

	private void handleCellForegroundDensityProperty(String value) { 
		// This property is not applicable to PDF	
	}

	private void handleCellForegroundColorProperty(String value) { 
		// This property is not applicable to PDF	
	}

	private void handleCellBackgroundColorProperty(String value) {
		Cell cell = null;

		Color color = getColor(value);
		if (color == null)
			return;

		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0) {
			return;
		}
		if (contextStack.peek().type.equals(PDF_CELL)) {
			cell = (Cell) contextStack.peek().pdfElementBase;
		}

		if (cell != null)
			cell.setBackGroundColor(color);
	}

	private void handleCellWidthProperty(String value) {

		double val = NumberUtils.parseFloat(value, -1);
		if (val < 0)
			return;

		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0) {
			return;
		}
		
		// Recorded per table and 1-based column, and applied when the table ends.
		cellWidthDataArray.add(new CellWidthData(val, session.getTableData().getTable(), session.getTableData().getCell()));
	}

	private void handleCellVerticalMergeProperty(String value) {
		// This property is not handled for PDF
	}

	private void handleCellHorizontalMergeProperty(String value) { 
		// This property is not applicable to PDF
	}

	private void handleCellSpacingProperty(String value) {
		// This property is not handled for PDF
	}

	/* Precondition: Allowed values - "top center", "top right",
	 *  "top left","center", "center left", "center right", "bottom center", "bottom left", "bottom right
	 */
	private String getVerticalAlignment(String value) {

		// "top right" gives Top; plain "center" is Center in both directions.
		String vAlign = null;
		if ((value.equalsIgnoreCase("top center")) || (value
				.equalsIgnoreCase("top right")) || (value
				.equalsIgnoreCase("top left"))) {
			vAlign = "Top";

		} else if ((value.equalsIgnoreCase("center")) || (value
				.equalsIgnoreCase("center left")) || (value
				.equalsIgnoreCase("center right"))) {
			vAlign = "Center";

		} else if ((value.equalsIgnoreCase("bottom center")) || (value
				.equalsIgnoreCase("bottom left")) || (value
				.equalsIgnoreCase("bottom right"))) {
			vAlign = "Bottom";
		}

		return vAlign;
	}

	/* Precondition: Allowed values - "top center", "top right", 
	 * "top left","center", "center left", "center right", "bottom center", "bottom left", "bottom right
	 */
	private AlignmentType getHorizontalAlignment(String value) {
		AlignmentType hAlign = null;
		if ((value.equalsIgnoreCase("center right")) || (value
				.equalsIgnoreCase("top right")) || (value
				.equalsIgnoreCase("bottom right"))) {
			hAlign = AlignmentType.Right;

		} else if ((value.equalsIgnoreCase("center left")) || (value
				.equalsIgnoreCase("top left")) || (value
				.equalsIgnoreCase("bottom left"))) {
			hAlign = AlignmentType.Left;

	    } else if ((value.equalsIgnoreCase("top center")) || (value
				.equalsIgnoreCase("center")) || (value
				.equalsIgnoreCase("bottom center"))) {
			hAlign = AlignmentType.Center;
		}

		return hAlign;
	}

	private void handleCellAlignmentProperty(String value, Object hint) 
	{
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0) return;
		
		// Values naming only one direction, e.g. "left", give null here and are ignored.
		String vAlign = getVerticalAlignment(value);
		AlignmentType hAlign = getHorizontalAlignment(value);
		
		// The value combines both the vertical and the horizontal alignment.
		
		if (vAlign == null || hAlign == null) return;
		
		Cell cell = null;
		Table table = null;
		// On a cell, the vertical part goes to the cell and the horizontal part to the cell's
		// paragraph formats, which paragraphs inside inherit. On a table, the horizontal part
		// becomes the default and the whole value is parked for each cell.
		if (contextStack.peek().type.equals(PDF_CELL))
		{
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.setVerticalAlignment(vAlign);
			if (formatsStack.size() > 0)
			{
				String horizAlignment = "";
				if (hAlign.equals(AlignmentType.Center))
					horizAlignment = "center";
				if (hAlign.equals(AlignmentType.Left))
					horizAlignment = "left";
				if (hAlign.equals(AlignmentType.Right))
					horizAlignment = "right";
				formatsStack.peek().paragraphFormatInfo.addProperty(new Property("paragraph alignment", new Value("", horizAlignment)));
			}
		}
		else if (contextStack.peek().type.equals(PDF_TABLE))
		{
			table = (Table)contextStack.peek().pdfElementBase;
			table.getDefaultCellTextInfo().setAlignmentType(hAlign);
			if (formatsStack.size() > 0)
			{
				formatsStack.peek().cellFormatInfo.addProperty(new Property("cell alignment", new Value("", value)));
			}
		}
	}

	private void handleTableAutoFitToWindowProperty(String value) 
	{
	}

	private void handleTableAutoFitToContentsProperty(String value, Object hint) 
	{
	}

	private void handleTableIndentProperty(String value) 
	{
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0) return;
		
		Table table = null;
		float val = NumberUtils.parseFloat(value, 0.0f);
		if (contextStack.peek().type.equals(PDF_TABLE))
		{
			table = (Table)contextStack.peek().pdfElementBase;
			// The value is in inches: 0.5 gives 36 points.
			table.getMargin().setLeft(72*val);
		}
	}

	private AlignmentType getAlignmentType(String value)
	{
		if (value.equalsIgnoreCase("center"))
			return AlignmentType.Center;
		if (value.equalsIgnoreCase("right"))
			return AlignmentType.Right;
		if (value.equalsIgnoreCase("left"))
			return AlignmentType.Left;
		if (value.equalsIgnoreCase("justify"))
			return AlignmentType.Justify;
		if (value.equalsIgnoreCase("distributed"))
			return null;
		return null;
	}

	private void handleTableAlignmentProperty(String value) 
	{
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0) return;
		
		Table table = null;
		AlignmentType val = getAlignmentType(value);
		if (val == null) return;
		if (contextStack.peek().type.equals(PDF_TABLE))
		{
			table = (Table)contextStack.peek().pdfElementBase;
			table.setHorizontalAlignment(val);
		}
	}

	private void handleTableHeightProperty(String value) 
	{
	}

	private void handleTableWidthProperty(String value) 
	{
	}

	private void handleMasterpageProperty(String value) 
	{
	}

	private void handleCellTextLeftPadding(String value) 
	{
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0) return;
		
		Cell cell = null;
		Table table = null;
		float val = NumberUtils.parseFloat(value, -1.0f);
		if (val < 0)
			return;
		
		if (contextStack.peek().type.equals(PDF_CELL))
		{
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.getPadding().setLeft(val);
		}
		else if (contextStack.peek().type.equals(PDF_TABLE))
		{
			table = (Table)contextStack.peek().pdfElementBase;
			table.getDefaultCellPadding().setLeft(val);
		}
	}

	private void handleCellTextRightPadding(String value) 
	{
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0) return;
		
		Cell cell = null;
		Table table = null;
		float val = NumberUtils.parseFloat(value, -1.0f);
		if (val < 0)
			return;
		
		if (contextStack.peek().type.equals(PDF_CELL))
		{
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.getPadding().setRight(val);
		}
		else if (contextStack.peek().type.equals(PDF_TABLE))
		{
			table = (Table)contextStack.peek().pdfElementBase;
			table.getDefaultCellPadding().setRight(val);
		}
	}

	private void handleCellTextBottomPadding(String value) 
	{
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0) return;
		
		Cell cell = null;
		Table table = null;
		float val = NumberUtils.parseFloat(value, -1.0f);
		if (val < 0)
			return;
		
		if (contextStack.peek().type.equals(PDF_CELL))
		{
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.getPadding().setBottom(val);
		}
		else if (contextStack.peek().type.equals(PDF_TABLE))
		{
			table = (Table)contextStack.peek().pdfElementBase;
			table.getDefaultCellPadding().setBottom(val);
		}
	}

	private void handleAllCellTextPaddingsProperty(String value) 
	{
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0) return;
		
		Cell cell = null;
		Table table = null;
		float val = NumberUtils.parseFloat(value, -1.0f);
		if (val < 0)
			return;
		
		if (contextStack.peek().type.equals(PDF_CELL))
		{
			cell = (Cell)contextStack.peek().pdfElementBase;
			if (cell != null)
			{
			cell.getPadding().setTop(val);
			cell.getPadding().setRight(val);
			cell.getPadding().setLeft(val);
			cell.getPadding().setBottom(val);
			}
		}
		else if (contextStack.peek().type.equals(PDF_TABLE))
		{
			table = (Table)contextStack.peek().pdfElementBase;
			if (table != null)
			{
				table.getDefaultCellPadding().setTop(val);
				table.getDefaultCellPadding().setLeft(val);
				table.getDefaultCellPadding().setRight(val);
				table.getDefaultCellPadding().setBottom(val);
			}
		}
	}

	private void handleCellTextTopPadding(String value) 
	{
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0) return;
		
		Cell cell = null;
		Table table = null;
		float val = NumberUtils.parseFloat(value, -1.0f);
		if (val < 0)
			return;
		
		if (contextStack.peek().type.equals(PDF_CELL))
		{
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.getPadding().setTop(val);
		}
		else if (contextStack.peek().type.equals(PDF_TABLE))
		{
			table = (Table)contextStack.peek().pdfElementBase;
			table.getDefaultCellPadding().setTop(val);
		}
	}

	private void handleLeftBorderMarginProperty(Object hint, String value) 
	{
		float val = NumberUtils.parseFloat(value, -1.0f);
		if (val < 0)
			return;
		
		// Left and right margins are capped at 1000 points; top, bottom and all at 1500.
		if (val > 1000)
			val = 1000;
		
		Text text = null;
		Table table = null;
		Cell cell = null;
		Heading heading = null;
		Stack<PdfElement> contextStack = getContextStack();
		if (hint != null)
		{
			MarginInfo marginInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText)hint;
			if (pdfStyleForText != null)
			{
				marginInfo = pdfStyleForText.marginInfo;
				marginInfo.setLeft(val);
				removePropertyFromCloneFormat(pdfStyleForText, "left border margin");
			}
			
		}
		else
		{
			int size = contextStack.size();
			if (size == 0) return;
			
			if (contextStack.peek().type.equals(PDF_TEXT) || contextStack.peek().type.equals(PDF_PARAGRAPH))
			{
				text = (Text)contextStack.peek().pdfElementBase;
				text.getMargin().setLeft(val);
			}
			else if (contextStack.peek().type.equals(PDF_CELL))
			{
				cell = (Cell)contextStack.peek().pdfElementBase;
				cell.getPadding().setLeft(val);
			}
			else if (contextStack.peek().type.equals(PDF_TABLE))
			{
				table = (Table)contextStack.peek().pdfElementBase;
				table.getMargin().setLeft(val);
			}
			else if (contextStack.peek().type.equals(PDF_HEADING))
			{
				heading = (Heading)contextStack.peek().pdfElementBase;
				heading.getMargin().setLeft(val);
			}
		}
	}

	private void handleBottomBorderMarginProperty(Object hint, String value) 
	{
		float val = NumberUtils.parseFloat(value, -1.0f);
		if (val < 0)
			return;
		if (val > 1500)
			val = 1500;
		
		Text text = null;
		Table table = null;
		Cell cell = null;
		Heading heading = null;
		Stack<PdfElement> contextStack = getContextStack();
		if (hint != null)
		{
			MarginInfo marginInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText)hint;
			if (pdfStyleForText != null)
			{
				marginInfo = pdfStyleForText.marginInfo;
				marginInfo.setBottom(val);
				removePropertyFromCloneFormat(pdfStyleForText, "bottom border margin");
			}
			
		}
		else
		{
			int size = contextStack.size();
			if (size == 0) return;
			
			if (contextStack.peek().type.equals(PDF_TEXT) || contextStack.peek().type.equals(PDF_PARAGRAPH))
			{
				text = (Text)contextStack.peek().pdfElementBase;
				text.getMargin().setBottom(val);
			}
			else if (contextStack.peek().type.equals(PDF_CELL))
			{
				cell = (Cell)contextStack.peek().pdfElementBase;
				cell.getPadding().setBottom(val);
			}
			else if (contextStack.peek().type.equals(PDF_TABLE))
			{
				table = (Table)contextStack.peek().pdfElementBase;
				table.getMargin().setBottom(val);
			}
			else if (contextStack.peek().type.equals(PDF_HEADING))
			{
				heading = (Heading)contextStack.peek().pdfElementBase;
				heading.getMargin().setBottom(val);
			}
		}
	}

	private void handleRightBorderMarginProperty(Object hint, String value) 
	{
		float val = NumberUtils.parseFloat(value, -1.0f);
		if (val < 0)
			return;
		if (val > 1000)
			val = 1000;
		
		Text text = null;
		Table table = null;
		Cell cell = null;
		Heading heading = null;
		Stack<PdfElement> contextStack = getContextStack();
		if (hint != null)
		{
			MarginInfo marginInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText)hint;
			if (pdfStyleForText != null)
			{
				marginInfo = pdfStyleForText.marginInfo;
				marginInfo.setRight(val);
				removePropertyFromCloneFormat(pdfStyleForText, "right border margin");
			}
			
		}
		else
		{
			int size = contextStack.size();
			if (size == 0) return;
			
			if (contextStack.peek().type.equals(PDF_TEXT) || contextStack.peek().type.equals(PDF_PARAGRAPH))
			{
				text = (Text)contextStack.peek().pdfElementBase;
				text.getMargin().setRight(val);
			}
			else if (contextStack.peek().type.equals(PDF_CELL))
			{
				cell = (Cell)contextStack.peek().pdfElementBase;
				cell.getPadding().setRight(val);
			}
			else if (contextStack.peek().type.equals(PDF_TABLE))
			{
				table = (Table)contextStack.peek().pdfElementBase;
				table.getMargin().setRight(val);
			}
			else if (contextStack.peek().type.equals(PDF_HEADING))
			{
				heading = (Heading)contextStack.peek().pdfElementBase;
				heading.getMargin().setRight(val);
			}
		}
	}

	private void handleTableBackgroundColorProperty(String value, Object hint) 
	{
		Table table = null;
		Color color = getColor(value);
		if (color == null)
			return;
		// Ignored in style definitions.
		if (hint != null)
			return;
		
		Stack<PdfElement> contextStack = getContextStack();
		if (contextStack.size() == 0) return;
		
		if (contextStack.peek().type.equals(PDF_TABLE))
		{
			table = (Table)contextStack.peek().pdfElementBase;
			table.setBackgroundColor(color);
		}
	}

	private void handleAllBordersMarginProperty(Object hint, String value) 
	{
		float val = NumberUtils.parseFloat(value, -1.0f);
		if (val < 0)
			return;
		if (val > 1500)
			val = 1500;
		
		Text text = null;
		Table table = null;
		Cell cell = null;
		Heading heading = null;
		
		Stack<PdfElement> contextStack = getContextStack();
		if (hint != null)
		{
			MarginInfo marginInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText)hint;
			if (pdfStyleForText != null)
			{
				marginInfo = pdfStyleForText.marginInfo;
				marginInfo.setTop(val);
				marginInfo.setRight(val);
				marginInfo.setLeft(val);
				marginInfo.setBottom(val);
				removePropertyFromCloneFormat(pdfStyleForText, "all borders margin");
			}
			
		}
		else
		{
			int size = contextStack.size();
			if (size == 0) return;
			
			if (contextStack.peek().type.equals(PDF_TEXT) || contextStack.peek().type.equals(PDF_PARAGRAPH))
			{
				text = (Text)contextStack.peek().pdfElementBase;
				text.getMargin().setTop(val);
				text.getMargin().setRight(val);
				text.getMargin().setLeft(val);
				text.getMargin().setBottom(val);
			}
			else if (contextStack.peek().type.equals(PDF_CELL))
			{
				cell = (Cell)contextStack.peek().pdfElementBase;
				cell.getPadding().setTop(val);
				cell.getPadding().setRight(val);
				cell.getPadding().setLeft(val);
				cell.getPadding().setBottom(val);
			}
			else if (contextStack.peek().type.equals(PDF_TABLE))
			{
				table = (Table)contextStack.peek().pdfElementBase;
				table.getMargin().setTop(val);
				table.getMargin().setRight(val);
				table.getMargin().setLeft(val);
				table.getMargin().setBottom(val);
			}
			else if (contextStack.peek().type.equals(PDF_HEADING))
			{
				heading = (Heading)contextStack.peek().pdfElementBase;
				heading.getMargin().setTop(val);
				heading.getMargin().setRight(val);
				heading.getMargin().setLeft(val);
				heading.getMargin().setBottom(val);
			}
			
		}
	}

	private void handleTopBorderMarginProperty(Object hint, String value) 
	{
		float val = NumberUtils.parseFloat(value, -1.0f);
		if (val < 0)
			return;
		if (val > 1500)
			val = 1500;
		
		Text text = null;
		Table table = null;
		Cell cell = null;
		Heading heading = null;
		Stack<PdfElement> contextStack = getContextStack();
		if (hint != null)
		{
			MarginInfo marginInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText)hint;
			if (pdfStyleForText != null)
			{
				marginInfo = pdfStyleForText.marginInfo;
				marginInfo.setTop(val);
				removePropertyFromCloneFormat(pdfStyleForText, "top border margin");
			}
			
		}
		else
		{
			int size = contextStack.size();
			if (size == 0) return;
			
			if (contextStack.peek().type.equals(PDF_TEXT) || contextStack.peek().type.equals(PDF_PARAGRAPH))
			{
				text = (Text)contextStack.peek().pdfElementBase;
				text.getMargin().setTop(val);
			}
			else if (contextStack.peek().type.equals(PDF_CELL))
			{
				cell = (Cell)contextStack.peek().pdfElementBase;
				cell.getPadding().setTop(val);
			}
			else if (contextStack.peek().type.equals(PDF_TABLE))
			{
				table = (Table)contextStack.peek().pdfElementBase;
				table.getMargin().setTop(val);
			}
			else if (contextStack.peek().type.equals(PDF_HEADING))
			{
				heading = (Heading)contextStack.peek().pdfElementBase;
				heading.getMargin().setTop(val);
			}
		}
	}

	/*
	 * Maps a template border style to an Aspose line style, or null when no
	 * border is to be drawn.
	 */
	private String getBorderStyle(String value)
	{
		if (value.equalsIgnoreCase("single"))
		  return "solid";
		if (value.equalsIgnoreCase("dotted"))
		  return "dotted";
		if (value.equalsIgnoreCase("dash small gap") || value.equalsIgnoreCase("dashed"))
		  return "dashed";
		if (value.equalsIgnoreCase("none") || value.equalsIgnoreCase(""))
		  return null;
		return null;
	}

	private void handleLeftBorderStyleProperty(OutputElementType element, String value) 
	{
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0) return;
		
		Cell cell = null;
		Table table = null;

		String lineStyleType = getBorderStyle(value);
		if (lineStyleType != null)
		{
		if (contextStack.peek().type.equals(PDF_CELL))
		{
			if (borders != null)
				borders.leftBorderStyleIsSet = true;
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.getBorder().setBorderSide(BorderSide.Left);
			cell.getBorder().getLeft().setLineStyle(lineStyleType);
		}
		else if (contextStack.peek().type.equals(PDF_TABLE))
		{
			if (borders != null)
				borders.leftBorderStyleIsSet = true;
			table = (Table)contextStack.peek().pdfElementBase;
			table.getBorder().setBorderSide(BorderSide.Left);
			table.getBorder().getLeft().setLineStyle(lineStyleType);
		}
		}
	}

	private void handleBottomBorderStyleProperty(OutputElementType element, String value) 
	{
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0) return;
		
		Cell cell = null;
		Table table = null;

		String lineStyleType = getBorderStyle(value);
		if (lineStyleType != null)
		{
		if (contextStack.peek().type.equals(PDF_CELL))
		{
			if (borders != null)
				borders.bottomBorderStyleIsSet = true;
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.getBorder().setBorderSide(BorderSide.Bottom);
			cell.getBorder().getBottom().setLineStyle(lineStyleType);
		}
		else if (contextStack.peek().type.equals(PDF_TABLE))
		{
			if (borders != null)
				borders.bottomBorderStyleIsSet = true;
			table = (Table)contextStack.peek().pdfElementBase;
			table.getBorder().setBorderSide(BorderSide.Bottom);
			table.getBorder().getBottom().setLineStyle(lineStyleType);
		}
		}
	}

	private void handleRightBorderStyleProperty(OutputElementType element, String value) 
	{
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0) return;
		
		Cell cell = null;
		Table table = null;

		String lineStyleType = getBorderStyle(value);
		if (lineStyleType != null)
		{
		if (contextStack.peek().type.equals(PDF_CELL))
		{
			if (borders != null)
				borders.rightBorderStyleIsSet = true;
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.getBorder().setBorderSide(BorderSide.Right);
			cell.getBorder().getRight().setLineStyle(lineStyleType);
		}
		else if (contextStack.peek().type.equals(PDF_TABLE))
		{
			if (borders != null)
				borders.rightBorderStyleIsSet = true;
			table = (Table)contextStack.peek().pdfElementBase;
			table.getBorder().setBorderSide(BorderSide.Right);
			table.getBorder().getRight().setLineStyle(lineStyleType);
		}
		}
	}

	private void handleCharacterPositionProperty(OutputElementType element, String value, Object hint) {
		Segment seg = null;
		Text text = null;
		Table table = null;
		Heading heading = null;
		Stack<PdfElement> contextStack = getContextStack();
		TextInfo ti = null;
		// -10000 marks an unparsable value, so that exact value is ignored too.
		float val = NumberUtils.parseFloat(value, -10000);
		if (val == -10000)
			return;
		if (hint != null) {
			/*
			 * It's within a style declaration
			 */
			ti = null;
			PdfStyleForText pfs = (PdfStyleForText)hint;
			if (pfs != null) {
				ti = pfs.textInfo;
				ti.setBaseLineOffset(val);
				removePropertyFromCloneFormat(pfs, "character position");
			}
		} else {
			/*
			 * No style declaration.
			 */
			if (contextStack.size() > 0) {
				if (contextStack.peek().type.equals(PDF_TEXT) ||
					contextStack.peek().type.equals(PDF_PARAGRAPH)) {
					/*
					 * Text element
					 */
					text = (Text)contextStack.peek().pdfElementBase;
					ti = text.getTextInfo();
					ti.setBaseLineOffset(val);
					if (formatsStack.size() > 0) {
						/*
						 * Formats is modified only for paragraphs
						 */
						if (contextStack.peek().type.equals(PDF_PARAGRAPH)) {
							formatsStack.peek().fontFormatInfo.addProperty(
								new Property("character position", new Value("", value)));
						}
					}					
				} else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
					/*
					 * Segment element
					 */
					seg = (Segment)contextStack.peek().pdfElementBase;
					ti = seg.getTextInfo();
					ti.setBaseLineOffset(val);
				} else if (contextStack.peek().type.equals(PDF_HEADING)) {
					/*
					 * Heading element
					 */
					heading = (Heading)contextStack.peek().pdfElementBase;
					ti = heading.getTextInfo();
					ti.setBaseLineOffset(val);
				} else if (contextStack.peek().type.equals(PDF_TABLE)) {
					/*
					 * Table element
					 */					
					table = (Table)contextStack.peek().pdfElementBase;
					ti = table.getDefaultCellTextInfo();
					ti.setBaseLineOffset(val);					
				} else if (contextStack.peek().type.equals(PDF_ROW)) {
					/*
					 * Row element
					 */
					if (formatsStack.size() > 0) {
						formatsStack.peek().fontFormatInfo.addProperty(
							new Property("character position", new Value("", value)));
					}
				} else if (contextStack.peek().type.equals(PDF_CELL)) {
					/*
					 * Cell element
					 */
					if (formatsStack.size() > 0) {
						formatsStack.peek().fontFormatInfo.addProperty(
							new Property("character position", new Value("", value)));
					}
				}
			} else {
				if (element.equals(OutputElementType.header) ||
					element.equals(OutputElementType.footer)) {
					if (formatsStack.size() > 0) {
						formatsStack.peek().fontFormatInfo.addProperty(
							new Property("character position", new Value("", value)));
					}
				}
			}
		}
	}

	private void handleNumberingStyleProperty(String value, Object hint) {
		if (value == null)
			return;
		if (value != null && value.length() == 0)
			return;
		Heading heading = null;
		// Unknown numbering styles are ignored, and so are style definitions.
		int headingType = getHeadingType(value);
		if (headingType == -1)
			return;
		Stack<PdfElement> contextStack = getContextStack();
		if (hint == null) {
			if (contextStack.size() == 0)
				return;
			if (contextStack.peek().type.equals(PDF_HEADING)) {
				heading = (Heading) contextStack.peek().pdfElementBase;
				heading.setHeadingType(headingType);
			}
		}
	}

	private int getHeadingType(String value) {
//		= 1   - Arabic numerals ('1', '2', '3' ...); 
//		= 5   - Lowercase alphabet ('a', 'b', 'c' ...) ; 
//		= 4   - Uppercase alphabet ('A', 'B', 'C' ...) ;  
//		= 3   - Lowercase Roman numerals (i, ii, iii, iv, etc.)  ; 
//		= 2   - Uppercase Roman numerals (I, II, III, IV, etc);
		if (value.equalsIgnoreCase("arabic")) {
			return 1;
		} else if (value.equalsIgnoreCase("lowercase alpha")) {
			return 5;
		} else if (value.equalsIgnoreCase("uppercase alpha")) {
			return 4;
		} else if (value.equalsIgnoreCase("lowercase roman")) {
			return 3;
		} else if (value.equalsIgnoreCase("uppercase roman")) {
			return 2;
		}
		return -1;
	}

	private void handleNumberingRestartProperty(String value) {
		Stack<PdfElement> contextStack = getContextStack();
		if (contextStack.size() == 0)
			return;
		// Only the exact lower case "true" restarts the heading at 1.
		if (value.equals("true")) {
			Heading heading = null;
			if (contextStack.peek().type.equals(PDF_HEADING)) {
				heading = (Heading) contextStack.peek().pdfElementBase;
				heading.setStartNumber(1);
			}
		}
	}

	private void handleNumberingAlignmentProperty(String value) {
	}

	private void handleNumberingFontColorProperty(String value, Object hint) {
		if (value == null)
			return;
		if (value != null && value.length() == 0)
			return;
		Color color = getColor(value);
		if (color == null)
			return;
		Heading heading = null;
		Stack<PdfElement> contextStack = getContextStack();
		if (hint == null) {
			if (contextStack.size() == 0)
				return;
			if (contextStack.peek().type.equals(PDF_HEADING)) {
				heading = (Heading) contextStack.peek().pdfElementBase;
				heading.setBulletColor(color);
			}
		}			
	}

	private void handleNumberingFontFamilyProperty(String value, Object hint) {
		if (value == null)
			return;
		if (value != null && value.length() == 0)
			return;
		Stack<PdfElement> contextStack = getContextStack();
		if (hint == null) {
			if (contextStack.size() == 0)
				return;
			if (contextStack.peek().type.equals(PDF_HEADING)) {
			}
		}
	}

	private void handleLevelNumberProperty(String value) {
	}

	private void handleLevelIndentProperty(String value) {
	}

	private void handleBulletShapeProperty(String value) {
	}

	private void handleBulletImageProperty(String value) {
	}

	private void handleBulletSymbolProperty(String value) {
	}

	private void handleBulletAlignmentProperty(String value) {
	}

	private void handleBackgroundColorProperty(String value) {
	}

	private void handleCharacterKerningProperty(String value) {
	}

	private void handleTopBorderColorProperty(OutputElementType element, String value) {
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0)
			return;
		Cell cell = null;
		Table table = null;
		Color color = getColor(value);
		if (color == null) 
			return;
		if (contextStack.peek().type.equals(PDF_CELL)) {
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.getBorder().setBorderSide(BorderSide.Top);
			cell.getBorder().getTop().setColor(color);
		} else if (contextStack.peek().type.equals(PDF_TABLE)) {
			table = (Table)contextStack.peek().pdfElementBase;
			table.getBorder().setBorderSide(BorderSide.Top);
			table.getBorder().getTop().setColor(color);
		}
	}

	private void handleAllBordersColorProperty(OutputElementType element, String value) {
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0)
			return;
		Cell cell = null;
		Table table = null;
		Color color = getColor(value);
		if (color == null) 
			return;
		if (contextStack.peek().type.equals(PDF_CELL)) {
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.getBorder().setBorderSide(BorderSide.All);
			cell.getBorder().getTop().setColor(color);
			cell.getBorder().getLeft().setColor(color);
			cell.getBorder().getRight().setColor(color);
			cell.getBorder().getBottom().setColor(color);
		} else if (contextStack.peek().type.equals(PDF_TABLE)) {
			table = (Table)contextStack.peek().pdfElementBase;
			table.getBorder().setBorderSide(BorderSide.All);
			table.getBorder().getTop().setColor(color);
			table.getBorder().getLeft().setColor(color);
			table.getBorder().getRight().setColor(color);
			table.getBorder().getBottom().setColor(color);
		}
	}

	private void handleRightBorderColorProperty(OutputElementType element, String value) {
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0)
			return;
		Cell cell = null;
		Table table = null;
		Color color = getColor(value);
		if (color == null) 
			return;
		if (contextStack.peek().type.equals(PDF_CELL)) {
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.getBorder().setBorderSide(BorderSide.Right);
			cell.getBorder().getRight().setColor(color);
		} else if (contextStack.peek().type.equals(PDF_TABLE)) {
			table = (Table)contextStack.peek().pdfElementBase;
			table.getBorder().setBorderSide(BorderSide.Right);
			table.getBorder().getRight().setColor(color);
		}
	}

	private void handleBottomBorderColorProperty(OutputElementType element, String value) {
		Color color = getColor(value);
		if (color == null) 
			return;
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0)
			return;
		Cell cell = null;
		Table table = null;
		if (contextStack.peek().type.equals(PDF_CELL)) {
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.getBorder().setBorderSide(BorderSide.Bottom);
			cell.getBorder().getBottom().setColor(color);
		} else if (contextStack.peek().type.equals(PDF_TABLE)) {
			table = (Table)contextStack.peek().pdfElementBase;
			table.getBorder().setBorderSide(BorderSide.Bottom);
			table.getBorder().getBottom().setColor(color);
		}
	}

	private void handleLeftBorderColorProperty(OutputElementType element, String value) {
		Color color = getColor(value);
		if (color == null) 
			return;
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0)
			return;
		Cell cell = null;
		Table table = null;
		if (contextStack.peek().type.equals(PDF_CELL)) {
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.getBorder().setBorderSide(BorderSide.Left);
			cell.getBorder().getLeft().setColor(color);
		} else if (contextStack.peek().type.equals(PDF_TABLE)) {
			table = (Table)contextStack.peek().pdfElementBase;
			table.getBorder().setBorderSide(BorderSide.Left);
			table.getBorder().getLeft().setColor(color);
		}
	}

	private Stack<PdfElement> getContextStack() {
		Stack<PdfElement> contextStack = null;
		// Each zone keeps its own stack, so begin and end calls must stay in the same zone.
		if (currentArea.currentZoneInArea.equals(BODY)) {
			contextStack = currentArea.bodyArea.contextStack;
		} else if (currentArea.currentZoneInArea.equals(HEADER)) {
			contextStack = currentArea.headerArea.contextStack;
		} else {
			contextStack = currentArea.footerArea.contextStack;
		}	
		return contextStack;
	}

	private void handleTopBorderWidthProperty(OutputElementType element, String value) {
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0)
			return;
		Cell cell = null;
		Table table = null;
		float width = NumberUtils.parseFloat(value, -1);
		if (width < 0)
			return;
		if (contextStack.peek().type.equals(PDF_CELL)) {
			if (borders != null) borders.topBorderWidthIsSet = true;
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.getBorder().setBorderSide(BorderSide.Top);
			cell.getBorder().getTop().setLineWidth(width);
			//padding
			float padding = cell.getPadding().getTop();
			// Cell padding grows by the border width: padding 2 with a 1.5 border becomes 3.5.
			// Setting the width again adds again.
			padding += width;
			cell.getPadding().setTop(padding);
		} else if (contextStack.peek().type.equals(PDF_TABLE)) {
			if (borders != null) borders.topBorderWidthIsSet = true;
			table = (Table)contextStack.peek().pdfElementBase;
			table.getBorder().setBorderSide(BorderSide.Top);
			table.getBorder().getTop().setLineWidth(width);
		}
	}

	/**
	 * Adds the border width to all four paddings, as the single side handlers do for their side.
	 */
	private void modifyCellPaddings(Cell cell, float width) {
		float p;
		p = cell.getPadding().getTop();
		p += width;
		cell.getPadding().setTop(p);
		p = cell.getPadding().getRight();
		p += width;
		cell.getPadding().setRight(p);
		p = cell.getPadding().getBottom();
		p += width;
		cell.getPadding().setBottom(p);
		p = cell.getPadding().getLeft();
		p += width;
		cell.getPadding().setLeft(p);
	}

	private void handleAllBordersWidthProperty(OutputElementType element, String value) {
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0)
			return;
		Cell cell = null;
		Table table = null;
		float width = NumberUtils.parseFloat(value, -1);
		
		if (width < 0)
			return;
		boolean widthIsSet = false;
		if (contextStack.peek().type.equals(PDF_CELL)) {
			widthIsSet = true;
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.getBorder().setBorderSide(BorderSide.All);
			cell.getBorder().getTop().setLineWidth(width);
			cell.getBorder().getRight().setLineWidth(width);
			cell.getBorder().getLeft().setLineWidth(width);
			cell.getBorder().getBottom().setLineWidth(width);
			modifyCellPaddings(cell, width);
		} else if (contextStack.peek().type.equals(PDF_TABLE)) {
			widthIsSet = true;
			table = (Table)contextStack.peek().pdfElementBase;
			table.getBorder().setBorderSide(BorderSide.All);
			table.getBorder().getTop().setLineWidth(width);
			table.getBorder().getRight().setLineWidth(width);
			table.getBorder().getLeft().setLineWidth(width);
			table.getBorder().getBottom().setLineWidth(width);
		}
		if (widthIsSet) {
			if (borders != null) {
				borders.topBorderWidthIsSet = true;
				borders.rightBorderWidthIsSet = true;
				borders.leftBorderWidthIsSet = true;
				borders.bottomBorderWidthIsSet = true;
			}
		}
	}

	private void handleRightBorderWidthProperty(OutputElementType element, String value) {
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0)
			return;
		Cell cell = null;
		Table table = null;
		float width = NumberUtils.parseFloat(value, -1);
		if (width < 0)
			return;
		if (contextStack.peek().type.equals(PDF_CELL)) {
			if (borders != null) borders.rightBorderWidthIsSet = true;
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.getBorder().setBorderSide(BorderSide.Right);
			cell.getBorder().getRight().setLineWidth(width);
			//padding
			float padding = cell.getPadding().getRight();
			padding += width;
			cell.getPadding().setRight(padding);
		} else if (contextStack.peek().type.equals(PDF_TABLE)) {
			if (borders != null) borders.rightBorderWidthIsSet = true;
			table = (Table)contextStack.peek().pdfElementBase;
			table.getBorder().setBorderSide(BorderSide.Right);
			table.getBorder().getRight().setLineWidth(width);
		}
	}

	private void handleBottomBorderWidthProperty(OutputElementType element, String value) {
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0)
			return;
		Cell cell = null;
		Table table = null;
		float width = NumberUtils.parseFloat(value, -1);
		if (width < 0)
			return;
		if (contextStack.peek().type.equals(PDF_CELL)) {
			if (borders != null) borders.bottomBorderWidthIsSet = true;
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.getBorder().setBorderSide(BorderSide.Bottom);
			cell.getBorder().getBottom().setLineWidth(width);
			//padding
			float padding = cell.getPadding().getBottom();
			padding += width;
			cell.getPadding().setBottom(padding);
		} else if (contextStack.peek().type.equals(PDF_TABLE)) {
			if (borders != null) borders.bottomBorderWidthIsSet = true;
			table = (Table)contextStack.peek().pdfElementBase;
			table.getBorder().setBorderSide(BorderSide.Bottom);
			table.getBorder().getBottom().setLineWidth(width);
		}
	}

	private void handleLeftBorderWidthProperty(OutputElementType element, String value) {
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0)
			return;
		Cell cell = null;
		Table table = null;
		float width = NumberUtils.parseFloat(value, -1);
		if (width < 0)
			return;
		if (contextStack.peek().type.equals(PDF_CELL)) {
			if (borders != null) borders.leftBorderWidthIsSet = true;
			cell = (Cell)contextStack.peek().pdfElementBase;
			cell.getBorder().setBorderSide(BorderSide.Left);
			cell.getBorder().getLeft().setLineWidth(width);
			//padding
			float padding = cell.getPadding().getLeft();
			padding += width;
			cell.getPadding().setLeft(padding);
		} else if (contextStack.peek().type.equals(PDF_TABLE)) {
			if (borders != null) borders.leftBorderWidthIsSet = true;
			table = (Table)contextStack.peek().pdfElementBase;
			table.getBorder().setBorderSide(BorderSide.Left);
			table.getBorder().getLeft().setLineWidth(width);
		}
	}

	private void handleAllBordersStyleProperty(OutputElementType element, String value) {
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0)
			return;
		Cell cell = null;
		Table table = null;
		String lineStyleType = getBorderStyle(value);
		if (lineStyleType != null) {
			boolean borderStyleIsSet = false;
			if (contextStack.peek().type.equals(PDF_CELL)) {
				cell = (Cell)contextStack.peek().pdfElementBase;
				if (cell != null) {
					cell.getBorder().setBorderSide(BorderSide.All);
					cell.getBorder().getTop().setLineStyle(lineStyleType);
					cell.getBorder().getRight().setLineStyle(lineStyleType);
					cell.getBorder().getLeft().setLineStyle(lineStyleType);
					cell.getBorder().getBottom().setLineStyle(lineStyleType);
					borderStyleIsSet = true;
				}
			} else if (contextStack.peek().type.equals(PDF_TABLE)) {
				table = (Table)contextStack.peek().pdfElementBase;
				if (table != null) {
					table.getBorder().setBorderSide(BorderSide.All);
					table.getBorder().getTop().setLineStyle(lineStyleType);
					table.getBorder().getRight().setLineStyle(lineStyleType);
					table.getBorder().getLeft().setLineStyle(lineStyleType);
					table.getBorder().getBottom().setLineStyle(lineStyleType);
					borderStyleIsSet = true;
				}
			}
			if (borderStyleIsSet) {
				if (borders != null) {
					borders.topBorderStyleIsSet = true;
					borders.rightBorderStyleIsSet = true;
					borders.leftBorderStyleIsSet = true;
					borders.bottomBorderStyleIsSet = true;
				}
			}
		}
	}

	private void handleTopBorderStyleProperty(OutputElementType element, String value) {
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0)
			return;
		Cell cell = null;
		Table table = null;
		String lineStyleType = getBorderStyle(value);
		if (lineStyleType != null) {
			if (contextStack.peek().type.equals(PDF_CELL)) {
				if (borders != null) borders.topBorderStyleIsSet = true;
				cell = (Cell)contextStack.peek().pdfElementBase;
				cell.getBorder().setBorderSide(BorderSide.Top);
				cell.getBorder().getTop().setLineStyle(lineStyleType);
			} else if (contextStack.peek().type.equals(PDF_TABLE)) {
				if (borders != null) borders.topBorderStyleIsSet = true;
				table = (Table)contextStack.peek().pdfElementBase;
				table.getBorder().setBorderSide(BorderSide.Top);
				table.getBorder().getTop().setLineStyle(lineStyleType);
			}
		}
	}

    /*
     * Handler routine of the character spacing property for all containers
     */
    private void handleCharacterSpacingProperty(OutputElementType element,
            String value, Object hint) {

        Segment seg = null;
        Text text = null;
        Table table = null;
        Heading heading = null;

        Stack<PdfElement> contextStack = getContextStack();
        // Unparsable values set the spacing to 0.
        float val = NumberUtils.parseFloat(value, 0.0f);

        if (hint != null) {
            TextInfo textInfo = null;
            PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
            if (pdfStyleForText != null) {
                textInfo = pdfStyleForText.textInfo;
                textInfo.setCharSpacing(val);
                removePropertyFromCloneFormat(pdfStyleForText,
                        "character spacing");
            }
        } else {
            if (contextStack.size() > 0) {
                if (contextStack.peek().type.equals(PDF_TEXT)
                        || contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                    text = (Text) contextStack.peek().pdfElementBase;
                    text.getTextInfo().setCharSpacing(val);
                    if (formatsStack.size() > 0 && contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("character spacing",
                        	new Value("", value)));
                    }
                } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
                    seg = (Segment) contextStack.peek().pdfElementBase;
                    seg.getTextInfo().setCharSpacing(val);
                } else if (contextStack.peek().type.equals(PDF_HEADING)) {
                    heading = (Heading) contextStack.peek().pdfElementBase;
                    heading.getTextInfo().setCharSpacing(val);
                } else if (contextStack.peek().type.equals(PDF_TABLE)) {
                    table = (Table) contextStack.peek().pdfElementBase;
                    table.getDefaultCellTextInfo().setCharSpacing(val);
               } else if (contextStack.peek().type.equals(PDF_ROW)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("character spacing",
                        	new Value("", value)));
                	}
                } else if (contextStack.peek().type.equals(PDF_CELL)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("character spacing",
                        	new Value("", value)));                		
                	}
                }
            } else if (element.equals(OutputElementType.header) || element.equals(OutputElementType.footer)) {
            	if (formatsStack.size() > 0) {
                    formatsStack.peek().fontFormatInfo.addProperty(new Property("character spacing",
                    	new Value("", value)));
            	}
            }
        }
    }

    /*
     * Handler routine of the strikethrough property for all containers
     */
    private void handleStrikethroughProperty(OutputElementType element,
            String value, Object hint) {

        if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
            return;
        }

        Heading heading = null;
        Segment seg = null;
        Text text = null;
        Table table = null;

        Stack<PdfElement> contextStack = getContextStack();
        boolean val = false;

        if (value.equalsIgnoreCase("true")) {
            val = true;
        }

        if (hint != null) {
            TextInfo textInfo = null;
            PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
            if (pdfStyleForText != null) {
                textInfo = pdfStyleForText.textInfo;
                textInfo.setStrikeOut(val);
                removePropertyFromCloneFormat(pdfStyleForText,
                        "strikethrough");
            }
        } else {
            if (contextStack.size() > 0) {
                if (contextStack.peek().type.equals(PDF_TEXT) || 
                		contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                    text = (Text) contextStack.peek().pdfElementBase;
                    text.getTextInfo().setStrikeOut(val);
                    if (formatsStack.size() > 0 && contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("strikethrough",
                        	new Value("", value)));
                    }
                } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
                    seg = (Segment) contextStack.peek().pdfElementBase;
                    seg.getTextInfo().setStrikeOut(val);
                    handleTextProperty("strikethrough", value);
                } else if (contextStack.peek().type.equals(PDF_HEADING)) {
                    heading = (Heading) contextStack.peek().pdfElementBase;
                    heading.getTextInfo().setStrikeOut(val);
                } else if (contextStack.peek().type.equals(PDF_TABLE)) {
                    table = (Table) contextStack.peek().pdfElementBase;
                    table.getDefaultCellTextInfo().setStrikeOut(val);
               } else if (contextStack.peek().type.equals(PDF_ROW)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("strikethrough",
                        	new Value("", value)));
                	}
                } else if (contextStack.peek().type.equals(PDF_CELL)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("strikethrough",
                        	new Value("", value)));                		
                	}
                }
            } else if (element.equals(OutputElementType.header) || element.equals(OutputElementType.footer)) {
            	if (formatsStack.size() > 0) {
                    formatsStack.peek().fontFormatInfo.addProperty(new Property("strikethrough",
                    	new Value("", value)));
            	}
            }
        }
    }

    /*
     * This routine is called only within this class
     */
    private void handleUnderlineColorProperty(String value) {
    }

    // Return "false" or "true", or null for an unsupported value
    private String checkValidUnderline(String value) {
    	if (value.equalsIgnoreCase("false")) {
    		return "false";
    	}
    	
    	if (value.equalsIgnoreCase("single") || 
    			value.equalsIgnoreCase("true")) {
    		return "true";
    	}
    	
    	return null;
    }

    /*
     * Handler routine of the underline property for all containers
     */
    private void handleUnderlineProperty(OutputElementType element,
            String value, Object hint) {

        String valid = checkValidUnderline(value);
        if (valid == null) {
            return;
        }

        Heading heading = null;
        Segment seg = null;
        Text text = null;
        Table table = null;

        Stack<PdfElement> contextStack = getContextStack();
        boolean val = valid.equalsIgnoreCase("true");

        if (hint != null) {
            TextInfo textInfo = null;
            PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
            if (pdfStyleForText != null) {
                textInfo = pdfStyleForText.textInfo;
                textInfo.setUnderLine(val);
                removePropertyFromCloneFormat(pdfStyleForText,
                        "underline");
            }
        } else {
            if (contextStack.size() > 0) {
                if (contextStack.peek().type.equals(PDF_TEXT) ||
                		contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                    text = (Text) contextStack.peek().pdfElementBase;
                    text.getTextInfo().setUnderLine(val);
                    if (formatsStack.size() > 0 && contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("underline",
                        	new Value("", value)));
                    }
                } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
                    seg = (Segment) contextStack.peek().pdfElementBase;
                    seg.getTextInfo().setUnderLine(val);
                    handleTextProperty("underline", value);
                } else if (contextStack.peek().type.equals(PDF_HEADING)) {
                    heading = (Heading) contextStack.peek().pdfElementBase;
                    heading.getTextInfo().setUnderLine(val);
                } else if (contextStack.peek().type.equals(PDF_TABLE)) {
                    table = (Table) contextStack.peek().pdfElementBase;
                    table.getDefaultCellTextInfo().setUnderLine(val);
               } else if (contextStack.peek().type.equals(PDF_ROW)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("underline",
                        	new Value("", value)));
                	}
                } else if (contextStack.peek().type.equals(PDF_CELL)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("underline",
                        	new Value("", value)));                		
                	}
                }
            } else if (element.equals(OutputElementType.header) || element.equals(OutputElementType.footer)) {
            	if (formatsStack.size() > 0) {
                    formatsStack.peek().fontFormatInfo.addProperty(new Property("underline",
                    	new Value("", value)));
            	}
            }
        }
    }

    /*
     * This routine is called only within this class
     */
    private void handleAllCapsProperty(String value) {
    }

    /*
     * Handler routine of the hidden property for all containers
     */
    private void handleHiddenProperty(OutputElementType element, String value,
            Object hint) {

        Segment seg = null;
        Text text = null;
        Heading heading = null;
        Table table = null;

        boolean val = false;

        val = value.equalsIgnoreCase("true");

        // Values other than true change nothing.
        if (!val) {
            return;
        }

        Stack<PdfElement> contextStack = getContextStack();

        if (hint != null) {
            TextInfo textInfo = null;
            PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
            if (pdfStyleForText != null) {
                textInfo = pdfStyleForText.textInfo;
                textInfo.setRenderingMode(RenderingMode.InvisibleText);
                removePropertyFromCloneFormat(pdfStyleForText,
                        "hidden");
            }
        } else {
            if (contextStack.size() > 0) {
                if (contextStack.peek().type.equals(PDF_TEXT) ||
                		contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                    text = (Text) contextStack.peek().pdfElementBase;
                    text.getTextInfo().setRenderingMode(
                            RenderingMode.InvisibleText);
                    if (formatsStack.size() > 0 && contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("hidden",
                        	new Value("", value)));
                    }
                } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
                    seg = (Segment) contextStack.peek().pdfElementBase;
                    seg.getTextInfo().setRenderingMode(
                            RenderingMode.InvisibleText);
                } else if (contextStack.peek().type.equals(PDF_HEADING)) {
                    heading = (Heading) contextStack.peek().pdfElementBase;
                    heading.getTextInfo().setRenderingMode(
                            RenderingMode.InvisibleText);
                } else if (contextStack.peek().type.equals(PDF_TABLE)) {
                    table = (Table) contextStack.peek().pdfElementBase;
                    table.getDefaultCellTextInfo().setRenderingMode(
                            RenderingMode.InvisibleText);
              } else if (contextStack.peek().type.equals(PDF_CELL)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("hidden",
                        	new Value("", value)));
                	}
                } else if (contextStack.peek().type.equals(PDF_ROW)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("hidden",
                        	new Value("", value)));
                	}
                }
            } else if (element.equals(OutputElementType.header) || element.equals(OutputElementType.footer)) {
            	if (formatsStack.size() > 0) {
                    formatsStack.peek().fontFormatInfo.addProperty(new Property("hidden",
                    	new Value("", value)));
            	}
            }
        }
    }

    /*
     * This routine is called only within this class
     */
    private void handleSmallCapsProperty(String value, Object hint) {
    }

    /*
     * This routine is called only within this class
     */
    private void handleEngraveProperty(String value, Object hint) {
    }

    /*
     * This routine is called only within this class
     */
    private void handleEmbossProperty(String value, Object hint) {
    }

    /*
     * This routine is called only within this class
     */
    private void handleOutlineProperty(String value) {
    }

    /*
     * This routine is called only within this class
     */
    private void handleShadowProperty(String value, Object hint) {
    }

    /*
     * Handler routine of the subscript property for all containers
     */
    private void handleSubscriptProperty(OutputElementType element, String value,
            Object hint) {

        if (value.equalsIgnoreCase("true")) {
            // Subscript lowers the baseline by 3 and superscript raises it by 4. Both shrink the
            // font to 70%, cut to an int, so 11 becomes 7.
            float number =  -1.0f * 3.0f;
            Segment seg = null;
            Text text = null;
            Table table = null;
            Cell cell = null;
            Heading heading = null;

            Stack<PdfElement> contextStack = getContextStack();

            if (hint != null) {
                TextInfo textInfo = null;
                PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
                if (pdfStyleForText != null) {
                    textInfo = pdfStyleForText.textInfo;
                    textInfo.setBaseLineOffset(number);
                    removePropertyFromCloneFormat(pdfStyleForText,
                            "subscript");
                }
            } else {
                if (contextStack.size() > 0) {
                    if (contextStack.peek().type.equals(PDF_TEXT)) {
                        text = (Text) contextStack.peek().pdfElementBase;
                        text.getTextInfo().setBaseLineOffset(number);
                    } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
                        seg = (Segment) contextStack.peek().pdfElementBase;
                        seg.getTextInfo().setBaseLineOffset(number);
                        handleTextProperty("subscript", value);
                    } else if (contextStack.peek().type.equals(PDF_HEADING)) {
                        heading = (Heading) contextStack.peek().pdfElementBase;
                        heading.getTextInfo().setBaseLineOffset(number);
                    } else if (contextStack.peek().type.equals(PDF_TABLE)) {
                        table = (Table) contextStack.peek().pdfElementBase;
                        table.getDefaultCellTextInfo().setBaseLineOffset(number);
                   } else if (contextStack.peek().type.equals(PDF_ROW)) {
                    	if (formatsStack.size() > 0) {
                            formatsStack.peek().fontFormatInfo.addProperty(new Property("subscript",
                            	new Value("", value)));
                    	}
                    } else if (contextStack.peek().type.equals(PDF_CELL)) {
                    	if (formatsStack.size() > 0) {
                            formatsStack.peek().fontFormatInfo.addProperty(new Property("subscript",
                            	new Value("", value)));                		
                    	}
                    }

                    // Determine the font size of the script container and use
                    // it as the base
                    float fontSize = getFontSizeForScriptText();
                    if (seg != null) {
                        if (fontSize == 0) {
                            fontSize = (float) seg.getTextInfo().getFontSize();
                        }
                        seg.getTextInfo().setFontSize(
                                (int) ((double) fontSize * 0.7d)); // Set to 70%
                                                                   // of
                                                                   // original
                                                                   // font size
                    } else if (text != null) {
                        if (fontSize == 0) {
                            fontSize = (float) text.getTextInfo().getFontSize();
                        }
                        text.getTextInfo().setFontSize(
                                (int) ((double) fontSize * 0.7d)); // Set to 70%
                                                                   // of
                                                                   // original
                                                                   // font size
                    } else if (table != null) {
                        if (fontSize == 0) {
                            fontSize = (float) table.getDefaultCellTextInfo()
                                    .getFontSize();
                        }
                        table.getDefaultCellTextInfo().setFontSize(
                                (int) ((double) fontSize * 0.7d)); // Set to 70%
                                                                   // of
                                                                   // original
                                                                   // font size
                    } else if (cell != null) {
                        if (fontSize == 0) {
                            fontSize = (float) cell.getDefaultCellTextInfo().getFontSize();
                        }

                        cell.getDefaultCellTextInfo().setFontSize((int) ((double) fontSize * 0.7d)); // Set to 70% of original font size
                    }
                } else if (element.equals(OutputElementType.header) || element.equals(OutputElementType.footer)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("subscript",
                        	new Value("", value)));
                	}
                }
            }
        }
    }

    /*
     * Handle the text line property
     */
    private void handleTextProperty(String name, String value) {
        if (mustSave && formatsStack.size() > 0 && formatsStack.peek().fontFormatInfo != null) {
            formatsStack.peek().fontFormatInfo.addProperty(new Property(name, new Value("", value)));
        }
    }

    /*
     * Handle the paragraph property
     */
    private void handleParagraphProperty(String name, String value) {
        if (mustSave && formatsStack.size() > 0 && formatsStack.peek().paragraphFormatInfo != null) {
            formatsStack.peek().paragraphFormatInfo.addProperty(new Property(name, new Value("", value)));
        }
    }

    /*
     * Handle the image property
     */
    private void handleImageProperty(String name, String value) {
        if (mustSave && formatsStack.size() > 0 && formatsStack.peek().imageFormatInfo != null) {
            formatsStack.peek().imageFormatInfo.addProperty(new Property(name, new Value("", value)));
        }
    }

    /*
     * Handler routine of the superscript property for all containers
     */
    private void handleSuperscriptProperty(OutputElementType element, String value,
            Object hint) {

        if (value.equalsIgnoreCase("true")) {
            float baselineOffset =  4.0f;
            Segment seg = null;
            Text text = null;
            Table table = null;
            Cell cell = null;
            Heading heading = null;

            Stack<PdfElement> contextStack = getContextStack();

            if (hint != null) {
                TextInfo textInfo = null;
                PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
                if (pdfStyleForText != null) {
                    textInfo = pdfStyleForText.textInfo;
                    textInfo.setBaseLineOffset(baselineOffset);
                    removePropertyFromCloneFormat(pdfStyleForText,
                            "superscript");
                }
            } else {
                if (contextStack.size() > 0) {
                    if (contextStack.peek().type.equals(PDF_TEXT) || 
                    		contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                        text = (Text) contextStack.peek().pdfElementBase;
                        text.getTextInfo().setBaseLineOffset(baselineOffset);
                        if (formatsStack.size() > 0 && contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                            formatsStack.peek().fontFormatInfo.addProperty(new Property("superscript",
                            	new Value("", value)));
                        }
                    } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
                        seg = (Segment) contextStack.peek().pdfElementBase;
                        seg.getTextInfo().setBaseLineOffset(baselineOffset);
                        handleTextProperty("superscript", value);
                    } else if (contextStack.peek().type.equals(PDF_HEADING)) {
                        heading = (Heading) contextStack.peek().pdfElementBase;
                        heading.getTextInfo().setBaseLineOffset(baselineOffset);
                    } else if (contextStack.peek().type.equals(PDF_TABLE)) {
                        table = (Table) contextStack.peek().pdfElementBase;
                        table.getDefaultCellTextInfo().setBaseLineOffset(baselineOffset);
                  } else if (contextStack.peek().type.equals(PDF_ROW)) {
                    	if (formatsStack.size() > 0) {
                            formatsStack.peek().fontFormatInfo.addProperty(new Property("superscript",
                            	new Value("", value)));
                    	}
                    } else if (contextStack.peek().type.equals(PDF_CELL)) {
                    	if (formatsStack.size() > 0) {
                            formatsStack.peek().fontFormatInfo.addProperty(new Property("superscript",
                            	new Value("", value)));                		
                    	}
                    }

                    // Determine the font size of the script container and use
                    // it as the base
                    float fontSize = getFontSizeForScriptText();
                    if (seg != null) {
                        if (fontSize == 0) {
                            fontSize = (float) seg.getTextInfo().getFontSize();
                        }
                        seg.getTextInfo().setFontSize(
                                (int) ((double) fontSize * 0.7d)); // Set to 70%
                                                                   // of
                                                                   // original
                                                                   // font size
                    } else if (text != null) {
                        if (fontSize == 0) {
                            fontSize = (float) text.getTextInfo().getFontSize();
                        }
                        text.getTextInfo().setFontSize(
                                (int) ((double) fontSize * 0.7d)); // Set to 70%
                                                                   // of
                                                                   // original
                                                                   // font size
                    } else if (table != null) {
                        if (fontSize == 0) {
                            fontSize = (float) table.getDefaultCellTextInfo()
                                    .getFontSize();
                        }
                        table.getDefaultCellTextInfo().setFontSize(
                                (int) ((double) fontSize * 0.7d)); // Set to 70%
                                                                   // of
                                                                   // original
                                                                   // font size
                    } else if (cell != null) {
                        if (fontSize == 0) {
                            fontSize = (float) cell.getDefaultCellTextInfo().getFontSize();
                        }

                        cell.getDefaultCellTextInfo().setFontSize((int) ((double) fontSize * 0.7d)); // Set to 70% of original font size
                    }
                } else if (element.equals(OutputElementType.header) || element.equals(OutputElementType.footer)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("superscript",
                        	new Value("", value)));
                	}
                }
            }
        }
    }

    /*
     * Determine the font size from the container
     */
    private float getFontSizeForScriptText() {
        // The base size comes from the nearest Text below the top element. With only one element
        // it comes from that element's format, and with none from the last paragraph's format. 0
        // means unknown, and callers then use the element's own size.
        Stack<PdfElement> contextStack = getContextStack();
        Text textContainer = null;
        float fontSize = 0;
        int size = contextStack.size();

        if (size > 1) {
            int index = 0;
            for (index = size - 2; index >= 0; index--) // Never include the
                                                        // peek item
            {
                PdfElement element = contextStack.get(index);
                if (element.type.equals(PDF_TEXT) ||
                		element.type.equals(PDF_PARAGRAPH)) {
                    textContainer = (Text) element.pdfElementBase;
                    break;
                }
            }

            if (textContainer != null) {
                fontSize = (float) textContainer.getTextInfo().getFontSize();
            }
        }

        if (size == 1) {
            // Determine the property value at the time of the element creation
            fontSize = getFontSizeFromFormat(contextStack.peek().formatInfo);
        }

        if (size == 0 && currentArea.bodyArea.lastPdfParagraph != null) {
            fontSize = getFontSizeFromFormat(currentArea.bodyArea.lastPdfParagraph.formatInfo);
        }

        return fontSize;
    }

    private float getFontSizeFromFormat(FormatInfo format) {
        float fontSize = 0;
        if (format != null) {
            Property propFontSize = PropertyUtils.findPropertyDeep(format, "font size");
            if (propFontSize != null) {
                fontSize = (float) NumberUtils.parseInt(propFontSize.getValue().getRawValue(), 0);
            }
            else {
                String styleName = getInheritedStyleName(format);
                if (styleName != null && styleName.length() != 0) {
                    PdfStyleForText pdfStyleForText = pdfStylesForText.get(styleName);
                    TextInfo textInfo = null;
                    if (pdfStyleForText != null) {
                        textInfo = pdfStyleForText.textInfo;
                    }
                    if (textInfo != null) {
                        fontSize = (float) textInfo.getFontSize();
                    }
                }
            }
        }

        return fontSize;
    }

	private void handleItalicProperty(OutputElementType element, String value,
			Object hint) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}
		
		Heading heading = null;
		Table table = null;
		Text text = null;
		boolean val = value.equalsIgnoreCase("true");
		Segment seg = null;
		
		Stack<PdfElement> contextStack = getContextStack();
		if (hint != null) {
			TextInfo textInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
			if (pdfStyleForText != null) {
				textInfo = pdfStyleForText.textInfo;
				textInfo.setTrueTypeItalic(val);
				removePropertyFromCloneFormat(pdfStyleForText, "italic");
			}
			return;
		} else if (contextStack.size() > 0) {
			if (contextStack.peek().type.equals(PDF_TEXT)
					|| contextStack.peek().type.equals(PDF_PARAGRAPH)) {
				text = (Text) contextStack.peek().pdfElementBase;
				text.getTextInfo().setTrueTypeItalic(val);
				if (formatsStack.size() > 0
						&& contextStack.peek().type.equals(PDF_PARAGRAPH))
					formatsStack
							.peek()
							.fontFormatInfo
							.addProperty(
									new Property("italic",
											new Value("", value)));
				return;
			} else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
				seg = (Segment) contextStack.peek().pdfElementBase;
				seg.getTextInfo().setTrueTypeItalic(val);
				handleTextProperty("italic", value);
				return;
			} else if (contextStack.peek().type.equals(PDF_CELL)) {
				if (formatsStack.size() > 0)
					formatsStack
							.peek()
							.fontFormatInfo
							.addProperty(
									new Property("italic",
											new Value("", value)));
				return;
			} else if (contextStack.peek().type.equals(PDF_TABLE)) {
				table = (Table) contextStack.peek().pdfElementBase;
				table.getDefaultCellTextInfo().setTrueTypeItalic(val);
			} else if (contextStack.peek().type.equals(PDF_ROW)) {
				if (formatsStack.size() > 0)
					formatsStack
							.peek()
							.fontFormatInfo
							.addProperty(
									new Property("italic",
											new Value("", value)));
			} else if (contextStack.peek().type.equals(PDF_HEADING)) {
				heading = (Heading) contextStack.peek().pdfElementBase;
				heading.getTextInfo().setTrueTypeItalic(val);
				return;
			}
		} else if (element.equals(OutputElementType.header)
				|| element.equals(OutputElementType.footer)) {
			if (formatsStack.size() > 0)
				formatsStack.peek().fontFormatInfo
						.addProperty(new Property("italic",
								new Value("", value)));
			return;
		}
		return;
	}

	private void handleBoldProperty(OutputElementType element, String value,
			Object hint) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}
		
		Heading heading = null;
		Table table = null;
		Text text = null;
		Segment seg = null;
		boolean val = value.equalsIgnoreCase("true");
		Stack<PdfElement> contextStack = getContextStack();
		if (hint != null) {
			TextInfo textInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
			if (pdfStyleForText != null) {
				textInfo = pdfStyleForText.textInfo;
				textInfo.setTrueTypeBold(val);
				removePropertyFromCloneFormat(pdfStyleForText, "bold");
			}
			return;
		} else if (contextStack.size() > 0) {
			if (contextStack.peek().type.equals(PDF_TEXT)
					|| contextStack.peek().type.equals(PDF_PARAGRAPH)) {
				text = (Text) contextStack.peek().pdfElementBase;
				text.getTextInfo().setTrueTypeBold(val);
				if (formatsStack.size() > 0
						&& contextStack.peek().type.equals(PDF_PARAGRAPH))
					formatsStack
							.peek()
							.fontFormatInfo
							.addProperty(
									new Property("bold",
											new Value("", value)));
				return;
			} else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
				seg = (Segment) contextStack.peek().pdfElementBase;
				seg.getTextInfo().setTrueTypeBold(val);
				handleTextProperty("bold", value);
				return;
			} else if (contextStack.peek().type.equals(PDF_CELL)) {
				if (formatsStack.size() > 0)
					formatsStack
							.peek()
							.fontFormatInfo
							.addProperty(
									new Property("bold",
											new Value("", value)));
				return;
			} else if (contextStack.peek().type.equals(PDF_TABLE)) {
				table = (Table) contextStack.peek().pdfElementBase;
				table.getDefaultCellTextInfo().setTrueTypeBold(val);
			} else if (contextStack.peek().type.equals(PDF_ROW)) {
				if (formatsStack.size() > 0)
					formatsStack
							.peek()
							.fontFormatInfo
							.addProperty(
									new Property("bold",
											new Value("", value)));
			} else if (contextStack.peek().type.equals(PDF_HEADING)) {
				heading = (Heading) contextStack.peek().pdfElementBase;
				heading.getTextInfo().setTrueTypeBold(val);
				return;
			}
		} else if (element.equals(OutputElementType.header)
				|| element.equals(OutputElementType.footer)) {
			if (formatsStack.size() > 0)
				formatsStack.peek().fontFormatInfo
						.addProperty(new Property("bold",
								new Value("", value)));
			return;
		}
		return;
	}

	private void handleFontFamilyProperty(OutputElementType element,
			String value, Object hint) {
		// The Symbol font switches unicode off on the element it is set on.
		boolean overrideUnicode = value.equalsIgnoreCase("Symbol");
		Heading heading = null;
		Segment seg = null;
		Text text = null;
		Table table = null;
		Stack<PdfElement> contextStack = getContextStack();
		if (hint != null) {
			TextInfo textInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
			if (pdfStyleForText != null) {
				textInfo = pdfStyleForText.textInfo;
				textInfo.setFontName(value);
				removePropertyFromCloneFormat(pdfStyleForText, "font family");
			}
			return;
		} else if (contextStack.size() > 0) {
			if (contextStack.peek().type.equals(PDF_TEXT)
					|| contextStack.peek().type.equals(PDF_PARAGRAPH)) {
				text = (Text) contextStack.peek().pdfElementBase;
				text.getTextInfo().setFontName(value);
				if (overrideUnicode)
					text.getTextInfo().setIsUnicode(false);
				if (formatsStack.size() > 0
						&& contextStack.peek().type.equals(PDF_PARAGRAPH))
					formatsStack
							.peek()
							.fontFormatInfo
							.addProperty(
									new Property("font family",
											new Value("", value)));
				return;
			} else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
				seg = (Segment) contextStack.peek().pdfElementBase;
				seg.getTextInfo().setFontName(value);
				if (overrideUnicode)
					seg.getTextInfo().setIsUnicode(false);
				handleTextProperty("font family", value);
				return;
			} else if (contextStack.peek().type.equals(PDF_TABLE)) {
				table = (Table) contextStack.peek().pdfElementBase;
				table.getDefaultCellTextInfo().setFontName(value);
				if (overrideUnicode)
					table.getDefaultCellTextInfo().setIsUnicode(false);
			} else if (contextStack.peek().type.equals(PDF_ROW)) {
				if (formatsStack.size() > 0)
					formatsStack
							.peek()
							.fontFormatInfo
							.addProperty(
									new Property("font family",
											new Value("", value)));
			} else if (contextStack.peek().type.equals(PDF_CELL)) {
				if (formatsStack.size() > 0)
					formatsStack
							.peek()
							.fontFormatInfo
							.addProperty(
									new Property("font family",
											new Value("", value)));
			} else if (contextStack.peek().type.equals(PDF_HEADING)) {
				heading = (Heading) contextStack.peek().pdfElementBase;
				heading.getTextInfo().setFontName(value);
				if (overrideUnicode)
					heading.getTextInfo().setIsUnicode(false);
			}
		} else if (element.equals(OutputElementType.header)
				|| element.equals(OutputElementType.footer)) {
			if (formatsStack.size() > 0)
				formatsStack
						.peek()
						.fontFormatInfo
						.addProperty(
								new Property("font family",
										new Value("", value)));
			return;
		}
	}

	private void removePropertyFromCloneFormat(PdfStyleForText pdfStyleForText, String propertyName)
	{
		Feature formatFeature = pdfStyleForText.formatInfo;
		if (formatFeature != null) {
			PropertyUtils.removeProperty(formatFeature, propertyName);
		}
	}

	private void handleFontSizeProperty(OutputElementType element, String value, Object hint) {
		Heading heading = null;
		Segment seg = null;
		Text text = null;
		float size = NumberUtils.parseFloat(value, 0);
		
		// Sizes below 1, including unparsable ones, are ignored.
		if (size < 1) {
			return;
		}
		Table table = null;
		Stack<PdfElement> contextStack = getContextStack();
		if (hint != null) {
			TextInfo textInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
			if (pdfStyleForText != null) {
				textInfo = pdfStyleForText.textInfo;
				textInfo.setFontSize(size);
				removePropertyFromCloneFormat(pdfStyleForText, "font size");
			}
			return;
		} else if (contextStack.size() > 0) {
			if (contextStack.peek().type.equals(PDF_TEXT)
					|| contextStack.peek().type.equals(PDF_PARAGRAPH)) {
				text = (Text) contextStack.peek().pdfElementBase;
				text.getTextInfo().setFontSize(size);
				if (formatsStack.size() > 0
						&& contextStack.peek().type.equals(PDF_PARAGRAPH))
					formatsStack
							.peek()
							.fontFormatInfo
							.addProperty(
									new Property("font size",
											new Value("", value)));
				return;
			} else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
				seg = (Segment) contextStack.peek().pdfElementBase;
				seg.getTextInfo().setFontSize(size);
				handleTextProperty("font size", value);
				return;
			} else if (contextStack.peek().type.equals(PDF_TABLE)) {
				table = (Table) contextStack.peek().pdfElementBase;
				table.getDefaultCellTextInfo().setFontSize(size);
			} else if (contextStack.peek().type.equals(PDF_ROW)) {
				if (formatsStack.size() > 0)
					formatsStack
							.peek()
							.fontFormatInfo
							.addProperty(
									new Property("font size",
											new Value("", value)));
				return;
			} else if (contextStack.peek().type.equals(PDF_CELL)) {
				if (formatsStack.size() > 0)
					formatsStack
							.peek()
							.fontFormatInfo
							.addProperty(
									new Property("font size",
											new Value("", value)));
				return;
			} else if (contextStack.peek().type.equals(PDF_HEADING)) {
				heading = (Heading) contextStack.peek().pdfElementBase;
				heading.getTextInfo().setFontSize(size);
			}
		} else if (element.equals(OutputElementType.header)
				|| element.equals(OutputElementType.footer)) {
			if (formatsStack.size() > 0)
				formatsStack.peek().fontFormatInfo
						.addProperty(new Property("font size",
								new Value("", value)));
			return;
		}
	}

	private Color getColor(String value) {
		Color color = null;
		java.awt.Color awtColor = null;
		try {
			// Hex RGB: "FF0000" gives 255, 0, 0. A bad value is logged and null returned, which
			// every caller treats as no change.
			awtColor = new java.awt.Color(Integer.parseInt(value, 16));
			int red = awtColor.getRed();
			int green = awtColor.getGreen();
			int blue = awtColor.getBlue();
			color = new RgbColorSpace((short) red, (short) green, (short) blue);
		} catch (NumberFormatException e) {
			RPELog.getInstance().logMessage("3248", new String[] { value },
					e, Messages.getInstance());
		}
		// alpha attribute is ignored
		return color;
	}

	private void handleFontColorProperty(OutputElementType element,
			String value, Object hint) {
		Color color = getColor(value);
		if (color == null)
			return;
		
		Stack<PdfElement> contextStack = getContextStack();
		Segment seg = null;
		Text text = null;
		
		Heading heading = null;
		Table table = null;
		if (hint != null) {
			TextInfo textInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
			if (pdfStyleForText != null) {
				textInfo = pdfStyleForText.textInfo;
				textInfo.setTextColor(color);
				removePropertyFromCloneFormat(pdfStyleForText, "font color");
			}
			return;
		} else if (contextStack.size() > 0) {
			if (contextStack.peek().type.equals(PDF_TEXT)
					|| contextStack.peek().type.equals(PDF_PARAGRAPH)) {
				text = (Text) contextStack.peek().pdfElementBase;
				text.getTextInfo().setTextColor(color);
				if (formatsStack.size() > 0
						&& contextStack.peek().type.equals(PDF_PARAGRAPH))
					formatsStack
							.peek()
							.fontFormatInfo
							.addProperty(
									new Property("font color",
											new Value("", value)));
				return;
			} else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
				seg = (Segment) contextStack.peek().pdfElementBase;
				seg.getTextInfo().setTextColor(color);
				handleTextProperty("font color", value);
				return;
			} else if (contextStack.peek().type.equals(PDF_TABLE)) {
				table = (Table) contextStack.peek().pdfElementBase;
				table.getDefaultCellTextInfo().setTextColor(color);
			} else if (contextStack.peek().type.equals(PDF_ROW)) {
				if (formatsStack.size() > 0)
					formatsStack
							.peek()
							.fontFormatInfo
							.addProperty(
									new Property("font color",
											new Value("", value)));
			} else if (contextStack.peek().type.equals(PDF_CELL)) {
				if (formatsStack.size() > 0)
					formatsStack
							.peek()
							.fontFormatInfo
							.addProperty(
									new Property("font color",
											new Value("", value)));
			} else if (contextStack.peek().type.equals(PDF_HEADING)) {
				heading = (Heading) contextStack.peek().pdfElementBase;
				heading.getTextInfo().setTextColor(color);
			}
		} else if (element.equals(OutputElementType.header)
				|| element.equals(OutputElementType.footer)) {
			if (formatsStack.size() > 0)
				formatsStack
						.peek()
						.fontFormatInfo
						.addProperty(
								new Property("font color",
										new Value("", value)));
			return;
		}
	}

	private void handleTOCProperty() {
		// Nothing to apply for this property
	}

	private void handleTextWrappingProperty(String value) {
		// Text wrapping property is not supported in PDF
	}

	private void handleRowHeightSpecifierProperty(String value) {
		// Row height specifier is not supported in PDF.
	}

	private void handleRowHeightProperty(String value) {
		float val = NumberUtils.parseFloat(value, -1);
		if (val < 0)
			return;
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0)
			return;
		if (contextStack.peek().type.equals(PDF_ROW)) {
			Row row = (Row) contextStack.peek().pdfElementBase;
			row.setFixedRowHeight(val);
		}
	}

	private void handleRowBreakAcrossPagesProperty(String value) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}
		
		boolean val = value.equalsIgnoreCase("true");
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0)
			return;
		if (contextStack.peek().type.equals(PDF_TABLE)) {
			Table table = (Table) contextStack.peek().pdfElementBase;
			table.setIsBroken(val);
		}
	}

	private void handleRowRepeatAtPageBeginingProperty(String value,
			Object hint) {
		if (hint != null) {
			return;
		}
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}
		boolean val = value.equalsIgnoreCase("true");
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0)
			return;
		if (session.getTableData().data.size() == 0)
			return;
		// Only the first row, index 1, sets heading row repetition, on the innermost table. Style
		// definitions are ignored.
		int rowIndex = session.getTableData().getRow();
		if (rowIndex != 1)
			return;
		int index = 0;
		for (index = size - 1; index >= 0; index--) {
			PdfElement element = contextStack.get(index);
			if (element.type.equals(PDF_TABLE)) {
				Table table = (Table) element.pdfElementBase;
				table.setIsFirstRowRepeated(val);
				return;
			}
		}
	}

	private void initHeadingNumberingArray() {
		for (int i = 1; i <= 10; i++) {
			headingNumberingArray.add(0);
		}
	}

	/**
	 * Initialize output session by creating PDF document and creating a body
	 * area with default margin information.
	 * 
	 * @param session
	 *            The output session.
	 * @throws OutputException
	 *             Throws if error occurs
	 */
	public void initializeSession(OutputSession session) {
		this.session = session;
		
		// Must run before startDocument and all output calls. It creates the document, its first
		// section with an empty page border and default distances, and the main area writing to
		// it.
		try {
			pdf = new Pdf();
			pdf.getTextInfo().setLineSpacing(1.0f);
			mainArea = new Area();
			
			Section section = pdf.getSections().add();
			
			BorderInfo borderInfo = new BorderInfo();
			section.getPageSetup().setPageBorder(borderInfo);
			
			setDefaultPageDistances(section);
			
			mainArea.bodyArea = new BodyArea(section);
			
			sectionsArray.add(section);
			mainArea.currentZoneInArea = BODY;
			currentArea = mainArea;
		} catch (AsposeBaseException e) {
			throw new OutputException(Messages.getInstance().getMessage(
					"output.pdf.error.create_document"), e);
		}
		
		initHeadingNumberingArray();
	}

    /**
     * IOutputDriver.insertSection().
     */
    public void insertSection() {
        /* the first section is used as it is while it is still empty and no section was inserted yet */
        if (pdf.getSections().getAt(0).equals(currentArea.bodyArea.section) && !sectionIsInserted && session.getCurrentMasterPageName().length() == 0 && currentArea.bodyArea.section.getParagraphs().size() == 0) {
            return;
        }
        Stack<PdfElement> contextStack = getContextStack();
        /* insert section inside a table not allowed */
        Table table = null;
        int size = contextStack.size();
        if (size > 0) {
            int i = 0;
            for (i = size - 1; i >= 0; i--) {
                PdfElement element = contextStack.get(i);
                if (element.type.equals(PDF_TABLE)) {
                    table = (Table) element.pdfElementBase;
                    break;
                }
            }
        }
        if (table != null) {
            return;
        }
        try {
            Section curSection = currentArea.bodyArea.section;
            if (curSection.getParagraphs().size() == 0) {
                /* an empty section right after the TOC is used as it is */
                if (sectionAfterTOC != null && curSection.equals(sectionAfterTOC)) {
                    return;
                }
            }
            /* get current section index */
            int curSectionIndex = -1;
            for (Section section : sectionsArray) {
                curSectionIndex++;
                if (section.equals(curSection)) {
                    break;
                }
            }
            if (currentArea.equals(mainArea)) {
                mainArea = new Area();
                Section newSectionInMain = new Section(pdf);
                /* set page border as empty */
                BorderInfo borderInfo = new BorderInfo();
                newSectionInMain.getPageSetup().setPageBorder(borderInfo);
                /* set default distances */
                setDefaultPageDistances(newSectionInMain);
                pdf.getSections().Insert(curSectionIndex + 1, newSectionInMain);
                sectionsArray.add(curSectionIndex + 1, newSectionInMain);
                mainArea.bodyArea = new BodyArea(newSectionInMain);
                currentArea = mainArea;
                currentArea.currentZoneInArea = BODY;
            } else {
                for (Map.Entry<String, RegionGroup> entry : regionsMap.entrySet()) {
                    RegionGroup regionGroup = entry.getValue();
                    if (regionGroup != null) {
                        int areasNumber = regionGroup.regionGroupAreas.size();
                        Area lastAreaInRegionGroup = regionGroup.regionGroupAreas.get(areasNumber - 1);
                        // A region gets a new section only when its last one already has content.
                        if (lastAreaInRegionGroup != null && lastAreaInRegionGroup.equals(currentArea) && lastAreaInRegionGroup.bodyArea.section.getParagraphs().size() != 0) {
                            Area newAreaForRegion = new Area();
                            Section newSectionInRegion = new Section(pdf);
                            /* set page border as empty */
                            BorderInfo borderInfo = new BorderInfo();
                            newSectionInRegion.getPageSetup().setPageBorder(borderInfo);
                            /* set default distances */
                            setDefaultPageDistances(newSectionInRegion);
                            pdf.getSections().Insert(curSectionIndex + 1, newSectionInRegion);
                            sectionsArray.add(curSectionIndex + 1, newSectionInRegion);
                            newAreaForRegion.bodyArea = new BodyArea(newSectionInRegion);
                            regionGroup.regionGroupAreas.add(newAreaForRegion);
                            currentArea = newAreaForRegion;
                            currentArea.currentZoneInArea = BODY;
                            break;
                        }
                    }
                }
            }
        } catch (AsposeBaseException e) {
            throw new OutputException(Messages.getInstance().getMessage("output.pdf.error.insert_section"), e);
        }
        sectionIsInserted = true;
    }

    /**
     * IOutputDriver.putBookmark().
     */
    public void putBookmark(String name, FormatInfo format) {
        // The anchor segment holds a single space. Every name is recorded, so finalizeSession can
        // tell which internal links have a target.
        Stack<PdfElement> contextStack = getContextStack();
        if (contextStack != null && contextStack.size() > 0) {
            if (contextStack.peek().type.equals(PDF_TEXT) || contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                Text text = (Text) contextStack.peek().pdfElementBase;
                if (text != null) {
                    Segment segment = new Segment(text, " ");
                    segment.setID(name);
                    text.getSegments().add(segment);
                    bookmarkValues.add(name);
                }
            } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
                Segment seg = (Segment) contextStack.peek().pdfElementBase;
                seg.setContent(" ");
                seg.setID(name);
                bookmarkValues.add(name);
            } else if (contextStack.peek().type.equals(PDF_HEADING)) {
                Heading heading = (Heading) contextStack.peek().pdfElementBase;
                if (heading != null) {
                    Segment segment = new Segment(heading, " ");
                    segment.setID(name);
                    heading.getSegments().add(segment);
                    bookmarkValues.add(name);
                }
            }
        } else {
            Text text = new Text(currentArea.bodyArea.section, "");
            handleUnicode(text, PDF_TEXT);
            Segment seg = new Segment(text, " ");
            seg.setID(name);
            text.getSegments().add(seg);
            currentArea.bodyArea.section.getParagraphs().add(text);
            bookmarkValues.add(name);
        }
    }

    /**
     * IOutputDriver.putFootnote().
     */
    public void putFootnote(String val, FormatInfo format) {
        /* not implemented */
    }

    /**
     * Puts an hyperlink to file.
     */
    private void putHyperlinkToFile(String url) {
        if (url.equals(ALTAIR_NONE_VALUE)) {
            return;
        }
        HyperLink link = new HyperLinkToFile(url);
        Stack<PdfElement> contextStack = getContextStack();
        int size = contextStack.size();
        if (size == 0) {
            return;
        }
        if (contextStack.peek().type.equals(PDF_TEXT) || contextStack.peek().type.equals(PDF_PARAGRAPH)) {
            Text text = (Text) contextStack.peek().pdfElementBase;
            if (text != null) {
                Segment segment = new Segment(text, url);
                segment.setHyperLink(link);
                text.getSegments().add(segment);
            }
        } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
            Segment seg = (Segment) contextStack.peek().pdfElementBase;
            seg.setContent(url);
            seg.setHyperLink(link);
        }
    }

    /**
     * IOutputDriver.putHyperlink().
     */
    public void putHyperlink(String url, FormatInfo format) {
        if (url.equals(ALTAIR_NONE_VALUE)) {
            return;
        }
        // With "internal" true, the link targets a named destination in this document and is
        // recorded for finalizeSession. "display" replaces the url as the shown text.
        Property propInternal = PropertyUtils.findPropertyDeep(format, "internal");
        Property propDisplay = PropertyUtils.findPropertyDeep(format, "display");
        boolean internal = false;
        String display = url;
        if (propInternal != null) {
            internal = Boolean.parseBoolean(propInternal.getValue().getRawValue());
        }
        if (propDisplay != null) {
            display = propDisplay.getValue().getRawValue();
        }
        HyperLink link = null;
        if (!internal) {
            link = new HyperLinkToWeb(url);
        } else {
            link = new HyperLinkToLocalPdf(url);
        }
        Stack<PdfElement> contextStack = getContextStack();
        int size = contextStack.size();
        if (size == 0) {
            return;
        }
        if (contextStack.peek().type.equals(PDF_TEXT) || contextStack.peek().type.equals(PDF_PARAGRAPH)) {
            Text text = (Text) contextStack.peek().pdfElementBase;
            if (text != null) {
                Segment segment = new Segment(text, display);
                segment.setHyperLink(link);
                text.getSegments().add(segment);
            }
        } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
            Segment seg = (Segment) contextStack.peek().pdfElementBase;
            seg.setContent(display);
            seg.setHyperLink(link);
        }
        /* save all internal hyperlinks */
        if (internal) {
            hyperlinkValues.add(url);
        }
    }

    /**
     * Resolves the image path, template resources included, and caches the result.
     */
    private String prepareImage(String path) throws IOException, TemplateException {
        // Cached by the path as given, so each path is resolved once per document; startDocument
        // clears the cache. Paths starting with "resources" are resolved through the template
        // loader.
        String originalPath = path;
        String cachedPath = usedImages.get(path);
        if (cachedPath != null) {
            return cachedPath;
        }
        if (path.indexOf("resources") == 0) {
            path = template.getLoader().getEntryPath(path);
        }
        usedImages.put(originalPath, path);
        return path;
    }

    /**
     * IOutputDriver.putImage().
     */
    public void putImage(String path, FormatInfo format) {
        Stack<PdfElement> contextStack = getContextStack();
        int size = contextStack.size();
        if (size == 0) {
            return;
        }
        Image image = null;
        if (contextStack.peek().type.equals(PDF_IMAGE)) {
            image = (Image) contextStack.peek().pdfElementBase;
        }
        Cell cellContainer = null;
        int i = 0;
        for (i = size - 1; i >= 0; i--) {
            PdfElement element = contextStack.get(i);
            if (element.type.equals(PDF_CELL)) {
                cellContainer = (Cell) element.pdfElementBase;
                break;
            }
        }
        String finalPath = null;
        try {
            finalPath = prepareImage(path);
        } catch (IOException e) {
            RPELog.getInstance().logMessage("3249", new String[] { path }, e, Messages.getInstance());
            return;
        } catch (TemplateException e) {
            RPELog.getInstance().logMessage("3250", new String[] { path }, e, Messages.getInstance());
            return;
        }
        // A failed image has its placeholder removed from the body section. endImage also removes
        // any image still without a file.
        if (finalPath == null) {
            if (image != null) {
                currentArea.bodyArea.section.getParagraphs().remove(image);
            }
            return;
        }
        if (!FileUtils.fileExists(finalPath)) {
            if (image != null) {
                currentArea.bodyArea.section.getParagraphs().remove(image);
            }
            RPELog.getInstance().logMessage("3291", new String[] { outputDir + File.separator + finalPath }, null, Messages.getInstance());
            return;
        }
        try {
            BufferedImage bufImage = ImageIO.read(new File(finalPath));
            if (bufImage == null) {
                if (image != null) {
                    currentArea.bodyArea.section.getParagraphs().remove(image);
                }
                RPELog.getInstance().logMessage("3251", new String[] { finalPath }, null, Messages.getInstance());
                return;
            }
        } catch (IllegalArgumentException e) {
            RPELog.getInstance().logMessage("3252", new String[] { finalPath }, e, Messages.getInstance());
            return;
        } catch (IOException e) {
            RPELog.getInstance().logMessage("3253", new String[] { finalPath }, e, Messages.getInstance());
            return;
        }
        if (image != null) {
            image.getImageInfo().setFile(finalPath);
            if (cellContainer == null) {
                if (currentArea.currentZoneInArea.equals(HEADER) || currentArea.currentZoneInArea.equals(FOOTER)) {
                    handleHeaderFooterImage(image);
                }
                fitImageToPage(image);
            } else {
                cellImageDataArray.add(new CellImageData(image, session.getTableData().getTable(), session.getTableData().getCell(), session.getTableData().getRow()));
            }
            // An "autofit image to window" value other than true or false ends processing here,
            // skipping formats and max size handling.
            Property prop = PropertyUtils.findPropertyDeep(format, "autofit image to window");
            if (prop != null) {
                String value = prop.getValue().getRawValue();
                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                    boolean val = value.equalsIgnoreCase("true");
                    if (val) {
                        fitImageToPage(image);
                    }
                } else {
                    return;
                }
            }
        }
        handleContextFormats(OutputElementType.image);
        writeFormatting(OutputElementType.image, format, null);
        /* image max height and image max width properties handling */
        int imgMaxHeight = -1;
        int imgMaxWidth = -1;
        Property propImageMaxHeight = PropertyUtils.findPropertyDeep(format, "image max height");
        if (propImageMaxHeight != null) {
            String imageMaxHeight = propImageMaxHeight.getValue().getRawValue();
            if (imageMaxHeight == null) {
                imgMaxHeight = -1;
            } else if (imageMaxHeight != null && imageMaxHeight.length() == 0) {
                imgMaxHeight = -1;
            } else if (imageMaxHeight != null && imageMaxHeight.length() != 0) {
                imgMaxHeight = NumberUtils.parseInt(imageMaxHeight, -1);
            }
        }
        Property propImageMaxWidth = PropertyUtils.findPropertyDeep(format, "image max width");
        if (propImageMaxWidth != null) {
            String imageMaxWidth = propImageMaxWidth.getValue().getRawValue();
            if (imageMaxWidth == null) {
                imgMaxWidth = -1;
            } else if (imageMaxWidth != null && imageMaxWidth.length() == 0) {
                imgMaxWidth = -1;
            } else if (imageMaxWidth != null && imageMaxWidth.length() != 0) {
                imgMaxWidth = NumberUtils.parseInt(imageMaxWidth, -1);
            }
        }
        /* if properties are abscent check style inheritted properties */
        if (imgMaxHeight == -1 || imgMaxWidth == -1) {
            Property propInheritedStyle = PropertyUtils.findPropertyDeep(format, "style name");
            if (propInheritedStyle != null && propInheritedStyle.getValue() != null) {
                String styleName = propInheritedStyle.getValue().getRawValue();
                if (styleName != null && styleName.length() != 0) {
                    StyleManager.StyleObject styleObject = session.getStyleManager().getStyle(styleName);
                    if (styleObject != null) {
                        FormatInfo formatStyle = styleObject.getFormatInfo();
                        if (formatStyle != null) {
                            if (imgMaxHeight == -1) {
                                Property propMaxHeight = PropertyUtils.findPropertyDeep(formatStyle, "image max height");
                                String height = "";
                                if (propMaxHeight != null && propMaxHeight.getValue() != null) {
                                    height = propMaxHeight.getValue().getRawValue();
                                    imgMaxHeight = NumberUtils.parseInt(height, -1);
                                }
                            }
                            if (imgMaxWidth == -1) {
                                Property propMaxWidth = PropertyUtils.findPropertyDeep(formatStyle, "image max width");
                                String width = "";
                                if (propMaxWidth != null && propMaxWidth.getValue() != null) {
                                    width = propMaxWidth.getValue().getRawValue();
                                    imgMaxWidth = NumberUtils.parseInt(width, -1);
                                }
                            }
                        }
                    }
                }
            }
        }
        /* resizing with aspect ratio saving */
        resizeShape(imgMaxWidth, imgMaxHeight, image);
    }

    /**
     * Setting the fix size to images in headers and footers if image width is less than page width.
     */
    private void handleHeaderFooterImage(Image image) {
        // Pins the natural size of a header or footer image narrower than the usable width, as for
        // table images.
        if (image.getImageWidth() < getPageWidthWithoutMargins()) {
            if (image.getImageInfo().getFixHeight() == 0.0f) {
                image.getImageInfo().setFixHeight(image.getImageHeight());
            }
            if (image.getImageInfo().getFixWidth() == 0.0f) {
                image.getImageInfo().setFixWidth(image.getImageWidth());
            }
        }
    }

    /**
     * Returns page width without margins relative to landscape.
     */
    private float getPageWidthWithoutMargins() {
        PageSetup sectionPageSetup = currentArea.bodyArea.section.getPageSetup();
        float pageWidthWithoutMargins = 0.0f;
        if (!currentArea.bodyArea.section.isLandscape()) {
            pageWidthWithoutMargins = sectionPageSetup.getPageWidth() - (sectionPageSetup.getMargin().getLeft() + sectionPageSetup.getMargin().getRight());
        } else {
            pageWidthWithoutMargins = sectionPageSetup.getPageHeight() - (sectionPageSetup.getMargin().getLeft() + sectionPageSetup.getMargin().getRight());
        }
        return pageWidthWithoutMargins;
    }

    /**
     * Returns page height without margins relative to landscape.
     */
    private float getPageHeightWithoutMargins() {
        PageSetup sectionPageSetup = currentArea.bodyArea.section.getPageSetup();
        float pageHeightWithoutMargins = 0.0f;
        if (!currentArea.bodyArea.section.isLandscape()) {
            pageHeightWithoutMargins = sectionPageSetup.getPageHeight() - (sectionPageSetup.getMargin().getTop() + sectionPageSetup.getMargin().getBottom());
        } else {
            pageHeightWithoutMargins = sectionPageSetup.getPageWidth() - (sectionPageSetup.getMargin().getTop() + sectionPageSetup.getMargin().getBottom());
        }
        return pageHeightWithoutMargins;
    }

    /**
     * Fits images to page without margins.
     */
    private void fitImageToPage(Image image) {
        float pageWidthWithoutMargins = getPageWidthWithoutMargins();
        float pageHeightWithoutMargins = getPageHeightWithoutMargins();
        // Skipped when the margins leave no positive width or height.
        if (pageWidthWithoutMargins > 0.0f && pageHeightWithoutMargins > 0.0f) {
            resizeShape(pageWidthWithoutMargins, pageHeightWithoutMargins, image);
        }
    }

    /**
     * Set image size after fitting to max width and max height with saving aspect ratio.
     */
    private void resizeShape(float widthMax, float heightMax, Image image) {
        // A max of -1 means no limit in that direction. Fixed sizes, when set, replace the natural
        // size. The image is scaled keeping its aspect ratio: 800 x 600 within 400 x 400 has ratio
        // 1.33 above 1, so the width becomes 400 and the height 300.
        if (image == null) {
            return;
        }
        float width = image.getImageWidth();
        float height = image.getImageHeight();
        float fixWidth = image.getImageInfo().getFixWidth();
        float fixHeight = image.getImageInfo().getFixHeight();
        if (fixWidth > 0.0f) {
            width = fixWidth;
        }
        if (fixHeight > 0.0f) {
            height = fixHeight;
        }
        /*
         * criterias for dont resizing: image width and image height are equal or less then max values -> nothing to do.
         */
        if (width <= widthMax && height <= heightMax || width <= widthMax && heightMax == -1.0f || widthMax == -1.0f && height <= heightMax || widthMax == -1.0f && heightMax == -1.0f) {
            return;
        }
        // The max ratio is only read in the first branch, where both limits are non-negative.
        float ratioWidthHeight = width / height;
        float ratioWidthMaxHeightMax = widthMax / heightMax;
        if (widthMax >= 0.0f && heightMax >= 0.0f && widthMax <= width && heightMax <= height) {
            if (ratioWidthHeight < ratioWidthMaxHeightMax) {
                height = heightMax;
                width = height * ratioWidthHeight;
            } else {
                width = widthMax;
                height = width / ratioWidthHeight;
            }
        } else if (heightMax >= 0.0f && heightMax <= height && (widthMax == -1.0f || widthMax > width)) {
            height = heightMax;
            width = height * ratioWidthHeight;
        } else if (widthMax >= 0.0f && widthMax <= width && (heightMax == -1.0f || heightMax > height)) {
            width = widthMax;
            height = width / ratioWidthHeight;
        }
        image.getImageInfo().setFixWidth(width);
        image.getImageInfo().setFixHeight(height);
        /* disable the image if a max size is 0 */
        if (widthMax == 0.0f || heightMax == 0.0f) {
            image.setDisabled(true);
        }
    }

    /**
     * IOutputDriver.putIncludeFile().
     */
    public void putIncludeFile(String path, String cache, String alternate, FormatInfo format) {
        // With an alternate image, the image is written; otherwise a link to the file.
        if (alternate != null) {
            beginImage(format);
            putImage(alternate, format);
            endImage(format);
        } else {
            putHyperlinkToFile(path);
        }
    }

    /**
     * IOutputDriver.putOle().
     */
    public void putOle(String path, FormatInfo format) {
    /* not implemented for pdf driver */
    }

    /**
     * Acts only when the output's "unicode output" property is true. It sets the default font with
     * unicode on, which a later Symbol font family turns off again.
     */
    private void handleUnicode(PdfElementBase pdfElementBase, String type) {
        if (!isOutputUnicode) {
            return;
        }
        if (pdfElementBase == null || type == null || (type != null && type.length() == 0)) {
            return;
        }
        if (type.equals(PDF_TEXT)) {
            Text text = (Text) pdfElementBase;
            if (text != null) {
                text.getTextInfo().setFontName(defaultFontName);
                text.getTextInfo().setIsUnicode(true);
            }
        } else if (type.equals(PDF_SEGMENT)) {
            Segment seg = (Segment) pdfElementBase;
            if (seg != null) {
                seg.getTextInfo().setFontName(defaultFontName);
                seg.getTextInfo().setIsUnicode(true);
            }
        } else if (type.equals(PDF_HEADING)) {
            Heading heading = (Heading) pdfElementBase;
            if (heading != null) {
                heading.getTextInfo().setFontName(defaultFontName);
                heading.getTextInfo().setIsUnicode(true);
            }
        }
    }

    /**
     * When using the DOORS HTML input, the indentations are sent as indent and /indent tags. Since we are working with different indent levels, each one with a different indent size,
     * this function applies the resulting indentation to a Text or Heading.
     */
    private void applyDOORSIndents(int indentNumber, PdfElementBase pdfElementBase, String type, float offsetIndent)
    {
    	// Levels whose left indent is a plain number are summed, and levels with other values
    	// count 20 each, but only when some numeric left or first line indent is set. Otherwise
    	// the level count gives 20 points per level, less levels whose left indent is 0. For
    	// example, 3 levels with one zero give offsetIndent + 40.
    	if (pdfElementBase == null)
    		return;
		
    	int leftIndentVal = 0;		
    	int tmpLeftIndentVal = 0;
    	int tmpLeftIndentSum = 0;
		int firstLineIndentVal = 0;
		
		Text   text = null;
		Heading heading = null;
		
		
		if (type.equals(PDF_TEXT))
		{
			text = (Text) pdfElementBase;
		}
		else if (type.equals(PDF_HEADING))
		{
			heading = (Heading) pdfElementBase;		    
		}
		
		
		int leftIndentZeroes = 0;
		
		/**
		 * Indent levels whose left indent is 0 are counted in leftIndentZeroes, so that they are
		 * subtracted from indentNumber below.
		 */
    	if (indentsDataStack.size() > 0)    	
    	{
    		for (IndentData indentData : indentsDataStack)
    		{
    			try
    			{
	    			//First try conversion
	    			tmpLeftIndentVal  = Integer.parseInt(indentData.leftIndent);
	    			//If it goes here, conversion is valid
	    			if (tmpLeftIndentVal == 0)
	    				leftIndentZeroes++;
	    			leftIndentVal += tmpLeftIndentVal;
    			} 
    			catch (Exception e)
    			{
    				//The value is not a plain number (e.g. expressed in cm, mm, etc.), so 20 is added to tmpLeftIndentSum instead
    				tmpLeftIndentSum += 20;
    			}
			}
    			    		
    		// The first line indent comes from the innermost level only.
    		IndentData indentData = indentsDataStack.peek();
    		if (indentData != null)
    		{
    			//If value is formatted as number, everything is correct, if not, the value will be handled as 0    			
    			firstLineIndentVal = NumberUtils.parseInt(indentData.firstLineIndent, 0);    			    			
    		}
    	}

    	/**
    	 * If there is a leftIndent or a firstLineIndent, they are applied directly.
    	 * Otherwise the indentation is taken from the indent level count.
    	 */
    	if (leftIndentVal != 0 || firstLineIndentVal != 0)    	
    	{
    		leftIndentVal += tmpLeftIndentSum;
    		
    		if (firstLineIndentVal != 0)
    		{
    	    	if (text != null)
    	    	{
        			text.setFirstLineIndent (firstLineIndentVal);        			
    	    	}
    	    	else if (heading != null)
    	    	{
    	    		heading.setFirstLineIndent(firstLineIndentVal);
    	    	}
    		}
    		if (leftIndentVal != 0)
    		{
    	    	if (text != null)
    	    	{
    	    		text.getMargin().setLeft(leftIndentVal);
    	    	}
    	    	else if (heading != null)
    	    	{
    	    		heading.getMargin().setLeft(leftIndentVal);
    	    	}
    		}
    	}
    	else
    	{
    		indentNumber -= leftIndentZeroes;
    		 
    		if (text != null)
    		{
    			text.getMargin().setLeft(offsetIndent + indentNumber * 20);
    		}
    		else if (heading != null)
    		{
    			heading.getMargin().setLeft(offsetIndent + indentNumber * 20);    		    		
    		}
    	}    	
    }

	public void beginText(FormatInfo format)
	{
		// Reuses the last paragraph when there is one, adding a Segment to it. A new Text opens
		// when there is none, or when a TOC item follows a paragraph that is not one, so the entry
		// gets its own paragraph.
		textIsTocItem = false;		
		Cell cellContainer = null;
		Table tableContainer = null;
		Row rowContainer = null;
		Text textLastParagraph = null;
		Heading headingLastParagraph = null;
		Stack<PdfElement> contextStack = getContextStack();				
		int size = contextStack.size();		
		int indent = 0;
		float leftMargin = 0;
		if (size > 0)
		{
			int index = 0;
			PdfElement element = null;
			for (index = size - 1; index >= 0; index--)
			{
				element = contextStack.get(index);
				
				//gets closer cell container, row container and table's.				
				if (element.type.equals(PDF_CELL))
				{				
					cellContainer = (Cell) element.pdfElementBase;				
				}
				if (element.type.equals(PDF_ROW))
				{				
					rowContainer = (Row) element.pdfElementBase;				
				}
				if (cellContainer != null && //if there is cell
				    rowContainer != null && //if there is row
				    element.type.equals(PDF_TABLE))
				{				
					tableContainer = (Table) element.pdfElementBase;				
					break;/*gets first table*/				
				}
			}						
		}				
		
		if (currentArea.bodyArea.lastPdfParagraph != null)
		{
			if (currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_PARAGRAPH) || currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_TEXT))
			{				
				textLastParagraph = (Text) currentArea.bodyArea.lastPdfParagraph.pdfElementBase;
			}
			else if (currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_HEADING))
			{
				headingLastParagraph = (Heading) currentArea.bodyArea.lastPdfParagraph.pdfElementBase;				
			}
		}				
		
		String styleName = getInheritedStyleName(format);
		TextInfo textInfo = null;
		
		int styleNumber = 0;
		
		if (styleName != null)
		{
			/*Try to apply a predefined PdfStyle*/
			PdfStyleForText pdfStyleForText = pdfStylesForText.get(styleName);
			if (pdfStyleForText != null)
			{
				textInfo = pdfStyleForText.textInfo;
			}
			
			
			/*This part allows applying a PdfStyle not defined in DOORS, i.e. Heading 1, Heading 6, etc.**/
			if (pdfStyleForText == null)
			{
				styleNumber = NumberUtils.parseInt(styleName, 0);
				if (styleNumber > 0)			
				{
					textInfo = new TextInfo();
					handleInternalHeadingStyle(textInfo, styleNumber);				
				}
			}
		}
				
		/*TOC*/
		int levelInToc = 0;
		if (styleName != null)
		{
			String level = styleNamesAndLevels.get(styleName);
			if (level != null)
			{
				levelInToc = NumberUtils.parseInt(level, 0);
			}
		}
		if (levelInToc > 0) 
		{
			textIsTocItem = true;
		}
		
		/**
		 * A new Text is created when there is no previous paragraph, or when a TOC item starts
		 * after a paragraph that is not a TOC item.
		 */
		if (textLastParagraph == null && headingLastParagraph == null || (textLastParagraph != null && textIsTocItem && !paragraphIsTocItem))
		{			
			Text text = null;
			Segment segment = null;
			if (currentArea.currentZoneInArea.equals(BODY))
			{
				text = new Text(currentArea.bodyArea.section);
				if (cellContainer != null)
				{
					// Inside a table cell the Text is recreated with the table as parent before it
					// is added to the cell.
					if (tableContainer != null)
					{
						text = new Text(tableContainer);
					}
					cellContainer.getParagraphs().add(text);
				}
				else
				{
					currentArea.bodyArea.section.getParagraphs().add(text);									
				}
				segment = new Segment(text, "");
				text.getSegments().add(segment);
			}
			else if (currentArea.currentZoneInArea.equals(HEADER))
			{
				text = new Text(currentArea.headerArea.header);			
				if (cellContainer != null)
				{				
					if (tableContainer != null)
					{
						text = new Text(tableContainer);
					}
					cellContainer.getParagraphs().add(text);
				}
				else
				{
					currentArea.headerArea.header.getParagraphs().add(text);
				}
				segment = new Segment(text, "");
				text.getSegments().add(segment);
			}
			else
			{
				text = new Text(currentArea.footerArea.footer);
				if (cellContainer != null)
				{			
					if (tableContainer != null)
					{				
						text = new Text(tableContainer);				
					}
					cellContainer.getParagraphs().add(text);
				}
				else
				{
					currentArea.footerArea.footer.getParagraphs().add(text);
				}
				segment = new Segment(text, "");
				text.getSegments().add(segment);			
			}
			if (text != null)
			{	
				if ((indent = session.getIndent()) > 0)
				{				
					applyDOORSIndents(indent, text, PDF_TEXT, 0);
				}
				if (styleNumber > 0)
				{					
					styleNumber += session.getHeadingLevelOffset();
					handleInternalHeadingStyle(text.getTextInfo(), styleNumber);
				}
				handleUnicode(text, PDF_TEXT);
				PdfElement pdfTextElement = new PdfElement(text, format, PDF_TEXT);					
				contextStack.push(pdfTextElement);					
				int contextStackFormatsSize = formatsStack.size();					
				handleContextFormats(OutputElementType.paragraph);				
				if (formatsStack.size() - 1 == contextStackFormatsSize)				
				{										
					popFromFormatsStack();
				}
				contextStack.pop();
				PdfElement pdfSegmentElement = new PdfElement(segment, format, PDF_SEGMENT);
				contextStack.push(pdfSegmentElement);				
				setLastPdfParagraph(pdfTextElement);					
			}
		}
		else
		{
			if (textLastParagraph != null)
			{				
				if ((indent = session.getIndent()) > 0)
				{					
					//check if it is a first line
					if (textLastParagraph.getSegments().size() == 1 && textLastParagraph.getSegments().getAt(0).getContent().length() == 0 ||
				        textLastParagraph.getSegments().size() == 2 && textLastParagraph.getSegments().getAt(0).getContent().length() == 0 && textLastParagraph.getSegments().getAt(1).getContent().length() == 0
					   )
					{			
						// Reached only while the paragraph holds one or two empty segments, i.e.
						// before anything was written to it.
						leftMargin = textLastParagraph.getMargin().getLeft();
						applyDOORSIndents(indent, textLastParagraph, PDF_TEXT, leftMargin);
					}
				}	
				Segment seg = new Segment(textLastParagraph, "");
				textLastParagraph.getSegments().add(seg);
				contextStack.push(new PdfElement(seg, format, PDF_SEGMENT));
			}
			else if (headingLastParagraph != null)
			{
				if ((indent = session.getIndent()) > 0)
				{			
					applyDOORSIndents(indent, headingLastParagraph, PDF_HEADING, 0);
				}			
				Segment seg = new Segment(headingLastParagraph, "");
				headingLastParagraph.getSegments().add(seg);
				contextStack.push(new PdfElement(seg, format, PDF_SEGMENT));
			}
		}			
			
		// The text's own Formats entry is pushed here and popped in endText.
		handleContextFormats(OutputElementType.text);		
		
		//segments are added with empty content here and filled later in putText
		mustSave = true;
		writeFormatting(OutputElementType.text, format, null);
		mustSave = false;	
	}

	private void handleInternalHeadingStyle(TextInfo textInfo, int styleNumber)
	{
		// Style numbers outside 1 to 9 leave textInfo unchanged.
		if (styleNumber == 1)
		{
			textInfo.setFontName  (Heading1Style.fontFamily);
			textInfo.setFontSize  (Heading1Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading1Style.bold    );
			textInfo.setTrueTypeItalic(Heading1Style.italic  );						
		}
		else if (styleNumber == 2)
		{
			textInfo.setFontName  (Heading2Style.fontFamily);
			textInfo.setFontSize  (Heading2Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading2Style.bold    );
			textInfo.setTrueTypeItalic(Heading2Style.italic  );						
		}
		else if (styleNumber == 3)
		{
			textInfo.setFontName  (Heading3Style.fontFamily);
			textInfo.setFontSize  (Heading3Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading3Style.bold    );
			textInfo.setTrueTypeItalic(Heading3Style.italic  );						
		}
		else if (styleNumber == 4)
		{
			textInfo.setFontName  (Heading4Style.fontFamily);
			textInfo.setFontSize  (Heading4Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading4Style.bold    );
			textInfo.setTrueTypeItalic(Heading4Style.italic  );						
		}
		else if (styleNumber == 5)
		{
			textInfo.setFontName  (Heading5Style.fontFamily);
			textInfo.setFontSize  (Heading5Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading5Style.bold    );
			textInfo.setTrueTypeItalic(Heading5Style.italic  );						
		}
		else if (styleNumber == 6)
		{
			textInfo.setFontName  (Heading6Style.fontFamily);
			textInfo.setFontSize  (Heading6Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading6Style.bold    );
			textInfo.setTrueTypeItalic(Heading6Style.italic  );						
		}
		else if (styleNumber == 7)
		{
			textInfo.setFontName  (Heading7Style.fontFamily);
			textInfo.setFontSize  (Heading7Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading7Style.bold    );
			textInfo.setTrueTypeItalic(Heading7Style.italic  );						
		}
		else if (styleNumber == 8)
		{
			textInfo.setFontName  (Heading8Style.fontFamily);
			textInfo.setFontSize  (Heading8Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading8Style.bold    );
			textInfo.setTrueTypeItalic(Heading8Style.italic  );						
		}
		else if (styleNumber == 9)
		{
			textInfo.setFontName  (Heading9Style.fontFamily);
			textInfo.setFontSize  (Heading9Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading9Style.bold    );
			textInfo.setTrueTypeItalic(Heading9Style.italic  );						
		}
	}

    /**
     * Provides a unique name, used for naming TOC anchors.
     * @return A String with an unique name for every call of this function
     */
    private String getTempName()    
    {    	
        // Anchor ids combine the clock in milliseconds with a random int, so two calls in the same
        // millisecond still differ unless the random values match.
        return System.currentTimeMillis() + "_" + random.nextInt();
    }

    /**
     * Formats the segment which will have text used in TOC
     * @param segment
     */
    private void setTocItemFormatting(Segment segment)
    {    
    	if (tocTextInfoFormatting != null)
    	{
    		segment.setTextInfo(tocTextInfoFormatting);
    	}
    }

    private void setTotItemFormatting(Segment segment)
    {
    	if (totTextInfoFormatting != null)
    	{
    		segment.setTextInfo(totTextInfoFormatting);
    	}
    }

    private void setTofItemFormatting(Segment segment)
    {
    	if (tofTextInfoFormatting != null)
    	{
    		segment.setTextInfo(tofTextInfoFormatting);
    	}
    }

    /**
     * Based on the stylename, provides a string with as many 4 spaces indentations as stylename minus 1 (since it is a paragraph within toc).
     */
    private String getTocIndent(FormatInfo format)
    {
    	// Four spaces per level below 1: style "3" gives 8 spaces, and a style name that is not a
    	// number gives none.
    	String indent = "";
    	if (format != null)
    	{
    		Property propStyleName = PropertyUtils.findPropertyDeep(format, "style name");
    		if (propStyleName != null)
    		{    			
    			String styleName = propStyleName.getValue().getRawValue();    			
    			if (styleName != null && styleName.length() != 0)
    			{
    				int styleNumber = NumberUtils.parseInt(styleName, 0);
    				for (int i = 0; i < styleNumber - 1; i++)
    				{
    					indent = indent + "    ";
    				}
    				return indent;
    			}
    		}    		
    	}
    	return indent;
    }

    /**
     * Puts str val into the element on top of the context stack: a Segment gets it as content, a Text or Heading gets a new Segment containing it.
     * TOC items are also added, as hyperlinks, to the TOC section.
     */
	public void putText(String val, FormatInfo format)
	{				
		
		// A text run that starts a TOC item creates an entry linked to a fresh anchor. The same
		// anchor id is set on the body segment below, so the entry jumps there.
		String tocHyperlink = null;
		HyperLink link = null;		
		
		if (textIsTocItem)
		{
			if (defSectionTOC != null)
			{
				tocHyperlink = "toc_" + getTempName();
				link = new HyperLinkToLocalPdf(tocHyperlink);
				textInToc = new Text(defSectionTOC, getTocIndent(format));
				handleUnicode(textInToc, PDF_TEXT);					
				Segment seg1 = textInToc.getSegments().add(val);					
				seg1.setHyperLink(link);					
											
				defSectionTOC.getParagraphs().add(textInToc);
				setTocItemFormatting(seg1);
			}
		}
		else if (paragraphIsTocItem && !textIsTocItem)
		{
			// Later runs of a TOC paragraph extend the current entry and share one new anchor.
			if (defSectionTOC != null && textInToc!= null)
			{
				tocHyperlink = "toc_" + getTempName();
				link = new HyperLinkToLocalPdf(tocHyperlink);
				
				//Assuming the previous anchor to href the complete row of the toc
				if (textInToc.getSegments().size() == 2)
				{
					textInToc.getSegments().getAt(1).setHyperLink(link);
				}
				Segment seg1 = textInToc.getSegments().add(val);
				seg1.setHyperLink(link);
				
				setTocItemFormatting(seg1);
			}
		}
		
		Stack<PdfElement> contextStack = getContextStack();
	        
		int size = contextStack.size();
		if (size == 0)
		{
			return;			
		}
		if (contextStack.peek().type.equals(PDF_TEXT) || contextStack.peek().type.equals(PDF_PARAGRAPH))
		{	
			Text text = (Text) contextStack.peek().pdfElementBase;
			if (text != null)
			{
				Segment segment = new Segment(text, val);
				if (tocHyperlink != null)
				{
					segment.setID(tocHyperlink);
				}
				text.getSegments().add(segment);
			}			
		}
		else if (contextStack.peek().type.equals(PDF_SEGMENT))
		{
			Segment seg = (Segment)contextStack.peek().pdfElementBase;
			if (tocHyperlink != null)
			{
				seg.setID(tocHyperlink);
			}
			seg.setContent(val);			
		}
		else if (contextStack.peek().type.equals(PDF_HEADING))
		{
			Heading heading = (Heading) contextStack.peek().pdfElementBase;
			if (heading != null)
			{
				Segment segment = new Segment(heading, val);
				if (tocHyperlink != null)
				{
					segment.setID(tocHyperlink);
				}
				heading.getSegments().add(segment);
			}
		}
		// Reset so later putText calls for the same text add no further TOC entries.
		textIsTocItem = false;
	}

	/**
	 * Ends the current text. If its style has a TOC level, the last paragraph and the TOC paragraph flag are reset.
	 * @param format - FormatInfo for the text to end
	 */	
	public void endText(FormatInfo format)
	{
		/*TOC*/
		String styleName = getInheritedStyleName(format);
		int levelInToc = 0;
		if (styleName != null)
		{
			String level = styleNamesAndLevels.get(styleName);
			if (level != null)
			{
				levelInToc = NumberUtils.parseInt(level, 0);
			}
		}
		if (levelInToc > 0) 
		{
			// A TOC text also ends its paragraph, so the next text opens a new one.
			setNullLastPdfParagraph();
			if (paragraphIsTocItem)
			{
				paragraphIsTocItem = false;
			}
		}		
			
		popFromStack();
		popFromFormatsStack();
	}

	/*
	 * If the last body paragraph has only empty segments, a segment with a single space is appended to it.
	 */
    private void solveLastEmptyParagraph()
    {
    	// Runs before a new paragraph opens. If the previous one holds only empty segments, it
    	// gets a one-space segment.
    	if (currentArea.bodyArea.lastPdfParagraph != null)
		{
			Text previousParagraph = (Text) currentArea.bodyArea.lastPdfParagraph.pdfElementBase; 
			if (previousParagraph != null)
			{
				boolean isEmpty = true;
				int size = previousParagraph.getSegments().size(); 												
				for (int i = 0; i < size; i++)							
				{								
					//if there is at least one segment with something, then the paragraph is not empty
					if (!previousParagraph.getSegments().getAt(i).getContent().equals(""))								
					{			
						isEmpty = false;
						break;				
					}							
				}
				
				if (isEmpty)
				{
					previousParagraph.getSegments().add(new Segment(previousParagraph, " "));
				}	
				return;
			}
		}	
    }

	private void handleNonNumberedParagraphs (int levelInToc, Table tableContainer, Cell cellContainer, Stack<PdfElement> contextStack, FormatInfo format, int styleNumber) {
		Text text = null;
		if (currentArea.currentZoneInArea.equals(BODY)) {
			// A TOC level opens an empty entry, filled by the texts of this paragraph through
			// putText.
			if (levelInToc > 0) {
				if (defSectionTOC != null) {
					textInToc = new Text(defSectionTOC, "");
					defSectionTOC.getParagraphs().add(textInToc);
					handleUnicode(textInToc, PDF_TEXT);
				}
				paragraphIsTocItem = true;
			}
			text = new Text(currentArea.bodyArea.section, "");
			// Inside a table cell the paragraph is a Text parented by the table and given an empty
			// first segment.
			if (cellContainer != null  &&  tableContainer != null) {
				text = new Text(tableContainer);
				text.getSegments().add(new Segment(text, ""));
				cellContainer.getParagraphs().add(text);
			} else {
				currentArea.bodyArea.section.getParagraphs().add(text);
			}

		} else if (currentArea.currentZoneInArea.equals(HEADER)) {
			text = new Text(currentArea.headerArea.header, "");
			if (cellContainer != null) {
				text = new Text(tableContainer);
				text.getSegments().add(new Segment(text, ""));
				cellContainer.getParagraphs().add(text);
			} else {
				currentArea.headerArea.header.getParagraphs().add(text);
			}

		} else {
			text = new Text(currentArea.footerArea.footer, "");
			if (cellContainer != null) {
				text = new Text(tableContainer);
				text.getSegments().add(new Segment(text, ""));
				cellContainer.getParagraphs().add(text);
			} else {
				currentArea.footerArea.footer.getParagraphs().add(text);
			}

		}
		if (text != null) {
			if (styleNumber > 0)
				handleInternalHeadingStyle(text.getTextInfo(), styleNumber);
			handleUnicode(text, PDF_TEXT);
			PdfElement pdfElement = new PdfElement(text, format, PDF_PARAGRAPH);
			contextStack.push(pdfElement);
			setLastPdfParagraph(pdfElement);
			handleContextFormats(OutputElementType.paragraph);
			mustSave = true;
			writeFormatting(OutputElementType.paragraph, format, null);
			mustSave = false;

		}
	} // end handleNonNumberedParagraphs


	/**
	 * [2, 1, 3] at level 3 gives "2.1.3"; at level 1 it gives "2".
	 */
	private String getFullHeadingNumber(int levelNumber) {
		String fullHeadingNumber = "";
		for (int i=1; i<=levelNumber; i++) {
			if (i!=levelNumber) {
				// All levels before the final level get a '.' at the end i.e. 1.1.1.
				fullHeadingNumber = fullHeadingNumber + String.valueOf(headingNumberingArray.get(i-1)) + ".";
			} else {
				// The final (rightmost) level would end without a '.' as shown below.
				fullHeadingNumber += String.valueOf(headingNumberingArray.get(i-1));
			}
		}
		return fullHeadingNumber;
	}

	private void handleNumberedParagraphs (int levelNumber, int levelInToc, Cell cell, Stack<PdfElement> contextStack, FormatInfo format, int styleNumber) {
		// Opening level n restarts numbering of all deeper levels, so a new level 2 after 1.2.3
		// sets level 3 back to 0.
		for (int i=headingNumberingArray.size(); i>levelNumber; i--)
			headingNumberingArray.set(i-1, 0);
		String fullHeadingNumber = "";
		Heading heading = null;
		try {
			heading = new Heading(pdf, currentArea.bodyArea.section, levelNumber);
			int index = headingNumberingArray.get(levelNumber-1);
			if (index == 0)
				heading.setStartNumber(1);
			// Skipped outer levels count as 1, so a first heading at level 3 is numbered 1.1.1
			// rather than 0.0.1.
			for (int x=0; x<levelNumber-1; x++) {
				if (headingNumberingArray.get(x) == 0)
					headingNumberingArray.set(x, 1);
			}
			headingNumberingArray.set(levelNumber-1, ++index);
			fullHeadingNumber = getFullHeadingNumber(levelNumber);
			// Label width grows with the number: digits count 1 each, dots a third each, times 10.
			// "1.2.3" has 5 bytes and 2 dots: (5 - 2) + 2/3 = 3.67, width 36.7. A lone "1" is
			// raised to 1.33, width 13.3.
			float charactersNumber = (float)fullHeadingNumber.getBytes().length;
			float dotsNumber = levelNumber-1;
			charactersNumber = (charactersNumber-dotsNumber) + (dotsNumber/3);
			if (charactersNumber == 1)
				charactersNumber += 0.33;
			heading.setLabelWidth(charactersNumber*10);
		} catch (AsposeBaseException ex) {
			throw new OutputException(Messages.getInstance().getMessage("output.pdf.error.create_heading"), ex);
		}
		if (heading == null)
			return;
		// The TOC entry starts with the heading number; putText or handleEmptyParagraph add the
		// linked title.
		if (levelInToc > 0) {
			if (defSectionTOC != null) {
				String indent = "";
				for (int i=0; i<levelNumber-1; i++)
					indent = indent + "   ";
				textInToc = new Text(defSectionTOC, indent);
				Segment segHeadingNumber = new Segment(textInToc, fullHeadingNumber+" ");
				setTocItemFormatting(segHeadingNumber);
				textInToc.getSegments().add(segHeadingNumber);
				defSectionTOC.getParagraphs().add(textInToc);
				handleUnicode(textInToc, PDF_TEXT);
			}
			paragraphIsTocItem = true;
		}
		if (cell != null) {
			cell.getParagraphs().add(heading);
		} else if (currentArea.currentZoneInArea.equals(BODY)) {
			currentArea.bodyArea.section.getParagraphs().add(heading);

		} else if (currentArea.currentZoneInArea.equals(HEADER)) {
			currentArea.headerArea.header.getParagraphs().add(heading);
		} else if (currentArea.currentZoneInArea.equals(FOOTER)) {
			currentArea.footerArea.footer.getParagraphs().add(heading);
		}
		if (heading != null) {
			if (styleNumber > 0)
				handleInternalHeadingStyle(heading.getTextInfo(), styleNumber);
			handleUnicode(heading, PDF_HEADING);
			PdfElement pdfElement = new PdfElement(heading, format, PDF_HEADING);
			contextStack.push(pdfElement);
			setLastPdfParagraph(pdfElement);
			handleContextFormats(OutputElementType.paragraph);
			mustSave = true;
			writeFormatting(OutputElementType.paragraph, format, null);
			mustSave = false;

		}
	} // end handleNumberedParagraphs


	/**
	 * Begin paragraph output.
	 */
	@Override
	public void beginParagraph(FormatInfo format) {

		// A page break before starts a new section at the end of the document before the paragraph
		// is created.
		Property propPageBreakBefore = PropertyUtils.findPropertyDeep(format, "page break before");
		if (propPageBreakBefore != null) {
			String val = propPageBreakBefore.getValue().getRawValue();
			if (val != null  &&  val.length() != 0) {
				if (val.equalsIgnoreCase("true")) {
					handlePageBreakBeforeProperty(val, null);
				}
			}
		}
		paragraphIsTocItem = false; // assume false
		solveLastEmptyParagraph();
		Stack<PdfElement> contextStack = getContextStack();
		//establish the innermost containers.
		int size = contextStack.size();
		Cell cellContainer = null;
		Table tableContainer = null;
		if (size > 0) {
			int index = 0;
			for (index = size-1; index >= 0; index--) {
				PdfElement element = contextStack.get(index);
				if (element.type.equals(PDF_CELL))
					cellContainer = (Cell)element.pdfElementBase;
				if (cellContainer != null  &&  element.type.equals(PDF_TABLE)) {
					tableContainer = (Table)element.pdfElementBase;
					break;
				}
			}
		}
		String styleName = null;
		String strLevel = null;
		styleName = getInheritedStyleName(format);
		// Numeric style names are heading levels, shifted by the session's heading level offset.
		// Style names that are not numbers give 0.
		int styleNumber = NumberUtils.parseInt(styleName, 0);
		if (styleNumber > 0)
			styleNumber += session.getHeadingLevelOffset();
		int levelInToc = 0;
		if (styleName != null) {
			// Numeric names are normalized, e.g. "03" to "3", before the TOC level lookup.
			int integerValueStyleName = NumberUtils.parseInt(styleName, -1);
			if (integerValueStyleName != -1)
				styleName = String.valueOf(integerValueStyleName);
			String level = styleNamesAndLevels.get(styleName);
			if (level != null)
				levelInToc= NumberUtils.parseInt(level, 0);
		}
		int levelNumber = 0;
		Property propLevelNumber = PropertyUtils.findPropertyDeep(format, "level number");
		if (propLevelNumber != null) {
			strLevel = propLevelNumber.getValue().getRawValue();
			if (strLevel != null  &&  strLevel.length() != 0)
				levelNumber = NumberUtils.parseInt(strLevel, 0);
		}
		if (headingsMustBeNumbered) {
			if (styleNumber > 0) {
				if (levelNumber == 0)
					// headings in this template must be numbered - use that heading level to also specify the numbering level.
					levelNumber = styleNumber;
			}
		}

		// Levels above 10 have no slot in headingNumberingArray, so they are written as plain
		// paragraphs.
		if (levelNumber > 0  &&  levelNumber <= 10) {
			// Numbered paragraphs
			handleNumberedParagraphs(levelNumber, levelInToc, cellContainer, contextStack, format, styleNumber);
		} else {
			// Non-numbered paragraphs
			handleNonNumberedParagraphs(levelInToc, tableContainer, cellContainer, contextStack, format, styleNumber);
		}
	} // end beginParagraph


	/**
	 * A paragraph left with only empty segments gets a one-space segment. For a heading, see
	 * below.
	 */
	private void handleEmptyParagraph() {
		Stack<PdfElement> contextStack = getContextStack();
		Text textLastParagraph= null;
		Heading heading = null;
		//establish the innermost TEXT OR HEADING.
		int size = contextStack.size();
		if (size > 0) {
			int index = 0;
			// Look from top of the stack downwards.
			for (index = size-1; index >= 0; index--) {
				// The topmost element may be a TEXT or HEADING or one of a variety of other elements.
				// Assign the topmost element to a generic element object.
				PdfElement element = contextStack.get(index);
				if (element.type.equals(PDF_PARAGRAPH)) {
					// topmost element was a TEXT i.e. text in a paragraph
					textLastParagraph = (Text)element.pdfElementBase;
					break;
				} else if (element.type.equals(PDF_HEADING)) {
					// topmost element was a HEADING.
					heading = (Heading)element.pdfElementBase;
					break;
				}
			} // end for loop
		}
		boolean allSegmentsAreEmpty = true;
		Segment seg= null;
		int sizeSeg;
		if (textLastParagraph != null) {
			sizeSeg = textLastParagraph.getSegments().size();
			for (int i=0; i<sizeSeg; i++) {
				seg = textLastParagraph.getSegments().getAt(i);
				if (seg.getContent().length() != 0) {
					allSegmentsAreEmpty = false;
					break;
				}
			} // end for

			if (allSegmentsAreEmpty) {
				textLastParagraph.getSegments().add(new Segment(textLastParagraph, " "));
			}
		} else if (heading != null) {
			sizeSeg = heading.getSegments().size();
			for (int i=0; i<sizeSeg; i++) {
				seg = heading.getSegments().getAt(i);
				if (seg.getContent().length() != 0) {
					allSegmentsAreEmpty = false;
					break;
				}
			} // end for
			// An empty heading that already has segments copies the first one's id onto a new
			// space segment, keeping its anchor. With no id it is left as is. With no segments it
			// gets a new anchor, and the open TOC entry is linked to it.
			if (allSegmentsAreEmpty) {
				// if there is at least one segment, get its ID (if any) and reuse that id.
				if (sizeSeg > 0) {
					Segment firstSegment = heading.getSegments().getAt(0);
					if (firstSegment != null) {
						String id = firstSegment.getID();
						if (id != null) {
							Segment segment = new Segment(heading, " ");
							segment.setID(id);
							heading.getSegments().add(segment);
							return;
						}
					}
					return; // if we reach here, there was some problem trying to retrieve a non-null id.
				}
				String tocHyperlink = "toc_"+getTempName();
				HyperLink link = new HyperLinkToLocalPdf(tocHyperlink);
				// Has this heading introduced a textInToc?
				if (textInToc != null) {
					if (textInToc.getSegments().size() == 2) // for text in toc i.e. the heading is more than 1st level.
						textInToc.getSegments().getAt(1).setHyperLink(link);
					// attach a hyperlink to bookmark this.
					Segment seg1 = textInToc.getSegments().add(" "); // add a space.
					seg1.setHyperLink(link);
					setTocItemFormatting(seg1);
				}
				Segment segment = new Segment(heading, " ");
				if (tocHyperlink != null) {
					// set the link as an id
					segment.setID(tocHyperlink);
				}
				heading.getSegments().add(segment); // add a space to the empty heading.
			}
		}
	}

	/**
	 * Close paragraph output.
	 */
	@Override
	public void endParagraph(FormatInfo format) {
		// Empty handling reads the context stack, so it must run before the paragraph is popped.
		handleEmptyParagraph();
		setNullLastPdfParagraph();
		handlePageBreakAfterProperty(format);
		popFromStack();
		paragraphIsTocItem = false; // reset flag for toc item.
		popFromFormatsStack();
	}

	/**
	 * Register a new region. Multiple regions can be defined in nested form, such as a list within a list.
	 * @param name name of the region
	 */
	@Override
	public void registerRegion(String name) {
		// Each region gets its own section appended at the end of the document, and
		// setTargetRegion later switches output to it. Registering a name again replaces its
		// group.
		Area area = new Area(); // area holds headerArea, bodyArea and footerArea
		area.currentZoneInArea = BODY; // body is here the default area.
		// create bodyArea
		try {
			Section newSection = pdf.getSections().add();
			setDefaultPageDistances(newSection);
			area.bodyArea = new BodyArea(newSection);
			sectionsArray.add(newSection);
		} catch (AsposeBaseException ex) {
			throw new OutputException(Messages.getInstance().getMessage("output.pdf.error.handle_region"), ex);
		}
		RegionGroup regionGroup = new RegionGroup(); // hold all areas that will have the same region Id.
		regionGroup.regionGroupAreas.add(area); // place the area in the current region group.
		regionsMap.put(name, regionGroup); // put the region group in the map of regions.
	}

	/**
	 * Receive the output object. Store the reference for later use.
	 * @param output output object
	 */
	@Override
	public void setOutput(RPEOutput output) {
		this.output = output;

		Property prop = this.output.getProperty("path");
		if (prop != null) {
			outPath = prop.getValue().getRawValue();
			String fileExtension = FileUtils.getFileExtension(this.outPath);
			// A path without an extension gets ".pdf".
			if (fileExtension.equals("")) {
				outPath += ".pdf";
				prop.setValue(new Value("", outPath));
			}
			outputDir = FileUtils.getFilePath(this.outPath);
		}
		// An existing output file is deleted. If that fails, the first free numbered name is used,
		// e.g. report.pdf becomes report_1.pdf, then report_2.pdf, and the path property is
		// updated.
		if (FileUtils.fileExists(outPath)) {
			File outFile = new File(outPath);
			if (!outFile.delete()) {
				// the output file could not be deleted, perhaps the output
				// file is open in a viewer
				int num = 1;
				String filename = this.outPath.substring(0, this.outPath.lastIndexOf('.'));
				do {
					outPath = filename + "_" + String.valueOf(num) + "." +
							FileUtils.getFileExtension(this.outPath);
					num++;
				} while (FileUtils.fileExists(outPath));

				prop.setValue(new Value("", outPath));
				RPELog.getInstance().logMessage("3500", new String[] {outPath}, null, Messages.getInstance());
			}
		}

		Property propDefaultFont = this.output.getProperty("default font");
		if (propDefaultFont != null) {
			String defaultFontNameInTheOutput = propDefaultFont.getValue().getRawValue();
			if (defaultFontNameInTheOutput != null  &&  defaultFontNameInTheOutput.length() != 0) {
				defaultFontName = defaultFontNameInTheOutput;
			}
		}
		Property propOutputUnicode = this.output.getProperty("unicode output");
		if (propOutputUnicode != null) {
			String outputUnicode = propOutputUnicode.getValue().getRawValue();
			if (outputUnicode != null  &&  outputUnicode.length() != 0) {
				if (outputUnicode.equalsIgnoreCase("true"))
					isOutputUnicode = true;
				if (outputUnicode.equalsIgnoreCase("false"))
					isOutputUnicode = false;
			}
		}

		Property propHeadingsMustBeNumbered = this.output.getProperty("numbered headings");
		if (propHeadingsMustBeNumbered != null) {
			String numberedHeadings = propHeadingsMustBeNumbered.getValue().getRawValue();
			if (numberedHeadings != null  &&  numberedHeadings.length() != 0) {
				if (numberedHeadings.equalsIgnoreCase("true"))
					headingsMustBeNumbered = true;
				if (numberedHeadings.equalsIgnoreCase("false"))
					headingsMustBeNumbered = false;
			}
		}

	}

	/**
	 * Set the current output region
	 * @param regionName name of the region
	 * @param newRegion if <code>true</code> then a new level of nesting is to be created
	 */
	@Override
	public void setTargetRegion(String regionName, boolean newRegion) {
		// An unknown or empty name sends output back to the main area.
		if (regionName != null  &&  regionName.length() != 0) {
			RegionGroup currentRegionGroup = regionsMap.get(regionName); // obtain group of areas with the same region Id
			if (currentRegionGroup != null) {
				Area oldArea;
				int areasNo = currentRegionGroup.regionGroupAreas.size();
				oldArea = currentRegionGroup.regionGroupAreas.get(areasNo-1);
				if (oldArea != null) {
					currentArea = oldArea;
					return;
				}
			}
		}
		// reset writing operations to the main area
		currentArea = mainArea;
	}

	/**
	 * Write a section format (equivalent to page format in many outputs)
	 * @param format the format to write
	 */
	@Override
	public void writeSectionFormat(FormatInfo format, String masterPageName) {
		if (format != null) {
			Property propPageColor = PropertyUtils.findPropertyDeep(format, "page color");
			if (propPageColor != null) {
				String value = propPageColor.getValue().getRawValue();
				if (value != null  &&  value.length() != 0)
					handlePageColorProperty(value);
			}
		}
		DriverHelpers.parseFormat(OutputElementType.unknown, format, this, null);
	}

	/**
	 * Level "3" maps style names "1" to "3" and "Heading1" to "Heading3" to their TOC level, after
	 * dropping any earlier mapping. A level of 0, empty or not a number leaves the map empty, so
	 * no text is a TOC item.
	 */
	private void handleTableOfContentsStylesAndLevels(String level) {
		styleNamesAndLevels.clear();
		if (level == null  ||  level.length() == 0)
			return;
		int intLevel = NumberUtils.parseInt(level, 0);
			if (intLevel > 0) {
				for (int i=1; i<=intLevel; i++) {
					styleNamesAndLevels.put(String.valueOf(i), String.valueOf(i));
					styleNamesAndLevels.put("Heading"+String.valueOf(i), String.valueOf(i));
			}
		}
	}

	/**
	 * Start output of the document
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void startDocument(Template template) {
		// Relies on initializeSession having created pdf and the body area, both used below.
		this.template = template;

		usedImages.clear();

		try {
			FormatInfo tocFormat = DriverHelpers.getElementFormat(template.getContent().getElements(), "table of contents");
			if (tocFormat != null) {
				Property prop = PropertyUtils.findPropertyDeep(tocFormat, "level");
				if (prop != null) {
					String level = prop.getValue().getRawValue();
					if (level != null  &&  level.length() != 0) {
						// Create the section for the TOC; its content is handled elsewhere in this driver class.
						defSectionTOC = new Section(pdf);
						handleTableOfContentsStylesAndLevels(level);
						// The list's format is parsed onto a scratch Text pushed only for a
						// moment, to capture the resulting TextInfo for the entries.
						Text text = new Text(currentArea.bodyArea.section);
						PdfElement pdfTextElement = new PdfElement(text, tocFormat, PDF_TEXT);
						Stack<PdfElement> contextStack = getContextStack();
						if (contextStack != null) {
							contextStack.push(pdfTextElement);
							DriverHelpers.parseFormat(OutputElementType.table_of_contents, tocFormat, this, null);
							tocTextInfoFormatting = text.getTextInfo();
							contextStack.pop();
						}
					}
				}
			}

			// Table Of Tables
			FormatInfo totFormat = DriverHelpers.getElementFormat(template.getContent().getElements(), "table of tables");
			if (totFormat != null) {
				defSectionTOT = new Section(pdf);
				Text text = new Text(currentArea.bodyArea.section);
				PdfElement pdfTextElement = new PdfElement(text, totFormat, PDF_TEXT);
				Stack<PdfElement> contextStack = getContextStack();
				if (contextStack != null) {
					contextStack.push(pdfTextElement);
					DriverHelpers.parseFormat(OutputElementType.table_of_tables, totFormat, this, null);
					totTextInfoFormatting = text.getTextInfo();
					contextStack.pop();
				}
			}

			// Table Of Figures (Table of Images)
			FormatInfo tofFormat = DriverHelpers.getElementFormat(template.getContent().getElements(), "table of figures");
			if (tofFormat != null) {
				defSectionTOF = new Section(pdf);
				Text text = new Text(currentArea.bodyArea.section);
				PdfElement pdfTextElement = new PdfElement(text, tofFormat, PDF_TEXT);
				Stack<PdfElement> contextStack = getContextStack();
				if (contextStack != null) {
					contextStack.push(pdfTextElement);
					DriverHelpers.parseFormat(OutputElementType.table_of_figures, tofFormat, this, null);
					tofTextInfoFormatting = text.getTextInfo();
					contextStack.pop();
				}
			}
		} catch (AsposeBaseException ex) {
			throw new OutputException(Messages.getInstance().getMessage("output.pdf.error.handle_document_start"), ex);
		}

	}

 	public void beginPageBreak(FormatInfo format) {
 		
 		setNullLastPdfParagraph();

 		if (currentArea.currentZoneInArea.equals(BODY)) {
 			
 			// An empty Text marked as first paragraph starts a new page; only the body can break
 			// pages.
 			Text textOnNewPage = new Text(currentArea.bodyArea.section);
 			handleUnicode(textOnNewPage, PDF_TEXT);
 			textOnNewPage.getSegments().add("");
 			textOnNewPage.setFirstParagraph(true);
 			currentArea.bodyArea.section.getParagraphs().add(textOnNewPage);
 		}
 	}

 	/**
 	 * Returns null when called inside a cell, when the section after the TOC is still empty, or
 	 * when creating the section fails. Otherwise output moves to a new section right after the
 	 * current one.
 	 */
 	private Section insertNewSection() 
 	{
 		
 		// First check the context. If it is inside a cell, insertNewSection() must do nothing!
		Stack<PdfElement> contextStack = getContextStack();
		Cell cell = null;
		int size = contextStack.size();
		if (size > 0) {
			int index = 0;
			for (index = size - 1; index >= 0; index--) {
				PdfElement pdfElement = contextStack.get(index);
				if (pdfElement.type.equals(PDF_CELL)) { 
					cell = (Cell) pdfElement.pdfElementBase;
					break;
				}
			}
		}
		
		if (cell != null) {
			return null;
		}
		
 		Section newSection = null;
 		try {
 			
 			Section curSection = currentArea.bodyArea.section;
 			
 			// Second, check if the current section right after the TOC is still empty.
	 		if (curSection.getParagraphs().size() == 0 && sectionAfterTOC != null && curSection.equals(sectionAfterTOC)) 
	 		{ 
	 			return null;
	 		}
	 		
	 		int curSectionIndex = -1;
	 		for (Section section : sectionsArray) {
	 			curSectionIndex++;
	 			if (section.equals(curSection)) {
	 				break;
	 			}
	 		}

	 		mainArea = new Area();
	 		
	 		newSection = new Section(pdf);
	 		
	 		BorderInfo borderInfo = new BorderInfo();

	 		newSection.getPageSetup().setPageBorder(borderInfo);
	 		
	 		setDefaultPageDistances(newSection);

	 		pdf.getSections().Insert(curSectionIndex + 1, newSection);
	 		
	 		sectionsArray.add(curSectionIndex + 1, newSection);
	 		
	 		mainArea.bodyArea = new BodyArea(newSection);
	 		
	 		currentArea = mainArea;
	 		currentArea.currentZoneInArea = BODY;
	 		
 		}catch(AsposeBaseException e){
 			RPELog.getInstance().logMessage("3254", null, e, Messages.getInstance());
 		}
 		
 		return newSection;
 	}

 	public void beginSectionBreak(FormatInfo format) {
 		
 		setNullLastPdfParagraph();

 		if (currentArea.currentZoneInArea.equals(BODY)) {
 			
 			Section currentSection = currentArea.bodyArea.section;
 			Section newSection =   insertNewSection();
 			if (newSection != null) {
 				
 				Property propSameAsPrevious = PropertyUtils.findPropertyDeep(format, "same as previous");
 				
 				if (propSameAsPrevious != null) {
 					// Copy headers, footers, page setup and background of the current section to the new one
 					String value = propSameAsPrevious.getValue().getRawValue();
 					if(value != null && value.length() != 0)
 					{
 						if(value.equals("true"))
 						{
 							
 							if (currentSection.getOddHeader() != null) {
 								newSection.setOddHeader(currentSection.getOddHeader());
 							}
 							if (currentSection.getEvenHeader() != null) {
 								newSection.setEvenHeader(currentSection.getEvenHeader());
 							}
 							if (currentSection.getOddFooter() != null) {
 								newSection.setOddFooter(currentSection.getOddFooter());
 							}
 							if (currentSection.getEvenFooter() != null) {
 								newSection.setEvenFooter(currentSection.getEvenFooter());
 							}
 							
 							if (currentSection.getPageSetup() != null) {
 								newSection.setPageSetup(currentSection.getPageSetup());
 							}
 							
 							if (currentSection.getBackgroundColor() != null) {
 								newSection.setBackgroundColor(currentSection.getBackgroundColor());
 							}
 						}
 					}
 				}
 				

 			}
 		}
 	
 	}

 	public void endPageBreak(FormatInfo format) {
 	}

 	public void endSectionBreak(FormatInfo format) {
 	}

 	public void beginNewLine(FormatInfo format) {
 		
 		// A last paragraph holding a single empty segment gets a space before the new line opens.
 		if (currentArea.bodyArea.lastPdfParagraph != null && (currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_PARAGRAPH) || currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_TEXT))) {
 			
 			Text textLastParagraph = (Text) currentArea.bodyArea.lastPdfParagraph.pdfElementBase; 
 			
 			if (textLastParagraph != null && textLastParagraph.getSegments().size() == 1)  {
				
 				Segment seg = textLastParagraph.getSegments().getAt(0); // we know that it is 0, because from the above we know that the size is 1
 				if (seg != null && seg.getContent().length() == 0) {
 					seg.setContent(" ");
 				}
 			}
 		}
 		
 		/// Now create a text paragraph
 		Text text = null;
 		
	 		// First check the context. If it is inside a cell, the new text goes into that cell.
			Stack<PdfElement> contextStack = getContextStack();
			Cell cellContainer = null;
			int size = contextStack.size();
			if (size > 0) {
				int index = 0;
				for (index = size - 1; index >= 0; index--) {
					PdfElement pdfElement = contextStack.get(index);
					if (pdfElement.type.equals(PDF_CELL)) { 
						cellContainer = (Cell) pdfElement.pdfElementBase;
						break;
					}
				}
			}
	 	
 			if (currentArea.currentZoneInArea.equals(BODY)) {
 			
 				text = new Text(currentArea.bodyArea.section, "");
				if (cellContainer != null) {
					cellContainer.getParagraphs().add(text);
				}else {
					currentArea.bodyArea.section.getParagraphs().add(text);
				}
 			}else if(currentArea.currentZoneInArea.equals(HEADER)) {
 			
 				text = new Text(currentArea.headerArea.header, "");
				if (cellContainer != null) {
					cellContainer.getParagraphs().add(text);
				}else {
					currentArea.headerArea.header.getParagraphs().add(text);
				}
 			}else { // Footer 
 			
 				text = new Text(currentArea.footerArea.footer, "");
				if (cellContainer != null) {
					cellContainer.getParagraphs().add(text);
				}else {
					currentArea.footerArea.footer.getParagraphs().add(text);
				}
 			}
 		
 		if (text != null) {
 		
 			handleUnicode(text, PDF_TEXT);
 			PdfElement pdfElement = new PdfElement(text, format, PDF_TEXT);
 			// The new Text becomes the last paragraph, so following text runs continue in it. It
 			// is not left on the context stack.
 			setLastPdfParagraph(pdfElement);
 			// Temporarily push the text so the stacked paragraph formats apply to it
 			contextStack.push(pdfElement);
 			applyStackFormats(OutputElementType.paragraph);
 			contextStack.pop();
 			
 		} // (text != null)
 		
 	} // beginNewLine
 	


 	public void endNewLine(FormatInfo format) {

 	}

 	private void popFromFormatsStack() {
 		if (formatsStack.size() > 0) {
 			formatsStack.pop();
 		}
 	}

 	/**
 	 * Hyperlink, footnote, field and image only replay inherited formats and push nothing, so
 	 * their end methods must not pop formatsStack. Every other listed type pushes exactly one
 	 * entry. Cell, paragraph and text replay before pushing, so the new entry never applies to
 	 * itself.
 	 */
 	private void handleContextFormats(OutputElementType element) {
 		
 		if (element.equals(OutputElementType.table)) {
 			Formats formats = new Formats(OutputElementType.table, new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo());
 			formatsStack.push(formats);
 		} else if(element.equals(OutputElementType.row)) {
 			Formats formats = new Formats(OutputElementType.row, new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo());
 			formatsStack.push(formats);
 		} else if(element.equals(OutputElementType.cell)) {
 	 		applyStackFormats(OutputElementType.cell);
 			Formats formats = new Formats(OutputElementType.cell, new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo());
 			formatsStack.push(formats);
 		} else if(element.equals(OutputElementType.paragraph)) {
 	 		applyStackFormats(OutputElementType.paragraph);
 			Formats formats = new Formats(OutputElementType.paragraph, new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo());
 			formatsStack.push(formats);
 		} else if(element.equals(OutputElementType.list_detail)) {
 			Formats formats = new Formats(OutputElementType.list_detail, new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo());
 			formatsStack.push(formats);
 		} else if(element.equals(OutputElementType.text)) {
 			applyStackFormats(OutputElementType.text);
 			Formats formats = new Formats(OutputElementType.text, new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo());
 			formatsStack.push(formats);
 		} else if(element.equals(OutputElementType.hyperlink)) {
 			applyStackFormats(OutputElementType.hyperlink);
 		} else if(element.equals(OutputElementType.footnote)) {
 			applyStackFormats(OutputElementType.footnote);
 		} else if(element.equals(OutputElementType.field)) {
 			applyStackFormats(OutputElementType.field);
 		} else if (element.equals(OutputElementType.header)){
 			Formats formats = new Formats(OutputElementType.header, new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo());
 			formatsStack.push(formats);
 		} else if (element.equals(OutputElementType.footer)){
 			Formats formats = new Formats(OutputElementType.footer, new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo());
 			formatsStack.push(formats);
 		} else if (element.equals(OutputElementType.image)) {
 			applyStackFormats(OutputElementType.image);
 		}
 	}

 	/**
 	 * Stack iteration runs from the bottom, so outer entries are written first and inner ones
 	 * override them.
 	 */
 	private void applyStackFormats(OutputElementType elementType) {
 		
 		if (formatsStack.size() == 0) {
 			return;
 		}

 		// Only the nearest enclosing table's cell formats apply, so a nested table shadows its
 		// parents.
 		if(elementType.equals(OutputElementType.cell)) { 
 			// Use the cell format of the nearest enclosing table
 			for (int i = formatsStack.size() - 1; i >= 0; i--) {
 				if(formatsStack.get(i).cellFormatInfo != null && formatsStack.get(i).elementType.equals(OutputElementType.table)) {
					writeFormatting(elementType, formatsStack.get(i).cellFormatInfo, null);
					return;
 				}
 			}
 			return;
 		} else if(elementType.equals(OutputElementType.image)) { 
 			// Image formats only come from paragraph entries.
 			for (Formats formats: formatsStack) {
 				if (formats.imageFormatInfo != null) {
 					if (formats.elementType.equals(OutputElementType.paragraph)) {
 						writeFormatting(elementType, formats.imageFormatInfo, null);
 					}
 				}
 			}
 		} else if(elementType.equals(OutputElementType.text) || elementType.equals(OutputElementType.hyperlink) || elementType.equals(OutputElementType.field) || elementType.equals(OutputElementType.footnote)) { 
 			for (Formats formats: formatsStack) {
 				if (formats.fontFormatInfo != null) {
 					writeFormatting(elementType, formats.fontFormatInfo, null);
 				}
 				if (formats.paragraphFormatInfo != null) {
 					writeFormatting(elementType, formats.paragraphFormatInfo, null);
 				}
 			}
 		} else if(elementType.equals(OutputElementType.paragraph)) { 
 			
 			for (Formats formats: formatsStack) {
 				if (formats.paragraphFormatInfo != null) {
 					writeFormatting(elementType, formats.paragraphFormatInfo, null);
 				}
 			}
 		}
 	}

 	public void beginFigureCaption(FormatInfo format) {
 		
 		Stack<PdfElement> contextStack = getContextStack();
 		Text textLastParagraph = null;
 		Heading headingLastParagraph = null;
 		Cell cellContainer = null;
 		Table tableContainer = null;
 		Row rowContainer = null;
 		
 		int size = contextStack.size();
 		if (size > 0) {
 			
			int index = 0;
 			for (index = size - 1; index >= 0; index--) {
				PdfElement pdfElement = contextStack.get(index);
				
				// First get the cell container if any!
				if (pdfElement.type.equals(PDF_CELL)) { 
					cellContainer = (Cell)  pdfElement.pdfElementBase;
				}
				
				// Secondly the row container if any!
				if (pdfElement.type.equals(PDF_ROW)) { 
					rowContainer = (Row)  pdfElement.pdfElementBase;
				}
				
				// Thirdly the table container if any!
				if (cellContainer != null && rowContainer != null && pdfElement.type.equals(PDF_TABLE)) { 
					tableContainer = (Table)  pdfElement.pdfElementBase;
					break;
				}
				
			}
 		}
 				
 			if (currentArea.bodyArea.lastPdfParagraph != null) {
 				if (currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_PARAGRAPH) || currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_TEXT)) {
 					
 					textLastParagraph = (Text) currentArea.bodyArea.lastPdfParagraph.pdfElementBase; 

 				}else if(currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_HEADING)) {
 					
 					headingLastParagraph = (Heading) currentArea.bodyArea.lastPdfParagraph.pdfElementBase; 
 		 			
 				}
 			}
 			
 			String styleName = getInheritedStyleName(format);

 			TextInfo textInfo = null;
 			int styleNumber = 0;
 			if (styleName != null) {
 				PdfStyleForText pdfStyleForText = pdfStylesForText.get(styleName);
     	 	    if (pdfStyleForText != null) {
     			   textInfo = pdfStyleForText.textInfo;
     	 	    }
     	 	    if (pdfStyleForText == null) {
    	 	    		styleNumber = NumberUtils.parseInt(styleName, 0);
    	 	    		if (styleNumber > 0) {
    	 	    			textInfo = new TextInfo(); 
    	 	    			handleInternalHeadingStyle(textInfo, styleNumber);
    	 	    		}
			 	    }
 			}
 			
 			if (textLastParagraph == null && headingLastParagraph == null) { // Create a new Text!
	 			
 		 		Text text = null;
 		 		Segment segment = null;

 				if (currentArea.currentZoneInArea.equals(BODY)) {
 				
 					text = new Text(currentArea.bodyArea.section);
 					if (cellContainer != null) {
 						if (tableContainer != null) {
 							text = new Text(tableContainer); //Recreate the text, but with the container table as above!
 						}
 						cellContainer.getParagraphs().add(text);
 					}else {
 						currentArea.bodyArea.section.getParagraphs().add(text);
 					}
 					
 					segment = new Segment(text, ""); 
 					text.getSegments().add(segment);

 				}else if(currentArea.currentZoneInArea.equals(HEADER)) {
 				
 					text = new Text(currentArea.headerArea.header);
 					if (cellContainer != null) {
 						if (tableContainer != null) {
 							text = new Text(tableContainer); //Recreate the text, but with the container table as above!
 						}
 						cellContainer.getParagraphs().add(text);
 					}else {
 						currentArea.headerArea.header.getParagraphs().add(text);
 					}
 					
 					segment = new Segment(text, ""); 
 					text.getSegments().add(segment);

 				}else { // Footer 
 				
 					text = new Text(currentArea.footerArea.footer);
 					if (cellContainer != null) {
 						if (tableContainer != null) {
 							text = new Text(tableContainer); //Recreate the text, but with the container table as above!
 						}
 						cellContainer.getParagraphs().add(text);
 					}else {
 						currentArea.footerArea.footer.getParagraphs().add(text);
 					}
 					
 					segment = new Segment(text, ""); 
 					text.getSegments().add(segment);
 				}
 			
 				if (text != null) {

 					int indent = session.getIndent();
 					if (indent > 0) {
 						applyDOORSIndents(indent, text, PDF_TEXT, 0.0f);
 					}

 					if(styleNumber > 0) {
 	 					styleNumber += session.getHeadingLevelOffset();
 						handleInternalHeadingStyle(text.getTextInfo(), styleNumber);
 					}
 				
 					handleUnicode(text, PDF_TEXT);
 					PdfElement pdfTextElement = new PdfElement(text, format, PDF_TEXT);
 					contextStack.push(pdfTextElement);
 					int contextStackFormatsSize = formatsStack.size();
		 			handleContextFormats(OutputElementType.paragraph);
		 			if (formatsStack.size() - 1 == contextStackFormatsSize) {
		 				popFromFormatsStack();
		 			}
	 	 			contextStack.pop();
 					PdfElement pdfSegmentElement = new PdfElement(segment, format, PDF_SEGMENT);
 					contextStack.push(pdfSegmentElement);
 					setLastPdfParagraph(pdfTextElement);
 					
 				} // (text != null)

 			}else if(textLastParagraph != null) {
 				
				int indent = session.getIndent();
				if (indent > 0) {
					applyDOORSIndents(indent, textLastParagraph, PDF_TEXT, 0.0f);
				}
				
 				Segment seg = new Segment(textLastParagraph, ""); 
				textLastParagraph.getSegments().add(seg);
 				contextStack.push(new PdfElement(seg, format, PDF_SEGMENT));

 			}else if(headingLastParagraph != null) {
 				
				int indent = session.getIndent();
				if (indent > 0) {
					applyDOORSIndents(indent, headingLastParagraph, PDF_HEADING, 0.0f);
				}
				
 				Segment seg = new Segment(headingLastParagraph, ""); 
				headingLastParagraph.getSegments().add(seg);
 				contextStack.push(new PdfElement(seg, format, PDF_SEGMENT));

 			}
 				
 		handleContextFormats(OutputElementType.text);
 		writeFormatting(OutputElementType.text, format, null);

		 Property fieldLabelProp = PropertyUtils.findPropertyDeep(format, "field label");
		 String label = "";
		 if (fieldLabelProp != null && fieldLabelProp.getValue() != null) {
		     label = fieldLabelProp.getValue().getRawValue();
		 }
		 label = session.getFigureCaption()+ "   " +label;
		 putCaption(label, format, defSectionTOF);
		
    }

 	private void putCaption(String val, FormatInfo format, Section section) {

 	  String tocHyperlink = null;
 	  // Without a list section, the caption is only written, with no anchor.
 	  if (section != null) {
 	    // Add an entry to the table section linking to the caption
 	    tocHyperlink = "toc_" + getTempName();
 		HyperLink link = new HyperLinkToLocalPdf(tocHyperlink);
 		
 		textInToc = new Text(section);
 	 	handleUnicode(textInToc, PDF_TEXT);
 	 	Segment seg1 = textInToc.getSegments().add(val);

 	 	seg1.setHyperLink(link);
 	 	
 	 	section.getParagraphs().add(textInToc);
 	 	
 	 	
 	 	if (section == defSectionTOF) {
 	 		setTofItemFormatting(seg1);
 	 	}else {
 	 		setTotItemFormatting(seg1);
 	 	}
 	  }
      
  	  Stack<PdfElement> contextStack = getContextStack();
  	  int size = contextStack.size();
  	  if (size == 0) {
  		  return;
  	  }
  	  if (contextStack.peek().type.equals(PDF_TEXT) || contextStack.peek().type.equals(PDF_PARAGRAPH) ) {
  		  Text text = (Text)contextStack.peek().pdfElementBase;
  		  if (text != null) {
  			  Segment seg = new Segment(text, val); 
  			  if (tocHyperlink != null) {
  				seg.setID(tocHyperlink);
  			  }
  			  text.getSegments().add(seg);
  		  }
	  } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
		  Segment seg = (Segment)contextStack.peek().pdfElementBase;
		  if (tocHyperlink != null) {
			 seg.setID(tocHyperlink);
		  }
		  seg.setContent(val);
	  } else if (contextStack.peek().type.equals(PDF_HEADING)) {
		  Heading heading = (Heading)contextStack.peek().pdfElementBase;
		  if (heading != null) {
			  Segment seg = new Segment(heading, val);
			  if (tocHyperlink != null) {
				seg.setID(tocHyperlink);
			  }
			  heading.getSegments().add(seg);
		  }
	  }
    }

 	public void endFigureCaption(FormatInfo format) {
 		
 		Stack<PdfElement> contextStack = getContextStack();
 		
 		int size = contextStack.size();
 		if (size > 0) {
			int index = 0;
 			// Pops the top of the stack once for every Segment found anywhere on it, then the
 			// caption's Formats entry.
 			for (index = size - 1; index >= 0; index--) {
				PdfElement pdfElement = contextStack.get(index);
				if (pdfElement.type.equals(PDF_SEGMENT)) {
	   				popFromStack();
				}
			}
 		}
 		popFromFormatsStack();
 	
 	}

	public void beginTableCaption(FormatInfo format) {
		Stack<PdfElement> contextStack = getContextStack();
		Text textLastParagraph = null;
		Heading headingLastParagraph = null;
		Cell cellContainer = null;
		Table tableContainer = null;
		Row rowContainer = null;
		int size = contextStack.size();

		if (size > 0) {
			int index = 0;
			for(index = size-1;index >= 0;index --) {
				PdfElement element = contextStack.get(index);
				if (element.type.equals(PDF_CELL))
					cellContainer = (Cell)element.pdfElementBase;
				if (element.type.equals(PDF_ROW))
					rowContainer = (Row)element.pdfElementBase;
				if (cellContainer != null && rowContainer != null) {
					if (element.type.equals(PDF_TABLE)) {
						tableContainer = (Table)element.pdfElementBase;
						break;
					}
				}
			}
		}

		if (currentArea.bodyArea.lastPdfParagraph != null) {
			if (currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_PARAGRAPH) ||
					currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_TEXT)) {
				textLastParagraph = (Text)currentArea.bodyArea.lastPdfParagraph.pdfElementBase;
			} else if (currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_HEADING)) {
				headingLastParagraph = (Heading)currentArea.bodyArea.lastPdfParagraph.pdfElementBase;
			}
		} 

		String styleName = getInheritedStyleName(format);
		TextInfo textInfo = null;
		int styleNumber = 0;

		if (styleName != null) {
			PdfStyleForText pdfStyleForText = pdfStylesForText.get(styleName);
			if (pdfStyleForText != null)
				textInfo = pdfStyleForText.textInfo;
			if (pdfStyleForText == null) {
				styleNumber = NumberUtils.parseInt(styleName, 0);
				if (styleNumber > 0) {
					textInfo =  new TextInfo();
					handleInternalHeadingStyle(textInfo, styleNumber);
				}
			}
		}
		if (textLastParagraph == null && headingLastParagraph == null) {
			Text text = null;
			Segment segment = null;
			if (currentArea.currentZoneInArea.equals(BODY)) {
				text = new Text(currentArea.bodyArea.section);
				if (cellContainer != null) {
					if (tableContainer != null)
						text = new Text(tableContainer);
					cellContainer.getParagraphs().add(text);
				} else
					currentArea.bodyArea.section.getParagraphs().add(text);
				segment = new Segment(text, "");
				text.getSegments().add(segment);
			} else if (currentArea.currentZoneInArea.equals(HEADER)) {
				text = new Text(currentArea.headerArea.header);
				if (cellContainer != null) {
					if (tableContainer != null)
						text = new Text(tableContainer);
					cellContainer.getParagraphs().add(text);
				} else
					currentArea.headerArea.header.getParagraphs().add(text);
				segment = new Segment(text, "");
				text.getSegments().add(segment);
			} else {
				//Else assume its footer
				text = new Text(currentArea.footerArea.footer);
				if (cellContainer != null) {
					if (tableContainer != null)
						text = new Text(tableContainer);
					cellContainer.getParagraphs().add(text);
				} else
					currentArea.footerArea.footer.getParagraphs().add(text);
				segment = new Segment(text, "");
				text.getSegments().add(segment);
			}
			if (text != null) {
				int indent = session.getIndent();
				if (indent > 0)
					applyDOORSIndents(indent, text, PDF_TEXT, 0);
				if (styleNumber > 0) {
					styleNumber += session.getHeadingLevelOffset();
					handleInternalHeadingStyle(text.getTextInfo(),styleNumber);
				}
				handleUnicode(text,PDF_TEXT);
				PdfElement pdfTextElement = new PdfElement(text, format, PDF_TEXT);
				contextStack.push(pdfTextElement);
				int contextStackFormatsSize = formatsStack.size();
				handleContextFormats(OutputElementType.paragraph);
				if (formatsStack.size()-1 == contextStackFormatsSize)
					popFromFormatsStack();
				contextStack.pop();
			
				PdfElement pdfSegmentElement = new PdfElement(segment, format, PDF_SEGMENT);
				contextStack.push(pdfSegmentElement);
				setLastPdfParagraph(pdfTextElement);
			}
		} else if (textLastParagraph != null) {
			int indent = session.getIndent();
			if (indent > 0)
				applyDOORSIndents(indent, textLastParagraph, PDF_TEXT, 0);
			Segment seg = new Segment(textLastParagraph, "");
			textLastParagraph.getSegments().add(seg);
			contextStack.push(new PdfElement(seg, format, PDF_SEGMENT));
		} else if (headingLastParagraph != null) {
			int indent = session.getIndent();
			if (indent > 0)
				applyDOORSIndents(indent, headingLastParagraph, PDF_HEADING, 0);
			Segment seg = new Segment(headingLastParagraph, "");
			headingLastParagraph.getSegments().add(seg);
			contextStack.push(new PdfElement(seg, format, PDF_SEGMENT));
		}
		handleContextFormats(OutputElementType.text);
		writeFormatting(OutputElementType.text, format, null);
		Property fieldLabelProp = PropertyUtils.findPropertyDeep(format, "field label");
		String label = "";
		if (fieldLabelProp != null && fieldLabelProp.getValue() != null) 
			label = fieldLabelProp.getValue().getRawValue();
		// The label is the session's table caption, three spaces, then the field label. It becomes
		// a linked entry in the table of tables when one exists.
		label = session.getTableCaption() + "   " + label;	
		putCaption(label, format, defSectionTOT);
	}

	public void endTableCaption(FormatInfo format) {
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();

		if (size > 0) {
			int index = 0;
			for(index = size-1;index >= 0;index --) {
				PdfElement element = contextStack.get(index);
				if (element.type.equals(PDF_SEGMENT)) {
					popFromStack();
				}
			}
		}
		popFromFormatsStack();
	}

	public void beginTableOfFigures(FormatInfo format) {
		defSectionTOF = resolveTOC(defSectionTOF);
	}

	public void endTableOfFigures(FormatInfo format) {
	}

	public void beginTableOfTables(FormatInfo format) {
		defSectionTOT = resolveTOC(defSectionTOT);
	}

	public void endTableOfTables(FormatInfo format) {
	}

	public void beginIndent(FormatInfo format) {
		Property propLeftIndent = PropertyUtils.findPropertyDeep(format, "left indent");
		Property propFirstLineIndent = PropertyUtils.findPropertyDeep(format, "first line indent");
		String leftIndent = "";
		String firstLineIndent = "";
		if (propLeftIndent != null && propLeftIndent.getValue() != null)
			leftIndent = propLeftIndent.getValue().getRawValue();
		if (propFirstLineIndent != null && propFirstLineIndent.getValue() != null)
			firstLineIndent = propFirstLineIndent.getValue().getRawValue();
		indentsDataStack.push(new IndentData(firstLineIndent, leftIndent));
	}

	public void endIndent(FormatInfo format) {
		// Must match a beginIndent; popping an empty stack throws.
		indentsDataStack.pop();
	}
}
