package com.ibm.rational.rpe.engine.output.driver.word;

import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.ListLevel;
import com.aspose.words.Run;
import com.aspose.words.Style;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import java.util.ArrayList;
import java.util.Stack;

public class WordCOMDriver implements IOutputDriver {

	private Document doc = null;
	private DocumentBuilder docBuilder = null;
	private int listLevel = 0;
	private Boolean isBidi = false;

	private ArrayList<Integer> tocStylesIdentifiers = new ArrayList<Integer>();

	private Run runObject = null;

	public void handleLeftIndentProperty(String value, Object hint) {
		double indent = NumberUtils.parseDouble(value, -2000.0);
		if (indent < -1500.0 || indent > 1500.0)
			return;

		// if hint is provided, then use hint to get to style
		if (hint != null) {
			Style docStyle = (Style) hint;
			docStyle.getParagraphFormat().setLeftIndent(indent);

		} else {
			// if no hint is provided, then use the builder
			docBuilder.getParagraphFormat().setLeftIndent(indent);
			handleParagraphProperty(getCurrentFormatsStack(), "left indent", value);
			handleTableProperty(getCurrentFormatsStack(), "table indent", value);
			handleImageProperty(getCurrentFormatsStack(), "image indent", value);
			handleListProperty(getCurrentFormatsStack(), "list indent", value);

		}
	}

	private void handleListIndentProperty(String value, Object hint) {
		double indent = NumberUtils.parseDouble(value, -2000.0);
		if (indent < -1500.0 || indent > 1500.0)
			return;

		// only the builder is handled; a style hint is ignored
		if (hint == null) {

			ListLevel listLevel = null;
			try {
				listLevel = docBuilder.getListFormat().getListLevel();
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3324", null, e, Messages.getInstance());
				return;
			}

			if (listLevel != null) {

				try {
					double numberPosition = listLevel.getNumberPosition();
					double textPosition = listLevel.getTextPosition();
					listLevel.setNumberPosition(numberPosition + indent);
					listLevel.setTextPosition(textPosition + indent);
				} catch (Exception e) {
					RPELog.getInstance().logMessage("3325", null, e, Messages.getInstance());
					return;
				}
				Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
				handleListProperty(formatsStackCurrent, "list indent", value);
			}
		}
	}

	public void handleRightIndentProperty(String value, Object hint) {
		double indent = NumberUtils.parseDouble(value, -2000.0);
		if (indent < -1500.0 || indent > 1500.0)
			return;

		// if hint is provided, then use hint to get to style
		if (hint != null) {
			Style docStyle = (Style) hint;
			docStyle.getParagraphFormat().setRightIndent(indent);

		} else {
			// if no hint is provided, then use the builder
			docBuilder.getParagraphFormat().setRightIndent(indent);
			handleParagraphProperty(getCurrentFormatsStack(), "right indent", value);
			handleImageProperty(getCurrentFormatsStack(), "right indent", value);
			handleListDetailProperty(getCurrentFormatsStack(), "right indent", value);

		}
	}

	public void handleItalicProperty(OutputElementType element, String value, Object hint) {
		if (!(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")))
			return;

		boolean val = value.equalsIgnoreCase("true");
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();

		if (hint != null) {
			Style docStyle = (Style) hint;

			docStyle.getFont().setItalic(val);

			if (isBidi)
				docStyle.getFont().setItalicBi(val);

		} else if (element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink)
				|| element.equals(OutputElementType.field)) {

			docBuilder.getFont().setItalic(val);
			if (isBidi)
				docBuilder.getFont().setItalicBi(val);

			handleTextProperty(formatsStackCurrent, "italic", value);
		} else if (element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)) {

			if (runObject != null) {
				runObject.getFont().setItalic(val);
				if (isBidi)
					runObject.getFont().setItalicBi(val);
			}
		} else if (element.equals(OutputElementType.table_of_contents)) {

			try {
				Style tocStyle = null;
				for (int i = 0; i < tocStylesIdentifiers.size(); i++) {
					tocStyle = doc.getStyles().getByStyleIdentifier(tocStylesIdentifiers.get(i));
					if(tocStyle != null)
					{
						tocStyle.getFont().setItalic(val);
						if (isBidi)
							tocStyle.getFont().setItalicBi(val);
					}

				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3167", null, e, Messages.getInstance());
			} 


		} else if (element.equals(OutputElementType.table_of_figures) || element.equals(OutputElementType.table_of_tables)) {

			try {
				Style tofStyle = doc.getStyles().getByStyleIdentifier(35);
				if(tofStyle != null)
				{
					tofStyle.getFont().setItalic(val);
					if (isBidi)
						tofStyle.getFont().setItalicBi(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3168", null, e, Messages.getInstance());
			} 

		} else {
			if (formatsStackCurrent.size() > 0)
				formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("italic", new Value("", value)));
		}
	}

	public void handleAllParagraphPaddings(String value) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0.0 || val > 31.0)
			return;

		try
		{
			docBuilder.getParagraphFormat().getBorders().getLeft().setDistanceFromText(val);
			docBuilder.getParagraphFormat().getBorders().getRight().setDistanceFromText(val);
			docBuilder.getParagraphFormat().getBorders().getTop().setDistanceFromText(val);
			docBuilder.getParagraphFormat().getBorders().getBottom().setDistanceFromText(val);
		}
		catch(Exception e)
		{
			RPELog.getInstance().logMessage("3264", null, e, Messages.getInstance());
		}
	}

	public void handleLeftParagraphPadding(String value) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0.0 || val > 31.0)
			return;

		try
		{
			docBuilder.getParagraphFormat().getBorders().getLeft().setDistanceFromText(val);
		}
		catch(Exception e)
		{
			RPELog.getInstance().logMessage("3265", null, e, Messages.getInstance());
		}
	}

	public void handleRightParagraphPadding(String value) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0.0 || val > 31.0)
			return;

		try
		{
			docBuilder.getParagraphFormat().getBorders().getRight().setDistanceFromText(val);
		}
		catch(Exception e)
		{
			RPELog.getInstance().logMessage("3266", null, e, Messages.getInstance());
		}
	}

	public void handleBottomParagraphPadding(String value) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0.0 || val > 31.0)
			return;

		try
		{
			docBuilder.getParagraphFormat().getBorders().getBottom().setDistanceFromText(val);
		}
		catch(Exception e)
		{
			RPELog.getInstance().logMessage("3268", null, e, Messages.getInstance());
		}
	}

	public void handleTopParagraphPadding(String value) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0.0 || val > 31.0)
			return;

		try
		{
			docBuilder.getParagraphFormat().getBorders().getTop().setDistanceFromText(val);
		}
		catch(Exception e)
		{
			RPELog.getInstance().logMessage("3267", null, e, Messages.getInstance());
		}
	}

	public void handleLevelIndentProperty(String value, Object hint) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 1.0 || val > 200.0)
			return;

		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null)
					return;

				if (docStyle.getListFormat().getListLevel() != null)
					docStyle.getListFormat().getListLevel().setTabPosition(val);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3269", null, e, Messages.getInstance());

				return;
			}
		} else {

			try {
				if (docBuilder.getListFormat() == null)
					return;

				if (docBuilder.getListFormat().getListLevel() != null)
					docBuilder.getListFormat().getListLevel().setTabPosition(val);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3270", null, e, Messages.getInstance());

				return;
			}
		}
	}

	private String getLevelCode(int level) {
		if (level == 1)
			return "";

		if (level == 2)
			return "";

		if (level == 3)
			return "";

		if (level == 4)
			return "";

		if (level == 5)
			return "";

		if (level == 6)
			return "";

		if (level == 7)
			return "";

		if (level == 8)
			return "";

		if (level == 9)
			return "";

		return null;
	}

	public void handleLevelNumberProperty(String value, Object hint) {
		int level = NumberUtils.parseInt(value, -1);
		if (level > 0) {
			String levelCode = getLevelCode(level);

			if(levelCode==null)
				return;

			if (docBuilder.getListFormat() != null)
				docBuilder.getListFormat().setListLevelNumber(level-1);

			handleNumberingCodeFormat(levelCode, hint);
		}
	}

	public void handleMasterpageProperty(String value) {
	}

	public void handleMultipleLineSpacingProperty(String value) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0.5 || val > 132.0)
			return;

		docBuilder.getParagraphFormat().setLineSpacing(12 * val);
		handleParagraphProperty(getCurrentFormatsStack(), "multiple line spacing", value);
		handleListDetailProperty(getCurrentFormatsStack(), "multiple line spacing", value);

	}

	public void handleNumberingAlignmentProperty(String value, Object hint) {
		int val = getListLevelAlignment(value);

		if (val == -1)
			return;

		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null)
					return;

				if (docStyle.getListFormat().getListLevel() != null)
					docStyle.getListFormat().getListLevel().setAlignment(val);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3271", null, e, Messages.getInstance());
				return;
			}
		} else {

			try {
				if (docBuilder.getListFormat() == null)
					return;

				if (docBuilder.getListFormat().getListLevel() != null)
					docBuilder.getListFormat().getListLevel().setAlignment(val);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3272", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private int getListLevelAlignment(String value) {
		if (value.equalsIgnoreCase("left"))
			return 0;

		else if (value.equalsIgnoreCase("right"))
			return 2;

		else if (value.equalsIgnoreCase("center"))
			return 1;

		return -1;
	}

	public void handleNumberingCodeFormat(String value, Object hint) {

		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) 
					return;

				if (docStyle.getListFormat().getListLevel() != null)
					docStyle.getListFormat().getListLevel().setNumberFormat(value);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3273", null, e, Messages.getInstance());
				return;
			}
		} else {

			try {
				if (docBuilder.getListFormat() == null) 
					return;

				if (docBuilder.getListFormat().getListLevel() != null) {

					int listLevelNumber = docBuilder.getListFormat().getListLevelNumber();
					if(listLevelNumber>0)
						docBuilder.getListFormat().getListLevel().setRestartAfterLevel(listLevelNumber-1);

					docBuilder.getListFormat().getListLevel().setNumberFormat(value);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3274", null, e, Messages.getInstance());
				return;
			}
		}

	}

	public void handleNumberingStyleProperty(String value, Object hint) {
		int numberStyle = getNumberStyle(value);

		if (numberStyle == 255)
			return;

		try {

			if (docBuilder.getListFormat() == null) 
				return;

			if (docBuilder.getListFormat().getListLevel() == null) 
				return;

			docBuilder.getListFormat().getListLevel().setNumberStyle(numberStyle);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3275", null, e, Messages.getInstance());
		}
	}

	private int getNumberStyle(String value) {
		if (value.equalsIgnoreCase("bullet")) 
			return 23;

		else if (value.equalsIgnoreCase("arabic"))
			return 0;

		else if (value.equalsIgnoreCase("uppercase roman"))
			return 1;

		else if (value.equalsIgnoreCase("lowercase roman"))
			return 2;

		else if (value.equalsIgnoreCase("uppercase alpha"))
			return 3;

		else if (value.equalsIgnoreCase("lowercase alpha"))
			return 4;

		else if (value.equalsIgnoreCase("ordinal"))
			return 5;

		else if (value.equalsIgnoreCase("numbered"))
			return 6;

		else if (value.equalsIgnoreCase("ordinal text"))
			return 7;

		else if (value.equalsIgnoreCase("chicago manual"))
			return 9;

		else if (value.equalsIgnoreCase(""))
			return 10;

		else if (value.equalsIgnoreCase(""))
			return 11;

		else if (value.equalsIgnoreCase("aiueo half width"))
			return 12;

		else if (value.equalsIgnoreCase("iroha half width"))
			return 13;

		else if (value.equalsIgnoreCase("arabic full width"))
			return 14;

		else if (value.equalsIgnoreCase("arabic half width"))
			return 15;

		else if (value.equalsIgnoreCase("kanji traditional"))
			return 16;

		else if (value.equalsIgnoreCase("kanji traditional 2"))
			return 17;

		else if (value.equalsIgnoreCase("number in circle"))
			return 18;

		else if (value.equalsIgnoreCase("decimal full width"))
			return 19;

		else if (value.equalsIgnoreCase(""))
			return 20;

		else if (value.equalsIgnoreCase("iroha"))
			return 21;

		else if (value.equalsIgnoreCase("leading zero"))
			return 22;

		else if (value.equalsIgnoreCase("bullet"))
			return 23;

		else if (value.equalsIgnoreCase("ganada"))
			return 24;

		else if (value.equalsIgnoreCase("chosung"))
			return 25;

		else if (value.equalsIgnoreCase("enclosed full stop"))
			return 26;

		else if (value.equalsIgnoreCase("enclosed parenthesis "))
			return 28;

		else if (value.equalsIgnoreCase("enclosed circle chinese "))
			return 27;

		else if (value.equalsIgnoreCase("ideograph enclosed circle "))
			return 29;

		else if (value.equalsIgnoreCase("ideograph traditional "))
			return 30;

		else if (value.equalsIgnoreCase("ideograph zodiac "))
			return 31;

		else if (value.equalsIgnoreCase("ideograph zodiac traditional "))
			return 32;

		else if (value.equalsIgnoreCase("taiwanese counting"))
			return 33;

		else if (value.equalsIgnoreCase("ideograph legal traditional"))
			return 34;

		else if (value.equalsIgnoreCase("taiwanese counting thousand"))
			return 35;

		else if (value.equalsIgnoreCase("taiwanese digital"))
			return 36;

		else if (value.equalsIgnoreCase("chinese counting"))
			return 37;

		else if (value.equalsIgnoreCase("chinese legal simplified"))
			return 38;

		else if (value.equalsIgnoreCase("chinese counting thousand"))
			return 39;

		else if (value.equalsIgnoreCase("chinese"))
			return 40;

		else if (value.equalsIgnoreCase("korean digital"))
			return 41;

		else if (value.equalsIgnoreCase("korean counting"))
			return 42;

		else if (value.equalsIgnoreCase("korea legal"))
			return 43;

		else if (value.equalsIgnoreCase("korea digital2"))
			return 44;

		else if (value.equalsIgnoreCase("arabic alpha"))
			return 46;

		else if (value.equalsIgnoreCase("hebrew 1"))
			return 47;

		else if (value.equalsIgnoreCase("hebrew 2"))
			return 48;

		else if (value.equalsIgnoreCase("hindi vowels"))
			return 49;

		else if (value.equalsIgnoreCase("hindi consonants"))
			return 50;

		else if (value.equalsIgnoreCase("hindi numbers"))
			return 51;

		else if (value.equalsIgnoreCase("Hindi descriptive"))
			return 52;

		else if (value.equalsIgnoreCase("thai letters"))
			return 53;

		else if (value.equalsIgnoreCase("thai numbers"))
			return 54;

		else if (value.equalsIgnoreCase("thai numbers"))
			return 54;

		else if (value.equalsIgnoreCase("thai descriptive"))
			return 55;

		else if (value.equalsIgnoreCase("vietnamese descriptive"))
			return 56;

		else if (value.equalsIgnoreCase("page number format"))
			return 57;

		else if (value.equalsIgnoreCase("lowercase russian"))
			return 58;

		else if (value.equalsIgnoreCase("uppercase russian"))
			return 59;

		return 255;
	}

	public void handleOleAlignmentProperty(String value) {
	}

	public void handleOleAutostartProperty(String value) {
	}

	public void handleOleControllerProperty(String value) {
	}

	public void handleOleControlsCountProperty(String value) {
	}

	public void handleOleEndTimeProperty(String value) {
	}

	public void handleOleHeightProperty(String value) {
	}

	public void handleOleHiddenProperty(String value) {
	}

	public void handleOleHrefProperty(String value) {
	}

	public void handleOleLoopProperty(String value) {
	}

	public void handleOleMastersoundProperty(String value) {
	}

	public void handleOleNameProperty(String value) {
	}

	public void handleOlePlayCountProperty(String value) {
	}

	public void handleOlePluginspaceProperty(String value) {
	}

	public void handleOleStartTimeProperty(String value) {
	}

	public void handleOleTargetProperty(String value) {
	}

	public void handleOleTypeProperty(String value) {
	}

	public void handleOleVolumeProperty(String value) {
	}

	public void handleOleWidthProperty(String value) {
	}


	public void handlePageBreakAfterProperty(String value) {
	}


	public void handlePageBreakBeforeProperty(String value, Object hint) {
		if (!(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")))
			return;

		boolean val = value.equalsIgnoreCase("true");

		if (hint != null) {
			Style docStyle = (Style) hint;
			docStyle.getParagraphFormat().setPageBreakBefore(val);

		} else {
			// if no hint is provided, then use the builder
			docBuilder.getParagraphFormat().setPageBreakBefore(val);
		}
	}

	private void handleParagraphForegroundDensityProperty(String value, Object hint) {
		int density = getForegroundDensity(value);

		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				docStyle.getParagraphFormat().getShading().setTexture(density);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3276", null, e, Messages.getInstance());
				return;
			}
		} else {

			try {
				docBuilder.getParagraphFormat().getShading().setTexture(density);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3277", null, e, Messages.getInstance());
				return;
			}
		}

	}

}
