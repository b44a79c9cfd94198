package com.ibm.rational.rpe.engine.output.driver.pdf;
import com.aspose.pdf.elements.Color;
import com.aspose.pdf.elements.HeaderFooter;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import java.util.Stack;

public class PdfDriver implements IOutputDriver {
    private Area currentArea = new Area();
    private String ALTAIR_NONE_VALUE = "";

    private Stack<Formats> formatsStack = new Stack<Formats>();

    public void handleProperty(OutputElementType element, String name, String value, Object hint) {
        // Never handle properties with value: ALTAIR_NONE_VALUE
        if (value.equalsIgnoreCase(ALTAIR_NONE_VALUE)) {
        	return;
        }

        if (name.equals("row repeat at page begining")) {
            handleRowRepeatAtPageBeginingProperty(value, hint);
            return;
        }
        if (name.equals("row break across pages")) {
            handleRowBreakAcrossPagesProperty(value);
            return;
        }
        if (name.equals("row height")) {
            handleRowHeightProperty(value);
            return;
        }
        if (name.equals("row height specifier")) {
            handleRowHeightSpecifierProperty(value);
            return;
        }
        if (name.equals("image text wrapping")) {
            handleTextWrappingProperty(value);
            return;
        }
        if (name.equals("toc")) {
            handleTOCProperty();
            return;
        }

        if (name.equals("font color")) {
	    this.handleFontColorProperty(element, value, hint);
	    return;
        } else if (name.equals("font size")) {
	    this.handleFontSizeProperty(element, value, hint);
	    return;
        } else if (name.equals("font family")) {
	    this.handleFontFamilyProperty(element, value, hint);
	    return;
        } else if (name.equals("bold")) {
	    this.handleBoldProperty(element, value, hint);
	    return;
        } else if (name.equals("italic")) {
	    this.handleItalicProperty(element, value, hint);
	    return;
        } else if (name.equals("superscript")) {
	    this.handleSuperscriptProperty(element, value, hint);
	    return;
        } else if (name.equals("subscript")) {
	    this.handleSubscriptProperty(element, value, hint);
	    return;
        } else if (name.equals("shadow")) {
	    this.handleShadowProperty(value, hint);
	    return;
        } else if (name.equals("outline")) {
	    this.handleOutlineProperty(value);
	    return;
        } else if (name.equals("emboss")) {
	    this.handleEmbossProperty(value, hint);
	    return;
        } else if (name.equals("engrave")) {
	    this.handleEngraveProperty(value, hint);
	    return;
        } else if (name.equals("small caps")) {
	    this.handleSmallCapsProperty(value, hint);
	    return;
        } else if (name.equals("hidden")) {
	    this.handleHiddenProperty(element, value, hint);
	    return;
        } else if (name.equals("all caps")) {
	    this.handleAllCapsProperty(value);
	    return;
        } else if (name.equals("underline")) {
	    this.handleUnderlineProperty(element, value, hint);
	    return;
        } else if (name.equals("underline color")) {
	    this.handleUnderlineColorProperty(value);
	    return;
        } else if (name.equals("strikethrough")) {
	    this.handleStrikethroughProperty(element, value, hint);
	    return;
        } else if (name.equals("character spacing")) {
	    this.handleCharacterSpacingProperty(element, value, hint);
	    return;
        } else if (name.equals("character position")) {
	    this.handleCharacterPositionProperty(element, value, hint);
	    return;
        } else if (name.equals("character kerning")) {
	    this.handleCharacterKerningProperty(value);
	    return;
        } else if (name.equals("numbering restart")) {
	    this.handleNumberingRestartProperty(value);
	    return;
        } else if (name.equals("numbering style")) {
	    this.handleNumberingStyleProperty(value, hint);
	    return;
        } else if (name.equals("numbering alignment")) {
	    this.handleNumberingAlignmentProperty(value);
	    return;
        } else if (name.equals("numbering font color")) {
	    this.handleNumberingFontColorProperty(value, hint);
	    return;
        } else if (name.equals("numbering font family")) {
	    this.handleNumberingFontFamilyProperty(value, hint);
	    return;
        } else if (name.equals("level number")) {
	    this.handleLevelNumberProperty(value);
	    return;
        } else if (name.equals("level indent")) {
	    this.handleLevelIndentProperty(value);
	    return;
        } else if (name.equals("bullet alignment")) {
	    this.handleBulletAlignmentProperty(value);
	    return;
        } else if (name.equals("bullet shape")) {
	    this.handleBulletShapeProperty(value);
	    return;
        } else if (name.equals("bullet image")) {
	    this.handleBulletImageProperty(value);
	    return;
        } else if (name.equals("bullet symbol")) {
	    this.handleBulletSymbolProperty(value);
	    return;
        } else if (name.equals("background color")) {
	    this.handleBackgroundColorProperty(value);
	    return;
        } else if (name.equals("table background color")) {
	    this.handleTableBackgroundColorProperty(value, hint);
	    return;
        } else if (name.equals("all borders color")) {
	    this.handleAllBordersColorProperty(element, value);
	    return;
        } else if (name.equals("top border color")) {
	    this.handleTopBorderColorProperty(element, value);
	    return;
        } else if (name.equals("right border color")) {
	    this.handleRightBorderColorProperty(element, value);
	    return;
        } else if (name.equals("bottom border color")) {
	    this.handleBottomBorderColorProperty(element, value);
	    return;
        } else if (name.equals("left border color")) {
	    this.handleLeftBorderColorProperty(element, value);
	    return;
        } else if (name.equals("all borders width")) {
	    this.handleAllBordersWidthProperty(element, value);
	    return;
        } else if (name.equals("top border width")) {
	    this.handleTopBorderWidthProperty(element, value);
	    return;
        } else if (name.equals("right border width")) {
	    this.handleRightBorderWidthProperty(element, value);
	    return;
        } else if (name.equals("bottom border width")) {
	    this.handleBottomBorderWidthProperty(element, value);
	    return;
        } else if (name.equals("left border width")) {
	    this.handleLeftBorderWidthProperty(element, value);
	    return;
        } else if (name.equals("all borders style")) {
	    this.handleAllBordersStyleProperty(element, value);
	    return;
        } else if (name.equals("top border style")) {
	    this.handleTopBorderStyleProperty(element, value);
	    return;
        } else if (name.equals("right border style")) {
	    this.handleRightBorderStyleProperty(element, value);
	    return;
        } else if (name.equals("bottom border style")) {
	    this.handleBottomBorderStyleProperty(element, value);
	    return;
        } else if (name.equals("left border style")) {
	    this.handleLeftBorderStyleProperty(element, value);
	    return;
        } else if (name.equals("all borders margin")) {
	    this.handleAllBordersMarginProperty(hint, value);
	    return;
        } else if (name.equals("top border margin")) {
	    this.handleTopBorderMarginProperty(hint, value);
	    return;
        } else if (name.equals("right border margin")) {
	    this.handleRightBorderMarginProperty(hint, value);
	    return;
        } else if (name.equals("bottom border margin")) {
	    this.handleBottomBorderMarginProperty(hint, value);
	    return;
        } else if (name.equals("left border margin")) {
	    this.handleLeftBorderMarginProperty(hint, value);
	    return;
        } else if (name.equals("all cell borders color")) {
	    this.handleAllCellBordersColorProperty(element, value, hint);
	    return;
        } else if (name.equals("top cell border color")) {
	    this.handleTopCellBorderColorProperty(element, value, hint);
	    return;
        } else if (name.equals("right cell border color")) {
	    this.handleRightCellBorderColorProperty(element, value, hint);
	    return;
        } else if (name.equals("bottom cell border color")) {
	    this.handleBottomCellBorderColorProperty(element, value, hint);
	    return;
        } else if (name.equals("left cell border color")) {
	    this.handleLeftCellBorderColorProperty(element, value, hint);
	    return;
        } else if (name.equals("all cell borders width")) {
	    this.handleAllCellBordersWidthProperty(element, value, hint);
	    return;
        } else if (name.equals("top cell border width")) {
	    this.handleTopCellBorderWidthProperty(element, value, hint);
	    return;
        } else if (name.equals("right cell border width")) {
	    this.handleRightCellBorderWidthProperty(element, value, hint);
	    return;
        } else if (name.equals("bottom cell border width")) {
	    this.handleBottomCellBorderWidthProperty(element, value, hint);
	    return;
        } else if (name.equals("left cell border width")) {
	    this.handleLeftCellBorderWidthProperty(element, value, hint);
	    return;
        } else if (name.equals("all cell borders style")) {
	    this.handleAllCellBordersStyleProperty(element, value, hint);
	    return;
        } else if (name.equals("top cell border style")) {
	    this.handleTopCellBorderStyleProperty(element, value, hint);
	    return;
        } else if (name.equals("right cell border style")) {
	    this.handleRightCellBorderStyleProperty(element, value, hint);
	    return;
        } else if (name.equals("bottom cell border style")) {
	    this.handleBottomCellBorderStyleProperty(element, value, hint);
	    return;
        } else if (name.equals("left cell border style")) {
	    this.handleLeftCellBorderStyleProperty(element, value, hint);
	    return;
        } else if (name.equals("all cell text paddings")) {
    	    this.handleAllCellTextPaddingsProperty(value);
    	    return;
        } else if (name.equals("cell text top padding")) {
    	    this.handleCellTextTopPadding(value);
    	    return;
        } else if (name.equals("cell text bottom padding")) {
    	    this.handleCellTextBottomPadding(value);
    	    return;
        } else if (name.equals("cell text right padding")) {
    	    this.handleCellTextRightPadding(value);
    	    return;
        } else if (name.equals("cell text left padding")) {
    	    this.handleCellTextLeftPadding(value);
    	    return;
        } else if (name.equals("masterpage")) {
	    this.handleMasterpageProperty(value);
	    return;
        } else if (name.equals("table width")) {
	    this.handleTableWidthProperty(value);
	    return;
        } else if (name.equals("table height")) {
	    this.handleTableHeightProperty(value);
	    return;
        } else if (name.equals("table alignment")) {
	    this.handleTableAlignmentProperty(value);
	    return;
        } else if (name.equals("table indent")) {
	    this.handleTableIndentProperty(value);
	    return;
        } else if (name.equals("autofit to contents")) {
	    this.handleTableAutoFitToContentsProperty(value, hint);
	    return;
        } else if (name.equals("autofit to window")) {
	    this.handleTableAutoFitToWindowProperty(value);
	    return;
        } else if (name.equals("cell alignment")) {
	    this.handleCellAlignmentProperty(value, hint);
	    return;
        } else if (name.equals("default cell alignment")) {
	    this.handleCellAlignmentProperty(value, hint);
	    return;
        } else if (name.equals("cell spacing")) {
	    this.handleCellSpacingProperty(value);
	    return;
        } else if (name.equals("horizontal merge")) {
	    this.handleCellHorizontalMergeProperty(value);
	    return;
        } else if (name.equals("vertical merge")) {
	    this.handleCellVerticalMergeProperty(value);
	    return;
        } else if (name.equals("cell width")) {
	    this.handleCellWidthProperty(value);
	    return;
        } else if (name.equals("cell background color")) {
	    this.handleCellBackgroundColorProperty(value);
	    return;
        } else if (name.equals("cell foreground color")) {
	    this.handleCellForegroundColorProperty(value);
	    return;
        } else if (name.equals("cell foreground density")) {
	    this.handleCellForegroundDensityProperty(value);
	    return;
        } else if (name.equals("paragraph alignment")) {
	    this.handleParagraphAlignmentProperty(value, hint);
	    return;
        } else if (name.equals("paragraph outline level")) {
	    this.handleParagraphOutlineLevelProperty(value);
	    return;
        } else if (name.equals("tight wrap")) {
	    this.handleTightWrapProperty(value);
	    return;
        } else if (name.equals("first line indent")) {
	    this.handleFirstLineIndentProperty(value, hint);
	    return;
        } else if (name.equals("hanging indent")) {
	    this.handleHangingIndentProperty(value, hint);
	    return;
        } else if (name.equals("left indent")) {
	    this.handleLeftIndentProperty(value, hint);
	    return;
        } else if (name.equals("right indent")) {
	    this.handleRightIndentProperty(value, hint);
	    return;
        } else if (name.equals("inside mirror indent")) {
	    this.handleInsideMirrorIndentProperty(value);
	    return;
        } else if (name.equals("outside mirror indent")) {
	    this.handleOutsideMirrorIndentProperty(value);
	    return;
        } else if (name.equals("before spacing")) {
	    this.handleBeforeSpacingProperty(value, hint);
	    return;
        } else if (name.equals("after spacing")) {
	    this.handleAfterSpacingProperty(value, hint);
	    return;
        } else if (name.equals("multiple line spacing")) {
	    this.handleMultipleLineSpacingProperty(value, hint);
	    return;
        } else if (name.equals("word space")) {
	    this.handleWordSpacingProperty(value, hint);
	    return;
        } else if (name.equals("direction")) {
	    this.handleDirectionProperty(value);
	    return;
        } else if (name.equals("text background color")) {
	    this.handleTextBackgroundColorProperty(value, hint);
	    return;
        } else if (name.equals("paragraph background color")) {
	    this.handleParagraphBackgroundColorProperty(value, hint);
	    return;
        } else if (name.equals("bottom image crops")) {
	    this.handleAllImageCropsProperty(value);
	    return;
        } else if (name.equals("bottom image crop")) {
	    this.handleBottomImageCropProperty(value);
	    return;
        } else if (name.equals("top image crop")) {
	    this.handleTopImageCropProperty(value);
	    return;
        } else if (name.equals("right image crop")) {
	    this.handleRightImageCropProperty(value);
	    return;
        } else if (name.equals("left image crop")) {
	    this.handleLeftImageCropProperty(value);
	    return;
        } else if (name.equals("image alignment")) {
	    this.handleImageAlignmentProperty(value, hint);
	    return;
        } else if (name.equals("image constrain proportions")) {
	    this.handleImageConstrainProportionsProperty(value);
	    return;
        } else if (name.equals("image height")) {
	    this.handleImageHeightProperty(value);
	    return;
        } else if (name.equals("image width")) {
	    this.handleImageWidthProperty(value);
	    return;
        } else if (name.equals("image indent")) {
	    this.handleImageIndentProperty(value, hint);
	    return;
        } else if (name.equals("region id")) {
	    this.handleRegionIdProperty(value);
	    return;
        } else if (name.equals("region name")) {
	    this.handleRegionNameProperty(value);
	    return;
        } else if (name.equals("target region")) {
	    this.handleTargetRegionProperty(value);
	    return;
        } else if (name.equals("page orientation")) {
	    this.handlePageOrientationProperty(value);
	    return;
        } else if (name.equals("all page borders style")) {
	    this.handleAllPageBordersStyleProperty(value);
	    return;
        } else if (name.equals("top page border style")) {
	    this.handleTopPageBorderStyleProperty(value);
	    return;
        } else if (name.equals("right page border style")) {
	    this.handleRightPageBorderStyleProperty(value);
	    return;
        } else if (name.equals("bottom page border style")) {
	    this.handleBottomPageBorderStyleProperty(value);
	    return;
        } else if (name.equals("left page border style")) {
	    this.handleLeftPageBorderStyleProperty(value);
	    return;
        } else if (name.equals("all page borders color")) {
	    this.handleAllPageBordersColorProperty(value);
	    return;
        } else if (name.equals("top page border color")) {
	    this.handleTopPageBorderColorProperty(value);
	    return;
        } else if (name.equals("right page border color")) {
	    this.handleRightPageBorderColorProperty(value);
	    return;
        } else if (name.equals("bottom page border color")) {
	    this.handleBottomPageBorderColorProperty(value);
	    return;
        } else if (name.equals("left page border color")) {
	    this.handleLeftPageBorderColorProperty(value);
	    return;
        } else if (name.equals("all page borders width")) {
	    this.handleAllPageBordersWidthProperty(value);
	    return;
        } else if (name.equals("top page border width")) {
	    this.handleTopPageBorderWidthProperty(value);
	    return;
        } else if (name.equals("right page border width")) {
	    this.handleRightPageBorderWidthProperty(value);
	    return;
        } else if (name.equals("bottom page border width")) {
	    this.handleBottomPageBorderWidthProperty(value);
	    return;
        } else if (name.equals("left page border width")) {
	    this.handleLeftPageBorderWidthProperty(value);
	    return;
        } else if (name.equals("all page margins")) {
	    this.handleAllPageMarginsProperty(value);
	    return;
        } else if (name.equals("left page margin")) {
	    this.handleLeftPageMarginProperty(value);
	    return;
        } else if (name.equals("right page margin")) {
	    this.handleRightPageMarginProperty(value);
	    return;
        } else if (name.equals("top page margin")) {
	    this.handleTopPageMarginProperty(value);
	    return;
        } else if (name.equals("bottom page margin")) {
	    this.handleBottomPageMarginProperty(value);
	    return;
        } else if (name.equals("all page borders margin")) {
	    this.handleAllPageBordersMarginProperty(value);
	    return;
        } else if (name.equals("left page border margin")) {
	    this.handleLeftPageBorderMarginProperty(value);
	    return;
        } else if (name.equals("right page border margin")) {
	    this.handleRightPageBorderMarginProperty(value);
	    return;
        } else if (name.equals("top page border margin")) {
	    this.handleTopPageBorderMarginProperty(value);
	    return;
        } else if (name.equals("bottom page border margin")) {
	    this.handleBottomPageBorderMarginProperty(value);
	    return;
        } else if (name.equals("border distance reference")) {
	    this.handleBorderDistanceReferenceProperty(value);
	    return;
        } else if (name.equals("page vertical alignment")) {
	    this.handlePageVerticalAlignmentProperty(value);
	    return;
        } else if (name.equals("page numbering style")) {
	    this.handlePageNumberingStyleProperty(value);
	    return;
        } else if (name.equals("page starting number")) {
	    this.handlePageStartingNumberProperty(value);
	    return;
        } else if (name.equals("restart page numbering")) {
	    this.handleRestartPageNumberingProperty(value);
	    return;
        } else if (name.equals("paper size")) {
	    this.handlePaperSizeProperty(value);
	    return;
        } else if (name.equals("paper width")) {
	    this.handlePaperWidthProperty(value);
	    return;
        } else if (name.equals("paper height")) {
	    this.handlePaperHeightProperty(value);
            return;
        } else if (name.equals("header from top")) {
            handleHeaderFromTopProperty(value);
            return;
        } else if (name.equals("footer from bottom")) {
            handleFooterFromBottomProperty(value);
            return;
        } else if (name.equals("field type")) {
            handleFieldTypeProperty(value);
            return;
        } 
    }

    private void handleFooterFromBottomProperty(String value) {
        float distance = NumberUtils.parseFloat(value, -1.0F);
        if (distance < 0 || distance > 1500) {
            return;
        }
        HeaderFooter footerOdd = currentArea.bodyArea.section.getOddFooter();
        if (footerOdd != null) {
            footerOdd.setDistanceFromEdge(distance);
        }
        HeaderFooter footerEven = currentArea.bodyArea.section.getEvenFooter();
        if (footerEven != null) {
            footerEven.setDistanceFromEdge(distance);
        }
    }

    private void handleHeaderFromTopProperty(String value) {
        float distance = NumberUtils.parseFloat(value, -1.0F);
        if (distance < 0 || distance > 1500) {
            return;
        }
        HeaderFooter headerOdd = currentArea.bodyArea.section.getOddHeader();
        if (headerOdd != null) {
            headerOdd.setDistanceFromEdge(distance);
        }
        HeaderFooter headerEven = currentArea.bodyArea.section.getEvenHeader();
        if (headerEven != null) {
            headerEven.setDistanceFromEdge(distance);
        }
    }

    private void handleLeftCellBorderStyleProperty(OutputElementType element, String value, Object hint) {
    	String val = this.getBorderStyle(value);
    	if (val == null)
    		return;

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("left border style", new Value("", value)));
            }
        }
    }

    private void handleBottomCellBorderStyleProperty(OutputElementType element, String value, Object hint) {
    	String val = this.getBorderStyle(value);
    	if (val == null)
    		return;

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("bottom border style", new Value("", value)));
            }
        }
    }

    private void handleRightCellBorderStyleProperty(OutputElementType element, String value, Object hint) {
    	String val = this.getBorderStyle(value);
    	if (val == null)
    		return;

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("right border style", new Value("", value)));
            }
        }
    }

    private void handleTopCellBorderStyleProperty(OutputElementType element, String value, Object hint) {
    	String val = this.getBorderStyle(value);
    	if (val == null)
    		return;

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("top border style", new Value("", value)));
            }
        }
    }

    private void handleAllCellBordersStyleProperty(OutputElementType element, String value, Object hint) {
    	String val = this.getBorderStyle(value);
    	if (val == null)
    		return;

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("all borders style", new Value("", value)));
            }
        }
    }

    private void handleLeftCellBorderWidthProperty(OutputElementType element, String value, Object hint) {
    	double borderWidth = NumberUtils.parseDouble(value, -1.0);
    	if(borderWidth < 0){
    		return;
    	}

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("left border width", new Value("", value)));
            }
        }
    }

    private void handleBottomCellBorderWidthProperty(OutputElementType element, String value, Object hint) {
    	double borderWidth = NumberUtils.parseDouble(value, -1.0);
    	if(borderWidth < 0){
    		return;
    	}

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("bottom border width", new Value("", value)));
            }
        }
    }

    private void handleRightCellBorderWidthProperty(OutputElementType element, String value, Object hint) {
        double borderWidth = NumberUtils.parseDouble(value, -1.0);
        if (borderWidth < 0) {
            return;
        }

        if (element == OutputElementType.table) {
            if (this.formatsStack.size() > 0) {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                        new Property("right border width", new Value("", value)));
            }
        }
    }

    private void handleTopCellBorderWidthProperty(OutputElementType element, String value, Object hint) {
    	double borderWidth = NumberUtils.parseDouble(value, -1.0);
    	if(borderWidth < 0){
    		return;
    	}

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("top border width", new Value("", value)));
            }
        }
    }

    private void handleAllCellBordersWidthProperty(OutputElementType element, String value, Object hint) {
    	double borderWidth = NumberUtils.parseDouble(value, -1.0);
    	if(borderWidth < 0){
    		return;
    	}

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("all borders width", new Value("", value)));
            }
        }
    }

    private void handleLeftCellBorderColorProperty(OutputElementType element, String value, Object hint) {
        Color color = this.getColor(value);
    	if (color == null)
    		return;

        if (element == OutputElementType.table)
        {
            if (this.formatsStack.size() > 0)
            {
                this.formatsStack.peek().cellFormatInfo.addProperty(
                    new Property("left border color", new Value("", value)));
            }
        }
    }

}
