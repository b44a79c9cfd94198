package com.ibm.rational.rpe.engine.output.driver.word;
import com.aspose.words.Cell;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.Font;
import com.aspose.words.Node;
import com.aspose.words.ParagraphFormat;
import com.aspose.words.Row;
import com.aspose.words.Shape;
import com.aspose.words.Style;
import com.aspose.words.Table;
import com.aspose.words.WrapType;
import com.ibm.icu.text.Bidi;
import com.ibm.icu.text.BidiRun;
import com.ibm.icu.util.ULocale;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.api.TemplateException;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.driver.StyleManager;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.imageio.ImageIO;

public class WordCOMDriver implements IOutputDriver {
	private Document doc = null;

	private DocumentBuilder docBuilder = null;

	private Template template = null;

	private int listLevel = 0;
	private boolean firstListDetail = true;

	private Shape imageShape = null;

	private OutputSession session = null;

	private Boolean isBidi = false;

	private Stack<RowContent> rowContentStack = new Stack<RowContent>();
	
	private boolean documentHasContent = false;
	private boolean mustWriteDoorsIndentForText = false;

	private class CellData {
		double width = -1;
		int colIndex = 0;
		int rowIndex = 0;
		public CellData(double width, int colIndex, int rowIndex) {
			this.colIndex = colIndex;
			this.rowIndex = rowIndex;
			this.width = width;
		}		
	}
	private class TableCellsWidths
	{
		boolean fixedCellWidthInColumn = true;
		ArrayList<CellData> tableCells = null;
		public TableCellsWidths(boolean fixedCellWidthInColumn)
		{
			this.fixedCellWidthInColumn = fixedCellWidthInColumn;
			this.tableCells = new ArrayList<CellData>();
		}
	}
	private HashMap<Integer, TableCellsWidths> tableColWidthMap = new HashMap<Integer, TableCellsWidths>();

	boolean previousElementActsLikeAParagraph = false;
	boolean waitingDirectTextChild = true;
	private OutputElementType currentElementType = OutputElementType.unknown;
	private OutputElementType previousElementType = OutputElementType.unknown;
	private boolean mustSave = false;

	@Override
	public void beginTable(FormatInfo format) {
		try {
			docBuilder.startTable();
			docBuilder.getParagraphFormat().clearFormatting();

			Style style = doc.getStyles().get("Normal");
			if (style != null)
				docBuilder.getParagraphFormat().setStyle(style);
			docBuilder.clearRunAttrs();
			resetCellFormatting();
			resetRowFormatting();

			boolean fixedCellWidthInColumn = true;
			Property propHandleDifferentNumberOfCells = PropertyUtils.findPropertyDeep(format,"fixed cell width in column");
			if (propHandleDifferentNumberOfCells != null && propHandleDifferentNumberOfCells.getValue() != null && propHandleDifferentNumberOfCells.getValue().getRawValue() != null &&
					propHandleDifferentNumberOfCells.getValue().getRawValue().equalsIgnoreCase("false")){
				fixedCellWidthInColumn = false;
			}
			TableCellsWidths tableCellWidths = new TableCellsWidths(fixedCellWidthInColumn);
			tableColWidthMap.put(session.getTableData().getTable(), tableCellWidths);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3205", null, e, Messages.getInstance());
		}
		handleContextFormats(OutputElementType.table);
		mustSave = true;
		writeFormatting(OutputElementType.table, format, null);
		mustSave = false;
		currentElementType = OutputElementType.table;
		previousElementActsLikeAParagraph = false;
		documentHasContent = true;
	}

	private void handleAutomaticallyResizeToFitContents(String value) {
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
			boolean val = value.equalsIgnoreCase("true");
			docBuilder.getRowFormat().setAllowAutoFit(val);
		}
	}

	@Override
	public void endCell(FormatInfo format) {
		currentElementType = OutputElementType.unknown;
		previousElementType = OutputElementType.cell;
		
		popFromFormatsStack();		
	}

	@Override
	public void endColumn(FormatInfo format) {
	}

	@Override
	public void endList(FormatInfo format) {
		boolean lastDetailMissing = false;

		if (listLevel > 1) {
			try {
				if (!firstListDetail) {
					docBuilder.writeln();
				}
				docBuilder.getListFormat().listOutdent();
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3206", null, e, Messages.getInstance());
			}
		} else if (listLevel == 1) {
			if (docBuilder.getCurrentParagraph() != null) {
				Node[] nodeCol = docBuilder.getCurrentParagraph().getChildNodes().toArray();
				if (nodeCol.length == 0) {
					lastDetailMissing = true;
					docBuilder.getParagraphFormat().clearFormatting();
				}
			}
		}
		listLevel--;
		firstListDetail = true;
		previousElementActsLikeAParagraph = false;
		if (listLevel == 0 && lastDetailMissing == false) {
			previousElementActsLikeAParagraph = true;
		}
		currentElementType = OutputElementType.unknown;
		previousElementType = OutputElementType.list;

		int indent = session.getIndent();
		if (indent > 0) {
			mustWriteDoorsIndentForText  = true;
		}		
		popFromFormatsStack();

	}

	@Override
	public void endRow(FormatInfo format) {

		try {
			if (rowContentStack.size() != 0) {
				RowContent rowData = rowContentStack.peek();
				// A row without cells still gets one empty cell
				if (rowData.cellsNo == 0) {
					docBuilder.insertCell();
				}
			}
			docBuilder.endRow();
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3207", null, e, Messages.getInstance());
		}

		if (rowContentStack.size() != 0) {
			rowContentStack.pop();
		}
		currentElementType = OutputElementType.unknown;
		previousElementType = OutputElementType.row;
		
		popFromFormatsStack();
	}

	private void handleColumnWidths(Table table, int tableIndex, boolean autoFitToWindow, boolean resizeToFitContents)
	{
		if (table.getRows().getCount() == 0)
			return; // no resize needed for empty table
		TableCellsWidths tableCellWidths = tableColWidthMap.get(new Integer(tableIndex));
		if (tableCellWidths == null)
			return;
		ArrayList<CellData> colWidthsArray = tableCellWidths.tableCells;
		if (colWidthsArray == null)
			return;
		
		// if fixedCellWidthInColumn property is true we set the width for all cells in the column as the specified width  
		if (tableCellWidths.fixedCellWidthInColumn)
		{
		    HashMap<Integer, Double> mapWidths = new HashMap<Integer, Double>();
			if (colWidthsArray != null)
			{
				for (CellData cd : colWidthsArray)
					mapWidths.put(new Integer(cd.colIndex), new Double(cd.width));
			}
			
			int colForResize = -1;
			if (autoFitToWindow) {
				colForResize = table.getRows().get(0).getCells().getCount();
				for (int col = table.getRows().get(0).getCells().getCount(); col > 0; col--)  {
					Double cellWidth = mapWidths.get(col);
					if (cellWidth == null)
						break;
					colForResize--;
				}
				colForResize--; // convert to a zero-based cell index
			}
				
			double extra = 0;
			try {
				if (resizeToFitContents)
					extra = 1584;   // 22[inch] * 72[point/inch]
				else
					extra = docBuilder.getPageSetup().getPageWidth() - (docBuilder.getPageSetup().getLeftMargin()+docBuilder.getPageSetup().getRightMargin());
			} catch (Exception e)
			{
				extra = 0;
			}
			for (Row row : table.getRows())
			{
				int index = 1;
				double tableWidth = 0.0;
				for (Cell cell : row.getCells())
				{
					Double cellWidth = mapWidths.get(index);
					if (cellWidth != null)
						cell.getCellFormat().setWidth(cellWidth);
					try
					{
						tableWidth += cell.getCellFormat().getWidth();
					}
					catch (Exception e)
					{
						RPELog.getInstance().logMessage("3208", null, e, Messages.getInstance());
					}
					index++;
				}
				// widen the resizable cell so that the row fills the available width
				if (colForResize >= 0 && extra - tableWidth > 0)
				{
					try
					{
						double cellwidth = row.getCells().get(colForResize).getCellFormat().getWidth();
						cellwidth += extra - tableWidth;
						
						double padding = row.getCells().get(colForResize).getCellFormat().getLeftPadding();
						padding += row.getCells().get(colForResize).getCellFormat().getRightPadding();
						row.getCells().get(colForResize).getCellFormat().setWidth(cellwidth+padding);
					} catch (Exception e)
					{
						RPELog.getInstance().logMessage("3209", null, e, Messages.getInstance());
					}
				}
			}				
		}
		else // cell width can change in the col
		{
			for (CellData cellData : colWidthsArray)
			{
				Row row = table.getRows().get(cellData.rowIndex-1);
				if (row != null)
				{
					Cell cell = row.getCells().get(cellData.colIndex-1);
					if (cell != null)
					{
						cell.getCellFormat().setWidth(cellData.width);
					}
				}
			}	
		}
	}
	
	@Override
	public void endTable(FormatInfo format) {
		try {
			Table table = docBuilder.endTable();
			boolean autoFitToWindow = false;
			Property prop = PropertyUtils.findPropertyDeep(format,"table auto fit");
			if (prop != null) {
				if (prop.getValue().getRawValue().equals("autofit to window")){
					autoFitToWindow = true;
				}
			}
			boolean resizeToFitContents = true;
			Property propResize = PropertyUtils.findPropertyDeep(format, "resize to fit contents");
			if (propResize != null && propResize.getValue().getRawValue() != null &&
					propResize.getValue().getRawValue().equalsIgnoreCase("false"))
			{
				resizeToFitContents = false;
			}
			
			handleColumnWidths(table, session.getTableData().getTable(), autoFitToWindow, resizeToFitContents);
			
			// clear the column widths of the current table in the map
			tableColWidthMap.put(new Integer(session.getTableData().getTable()), null);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3141", null, e, Messages.getInstance());
		}

		currentElementType = OutputElementType.unknown;
		previousElementType = OutputElementType.table;
		previousElementActsLikeAParagraph = false;
	
		popFromFormatsStack();

	}

	@Override
	public int getScore() {
		return 2;
	}

	private String prepareIncludedResource(String path) {
		if (path.indexOf("resources") != 0) {
			//path is already the absolute path
			return path;
		}
		String sourceFileFullPath = null;
		try {
			sourceFileFullPath = template.getLoader().getEntryPath(path);
		} catch (TemplateException e) {
			RPELog.getInstance().logMessage("3142", new String[] {path}, e, Messages.getInstance());
			return "";
		}
		return sourceFileFullPath;
	}

	@Override
	public void putImage(String path, FormatInfo format) {
		String solvedPath = null;
		try {
			solvedPath = prepareIncludedResource(path);
		} catch (OutputException e) {
			RPELog.getInstance().logMessage("3143", new String[]{path}, e, Messages.getInstance());
			return;
		}
		if (solvedPath == null) {
			return;
		} else if (solvedPath.length() == 0) {
			return;
		}

		// check that there is such file
		if (!FileUtils.fileExists(solvedPath)) {
			RPELog.getInstance().logMessage("3144", new String[] {path}, null, Messages.getInstance());
			return;
		}

		// check if the imported resource is a real image file OR a invalid image file
		try {
			BufferedImage image = ImageIO.read(new File(solvedPath));

			// ImageIO.read returns null when no reader can decode the file
			if (image == null) {
				RPELog.getInstance().logMessage("3145", new String[] {path}, null, Messages.getInstance());
				return;
			}
		} catch (IllegalArgumentException e) {
			RPELog.getInstance().logMessage("3146", new String[] {path}, e, Messages.getInstance());
			return;
		} catch (IOException e1) {
			// invalid image file
			RPELog.getInstance().logMessage("3147", new String[] {path}, e1, Messages.getInstance());
			return;
		}

		// extract image max width and height from format
		
		double imageMaxWidth = -1, imageMaxHeight = -1;
		Property prop = null;
		prop = PropertyUtils.findPropertyDeep(format, "image max width");
		String maxWidth = "";
		if (prop != null && prop.getValue() != null) {
			maxWidth = prop.getValue().getRawValue();
			imageMaxWidth = NumberUtils.parseDouble(maxWidth, -1);
		}

		prop = PropertyUtils.findPropertyDeep(format, "image max height");
		String maxHeight = "";
		if (prop != null && prop.getValue() != null) {
			maxHeight = prop.getValue().getRawValue();
			imageMaxHeight = NumberUtils.parseDouble(maxHeight, -1);
		}

		if (imageMaxHeight == -1 || imageMaxWidth == -1) {
			// check for inherit style properties

			Property propInheritedStyle = PropertyUtils.findPropertyDeep(format,"style name");
			if (propInheritedStyle != null && propInheritedStyle.getValue() != null) {
				String styleName = propInheritedStyle.getValue().getRawValue();
				if (styleName != null && styleName.length() != 0) {
					StyleManager.StyleObject styleObject = session.getStyleManager().getStyle(styleName);
					if (styleObject != null) {
						FormatInfo formatStyle = styleObject.getFormatInfo();

						if (formatStyle != null) {
							if (imageMaxHeight == -1) {
								Property propMaxHeight = PropertyUtils.findPropertyDeep(formatStyle,"image max height");
								String height = "";
								if (propMaxHeight != null && propMaxHeight.getValue() != null) {
									height = propMaxHeight.getValue().getRawValue();
									imageMaxHeight = NumberUtils.parseDouble(height, -1);
								}
							}
							if (imageMaxWidth == -1) {
								Property propMaxWidth = PropertyUtils.findPropertyDeep(formatStyle,"image max width");
								String width = "";
								if (propMaxWidth != null && propMaxWidth.getValue() != null) {
									width = propMaxWidth.getValue().getRawValue();
									imageMaxWidth = NumberUtils.parseDouble(width, -1);
								}								
							}
						}
					}
				}
			}
		}

		Shape shape = null;
		boolean widthModifiedByAPI = false;
		boolean heightModifiedByAPI = false;
		// insert image
		try {
			shape = docBuilder.insertImage(solvedPath);
			if (shape.getHeight() != shape.getImageData().getImageSize().getHeightPoints()) {
				heightModifiedByAPI = true;
			}
			if (shape.getWidth() != shape.getImageData().getImageSize().getWidthPoints()) {
				widthModifiedByAPI = true;
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3148", new String[] {path}, e, Messages.getInstance());
			return;
		}

		imageShape = shape;

		handleContextFormats(OutputElementType.image);

		writeFormatting(OutputElementType.image, format, null);

		try {
			if (imageMaxWidth == -1 && imageMaxHeight == -1) {
				imageMaxWidth = docBuilder.getPageSetup().getPageWidth() - (docBuilder.getPageSetup().getRightMargin() + docBuilder.getPageSetup().getLeftMargin());
				imageMaxHeight = docBuilder.getPageSetup().getPageHeight() - (docBuilder.getPageSetup().getTopMargin() + docBuilder.getPageSetup().getBottomMargin());
			}

			if (imageMaxWidth >= 0 && imageMaxHeight >= 0) {
				resizeShape(imageMaxWidth, imageMaxHeight, imageShape, widthModifiedByAPI, heightModifiedByAPI);
			} else if ((maxHeight.length() == 0 && imageMaxWidth >= 0) || (imageMaxHeight == -1 && imageMaxWidth >= 0)) {
				resizeShape(imageMaxWidth, -1, imageShape, widthModifiedByAPI, heightModifiedByAPI);
			} else if ((maxWidth.length() == 0 && imageMaxHeight >= 0) || (imageMaxWidth == -1 && imageMaxHeight >= 0)) {
				resizeShape(-1, imageMaxHeight, imageShape, widthModifiedByAPI, heightModifiedByAPI);
			}

			shape.setWrapType(WrapType.INLINE);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3149", new String[] {solvedPath}, e, Messages.getInstance());
		}

	}

	private void resizeShape(double widthMax, double heightMax, Shape shape, boolean widthModifiedByAPI, boolean heightModifiedByAPI) {
		double width = 0;
		double height = 0;

		try {
			width = shape.getImageData().getImageSize().getWidthPoints();
			height = shape.getImageData().getImageSize().getHeightPoints();
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3210", null, e, Messages.getInstance());
			return;
		}
		double widthSet = shape.getWidth();
		double heightSet = shape.getHeight();
		if(widthSet > 0 && !widthModifiedByAPI){
			width = widthSet;
		}
		if(heightSet > 0 && !heightModifiedByAPI){
			height = heightSet;
		}			
		
		if (width <= widthMax && height <= heightMax) {
			// nothing to do - size of image is smaller or equals to max
			// parameters of image
			return;
		} else if (width <= widthMax && heightMax == -1) {
			return;
		} else if (widthMax == -1 && height <= heightMax) {
			return;
		}

		double ratioWidthHeight = width / height;
		double ratioWidthMaxHeightMax = widthMax / heightMax;

		if (widthMax >= 0 && heightMax >= 0 && widthMax <= width && heightMax <= height) {
			// image must be resized
			// determine by which axis we should shrink, according to max
			// height/width ratio
			if (ratioWidthHeight < ratioWidthMaxHeightMax) {
				// image should be resized according to height axis
				height = heightMax;
				width = height * ratioWidthHeight;
			} else {
				// image should be resized according to width axis
				width = widthMax;
				height = width / ratioWidthHeight;
			}
		} else if (heightMax >= 0 && heightMax <= height && (widthMax == -1 || widthMax > width)) {
			height = heightMax;
			width = height * ratioWidthHeight;
		} else if (widthMax >= 0 && widthMax <= width && (heightMax == -1 || heightMax > height)) {
			width = widthMax;
			height = width / ratioWidthHeight;
		}

		shape.setWidth(width);
		shape.setHeight(height);
	}
	
	private int getLCID()
	{
		ULocale uLocale = session.getOutputLocale();
		if (uLocale == null)
		{
			uLocale = ULocale.getDefault();
		}

		String language = uLocale.getLanguage();
		if (language.equalsIgnoreCase("ar"))
			return 0x401;
		else if (language.equalsIgnoreCase("iw"))
			return 0x040D;
		else if (language.equalsIgnoreCase("he"))
			return 0x040D;
		else if (language.equalsIgnoreCase("fa"))
			return 0x0429;
		else if (language.equalsIgnoreCase("ur"))
			return 0x0420;
		return 0;
	}
	
	private void handleBIDI(String val, Font font, ParagraphFormat paragraphFormat)
	{
		try {
			handleBIDI(val, font, paragraphFormat, false);
		} catch (Exception e) {}
	}
	   
    private String delim = " .()[]{}:<>";
   
	/** Handle BIDI text in given text
	 * 
	 * @param split If is true the string is split before it is written to word, in case that it contains both RTL and LTR texts
	 * @return The given 'val' with its bidi handled. If split is true and the text contains both RTL and LTR runs, the runs
	 * are written here and an empty string is returned.
	 */
	private String handleBIDI(String val, Font font, ParagraphFormat paragraphFormat, boolean split) throws Exception
	{
		int lcid = getLCID();
		if (lcid == 0)
			return val;
		
		Bidi bidi = new Bidi(val, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
	
		if (bidi.isLeftToRight())
		{
			// Set Font bidi only if all characters in the string are LTR delimiters
			boolean setbidi = true;
			for (int i=0; i<val.length(); i++)
				if (delim.indexOf(val.charAt(i)) < 0)
				{
					setbidi = false;
				}
			font.setBidi(setbidi);
			font.setLocaleId(0x0409);  //en-US
		}
		else if (bidi.isMixed())
		{
			if (split)
			{
				char [] txt = bidi.getText();
				int count = bidi.getRunCount();
				ArrayList<BidiRun> runs = new ArrayList<BidiRun>();
				for (int i=0;i<count;i++)
				{
					BidiRun run = bidi.getVisualRun(i);
					boolean found = false;
					for (int j=0;j<runs.size();j++)
					{
						if (run.getStart() < runs.get(j).getStart())
						{
							runs.add(j, run);
							found = true;
							break;
						}
					}
					if (!found)
						runs.add(run);
				}
				for (int i=0;i<runs.size();i++)
				{
					BidiRun run = runs.get(i);
					String runtxt = new String(txt,run.getStart(),run.getLength());
                    if (run.getDirection()==0)
					{
						font.setBidi(false);
						font.setLocaleId(0x0409);
					}
					else
					{
						font.setBidi(true);
						font.setLocaleId(lcid);
					}
					docBuilder.write(runtxt);
				}
				val = ""; // all text was already written --> nothing is left to write
			}
			else
			{
				font.setBidi(true);
				font.setLocaleId(lcid);
			}
		}
		else
		{
			font.setBidi(true);
			font.setLocaleId(lcid);
		}
		paragraphFormat.setBidi(true);
		return val;
	}
   
	@Override
	public void putText(String val, FormatInfo format) {

		try {
			if (isBidi)
			{
				val = handleBIDI(val, docBuilder.getFont(), docBuilder.getParagraphFormat(), true);
			}

			docBuilder.write(val);
		} catch (Exception e) {
			throw new OutputException(Messages.getInstance().getMessage("output.word.error.write_text"), e);
		}

		waitingDirectTextChild = false;
	}
}
