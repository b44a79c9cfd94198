package com.ibm.rational.rpe.engine.output.driver.html;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import java.io.File;
import java.io.Writer;

// Handles incoming output properties and writes the matching CSS and HTML fragments.
public class HtmlDriver implements IOutputDriver {

    private Writer cssWriterTemplateStyles = null;
    private String ALTAIR_NONE_VALUE = "";
    private Frame toc = null;
    private String whiteSpaceSubstitute = "";
    private CssSubclass cssDefCellStyleSubclass = new CssSubclass();
    private Frame currentFrame = null;
    private boolean split = false;

    public void handleStyleNameProperty(String value) {
        writeToCssFile("\r\n." + value.replace(" ", this.whiteSpaceSubstitute) + "\r\n", this.cssWriterTemplateStyles);
        writeToCssFile("{\r\n", this.cssWriterTemplateStyles);
    }

    public void handleTableAutoFitProperty(String value) {
        if (value.equals("autofit to window")) {
            writeToCssFile("width : 100%", this.cssWriterTemplateStyles);
            setLineEnd();
        }
    }

    public void handleImageMaxHeightProperty(String value) {
        int val = NumberUtils.parseInt(value, -1);
        if (val >= 0) {
            writeToCssFile("max-height : " + val, this.cssWriterTemplateStyles);
            setLineEnd();
            writeToCssFile("height: expression(this.height > " + val + " ? " + val + " : true)", this.cssWriterTemplateStyles);
            setLineEnd();
        }
    }

    public void handleImageMaxWidthProperty(String value) {
        int val = NumberUtils.parseInt(value, -1);
        if (val >= 0) {
            writeToCssFile("max-width : " + val, this.cssWriterTemplateStyles);
            setLineEnd();
            writeToCssFile("width: expression(this.width > " + val + " ? " + val + " : true)", this.cssWriterTemplateStyles);
            setLineEnd();
        }
    }

    public void handleTextWrappingProperty(String value) {
    }

    public void handleRegionIdProperty(String value) {
    }

    public void handleRegionNameProperty(String value) {
    }

    public void handleTargetRegionProperty(String value) {
    }

    public void handlePageColorProperty(String value) {
        String val = getColor(value);
        if (val == null) {
            return;
        }
        writeToCssFile("body {background-color: " + val + "}", this.cssWriterTemplateStyles);
    }

    public void handlePageNumberingStyleProperty(String value) {
    }

    public void handlePageStartingNumberProperty(String value) {
    }

    public void handleRestartPageNumberingProperty(String value) {
    }

    public void beginField(FormatInfo format) {
    }

    public void endField(FormatInfo format) {
    }

    public void handleFieldTypeProperty(String value) {
    }

    public void beginIncludeFile(FormatInfo format) {
    }

    public void putIncludeFile(String path, String cache, String alternate, FormatInfo format) {
        if (alternate != null) {
            beginImage(format);
            putImage(alternate, format);
            endImage(format);
        } else {
            boolean tocStyle = false;
            beginHyperlink(format);
            if (!path.equals(this.ALTAIR_NONE_VALUE)) {
                writeAttribute(currentFrame.xmlWriter, "href", "file:" + File.separator + File.separator + path);
                String inheritedStyleName = getInheritedStyleName(format);
                if (isTocStyle(inheritedStyleName)) {
                    tocStyle = true;
                }
                if (tocStyle) {
                    setTocItemInTocFile(0, null, getNextTocItemId());
                    setTocTagsInHtmlFile(false);
                }
                writeCharacters(currentFrame.xmlWriter, path);

                if (tocStyle) {
                    if (!split) {
                        writeCharacters(toc.xmlWriter, path);
                        writeEndElement(toc.xmlWriter);
                        writeEndElement(toc.xmlWriter);
                    } else {
                        handleTocItem(path);
                    }
                } else if (isTocEntry(format)) {
                    if (!split) {
                        writeCharacters(toc.xmlWriter, path);
                        writeEndElement(toc.xmlWriter);
                        writeEndElement(toc.xmlWriter);
                    } else {
                        handleTocItem(path);
                    }
                }
            }
            endHyperlink(format);
        }
    }

    public void endIncludeFile(FormatInfo format) {
    }

    public void handleTableAutoFitToWindowProperty(String value) {
    }

    public void handleRowHeightProperty(String value) {
        int val = NumberUtils.parseInt(value, -1);
        if (val < 0) {
            return;
        }
        writeToCssFile("height :" + String.valueOf(val), this.cssWriterTemplateStyles);
        setLineEnd();
    }

    public void handleRowHeightSpecifierProperty(String value) {
    }

    public void foundVerticalBorderStyleProperty(String value) {
    }

    public void foundHorizontalBorderStyleProperty(String value) {
    }

    public void foundVerticalBorderWidthProperty(String value) {
    }

    public void foundHorizontalBorderWidthProperty(String value) {
    }

    public void foundVerticalBorderColorProperty(String value) {
    }

    public void foundHorizontalBorderColorProperty(String value) {
    }

    public void handleProperty(OutputElementType element, String expression, String value, Object hint) {
        if (value.equalsIgnoreCase(this.ALTAIR_NONE_VALUE)) {
            return;
        }
        if (expression.equals("row height")) {
            handleRowHeightProperty(value);
        } else if ((expression.equals("row height specifier"))) {
            handleRowHeightSpecifierProperty(value);
        } else if ((expression.equals("image text wrapping"))) {
            handleTextWrappingProperty(value);
        } else if ((expression.equals("font color"))) {
            handleFontColorProperty(value);
        } else if ((expression.equals("font size"))) {
            handleFontSizeProperty(value);
        } else if ((expression.equals("font family"))) {
            handleFontFamilyProperty(value);
        } else if ((expression.equals("bold"))) {
            handleBoldProperty(value);
        } else if ((expression.equals("italic"))) {
            handleItalicProperty(value);
        } else if ((expression.equals("superscript"))) {
            handleSuperscriptProperty(value);
        } else if ((expression.equals("subscript"))) {
            handleSubscriptProperty(value);
        } else if ((expression.equals("shadow"))) {
            handleShadowProperty(value);
        } else if ((expression.equals("outline"))) {
            handleOutlineProperty(value);
        } else if ((expression.equals("emboss"))) {
            handleEmbossProperty(value);
        } else if ((expression.equals("engrave"))) {
            handleEngraveProperty(value);
        } else if ((expression.equals("small caps"))) {
            handleSmallCapsProperty(value);
        } else if ((expression.equals("hidden"))) {
            handleHiddenProperty(value);
        } else if ((expression.equals("all caps"))) {
            handleAllCapsProperty(value);
        } else if ((expression.equals("underline"))) {
            handleUnderlineProperty(value);
        } else if ((expression.equals("underline color"))) {
            handleUnderlineColorProperty(value);
        } else if ((expression.equals("strikethrough"))) {
            handleStriketroughProperty(value);
        } else if ((expression.equals("overline"))) {
            handleOverlineProperty(value);
        } else if ((expression.equals("character spacing"))) {
            handleCharacterSpacingProperty(value);
        } else if ((expression.equals("character position"))) {
            handleCharacterPositionProperty(value);
        } else if ((expression.equals("character kerning"))) {
            handleCharacterKerningProperty(value);
        } else if ((expression.equals("character scale"))) {
            handleCharacterScaleProperty(value);
        } else if ((expression.equals("numbering style"))) {
            handleNumberingStyleProperty(value);
        } else if ((expression.equals("numbering alignment"))) {
            handleNumberAlignmentProperty(value);
        } else if ((expression.equals("numbering font color"))) {
            handleNumberingFontColorProperty(value);
        } else if ((expression.equals("level number"))) {
            handleLevelNumberProperty(value);
        } else if ((expression.equals("level indent"))) {
            handleLevelIndentProperty(value);
        } else if ((expression.equals("bullet alignment"))) {
            handleBulletAlignmentProperty(value);
        } else if ((expression.equals("bullet shape"))) {
            handleBulletShapeProperty(value);
        } else if ((expression.equals("bullet image"))) {
            handleBulletImageProperty(value);
        } else if ((expression.equals("bullet symbol"))) {
            handleBulletSymbolProperty(value);
        } else if ((expression.equals("background color"))) {
            handleBackgroundColorProperty(value);
        } else if ((expression.equals("table background color"))) {
            handleTableBackgroundColorProperty(value);
        } else if ((expression.equals("all borders color"))) {
            handleAllBordersColorProperty(value);
        } else if ((expression.equals("top border color"))) {
            handleTopBorderColorProperty(value);
        } else if ((expression.equals("right border color"))) {
            handleRightBorderColorProperty(value);
        } else if ((expression.equals("bottom border color"))) {
            handleBottomBorderColorProperty(value);
        } else if ((expression.equals("left border color"))) {
            handleLeftBorderColorProperty(value);
        } else if ((expression.equals("horizontal border color"))) {
            foundHorizontalBorderColorProperty(value);
        } else if ((expression.equals("vertical border color"))) {
            foundVerticalBorderColorProperty(value);
        } else if ((expression.equals("ascending border color"))) {
            handleAscendingBorderColorProperty(value);
        } else if ((expression.equals("all borders width"))) {
            handleAllBordersWidthProperty(value);
        } else if ((expression.equals("top border width"))) {
            handleTopBorderWidthProperty(value);
        } else if ((expression.equals("right border width"))) {
            handleRightBorderWidthProperty(value);
        } else if ((expression.equals("bottom border width"))) {
            handleBottomBorderWidthProperty(value);
        } else if ((expression.equals("left border width"))) {
            handleLeftBorderWidthProperty(value);
        } else if ((expression.equals("horizontal border width"))) {
            foundHorizontalBorderWidthProperty(value);
        } else if ((expression.equals("vertical border width"))) {
            foundVerticalBorderWidthProperty(value);
        } else if ((expression.equals("ascending border width"))) {
            handleAscendingBorderWidthProperty(value);
        } else if ((expression.equals("all borders style"))) {
            handleAllBordersStyleProperty(value);
        } else if ((expression.equals("top border style"))) {
            handleTopBorderStyleProperty(value);
        } else if ((expression.equals("right border style"))) {
            handleRightBorderStyleProperty(value);
        } else if ((expression.equals("bottom border style"))) {
            handleBottomBorderStyleProperty(value);
        } else if ((expression.equals("left border style"))) {
            handleLeftBorderStyleProperty(value);
        } else if ((expression.equals("horizontal border style"))) {
            foundHorizontalBorderStyleProperty(value);
        } else if ((expression.equals("vertical border style"))) {
            foundVerticalBorderStyleProperty(value);
        } else if ((expression.equals("ascending border style"))) {
            handleAscendingBorderStyleProperty(value);
        } else if ((expression.equals("all borders margin"))) {
            handleAllBordersMarginProperty(value);
        } else if ((expression.equals("top border margin"))) {
            handleTopBorderMarginProperty(value);
        } else if ((expression.equals("right border margin"))) {
            handleRightBorderMarginProperty(value);
        } else if ((expression.equals("bottom border margin"))) {
            handleBottomBorderMarginProperty(value);
        } else if ((expression.equals("left border margin"))) {
            handleLeftBorderMarginProperty(value);
        } else if ((expression.equals("ascending border margin"))) {
            handleAscendingBorderMarginProperty(value);
        } else if ((expression.equals("all cell borders color"))) {
            handleAllCellBordersColorProperty(element, value);
        } else if ((expression.equals("top cell border color"))) {
            handleTopCellBorderColorProperty(element, value);
        } else if ((expression.equals("right cell border color"))) {
            handleRightCellBorderColorProperty(element, value);
        } else if ((expression.equals("bottom cell border color"))) {
            handleBottomCellBorderColorProperty(element, value);
        } else if ((expression.equals("left cell border color"))) {
            handleLeftCellBorderColorProperty(element, value);
        } else if ((expression.equals("all cell borders width"))) {
            handleAllCellBordersWidthProperty(element, value);
        } else if ((expression.equals("top cell border width"))) {
            handleTopCellBorderWidthProperty(element, value);
        } else if ((expression.equals("right cell border width"))) {
            handleRightCellBorderWidthProperty(element, value);
        } else if ((expression.equals("bottom cell border width"))) {
            handleBottomCellBorderWidthProperty(element, value);
        } else if ((expression.equals("left cell border width"))) {
            handleLeftCellBorderWidthProperty(element, value);
        } else if ((expression.equals("all cell borders style"))) {
            handleAllCellBordersStyleProperty(element, value);
        } else if ((expression.equals("top cell border style"))) {
            handleTopCellBorderStyleProperty(element, value);
        } else if ((expression.equals("right cell border style"))) {
            handleRightCellBorderStyleProperty(element, value);
        } else if ((expression.equals("bottom cell border style"))) {
            handleBottomCellBorderStyleProperty(element, value);
        } else if ((expression.equals("left cell border style"))) {
            handleLeftCellBorderStyleProperty(element, value);
        } else if ((expression.equals("all paragraph paddings"))) {
            handleAllParagraphPaddings(value);
        } else if ((expression.equals("top paragraph padding"))) {
            handleTopParagraphPadding(value);
        } else if ((expression.equals("bottom paragraph padding"))) {
            handleBottomParagraphPadding(value);
        } else if ((expression.equals("right paragraph padding"))) {
            handleRightParagraphPadding(value);
        } else if ((expression.equals("left paragraph padding"))) {
            handleLeftParagraphPadding(value);
        } else if ((expression.equals("style type"))) {
            handleStyleTypeProperty(value);
        } else if ((expression.equals("style name"))) {
            handleInheritedStyleNameProperty(value);
        } else if ((expression.equals("masterpage"))) {
            handleMasterpageProperty(value);
        } else if ((expression.equals("table width"))) {
            handleTableWidthProperty(value);
        } else if ((expression.equals("table height"))) {
            handleTableHeightProperty(value);
        } else if ((expression.equals("table alignment"))) {
            handleTableAlignmentProperty(value);
        } else if ((expression.equals("table indent"))) {
            handleTableIndentProperty(value);
        } else if ((expression.equals("table auto fit"))) {
            handleTableAutoFitProperty(value);
        } else if ((expression.equals("cell alignment"))) {
            handleCellAlignmentProperty(value);
        } else if ((expression.equals("default cell alignment"))) {
            handleDefaultCellAlignmentProperty(value);
        } else if ((expression.equals("cell spacing"))) {
            handleCellSpacingProperty(value);
        } else if ((expression.equals("cell width"))) {
            handleCellWidthProperty(value);
        } else if ((expression.equals("cell background color"))) {
            handleCellBackgroundColorProperty(value);
        } else if ((expression.equals("all cell text paddings"))) {
            handleAllCellTextPaddings(value);
        } else if ((expression.equals("cell text top padding"))) {
            handleCellTextTopPadding(value);
        } else if ((expression.equals("cell text left padding"))) {
            handleCellTextLeftPadding(value);
        } else if ((expression.equals("cell text right padding"))) {
            handleCellTextRightPadding(value);
        } else if ((expression.equals("cell text bottom padding"))) {
            handleCellTextBottomPadding(value);
        } else if ((expression.equals("paragraph alignment"))) {
            handleParagraphAlignmentProperty(value);
        } else if ((expression.equals("paragraph outline level"))) {
            handleParagraphOutlineLevelProperty(value);
        } else if ((expression.equals("paragraph background color"))) {
            handleParagraphBackgroundColorProperty(value);
        } else if ((expression.equals("tight wrap"))) {
            handleTightWrapProperty(value);
        } else if ((expression.equals("first line indent"))) {
            handleFirstLineIndentProperty(value);
        } else if ((expression.equals("hanging indent"))) {
            handleHangingIndentProperty(value);
        } else if ((expression.equals("left indent"))) {
            handleLeftIndentProperty(value);
        } else if ((expression.equals("right indent"))) {
            handleRightIndentProperty(value);
        } else if ((expression.equals("inside mirror indent"))) {
            handleInsideMirrorIndentProperty(value);
        } else if ((expression.equals("outside mirror indent"))) {
            handleOutsideMirrorIndentProperty(value);
        } else if ((expression.equals("page break before"))) {
            handlePageBreakBeforeProperty(value);
        } else if ((expression.equals("page break after"))) {
            handlePageBreakAfterProperty(value);
        } else if ((expression.equals("before spacing"))) {
            handleBeforeSpacingProperty(value);
        } else if ((expression.equals("after spacing"))) {
            handleAfterSpacingProperty(value);
        } else if ((expression.equals("multiple line spacing"))) {
            handleMultipleLineSpacingProperty(value);
        } else if ((expression.equals("word space"))) {
            handleWordSpacingProperty(value);
        } else if ((expression.equals("ole type"))) {
            handleOleTypeProperty(value);
        } else if ((expression.equals("ole alignment"))) {
            handleOleAlignmentProperty(value);
        } else if ((expression.equals("ole name"))) {
            handleOleNameProperty(value);
        } else if ((expression.equals("ole pluginspace"))) {
            handleOlePluginspaceProperty(value);
        } else if ((expression.equals("ole hidden"))) {
            handleOleHiddenProperty(value);
        } else if ((expression.equals("ole href"))) {
            handleOleHrefProperty(value);
        } else if ((expression.equals("ole target"))) {
            handleOleTargetProperty(value);
        } else if ((expression.equals("ole autostart"))) {
            handleOleAutostartProperty(value);
        } else if ((expression.equals("ole loop"))) {
            handleOleLoopProperty(value);
        } else if ((expression.equals("ole playcount"))) {
            handleOlePlayCountProperty(value);
        } else if ((expression.equals("ole volume"))) {
            handleOleVolumeProperty(value);
        } else if ((expression.equals("ole controls"))) {
            handleOleControlsCountProperty(value);
        } else if ((expression.equals("ole controller"))) {
            handleOleControllerProperty(value);
        } else if ((expression.equals("ole mastersound"))) {
            handleOleMastersoundProperty(value);
        } else if ((expression.equals("ole start time"))) {
            handleOleStartTimeProperty(value);
        } else if ((expression.equals("ole end time"))) {
            handleOleEndTimeProperty(value);
        } else if ((expression.equals("ole width"))) {
            handleOleWidthProperty(value);
        } else if ((expression.equals("ole height"))) {
            handleOleHeightProperty(value);
        } else if ((expression.equals("direction"))) {
            handleDirectionProperty(value);
        } else if ((expression.equals("text background color"))) {
            handleTextBackgroundColorProperty(value);
        } else if ((expression.equals("bottom image crops"))) {
            handleAllImageCropsProperty(value);
        } else if ((expression.equals("bottom image crop"))) {
            handleBottomImageCropProperty(value);
        } else if ((expression.equals("top image crop"))) {
            handleTopImageCropProperty(value);
        } else if ((expression.equals("right image crop"))) {
            handleRightImageCropProperty(value);
        } else if ((expression.equals("left image crop"))) {
            handleLeftImageCropProperty(value);
        } else if ((expression.equals("image alignment"))) {
            handleImageAlignmentProperty(value);
        } else if ((expression.equals("image constrain proportions"))) {
            handleImageConstrainProportionsProperty(value);
        } else if ((expression.equals("image height"))) {
            if (element == OutputElementType.image || element == null) {
                handleImageHeightProperty(value);
            }
        } else if ((expression.equals("image width"))) {
            if (element == OutputElementType.image || element == null) {
                handleImageWidthProperty(value);
            }
        } else if ((expression.equals("image max height"))) {
            if (element == OutputElementType.image || element == null) {
                handleImageMaxHeightProperty(value);
            }
        } else if ((expression.equals("image max width"))) {
            if (element == OutputElementType.image || element == null) {
                handleImageMaxWidthProperty(value);
            }
        } else if ((expression.equals("image indent"))) {
            handleImageIndentProperty(value);
        } else if ((expression.equals("region id"))) {
            handleRegionIdProperty(value);
        } else if ((expression.equals("region name"))) {
            handleRegionNameProperty(value);
        } else if ((expression.equals("target region"))) {
            handleTargetRegionProperty(value);
        } else if ((expression.equals("page color"))) {
            handlePageColorProperty(value);
        } else if ((expression.equals("page numbering style"))) {
            handlePageNumberingStyleProperty(value);
        } else if ((expression.equals("page starting number"))) {
            handlePageStartingNumberProperty(value);
        } else if ((expression.equals("restart page numbering"))) {
            handleRestartPageNumberingProperty(value);
        } //fields   
        else if ((expression.equals("field type"))) {
            handleFieldTypeProperty(value);
        }
    }

    private void handleLeftCellBorderStyleProperty(OutputElementType element, String value) {
        String val = getBorderStyle(value);
        if (val == null) {
            return;
        }
        if (this.cssDefCellStyleSubclass != null) {
            this.cssDefCellStyleSubclass.content = this.cssDefCellStyleSubclass.content + "\r\n";
            this.cssDefCellStyleSubclass.content = this.cssDefCellStyleSubclass.content + "border-left-style : " + val + ";";
        }
    }

    private class CssSubclass {

        String content = "";
    }
}
