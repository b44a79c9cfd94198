package com.ibm.rational.rpe.engine.output.driver.pdf;
import com.aspose.pdf.elements.Cell;
import com.aspose.pdf.elements.Heading;
import com.aspose.pdf.elements.MarginInfo;
import com.aspose.pdf.elements.PdfElementBase;
import com.aspose.pdf.elements.RenderingMode;
import com.aspose.pdf.elements.Segment;
import com.aspose.pdf.elements.Table;
import com.aspose.pdf.elements.Text;
import com.aspose.pdf.elements.TextInfo;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class PdfDriver implements IOutputDriver {

    private Area currentArea = new Area();

    private Map<String, PdfStyleForText> pdfStylesForText = new HashMap<String, PdfStyleForText>();

    private String PDF_TEXT = "pdf text";
    private String PDF_PARAGRAPH = "pdf paragraph";
    private String PDF_SEGMENT = "pdf segment";
    private String PDF_ROW = "pdf row";
    private String PDF_TABLE = "pdf table";
    private String PDF_CELL = "pdf cell";
    private String PDF_HEADING = "pdf heading";

	private boolean mustSave = false;
	
	private Stack<Formats> formatsStack = new Stack<Formats>();

    /*
     * Style class to store all text info of a style
     */
    private class PdfStyleForText {
        TextInfo textInfo = null;
        MarginInfo marginInfo = null;
        Feature formatInfo = null;

        /**
         * Initialize the class with the supplied parameters
         * 
         * @param textInfoSet
         *            Text info object of the style
         * @param marginInfoSet
         *            Margin info object of the style
         * @param formatInfoSet
         *            Source format object to copy
         */
        public PdfStyleForText(TextInfo textInfoSet,
                MarginInfo marginInfoSet, Feature formatInfoSet) {
            this.textInfo = textInfoSet;
            this.marginInfo = marginInfoSet;
            this.formatInfo = formatInfoSet.copyFeature();
        }
    }

    /*
     * Element class to store a given element and its format unit
     */
    private class PdfElement {
        private PdfElementBase pdfElementBase = null;
        private String type = null;
        private FormatInfo formatInfo = null;

        public PdfElement(PdfElementBase pdfElementBase,
                FormatInfo formatInfoSet, String type) {
            this.type = type;
            this.pdfElementBase = pdfElementBase;
            this.formatInfo = formatInfoSet;
        }
    }

    /*
     * Handler routine of the character spacing property for all containers
     */
    private void handleCharacterSpacingProperty(OutputElementType element,
            String value, Object hint) {

        Segment seg = null;
        Text text = null;
        Table table = null;
        Heading heading = null;

        Stack<PdfElement> contextStack = getContextStack();
        float val = (float) NumberUtils.parseFloat(value, 0.0f);

        if (hint != null) {
            TextInfo textInfo = null;
            PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
            if (pdfStyleForText != null) {
                textInfo = pdfStyleForText.textInfo;
                textInfo.setCharSpacing(val);
                removePropertyFromCloneFormat(pdfStyleForText,
                        "character spacing");
            }
        } else {
            if (contextStack.size() > 0) {
                if (contextStack.peek().type.equals(PDF_TEXT)
                        || contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                    text = (Text) contextStack.peek().pdfElementBase;
                    text.getTextInfo().setCharSpacing(val);
                    if (formatsStack.size() > 0 && contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("character spacing",
                        	new Value("", value)));
                    }
                } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
                    seg = (Segment) contextStack.peek().pdfElementBase;
                    seg.getTextInfo().setCharSpacing(val);
                } else if (contextStack.peek().type.equals(PDF_HEADING)) {
                    heading = (Heading) contextStack.peek().pdfElementBase;
                    heading.getTextInfo().setCharSpacing(val);
                } else if (contextStack.peek().type.equals(PDF_TABLE)) {
                    table = (Table) contextStack.peek().pdfElementBase;
                    table.getDefaultCellTextInfo().setCharSpacing(val);
               } else if (contextStack.peek().type.equals(PDF_ROW)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("character spacing",
                        	new Value("", value)));
                	}
                } else if (contextStack.peek().type.equals(PDF_CELL)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("character spacing",
                        	new Value("", value)));                		
                	}
                }
            } else if (element.equals(OutputElementType.header) || element.equals(OutputElementType.footer)) {
            	if (formatsStack.size() > 0) {
                    formatsStack.peek().fontFormatInfo.addProperty(new Property("character spacing",
                    	new Value("", value)));
            	}
            }
        }
    }

    /*
     * Handler routine of the strikethrough property for all containers
     */
    private void handleStrikethroughProperty(OutputElementType element,
            String value, Object hint) {

        if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
            return;
        }

        Heading heading = null;
        Segment seg = null;
        Text text = null;
        Table table = null;

        Stack<PdfElement> contextStack = getContextStack();
        boolean val = false;

        if (value.equalsIgnoreCase("true")) {
            val = true;
        }

        if (hint != null) {
            TextInfo textInfo = null;
            PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
            if (pdfStyleForText != null) {
                textInfo = pdfStyleForText.textInfo;
                textInfo.setStrikeOut(val);
                removePropertyFromCloneFormat(pdfStyleForText,
                        "strikethrough");
            }
        } else {
            if (contextStack.size() > 0) {
                if (contextStack.peek().type.equals(PDF_TEXT) || 
                		contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                    text = (Text) contextStack.peek().pdfElementBase;
                    text.getTextInfo().setStrikeOut(val);
                    if (formatsStack.size() > 0 && contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("strikethrough",
                        	new Value("", value)));
                    }
                } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
                    seg = (Segment) contextStack.peek().pdfElementBase;
                    seg.getTextInfo().setStrikeOut(val);
                    handleTextProperty("strikethrough", value);
                } else if (contextStack.peek().type.equals(PDF_HEADING)) {
                    heading = (Heading) contextStack.peek().pdfElementBase;
                    heading.getTextInfo().setStrikeOut(val);
                } else if (contextStack.peek().type.equals(PDF_TABLE)) {
                    table = (Table) contextStack.peek().pdfElementBase;
                    table.getDefaultCellTextInfo().setStrikeOut(val);
               } else if (contextStack.peek().type.equals(PDF_ROW)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("strikethrough",
                        	new Value("", value)));
                	}
                } else if (contextStack.peek().type.equals(PDF_CELL)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("strikethrough",
                        	new Value("", value)));                		
                	}
                }
            } else if (element.equals(OutputElementType.header) || element.equals(OutputElementType.footer)) {
            	if (formatsStack.size() > 0) {
                    formatsStack.peek().fontFormatInfo.addProperty(new Property("strikethrough",
                    	new Value("", value)));
            	}
            }
        }
    }
    
    /*
     * This routine is called only within this class
     */
    private void handleUnderlineColorProperty(String value) {
    }
    
    // Return "false" or "true", or null for an unsupported value
    private String checkValidUnderline(String value) {
    	if (value.equalsIgnoreCase("false")) {
    		return "false";
    	}
    	
    	if (value.equalsIgnoreCase("single") || 
    			value.equalsIgnoreCase("true")) {
    		return "true";
    	}
    	
    	return null;
    }
    
    /*
     * Handler routine of the underline property for all containers
     */
    private void handleUnderlineProperty(OutputElementType element,
            String value, Object hint) {

        String valid = checkValidUnderline(value);
        if (valid == null) {
            return;
        }

        Heading heading = null;
        Segment seg = null;
        Text text = null;
        Table table = null;

        Stack<PdfElement> contextStack = getContextStack();
        boolean val = valid.equalsIgnoreCase("true");

        if (hint != null) {
            TextInfo textInfo = null;
            PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
            if (pdfStyleForText != null) {
                textInfo = pdfStyleForText.textInfo;
                textInfo.setUnderLine(val);
                removePropertyFromCloneFormat(pdfStyleForText,
                        "underline");
            }
        } else {
            if (contextStack.size() > 0) {
                if (contextStack.peek().type.equals(PDF_TEXT) ||
                		contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                    text = (Text) contextStack.peek().pdfElementBase;
                    text.getTextInfo().setUnderLine(val);
                    if (formatsStack.size() > 0 && contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("underline",
                        	new Value("", value)));
                    }
                } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
                    seg = (Segment) contextStack.peek().pdfElementBase;
                    seg.getTextInfo().setUnderLine(val);
                    handleTextProperty("underline", value);
                } else if (contextStack.peek().type.equals(PDF_HEADING)) {
                    heading = (Heading) contextStack.peek().pdfElementBase;
                    heading.getTextInfo().setUnderLine(val);
                } else if (contextStack.peek().type.equals(PDF_TABLE)) {
                    table = (Table) contextStack.peek().pdfElementBase;
                    table.getDefaultCellTextInfo().setUnderLine(val);
               } else if (contextStack.peek().type.equals(PDF_ROW)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("underline",
                        	new Value("", value)));
                	}
                } else if (contextStack.peek().type.equals(PDF_CELL)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("underline",
                        	new Value("", value)));                		
                	}
                }
            } else if (element.equals(OutputElementType.header) || element.equals(OutputElementType.footer)) {
            	if (formatsStack.size() > 0) {
                    formatsStack.peek().fontFormatInfo.addProperty(new Property("underline",
                    	new Value("", value)));
            	}
            }
        }
    }

    /*
     * This routine is called only within this class
     */
    private void handleAllCapsProperty(String value) {
    }

    /*
     * Handler routine of the hidden property for all containers
     */
    private void handleHiddenProperty(OutputElementType element, String value,
            Object hint) {

        Segment seg = null;
        Text text = null;
        Heading heading = null;
        Table table = null;

        boolean val = false;

        val = value.equalsIgnoreCase("true");

        if (!val) {
            return;
        }

        Stack<PdfElement> contextStack = getContextStack();

        if (hint != null) {
            TextInfo textInfo = null;
            PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
            if (pdfStyleForText != null) {
                textInfo = pdfStyleForText.textInfo;
                textInfo.setRenderingMode(RenderingMode.InvisibleText);
                removePropertyFromCloneFormat(pdfStyleForText,
                        "hidden");
            }
        } else {
            if (contextStack.size() > 0) {
                if (contextStack.peek().type.equals(PDF_TEXT) ||
                		contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                    text = (Text) contextStack.peek().pdfElementBase;
                    text.getTextInfo().setRenderingMode(
                            RenderingMode.InvisibleText);
                    if (formatsStack.size() > 0 && contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("hidden",
                        	new Value("", value)));
                    }
                } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
                    seg = (Segment) contextStack.peek().pdfElementBase;
                    seg.getTextInfo().setRenderingMode(
                            RenderingMode.InvisibleText);
                } else if (contextStack.peek().type.equals(PDF_HEADING)) {
                    heading = (Heading) contextStack.peek().pdfElementBase;
                    heading.getTextInfo().setRenderingMode(
                            RenderingMode.InvisibleText);
                } else if (contextStack.peek().type.equals(PDF_TABLE)) {
                    table = (Table) contextStack.peek().pdfElementBase;
                    table.getDefaultCellTextInfo().setRenderingMode(
                            RenderingMode.InvisibleText);
              } else if (contextStack.peek().type.equals(PDF_CELL)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("hidden",
                        	new Value("", value)));
                	}
                } else if (contextStack.peek().type.equals(PDF_ROW)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("hidden",
                        	new Value("", value)));
                	}
                }
            } else if (element.equals(OutputElementType.header) || element.equals(OutputElementType.footer)) {
            	if (formatsStack.size() > 0) {
                    formatsStack.peek().fontFormatInfo.addProperty(new Property("hidden",
                    	new Value("", value)));
            	}
            }
        }
    }

    /*
     * This routine is called only within this class
     */
    private void handleSmallCapsProperty(String value, Object hint) {
    }

    /*
     * This routine is called only within this class
     */
    private void handleEngraveProperty(String value, Object hint) {
    }

    /*
     * This routine is called only within this class
     */
    private void handleEmbossProperty(String value, Object hint) {
    }

    /*
     * This routine is called only within this class
     */
    private void handleOutlineProperty(String value) {
    }

    /*
     * This routine is called only within this class
     */
    private void handleShadowProperty(String value, Object hint) {
    }

    /*
     * Handler routine of the subscript property for all containers
     */
    private void handleSubscriptProperty(OutputElementType element, String value,
            Object hint) {

        if (value.equalsIgnoreCase("true")) {
            float number =  -1.0f * 3.0f;
            Segment seg = null;
            Text text = null;
            Table table = null;
            Cell cell = null;
            Heading heading = null;

            Stack<PdfElement> contextStack = getContextStack();

            if (hint != null) {
                TextInfo textInfo = null;
                PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
                if (pdfStyleForText != null) {
                    textInfo = pdfStyleForText.textInfo;
                    textInfo.setBaseLineOffset(number);
                    removePropertyFromCloneFormat(pdfStyleForText,
                            "subscript");
                }
            } else {
                if (contextStack.size() > 0) {
                    if (contextStack.peek().type.equals(PDF_TEXT)) {
                        text = (Text) contextStack.peek().pdfElementBase;
                        text.getTextInfo().setBaseLineOffset(number);
                    } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
                        seg = (Segment) contextStack.peek().pdfElementBase;
                        seg.getTextInfo().setBaseLineOffset(number);
                        handleTextProperty("subscript", value);
                    } else if (contextStack.peek().type.equals(PDF_HEADING)) {
                        heading = (Heading) contextStack.peek().pdfElementBase;
                        heading.getTextInfo().setBaseLineOffset(number);
                    } else if (contextStack.peek().type.equals(PDF_TABLE)) {
                        table = (Table) contextStack.peek().pdfElementBase;
                        table.getDefaultCellTextInfo().setBaseLineOffset(number);
                   } else if (contextStack.peek().type.equals(PDF_ROW)) {
                    	if (formatsStack.size() > 0) {
                            formatsStack.peek().fontFormatInfo.addProperty(new Property("subscript",
                            	new Value("", value)));
                    	}
                    } else if (contextStack.peek().type.equals(PDF_CELL)) {
                    	if (formatsStack.size() > 0) {
                            formatsStack.peek().fontFormatInfo.addProperty(new Property("subscript",
                            	new Value("", value)));                		
                    	}
                    }

                    // Determine the font size of the script container and use
                    // it as the base
                    float fontSize = getFontSizeForScriptText();
                    if (seg != null) {
                        if (fontSize == 0) {
                            fontSize = (float) seg.getTextInfo().getFontSize();
                        }
                        seg.getTextInfo().setFontSize(
                                (int) ((double) fontSize * 0.7d)); // Set to 70%
                                                                   // of
                                                                   // original
                                                                   // font size
                    } else if (text != null) {
                        if (fontSize == 0) {
                            fontSize = (float) text.getTextInfo().getFontSize();
                        }
                        text.getTextInfo().setFontSize(
                                (int) ((double) fontSize * 0.7d)); // Set to 70%
                                                                   // of
                                                                   // original
                                                                   // font size
                    } else if (table != null) {
                        if (fontSize == 0) {
                            fontSize = (float) table.getDefaultCellTextInfo()
                                    .getFontSize();
                        }
                        table.getDefaultCellTextInfo().setFontSize(
                                (int) ((double) fontSize * 0.7d)); // Set to 70%
                                                                   // of
                                                                   // original
                                                                   // font size
                    } else if (cell != null) {
                        if (fontSize == 0) {
                            fontSize = (float) cell.getDefaultCellTextInfo().getFontSize();
                        }

                        cell.getDefaultCellTextInfo().setFontSize((int) ((double) fontSize * 0.7d)); // Set to 70% of original font size
                    }
                } else if (element.equals(OutputElementType.header) || element.equals(OutputElementType.footer)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("subscript",
                        	new Value("", value)));
                	}
                }
            }
        }
    }

    /*
     * Handle the text line property
     */
    private void handleTextProperty(String name, String value) {
        if (mustSave && formatsStack.size() > 0 && formatsStack.peek().fontFormatInfo != null) {
            formatsStack.peek().fontFormatInfo.addProperty(new Property(name, new Value("", value)));
        }
    }

    /*
     * Handle the paragraph property
     */
    private void handleParagraphProperty(String name, String value) {
        if (mustSave && formatsStack.size() > 0 && formatsStack.peek().paragraphFormatInfo != null) {
            formatsStack.peek().paragraphFormatInfo.addProperty(new Property(name, new Value("", value)));
        }
    }

    /*
     * Handle the image property
     */
    private void handleImageProperty(String name, String value) {
        if (mustSave && formatsStack.size() > 0 && formatsStack.peek().imageFormatInfo != null) {
            formatsStack.peek().imageFormatInfo.addProperty(new Property(name, new Value("", value)));
        }
    }

    /*
     * Handler routine of the superscript property for all containers
     */
    private void handleSuperscriptProperty(OutputElementType element, String value,
            Object hint) {

        if (value.equalsIgnoreCase("true")) {
            float baselineOffset =  4.0f;
            Segment seg = null;
            Text text = null;
            Table table = null;
            Cell cell = null;
            Heading heading = null;

            Stack<PdfElement> contextStack = getContextStack();

            if (hint != null) {
                TextInfo textInfo = null;
                PdfStyleForText pdfStyleForText = (PdfStyleForText) hint;
                if (pdfStyleForText != null) {
                    textInfo = pdfStyleForText.textInfo;
                    textInfo.setBaseLineOffset(baselineOffset);
                    removePropertyFromCloneFormat(pdfStyleForText,
                            "superscript");
                }
            } else {
                if (contextStack.size() > 0) {
                    if (contextStack.peek().type.equals(PDF_TEXT) || 
                    		contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                        text = (Text) contextStack.peek().pdfElementBase;
                        text.getTextInfo().setBaseLineOffset(baselineOffset);
                        if (formatsStack.size() > 0 && contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                            formatsStack.peek().fontFormatInfo.addProperty(new Property("superscript",
                            	new Value("", value)));
                        }
                    } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
                        seg = (Segment) contextStack.peek().pdfElementBase;
                        seg.getTextInfo().setBaseLineOffset(baselineOffset);
                        handleTextProperty("superscript", value);
                    } else if (contextStack.peek().type.equals(PDF_HEADING)) {
                        heading = (Heading) contextStack.peek().pdfElementBase;
                        heading.getTextInfo().setBaseLineOffset(baselineOffset);
                    } else if (contextStack.peek().type.equals(PDF_TABLE)) {
                        table = (Table) contextStack.peek().pdfElementBase;
                        table.getDefaultCellTextInfo().setBaseLineOffset(baselineOffset);
                  } else if (contextStack.peek().type.equals(PDF_ROW)) {
                    	if (formatsStack.size() > 0) {
                            formatsStack.peek().fontFormatInfo.addProperty(new Property("superscript",
                            	new Value("", value)));
                    	}
                    } else if (contextStack.peek().type.equals(PDF_CELL)) {
                    	if (formatsStack.size() > 0) {
                            formatsStack.peek().fontFormatInfo.addProperty(new Property("superscript",
                            	new Value("", value)));                		
                    	}
                    }

                    // Determine the font size of the script container and use
                    // it as the base
                    float fontSize = getFontSizeForScriptText();
                    if (seg != null) {
                        if (fontSize == 0) {
                            fontSize = (float) seg.getTextInfo().getFontSize();
                        }
                        seg.getTextInfo().setFontSize(
                                (int) ((double) fontSize * 0.7d)); // Set to 70%
                                                                   // of
                                                                   // original
                                                                   // font size
                    } else if (text != null) {
                        if (fontSize == 0) {
                            fontSize = (float) text.getTextInfo().getFontSize();
                        }
                        text.getTextInfo().setFontSize(
                                (int) ((double) fontSize * 0.7d)); // Set to 70%
                                                                   // of
                                                                   // original
                                                                   // font size
                    } else if (table != null) {
                        if (fontSize == 0) {
                            fontSize = (float) table.getDefaultCellTextInfo()
                                    .getFontSize();
                        }
                        table.getDefaultCellTextInfo().setFontSize(
                                (int) ((double) fontSize * 0.7d)); // Set to 70%
                                                                   // of
                                                                   // original
                                                                   // font size
                    } else if (cell != null) {
                        if (fontSize == 0) {
                            fontSize = (float) cell.getDefaultCellTextInfo().getFontSize();
                        }

                        cell.getDefaultCellTextInfo().setFontSize((int) ((double) fontSize * 0.7d)); // Set to 70% of original font size
                    }
                } else if (element.equals(OutputElementType.header) || element.equals(OutputElementType.footer)) {
                	if (formatsStack.size() > 0) {
                        formatsStack.peek().fontFormatInfo.addProperty(new Property("superscript",
                        	new Value("", value)));
                	}
                }
            }
        }
    }

    /*
     * Determine the font size from the container
     */
    private float getFontSizeForScriptText() {
        Stack<PdfElement> contextStack = getContextStack();
        Text textContainer = null;
        float fontSize = 0;
        int size = contextStack.size();

        if (size > 1) {
            int index = 0;
            for (index = size - 2; index >= 0; index--) // Never include the
                                                        // peek item
            {
                PdfElement element = contextStack.get(index);
                if (element.type.equals(PDF_TEXT) ||
                		element.type.equals(PDF_PARAGRAPH)) {
                    textContainer = (Text) element.pdfElementBase;
                    break;
                }
            }

            if (textContainer != null) {
                fontSize = (float) textContainer.getTextInfo().getFontSize();
            }
        }

        if (size == 1) {
            // Determine the property value at the time of the element creation
            fontSize = getFontSizeFromFormat(contextStack.peek().formatInfo);
        }

        if (size == 0 && currentArea.bodyArea.lastPdfParagraph != null) {
            fontSize = getFontSizeFromFormat(currentArea.bodyArea.lastPdfParagraph.formatInfo);
        }

        return fontSize;
    }

    private float getFontSizeFromFormat(FormatInfo format) {
        float fontSize = 0;
        if (format != null) {
            Property propFontSize = PropertyUtils.findPropertyDeep(format, "font size");
            if (propFontSize != null) {
                fontSize = (float) NumberUtils.parseInt(propFontSize.getValue().getRawValue(), 0);
            }
            else {
                String styleName = getInheritedStyleName(format);
                if (styleName != null && styleName.length() != 0) {
                    PdfStyleForText pdfStyleForText = pdfStylesForText.get(styleName);
                    TextInfo textInfo = null;
                    if (pdfStyleForText != null) {
                        textInfo = pdfStyleForText.textInfo;
                    }
                    if (textInfo != null) {
                        fontSize = (float) textInfo.getFontSize();
                    }
                }
            }
        }

        return fontSize;
    }
}
