package com.ibm.rational.rpe.engine.output.driver.pdf;
import com.aspose.pdf.elements.AlignmentType;
import com.aspose.pdf.elements.Cell;
import com.aspose.pdf.elements.Color;
import com.aspose.pdf.elements.Heading;
import com.aspose.pdf.elements.MarginInfo;
import com.aspose.pdf.elements.Pdf;
import com.aspose.pdf.elements.PdfElementBase;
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
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.util.ArrayList;
import java.util.Stack;

@SuppressWarnings("unused")
public class PdfDriver implements IOutputDriver {

	private Pdf pdf = null;
	private OutputSession session = null;
	private Area currentArea = new Area();

	// Element type tags used on the context stack
	private String PDF_TEXT = "pdf text";
	private String PDF_PARAGRAPH = "pdf paragraph";
	private String PDF_SEGMENT = "pdf segment";
	private String PDF_ROW = "pdf row";
	private String PDF_TABLE = "pdf table";
	private String PDF_CELL = "pdf cell";
	private String PDF_HEADING = "pdf heading";

	private ArrayList<CellWidthData> cellWidthDataArray = new ArrayList<CellWidthData>();
	
    //To keep the track of information of column so that column width can be set at cell level 
	private class CellWidthData {
		//width
		double width = -1;
		//col index
		int colIndex = 0;
		//table index
		int tableIndex = 0;
		
		public CellWidthData(double width, int tableIndex, int colIndex) {
			this.colIndex = colIndex;
			this.width = width;
			this.tableIndex = tableIndex;
		}
	}

	private Stack<Formats> formatsStack = new Stack<Formats>();

	// For text style information 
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

		public PdfElement(PdfElementBase pdfElementBase, FormatInfo formatInfo,
				String type) {
			this.type = type;
			this.pdfElementBase = pdfElementBase;
			this.formatInfo = formatInfo;
		}

	}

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

}
