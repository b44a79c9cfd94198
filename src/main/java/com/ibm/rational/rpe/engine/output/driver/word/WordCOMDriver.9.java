package com.ibm.rational.rpe.engine.output.driver.word;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.List;
import com.aspose.words.Node;
import com.aspose.words.Section;
import com.aspose.words.Style;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;

import java.awt.Color;
import java.util.HashMap;

public class WordCOMDriver implements IOutputDriver
{

	private enum MultiPartMode
	{
		NONE, DYNAMIC, STATIC
	};
	
	private Document doc = null;
	private DocumentBuilder docBuilder = null;
	
	private List listNumberedParagraphs = null;
	private List defList = null; 
	private Node curNodeForRegions = null;

	private boolean documentHasContent = false;

	boolean previousElementActsLikeAParagraph = false;
	boolean waitingDirectTextChild = true;
	private OutputElementType currentElementType = OutputElementType.unknown;
	private OutputElementType previousElementType = OutputElementType.unknown;
	
	private int currentSectionIndex = 0;
	private HashMap<Section, Integer> sectionIndexes = new HashMap<Section, Integer>();

	public void handleLeftImageCropProperty(String value)
	{
	}

	public void handleRightImageCropProperty(String value)
	{
	}

	public void handleTopImageCropProperty(String value)
	{
	}

	private Style createWordStyle(String id, Feature format)
	{
		Style docStyle = null;
		Property prop = null;

		String name = id;

		prop = PropertyUtils.findPropertyDeep(format, "style type");
		if (prop == null)
			return null;

		String type = prop.getValue().getRawValue();
		try
		{
			// style types: 1 = paragraph, 2 = character, 4 = list
			if (type.equals("paragraph"))
				docStyle = doc.getStyles().add(1, name);
			else if (type.equals("character"))
				docStyle = doc.getStyles().add(2, name);
			else if (type.equals("list"))
				docStyle = doc.getStyles().add(4, name);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3326", new String[] { name }, e, Messages.getInstance());
			return null;
		}

		return docStyle;
	}

	public void setTargetRegion(String bookmarkName, boolean newRegion)
	{
		if (bookmarkName == null || bookmarkName.length() == 0)
		{
			if (curNodeForRegions != null)
			{
				try
				{
					docBuilder.moveTo(curNodeForRegions);
					curNodeForRegions = null;
				}
				catch (Exception e)
				{
					RPELog.getInstance().logMessage("3283", null, e, Messages.getInstance());
				}
			}
		}
		else
		{
			// remember the position to return to once the region is left
			if (curNodeForRegions == null)
			{
				curNodeForRegions = docBuilder.getCurrentNode();
				if (curNodeForRegions == null)
					curNodeForRegions = docBuilder.getCurrentParagraph();
			}

			if (newRegion)
			{
				try
				{
					boolean bmkExist = docBuilder.moveToBookmark(bookmarkName, false, false);

					if (!bmkExist && curNodeForRegions != null)
					{
						try
						{
							docBuilder.moveTo(curNodeForRegions);
							curNodeForRegions = null;
						}
						catch (Exception e)
						{
							RPELog.getInstance().logMessage("3181", null, e, Messages.getInstance());
						}
					}
				}
				catch (Exception e)
				{
					RPELog.getInstance().logMessage("3182", null, e, Messages.getInstance());
				}
			}
		}
	}

	public void setCustomFormat(boolean customFormat)
	{
	}

	public void setMasterPage(String masterPageName)
	{
	}

	public void notifyParseFormat(boolean start)
	{
	}

	public void handleTextWrappingProperty(String value)
	{
	}

	public void handleRowRepeatAtPageBeginingProperty(String value, Object hint)
	{
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
			return;

		boolean val = value.equalsIgnoreCase("true") ? true : false;

		if (hint == null)
		{
			docBuilder.getRowFormat().setHeadingFormat(val);
		}
	}

	public void handleRegionIdProperty(String value)
	{
	}

	public void handleRegionNameProperty(String value)
	{
	}

	public void handleTargetRegionProperty(String value)
	{
	}

	public void insertSection()
	{
		if (doc.getSections().get(0).equals(docBuilder.getCurrentSection()) && !documentHasContent)
		{
			return;
		}

		try
		{
			// section break starting on a new page
			docBuilder.insertBreak(5);

			MultiPartMode mode = getMultiPartMode();
			if (mode != MultiPartMode.NONE)
			{
				currentSectionIndex++;
				sectionIndexes.put(docBuilder.getCurrentSection(), new Integer(currentSectionIndex));
				
				if (mode == MultiPartMode.DYNAMIC)
				{
					try
					{
						serializeSectionsDynamic(docBuilder.getCurrentSection());

					}
					catch (Exception e)
					{
						RPELog.getInstance().logMessage("3131", null, e, Messages.getInstance());
					}
				}
			}
			
			if (doc.getLastSection() != null && doc.getLastSection().getHeadersFooters() != null)
			{
				doc.getLastSection().getHeadersFooters().linkToPrevious(false);
			}
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3173", null, e, Messages.getInstance());
		}
	}

	public void handlePageOrientationProperty(String value)
	{
		try
		{
			// orientation: 2 = landscape, 1 = portrait
			if (value.equalsIgnoreCase("landscape"))
				docBuilder.getCurrentSection().getPageSetup().setOrientation(2);
			else if (value.equalsIgnoreCase("portrait"))
				docBuilder.getCurrentSection().getPageSetup().setOrientation(1);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3327", null, e, Messages.getInstance());
		}

	}

	public void handleBottomPageBorderColorProperty(String value)
	{
		Color color = getColor(value);
		try
		{
			if (color != null)
				docBuilder.getCurrentSection().getPageSetup().getBorders().getBottom().setColor(color);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3328", null, e, Messages.getInstance());
		}
	}

	public void handleBottomPageBorderStyleProperty(String value)
	{
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1)
			return;

		try
		{
			if (borderStyle != 0)
				docBuilder.getCurrentSection().getPageSetup().getBorders().getBottom().setLineStyle(borderStyle);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3332", null, e, Messages.getInstance());
		}
	}

	public void handleBottomPageBorderWidthProperty(String value)
	{
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		if (val > 31)
			val = 31;

		try
		{
			docBuilder.getCurrentSection().getPageSetup().getBorders().getBottom().setLineWidth(val);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3336", null, e, Messages.getInstance());
		}
	}

	public void handleLeftPageBorderColorProperty(String value)
	{
		Color color = getColor(value);
		try
		{
			if (color != null)
				docBuilder.getCurrentSection().getPageSetup().getBorders().getLeft().setColor(color);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3330", null, e, Messages.getInstance());
		}
	}

	public void handleLeftPageBorderStyleProperty(String value)
	{
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1)
			return;

		try
		{
			if (borderStyle != 0)
				docBuilder.getCurrentSection().getPageSetup().getBorders().getLeft().setLineStyle(borderStyle);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3334", null, e, Messages.getInstance());
		}
	}

	public void handleLeftPageBorderWidthProperty(String value)
	{
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		if (val > 31)
			val = 31;

		try
		{
			docBuilder.getCurrentSection().getPageSetup().getBorders().getLeft().setLineWidth(val);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3338", null, e, Messages.getInstance());
		}
	}

	public void handleRightPageBorderColorProperty(String value)
	{
		Color color = getColor(value);
		try
		{
			if (color != null)
				docBuilder.getCurrentSection().getPageSetup().getBorders().getRight().setColor(color);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3331", null, e, Messages.getInstance());
		}
	}

	public void handleRightPageBorderStyleProperty(String value)
	{
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1)
			return;

		try
		{
			if (borderStyle != 0)
				docBuilder.getCurrentSection().getPageSetup().getBorders().getRight().setLineStyle(borderStyle);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3335", null, e, Messages.getInstance());
		}
	}

	public void handleRightPageBorderWidthProperty(String value)
	{
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		if (val > 31)
			val = 31;

		try
		{
			docBuilder.getCurrentSection().getPageSetup().getBorders().getRight().setLineWidth(val);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3339", null, e, Messages.getInstance());
		}
	}

	public void handleAllPageBordersColorProperty(String value)
	{
		Color color = getColor(value);
		try
		{
			if (color != null)
				docBuilder.getCurrentSection().getPageSetup().getBorders().setColor(color);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3341", null, e, Messages.getInstance());
		}
	}

	public void handleTopPageBorderColorProperty(String value)
	{
		Color color = getColor(value);
		try
		{
			if (color != null)
				docBuilder.getCurrentSection().getPageSetup().getBorders().getTop().setColor(color);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3329", null, e, Messages.getInstance());
		}
	}

	public void handleAllPageBordersStyleProperty(String value)
	{
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1)
			return;

		try
		{
			if (borderStyle != 0)
				docBuilder.getCurrentSection().getPageSetup().getBorders().setLineStyle(borderStyle);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3342", null, e, Messages.getInstance());
		}
	}

	public void handleTopPageBorderStyleProperty(String value)
	{
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1)
			return;

		try
		{
			if (borderStyle != 0)
				docBuilder.getCurrentSection().getPageSetup().getBorders().getTop().setLineStyle(borderStyle);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3333", null, e, Messages.getInstance());
		}
	}

	public void handleAllPageBordersWidthProperty(String value)
	{
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		if (val > 31)
			val = 31;

		try
		{
			docBuilder.getCurrentSection().getPageSetup().getBorders().setLineWidth(val);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3340", null, e, Messages.getInstance());
		}
	}

	public void handleTopPageBorderWidthProperty(String value)
	{
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		if (val > 31)
			val = 31;

		try
		{
			docBuilder.getCurrentSection().getPageSetup().getBorders().getTop().setLineWidth(val);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3337", null, e, Messages.getInstance());
		}
	}

	public void handleBottomPageMarginProperty(String value)
	{
		if (value.equalsIgnoreCase("none"))
			return;
		try
		{
			docBuilder.getCurrentSection().getPageSetup()
					.setBottomMargin(NumberUtils.parseDouble(value, 0));
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3337", null, e, Messages.getInstance());
		}
	}

	public void handleAllPageMarginsProperty(String value)
	{

		if (value.equalsIgnoreCase("none"))
			return;

		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		try
		{
			docBuilder.getCurrentSection().getPageSetup().setLeftMargin(val);
			docBuilder.getCurrentSection().getPageSetup().setRightMargin(val);
			docBuilder.getCurrentSection().getPageSetup().setTopMargin(val);
			docBuilder.getCurrentSection().getPageSetup().setBottomMargin(val);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3346", null, e, Messages.getInstance());
		}
	}

	public void handleLeftPageMarginProperty(String value)
	{
		if (value.equalsIgnoreCase("none"))
			return;
		try
		{
			docBuilder.getCurrentSection().getPageSetup()
					.setLeftMargin(NumberUtils.parseDouble(value, 0));
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3345", null, e, Messages.getInstance());
		}
	}

	public void handleRightPageMarginProperty(String value)
	{
		int val = NumberUtils.parseInt(value, -1);
		if (val < 0)
			return;

		try
		{
			docBuilder.getCurrentSection().getPageSetup().setRightMargin(val);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3346", null, e, Messages.getInstance());
		}
	}

	public void handleTopPageMarginProperty(String value)
	{
		int val = NumberUtils.parseInt(value, -1);
		if (val < 0)
			return;

		try
		{
			docBuilder.getCurrentSection().getPageSetup().setTopMargin(val);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3344", null, e, Messages.getInstance());
		}
	}

	private void insertPageField()
	{
		try
		{
			docBuilder.insertField("PAGE", "");
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3353", null, e, Messages.getInstance());
		}
	}

	private void insertTotalPagesNumberField()
	{
		try
		{
			docBuilder.insertField("NUMPAGES", "");

		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3284", null, e, Messages.getInstance());
		}
	}

	private void insertIncludeTextField(String path)
	{
		String field = "INCLUDETEXT  \"< file>\"  \\* MERGEFORMAT";
		path = path.replace("\\", "\\\\");

		field = field.replace("< file>", path);

		try
		{
			docBuilder.insertField(field, "");
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3285", null, e, Messages.getInstance());
		}
	}

	public void handlePageNumberingStyleProperty(String value)
	{
		int numberStyle = getNumberStyle(value);
		try
		{
			docBuilder.getCurrentSection().getPageSetup().setPageNumberStyle(numberStyle);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3354", null, e, Messages.getInstance());
		}
	}

	public void handlePageStartingNumberProperty(String value)
	{
		try
		{
			docBuilder.getCurrentSection().getPageSetup().setRestartPageNumbering(true);
			docBuilder.getCurrentSection().getPageSetup().setPageStartingNumber(NumberUtils.parseInt(value, 0));
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3355", null, e, Messages.getInstance());
		}
	}

	public void handleRestartPageNumberingProperty(String value)
	{
		if (value.equalsIgnoreCase("true"))
			docBuilder.getCurrentSection().getPageSetup().setRestartPageNumbering(true);
		else
			docBuilder.getCurrentSection().getPageSetup().setRestartPageNumbering(false);
	}

	public void beginField(FormatInfo format)
	{

		String textTocStyleName = getTocItemStyleName(format);
		
		boolean insertNewLine = false;
		
		if (textTocStyleName != null && waitingDirectTextChild == false)
		{
			insertNewLine = true;
		}

		if (previousElementActsLikeAParagraph && waitingDirectTextChild == false)
		{
			insertNewLine = true;
		}
		
		if (insertNewLine)
		{
			try
			{
				if (isFirstParagraph() == false)
					docBuilder.writeln();

				try
				{
					if (docBuilder.getListFormat() != null && listNumberedParagraphs != null &&
							docBuilder.getListFormat().getList() == listNumberedParagraphs)
					{
						docBuilder.getListFormat().setList(defList);
					}
				}
				catch (Exception e)
				{
					RPELog.getInstance().logMessage("3356", null, e, Messages.getInstance());
					return;
				}

				docBuilder.getParagraphFormat().clearFormatting();

				Style style = doc.getStyles().get("Normal");

				if (style != null)
					docBuilder.getParagraphFormat().setStyle(style);

				docBuilder.clearRunAttrs();
			}
			catch (Exception e)
			{
				RPELog.getInstance().logMessage("3357", null, e, Messages.getInstance());
				return;
			}
		}

		handleContextFormats(OutputElementType.field);
		
		try
		{
			docBuilder.pushFont();
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3358", null, e, Messages.getInstance());
			return;
		}

		writeFormatting(OutputElementType.field, format, null);

		previousElementActsLikeAParagraph = false;

		currentElementType = OutputElementType.field;

		Property propFieldType = PropertyUtils.findPropertyDeep(format, "field type");

		if (propFieldType != null)
		{
			String fieldType = propFieldType.getValue().getRawValue();
			if (fieldType != null && fieldType.length() != 0)
				handleFieldTypeProperty(fieldType);
		}

		currentElementType = OutputElementType.field;

		documentHasContent = true;
	}

	private void handleFieldCodeProperty(String value)
	{
		if (value != null && value.length() != 0)
		{
			try
			{
				docBuilder.insertField(value, "");
			}
			catch (Exception e)
			{
				RPELog.getInstance().logMessage("3174", new String[] { value }, e, Messages.getInstance());
			}
		}
	}

	public void endField(FormatInfo format)
	{
		try
		{
			docBuilder.popFont();
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3359", null, e, Messages.getInstance());
			return;
		}

		docBuilder.clearRunAttrs();
		previousElementActsLikeAParagraph = false;

		String textTocStyleName = getTocItemStyleName(format);
		if (textTocStyleName != null)
			previousElementActsLikeAParagraph = true;

		currentElementType = OutputElementType.unknown;

		previousElementType = OutputElementType.field;
	}

	public void handleFieldTypeProperty(String value)
	{
		if (value.equalsIgnoreCase("page number"))
		{
			insertPageField();
		}
		else if (value.equalsIgnoreCase("total pages number"))
		{
			insertTotalPagesNumberField();
		}
	}

	public void handleRowBreakAcrossPagesProperty(String value)
	{
		if (value.equalsIgnoreCase("true"))
			docBuilder.getRowFormat().setAllowBreakAcrossPages(true);
		else
			docBuilder.getRowFormat().setAllowBreakAcrossPages(false);
	}

	public void handleRowHeightProperty(String value)
	{
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		docBuilder.getRowFormat().setHeight(val);
	}

	public void handleRowHeightSpecifierProperty(String value)
	{
		// height rules: 2 = auto, 1 = exactly, 0 = at least
		if (value.equalsIgnoreCase("auto"))
			docBuilder.getRowFormat().setHeightRule(2);
		else if (value.equalsIgnoreCase("exactly"))
			docBuilder.getRowFormat().setHeightRule(1);
		else
			docBuilder.getRowFormat().setHeightRule(0);
	}
}
