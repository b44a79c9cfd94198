package com.ibm.rational.rpe.engine.output.driver.pdf;

import com.aspose.pdf.elements.BorderSide;
import com.aspose.pdf.elements.Cell;
import com.aspose.pdf.elements.Color;
import com.aspose.pdf.elements.Heading;
import com.aspose.pdf.elements.MarginInfo;
import com.aspose.pdf.elements.PdfElementBase;
import com.aspose.pdf.elements.Segment;
import com.aspose.pdf.elements.Table;
import com.aspose.pdf.elements.Text;
import com.aspose.pdf.elements.TextInfo;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import java.util.Stack;

public class PdfDriver implements IOutputDriver {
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
	private String HEADER = "header";
	private String BODY = "body";
	private String PDF_TEXT = "pdf text";
	private String PDF_PARAGRAPH = "pdf paragraph";
	private String PDF_SEGMENT = "pdf segment";
	private String PDF_ROW = "pdf row";
	private String PDF_TABLE = "pdf table";
	private String PDF_CELL = "pdf cell";
	private String PDF_HEADING = "pdf heading";
	private Stack<Formats> formatsStack = new Stack<>();
	private Borders borders = null;
	private class PdfStyleForText {
		TextInfo textInfo = null;
		MarginInfo marginInfo = null;
		Feature formatInfo= null;
		public PdfStyleForText(TextInfo textInfo, MarginInfo marginInfo, Feature formatInfo) {
			this.textInfo = textInfo;
			this.marginInfo = marginInfo;
			this.formatInfo = formatInfo.copyFeature();
		}
	}
	private Area currentArea = new Area();
	private void handleCharacterPositionProperty(OutputElementType element, String value, Object hint) {
		Segment seg = null;
		Text text = null;
		Table table = null;
		Heading heading = null;
		Stack<PdfElement> contextStack = getContextStack();
		TextInfo ti = null;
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
			padding += width;
			cell.getPadding().setTop(padding);
		} else if (contextStack.peek().type.equals(PDF_TABLE)) {
			if (borders != null) borders.topBorderWidthIsSet = true;
			table = (Table)contextStack.peek().pdfElementBase;
			table.getBorder().setBorderSide(BorderSide.Top);
			table.getBorder().getTop().setLineWidth(width);
		}
	}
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
}
