package com.ibm.rational.rpe.engine.output.driver.html;

import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class HtmlDriver implements IOutputDriver {

	/*
	 * CSS file */
	private Writer cssWriterTemplateStyles = null;

	/*
	 * output folder where css file is present
	 */
	private String outputDir = null;

	/*
	 * stylesheet name
	 */
	private String stylesheet = null;

	private Map<String, String> specialProperties = new HashMap<String, String>();

	private Borders borders = null;

	/**
	 * This method handles FonColor Property of RPFDocument.
	 * 
	 * @param value
	 *            the fontColor of the element
	 */
	public void handleFontColorProperty(String value) {
		String val = getColor(value);
		if (val == null) {
			return;
		}
		writeToCssFile("color : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles FontFamily Property of RPFDocument.
	 * 
	 * @param value
	 *            the FontFamily of the element
	 */
	public void handleFontFamilyProperty(String value) {
		if (value.equalsIgnoreCase("Symbol")) {
			return;
		}
		writeToCssFile("font-family : " + value, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles FontSize Property of RPFDocument.
	 * 
	 * @param value
	 *            FontSize of the element
	 */
	public void handleFontSizeProperty(String value) {
		int val = NumberUtils.parseInt(value, 0);
		if (val < 1) {
			return;
		}
		writeToCssFile("font-size : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles HangingIndent Property of RPFDocument.
	 * 
	 * @param value
	 *            HangingIndent of the element
	 */
	public void handleHangingIndentProperty(String value) {
		int val = NumberUtils.parseInt(value, -1);
		if (val < 0) {
			return;
		}
		int valNegative = -val;
		writeToCssFile("text-indent :" + String.valueOf(valNegative),
				cssWriterTemplateStyles);
		setLineEnd();

		writeToCssFile("padding-left :" + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles RPFStyleProperty.
	 * 
	 * @param value
	 *            Name of the InheritStyle for the element
	 */
	public void handleInheritedStyleNameProperty(String value) {
	}

	/**
	 * This method is a stub to handle the inherited style type.
	 */
	public void handleInheritedStyleTypeProperty(String value) {
	}

	/**
	 * This method is sets the value not applicable in case of HTML
	 */
	public void handleInsideMirrorIndentProperty(String value) {
		// not applicable
	}

	/**
	 * This method process the italic property for the text.
	 */
	public void handleItalicProperty(String value) {
		if (value.equalsIgnoreCase("true")) {
			writeToCssFile("font-style : italic", cssWriterTemplateStyles);
			setLineEnd();
		} else if (value.equalsIgnoreCase("false")) {
			writeToCssFile("font-style: normal", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * This method handles leftBorderColor Property of RPFDocument.
	 * 
	 * @param value
	 *            the leftBorderColor of the element.
	 */
	public void handleLeftBorderColorProperty(String value) {
		String val = getColor(value);
		if (val == null) {
			return;
		}
		writeToCssFile("border-left-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles LeftBorderMargin Property of RPFDocument.
	 * 
	 * @param value
	 *            the LeftBorderMargin of the element.
	 */
	public void handleLeftBorderMarginProperty(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("margin-left : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	private String getBorderStyle(String value) {
		if (value.equalsIgnoreCase("single")) {
			return "solid";
		} else if (value.equalsIgnoreCase("dotted")) {
			return "dotted";
		} else if (value.equalsIgnoreCase("dashed")) {
			return "dashed";
		} else if (value.equalsIgnoreCase("outset")) {
			return "outset";
		} else if (value.equalsIgnoreCase("inset")) {
			return "inset";
		} else if (value.equalsIgnoreCase("double")) {
			return "double";
		} else if (value.equalsIgnoreCase("groove")) {
			return "groove";
		} else if (value.equalsIgnoreCase("ridge")) {
			return "ridge";
		} else if (value.equalsIgnoreCase("hidden")) {
			return "hidden";
		} else if (value.equalsIgnoreCase("none")) {
			return "none";
		}
		return null;
	}

	/**
	 * This method handles leftBorderStyle Property of RPFDocument.
	 * 
	 * @param value
	 *            the leftBorderStyle of the element.
	 */
	public void handleLeftBorderStyleProperty(String value) {
		String borderStyle = getBorderStyle(value);
		if (borderStyle == null) {
			return;
		}

		if (borders != null) {
			borders.leftBorderStyleIsSet = true;
		}

		writeToCssFile("border-left-style : " + borderStyle,
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles leftBorderWidth Property of RPFDocument.
	 * 
	 * @param value
	 *            the leftBorderWidth of the element.
	 */
	public void handleLeftBorderWidthProperty(String value) {

		if (borders != null) {
			borders.leftBorderWidthIsSet = true;
		}

		writeToCssFile("border-left-width : " + value, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles LeftIndent Property of RPFDocument.
	 * 
	 * @param value
	 *            the leftIndent of the element
	 */
	public void handleLeftIndentProperty(String value) {
		int val = NumberUtils.parseInt(value, -1);
		if (val < 0) {
			return;
		}
		writeToCssFile("margin-left :" + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles RightIndent Property of RPFDocument.
	 * 
	 * @param value
	 *            the RightIndent of the element
	 */
	public void handleRightIndentProperty(String value) {
		int val = NumberUtils.parseInt(value, -1);
		if (val < 0) {
			return;
		}
		writeToCssFile("margin-right :" + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * The method sets the value not applicable in case of HTML
	 * @see com.ibm.rational.rpe.engine.output.driver.IOutputDriver#handleLevelIndentProperty(java.lang.String)
	 */
	public void handleLevelIndentProperty(String value) {
		// Not applicable
	}

	/**
	 * The method sets the value not applicable in case of HTML
	 * @see com.ibm.rational.rpe.engine.output.driver.IOutputDriver#handleLevelNumberProperty(java.lang.String)
	 */
	public void handleLevelNumberProperty(String value) {
		// Not applicable
	}

	/**
	 * The method sets the value not applicable in case of HTML
	 * @see com.ibm.rational.rpe.engine.output.driver.IOutputDriver#handleMasterpageProperty(java.lang.String)
	 */
	public void handleMasterpageProperty(String value) {
		// Not applicable
	}

	/**
	 * This method handles MultipleLineSpacing Property of RPFDocument.
	 * 
	 * @param value
	 *            the MultipleLineSpacing of the element
	 */
	public void handleMultipleLineSpacingProperty(String value) {
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0 || val > 130) {
			return;
		}
		double percent = val * 100;
		writeToCssFile("line-height: " + String.valueOf(percent) + "%",
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles the NumberAlignment Property of RPFDocument.
	 * 
	 * @param value
	 *            the numbering alignment of the list element.
	 */
	public void handleNumberAlignmentProperty(String value) {
	}

	/**
	 * This method handles the NumberingFontColor Property of RPFStyle object.
	 * 
	 * @param value
	 *            the numbering font color of the list element.
	 */
	public void handleNumberingFontColorProperty(String value) {
	}

	/**
	 * This method handles the NumberingStyle Property of RPFDocument.
	 * 
	 * @param value
	 *            the numbering style of the list element
	 */
	public void handleNumberingStyleProperty(String value) {
		String val = getNumberingStyle(value);
		if (val != null) {
			writeToCssFile("list-style-type: " + val, cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	private String getNumberingStyle(String value) {
		if (value.equalsIgnoreCase("bullet")) {
			return "disc";
		} else if (value.equalsIgnoreCase("arabic")) {
			return "decimal";
		} else if (value.equalsIgnoreCase("uppercase roman")) {
			return "upper-roman";
		} else if (value.equalsIgnoreCase("lowercase roman")) {
			return "lower-roman";
		} else if (value.equalsIgnoreCase("uppercase alpha")) {
			return "upper-alpha";
		} else if (value.equalsIgnoreCase("lowercase alpha")) {
			return "lower-alpha";
		}
		return null;
	}

	/**
	 * This method is a stub to handle the ole property alignment.
	 */
	public void handleOleAlignmentProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property autostart.
	 */
	public void handleOleAutostartProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property controller.
	 */
	public void handleOleControllerProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property controlsCount.
	 */
	public void handleOleControlsCountProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property endTime.
	 */
	public void handleOleEndTimeProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property height.
	 */
	public void handleOleHeightProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property hidden.
	 */
	public void handleOleHiddenProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property name.
	 */
	public void handleOleNameProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property loop.
	 */
	public void handleOleLoopProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property mastersound.
	 */
	public void handleOleMastersoundProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole sources location (source file).
	 */
	public void handleOleHrefProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property playCount.
	 */
	public void handleOlePlayCountProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property pluginspace.
	 * 
	 */
	public void handleOlePluginspaceProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property startTime.
	 */
	public void handleOleStartTimeProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole window target.
	 */
	public void handleOleTargetProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole plugin type.
	 */
	public void handleOleTypeProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property volume.
	 */
	public void handleOleVolumeProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property width.
	 * 
	 */
	public void handleOleWidthProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleOutlineProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleOutsideMirrorIndentProperty(String value) {
		// not applicable
	}

	/**
	 * This method handles the Overline property of RPFDocument.
	 */
	public void handleOverlineProperty(String value) {
		if (value.equalsIgnoreCase("true")) {

			String val = (String) specialProperties.get("text-decoration");

			if (val == null) {
				specialProperties.put("text-decoration", "overline");
			} else {
				val = val + " overline";
				specialProperties.put("text-decoration", val);
			}
		}
	}

	/**
	 * This method handles PageBreakAfter property of RPFDocument.
	 */
	public void handlePageBreakAfterProperty(String value) {
		if (value.equalsIgnoreCase("true")) {
			writeToCssFile("page-break-after : always", cssWriterTemplateStyles);
			setLineEnd();
		} else if (value.equalsIgnoreCase("false")) {
			writeToCssFile("page-break-after : avoid", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * This method handles PageBreakBefore property of RPFDocument.
	 */
	public void handlePageBreakBeforeProperty(String value) {
		if (value.equalsIgnoreCase("true")) {
			writeToCssFile("page-break-before : always",
					cssWriterTemplateStyles);
			setLineEnd();
		} else if (value.equalsIgnoreCase("false")) {
			writeToCssFile("page-break-before : avoid",
					cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * This method sets the paragraph alignment
	 */
	public void handleParagraphAlignmentProperty(String value) {
		String val = getAlignment(value);
		if (val != null) {
			writeToCssFile("text-align : " + val, cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	public void handleParagraphOutlineLevelProperty(String value) {
		// not applicable
	}

	/**
	 * This method handles rightBorderColor Property of RPFDocument.
	 * 
	 * @param value
	 *            the rightBorderColor of the element.
	 */
	public void handleRightBorderColorProperty(String value) {
		String val = getColor(value);
		if (val == null) {
			return;
		}
		writeToCssFile("border-right-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles RightBorderMargin Property of RPFDocument.
	 * 
	 * @param value
	 *            the RightBorderMargin of the element.
	 */
	public void handleRightBorderMarginProperty(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("margin-right : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles rightBorderStyle Property of RPFDocument.
	 * 
	 * @param value
	 *            the rightBorderStyle of the element.
	 */
	public void handleRightBorderStyleProperty(String value) {
		String borderStyle = getBorderStyle(value);
		if (borderStyle == null) {
			return;
		}

		if (borders != null) {
			borders.rightBorderStyleIsSet = true;
		}

		writeToCssFile("border-right-style : " + borderStyle,
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles rightBorderWidth Property of RPFDocument.
	 * 
	 * @param value
	 *            the rightBorderWidth of the element.
	 */
	public void handleRightBorderWidthProperty(String value) {

		if (borders != null) {
			borders.rightBorderWidthIsSet = true;
		}

		writeToCssFile("border-right-width : " + value, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleShadowProperty(String value) {
		// not applicable
	}

	/**
	 * This method handles the Strikethrough property of RPFDocument.
	 */
	public void handleStriketroughProperty(String value) {
		if (value.equalsIgnoreCase("true")) {

			String val = (String) specialProperties.get("text-decoration");

			if (val == null) {
				specialProperties.put("text-decoration", "line-through");
			} else {
				val = val + " line-through";
				specialProperties.put("text-decoration", val);
			}
		}
	}

	/**
	 * This method handles the Subscript property of RPFDocument.
	 */
	public void handleSubscriptProperty(String value) {
		if (value.equalsIgnoreCase("false")) {
			return;
		}

		if (value.equalsIgnoreCase("true")) {
			writeToCssFile("position : relative", cssWriterTemplateStyles);
			setLineEnd();
			writeToCssFile("top : 0.2em", cssWriterTemplateStyles);
			setLineEnd();
			writeToCssFile("font-size : 0.8em", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * This method handles the Superscript property of RPFDocument.
	 */
	public void handleSuperscriptProperty(String value) {
		if (value.equalsIgnoreCase("false")) {
			return;
		}

		if (value.equalsIgnoreCase("true")) {
			writeToCssFile("position : relative", cssWriterTemplateStyles);
			setLineEnd();
			writeToCssFile("bottom : 0.5em", cssWriterTemplateStyles);
			setLineEnd();
			writeToCssFile("font-size : 0.8em", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * This method handles the Table Of Contents property of
	 * RPFDocument.
	 */
	public void handleTOCProperty() {
		setTocItemInTocFile(0, null, getNextTocItemId());
		setTocTagsInHtmlFile(true);
	}

	/**
	 * This method process the alignment properties related to the table, but it
	 * does not cover the the case where they have given their own width.
	 */
	public void handleTableAlignmentProperty(String value) {
		if (value.equalsIgnoreCase("left")) {
			writeToCssFile("margin-left : 0", cssWriterTemplateStyles);
			setLineEnd();
			writeToCssFile("margin-right : auto", cssWriterTemplateStyles);
			setLineEnd();
		} else if (value.equalsIgnoreCase("right")) {
			writeToCssFile("margin-left : auto", cssWriterTemplateStyles);
			setLineEnd();
			writeToCssFile("margin-right : 0", cssWriterTemplateStyles);
			setLineEnd();
		} else if (value.equalsIgnoreCase("center")) {
			writeToCssFile("margin-left : auto", cssWriterTemplateStyles);
			setLineEnd();
			writeToCssFile("margin-right : auto", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleTableHeightProperty(String value) {
		// not applicable
	}

	/**
	 * This method handles TableIndent Property of RPFDocument.
	 * 
	 * @param value
	 *            the TableIndent of the element
	 */
	public void handleTableIndentProperty(String value) {
		int val = NumberUtils.parseInt(value, -1);
		if (val < 0) {
			return;
		}
		writeToCssFile("margin-left :" + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleTableWidthProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleTightWrapProperty(String value) {
		// not applicable
	}

	/**
	 * This method handles allbordersColor Property of RPFDocument.
	 * 
	 * @param value
	 *            the allbordersColor of the element.
	 */
	public void handleAllBordersColorProperty(String value) {
		String val = getColor(value);
		if (val == null) {
			return;
		}
		writeToCssFile("border-top-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-left-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-right-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-bottom-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles TopBorderColor Property of RPFDocument.
	 * 
	 * @param value
	 *            the TopBorderColor of the element.
	 */
	public void handleTopBorderColorProperty(String value) {
		String val = getColor(value);
		if (val == null) {
			return;
		}
		writeToCssFile("border-top-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles AllBordersMargin Property of RPFDocument.
	 * 
	 * @param value
	 *            the AllBordersMargin of the element.
	 */
	public void handleAllBordersMarginProperty(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("margin-top: " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("margin-left: " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("margin-right: " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("margin-bottom: " + value, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles TopBorderMargin Property of RPFDocument.
	 * 
	 * @param value
	 *            the TopBorderMargin of the element.
	 */
	public void handleTopBorderMarginProperty(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("margin-top : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles allBordersStyle Property of RPFDocument.
	 * 
	 * @param value
	 *            the allBordersStyle of the element.
	 */
	public void handleAllBordersStyleProperty(String value) {
		String borderStyle = getBorderStyle(value);
		if (borderStyle == null) {
			return;
		}

		if (borders != null) {
			borders.topBorderStyleIsSet = true;
			borders.leftBorderStyleIsSet = true;
			borders.rightBorderStyleIsSet = true;
			borders.bottomBorderStyleIsSet = true;
		}

		writeToCssFile("border-top-style: " + borderStyle,
				cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-left-style: " + borderStyle,
				cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-right-style: " + borderStyle,
				cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-bottom-style: " + borderStyle,
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles topBorderStyle Property of RPFDocument.
	 * 
	 * @param value
	 *            the topBorderStyle of the element.
	 */
	public void handleTopBorderStyleProperty(String value) {
		String borderStyle = getBorderStyle(value);
		if (borderStyle == null) {
			return;
		}

		if (borders != null) {
			borders.topBorderStyleIsSet = true;
		}

		writeToCssFile("border-top-style : " + borderStyle,
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles allbordersWidth Property of RPFDocument.
	 * 
	 * @param value
	 *            the allbordersWidth of the element.
	 */
	public void handleAllBordersWidthProperty(String value) {

		if (borders != null) {
			borders.topBorderWidthIsSet = true;
			borders.rightBorderWidthIsSet = true;
			borders.leftBorderWidthIsSet = true;
			borders.bottomBorderWidthIsSet = true;
		}

		writeToCssFile("border-top-width : " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-left-width : " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-right-width : " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-bottom-width : " + value,
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles topBorderWidth Property of RPFDocument.
	 * 
	 * @param value
	 *            the topBorderWidth of the element.
	 */
	public void handleTopBorderWidthProperty(String value) {

		if (borders != null) {
			borders.topBorderWidthIsSet = true;
		}

		writeToCssFile("border-top-width : " + value, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles AllParagraphPaddings Property of RPFDocument.
	 * 
	 * @param value
	 *            the AllParagraphPaddings of the element.
	 */
	public void handleAllParagraphPaddings(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("padding-top: " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("padding-left: " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("padding-right: " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("padding-bottom: " + value, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles TopParagraphPadding Property of RPFDocument.
	 * 
	 * @param value
	 *            the TopParagraphPadding of the element.
	 */
	public void handleTopParagraphPadding(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("padding-top : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles BottomParagraphPadding Property of RPFDocument.
	 * 
	 * @param value
	 *            the BottomParagraphPadding of the element.
	 */
	public void handleBottomParagraphPadding(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("padding-bottom : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles leftParagraphPadding Property of RPFDocument.
	 * 
	 * @param value
	 *            the leftParagraphPadding of the element.
	 */
	public void handleLeftParagraphPadding(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("padding-left : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles RightParagraphPadding Property of RPFDocument.
	 * 
	 * @param value
	 *            the RightParagraphPadding of the element.
	 */
	public void handleRightParagraphPadding(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("padding-right : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleUnderlineColorProperty(String value) {
	}

	/**
	 * This method handles the Underline property of RPFDocument.
	 */
	public void handleUnderlineProperty(String value) {
		if (value.equals("true") || value.equals("single")) {
			String val = (String) specialProperties.get("text-decoration");
			if (val == null) {
				specialProperties.put("text-decoration", "underline");
			} else {
				val = val + " underline";
				specialProperties.put("text-decoration", val);
			}
		}
	}

	/**
	 * This method handles WordSpacing Property of RPFDocument.
	 * 
	 * @param value
	 *            the WordSpacing of the element
	 */
	public void handleWordSpacingProperty(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("word-spacing : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method is a Stub and has no implementation
	 * */
	public void handleAllImageCropsProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleBottomImageCropProperty(String value) {
		// not applicable
	}

	/**
	 * This method handles imageAlignment Property of RPFDocument.
	 * 
	 * @param value
	 *            the imageAlignment of the element.
	 */
	public void handleImageAlignmentProperty(String value) {
		String val = getAlignment(value);
		if (val == null) {
			return;
		}
		writeToCssFile("align : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleImageConstrainProportionsProperty(String value) {
	}

	/**
	 * This method handles ImageHeight Property of RPFDocument.
	 * 
	 * @param value
	 *            the ImageHeight of the element.
	 */
	public void handleImageHeightProperty(String value) {
		double val = NumberUtils.parseDouble(value, -1);
		if (val >= 0) {
			writeToCssFile("height : " + String.valueOf(val),
					cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * This method handles ImageIndent Property the same way as LeftIndent.
	 */
	public void handleImageIndentProperty(String value) {
		handleLeftIndentProperty(value);
	}

	/**
	 * This method handles ImageWidth Property of RPFDocument.
	 * 
	 * @param value
	 *            the ImageWidth of the element.
	 */
	public void handleImageWidthProperty(String value) {
		double val = NumberUtils.parseDouble(value, -1);
		if (val >= 0) {
			writeToCssFile("width : " + String.valueOf(val),
					cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleLeftImageCropProperty(String value) {
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleRightImageCropProperty(String value) {
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleTopImageCropProperty(String value) {
	}

	/**
	 * This method copies the css file for any reference.
	 * 
	 * @param styleFile
	 *            the css file to be included for any reference
	 */
	public void processStyleFile(String styleFile) {
		String ext = FileUtils.getFileExtension(styleFile);
		if (!ext.equals("css")) {
			return;
		}

		String fileName = FileUtils.getFileName(styleFile);

		try {
			// if the file is in output dir ignore, else copy it to output dir
			if (!(styleFile.equals(outputDir + File.separator + fileName))) {
				FileUtils.copyFile(styleFile, outputDir + File.separator
						+ fileName);
			}
			stylesheet = fileName;
			return;
		} catch (IOException e) {

			RPELog.getInstance().logMessage(
					"3231",
					new String[] { styleFile,
							outputDir + File.separator + fileName }, e,
					Messages.getInstance());
		}
	}

	public void handleStyleTypeProperty(String value) {
		// not applicable
	}
}
