package com.ibm.rational.rpe.engine.output.driver.pdf;

import com.aspose.pdf.elements.Cell;
import com.aspose.pdf.elements.Heading;
import com.aspose.pdf.elements.HyperLink;
import com.aspose.pdf.elements.HyperLinkToLocalPdf;
import com.aspose.pdf.elements.MarginInfo;
import com.aspose.pdf.elements.PdfElementBase;
import com.aspose.pdf.elements.Row;
import com.aspose.pdf.elements.Section;
import com.aspose.pdf.elements.Segment;
import com.aspose.pdf.elements.Table;
import com.aspose.pdf.elements.Text;
import com.aspose.pdf.elements.TextInfo;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

public class PdfDriver implements IOutputDriver
{						
	private OutputSession session = null;
	private Area currentArea = new Area();
	/*Also saves a map with the name of the pdf style and the level associated to it (for TOC)*/
	private Map<String, String> styleNamesAndLevels = new HashMap<String, String>();
	
	private String HEADER = "header";
	private String BODY = "body";
	
	private String PDF_TEXT = "pdf text";
	private String PDF_PARAGRAPH = "pdf paragraph";
	private String PDF_SEGMENT = "pdf segment";
	private String PDF_ROW = "pdf row";
	private String PDF_TABLE = "pdf table";
	private String PDF_CELL = "pdf cell";
	private String PDF_HEADING = "pdf heading";
	
		
	/*Formatting of toc, tot and tof*/
	private Section defSectionTOC = null;
	private TextInfo tocTextInfoFormatting = new TextInfo();
	private TextInfo totTextInfoFormatting = new TextInfo();
	private TextInfo tofTextInfoFormatting = new TextInfo();
	private boolean paragraphIsTocItem = false;
	private boolean textIsTocItem = false;
	
    private static final Random random = new Random();
    
    private boolean mustSave = false;    
    
    private Stack<IndentData> indentsDataStack = new Stack<IndentData>();
    
    private class IndentData
    {
    	private String firstLineIndent = "";
    	private String leftIndent = "";
    	
    	public IndentData(String firstLineIndent, String leftIndent)
    	{
    		this.firstLineIndent = firstLineIndent;
    		this.leftIndent = leftIndent;
    	}
    }
    
    private Text textInToc = null;    
    
    //ContextStack-related auxiliar objects
    private Stack<Formats> formatsStack = new Stack<Formats>();
    
    
    /**
     * Saves the TextInfo, the MarginInfo and the format of a PdfElement
     *
     */
    private class PdfStyleForText
    {
    	TextInfo textInfo = null;
    	MarginInfo marginInfo = null;
    	Feature formatInfo = null;
    	
    	public PdfStyleForText(TextInfo textInfo, MarginInfo marginInfo, Feature formatInfo)
    	{
    		this.textInfo = textInfo;
    		this.marginInfo = marginInfo;
    		this.formatInfo = formatInfo.copyFeature();    		
    	}
    }
    private Map<String, PdfStyleForText> pdfStylesForText = new HashMap <String, PdfStyleForText> ();
    
    /**
     * Clas designed for storing PdfElements including the class type
     *
     */
    private class PdfElement
    {		
		private PdfElementBase pdfElementBase = null;
		private String type = null;	
		private FormatInfo formatInfo = null;
		
		public PdfElement(PdfElementBase pdfElementBase, FormatInfo formatInfo, String type)
		{			
			this.type = type;			
			this.pdfElementBase = pdfElementBase;
			this.formatInfo = formatInfo;
		}		
	}    
        
    
    private static class Heading1Style
    {
    	private static float fontSize = 16;
    	private static String fontFamily = "Arial";
    	private static boolean bold = true;
    	private static boolean italic = false;
    }
    private static class Heading2Style
    {
    	private static float fontSize = 14;
    	private static String fontFamily = "Arial";
    	private static boolean bold = false;
    	private static boolean italic = true;
    }
    private static class Heading3Style
    {
    	private static float fontSize = 13;
    	private static String fontFamily = "Arial";
    	private static boolean bold = true;
    	private static boolean italic = false;
    }
    private static class Heading4Style
    {
    	private static float fontSize = 14;
    	private static String fontFamily = "Times New Roman";
    	private static boolean bold = true;
    	private static boolean italic = false;
    }
    private static class Heading5Style
    {
    	private static float fontSize = 13;
    	private static String fontFamily = "Times New Roman";
    	private static boolean bold = true;
    	private static boolean italic = true;
    }
    private static class Heading6Style
    {
    	private static float fontSize = 11;
    	private static String fontFamily = "Times New Roman";
    	private static boolean bold = true;
    	private static boolean italic = false;
    }
    private static class Heading7Style
    {
    	private static float fontSize = 12;
    	private static String fontFamily = "Times New Roman";
    	private static boolean bold = false;
    	private static boolean italic = false;
    }
    private static class Heading8Style
    {
    	private static float fontSize = 12;
    	private static String fontFamily = "Times New Roman";
    	private static boolean bold = false;
    	private static boolean italic = true;
    }
    private static class Heading9Style
    {
    	private static float fontSize = 11;
    	private static String fontFamily = "Arial";
    	private static boolean bold = false;
    	private static boolean italic = false;
    }
    
    
    /**
     * When using the DOORS HTML input, the indentations are sent as indent and /indent tags. Since we are working with different indent levels, each one with a different indent size,
     * this function applies the resulting indentation to a Text or Heading.
     */
    private void applyDOORSIndents(int indentNumber, PdfElementBase pdfElementBase, String type, float offsetIndent)
    {
    	if (pdfElementBase == null)
    		return;
		
    	int leftIndentVal = 0;		
    	int tmpLeftIndentVal = 0;
    	int tmpLeftIndentSum = 0;
		int firstLineIndentVal = 0;
		
		Text   text = null;
		Heading heading = null;
		
		
		if (type.equals(PDF_TEXT))
		{
			text = (Text) pdfElementBase;
		}
		else if (type.equals(PDF_HEADING))
		{
			heading = (Heading) pdfElementBase;		    
		}
		
		
		int leftIndentZeroes = 0;
		
		/**
		 * Indent levels whose left indent is 0 are counted in leftIndentZeroes, so that they are
		 * subtracted from indentNumber below.
		 */
    	if (indentsDataStack.size() > 0)    	
    	{
    		for (IndentData indentData : indentsDataStack)
    		{
    			try
    			{
	    			//First try conversion
	    			tmpLeftIndentVal  = Integer.parseInt(indentData.leftIndent);
	    			//If it goes here, conversion is valid
	    			if (tmpLeftIndentVal == 0)
	    				leftIndentZeroes++;
	    			leftIndentVal += tmpLeftIndentVal;
    			} 
    			catch (Exception e)
    			{
    				//The value is not a plain number (e.g. expressed in cm, mm, etc.), so 20 is added to tmpLeftIndentSum instead
    				tmpLeftIndentSum += 20;
    			}
			}
    			    		
    		IndentData indentData = indentsDataStack.peek();
    		if (indentData != null)
    		{
    			//If value is formatted as number, everything is correct, if not, the value will be handled as 0    			
    			firstLineIndentVal = NumberUtils.parseInt(indentData.firstLineIndent, 0);    			    			
    		}
    	}

    	/**
    	 * If there is a leftIndent or a firstLineIndent, they are applied directly.
    	 * Otherwise the indentation is taken from the indent level count.
    	 */
    	if (leftIndentVal != 0 || firstLineIndentVal != 0)    	
    	{
    		leftIndentVal += tmpLeftIndentSum;
    		
    		if (firstLineIndentVal != 0)
    		{
    	    	if (text != null)
    	    	{
        			text.setFirstLineIndent (firstLineIndentVal);        			
    	    	}
    	    	else if (heading != null)
    	    	{
    	    		heading.setFirstLineIndent(firstLineIndentVal);
    	    	}
    		}
    		if (leftIndentVal != 0)
    		{
    	    	if (text != null)
    	    	{
    	    		text.getMargin().setLeft(leftIndentVal);
    	    	}
    	    	else if (heading != null)
    	    	{
    	    		heading.getMargin().setLeft(leftIndentVal);
    	    	}
    		}
    	}
    	else
    	{
    		indentNumber -= leftIndentZeroes;
    		 
    		if (text != null)
    		{
    			text.getMargin().setLeft(offsetIndent + indentNumber * 20);
    		}
    		else if (heading != null)
    		{
    			heading.getMargin().setLeft(offsetIndent + indentNumber * 20);    		    		
    		}
    	}    	
    }        
    
    
	public void beginText(FormatInfo format)
	{
		textIsTocItem = false;		
		Cell cellContainer = null;
		Table tableContainer = null;
		Row rowContainer = null;
		Text textLastParagraph = null;
		Heading headingLastParagraph = null;
		Stack<PdfElement> contextStack = getContextStack();				
		int size = contextStack.size();		
		int indent = 0;
		float leftMargin = 0;
		if (size > 0)
		{
			int index = 0;
			PdfElement element = null;
			for (index = size - 1; index >= 0; index--)
			{
				element = contextStack.get(index);
				
				//gets closer cell container, row container and table's.				
				if (element.type.equals(PDF_CELL))
				{				
					cellContainer = (Cell) element.pdfElementBase;				
				}
				if (element.type.equals(PDF_ROW))
				{				
					rowContainer = (Row) element.pdfElementBase;				
				}
				if (cellContainer != null && //if there is cell
				    rowContainer != null && //if there is row
				    element.type.equals(PDF_TABLE))
				{				
					tableContainer = (Table) element.pdfElementBase;				
					break;/*gets first table*/				
				}
			}						
		}				
		
		if (currentArea.bodyArea.lastPdfParagraph != null)
		{
			if (currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_PARAGRAPH) || currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_TEXT))
			{				
				textLastParagraph = (Text) currentArea.bodyArea.lastPdfParagraph.pdfElementBase;
			}
			else if (currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_HEADING))
			{
				headingLastParagraph = (Heading) currentArea.bodyArea.lastPdfParagraph.pdfElementBase;				
			}
		}				
		
		String styleName = getInheritedStyleName(format);
		TextInfo textInfo = null;
		
		int styleNumber = 0;
		
		if (styleName != null)
		{
			/*Try to apply a predefined PdfStyle*/
			PdfStyleForText pdfStyleForText = pdfStylesForText.get(styleName);
			if (pdfStyleForText != null)
			{
				textInfo = pdfStyleForText.textInfo;
			}
			
			
			/*This part allows applying a PdfStyle not defined in DOORS, i.e. Heading 1, Heading 6, etc.**/
			if (pdfStyleForText == null)
			{
				styleNumber = NumberUtils.parseInt(styleName, 0);
				if (styleNumber > 0)			
				{
					textInfo = new TextInfo();
					handleInternalHeadingStyle(textInfo, styleNumber);				
				}
			}
		}
				
		/*TOC*/
		int levelInToc = 0;
		if (styleName != null)
		{
			String level = styleNamesAndLevels.get(styleName);
			if (level != null)
			{
				levelInToc = NumberUtils.parseInt(level, 0);
			}
		}
		if (levelInToc > 0) 
		{
			textIsTocItem = true;
		}
		
		/**
		 * A new Text is created when there is no previous paragraph, or when a TOC item starts
		 * after a paragraph that is not a TOC item.
		 */
		if (textLastParagraph == null && headingLastParagraph == null || (textLastParagraph != null && textIsTocItem && !paragraphIsTocItem))
		{			
			Text text = null;
			Segment segment = null;
			if (currentArea.currentZoneInArea.equals(BODY))
			{
				text = new Text(currentArea.bodyArea.section);
				if (cellContainer != null)
				{
					if (tableContainer != null)
					{
						text = new Text(tableContainer);
					}
					cellContainer.getParagraphs().add(text);
				}
				else
				{
					currentArea.bodyArea.section.getParagraphs().add(text);									
				}
				segment = new Segment(text, "");
				text.getSegments().add(segment);
			}
			else if (currentArea.currentZoneInArea.equals(HEADER))
			{
				text = new Text(currentArea.headerArea.header);			
				if (cellContainer != null)
				{				
					if (tableContainer != null)
					{
						text = new Text(tableContainer);
					}
					cellContainer.getParagraphs().add(text);
				}
				else
				{
					currentArea.headerArea.header.getParagraphs().add(text);
				}
				segment = new Segment(text, "");
				text.getSegments().add(segment);
			}
			else
			{
				text = new Text(currentArea.footerArea.footer);
				if (cellContainer != null)
				{			
					if (tableContainer != null)
					{				
						text = new Text(tableContainer);				
					}
					cellContainer.getParagraphs().add(text);
				}
				else
				{
					currentArea.footerArea.footer.getParagraphs().add(text);
				}
				segment = new Segment(text, "");
				text.getSegments().add(segment);			
			}
			if (text != null)
			{	
				if ((indent = session.getIndent()) > 0)
				{				
					applyDOORSIndents(indent, text, PDF_TEXT, 0);
				}
				if (styleNumber > 0)
				{					
					styleNumber += session.getHeadingLevelOffset();
					handleInternalHeadingStyle(text.getTextInfo(), styleNumber);
				}
				handleUnicode(text, PDF_TEXT);
				PdfElement pdfTextElement = new PdfElement(text, format, PDF_TEXT);					
				contextStack.push(pdfTextElement);					
				int contextStackFormatsSize = formatsStack.size();					
				handleContextFormats(OutputElementType.paragraph);				
				if (formatsStack.size() - 1 == contextStackFormatsSize)				
				{										
					popFromFormatsStack();
				}
				contextStack.pop();
				PdfElement pdfSegmentElement = new PdfElement(segment, format, PDF_SEGMENT);
				contextStack.push(pdfSegmentElement);				
				setLastPdfParagraph(pdfTextElement);					
			}
		}
		else
		{
			if (textLastParagraph != null)
			{				
				if ((indent = session.getIndent()) > 0)
				{					
					//check if it is a first line
					if (textLastParagraph.getSegments().size() == 1 && textLastParagraph.getSegments().getAt(0).getContent().length() == 0 ||
				        textLastParagraph.getSegments().size() == 2 && textLastParagraph.getSegments().getAt(0).getContent().length() == 0 && textLastParagraph.getSegments().getAt(1).getContent().length() == 0
					   )
					{			
						leftMargin = textLastParagraph.getMargin().getLeft();
						applyDOORSIndents(indent, textLastParagraph, PDF_TEXT, leftMargin);
					}
				}	
				Segment seg = new Segment(textLastParagraph, "");
				textLastParagraph.getSegments().add(seg);
				contextStack.push(new PdfElement(seg, format, PDF_SEGMENT));
			}
			else if (headingLastParagraph != null)
			{
				if ((indent = session.getIndent()) > 0)
				{			
					applyDOORSIndents(indent, headingLastParagraph, PDF_HEADING, 0);
				}			
				Segment seg = new Segment(headingLastParagraph, "");
				headingLastParagraph.getSegments().add(seg);
				contextStack.push(new PdfElement(seg, format, PDF_SEGMENT));
			}
		}			
			
		handleContextFormats(OutputElementType.text);		
		
		//segments are added with empty content here and filled later in putText
		mustSave = true;
		writeFormatting(OutputElementType.text, format, null);
		mustSave = false;	
	}
	
	
	private void handleInternalHeadingStyle(TextInfo textInfo, int styleNumber)
	{
		if (styleNumber == 1)
		{
			textInfo.setFontName  (Heading1Style.fontFamily);
			textInfo.setFontSize  (Heading1Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading1Style.bold    );
			textInfo.setTrueTypeItalic(Heading1Style.italic  );						
		}
		else if (styleNumber == 2)
		{
			textInfo.setFontName  (Heading2Style.fontFamily);
			textInfo.setFontSize  (Heading2Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading2Style.bold    );
			textInfo.setTrueTypeItalic(Heading2Style.italic  );						
		}
		else if (styleNumber == 3)
		{
			textInfo.setFontName  (Heading3Style.fontFamily);
			textInfo.setFontSize  (Heading3Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading3Style.bold    );
			textInfo.setTrueTypeItalic(Heading3Style.italic  );						
		}
		else if (styleNumber == 4)
		{
			textInfo.setFontName  (Heading4Style.fontFamily);
			textInfo.setFontSize  (Heading4Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading4Style.bold    );
			textInfo.setTrueTypeItalic(Heading4Style.italic  );						
		}
		else if (styleNumber == 5)
		{
			textInfo.setFontName  (Heading5Style.fontFamily);
			textInfo.setFontSize  (Heading5Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading5Style.bold    );
			textInfo.setTrueTypeItalic(Heading5Style.italic  );						
		}
		else if (styleNumber == 6)
		{
			textInfo.setFontName  (Heading6Style.fontFamily);
			textInfo.setFontSize  (Heading6Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading6Style.bold    );
			textInfo.setTrueTypeItalic(Heading6Style.italic  );						
		}
		else if (styleNumber == 7)
		{
			textInfo.setFontName  (Heading7Style.fontFamily);
			textInfo.setFontSize  (Heading7Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading7Style.bold    );
			textInfo.setTrueTypeItalic(Heading7Style.italic  );						
		}
		else if (styleNumber == 8)
		{
			textInfo.setFontName  (Heading8Style.fontFamily);
			textInfo.setFontSize  (Heading8Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading8Style.bold    );
			textInfo.setTrueTypeItalic(Heading8Style.italic  );						
		}
		else if (styleNumber == 9)
		{
			textInfo.setFontName  (Heading9Style.fontFamily);
			textInfo.setFontSize  (Heading9Style.fontSize  );
			textInfo.setTrueTypeBold  (Heading9Style.bold    );
			textInfo.setTrueTypeItalic(Heading9Style.italic  );						
		}
	}	
    
    /**
     * Provides a unique name, used for naming TOC anchors.
     * @return A String with an unique name for every call of this function
     */
    private String getTempName()    
    {    	
        return System.currentTimeMillis() + "_" + random.nextInt();
    }
    
    
    /**
     * Formats the segment which will have text used in TOC
     * @param segment
     */
    private void setTocItemFormatting(Segment segment)
    {    
    	if (tocTextInfoFormatting != null)
    	{
    		segment.setTextInfo(tocTextInfoFormatting);
    	}
    }  
    private void setTotItemFormatting(Segment segment)
    {
    	if (totTextInfoFormatting != null)
    	{
    		segment.setTextInfo(totTextInfoFormatting);
    	}
    }
    private void setTofItemFormatting(Segment segment)
    {
    	if (tofTextInfoFormatting != null)
    	{
    		segment.setTextInfo(tofTextInfoFormatting);
    	}
    }
    
    
    /**
     * Based on the stylename, provides a string with as many 4 spaces indentations as stylename minus 1 (since it is a paragraph within toc).
     */
    private String getTocIndent(FormatInfo format)
    {
    	String indent = "";
    	if (format != null)
    	{
    		Property propStyleName = PropertyUtils.findPropertyDeep(format, "style name");
    		if (propStyleName != null)
    		{    			
    			String styleName = propStyleName.getValue().getRawValue();    			
    			if (styleName != null && styleName.length() != 0)
    			{
    				int styleNumber = NumberUtils.parseInt(styleName, 0);
    				for (int i = 0; i < styleNumber - 1; i++)
    				{
    					indent = indent + "    ";
    				}
    				return indent;
    			}
    		}    		
    	}
    	return indent;
    }

    /**
     * Puts str val into the element on top of the context stack: a Segment gets it as content, a Text or Heading gets a new Segment containing it.
     * TOC items are also added, as hyperlinks, to the TOC section.
     */
	public void putText(String val, FormatInfo format)
	{				
		
		String tocHyperlink = null;
		HyperLink link = null;		
		
		if (textIsTocItem)
		{
			if (defSectionTOC != null)
			{
				tocHyperlink = "toc_" + getTempName();
				link = new HyperLinkToLocalPdf(tocHyperlink);
				textInToc = new Text(defSectionTOC, getTocIndent(format));
				handleUnicode(textInToc, PDF_TEXT);					
				Segment seg1 = textInToc.getSegments().add(val);					
				seg1.setHyperLink(link);					
											
				defSectionTOC.getParagraphs().add(textInToc);
				setTocItemFormatting(seg1);
			}
		}
		else if (paragraphIsTocItem && !textIsTocItem)
		{
			if (defSectionTOC != null && textInToc!= null)
			{
				tocHyperlink = "toc_" + getTempName();
				link = new HyperLinkToLocalPdf(tocHyperlink);
				
				//Assuming the previous anchor to href the complete row of the toc
				if (textInToc.getSegments().size() == 2)
				{
					textInToc.getSegments().getAt(1).setHyperLink(link);
				}
				Segment seg1 = textInToc.getSegments().add(val);
				seg1.setHyperLink(link);
				
				setTocItemFormatting(seg1);
			}
		}
		
		Stack<PdfElement> contextStack = getContextStack();
	        
		int size = contextStack.size();
		if (size == 0)
		{
			return;			
		}
		if (contextStack.peek().type.equals(PDF_TEXT) || contextStack.peek().type.equals(PDF_PARAGRAPH))
		{	
			Text text = (Text) contextStack.peek().pdfElementBase;
			if (text != null)
			{
				Segment segment = new Segment(text, val);
				if (tocHyperlink != null)
				{
					segment.setID(tocHyperlink);
				}
				text.getSegments().add(segment);
			}			
		}
		else if (contextStack.peek().type.equals(PDF_SEGMENT))
		{
			Segment seg = (Segment)contextStack.peek().pdfElementBase;
			if (tocHyperlink != null)
			{
				seg.setID(tocHyperlink);
			}
			seg.setContent(val);			
		}
		else if (contextStack.peek().type.equals(PDF_HEADING))
		{
			Heading heading = (Heading) contextStack.peek().pdfElementBase;
			if (heading != null)
			{
				Segment segment = new Segment(heading, val);
				if (tocHyperlink != null)
				{
					segment.setID(tocHyperlink);
				}
				heading.getSegments().add(segment);
			}
		}
		textIsTocItem = false;
	}
	
	/**
	 * Ends the current text. If its style has a TOC level, the last paragraph and the TOC paragraph flag are reset.
	 * @param format - FormatInfo for the text to end
	 */	
	public void endText(FormatInfo format)
	{
		/*TOC*/
		String styleName = getInheritedStyleName(format);
		int levelInToc = 0;
		if (styleName != null)
		{
			String level = styleNamesAndLevels.get(styleName);
			if (level != null)
			{
				levelInToc = NumberUtils.parseInt(level, 0);
			}
		}
		if (levelInToc > 0) 
		{
			setNullLastPdfParagraph();
			if (paragraphIsTocItem)
			{
				paragraphIsTocItem = false;
			}
		}		
			
		popFromStack();
		popFromFormatsStack();
	}
	
	/*
	 * If the last body paragraph has only empty segments, a segment with a single space is appended to it.
	 */
    private void solveLastEmptyParagraph()
    {
    	if (currentArea.bodyArea.lastPdfParagraph != null)
		{
			Text previousParagraph = (Text) currentArea.bodyArea.lastPdfParagraph.pdfElementBase; 
			if (previousParagraph != null)
			{
				boolean isEmpty = true;
				int size = previousParagraph.getSegments().size(); 												
				for (int i = 0; i < size; i++)							
				{								
					//if there is at least one segment with something, then the paragraph is not empty
					if (!previousParagraph.getSegments().getAt(i).getContent().equals(""))								
					{			
						isEmpty = false;
						break;				
					}							
				}
				
				if (isEmpty)
				{
					previousParagraph.getSegments().add(new Segment(previousParagraph, " "));
				}	
				return;
			}
		}	
    }    
}
