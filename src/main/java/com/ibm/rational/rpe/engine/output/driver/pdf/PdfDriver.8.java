package com.ibm.rational.rpe.engine.output.driver.pdf;

import com.aspose.pdf.elements.AlignmentType;
import com.aspose.pdf.elements.BorderSide;
import com.aspose.pdf.elements.Cell;
import com.aspose.pdf.elements.Color;
import com.aspose.pdf.elements.Heading;
import com.aspose.pdf.elements.MarginInfo;
import com.aspose.pdf.elements.PdfElementBase;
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

/**
 * OutputDriver which knows how to write a PDF document.
 */
public class PdfDriver implements IOutputDriver {

	private String PDF_TEXT = "pdf text"; 
	private String PDF_PARAGRAPH = "pdf paragraph"; 
	private String PDF_TABLE = "pdf table"; 
	private String PDF_CELL = "pdf cell"; 
	private String PDF_HEADING = "pdf heading"; 
	
	private Borders borders = null;
	
	/**
	 * Wraps Aspose objects used for style setting. For low level types
	 * (Text, Paragraph...) individual Aspose Info objects are used : TextInfo,
	 * MarginInfo, etc..
	 *
	 */
	
	private class PdfStyleForText
	{
		TextInfo textInfo = null;
		MarginInfo marginInfo = null;
		Feature formatInfo = null;
		
		public PdfStyleForText(TextInfo textInfo, MarginInfo marginInfo, Feature formatInfo)
		{
			super();
			this.textInfo = textInfo;
			this.marginInfo = marginInfo;
			this.formatInfo = formatInfo.copyFeature();
		}
	}
	
	private Stack<Formats> formatsStack = new Stack<Formats>();
	
	private class PdfElement
	{
		private PdfElementBase pdfElementBase = null;
		private String type = null;
		private FormatInfo formatInfo = null;
		
		public PdfElement(PdfElementBase pdfElementBase, FormatInfo formatInfo, String type)
		{
			super();
			this.type = type;
			this.pdfElementBase = pdfElementBase;
			this.formatInfo = formatInfo;
		}
	}
	
	private void handleCellAlignmentProperty(String value, Object hint) 
	{
		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if (size == 0) return;
		
		String vAlign = getVerticalAlignment(value);
		AlignmentType hAlign = getHorizontalAlignment(value);
		
		// The value combines both the vertical and the horizontal alignment.
		
		if (vAlign == null || hAlign == null) return;
		
		Cell cell = null;
		Table table = null;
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
	
}
