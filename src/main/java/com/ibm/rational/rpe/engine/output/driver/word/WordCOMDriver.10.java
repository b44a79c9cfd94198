package com.ibm.rational.rpe.engine.output.driver.word;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;

public class WordCOMDriver implements IOutputDriver{

	private String ALTAIR_NONE_VALUE = "";
	
	@Override
	public void handleProperty(OutputElementType element, String propName, String propValue, Object currentTarget) 
	{
		// Values equal to the "none" value are ignored
		if(!propValue.equalsIgnoreCase(ALTAIR_NONE_VALUE))
		{
			/**
			 * Row Properties
			 */
			if(propName.equals("row repeat at page begining"))
				handleRowRepeatAtPageBeginingProperty(propValue, currentTarget);
			else if(propName.equals("row break across pages"))
				handleRowBreakAcrossPagesProperty(propValue);
			else if(propName.equals("row height"))
				handleRowHeightProperty(propValue);
			else if(propName.equals("row height specifier"))
				handleRowHeightSpecifierProperty(propValue);
			/**
			 * Image Properties
			 */
			else if(propName.equals("image text wrapping"))
				handleTextWrappingProperty(propValue);
			/**
			 * Table of content
			 */
			else if(propName.equals("toc"))
				handleTOCProperty();
			/**
			 * Text Properties
			 */
			else if(propName.equals("font color"))
				handleFontColorProperty(element, propValue, currentTarget);
			else if(propName.equals("font size"))
				handleFontSizeProperty(element, propValue, currentTarget);
			else if(propName.equals("font family"))
				handleFontFamilyProperty(element, propValue, currentTarget);
			else if(propName.equals("bold"))
				handleBoldProperty(element, propValue, currentTarget);
			else if(propName.equals("italic"))
				handleItalicProperty(element, propValue, currentTarget);
			else if(propName.equals("superscript"))
				handleSuperscriptProperty(element, propValue, currentTarget);
			else if(propName.equals("subscript"))
				handleSubscriptProperty(element, propValue, currentTarget);
			else if(propName.equals("shadow"))
				handleShadowProperty(element, propValue, currentTarget);
			else if(propName.equals("outline"))
				handleOutlineProperty(element, propValue, currentTarget);
			else if(propName.equals("emboss"))
				handleEmbossProperty(element, propValue, currentTarget);
			else if(propName.equals("engrave"))
				handleEngraveProperty(element, propValue, currentTarget);
			else if(propName.equals("small caps"))
				handleSmallCapsProperty(element, propValue, currentTarget);
			else if(propName.equals("hidden"))
				handleHiddenProperty(element, propValue, currentTarget);
			else if(propName.equals("all caps"))
				handleAllCapsProperty(element, propValue, currentTarget);
			else if(propName.equals("underline"))
				handleUnderlineProperty(element, propValue, currentTarget);
			else if(propName.equals("underline color"))
				handleUnderlineColorProperty(element, propValue, currentTarget);
			else if(propName.equals("strikethrough"))
				handleStrikethroughProperty(element, propValue, currentTarget);
			else if(propName.equals("character spacing"))
				handleCharacterSpacingProperty(element, propValue, currentTarget);
			else if(propName.equals("character position"))
				handleCharacterPositionProperty(element, propValue, currentTarget);
			else if(propName.equals("character kerning"))
				handleCharacterKerningProperty(element, propValue, currentTarget);
			else if(propName.equals("character scale"))
				handleCharacterScaleProperty(element, propValue, currentTarget);
			/**
			 * Numbering Properties
			 */
			else if(propName.equals("numbering style"))
				handleNumberingStyleProperty(propValue, currentTarget);
			else if(propName.equals("numbering indent"))
				handleNumberingIndentProperty(propValue, currentTarget);
			else if(propName.equals("numbering alignment"))
				handleNumberingAlignmentProperty(propValue, currentTarget);
			else if(propName.equals("numbering font color"))
				handleNumberingFontColorProperty(propValue, currentTarget);
			else if(propName.equals("numbering font size"))
				handleNumberingFontSizeProperty(propValue, currentTarget);
			else if(propName.equals("numbering font family"))
				handleNumberingFontFamilyProperty(propValue, currentTarget);
			else if(propName.equals("numbering bold"))
				handleNumberingBoldProperty(propValue, currentTarget);
			else if(propName.equals("numbering italic"))
				handleNumberingItalicProperty(propValue, currentTarget);
			else if(propName.equals("numbering character position"))
				handleNumberingCharacterPositionProperty(propValue, currentTarget);
			else if(propName.equals("numbering character scale"))
				handleNumberingCharacterScaleProperty(propValue, currentTarget);
			else if(propName.equals("numbering character spacing"))
				handleNumberingCharacterSpacingProperty(propValue, currentTarget);
			else if(propName.equals("numbering character kerning"))
				handleNumberingCharacterKerningProperty(propValue, currentTarget);
			else if(propName.equals("numbering superscript"))
				handleNumberingSuperscriptProperty(propValue, currentTarget);
			else if(propName.equals("numbering subscript"))
				handleNumberingSubscriptProperty(propValue, currentTarget);
			else if(propName.equals("numbering shadow"))
				handleNumberingShadowProperty(propValue, currentTarget);
			else if(propName.equals("numbering emboss"))
				handleNumberingEmbossProperty(propValue, currentTarget);
			else if(propName.equals("numbering outline"))
				handleNumberingOutlineProperty(propValue, currentTarget);
			else if(propName.equals("numbering engrave"))
				handleNumberingEngraveProperty(propValue, currentTarget);
			else if(propName.equals("numbering small caps"))
				handleNumberingSmallCapsProperty(propValue, currentTarget);
			else if(propName.equals("numbering all caps"))
				handleNumberingAllCapsProperty(propValue, currentTarget);
			else if(propName.equals("numbering hidden"))
				handleNumberingHiddenProperty(propValue, currentTarget);
			else if(propName.equals("numbering underline"))
				handleNumberingUnderlineProperty(propValue, currentTarget);
			else if(propName.equals("numbering underline color"))
				handleNumberingUnderlineColorProperty(propValue, currentTarget);
			else if(propName.equals("numbering strikethrough"))
				handleNumberingStrikethroughProperty(propValue, currentTarget);
			else if(propName.equals("numbering restart"))
				handleNumberingRestartProperty(propValue, currentTarget);
			else if(propName.equals("level number"))
				handleLevelNumberProperty(propValue, currentTarget);
			else if(propName.equals("level indent"))
				handleLevelIndentProperty(propValue, currentTarget);
			else if(propName.equals("bullet alignment"))
				handleBulletAlignmentProperty(propValue);
			else if(propName.equals("bullet shape"))
				handleBulletShapeProperty(propValue);
			else if(propName.equals("bullet image"))
				handleBulletImageProperty(propValue);
			else if(propName.equals("bullet symbol"))
				handleBulletSymbolProperty(propValue);
			/**
			 * Page Properties
			 */
			else if(propName.equals("background color"))
				handleBackgroundColorProperty(propValue.toString());
			/*** Frame Border Properties ***/	
			else if(propName.equals("all borders color"))
				handleAllBordersColorProperty(element, propValue);
			else if(propName.equals("top border color"))
				handleTopBorderColorProperty(element, propValue);
			else if(propName.equals("right border color"))
				handleRightBorderColorProperty(element, propValue);
			else if(propName.equals("bottom border color"))
				handleBottomBorderColorProperty(element, propValue);
			else if(propName.equals("left border color"))
				handleLeftBorderColorProperty(element, propValue);
			else if(propName.equals("all borders width"))
				handleAllBordersWidthProperty(element, propValue);
			else if(propName.equals("top border width"))
				handleTopBorderWidthProperty(element, propValue);
			else if(propName.equals("right border width"))
				handleRightBorderWidthProperty(element, propValue);
			else if(propName.equals("bottom border width"))
				handleBottomBorderWidthProperty(element, propValue);
			else if(propName.equals("left border width"))
				handleLeftBorderWidthProperty(element, propValue);
			else if(propName.equals("all borders style"))
				handleAllBordersStyleProperty(element, propValue);
			else if(propName.equals("top border style"))
				handleTopBorderStyleProperty(element, propValue);
			else if(propName.equals("right border style"))
				handleRightBorderStyleProperty(element, propValue);
			else if(propName.equals("bottom border style"))
				handleBottomBorderStyleProperty(element, propValue);
			else if(propName.equals("left border style"))
				handleLeftBorderStyleProperty(element, propValue);
			else if(propName.equals("all borders margin"))
				handleAllBordersMarginProperty(element, propValue);			
			else if(propName.equals("top border margin"))
				handleTopBorderMarginProperty(element, propValue);
			else if(propName.equals("right border margin"))
				handleRightBorderMarginProperty(element, propValue);
			else if(propName.equals("bottom border margin"))
				handleBottomBorderMarginProperty(element, propValue);
			else if(propName.equals("left border margin"))
				handleLeftBorderMarginProperty(element, propValue);
			
			/*** Table Borders Properties ***/
			/* Table, Row,Cell Border Properties*/
			else if(propName.equals("all cell borders color"))
				handleAllCellBordersColorProperty(element, propValue, currentTarget);
			else if(propName.equals("top cell border color"))
				handleTopCellBorderColorProperty(element, propValue, currentTarget);
			else if(propName.equals("right cell border color"))
				handleRightCellBorderColorProperty(element, propValue, currentTarget);
			else if(propName.equals("bottom cell border color"))
				handleBottomCellBorderColorProperty(element, propValue, currentTarget);
			else if(propName.equals("left cell border color"))
				handleLeftCellBorderColorProperty(element, propValue, currentTarget);
			else if(propName.equals("all cell borders width"))
				handleAllCellBordersWidthProperty(element, propValue, currentTarget);
			else if(propName.equals("top cell border width"))
				handleTopCellBorderWidthProperty(element, propValue, currentTarget);
			else if(propName.equals("right cell border width"))
				handleRightCellBorderWidthProperty(element, propValue, currentTarget);
			else if(propName.equals("bottom cell border width"))
				handleBottomCellBorderWidthProperty(element, propValue, currentTarget);
			else if(propName.equals("left cell border width"))
				handleLeftCellBorderWidthProperty(element, propValue, currentTarget);
			else if(propName.equals("all cell borders style"))
				handleAllCellBordersStyleProperty(element, propValue, currentTarget);
			else if(propName.equals("top cell border style"))
				handleTopCellBorderStyleProperty(element, propValue, currentTarget);
			else if(propName.equals("right cell border style"))
				handleRightCellBorderStyleProperty(element, propValue, currentTarget);
			else if(propName.equals("bottom cell border style"))
				handleBottomCellBorderStyleProperty(element, propValue, currentTarget);
			else if (propName.equals("left cell border style"))
				handleLeftCellBorderStyleProperty(element, propValue, currentTarget);
			
			/*** Paragraph Paddings Properties ***/
			else if(propName.equals("all paragraph paddings"))
				handleAllParagraphPaddings(propValue);
			else if(propName.equals("top paragraph padding"))
				handleTopParagraphPadding(propValue);
			else if(propName.equals("bottom paragraph padding"))
				handleBottomParagraphPadding(propValue);	
			else if(propName.equals("right paragraph padding"))
				handleRightParagraphPadding(propValue);	
			else if(propName.equals("left paragraph padding"))
				handleLeftParagraphPadding(propValue);	
			
			else if(propName.equals("all cell text paddings"))
				handleAllCellTextPaddingsProperty(element, propValue);
			else if(propName.equals("cell text top padding"))
				handleCellTextTopPadding(element, propValue);
			else if(propName.equals("cell text left padding"))
				handleCellTextLeftPadding(element, propValue);	
			else if(propName.equals("cell text right padding"))
				handleCellTextRightPadding(element, propValue);	
			else if(propName.equals("cell text bottom padding"))
				handleCellTextBottomPadding(element, propValue);	
			/*** Header, Footer Properties ***/
			else if(propName.equals("header from top"))
				handleHeaderFromTopProperty(propValue);
			else if(propName.equals("footer from bottom"))
				handleFooterFromBottomProperty(propValue);
			/*** Page Layout Properties ***/
			else if(propName.equals("masterpage"))
				handleMasterpageProperty(propValue);
			else if(propName.equals("page color"))
				handlePageColorProperty(propValue);
			else if(propName.equals("surround header"))
				handleSurroundHeaderProperty(propValue);
			else if(propName.equals("surround footer"))
				handleSurroundFooterProperty(propValue);
			else if(propName.equals("border distance reference"))
				handleBorderDistanceReferenceProperty(propValue);
			else if(propName.equals("display in front"))
				handleDisplayInFrontProperty(propValue);
			else if(propName.equals("page borders apply option"))
				handlePageBordersApplyOptionProperty(propValue);
			/**
			 * Table Properties
			 */
			else if(propName.equals("table width"))
				handleTableWidthProperty(propValue);
			else if(propName.equals("table height"))
				handleTableHeightProperty(propValue);
			else if(propName.equals("table alignment"))
				handleTableAlignmentProperty(propValue);
			else if(propName.equals("table indent"))
				handleTableIndentProperty(propValue);
			else if(propName.equals("resize to fit contents"))
				handleAutomaticallyResizeToFitContents(propValue);
			/**
			 * Cell Properties
			 */
			else if(propName.equals("cell alignment"))
				handleCellAlignmentProperty(element, propValue, currentTarget);
			else if(propName.equals("default cell alignment"))
				handleCellAlignmentProperty(element, propValue, currentTarget);
			else if(propName.equals("cell spacing"))
				handleCellSpacingProperty(propValue);
			else if(propName.equals("horizontal merge"))
				handleCellHorizontalMergeProperty(propValue);
			else if(propName.equals("vertical merge"))
				handleCellVerticalMergeProperty(propValue);
			else if(propName.equals("cell width"))
				handleCellWidthProperty(propValue);
			else if(propName.equals("cell background color"))
				handleCellBackgroundColorProperty(propValue);
			else if(propName.equals("cell foreground color"))
				handleCellForegroundColorProperty(propValue);
			else if(propName.equals("cell foreground density"))
				handleCellForegroundDensityProperty(propValue);
			/**
			 * Paragraph Flow Properties
			 */
			else if(propName.equals("keep with next"))
				handleKeepWithNextProperty(propValue, currentTarget);
			else if(propName.equals("keep lines togheter"))
				handleKeepLinesTogheterProperty(propValue, currentTarget);
			else if(propName.equals("widow/orphan control"))
				handleWidowOrphanControlProperty(propValue, currentTarget);
			else if(propName.equals("same style paragraph spacing"))
				handleSameStyleParagraphSpacingProperty(propValue, currentTarget);
			/**
			 * Paragraph Properties
			 */
			else if(propName.equals("paragraph alignment"))
				handleParagraphAlignmentProperty(element, propValue, currentTarget);
			else if(propName.equals("paragraph outline level"))
				handleParagraphOutlineLevelProperty(propValue);
			else if(propName.equals("paragraph background color"))
				handleParagraphBackgroundColorProperty(propValue);
			else if(propName.equals("table background color"))
				handleTableBackgroundColorProperty(propValue);
			else if(propName.equals("paragraph foreground color"))
				handleParagraphForegroundColorProperty(propValue);
			else if(propName.equals("paragraph foreground density"))
				handleParagraphForegroundDensityProperty(propValue, currentTarget);
			else if(propName.equals("tight wrap"))
				handleTightWrapProperty(propValue);
			else if(propName.equals("first line indent"))
				handleFirstLineIndentProperty(propValue, currentTarget);
			else if(propName.equals("hanging indent"))
				handleHangingIndentProperty(element, propValue, currentTarget);
			else if(propName.equals("left indent"))
				handleLeftIndentProperty(propValue, currentTarget);
			else if(propName.equals("list indent"))
				handleListIndentProperty(propValue, currentTarget);
			else if(propName.equals("right indent"))
				handleRightIndentProperty(propValue, currentTarget);
			else if(propName.equals("inside mirror indent"))
				handleInsideMirrorIndentProperty(propValue);
			else if(propName.equals("outside mirror indent"))
				handleOutsideMirrorIndentProperty(propValue);
			else if(propName.equals("page break before"))
				handlePageBreakBeforeProperty(propValue, currentTarget);
			else if(propName.equals("page break after"))
				handlePageBreakAfterProperty(propValue);
			else if(propName.equals("before spacing"))
				handleBeforeSpacingProperty(propValue, currentTarget);
			else if(propName.equals("after spacing"))
				handleAfterSpacingProperty(propValue, currentTarget);
			else if(propName.equals("multiple line spacing"))
				handleMultipleLineSpacingProperty(propValue);
			else if(propName.equals("word space"))
				handleWordSpacingProperty(propValue);	
			/**
			 * OLE Object Properties
			 */
			else if(propName.equals("ole type"))
				handleOleTypeProperty(propValue);
			else if(propName.equals("ole alignment"))
				handleOleAlignmentProperty(propValue);
			else if(propName.equals("ole name"))
				handleOleNameProperty(propValue);
			else if(propName.equals("ole pluginspace"))
				handleOlePluginspaceProperty(propValue);
			else if(propName.equals("ole hidden"))
				handleOleHiddenProperty(propValue);
			else if(propName.equals("ole href"))
				handleOleHrefProperty(propValue);
			else if(propName.equals("ole target"))
				handleOleTargetProperty(propValue);
			else if(propName.equals("ole autostart"))
				handleOleAutostartProperty(propValue);
			else if(propName.equals("ole loop"))
				handleOleLoopProperty(propValue);
			else if(propName.equals("ole playcount"))
				handleOlePlayCountProperty(propValue);
			else if(propName.equals("ole volume"))
				handleOleVolumeProperty(propValue);
			else if(propName.equals("ole controls"))
				handleOleControlsCountProperty(propValue);
			else if(propName.equals("ole controller"))
				handleOleControllerProperty(propValue);
			else if(propName.equals("ole mastersound"))
				handleOleMastersoundProperty(propValue);
			else if(propName.equals("ole start time"))
				handleOleStartTimeProperty(propValue);
			else if(propName.equals("ole end time"))
				handleOleEndTimeProperty(propValue);
			else if(propName.equals("ole width"))
				handleOleWidthProperty(propValue);
			else if(propName.equals("ole height"))
				handleOleHeightProperty(propValue);
			/**
			 * Text direction and background
			 */
			else if(propName.equals("direction"))
				handleDirectionProperty(propValue);
			else if(propName.equals("text background color"))
				handleTextBackgroundColorProperty(element, propValue, currentTarget);
			/**
			 * IMAGE PROPERTIES
			 */
			else if(propName.equals("bottom image crops"))
				handleAllImageCropsProperty(propValue);
			else if(propName.equals("bottom image crop"))
				handleBottomImageCropProperty(propValue);
			else if(propName.equals("top image crop"))
				handleTopImageCropProperty(propValue);
			else if(propName.equals("right image crop"))
				handleRightImageCropProperty(propValue);
			else if(propName.equals("left image crop"))
				handleLeftImageCropProperty(propValue);
			else if(propName.equals("image alignment"))
				handleImageAlignmentProperty(propValue);
			else if(propName.equals("image constrain proportions"))
				handleImageConstrainProportionsProperty(propValue);
			else if(propName.equals("image height"))
				handleImageHeightProperty(propValue);
			else if(propName.equals("image width"))
				handleImageWidthProperty(propValue);
			else if(propName.equals("image indent"))
				handleImageIndentProperty(propValue);
			
			/*** Region Properties ***/
			else if(propName.equals("region id"))
				handleRegionIdProperty(propValue);
			else if(propName.equals("region name"))
				handleRegionNameProperty(propValue);
			else if(propName.equals("target region"))
				handleTargetRegionProperty(propValue);
			else if (propName.equals("page orientation"))
				handlePageOrientationProperty(propValue);
			
			/*** Page Borders Properties ***/	
			else if(propName.equals("all page borders style"))
				handleAllPageBordersStyleProperty(propValue);
			else if(propName.equals("top page border style"))
				handleTopPageBorderStyleProperty(propValue);
			else if(propName.equals("right page border style"))
				handleRightPageBorderStyleProperty(propValue);
			else if(propName.equals("bottom page border style"))
				handleBottomPageBorderStyleProperty(propValue);
			else if(propName.equals("left page border style"))
				handleLeftPageBorderStyleProperty(propValue);
			else if(propName.equals("all page borders color"))
				handleAllPageBordersColorProperty(propValue);
			else if(propName.equals("top page border color"))
				handleTopPageBorderColorProperty(propValue);
			else if(propName.equals("right page border color"))
				handleRightPageBorderColorProperty(propValue);
			else if(propName.equals("bottom page border color"))
				handleBottomPageBorderColorProperty(propValue);
			else if(propName.equals("left page border color"))
				handleLeftPageBorderColorProperty(propValue);
			else if(propName.equals("all page borders width"))
				handleAllPageBordersWidthProperty(propValue);
			else if(propName.equals("top page border width"))
				handleTopPageBorderWidthProperty(propValue);
			else if(propName.equals("right page border width"))
				handleRightPageBorderWidthProperty(propValue);
			else if(propName.equals("bottom page border width"))
				handleBottomPageBorderWidthProperty(propValue);
			else if(propName.equals("left page border width"))
				handleLeftPageBorderWidthProperty(propValue);
			else if(propName.equals("all page margins"))
				handleAllPageMarginsProperty(propValue);
			else if(propName.equals("left page margin"))
				handleLeftPageMarginProperty(propValue);
			else if(propName.equals("right page margin"))
				handleRightPageMarginProperty(propValue);
			else if(propName.equals("top page margin"))
				handleTopPageMarginProperty(propValue);
			else if(propName.equals("bottom page margin"))
				handleBottomPageMarginProperty(propValue);

			else if(propName.equals("all page borders margin"))
				handleAllPageBordersMarginProperty(propValue);
			else if(propName.equals("left page border margin"))
				handleLeftPageBorderMarginProperty(propValue);
			else if(propName.equals("right page border margin"))
				handleRightPageBorderMarginProperty(propValue);
			else if(propName.equals("top page border margin"))
				handleTopPageBorderMarginProperty(propValue);
			else if(propName.equals("bottom page border margin"))
				handleBottomPageBorderMarginProperty(propValue);
			
			else if(propName.equals("page numbering style"))
				handlePageNumberingStyleProperty(propValue);
			else if(propName.equals("page starting number"))
				handlePageStartingNumberProperty(propValue);
			else if(propName.equals("restart page numbering"))
				handleRestartPageNumberingProperty(propValue);
			else if(propName.equals("paper size"))
				handlePaperSizeProperty(propValue);
			else if(propName.equals("paper width"))
				handlePaperWidthProperty(propValue);
			else if(propName.equals("paper height"))
				handlePaperHeightProperty(propValue);
			else if(propName.equals("page gutter"))
				handlePageGutterProperty(propValue);
			else if(propName.equals("page vertical alignment"))
				handlePageVerticalAlignmentProperty(propValue);
			
			else if (propName.equals("field code"))
				handleFieldCodeProperty(propValue);
		}
	}

}
