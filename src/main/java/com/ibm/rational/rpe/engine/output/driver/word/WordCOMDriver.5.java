package com.ibm.rational.rpe.engine.output.driver.word;

import com.aspose.words.BookmarkStart;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.Node;
import com.aspose.words.Run;
import com.aspose.words.Style;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public class WordCOMDriver implements IOutputDriver {

	private enum MultiPartMode {
		NONE,
		DYNAMIC,
		STATIC
	}

	private Document doc = null;
	private DocumentBuilder docBuilder = null;
	private Template template = null;
	private OutputSession session = null;

	private Boolean isBidi = false;
 	
	private ArrayList<String> tocStyleNames = new ArrayList<String>();
	private ArrayList<Integer> tocStylesIdentifiers = new ArrayList<Integer>();
	private Run runObject = null;
	private boolean documentHasContent = false;
	
	private HashMap<Integer,TableCellsWidths> tableColWidthMap = new HashMap<Integer,TableCellsWidths>();
	
	private class CellData
	{
		double width = -1;
		int colIndex = 0;
		int rowIndex = 0;
		
		public CellData(double width,int colIndex,int rowIndex)
		{
			this.colIndex=colIndex;
			this.rowIndex=rowIndex;
			this.width = width;
		}
	}
	
	private class TableCellsWidths
	{
		boolean fixedCellWidthInColumn= true;
		ArrayList<CellData> tableCells = null;	
		
		public TableCellsWidths(boolean fixedCellWidthInColumn)
		{
			this.fixedCellWidthInColumn = fixedCellWidthInColumn;
			tableCells =new ArrayList<CellData>();
		}
	}
	private boolean mustSave = false;
	private ArrayList<BookmarkStart> regionStartMarkers = new ArrayList<BookmarkStart>();
  
	public void beginTableOfContents(FormatInfo format) {
		buildToc(format);
		
		writeFormatting(OutputElementType.table_of_contents, format, null);
		documentHasContent = true;
	}

	public void endTableOfContents(FormatInfo format) {
	}

	public void beginRegion(FormatInfo format) {
		documentHasContent = true;
	}

	public void endRegion(FormatInfo format) {
		Property prop = PropertyUtils.findPropertyDeep(format, "region name");
		if (prop == null) {
			return;
		}

		String name = prop.getValue().getRawValue();
		if (session.hasUniqueRegions()) {
			for (OutputSession.RegionData regionData : session.getRegionDataArray()) {
				if (regionData.template == template && regionData.originalName.equals(name)) {
					name = regionData.newName;
					break;
				}
			}
		}

		try {
			docBuilder.moveToBookmark(name, false, true);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3258", null, e, Messages.getInstance());
		}
	}
	
	public void registerRegion(String string) {
		try {
			final Node position = docBuilder.getCurrentNode();
			docBuilder.moveTo(doc.getLastSection().getBody().getLastParagraph());
			final BookmarkStart bkm = docBuilder.startBookmark(string);
			
			if (getMultiPartMode() != MultiPartMode.NONE)
				regionStartMarkers.add(bkm);
			
			docBuilder.endBookmark(string);
			
			if (position != null)
				docBuilder.moveTo(position);
			else
				docBuilder.moveTo(bkm);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3259", null, e, Messages.getInstance());
		}
	}

	private void buildToc(FormatInfo formatInfo) {
		Property propTocCode = PropertyUtils.findPropertyDeep(formatInfo, "toc code");
		String tocCode = null;

		// First, check if the toc code exists, and well-formed.
		if (propTocCode != null) {
			tocCode = propTocCode.getValue().getRawValue();
			if (tocCode != null && tocCode.trim().length() != 0) {
				try {
					docBuilder.insertTableOfContents(tocCode);
					return;
				} catch (Exception e) {
					RPELog.getInstance().logMessage("3260", null, e, Messages.getInstance());
				}
			}
		}

		// toc code is not well-formed, or not defined.
		// Check heading level

		Property propLevel = PropertyUtils.findPropertyDeep(formatInfo, "level");
		if (propLevel != null) {
			String level = propLevel.getValue().getRawValue();

			if (level != null && level.trim().length() != 0) {
				int headingLevel = NumberUtils.parseInt(level, 0);
				if (headingLevel > 0) {
					tocStyleNames.clear();
					for (int i = 1; i <= headingLevel; i++) {
						tocStyleNames.add(String.valueOf(i));
						tocStyleNames.add("Heading" + String.valueOf(i));
					}

					// toc code is not well-formed as well.
					// Build toc code from heading level.
					try {
						docBuilder.insertTableOfContents("\\o \"1," + String.valueOf(headingLevel) + "\" \\h \\z \\t ");
					} catch (Exception e) {
						RPELog.getInstance().logMessage("3261", null, e, Messages.getInstance());
					}
				}
			}
		}
	}
	
	public void handleAllCapsProperty(OutputElementType element, String value, Object hint) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) 
			return;

		final Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		final boolean val = value.equalsIgnoreCase("true");

		if (hint != null) {
			Style docStyle = (Style)hint;
			docStyle.getFont().setAllCaps(val);
		}
		else if (element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)) {
			docBuilder.getFont().setAllCaps(val);
			handleTextProperty(formatsStackCurrent, "all caps", value);
		}
		else if (element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)) {
			if (runObject != null) 
				runObject.getFont().setAllCaps(val);
		}
		else {
			if(formatsStackCurrent.size() > 0) {
				formatsStackCurrent.peek().fontFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property("all caps",
										new com.ibm.rational.rpe.common.data.Value("", value)));
			}
		}
	}
	
	public void handleBackgroundColorProperty(String value) {
	}

	public void handleBeforeSpacingProperty(String value, Object hint) {
		final double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;
		
		if (hint != null) {
			Style docStyle = (Style)hint;
			docStyle.getParagraphFormat().setSpaceBefore(val);
		}
		else {
			docBuilder.getParagraphFormat().setSpaceBefore(val);
			handleParagraphProperty(getCurrentFormatsStack(), "before spacing", value);
			handleListDetailProperty(getCurrentFormatsStack(), "before spacing", value);
		}
	}

	public void handleAfterSpacingProperty(String value, Object hint) {
		final double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;
		
		if (hint != null) {
			Style docStyle = (Style)hint;
			docStyle.getParagraphFormat().setSpaceAfter(val);
		}
		else {
			docBuilder.getParagraphFormat().setSpaceAfter(val);
			handleParagraphProperty(getCurrentFormatsStack(), "after spacing", value);
			handleListDetailProperty(getCurrentFormatsStack(), "after spacing", value);
		}
	}
	
	private void handleListProperty(Stack<Formats> formatsStackCurrent, String name, String value) {
		if (mustSave && (formatsStackCurrent.size() > 0) && (formatsStackCurrent.peek().listFormatInfo != null)) {
    		formatsStackCurrent.peek().listFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property(name,
    				new com.ibm.rational.rpe.common.data.Value("", value)));
		}
	}

	private void handleTextProperty(Stack<Formats> formatsStackCurrent, String name, String value) {
        if (mustSave && (formatsStackCurrent.size() > 0) && (formatsStackCurrent.peek().fontFormatInfo != null)) {
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property(name,
            																	new com.ibm.rational.rpe.common.data.Value("", value)));
		}
	}
	
	private void handleParagraphProperty(Stack<Formats> formatsStackCurrent, String name, String value) {
        if (mustSave && (formatsStackCurrent.size() > 0) && (formatsStackCurrent.peek().paragraphFormatInfo != null)) {
			formatsStackCurrent.peek().paragraphFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property(name, 
            																new com.ibm.rational.rpe.common.data.Value("", value)));
		}
	}
	
	private void handleListDetailProperty(Stack<Formats> formatsStackCurrent, String name, String value) {
        if (mustSave && (formatsStackCurrent.size() > 0) && (formatsStackCurrent.peek().listDetailFormatInfo != null)) {
		    formatsStackCurrent.peek().listDetailFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property(name,
            																    new com.ibm.rational.rpe.common.data.Value("", value)));
		}
	}
	
	private void handleCommonProperty(Stack<Formats> formatsStackCurrent, String name, String value) {
		if (mustSave && (formatsStackCurrent.size() > 0) && (formatsStackCurrent.peek().commonFormatInfo != null)) {
		    formatsStackCurrent.peek().commonFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property(name, 
            															new com.ibm.rational.rpe.common.data.Value("", value)));
		}
	}
	
	private void handleImageProperty(Stack<Formats> formatsStackCurrent, String name, String value) {
		if (mustSave && (formatsStackCurrent.size() > 0) && (formatsStackCurrent.peek().imageFormatInfo != null)) {
		    formatsStackCurrent.peek().imageFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property(name, 
            																new com.ibm.rational.rpe.common.data.Value("", value)));
		}
	}
	
	private void handleTableProperty(Stack<Formats> formatsStackCurrent, String name, String value) {
		if (mustSave && (formatsStackCurrent.size() > 0) && (formatsStackCurrent.peek().tableFormatInfo != null)) {
		    formatsStackCurrent.peek().tableFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property(name, 
            																new com.ibm.rational.rpe.common.data.Value("", value)));
		}
	}
	
	public void handleBoldProperty(OutputElementType element, String value, Object hint) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) 
			return;

		final Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		final boolean val = value.equalsIgnoreCase("true");

		if (hint != null) {
			Style docStyle = (Style)hint;
	 		docStyle.getFont().setBold(val);
	 		if (this.isBidi) 
	 			docStyle.getFont().setBoldBi(val);
		} 
		else if (element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)) {
			docBuilder.getFont().setBold(val);
			if (this.isBidi) 
				docBuilder.getFont().setBoldBi(val);
			handleTextProperty(formatsStackCurrent, "bold", value);
		}
		else if (element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)) {
			if (runObject != null) {
				runObject.getFont().setBold(val);
				if (this.isBidi) 
					runObject.getFont().setBoldBi(val);
			}
		}
		else if (element.equals(OutputElementType.table_of_contents)) {
			try {
				Style tocStyle = null;
				for (int i = 0; i < tocStylesIdentifiers.size(); i++) {
				  	tocStyle = doc.getStyles().getByStyleIdentifier(tocStylesIdentifiers.get(i));
				  	if (tocStyle != null) {
				  		tocStyle.getFont().setBold(val);
				  		if (this.isBidi) 
				  			tocStyle.getFont().setBoldBi(val);
				  	}
				  }
			}
			catch (Exception e) {
				RPELog.getInstance().logMessage("3154", null, e, Messages.getInstance());
		  	}
		}
		else if (element.equals(OutputElementType.table_of_figures) || element.equals(OutputElementType.table_of_tables)) {
			try {
				final Style tofStyle = doc.getStyles().getByStyleIdentifier(35);
				if (tofStyle != null) {
					tofStyle.getFont().setBold(val);
					if (this.isBidi) 
						tofStyle.getFont().setBoldBi(val);
	  		 	}  
	        }
			catch (Exception e) {
				RPELog.getInstance().logMessage("3155", null, e, Messages.getInstance());
	         }
	    }
		else {
			if(formatsStackCurrent.size() > 0) {
				formatsStackCurrent.peek().fontFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property("bold",
										new com.ibm.rational.rpe.common.data.Value("", value)));
			}
		}
	}
	
	public void handleBottomBorderMarginProperty(OutputElementType element, String value) {
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		if (val > 1500)
			val = 1500;
		
		if (element == OutputElementType.paragraph) {
			docBuilder.getParagraphFormat().setSpaceAfter(val);
			handleParagraphProperty(getCurrentFormatsStack(), "bottom border margin", value);
		}
	}

	private int getBorderStyle(String value) {
		if (value.equalsIgnoreCase("none"))
			return 0;
		else if (value.equalsIgnoreCase("single"))
			return 1;
		else if (value.equalsIgnoreCase("thick"))
			return 2;
		else if (value.equalsIgnoreCase("double"))
			return 3;
		else if (value.equalsIgnoreCase("hairline"))
			return 5;
		else if (value.equalsIgnoreCase("dotted"))
			return 6;
		else if (value.equalsIgnoreCase("dash large gap"))
			return 7;
		else if (value.equalsIgnoreCase("dot dash"))
			return 8;
		else if (value.equalsIgnoreCase("dot dot dash"))
			return 9;
		else if (value.equalsIgnoreCase("triple"))
			return 10;
		else if (value.equalsIgnoreCase("thin thick small gap"))
			return 11;
		else if (value.equalsIgnoreCase("thick thin small gap"))
			return 12;
		else if (value.equalsIgnoreCase("thin thick thin small gap"))
			return 13;
		else if (value.equalsIgnoreCase("thin thick medium gap"))
			return 14;
		else if (value.equalsIgnoreCase("thick thin medium gap"))
			return 15;
		else if (value.equalsIgnoreCase("thin thick thin medium gap"))
			return 16;
		else if (value.equalsIgnoreCase("thin thick large gap"))
			return 17;
		else if (value.equalsIgnoreCase("thick thin large gap"))
			return 18;
		else if (value.equalsIgnoreCase("thin thick thin large gap"))
			return 19;
		else if (value.equalsIgnoreCase("wave"))
			return 20;
		else if (value.equalsIgnoreCase("double wave"))
			return 21;
		else if (value.equalsIgnoreCase("dash small gap") || value.equalsIgnoreCase("dashed"))
			return 22;		
		else if (value.equalsIgnoreCase("dash dot stroker"))
			return 23;
		else if (value.equalsIgnoreCase("emboss 3d"))
			return 24;
		else if (value.equalsIgnoreCase("engrave 3d"))
			return 25;
		else if (value.equalsIgnoreCase("outset"))
			return 26;
		else if (value.equalsIgnoreCase("inset"))
			return 27;
		else 
			return -1;
	}
  
	public void handleBulletAlignmentProperty(String value) {
	}

	public void handleBulletImageProperty(String value) {
	}
 	
	public void handleBulletShapeProperty(String value) {
		String bulletCode = getBulletCode(value);
		if (bulletCode == "none") 
			return;
			
		try {
			docBuilder.getListFormat().applyBulletDefault();
			docBuilder.getListFormat().getListLevel().setNumberFormat(bulletCode);
		}
		catch (Exception e) {
			RPELog.getInstance().logMessage("3262", null, e, Messages.getInstance());
		}
	}
	
	private String getBulletCode(String value) {
		if (value.equalsIgnoreCase("disc"))	
			return "\u00b7";
		else if (value.equalsIgnoreCase("diamond"))	
			return "\u00a8";
		else if (value.equalsIgnoreCase("circle"))	
			return "o";
		else	
			return "none";
	}
	
	public void handleBulletSymbolProperty(String value) {
	}

	public void handleCellAlignmentProperty(OutputElementType element, String value, Object hint) {
  		// hAlign: 0 left, 1 center, 2 right
  	 	int hAlign = -1;
  	 	String horizAlign = "";
  	 	if (value.equalsIgnoreCase("center right") || 
  	 		value.equalsIgnoreCase("top right") || 
  	 		value.equalsIgnoreCase("bottom right")) {
  	 		hAlign = 2;
  	 		horizAlign = "right";
  	 	}
  	 	else if (value.equalsIgnoreCase("center left") || 
  	 			 value.equalsIgnoreCase("top left") || 
  	 			 value.equalsIgnoreCase("bottom left")) {
  	 		hAlign = 0;
  	 		horizAlign = "left";
  	 	}
  	 	else {
  	 		if (value.equalsIgnoreCase("top center") || 
  	 			value.equalsIgnoreCase("center") || 
  	 			value.equalsIgnoreCase("bottom center")) {
  	 			hAlign = 1;
  	 			horizAlign = "center";
  	 		}
  		}

  		final Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
  		
	  	if (element.equals(OutputElementType.table) && formatsStackCurrent.size() > 0) {
	  		formatsStackCurrent.peek().cellFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property("cell alignment",
											new com.ibm.rational.rpe.common.data.Value("", value)));
	  		if (horizAlign.length() != 0)
				formatsStackCurrent.peek().fontFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property("paragraph alignment",
																	new com.ibm.rational.rpe.common.data.Value("", horizAlign)));
	  		return;
	  	}

	  	// vertAlign: 0 top, 1 centered, 2 bottom  
	  	int vAlign = -1;
	  	if (value.equalsIgnoreCase("top center") || value.equalsIgnoreCase("top right") || value.equalsIgnoreCase("top left"))
		 		vAlign = 0;
	 	else if (value.equalsIgnoreCase("center") || value.equalsIgnoreCase("center left") || value.equalsIgnoreCase("center right"))
		 		vAlign = 1;
		else if (value.equalsIgnoreCase("bottom center") || value.equalsIgnoreCase("bottom left") || value.equalsIgnoreCase("bottom right"))
			 	vAlign = 2;
	  		 			
	  	if ((vAlign != -1) && (hAlign != -1)) {
	  		if (hint != null) {
	  			Style docStyle = (Style)hint;
		  		docStyle.getParagraphFormat().setAlignment(hAlign);
	  		}
	  		else {
	  			if (element.equals(OutputElementType.cell) && formatsStackCurrent.size() > 0) {
					if (horizAlign.length() != 0)
						formatsStackCurrent.peek().fontFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property("paragraph alignment",
																			new com.ibm.rational.rpe.common.data.Value("", horizAlign)));
	  			}
	  		docBuilder.getCellFormat().setVerticalAlignment(vAlign);
	  		}
	  	}
	}
	
	public void handleCellSpacingProperty(String value) {
		int spacing = NumberUtils.parseInt(value, -1);
		if (spacing >= 0) 
			docBuilder.getRowFormat().setCellSpacing(spacing / 2);
	}

	public void handleCellHorizontalMergeProperty(String value) {
		if (value.equalsIgnoreCase("first")) 
			docBuilder.getCellFormat().setHorizontalMerge(1);
		else if (value.equalsIgnoreCase("previous")) 
			docBuilder.getCellFormat().setHorizontalMerge(2);
		else if (value.equalsIgnoreCase("none")) 
			docBuilder.getCellFormat().setHorizontalMerge(0);
	}

	public void handleCellVerticalMergeProperty(String value) {
		if (value.equalsIgnoreCase("first")) 
			docBuilder.getCellFormat().setVerticalMerge(1);
		else if (value.equalsIgnoreCase("previous")) 
			docBuilder.getCellFormat().setVerticalMerge(2);
		else if (value.equalsIgnoreCase("none")) 
			docBuilder.getCellFormat().setVerticalMerge(0);
	}

	
	public void handleCellWidthProperty(String value) {
		
		
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;
		
		if (session.getTableData().data.size() == 0)
			return;
				
		
 		TableCellsWidths tableCellWidths = tableColWidthMap.get(new Integer(session.getTableData().getTable()));
		
 		if ( tableCellWidths  != null) {
 			ArrayList<CellData> tableCells = tableCellWidths.tableCells;
 			if (tableCells != null)
 			{
 				//
 				// Our approach is to set all cells in a column under the same width 
 				if (tableCellWidths.fixedCellWidthInColumn) 
 				{
	 				boolean found = false;
	 				for (CellData cellData : tableCells)
	 					if ( cellData.colIndex == session.getTableData().getCell()) 
	 					{
	 						found = true;
	 						if (cellData.width < val)
	 							cellData.width = val;
	 					}
	 				if (!found)
	 				{
	 					CellData cellData = new CellData(val, session.getTableData().getCell(),0);
	 					tableCells.add(cellData);
	 				}
 				}
 				else 
 				{ // here each cell has its own width
 					CellData cellData = new CellData(val, session.getTableData().getCell(), session.getTableData().getRow());
 					tableCells.add(cellData);
 				}
						
 			}
 		}
 	}
}
