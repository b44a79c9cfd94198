package com.ibm.rational.rpe.engine.output.driver.pdf;
import com.aspose.pdf.elements.Cell;
import com.aspose.pdf.elements.Heading;
import com.aspose.pdf.elements.HyperLink;
import com.aspose.pdf.elements.HyperLinkToLocalPdf;
import com.aspose.pdf.elements.Pdf;
import com.aspose.pdf.elements.PdfElementBase;
import com.aspose.pdf.elements.Section;
import com.aspose.pdf.elements.Segment;
import com.aspose.pdf.elements.Table;
import com.aspose.pdf.elements.Text;
import com.aspose.pdf.elements.TextInfo;
import com.aspose.pdf.exception.AsposeBaseException;
import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.DriverHelpers;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class PdfDriver implements IOutputDriver {

	// Aspose.PDF variables
	private Pdf pdf = null;

	// Other Variables
	private RPEOutput output = null;
	private Template template = null;
	private OutputSession session = null;

	// Areas markers
	private Area mainArea = new Area(); // Main body area, header area and footer area that belong to the whole document.
	private Area currentArea = new Area(); //Local body area, header area and footer area where content and formatting are written intentionally

	// Tags
	private Map<String, String> styleNamesAndLevels = new HashMap<String, String>();
	private Map<String, RegionGroup> regionsMap = new HashMap<String, RegionGroup>();
	private ArrayList<Section> sectionsArray = new ArrayList<Section>();
	private String HEADER = "header";
	private String FOOTER = "footer";
	private String BODY = "body";
	private String PDF_TEXT = "pdf text";
	private String PDF_PARAGRAPH = "pdf paragraph";
	private String PDF_TABLE = "pdf table";
	private String PDF_CELL = "pdf cell";
	private String PDF_HEADING = "pdf heading";

	// Table of elements
	private Section defSectionTOC = null;
	private Section defSectionTOT = null;
	private Section defSectionTOF = null;
	private TextInfo tocTextInfoFormatting = new TextInfo();
	private TextInfo totTextInfoFormatting = new TextInfo();
	private TextInfo tofTextInfoFormatting = new TextInfo();

	// Document state and output settings
	private boolean paragraphIsTocItem = false;
	private String outPath = null;
	private String outputDir = null;
	private boolean mustSave = false;
	private Map<String, String> usedImages = new HashMap<String, String>();
	private String defaultFontName = "Times New Roman";
	private boolean isOutputUnicode = false;
	private boolean headingsMustBeNumbered = false;

	// Text (in the TOC) associated with a heading
	private Text textInToc = null;
	private ArrayList<Integer> headingNumberingArray = new ArrayList<Integer>();

	private class BodyArea {
		private Section section = null;
		private Stack<PdfElement> contextStack = new Stack<PdfElement>();
		private PdfElement lastPdfParagraph = null;

		public BodyArea(Section sec) {
			section = sec;
		}
	}

	private class Area {
		private BodyArea bodyArea = null;
		private HeaderArea headerArea = null;
		private FooterArea footerArea = null;
		private String currentZoneInArea = null;
	}

	private class RegionGroup {
		private ArrayList<Area> regionGroupAreas = new ArrayList<Area>();
	}

	private class PdfElement {
		private PdfElementBase pdfElementBase = null;
		private String type = null;
		private FormatInfo formatInfo = null;

		public PdfElement (PdfElementBase pdfElemBase, FormatInfo format, String elementType) {
			type = elementType;
			pdfElementBase = pdfElemBase;
			formatInfo = format;
		}
	}

	private void handleNonNumberedParagraphs (int levelInToc, Table tableContainer, Cell cellContainer, Stack<PdfElement> contextStack, FormatInfo format, int styleNumber) {
		Text text = null;
		if (currentArea.currentZoneInArea.equals(BODY)) {
			if (levelInToc > 0) {
				if (defSectionTOC != null) {
					textInToc = new Text(defSectionTOC, "");
					defSectionTOC.getParagraphs().add(textInToc);
					handleUnicode(textInToc, PDF_TEXT);
				}
				paragraphIsTocItem = true;
			}
			text = new Text(currentArea.bodyArea.section, "");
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
		for (int i=headingNumberingArray.size(); i>levelNumber; i--)
			headingNumberingArray.set(i-1, 0);
		String fullHeadingNumber = "";
		Heading heading = null;
		try {
			heading = new Heading(pdf, currentArea.bodyArea.section, levelNumber);
			int index = headingNumberingArray.get(levelNumber-1);
			if (index == 0)
				heading.setStartNumber(1);
			for (int x=0; x<levelNumber-1; x++) {
				if (headingNumberingArray.get(x) == 0)
					headingNumberingArray.set(x, 1);
			}
			headingNumberingArray.set(levelNumber-1, ++index);
			fullHeadingNumber = getFullHeadingNumber(levelNumber);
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
		int styleNumber = NumberUtils.parseInt(styleName, 0);
		if (styleNumber > 0)
			styleNumber += session.getHeadingLevelOffset();
		int levelInToc = 0;
		if (styleName != null) {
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

		if (levelNumber > 0  &&  levelNumber <= 10) {
			// Numbered paragraphs
			handleNumberedParagraphs(levelNumber, levelInToc, cellContainer, contextStack, format, styleNumber);
		} else {
			// Non-numbered paragraphs
			handleNonNumberedParagraphs(levelInToc, tableContainer, cellContainer, contextStack, format, styleNumber);
		}
	} // end beginParagraph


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
			if (fileExtension.equals("")) {
				outPath += ".pdf";
				prop.setValue(new Value("", outPath));
			}
			outputDir = FileUtils.getFilePath(this.outPath);
		}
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

} // end class
