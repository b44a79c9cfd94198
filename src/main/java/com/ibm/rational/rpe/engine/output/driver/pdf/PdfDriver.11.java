package com.ibm.rational.rpe.engine.output.driver.pdf;
import com.aspose.pdf.elements.BorderInfo;
import com.aspose.pdf.elements.Color;
import com.aspose.pdf.elements.Heading;
import com.aspose.pdf.elements.MarginInfo;
import com.aspose.pdf.elements.Pdf;
import com.aspose.pdf.elements.PdfElementBase;
import com.aspose.pdf.elements.RgbColorSpace;
import com.aspose.pdf.elements.Row;
import com.aspose.pdf.elements.Section;
import com.aspose.pdf.elements.Segment;
import com.aspose.pdf.elements.Table;
import com.aspose.pdf.elements.Text;
import com.aspose.pdf.elements.TextInfo;
import com.aspose.pdf.exception.AsposeBaseException;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Implementation of IoutputDriver interface for PDF output.
 */
public class PdfDriver implements IOutputDriver {
	private OutputSession session = null;
	private Pdf pdf = null;
	private Area mainArea = new Area();
	private Area currentArea = new Area(); // Area within section where current
	
	// element will be inserted
	private ArrayList<Section> sectionsArray = new ArrayList<Section>();
	
	private String BODY = "body";
	private String PDF_TEXT = "pdf text";
	private String PDF_PARAGRAPH = "pdf paragraph";
	private String PDF_SEGMENT = "pdf segment";
	private String PDF_ROW = "pdf row";
	private String PDF_TABLE = "pdf table";
	private String PDF_CELL = "pdf cell";
	private String PDF_HEADING = "pdf heading";
	
	// Style information to be applied to the text elements in the PDF document
	private class PdfStyleForText
	{
		TextInfo textInfo = null;
		MarginInfo marginInfo = null;
		Feature formatInfo = null; // style info generated from format
		// information available in cloned
		// template format
		public PdfStyleForText(TextInfo textInfo, MarginInfo marginInfo,
				Feature formatInfo)
		{
			this.textInfo = textInfo;
			this.marginInfo = marginInfo;
			this.formatInfo = formatInfo.copyFeature();
		}
	}
	
	/**
	 * A section has three areas: header, footer and body. We need to keep track
	 * of current area within section where we would be inserting next PDF
	 * element
	 */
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
	
	/**
	 * Wrapper for PdfElementBase.
	 */
	private class PdfElement {
		private PdfElementBase pdfElementBase = null;
		private String type = null;
		private FormatInfo formatInfo = null;
		
		public PdfElement(PdfElementBase pdfElementBase, FormatInfo formatInfo,
				String type) {
			this.type = type;
			this.pdfElementBase = pdfElementBase;
			this.formatInfo = formatInfo;
		}
	}

	private Stack<PdfDriver.Formats> formatsStack = new Stack<PdfDriver.Formats>();
	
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
	
	private ArrayList<Integer> headingNumberingArray = new ArrayList<Integer>();
	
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

}
