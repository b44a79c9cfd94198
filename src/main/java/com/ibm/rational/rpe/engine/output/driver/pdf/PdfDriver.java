package com.ibm.rational.rpe.engine.output.driver.pdf;

import com.aspose.pdf.License;
import com.aspose.pdf.elements.Cell;
import com.aspose.pdf.elements.HeaderFooter;
import com.aspose.pdf.elements.Heading;
import com.aspose.pdf.elements.Image;
import com.aspose.pdf.elements.MarginInfo;
import com.aspose.pdf.elements.Pdf;
import com.aspose.pdf.elements.PdfElementBase;
import com.aspose.pdf.elements.Row;
import com.aspose.pdf.elements.Section;
import com.aspose.pdf.elements.Segment;
import com.aspose.pdf.elements.Text;
import com.aspose.pdf.elements.TextInfo;
import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

public class PdfDriver implements IOutputDriver {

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

	private Area mainArea = new Area();
	private Area currentArea = new Area();
	private String ALTAIR_NONE_VALUE = "";

	private Map<String, PdfStyleForText> pdfStylesForText = new HashMap<String, PdfStyleForText>();

	private Map<String, String> styleNamesAndLevels = new HashMap<String, String>();

	private Map<String, RegionGroup> regionsMap = new HashMap<String, RegionGroup>();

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

	private Section defSectionTOC = null;
	private Section defSectionTOT = null;
	private Section defSectionTOF = null;
	private TextInfo tocTextInfoFormatting = new TextInfo();
	private TextInfo totTextInfoFormatting = new TextInfo();
	private TextInfo tofTextInfoFormatting = new TextInfo();
	private boolean paragraphIsTocItem = false;
	private boolean textIsTocItem = false;

	private static final Random random = new Random();

	private String outPath = null;
	private String outputDir = null;

	private ArrayList<String> hyperlinkValues = new ArrayList<String>();

	private ArrayList<String> bookmarkValues = new ArrayList<String>();

	private int commentsIndex = 0;

	private ArrayList<CellInMergedGroup> cellsInMergedGroup = new ArrayList<CellInMergedGroup>();

	private String FIRST = "first";
	private String INTERMEDIATE = "intermediate";
	private String LAST = "last";

	private boolean mustSave = false;

	private boolean sectionIsInserted = false;

	private Map<String, String> usedImages = new HashMap<String, String>();

	private Stack<IndentData> indentsDataStack = new Stack<IndentData>();

	private class IndentData {
		private String firstLineIndent = "";
		private String leftIndent = "";

		public IndentData(String firstLineIndent, String leftIndent) {
			this.firstLineIndent = firstLineIndent;
			this.leftIndent = leftIndent;
		}

	}

	private Stack<ListObject> listsStack = new Stack<ListObject>();

	private String defaultFontName = "Times New Roman"; // In case no font name is defined,
														// this shall take its place
	private boolean isOutputUnicode = false;

	private boolean headingsMustBeNumbered = false;

	private Section sectionAfterTOC = null;
	private Text textInToc = null;

	private ArrayList<Integer> headingNumberingArray = new ArrayList<Integer>();

	private class ListObject {
		int currentNumberInList = 0;
		boolean isBulletType = true;

		public ListObject(boolean isBulletType) {
			this.isBulletType = isBulletType;
		}
	}

	private Borders borders = null;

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

	private class Area {

		private BodyArea bodyArea = null;
		private HeaderArea headerArea = null;
		private FooterArea footerArea = null;
		private String currentZoneInArea = null;
	}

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

				borders = new Borders();

				handleContextFormats(OutputElementType.cell);
				writeFormatting(OutputElementType.cell, format, null);
				handleBorders(OutputElementType.cell);

			}

			// cell of a merged group that lies in the group's first column
			if (cellIsInMergedGroup(tableNo, columnNo, rowNo)
					&& cellIsInFirstMergedColumn(tableNo, columnNo, rowNo)) {
				Cell cell = row.getCells().add();

				final int columnMerge = getMergeValueForCurrentColumn(tableNo, columnNo, rowNo);

				if (columnMerge >= 2) // if there is a column merge
				{
					cell.setColumnSpan(columnMerge);
				}

				contextStack.push(new PdfElement(cell, format, PDF_CELL)); // ADD TO STACK

				borders = new Borders();

				handleContextFormats(OutputElementType.cell);
				writeFormatting(OutputElementType.cell, format, null);
				handleBorders(OutputElementType.cell);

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

}
