package com.ibm.rational.rpe.engine.output.driver.word;

import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.Run;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Output driver for Word documents. These handlers apply paragraph, font, table, cell and
 * image properties to the document being built.
 */
public class WordCOMDriver implements IOutputDriver 
{
	private void handleParagraphForegroundColorProperty(String value) {
		
		// Get the color object
		Color color = getColor(value);
		
		try {
			if(color != null) {
				docBuilder.getParagraphFormat().getShading().setForegroundPatternColor(color);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3278", null, e, Messages.getInstance());
		}
	}

	
	private void handleParagraphBackgroundColorProperty(String value) {
		
		// Get the color object
		Color color = getColor(value);
		if(color == null) {
			return;
		}
		
		try {
			docBuilder.getParagraphFormat().getShading().setBackgroundPatternColor(color);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3279", null, e, Messages.getInstance());
		}
	}

	
	// The color is read, but not applied
	private void handleTableBackgroundColorProperty(String value) {
		
		Color color = getColor(value);
		if(color == null) {
			return;
		}
	}

	
	public void handleParagraphAlignmentProperty(OutputElementType element, String value, Object hint) {
		
		int paraAlign = -1;
		
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		
		// Left, right and center alignment of a paragraph is also saved for its images and tables
		boolean propertyCanBeSaved = false;
		if(element == OutputElementType.paragraph && formatsStackCurrent.size() > 0) {
			propertyCanBeSaved = true;
		}
		
		if(value.equalsIgnoreCase("right")) {
			paraAlign = com.aspose.words.ParagraphAlignment.RIGHT;
			if(propertyCanBeSaved) {
				handleImageProperty(formatsStackCurrent, "image alignment", value);
				handleTableProperty(formatsStackCurrent, "table alignment", value);
			}
		} else if(value.equalsIgnoreCase("left")) {
			paraAlign = com.aspose.words.ParagraphAlignment.LEFT;
			if(propertyCanBeSaved) {
				handleImageProperty(formatsStackCurrent, "image alignment", value);
				handleTableProperty(formatsStackCurrent, "table alignment", value);
			}
		} else if(value.equalsIgnoreCase("center")) {
			paraAlign = com.aspose.words.ParagraphAlignment.CENTER;
			if(propertyCanBeSaved) {
				handleImageProperty(formatsStackCurrent, "image alignment", value);
				handleTableProperty(formatsStackCurrent, "table alignment", value);
			}
		} else if(value.equalsIgnoreCase("justify")) {
			paraAlign = com.aspose.words.ParagraphAlignment.JUSTIFY;
		} else if(value.equalsIgnoreCase("distributed")) {
			paraAlign = com.aspose.words.ParagraphAlignment.DISTRIBUTED;
		}
		
		if(paraAlign == -1) {
			return;
		}
		
		if(hint != null) {
			com.aspose.words.Style docStyle = (com.aspose.words.Style)hint;
			docStyle.getParagraphFormat().setAlignment(paraAlign);
		} else {
			docBuilder.getParagraphFormat().setAlignment(paraAlign);
			handleParagraphProperty(formatsStackCurrent, "paragraph alignment", value);
			handleListDetailProperty(formatsStackCurrent, "paragraph alignment", value);
		}
	}

	
	// Ignore
	public void handleParagraphOutlineLevelProperty(String value) {
		return;		
	}

	
	// Shadow of text
	public void handleShadowProperty(OutputElementType element, String value, Object hint) {
		
		if(!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}
		
		boolean val = value.equalsIgnoreCase("true");
		
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		
		if(hint != null) {
			com.aspose.words.Style docStyle = (com.aspose.words.Style)hint;
			docStyle.getFont().setShadow(val);
		} else if(element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)) {
			// Process as a font property
			docBuilder.getFont().setShadow(val);
			handleTextProperty(formatsStackCurrent, "shadow", value);
		} else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)) {
			if(runObject != null) {
				runObject.getFont().setShadow(val);
			}
		} else if(formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("shadow", new Value("", value)));
		}
	}
	
	
	// Outline property
	public void handleOutlineProperty(OutputElementType element, String value, Object hint) {
		
		if(!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = value.equalsIgnoreCase("true");
		
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		
		if(hint != null) {
			com.aspose.words.Style docStyle = (com.aspose.words.Style)hint;
			docStyle.getFont().setOutline(val);
		} else if(element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)) {
			// Process as a font property
			docBuilder.getFont().setOutline(val);
			handleTextProperty(formatsStackCurrent, "outline", value);
		} else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)) {
			if(runObject != null) {
				runObject.getFont().setOutline(val);
			}
		} else if(formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("outline", new Value("", value)));
		}
	}
  
  
	public void handleSmallCapsProperty(OutputElementType element, String value, Object hint) {
		
		if(!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = value.equalsIgnoreCase("true");
		
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		
		if(hint != null) {
			com.aspose.words.Style docStyle = (com.aspose.words.Style)hint;
			docStyle.getFont().setSmallCaps(val);
		} else if(element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)) {
			// Process as a font property
			docBuilder.getFont().setSmallCaps(val);
			handleTextProperty(formatsStackCurrent, "small caps", value);
		} else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)) {
			if(runObject != null) {
				runObject.getFont().setSmallCaps(val);
			}
		} else if(formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("small caps", new Value("", value)));
		}
	}

  
	public void handleStrikethroughProperty(OutputElementType element, String value, Object hint) {
		
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		
		if(hint != null) {
			
			// Set property on style
			com.aspose.words.Style docStyle = (com.aspose.words.Style)hint;
			
			if(value.equalsIgnoreCase("true")) {
				docStyle.getFont().setStrikeThrough(true);
			} else if(value.equalsIgnoreCase("false")) {
				docStyle.getFont().setStrikeThrough(false);
				docStyle.getFont().setDoubleStrikeThrough(false);
			} else if(value.equalsIgnoreCase("double")) {
				docStyle.getFont().setDoubleStrikeThrough(true);
			}
			
		} else if(element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)) {
			
			// Process as a font property
			if(value.equalsIgnoreCase("true")) {
				docBuilder.getFont().setStrikeThrough(true);
			} else if(value.equalsIgnoreCase("false")) {
				docBuilder.getFont().setStrikeThrough(false);
				docBuilder.getFont().setDoubleStrikeThrough(false);
			} else if(value.equalsIgnoreCase("double")) {
				docBuilder.getFont().setDoubleStrikeThrough(true);
			}
			
			handleTextProperty(formatsStackCurrent, "strikethrough", value);
			
		} else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)) {
			
			// Set property on footnote/comment run
			if(runObject != null) {
				if(value.equalsIgnoreCase("true")) {
					runObject.getFont().setStrikeThrough(true);
				} else if(value.equalsIgnoreCase("false")) {
					runObject.getFont().setStrikeThrough(false);
					runObject.getFont().setDoubleStrikeThrough(false);
				} else if(value.equalsIgnoreCase("double")) {
					runObject.getFont().setDoubleStrikeThrough(true);
				}
			}
			
		} else if(element.equals(OutputElementType.table_of_contents)) {

			try {
				com.aspose.words.Style tocStyle = null;
				for( int i=0; i<tocStylesIdentifiers.size(); i++ ){
					tocStyle = doc.getStyles().getByStyleIdentifier(tocStylesIdentifiers.get(i));
					if(tocStyle != null) {
						if(value.equalsIgnoreCase("true")) {
							tocStyle.getFont().setStrikeThrough(true);
						} else if(value.equalsIgnoreCase("false")) {
							tocStyle.getFont().setStrikeThrough(false);
							tocStyle.getFont().setDoubleStrikeThrough(false);
						} else if(value.equalsIgnoreCase("double")) {
							tocStyle.getFont().setDoubleStrikeThrough(true);
						}
					}
				}
			} catch(Exception e) {
				throw new OutputException(Messages.getInstance().getMessage("output.word.error"), e);
			}
			
		} else if (element.equals(OutputElementType.table_of_figures) || element.equals(OutputElementType.table_of_tables)) {
		
			try {
				// Table of figures style
				com.aspose.words.Style tofStyle = doc.getStyles().getByStyleIdentifier(35);
				if(tofStyle != null) {
					if(value.equalsIgnoreCase("true")) {
						tofStyle.getFont().setStrikeThrough(true);
					} else if(value.equalsIgnoreCase("false")) {
						tofStyle.getFont().setStrikeThrough(false);
						tofStyle.getFont().setDoubleStrikeThrough(false);
					} else if(value.equalsIgnoreCase("double")) {
						tofStyle.getFont().setDoubleStrikeThrough(true);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3170", null, e, Messages.getInstance());
			}	
		} else {
			if(formatsStackCurrent.size() > 0) {
				formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("strikethrough", new Value("", value)));
			}
		}
	}
  
  
	public void handleSubscriptProperty(OutputElementType element, String value, Object hint) {
		
		if(!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = value.equalsIgnoreCase("true");
		
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		
		if(hint != null) {
			com.aspose.words.Style docStyle = (com.aspose.words.Style)hint;
			docStyle.getFont().setSubscript(val);
		} else if(element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)) {
			// Process as a font property
			docBuilder.getFont().setSubscript(val);
			handleTextProperty(formatsStackCurrent, "subscript", value);
		} else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)) {
			if(runObject != null) {
				runObject.getFont().setSubscript(val);
			}
		} else if(formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("subscript", new Value("", value)));
		}
	}

  
	public void handleSuperscriptProperty(OutputElementType element, String value, Object hint) {
		
		if(!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = value.equalsIgnoreCase("true");
		
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		
		if(hint != null) {
			com.aspose.words.Style docStyle = (com.aspose.words.Style)hint;
			docStyle.getFont().setSuperscript(val);
		} else if(element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)) {
			// Process as a font property
			docBuilder.getFont().setSuperscript(val);
			handleTextProperty(formatsStackCurrent, "superscript", value);
		} else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)) {
			if(runObject != null) {
				runObject.getFont().setSuperscript(val);
			}
		} else if(formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("superscript", new Value("", value)));
		}		
	}

	
	// Ignore
	public void handleTOCProperty() {
		return;
	}

	
	public void handleTableAlignmentProperty(String value) {
		
		if(value.equalsIgnoreCase("center")) {
			docBuilder.getRowFormat().setAlignment(com.aspose.words.RowAlignment.CENTER);
		} else if(value.equalsIgnoreCase("left")) {
			docBuilder.getRowFormat().setAlignment(com.aspose.words.RowAlignment.LEFT);
		} else if(value.equalsIgnoreCase("right")) {
			docBuilder.getRowFormat().setAlignment(com.aspose.words.RowAlignment.RIGHT);
		}
	}

	
	// Ignore
	public void handleTableHeightProperty(String value) {
		return;
	}

	
	public void handleTableIndentProperty(String value) {
		
		double val = NumberUtils.parseDouble(value, -1);
		if(val < 0 || val > 500) {
			return;
		}
		
		// The indentation is set on the row format
		docBuilder.getRowFormat().setLeftIndent(val);
	}

	
	// Ignore
	public void handleTableWidthProperty(String value) {
		return;
	}

	
	// Ignore
	public void handleTightWrapProperty(String value) {
		return;
	}

	
	public void handleAllCellTextPaddingsProperty(OutputElementType element, String value) {
		
		double padding = NumberUtils.parseDouble(value, -1);
		if(padding < 0) {
			return;
		}
		
		docBuilder.getCellFormat().setTopPadding(padding);
		docBuilder.getCellFormat().setLeftPadding(padding);
		docBuilder.getCellFormat().setRightPadding(padding);
		docBuilder.getCellFormat().setBottomPadding(padding);		
	}

	
	public void handleCellTextTopPadding(OutputElementType element, String value) {
		
		double padding = NumberUtils.parseDouble(value, 0);
		if(padding < 0) {
			return;
		}
		
		docBuilder.getCellFormat().setTopPadding(padding);		
	}

	
	public void handleCellTextLeftPadding(OutputElementType element, String value) {

		double padding = NumberUtils.parseDouble(value, 0);
		if(padding < 0) {
			return;
		}
		
		docBuilder.getCellFormat().setLeftPadding(padding);		
	}

	
	public void handleCellTextRightPadding(OutputElementType element, String value) {

		double padding = NumberUtils.parseDouble(value, 0);
		if(padding < 0) {
			return;
		}
		
		docBuilder.getCellFormat().setRightPadding(padding);		
	}


	public void handleCellTextBottomPadding(OutputElementType element, String value) {

		double padding = NumberUtils.parseDouble(value, 0);
		if(padding < 0) {
			return;
		}
		
		docBuilder.getCellFormat().setBottomPadding(padding);		
	}

	
	public void handleUnderlineColorProperty(OutputElementType element, String value, Object hint) {
		
		// Get the color object
		Color color = getColor(value);
		if(color == null) {
			return;
		}
		
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		
		if(hint != null) {
			com.aspose.words.Style docStyle = (com.aspose.words.Style)hint;
			docStyle.getFont().setUnderlineColor(color);
		} else if(element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)) {
			// Process as a font property
			docBuilder.getFont().setUnderlineColor(color);
		} else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)) {
			if(runObject != null) {
				runObject.getFont().setUnderlineColor(color);
			}
		} else if(formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("underline color", new Value("", value)));
		}
	}

	
	/**
	 * Converts a given underline string into an int holding Word constants
	 * @param value String underline type
	 * @return int Word constant for underline type
	 */
	private int getUnderlineType(String value) {
		
		if(value.equalsIgnoreCase("none") || value.equalsIgnoreCase("false")) {
			return com.aspose.words.Underline.NONE;
		} else if(value.equalsIgnoreCase("single") || value.equalsIgnoreCase("true")) {
			return com.aspose.words.Underline.SINGLE;
		} else if(value.equalsIgnoreCase("words")) {
			return com.aspose.words.Underline.WORDS;
		} else if(value.equalsIgnoreCase("double")) {
			return com.aspose.words.Underline.DOUBLE;
		} else if(value.equalsIgnoreCase("dotted")) {
			return com.aspose.words.Underline.DOTTED;
		} else if(value.equalsIgnoreCase("thick")) {
			return com.aspose.words.Underline.THICK;
		} else if(value.equalsIgnoreCase("dash")) {
			return com.aspose.words.Underline.DASH;
		} else if(value.equalsIgnoreCase("dash long")) {
			return com.aspose.words.Underline.DASH_LONG;
		} else if(value.equalsIgnoreCase("dot dash")) {
			return com.aspose.words.Underline.DOT_DASH;
		} else if(value.equalsIgnoreCase("dot dot dash")) {
			return com.aspose.words.Underline.DOT_DOT_DASH;
		} else if(value.equalsIgnoreCase("wavy")) {
			return com.aspose.words.Underline.WAVY;
		} else if(value.equalsIgnoreCase("dotted heavy")) {
			return com.aspose.words.Underline.DOTTED_HEAVY;
		} else if(value.equalsIgnoreCase("dash heavy")) {
			return com.aspose.words.Underline.DASH_HEAVY;
		} else if(value.equalsIgnoreCase("dash long heavy")) {
			return com.aspose.words.Underline.DASH_LONG_HEAVY;
		} else if(value.equalsIgnoreCase("dot dash heavy")) {
			return com.aspose.words.Underline.DOT_DASH_HEAVY;
		} else if(value.equalsIgnoreCase("dot dot dash heavy")) {
			return com.aspose.words.Underline.DOT_DOT_DASH_HEAVY;
		} else if(value.equalsIgnoreCase("wavy heavy")) {
			return com.aspose.words.Underline.WAVY_HEAVY;
		} else if(value.equalsIgnoreCase("wavy double")) {
			return com.aspose.words.Underline.WAVY_DOUBLE;
		} else {
			return -1;
		}		
	}

	
	public void handleUnderlineProperty(OutputElementType element, String value, Object hint) {

		// Get the underline type
		int val = getUnderlineType(value);
		if(val == -1) {
			return;
		}
		
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		
		if(hint != null) {
			com.aspose.words.Style docStyle = (com.aspose.words.Style)hint;
			docStyle.getFont().setUnderline(val);
		} else if(element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)) {
			// Process as a font property
			docBuilder.getFont().setUnderline(val);
			handleTextProperty(formatsStackCurrent, "underline", value);
		} else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)) {
			if(runObject != null) {
				runObject.getFont().setUnderline(val);
			}
		} else if(element.equals(OutputElementType.table_of_contents)) {			
			try {
				com.aspose.words.Style tocStyle = null;
				for( int i=0; i<tocStylesIdentifiers.size(); i++ ){
					tocStyle = doc.getStyles().getByStyleIdentifier(tocStylesIdentifiers.get(i));
					if(tocStyle != null) {
						tocStyle.getFont().setUnderline(val);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3171", null, e, Messages.getInstance());
				return;
			}			
		} else if (element.equals(OutputElementType.table_of_figures) || element.equals(OutputElementType.table_of_tables)) {
		
			try {
				// Table of figures style
				com.aspose.words.Style tofStyle = doc.getStyles().getByStyleIdentifier(35);
				if(tofStyle != null) {
					tofStyle.getFont().setUnderline(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3172", null, e, Messages.getInstance());
				return;
			}
		} else {
			if(formatsStackCurrent.size() > 0) {
				formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("underline", new Value("", value)));
			}
		}
	}

	
	// Ignore
	public void handleWordSpacingProperty(String value) {
		return;
	}

	
	// Ignore
	public void handleAllImageCropsProperty(String value) {
		return;
	}

	
	// Ignore
	public void handleBottomImageCropProperty(String value) {
		return;
	}

	
	/**
	 * Maps the given value to the corresponding int Word constant for image alignment
	 * @param value String for image alignment
	 * @return int Word constant for image alignment
	 */
	private int getImageAlignment(String value) {
		int imgAlign = -1;
		
		if(value.equalsIgnoreCase("right")) {
			imgAlign = com.aspose.words.ParagraphAlignment.RIGHT;
		} else if(value.equalsIgnoreCase("left")) {	
			imgAlign = com.aspose.words.ParagraphAlignment.LEFT;
		} else if(value.equalsIgnoreCase("center")) {
			imgAlign = com.aspose.words.ParagraphAlignment.CENTER;
		}
				
		return imgAlign;
	}
	
	
	public void handleImageAlignmentProperty(String value) {
		
		if(imageShape == null) {
			return;
		}
		
		int val = getImageAlignment(value);
		if(val != -1) {
			docBuilder.getParagraphFormat().setAlignment(val);	
		}		
	}

	
	// Ignore
	public void handleImageConstrainProportionsProperty(String value) {
		return;
	}

	
	public void handleImageHeightProperty(String value) {
		
		if(imageShape == null) {
			return;
		}
		
		double val = NumberUtils.parseDouble(value, 0);
		if(val > 0) {
			imageShape.setHeight(val);
		}
	}

	
	public void handleImageIndentProperty(String value) {
		
		if(imageShape == null) {
			return;
		}
		
		double val = NumberUtils.parseDouble(value, -1);
		if(val < 0) {
			return;
		}
		
		docBuilder.getParagraphFormat().setLeftIndent(val);
	}

	
	public void handleImageWidthProperty(String value) {

		if(imageShape == null) {
			return;
		}
		
		double val = NumberUtils.parseDouble(value, 0);
		if(val > 0) {
			imageShape.setWidth(val);
		}
	}
	
	
	private Document doc = null;
	private DocumentBuilder docBuilder = null;
	private com.aspose.words.Shape imageShape = null;
	private ArrayList<Integer> tocStylesIdentifiers = new ArrayList<Integer>();
	private Run runObject = null;
}
