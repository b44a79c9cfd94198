package com.ibm.rational.rpe.engine.output.driver.word;
import com.aspose.words.Comment;
import com.aspose.words.CompositeNode;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.Footnote;
import com.aspose.words.FootnoteType;
import com.aspose.words.ListLevel;
import com.aspose.words.Node;
import com.aspose.words.Paragraph;
import com.aspose.words.Run;
import com.aspose.words.Story;
import com.aspose.words.Style;
import com.aspose.words.StyleType;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.util.ArrayList;
import java.util.Stack;

public class WordCOMDriver implements IOutputDriver {
    /////////////////////////////////////////////
    // Members
    /////////////////////////////////////////////
    private Document doc = null;   
    private DocumentBuilder docBuilder = null;
    private Template template = null;
    private int listLevel = 0;
    private boolean firstListDetail = true;
    private OutputSession session = null;
    private Boolean isBidi = false;
    private ArrayList<String> tocStyleNames = new ArrayList<String>();
    private Stack<RowContent> rowContentStack = new Stack<RowContent>();
    private Run runObject = null;
	private boolean documentHasContent = false;
    private Stack<IndentData> indentsDataStack = new Stack<IndentData>();
    private boolean mustWriteDoorsIndentForText = false;
    
    private class IndentData {
        private String firstLineIndent = ""; 
        private String leftIndent = "";         
               
        public IndentData(String firstLineIndent, String leftIndent) {
            this.firstLineIndent = firstLineIndent;
            this.leftIndent = leftIndent;            
        }                  
    }    
      
    boolean previousElementActsLikeAParagraph = false;
    boolean waitingDirectTextChild = true;
     
    private OutputElementType currentElementType = OutputElementType.unknown ;
    private OutputElementType previousElementType = OutputElementType.unknown ;
    private boolean mustSave = false;
    
    private class RowContent {
    	private int cellsNo = 0;
    	public RowContent() {
    	}
    }
        
    /////////////////////////////////////////////
    // Format handling
    ////////////////////////////////////////////
    private void applyStackFormats(Stack<Formats> formatsStackCurrent, OutputElementType elementType) {
    	if(formatsStackCurrent.size() == 0)
    		return;
    	
    	// cell
		if(elementType.equals(OutputElementType.cell)) {
			for(int i=(formatsStackCurrent.size() - 1); i >= 0 ; i--) { 
    			if(formatsStackCurrent.get(i).cellFormatInfo != null && formatsStackCurrent.get(i).elementType.equals(OutputElementType.table)){ // only apply cell formatting if parent tag is table element
    				writeFormatting(elementType, formatsStackCurrent.get(i).cellFormatInfo, null);
    				return;
    			}    			
    		}
		}
		// table
    	else if(elementType.equals(OutputElementType.table)) {
	        for(Formats formats : formatsStackCurrent) {
			    if(formats.tableFormatInfo != null && formats.elementType.equals(OutputElementType.paragraph)) {// only apply table formatting if parent tag is paragraph element
					writeFormatting(elementType, formats.tableFormatInfo, null);
				}					
	        }		
    	}
        // image
	    else if(elementType.equals(OutputElementType.image)) {
	        for(Formats formats : formatsStackCurrent) {
			    if(formats.imageFormatInfo != null && formats.elementType.equals(OutputElementType.paragraph))    // only apply image formatting if parent tag is paragraph element				
					writeFormatting(elementType, formats.imageFormatInfo, null);
	        }		
		}
   	    // list_detail
    	else if(elementType.equals(OutputElementType.list_detail)) {
	        for(Formats formats : formatsStackCurrent) {
                if(formats.listDetailFormatInfo != null)
                    writeFormatting(elementType, formats.listDetailFormatInfo, null);
	        }		    		
    	}
        // list
    	else if(elementType.equals(OutputElementType.list)) {
	        for(Formats formats : formatsStackCurrent) {
                if(formats.listFormatInfo != null)
                    writeFormatting(elementType, formats.listFormatInfo, null);
	        }		    		
    	}
    	// text and hyperlink and field
    	else if(elementType.equals(OutputElementType.text) || elementType.equals(OutputElementType.hyperlink) || elementType.equals(OutputElementType.field))  {
	        for(Formats formats : formatsStackCurrent) {			    
			    if(formats.fontFormatInfo != null)
			    	writeFormatting(elementType, formats.fontFormatInfo, null);

				if(formats.commonFormatInfo != null)
			    	setWordStyle(elementType, formats.commonFormatInfo);
	        }	
    	}
    	// paragraph
    	else if(elementType.equals(OutputElementType.paragraph))  {
	        for(Formats formats : formatsStackCurrent) {	
                if(formats.paragraphFormatInfo != null)
                    writeFormatting(elementType, formats.paragraphFormatInfo, null);				
	        }
    	}		
    }
        
    private void setWordStyle(OutputElementType elementType, FormatInfo format) {
		Property propInheritedStyle = PropertyUtils.findPropertyDeep(format, "style name"); 
		if(propInheritedStyle != null && propInheritedStyle.getValue() != null) {
			String styleName = propInheritedStyle.getValue().getRawValue();   
			if(styleName != null && styleName.length() != 0)
				handleInheritedStyleNameProperty(elementType, styleName, null);				
	   }		
	}
    
    /////////////////////////////////////////////
    // Formatting
    ////////////////////////////////////////////
    /**
     * Start a cell
     * 
     * @param format Encapsulate formatting information
     */
    public void beginCell(FormatInfo format) {       
        try {            
            docBuilder.insertCell();
            resetCellFormatting();
            docBuilder.getParagraphFormat().clearFormatting();	
			if(rowContentStack.size() != 0) {
				RowContent content = rowContentStack.peek();			
				content.cellsNo++;
			}	
            handleCellSpan(session.getTableData().getTable(), session.getTableData().getCell(), session.getTableData().getRow());   		
        }
        catch(Exception e) {
            throw new OutputException(Messages.getInstance().getMessage("output.word.error"), e); //$NON-NLS-1$
        }                

		handleContextFormats(OutputElementType.cell);          
		writeFormatting(OutputElementType.cell, format, null);
        currentElementType = OutputElementType.cell;
        previousElementActsLikeAParagraph = false;
        documentHasContent = true;
    }     
   
      
    private int getFootnoteType(String type) {
		if(type.equals("endnote")) //$NON-NLS-1$
			return FootnoteType.ENDNOTE;
		return FootnoteType.FOOTNOTE;	
	}
         

    /**
     * Start a footnote
     * 
     * @param format Encapsulate formatting information
     */
    public void beginFootnote(FormatInfo format) {   
        if(containerIsHeaderOrFooter()) // none supported in header and footer by aspose     
        	return;
              
        runObject = new Run(doc);   

		currentElementType = OutputElementType.footnote;          
        writeFormatting(OutputElementType.footnote, format, null);  
        documentHasContent = true;  
    }
       
    /**
     * Write a footnote
     * 
     * @param val The value of the footnote
     * @param format Encapsulate formatting information
     */
    public void putFootnote(String val, FormatInfo format) {  
        if(containerIsHeaderOrFooter()) // none supported in header and footer by aspose     
        	return;

        Property propType = PropertyUtils.findPropertyDeep(format, "footnote type"); //$NON-NLS-1$
		Property propInheritedStyleName = PropertyUtils.findPropertyDeep(format, "style name"); //$NON-NLS-1$
		String styleName = null;
		
		if(propInheritedStyleName != null)
			styleName = propInheritedStyleName.getValue().getRawValue();

        Footnote footnote  = null;     
        String  type = null;

		if(propType != null) 
		    type = propType.getValue().getRawValue();
        int footnoteType = 0;
        
        if(type != null && type.length() != 0)
        	footnoteType = getFootnoteType(type);    
                                
        try {
			if(runObject != null) {
				runObject.setText(val);
	            footnote = docBuilder.insertFootnote(footnoteType, ""); //$NON-NLS-1$
	            footnote.getFirstParagraph().getRuns().add(runObject);
				if(isBidi)	            
		            handleBIDI(val, runObject.getFont(), footnote.getFirstParagraph().getParagraphFormat());
			} else {
				 footnote = docBuilder.insertFootnote(footnoteType, val);
				 if(isBidi)
		             handleBIDI(val, footnote.getFont(), footnote.getFirstParagraph().getParagraphFormat());
			}
			
			if(footnote != null && styleName != null && styleName.length() != 0) {
	            Style style = doc.getStyles().get(styleName); 
	            if(style != null && style.getType() == StyleType.PARAGRAPH) {
	                footnote.getParagraphs().get(0).getParagraphFormat().setStyleName(styleName);
	            }
			}
        } 
        catch (Exception e) {
            RPELog.getInstance().logMessage("3201", null, e, Messages.getInstance()); //$NON-NLS-1$
        }           
    }

        
    /**
     * End a footnote
     * 
     * @param format Encapsulate formatting information
     */
    public void endFootnote(FormatInfo format) {
        if(containerIsHeaderOrFooter()) // none supported in header and footer by aspose     
        	return;
                    
        currentElementType = OutputElementType.unknown;
        previousElementType = OutputElementType.footnote;          
         
    }

    private boolean containerIsHeaderOrFooter() {    	
    	Story currentStory = docBuilder.getCurrentStory();
    	int storyType = currentStory.getStoryType();
    	// story types 6 to 11 are the header and footer stories
    	if(storyType == 8 || 
    		   storyType == 6 ||
    		   storyType == 11 ||
    		   storyType == 10 ||
    		   storyType == 9 ||
    		   storyType == 7) {
    		return true;
    	} 
    	return false;
    }


    /**
     * Start a comment
     * 
     * @param format Encapsulate formatting information
     */
    public void beginComment(FormatInfo format) {
    	
        if(containerIsHeaderOrFooter()) // none supported in header and footer by aspose     
        	return;

        runObject = new Run(doc);  
        
	    currentElementType = OutputElementType.comment;               
        writeFormatting(OutputElementType.comment, format, null);                
        documentHasContent = true;
    }
            
    /**
     * Write a comment
     * 
     * @param val The value of the comment
     * @param format Encapsulate formatting information
     */
    public void putComment(String val, FormatInfo format) { 
        if(containerIsHeaderOrFooter()) // none supported in header and footer by aspose     
        	return;


		Property propInheritedStyleName = PropertyUtils.findPropertyDeep(format, "style name"); //$NON-NLS-1$
		String styleName = null;
		
		if(propInheritedStyleName != null)
			styleName = propInheritedStyleName.getValue().getRawValue();
                    
        try {
			Comment comment = new Comment(doc);	
			comment.setAuthor(""); //$NON-NLS-1$
			comment.setInitial(""); //$NON-NLS-1$

			Paragraph para = new Paragraph(doc);
			comment.getParagraphs().add(para);
			if(styleName != null && styleName.length() != 0) {
	            Style style = doc.getStyles().get(styleName);

	            if(style != null && style.getType() == StyleType.PARAGRAPH)	        	
	                comment.getFirstParagraph().getParagraphFormat().setStyleName(styleName);
			}

			if(runObject != null) {
				runObject.setText(val);
				comment.getFirstParagraph().getRuns().add(runObject);
			} else {
				comment.getFirstParagraph().getRuns().add(new Run(doc, val));
			}
			
			// insert the comment after the last of the leading nodes of type 15, not at the paragraph end
			boolean commentInserted = false;
			Node[] nodeCollection = docBuilder.getCurrentParagraph().getChildNodes().toArray();				
	        Node prevNode = null;
	        Node node = null;
	        for(int i = 0 ; i < nodeCollection.length; i++) {
	            node = nodeCollection[i];
	            if(prevNode != null && prevNode.getNodeType() == 15) {
	                if(node.getNodeType() != 15) {
			                docBuilder.getCurrentParagraph().insertAfter(comment, prevNode);
							commentInserted = true;
			                break;
	                }
	            }
	            prevNode = node;
	        }				

			if(!commentInserted) {		
				docBuilder.getCurrentParagraph().appendChild(comment);  
			}
        }
        catch (Exception e) {
            RPELog.getInstance().logMessage("3202", null, e, Messages.getInstance()); //$NON-NLS-1$
        }
    }

        
    /**
     * End a comment
     * 
     * @param format Encapsulate formatting information
     */
    public void endComment(FormatInfo format) {
        if(containerIsHeaderOrFooter()) // none supported in header and footer by aspose     
        	return;
                    
        currentElementType = OutputElementType.unknown;
        previousElementType = OutputElementType.comment;           
    }
        
    
    /**
     *  
     * @param weight The weight of the column
     * @param format Encapsulate formatting information
     */
    public void beginColumn(int weight, FormatInfo format) {            
        // do nothing
    }     
      

    private void handleDOORSIndentsForLists() {
        try {
             int indent = session.getIndent(); 
             if(indent > 0) {
                 int leftIndentVal = 0;
                 int tmpLeftIndent = 0;    
                 int tmpLeftIndentForListsSum = 0;           
                 int firstLineIndentVal = 0;
                 int leftIndentZeroes = 0;
                 
                 if(indentsDataStack.size() > 0) {                                       
                     for(IndentData indentData : indentsDataStack) {
                         
                         try {
                            tmpLeftIndent = Integer.parseInt(indentData.leftIndent);
                            if(tmpLeftIndent == 0)
                                leftIndentZeroes++;
                             
                            leftIndentVal += tmpLeftIndent;                                                         
                         }
                         catch(Exception e) { // left indent val is not only a number but e.g. also like 2*6pt ...
                             tmpLeftIndentForListsSum += 18;
                         }                                
                     }   
                     
                     // first line only the actual IndentData is considered
                     IndentData lastIndentData = indentsDataStack.peek();
                     if(lastIndentData != null) {
                        firstLineIndentVal = NumberUtils.parseInt(lastIndentData.firstLineIndent, 0);
                     }   
                 }
                 
                 if(leftIndentVal == 0 && firstLineIndentVal == 0) {                     
                     indent -=  leftIndentZeroes;               
                     docBuilder.getListFormat().getListLevel().setNumberPosition(18 * (indent + 1));  
                     docBuilder.getListFormat().getListLevel().setTextPosition(18 * (indent + 2)); 
                 }
                 else {
                     leftIndentVal += tmpLeftIndentForListsSum;

                     double numberPos = 0;
                     double textPos = 0;
                     ListLevel listLevel = docBuilder.getListFormat().getListLevel();
                     if(listLevel != null) {
                         numberPos = listLevel.getNumberPosition();
                         textPos = listLevel.getTextPosition();
                     }
                      
                     if(leftIndentVal > 0) {                   
                         docBuilder.getListFormat().getListLevel().setNumberPosition(numberPos + leftIndentVal);  
                         docBuilder.getListFormat().getListLevel().setTextPosition(textPos + leftIndentVal);      
                     }
                     else {
                         docBuilder.getListFormat().getListLevel().setNumberPosition(18 * (indent + 1));  
                         docBuilder.getListFormat().getListLevel().setTextPosition(18 * (indent + 2)); 
                     }

                     if(firstLineIndentVal != 0)
                         docBuilder.getParagraphFormat().setFirstLineIndent(firstLineIndentVal);
                 }
                                         
                 mustWriteDoorsIndentForText = false;
            }
        }
        catch(Exception e) {
            RPELog.getInstance().logMessage("3447", null, e, Messages.getInstance()); //$NON-NLS-1$
        }
        
    }
     
    /**
      * Start a list
      * 
      * @param format Encapsulate formatting information
      */
    public void beginList(FormatInfo format) {        
         listLevel++;
         int listLevelNumber = 0;
         try {           
                            
             //writeln only if no text before
             if(!currentElementType.equals(OutputElementType.text)) {    
                Property propNewLine = PropertyUtils.findPropertyDeep(format, "internal new line"); //$NON-NLS-1$
                if(propNewLine == null || propNewLine.getValue() == null || propNewLine.getValue().getRawValue().equalsIgnoreCase("true")) { //$NON-NLS-1$
                    docBuilder.writeln();                    
                }
             }

             if(listLevel == 1) {
            	 // clear at start of outer list
 	             docBuilder.getParagraphFormat().clearFormatting();                  
             }
   		     
             try {            	 
            	 Style style = doc.getStyles().get("Normal"); //$NON-NLS-1$
            	 if(style != null) 
            		 docBuilder.getParagraphFormat().setStyle(style);	            	 
            	 docBuilder.clearRunAttrs();
             }	
             catch(Exception e) {
	             RPELog.getInstance().logMessage("3138", null, e, Messages.getInstance()); //$NON-NLS-1$
             }

         }
         catch(Exception e) {
             RPELog.getInstance().logMessage("3139", null, e, Messages.getInstance()); //$NON-NLS-1$
         }
         
         try {
             boolean isNumberStyle = getIsNumberDefault(format);
             // apply number or bullet list default format
             ListLevel listLevelObj = docBuilder.getListFormat().getListLevel();
             boolean listLevelWasNull = false;
             if(listLevelObj == null) { // apply default
            	 listLevelWasNull = true;
                 if(isNumberStyle) 
                        docBuilder.getListFormat().applyNumberDefault();
            	 else
                        docBuilder.getListFormat().applyBulletDefault();
             }                  
             else if(listLevel == 1) { // apply default for first level
        		 if(isNumberStyle) 
            	        docBuilder.getListFormat().applyNumberDefault();
            	 else
                        docBuilder.getListFormat().applyBulletDefault();
             }
                                                                
             //DOORS specific: Indentation is stored as property. So considered here.  
             handleDOORSIndentsForLists();    
                  
             if(listLevel > 1 && !listLevelWasNull)
            	 docBuilder.getListFormat().listIndent();	                         
             else if(listLevelWasNull)                                 
            	 for(int i = 1; i < listLevel; i++ ) { // simulate indent inherit of inner lists
                   docBuilder.getListFormat().listIndent();
            	 }

             if(docBuilder.getListFormat().getListLevel() != null) {
 	       		 listLevelNumber = docBuilder.getListFormat().getListLevelNumber();
  	    	     if(listLevelNumber > 0) {                            	    	    	     
   	    	        // for numbering level aspects restart or continue 
 	    		    docBuilder.getListFormat().getListLevel().setRestartAfterLevel(listLevelNumber - 1);
  	       		 } 
             }
         }
         catch(Exception e) {
             RPELog.getInstance().logMessage("3203", null, e, Messages.getInstance()); //$NON-NLS-1$
         }
     
		             
		 handleContextFormats(OutputElementType.list);
	     mustSave = true;             
         writeFormatting(OutputElementType.list, format, null);
         mustSave = false;   
         firstListDetail = true;
         previousElementActsLikeAParagraph = false;
	     currentElementType = OutputElementType.list;
	     documentHasContent = true;
     }

    private boolean isFirstParagraph() {    
    	if (docBuilder.getCurrentParagraph().getCount() > 0) { // having text already
    		Node[] nodeCol = docBuilder.getCurrentParagraph().getChildNodes().toArray();    	
    		if(nodeCol.length > 0) return false;
    	}
    	
    	Node parent = docBuilder.getCurrentParagraph().getParentNode();
    	if(parent == null) return false;
    	
    	if(!parent.isComposite()) return false;

    	CompositeNode composite = (CompositeNode)parent;  	
    	if(composite.getFirstChild() == docBuilder.getCurrentParagraph())
    		return true;
    	return false;    	
    }

    private String getTocItemStyleName(FormatInfo format) {
		if(format == null)
			return null;

		Property prop = PropertyUtils.findPropertyDeep(format, "style name"); //$NON-NLS-1$
		if(prop != null) {
			String styleName = prop.getValue().getRawValue(); 
			if(styleName != null && styleName.length() != 0) {
				for(String stlName : tocStyleNames) {
					if(stlName.equals(styleName) || 
							(new StringBuilder("Heading").append(stlName).toString()).equals(styleName) ||  //$NON-NLS-1$
							(stlName.equals(new StringBuilder("Heading").append(stlName).toString()))) { //$NON-NLS-1$
						return styleName;
					}
				}
			}
		}
		return null;
	}

    private void handleFirstParagraph(FormatInfo format) {
       	String regionNewName = null;
        Property propTargetRegion = PropertyUtils.findPropertyDeep(format, "target region"); //$NON-NLS-1$
    	if(propTargetRegion != null && propTargetRegion.getValue() != null) {
			String regionName  = propTargetRegion.getValue().getRawValue();   // my region name					
			if(regionName != null && regionName.length() != 0) {
				if(session.hasUniqueRegions()) {
					for(OutputSession.RegionData regionData : session.getRegionDataArray()) {
				    	if(regionData.originalName.equals(regionName)) {
				    		if(regionNewName == null)
				    			// it's the first found occurence - then take this new name, 
				    			// but regions after entry may have same name
				    			regionNewName = regionData.newName;
				    		
				    		// check if we have the name of the own region
				    		if(regionData.template == template) {
				    			regionNewName = regionData.newName;				    			
				    			break;
				    		}
				    	}
					}
				}
					
				if(regionNewName != null && regionNewName.length() != 0) {
					try {
				    	docBuilder.writeln();     							    		
				    } catch (Exception e) {
						RPELog.getInstance().logMessage("3140", null, e, Messages.getInstance()); //$NON-NLS-1$
				    }				
				} 
			}
    	}
    }
        
    /**
     * Start a paragraph
     * 
     * @param format Encapsulate formatting information
     */	 
    public void beginParagraph(FormatInfo format) {
    	
		try {    														
			if(!isFirstParagraph()) {
				// no new line when an empty text paragraph is current
				if(!(currentElementType.equals(OutputElementType.text) && docBuilder.getCurrentParagraph().getRuns().getCount() == 0))
					docBuilder.writeln();	        			    	
			} else {
				handleFirstParagraph(format);
			}	    		

			handleParagraphNumberings(format);
			
   	        Style style = doc.getStyles().get("Normal"); //$NON-NLS-1$
	        if(style != null) 
	            docBuilder.getParagraphFormat().setStyle(style);
	        docBuilder.clearRunAttrs();			
        }
        catch(Exception e) {
            RPELog.getInstance().logMessage("3204", null, e, Messages.getInstance()); //$NON-NLS-1$
        }        

		handleContextFormats(OutputElementType.paragraph);
		mustSave = true;
	    writeFormatting(OutputElementType.paragraph, format, null);
	    mustSave = false;
	    
        waitingDirectTextChild = true;
	    currentElementType = OutputElementType.paragraph;		    
	    documentHasContent = true;
	}
    
    /**
     * End a paragraph
     * 
     * @param format Encapsulate formatting information
     */
    public void endParagraph(FormatInfo format) {
        previousElementActsLikeAParagraph = true;
        waitingDirectTextChild = false;
        currentElementType = OutputElementType.unknown;         
        previousElementType = OutputElementType.paragraph;      
		popFromFormatsStack();	        
    }

    /**
     * Start a row
     * 
     * @param format Encapsulate formatting information
     */
    public void beginRow(FormatInfo format) {            
        rowContentStack.push(new RowContent());	    
        try {    
        	// reset the row height
        	docBuilder.getRowFormat().setHeight(0);  
        			
        }
        catch(Exception e) {
        	RPELog.getInstance().logMessage("3446", null, e, Messages.getInstance()); //$NON-NLS-1$
        }                
    	
        handleContextFormats(OutputElementType.row);
		writeFormatting(OutputElementType.row, format, null);      
        currentElementType = OutputElementType.row;
        documentHasContent = true;  
    }
}
