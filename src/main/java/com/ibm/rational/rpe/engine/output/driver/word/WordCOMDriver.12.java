package com.ibm.rational.rpe.engine.output.driver.word;

import com.aspose.words.Border;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.Run;
import com.aspose.words.Style;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;

import java.awt.Color;
import java.util.Stack;

public class WordCOMDriver implements IOutputDriver
{
	private DocumentBuilder docBuilder = null;
	private Boolean isBidi = false;

	private Run runObject = null;

	private void handleNumberingSmallCapsProperty(String value, Object hint)
	{
		// Avoiding invalid values
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		} // Invalid value must be ignored

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setSmallCaps(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3376", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setSmallCaps(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3377", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingEngraveProperty(String value, Object hint)
	{
		// Avoiding invalid values
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		} // Invalid value must be ignored

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setEngrave(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3378", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setEngrave(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3379", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingEmbossProperty(String value, Object hint)
	{
		// Avoiding invalid values
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		} // Invalid value must be ignored

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setEmboss(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3380", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setEmboss(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3381", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingOutlineProperty(String value, Object hint)
	{
		// Avoiding invalid values
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		} // Invalid value must be ignored

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setOutline(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3382", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setOutline(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3383", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingShadowProperty(String value, Object hint)
	{
		// Avoiding invalid values
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		} // Invalid value must be ignored

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setShadow(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3384", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setShadow(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3385", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingSubscriptProperty(String value, Object hint)
	{
		// Avoiding invalid values
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		} // Invalid value must be ignored

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setSubscript(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3386", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setSubscript(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3387", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingSuperscriptProperty(String value, Object hint)
	{
		// Avoiding invalid values
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		} // Invalid value must be ignored

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setSuperscript(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3388", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setSuperscript(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3389", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingCharacterKerningProperty(String value, Object hint)
	{
		// Invalid values fall back to 0
		double val = NumberUtils.parseDouble(value, 0);

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setKerning(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3390", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setKerning(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3391", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingCharacterSpacingProperty(String value, Object hint)
	{
		// Invalid values fall back to 0
		double val = NumberUtils.parseDouble(value, 0);

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setSpacing(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3392", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setSpacing(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3393", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingCharacterScaleProperty(String value, Object hint)
	{
		// Invalid values fall back to 0
		int val = NumberUtils.parseInt(value, 0);

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setScaling(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3394", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setScaling(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3395", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingCharacterPositionProperty(String value, Object hint)
	{
		// Invalid values fall back to 0
		double val = NumberUtils.parseDouble(value, 0);

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setPosition(10 * val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3396", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setPosition(10 * val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3397", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingItalicProperty(String value, Object hint)
	{
		// If invalid value
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setItalic(val);
					if (isBidi) {
						docStyle.getListFormat().getListLevel().getFont().setItalicBi(val);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3398", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setItalic(val);
					if (isBidi) {
						docBuilder.getListFormat().getListLevel().getFont().setItalicBi(val);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3399", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingBoldProperty(String value, Object hint)
	{
		// If invalid value
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setBold(val);
					if (isBidi) {
						docStyle.getListFormat().getListLevel().getFont().setBoldBi(val);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3400", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setBold(val);
					if (isBidi) {
						docBuilder.getListFormat().getListLevel().getFont().setBoldBi(val);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3401", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingFontFamilyProperty(String value, Object hint)
	{
		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setName(value);
					if (isBidi) {
						docStyle.getListFormat().getListLevel().getFont().setNameBi(value);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3402", null, e, Messages.getInstance());
				return;
			}
		} else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setName(value);
					if (isBidi) {
						docBuilder.getListFormat().getListLevel().getFont().setNameBi(value);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3403", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingFontSizeProperty(String value, Object hint)
	{
		// Invalid values fall back to 0
		double val = NumberUtils.parseDouble(value, 0);

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setSize(val);
					if (isBidi) {
						docStyle.getListFormat().getListLevel().getFont().setSizeBi(val);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3404", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setSize(val);
					if (isBidi) {
						docBuilder.getListFormat().getListLevel().getFont().setSizeBi(val);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3405", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handlePageVerticalAlignmentProperty(String value)
	{
		// Getting constant
		int pageAlignment = getPageAlignment(value);
		// Set Vertical Page Alignment
		docBuilder.getCurrentSection().getPageSetup().setVerticalAlignment(pageAlignment);
	}

	// Helper method for handlePageVerticalAlignmentProperty: maps the value to the page alignment code
	private int getPageAlignment(String value)
	{
		if (value.equalsIgnoreCase("bottom")) {
			return 3;
		}
		if (value.equalsIgnoreCase("center")) {
			return 1;
		}
		if (value.equalsIgnoreCase("top")) {
			return 0;
		}
		if (value.equalsIgnoreCase("justify")) {
			return 2;
		} else {
			return 0;
		}
	}

	private void handlePageGutterProperty(String value)
	{
		// Avoiding invalid values
		int val = NumberUtils.parseInt(value, -1);
		// Invalid value must be ignored
		if (val < 0) {
			return;
		}

		// Set Gutter Value
		docBuilder.getCurrentSection().getPageSetup().setGutter(val);
	}

	private void handleTextBackgroundColorProperty(OutputElementType element, String value, Object hint)
	{
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		// If text style
		if (element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)) {
			docBuilder.getFont().setHighlightColor(color);
			handleTextProperty(formatsStackCurrent, "text background color", value);
		}
		// If footnote or comment
		else if (element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)) {
			if (runObject != null) {
				runObject.getFont().setHighlightColor(color);
			}
		}
		// Else must apply for items
		else {
			if (formatsStackCurrent.size() > 0) {
				formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("text background color", new Value(
						"",
						value)));
			}
		}

	}

	private void handleBottomPageBorderMarginProperty(String value)
	{
		// If nothing will not set border
		if (value.equalsIgnoreCase("none")) {
			return;
		}

		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0) {
			return;
		}

		// Border limit of 31
		if (val > 31) {
			val = 31; // Max Values
		}

		// Getting border of bottom border
		Border pageBorder = null;
		try {
			pageBorder = docBuilder.getCurrentSection().getPageSetup().getBorders().getBottom();
			pageBorder.setDistanceFromText(val);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3347", null, e, Messages.getInstance());
			return;
		}

	}

	private void handleTopPageBorderMarginProperty(String value)
	{
		// If nothing will not set border
		if (value.equalsIgnoreCase("none")) {
			return;
		}

		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0) {
			return;
		}

		// Border limit of 31
		if (val > 31) {
			val = 31; // Max Values
		}

		// Getting border of top border
		Border pageBorder = null;
		try {
			pageBorder = docBuilder.getCurrentSection().getPageSetup().getBorders().getTop();
			pageBorder.setDistanceFromText(val);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3348", null, e, Messages.getInstance());
			return;
		}

	}

	private void handleRightPageBorderMarginProperty(String value)
	{
		// If nothing will not set border
		if (value.equalsIgnoreCase("none")) {
			return;
		}

		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0) {
			return;
		}

		// Border limit of 31
		if (val > 31) {
			val = 31; // Max Values
		}

		// Getting border of right border
		Border pageBorder = null;
		try {
			pageBorder = docBuilder.getCurrentSection().getPageSetup().getBorders().getRight();
			pageBorder.setDistanceFromText(val);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3350", null, e, Messages.getInstance());
			return;
		}
	}

	private void handleAllPageBordersMarginProperty(String value)
	{
		// If nothing will not set border
		if (value.equalsIgnoreCase("none")) {
			return;
		}

		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0) {
			return;
		}

		// Border limit of 31
		if (val > 31) {
			val = 31; // Max Values
		}

		try {
			docBuilder.getCurrentSection().getPageSetup().getBorders().setDistanceFromText(val);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3352", null, e, Messages.getInstance());
			return;
		}

	}

}
