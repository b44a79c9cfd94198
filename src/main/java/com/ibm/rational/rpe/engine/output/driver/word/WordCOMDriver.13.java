package com.ibm.rational.rpe.engine.output.driver.word;

import com.aspose.words.Border;
import com.aspose.words.CompositeNode;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.HeaderFooter;
import com.aspose.words.Node;
import com.aspose.words.Story;
import com.aspose.words.Style;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.Element;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.MasterPage;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.DriverHelpers;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;

import java.awt.Color;
import java.util.Stack;

public class WordCOMDriver implements IOutputDriver {

	private Document doc = null;
	private DocumentBuilder docBuilder = null;
	private String ALTAIR_NONE_VALUE = "";

	private Node curNodeInDocument = null;// Saves the current node in the main
											// body, while building the header,
											// in order to return to it

	private OutputSession session = null;

	private Stack<Formats> formatsStackBody = new Stack<Formats>();
	private Stack<Formats> formatsStackHeader = new Stack<Formats>();
	private Stack<Formats> formatsStackFooter = new Stack<Formats>();

	private boolean documentHasContent = false;

	private void handleLeftPageBorderMarginProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0) {
			return;
		}

		// Clamp to at most 31 points
		if (val > 31) {
			val = 31;
		}
		Border pageBorder = null;
		try {
			pageBorder = docBuilder.getCurrentSection().getPageSetup()
					.getBorders().getLeft();
			pageBorder.setDistanceFromText(val);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3349", null, e,
					Messages.getInstance());
		}
	}

	private void handlePageBordersApplyOptionProperty(String value) {
		if (value.equalsIgnoreCase("all section pages")) {
			docBuilder.getCurrentSection().getPageSetup()
					.setBorderAppliesTo(0);
		} else if (value.equalsIgnoreCase("other section pages")) {
			docBuilder.getCurrentSection().getPageSetup()
					.setBorderAppliesTo(2);
		} else if (value.equalsIgnoreCase("first section page")) {
			docBuilder.getCurrentSection().getPageSetup()
					.setBorderAppliesTo(1);
		}
	}

	private void handleDisplayInFrontProperty(String value) {
		boolean val = value.equalsIgnoreCase("true") ? true : false;
		docBuilder.getCurrentSection().getPageSetup()
				.setBorderAlwaysInFront(val);
	}

	private void handleBorderDistanceReferenceProperty(String value) {
		if (value.equalsIgnoreCase("text edge")) {
			docBuilder.getCurrentSection().getPageSetup()
					.setBorderDistanceFrom(0);
		} else if (value.equalsIgnoreCase("page edge")) {
			docBuilder.getCurrentSection().getPageSetup()
					.setBorderDistanceFrom(1);
		}
	}

	private void handleHeaderFromTopProperty(String value) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0) {
			return;
		}
		docBuilder.getCurrentSection().getPageSetup().setHeaderDistance(val);
	}

	private void handleFooterFromBottomProperty(String value) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0) {
			return;
		}
		docBuilder.getCurrentSection().getPageSetup().setFooterDistance(val);
	}

	private void handleSurroundFooterProperty(String value) {
		if (!value.equals("true") && !value.equals("false")) {
			return;
		}
		boolean val = value.equalsIgnoreCase("true") ? true : false;
		docBuilder.getCurrentSection().getPageSetup()
				.setBorderSurroundsFooter(val);
	}

	private void handleSurroundHeaderProperty(String value) {
		if (!value.equals("true") && !value.equals("false")) {
			return;
		}
		boolean val = value.equalsIgnoreCase("true") ? true : false;
		docBuilder.getCurrentSection().getPageSetup()
				.setBorderSurroundsHeader(val);
	}

	private void handlePageColorProperty(String value) {
		// Intentionally does nothing
	}

	private void handlePaperHeightProperty(String value) {
		Double height = NumberUtils.parseDouble(value, -1.0);
		if (height < 0) {
			return;
		}
		docBuilder.getCurrentSection().getPageSetup().setPageHeight(height);
	}

	private void handlePaperWidthProperty(String value) {
		Double width = NumberUtils.parseDouble(value, -1.0);
		if (width < 0) {
			return;
		}
		docBuilder.getCurrentSection().getPageSetup().setPageWidth(width);
	}

	private void handlePaperSizeProperty(String value) {
		if (value.equalsIgnoreCase(ALTAIR_NONE_VALUE)) {
			return;
		}
		int paperSize = getPaperSize(value);
		try {
			docBuilder.getCurrentSection().getPageSetup()
					.setPaperSize(paperSize);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3406", null, e,
					Messages.getInstance());
		}
	}

	private int getPaperSize(String value) {
		if (value.equalsIgnoreCase("a4")) {
			return 1;
		} else if (value.equalsIgnoreCase("a3")) {
			return 0;
		} else if (value.equalsIgnoreCase("a5")) {
			return 2;
		} else if (value.equalsIgnoreCase("b4")) {
			return 3;
		} else if (value.equalsIgnoreCase("b5")) {
			return 4;
		} else if (value.equalsIgnoreCase("executive")) {
			return 5;
		} else if (value.equalsIgnoreCase("folio")) {
			return 6;
		} else if (value.equalsIgnoreCase("ledger")) {
			return 7;
		} else if (value.equalsIgnoreCase("legal")) {
			return 8;
		} else if (value.equalsIgnoreCase("envelope dl")) {
			return 10;
		} else if (value.equalsIgnoreCase("statement")) {
			return 11;
		} else if (value.equalsIgnoreCase("statement")) {
			return 12;
		} else if (value.equalsIgnoreCase("tabloid")) {
			return 13;
		} else if (value.equalsIgnoreCase("paper 10x14")) {
			return 14;
		} else if (value.equalsIgnoreCase("paper 11x17")) {
			return 15;
		} else if (value.equalsIgnoreCase("letter")) {
			return 9;
		} else if (value.equalsIgnoreCase("custom")) {
			return 16;
		} else {
			return 1;
		}
	}

	private void handleCellForegroundDensityProperty(String value) {
		int density = getForegroundDensity(value);
		try {
			docBuilder.getCellFormat().getShading().setTexture(density);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3407", null, e,
					Messages.getInstance());
		}
	}

	private int getForegroundDensity(String value) {
		Double density = NumberUtils.parseDouble(value, 0.0);
		if (density != 0) {
			if (density < 2.5) {
				return 0;
			} else if (2.5 <= density && density < 7.5) {
				return 2;
			} else if (7.5 <= density && density < 11.25) {
				return 3;
			} else if (11.25 <= density && density < 13.75) {
				return 37;
			} else if (13.75 <= density && density < 17.5) {
				return 38;
			} else if (17.5 <= density && density < 22.5) {
				return 4;
			} else if (22.5 <= density && density < 27.5) {
				return 5;
			} else if (27.5 <= density && density < 31.25) {
				return 6;
			} else if (31.25 <= density && density < 33.75) {
				return 42;
			} else if (33.75 <= density && density < 36.25) {
				return 43;
			} else if (36.25 <= density && density < 38.75) {
				return 44;
			} else if (38.75 <= density && density < 42.5) {
				return 7;
			} else if (42.5 <= density && density < 47.5) {
				return 46;
			} else if (47.5 <= density && density < 52.5) {
				return 8;
			} else if (52.5 <= density && density < 57.5) {
				return 50;
			} else if (57.5 <= density && density < 61.25) {
				return 9;
			} else if (61.25 <= density && density < 63.75) {
				return 51;
			} else if (63.75 <= density && density < 67.5) {
				return 52;
			} else if (67.5 <= density && density < 72.5) {
				return 10;
			} else if (72.5 <= density && density < 77.5) {
				return 11;
			} else if (77.5 <= density && density < 82.5) {
				return 12;
			} else if (82.5 <= density && density < 86.25) {
				return 57;
			} else if (86.25 <= density && density < 88.75) {
				return 58;
			} else if (88.75 <= density && density < 91.25) {
				return 13;
			} else if (91.25 <= density && density < 93.75) {
				return 59;
			} else if (93.75 <= density && density < 96.25) {
				return 60;
			} else if (96.25 <= density && density < 98.75) {
				return 61;
			} else if (98.75 <= density && density <= 100) {
				return 1;
			}
		} else {
			if (value.equalsIgnoreCase("cross")) {
				return 24;
			} else if (value.equalsIgnoreCase("dark cross")) {
				return 18;
			} else if (value.equalsIgnoreCase("dark diagonal cross")) {
				return 19;
			} else if (value.equalsIgnoreCase("dark diagonal down")) {
				return 16;
			} else if (value.equalsIgnoreCase("dark diagonal up")) {
				return 17;
			} else if (value.equalsIgnoreCase("dark horizontal")) {
				return 14;
			} else if (value.equalsIgnoreCase("dark vertical")) {
				return 15;
			} else if (value.equalsIgnoreCase("diagonal cross")) {
				return 25;
			} else if (value.equalsIgnoreCase("diagonal down")) {
				return 22;
			} else if (value.equalsIgnoreCase("diagonal up")) {
				return 23;
			} else if (value.equalsIgnoreCase("horizontal")) {
				return 20;
			} else if (value.equalsIgnoreCase("none")) {
				return 0;
			} else if (value.equalsIgnoreCase("solid")) {
				return 1;
			} else if (value.equalsIgnoreCase("vertical")) {
				return 21;
			}
		}
		return 0;
	}

	private void handleCellForegroundColorProperty(String value) {
		Color color = getColor(value);
		try {
			if (color != null) {
				docBuilder.getCellFormat().getShading()
						.setForegroundPatternColor(color);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3408", null, e,
					Messages.getInstance());
		}
	}

	private void handleCellBackgroundColorProperty(String value) {
		Color color = getColor(value);
		try {
			if (color != null) {
				docBuilder.getCellFormat().getShading()
						.setBackgroundPatternColor(color);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3409", null, e,
					Messages.getInstance());
		}
	}

	public void createStyle(String id, Feature format) {
		Style docStyle = createWordStyle(id, format);
		if (docStyle != null) {
			DriverHelpers.parseFormat(null, format, this, docStyle);
		}
	}

	private Stack<Formats> getCurrentFormatsStack() {
		// Determine the current format stack (the right stack depending on
		// whether we are in body or header or footer)
		Stack<Formats> formatsStackCurrent;

		Story currentStory = docBuilder.getCurrentStory();
		int storyType = currentStory.getStoryType();
		if (storyType == 8
				|| storyType == 11
				|| storyType == 9) {
			formatsStackCurrent = formatsStackFooter;
		} else if (storyType == 6
				|| storyType == 10
				|| storyType == 7) {
			formatsStackCurrent = formatsStackHeader;
		} else {
			formatsStackCurrent = formatsStackBody;
		}

		return formatsStackCurrent;
	}

	private void handleContextFormats(OutputElementType element) {

		// Determine the current format stack (the right stack depending on
		// whether we are in body or header or footer)
		Stack<Formats> formatsStackCurrent;
		formatsStackCurrent = getCurrentFormatsStack();

		// Apply the inherited formats for the element and, for most element
		// types, push a fresh formats entry onto the current stack
		if (element.equals(OutputElementType.table)) {
			applyStackFormats(formatsStackCurrent, OutputElementType.table);
			Formats formats = new Formats(OutputElementType.table,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.row)) {
			Formats formats = new Formats(OutputElementType.row,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.cell)) {
			applyStackFormats(formatsStackCurrent, OutputElementType.cell);
			Formats formats = new Formats(OutputElementType.cell,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.paragraph)) {
			applyStackFormats(formatsStackCurrent, OutputElementType.paragraph);
			Formats formats = new Formats(OutputElementType.paragraph,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.list_detail)) {
			applyStackFormats(formatsStackCurrent,
					OutputElementType.list_detail);
			Formats formats = new Formats(OutputElementType.list_detail,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.list)) {
			applyStackFormats(formatsStackCurrent, OutputElementType.list);
			Formats formats = new Formats(OutputElementType.list,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.text)) {
			applyStackFormats(formatsStackCurrent, OutputElementType.text);
			Formats formats = new Formats(OutputElementType.text,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.hyperlink)) {
			applyStackFormats(formatsStackCurrent, OutputElementType.hyperlink);
		} else if (element.equals(OutputElementType.field)) {
			applyStackFormats(formatsStackCurrent, OutputElementType.field);
		} else if (element.equals(OutputElementType.header)) {
			Formats formats = new Formats(OutputElementType.header,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.footer)) {
			Formats formats = new Formats(OutputElementType.footer,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.image)) {
			applyStackFormats(formatsStackCurrent, OutputElementType.image);
		}
	}

	private void writeFormatting(OutputElementType element, Feature format,
			Object hint) {
		Property propInheritedStyle = PropertyUtils.findPropertyDeep(format,
				"style name");
		if (propInheritedStyle != null) {
			String styleName = propInheritedStyle.getValue().getRawValue();
			if (styleName != null && styleName.length() != 0) {
				handleInheritedStyleNameProperty(element, styleName, hint);
			}
		}
		DriverHelpers.parseFormat(element, format, this, hint);
	}

	private boolean hasMPSameAsPrevious(String masterPageName) {

		boolean mustInheritPageSetup = false;

		MasterPage masterPage = (MasterPage) session.getMasterPages().get(masterPageName);
		if (masterPage != null) {
			FormatInfo formatInfo = masterPage.getLayout();
			if (formatInfo != null) {
				Property prop = PropertyUtils.findPropertyDeep(formatInfo,
						"same as previous");
				if (prop != null) {
					String val = prop.getValue().getRawValue();
					if (val != null && val.length() != 0 && val.equals("true")) {
						mustInheritPageSetup = true;
					}
				}
			}
		}
		return mustInheritPageSetup;
	}

	public void beginPageHeader(FormatInfo format) {
		// If the current template header is not empty, clear any existing
		// content from the primary header of the current section first

		MasterPage masterPageCurrent = (MasterPage) session.getMasterPages().get(
				session.getCurrentMasterPageName());
		boolean templateHeaderIsEmpty = false;
		Element headerTemplateElement = null;
		if (masterPageCurrent != null) {
			headerTemplateElement = masterPageCurrent.getHeader();
			templateHeaderIsEmpty = currentElementIsEmpty(headerTemplateElement);
		}

		if (templateHeaderIsEmpty == false) {

			HeaderFooter header = null;
			try {
				header = docBuilder.getCurrentSection().getHeadersFooters()
						.getByHeaderFooterType(1);
			} catch (Exception e1) {
				RPELog.getInstance().logMessage("3504", null, e1,
						Messages.getInstance());
			}
			if (header != null && header.isComposite()
					&& currentNodeHasContent(header)) {
				try {
					header.removeAllChildren();
				} catch (Exception e) {
					RPELog.getInstance().logMessage("3502", null, e,
							Messages.getInstance());
				}
			}
		}

		// Preserve the currently writing document position
		try {
			curNodeInDocument = docBuilder.getCurrentNode();
			if (curNodeInDocument == null) {
				curNodeInDocument = docBuilder.getCurrentParagraph();
			}
			docBuilder.moveTo(doc.getLastSection().getBody()
					.getLastParagraph());
			docBuilder.moveToHeaderFooter(1);// Always the primary header
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3286", null, e,
					Messages.getInstance());
		}

		// Push the header context and apply its formatting
		handleContextFormats(OutputElementType.header);
		writeFormatting(OutputElementType.header, format, null);
		documentHasContent = true;
	}

	private boolean currentNodeHasContent(Node node) {
		CompositeNode compositeNode = (CompositeNode) node;
		Node[] nodeCol = compositeNode.getChildNodes().toArray();
		Node nodeChild = null;
		for (int i = 0; i < nodeCol.length; i++) {
			nodeChild = nodeCol[i];
			if (nodeChild.getNodeType() == 15
					|| nodeChild.getNodeType() == 12
					|| nodeChild.getNodeType() == 5
					|| nodeChild.getNodeType() == 16
					|| nodeChild.getNodeType() == 14
					|| nodeChild.getNodeType() == 13
					|| nodeChild.getNodeType() == 9

			) {
				return true;
			}
			if (nodeChild.isComposite()) {
				if (currentNodeHasContent(nodeChild)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean currentElementIsEmpty(Element element) {
		boolean isEmpty = true;
		if (element != null) {
			java.util.List<Element> elements = element.getElements();
			if (elements != null && elements.size() != 0) {
				isEmpty = false;
			}
		}
		return isEmpty;

	}

	private boolean mustBeLinkedToPrevious(FormatInfo format) {
		boolean mustBeLinked = false;
		if (format != null) {
			Property propSameAsPrevious = PropertyUtils.findPropertyDeep(
					format, "same as previous");
			if (propSameAsPrevious != null) {
				String value = propSameAsPrevious.getValue().getRawValue();
				if (value != null && value.length() != 0
						&& value.equals("true")) {
					mustBeLinked = true;
				}
			}
		}
		return mustBeLinked;
	}

}
