package com.ibm.rational.rpe.engine.output.driver.word;

import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.List;
import com.aspose.words.Paragraph;
import com.aspose.words.Run;
import com.aspose.words.Style;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.engine.output.driver.DriverHelpers;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.driver.StyleManager;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Stack;

public class WordCOMDriver implements IOutputDriver {
	private Document doc = null; //Main Document object
	private DocumentBuilder docBuilder = null; //Helps in populating document content
	private OutputSession session = null; //Represents current publishing session
	private Boolean isBidi = false; //Indicates if it is a bi-directional language.
	private ArrayList<Integer> tocStylesIdentifiers = new ArrayList<Integer>(); //Identifiers of the styles used in creating TOC.
	private Run runObject = null; //Run formatted for footnotes and comments.
	private Stack<HeadingListObj> headingsListsStack = new Stack<HeadingListObj>();
	
	private class HeadingListObj{
		int styleNumber = -1; 
		List list =null;
		
		public HeadingListObj(int styleNumber,List list){
			this.styleNumber = styleNumber;
			this.list = list;
		}
		
	}
	
	private void handleCharacterScaleProperty(OutputElementType element, String value, Object hint){
		int val = NumberUtils.parseInt(value, 0);
		if(val < 33 || val > 200){
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if(hint != null){	
			Style docStyle = (Style) hint;
			docStyle.getFont().setScaling(val);
			return;
		}
		if(element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)){
			docBuilder.getFont().setScaling(val);
		}else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)){
			if(runObject !=null){
				runObject.getFont().setScaling(val);
			}			
		}else if(formatsStackCurrent.size() > 0){
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("character scale", new Value("", value)));									
		}
	}
	
	public void handleCharacterKerningProperty(OutputElementType element, String value, Object hint) {
		int val = NumberUtils.parseInt(value, 0);
		if(val < 8 || val > 72){
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if(hint != null){
			Style docStyle = (Style) hint;
			docStyle.getFont().setKerning(val);
			return;
		}
		if(element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)){
			docBuilder.getFont().setKerning(val);
		}else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)){
			if(runObject !=null){
				runObject.getFont().setKerning(val);
			}			
		}else if(formatsStackCurrent.size() > 0){
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("character kerning", new Value("", value)));									
		}
	}
	
	public void handleCharacterPositionProperty(OutputElementType element, String value, Object hint) {
		double val = NumberUtils.parseDouble(value, -10000);
		if(val < -1500 || val > 1500){
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if(hint != null){
			Style docStyle = (Style) hint;
			docStyle.getFont().setPosition(val);
			return;
		}
		if(element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)){
			docBuilder.getFont().setPosition(val);
		}else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)){
			if(runObject !=null){
				runObject.getFont().setPosition(val);
			}			
		}else if(formatsStackCurrent.size() > 0){
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("character position", new Value("", value)));									
		}
	}
	
	public void handleCharacterSpacingProperty(OutputElementType element, String value, Object hint) {
		double val = NumberUtils.parseDouble(value, -300000);
		if(val == -300000){
			return;
		}
		if(val < -1500){
			val = -1500;
		}
		if(val > 1500){
			val = 1500;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if(hint != null){
			Style docStyle = (Style) hint;
			docStyle.getFont().setSpacing(val);
			return;
		}
		if(element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)){
			docBuilder.getFont().setSpacing(val);
		}else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)){
			if(runObject !=null){
				runObject.getFont().setSpacing(val);
			}			
		}else if(formatsStackCurrent.size() > 0){
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("character spacing", new Value("", value)));									
		}
	}

	public void handleDirectionProperty(String value) {
	}
	public void handleEmbossProperty(OutputElementType element, String value,  Object hint) {
		if(!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")){
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		boolean val = value.equalsIgnoreCase("true"); 
		if(hint !=null){
			Style docStyle = (Style) hint;
			docStyle.getFont().setEmboss(val);
			return;
		}
		if(element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)){
			docBuilder.getFont().setEmboss(val);
			handleTextProperty(formatsStackCurrent,"emboss",value);
		}else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)){
			if(runObject !=null){
				runObject.getFont().setEmboss(val);
			}			
		}else if(formatsStackCurrent.size() > 0){
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("emboss", new Value("", value)));									
		}
	}

	public void handleEngraveProperty(OutputElementType element, String value, Object hint) {
		if(!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")){
			return;
		}
		boolean val = value.equalsIgnoreCase("true");
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if(hint != null){
			Style docStyle = (Style) hint;
			docStyle.getFont().setEngrave(val);
			return;
		}
		if(element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)){
			docBuilder.getFont().setEngrave(val);
			handleTextProperty(formatsStackCurrent,"engrave",value);			
		}else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)){
			if(runObject !=null){
				runObject.getFont().setEngrave(val);
			}			
		}else if(formatsStackCurrent.size() > 0){
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("engrave", new Value("", value)));									
		}
	}
	public void handleFirstLineIndentProperty(String value, Object hint) {
		double indent = NumberUtils.parseDouble(value, -1); 
		if(indent < 0 || indent > 1500){
			return;
		}
		if(hint != null){
			Style docStyle = (Style) hint;
			docStyle.getParagraphFormat().setFirstLineIndent(indent);
		}else{
			docBuilder.getParagraphFormat().setFirstLineIndent(indent);
			handleParagraphProperty(getCurrentFormatsStack(), "first line indent", value);
			handleListDetailProperty(getCurrentFormatsStack(), "first line indent", value);
		}
	}

	private Color getColor(String value){
		Color color = null;
		try{
			color = new Color(Integer.parseInt(value,16)); 			
		}
		catch(Exception e) {
			RPELog.getInstance().logMessage("3156", new String[]{value}, e,Messages.getInstance());
		}
		return color;
	}
	public void handleFontColorProperty(OutputElementType element, String value, Object hint) {
		Color color = getColor(value);
		if(color == null){
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();

		if(hint != null){
			Style docStyle = (Style) hint;
			docStyle.getFont().setColor(color);
			return;
		}
		if (element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)) {
			docBuilder.getFont().setColor(color);
			handleTextProperty(formatsStackCurrent,"font color",value);			
		} else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)){
			if(runObject !=null){
				runObject.getFont().setColor(color);
			}			
		} else if (element != null && element.equals(OutputElementType.table_of_contents)) {
			try {
				Style tocStyle = null;
				for(int i = 0; i < tocStylesIdentifiers.size(); i++){
					tocStyle = doc.getStyles().getByStyleIdentifier(tocStylesIdentifiers.get(i));
					if(tocStyle != null){
						tocStyle.getFont().setColor(color);
					}
				}
			} catch (Exception e) {	
				RPELog.getInstance().logMessage("3157", null, e,Messages.getInstance());			
			}	
		} else if (element != null && (element.equals(OutputElementType.table_of_figures) || element.equals(OutputElementType.table_of_tables))) {
			try {
				Style tofStyle = doc.getStyles().getByStyleIdentifier(35);
				if(tofStyle != null){
					tofStyle.getFont().setColor(color);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3158", null, e,Messages.getInstance());			
			}			
		} else if(formatsStackCurrent.size() > 0){
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("font color", new Value("", value)));						
		}
		if(element != null){
			element.equals(OutputElementType.field);
		}
	}
	public void handleFontFamilyProperty(OutputElementType element, String value, Object hint) {
		if(hint != null){
			Style docStyle = (Style) hint;
			docStyle.getFont().setName(value);
			if(this.isBidi){
				docStyle.getFont().setNameBi(value);
			}
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)) {
			docBuilder.getFont().setName(value);
			if(this.isBidi){
				docBuilder.getFont().setNameBi(value);
			}
			handleTextProperty(formatsStackCurrent,"font family",value);			
		} else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)){
			if(runObject !=null){
				runObject.getFont().setName(value);
				if(this.isBidi){
					runObject.getFont().setNameBi(value);
				}	
			}			
		} else if (element != null && element.equals(OutputElementType.table_of_contents)) {
				 try {
					 Style tocStyle = null;
					for(int i = 0; i < tocStylesIdentifiers.size(); i++){
						 tocStyle = doc.getStyles().getByStyleIdentifier(tocStylesIdentifiers.get(i));
						 if(tocStyle != null){
							 tocStyle.getFont().setName(value);
							 if(this.isBidi){
								 tocStyle.getFont().setNameBi(value);
							 }
						 }
					}
				 } catch (Exception e) {
					 RPELog.getInstance().logMessage("3159", null, e,Messages.getInstance());	
				}				
		} else if (element != null && (element.equals(OutputElementType.table_of_figures) || element.equals(OutputElementType.table_of_tables))) {
			try {
				Style tofStyle = doc.getStyles().getByStyleIdentifier(35);
				if(tofStyle != null){
					tofStyle.getFont().setName(value);
					if(this.isBidi){
						tofStyle.getFont().setNameBi(value);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3160", null, e,Messages.getInstance());
			}				
		}else if(formatsStackCurrent.size() > 0){
			if(element.equals(OutputElementType.cell)){
				Paragraph currentParagraph = docBuilder.getCurrentParagraph();
				if(currentParagraph !=null){
					currentParagraph.getParagraphBreakFont().setName(value);
				}
			}
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("font family", new Value("", value)));
		}		
	}

	public void handleFontSizeProperty(OutputElementType element, String value, Object hint) {
		double size = NumberUtils.parseDouble(value, 0);
		if (size < 1 ){
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if(hint != null){
			Style docStyle = (Style) hint;
			docStyle.getFont().setSize(size);
			if(this.isBidi){
				docStyle.getFont().setSizeBi(size);
			}
			return;
		}
		if (element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)) {
			docBuilder.getFont().setSize(size);
			if(this.isBidi){
				docBuilder.getFont().setSizeBi(size);
			}
			handleTextProperty(formatsStackCurrent,"font size",value);			
		} else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)){
			if(runObject !=null){
				runObject.getFont().setSize(size);
				if(this.isBidi){
					runObject.getFont().setSizeBi(size);
				}	
			}			
		} else if (element != null && element.equals(OutputElementType.table_of_contents)) {
			try {
				Style tocStyle = null;
				for(int i = 0; i < tocStylesIdentifiers.size(); i++){
					tocStyle = doc.getStyles().getByStyleIdentifier(tocStylesIdentifiers.get(i));
					if(tocStyle != null){
						tocStyle.getFont().setSize(size);
						if(this.isBidi){
							tocStyle.getFont().setSizeBi(size);
						}
					}
				}
			} catch (Exception e) {	
				RPELog.getInstance().logMessage("3161", null, e,Messages.getInstance());			
			}
		} else if (element != null && (element.equals(OutputElementType.table_of_figures) || element.equals(OutputElementType.table_of_tables))) {
			try {
				Style tofStyle = doc.getStyles().getByStyleIdentifier(35);
				if(tofStyle != null){
					tofStyle.getFont().setSize(size);
					if(this.isBidi){
						tofStyle.getFont().setSizeBi(size);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3162", null, e,Messages.getInstance());
			}
		} else if(formatsStackCurrent.size() > 0){
			if(element.equals(OutputElementType.cell)){
				Paragraph currentParagraph = docBuilder.getCurrentParagraph();
				if(currentParagraph !=null){
					currentParagraph.getParagraphBreakFont().setSize(size);
				}
			}
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("font size", new Value("", value)));						
		}		
	}

	public void handleHangingIndentProperty(OutputElementType element, String value, Object hint){
		double indent = NumberUtils.parseDouble(value, -1); 
		if(indent < 0 || indent > 1500){
			return;
		}
		double indentNegative = -indent;
		if(hint !=null){
			Style docStyle = (Style)hint;
			docStyle.getParagraphFormat().setFirstLineIndent(indentNegative);
			double  leftIndent = 0d;
			try{
				leftIndent = docStyle.getParagraphFormat().getLeftIndent();
			}catch(IllegalStateException e){//Left indent may not be available for the style.
				RPELog.getInstance().logMessage("3163", null, e,Messages.getInstance());	
			}catch(Exception e){
				RPELog.getInstance().logMessage("3164", null, e,Messages.getInstance());	
			}
			docStyle.getParagraphFormat().setLeftIndent(leftIndent + indent);
		}else{			
			docBuilder.getParagraphFormat().setFirstLineIndent(indentNegative);
			double  leftIndent = 0d; 
			if(!element.equals(OutputElementType.list_detail)){
				docBuilder.getParagraphFormat().setLeftIndent(leftIndent + indent);				
			}else{
				try {
					double numberingPos = docBuilder.getListFormat().getListLevel().getNumberPosition();	
					docBuilder.getParagraphFormat().setLeftIndent(indent + numberingPos);
				} catch (Exception e) {
					RPELog.getInstance().logMessage("3323", null, e,Messages.getInstance());
					return; //Not to include properties of a non-existing list detail.
				}
			}
			handleParagraphProperty(getCurrentFormatsStack(), "hanging indent", value);
			handleListDetailProperty(getCurrentFormatsStack(), "hanging indent", value);			
		}
	}
	
	public void handleHiddenProperty(OutputElementType element, String value, Object hint) {
		if(!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")){
			return;
		}
		boolean val = value.equalsIgnoreCase("true");
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if(hint != null){
			Style docStyle = (Style) hint;
			docStyle.getFont().setHidden(val);
			return;
		}
		if(element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)){
			docBuilder.getFont().setHidden(val);
			handleTextProperty(formatsStackCurrent,"hidden",value);			
		}else if(element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)){
			if(runObject !=null){
				runObject.getFont().setHidden(val);
			}			
		}else if(formatsStackCurrent.size() > 0){
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("hidden", new Value("", value)));									
		}
	}

	private void handleHeadingsList(int styleNumber){
		if(headingsListsStack != null && headingsListsStack.size() > 0){
			HeadingListObj headingList = null;
			int itemsToBeRemoved = 0;
			
			for(int i = headingsListsStack.size()-1;i >= 0;i--){
				headingList = headingsListsStack.get(i);
				if(headingList !=null){
					if(headingList.styleNumber <= styleNumber){
						break;
					}
					itemsToBeRemoved++;
				}
			}
			
			for(int i=0;i<itemsToBeRemoved;i++){
				headingsListsStack.pop();
			}
						
			if(headingList !=null){
				List list = headingList.list;
				if(list !=null){
					try {				
						docBuilder.getListFormat().setList(list);
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			}						
		}else{
			return;
		}

	}
	
	public void handleInheritedStyleNameProperty(OutputElementType element,	String value, Object hint) {
		//Check for template style having same name.
		try{
			Style style = doc.getStyles().get(value);
			if(style !=null){	
				docBuilder.clearRunAttrs();
				if(style.getType() == 2){//Character style
					docBuilder.getFont().setStyleName(value);
				}
				else if(style.getType() == 1){//Paragraph style
					docBuilder.getParagraphFormat().setStyleName(value);
				}
				handleCommonProperty(getCurrentFormatsStack(), "style name", value);	
				return;
			}else{//For numbered heading styles
				int styleNumber = NumberUtils.parseInt(value, 0);
				if(styleNumber > 0){
					styleNumber = styleNumber + session.getHeadingLevelOffset();//For heading level offset
					String styleName = "Heading " + String.valueOf(styleNumber);
					Style styleNumbered = doc.getStyles().get(styleName);
					if(styleNumbered !=null){
						docBuilder.getParagraphFormat().setStyleName(styleName);	
						handleHeadingsList(styleNumber);
						return;
					}
				}
			}
			StyleManager.StyleObject styleObject = session.getStyleManager().getStyle(value);
			if(styleObject ==null){
				return;
			}
			if(styleObject.getType() !=null && styleObject.getType().equals("paragraph")){
				if(element.equals(OutputElementType.text)){					
					DriverHelpers.parseFormat(element, styleObject.getFormatInfo(), this, hint);
				}	
			}else{
				DriverHelpers.parseFormat(element, styleObject.getFormatInfo(), this, hint);				
			}
		} catch(Exception e) {
			RPELog.getInstance().logMessage("3263", new String[]{value}, e,Messages.getInstance());
		}
	}

	public void handleInheritedStyleTypeProperty(String value) {
	}

	public void handleInsideMirrorIndentProperty(String value) {
	}

	public void handleOutsideMirrorIndentProperty(String value) {
	}
	
}
