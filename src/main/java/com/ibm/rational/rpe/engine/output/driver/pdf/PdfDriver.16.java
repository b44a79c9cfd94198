package com.ibm.rational.rpe.engine.output.driver.pdf;
import com.aspose.pdf.elements.Cell;
import com.aspose.pdf.elements.Heading;
import com.aspose.pdf.elements.MarginInfo;
import com.aspose.pdf.elements.PdfElementBase;
import com.aspose.pdf.elements.Row;
import com.aspose.pdf.elements.Section;
import com.aspose.pdf.elements.Segment;
import com.aspose.pdf.elements.Table;
import com.aspose.pdf.elements.Text;
import com.aspose.pdf.elements.TextInfo;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class PdfDriver implements IOutputDriver {

	private OutputSession session = null;
	private Area currentArea = new Area();
	private Map<String, PdfStyleForText> pdfStylesForText = new HashMap<String, PdfStyleForText>();
	private String HEADER = "header";
	private String BODY = "body";
	private String PDF_TEXT = "pdf text";
	private String PDF_PARAGRAPH = "pdf paragraph";
	private String PDF_SEGMENT = "pdf segment";
	private String PDF_ROW = "pdf row";
	private String PDF_TABLE = "pdf table";
	private String PDF_CELL = "pdf cell";
	private String PDF_HEADING = "pdf heading";
	private Section defSectionTOT = null;
	private Section defSectionTOF = null;
	private Stack<IndentData> indentsDataStack = new Stack<IndentData>();

	private class IndentData {
		private String firstLineIndent = "";
		private String leftIndent = "";
		public IndentData(String firstLineIndent, String leftIndent) {
			this.firstLineIndent = firstLineIndent;
			this.leftIndent = leftIndent;
		}
	}
	private Stack<Formats> formatsStack = new Stack<Formats>();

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

	private class PdfElement {
		private PdfElementBase pdfElementBase = null;
		private String type = null;
		private FormatInfo formatInfo = null;

		public PdfElement(PdfElementBase pdfElementBase, FormatInfo formatInfo, String type) {
			this.type = type;
			this.pdfElementBase = pdfElementBase;
			this.formatInfo = formatInfo;
		}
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
		indentsDataStack.pop();
	}
}
