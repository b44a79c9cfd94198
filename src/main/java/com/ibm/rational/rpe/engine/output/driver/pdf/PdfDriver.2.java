package com.ibm.rational.rpe.engine.output.driver.pdf;
import com.aspose.pdf.elements.AnnotationIconType;
import com.aspose.pdf.elements.Attachment;
import com.aspose.pdf.elements.AttachmentType;
import com.aspose.pdf.elements.Cell;
import com.aspose.pdf.elements.HeaderFooter;
import com.aspose.pdf.elements.Heading;
import com.aspose.pdf.elements.Image;
import com.aspose.pdf.elements.MarginInfo;
import com.aspose.pdf.elements.PdfElementBase;
import com.aspose.pdf.elements.Rectangle;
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
import java.util.Stack;

public class PdfDriver implements IOutputDriver{  
	
	private OutputSession session = null;
	
	private Area currentArea = new Area();
	private Map<String, PdfStyleForText> pdfStylesForText = new HashMap<String, PdfStyleForText>();
	private Map<String, String> styleNamesAndLevels = new HashMap<String, String>();
	
	private String HEADER = "header";
	private String FOOTER = "footer";
	private String BODY = "body";
	
	private String PDF_TEXT = "pdf text";
	private String PDF_PARAGRAPH = "pdf paragraph";
	private String PDF_SEGMENT = "pdf segment";
	private String PDF_IMAGE = "pdf image";
	private String PDF_ROW = "pdf row";
	private String PDF_TABLE = "pdf table";
	private String PDF_CELL = "pdf cell";
	private String PDF_HEADING = "pdf heading";
	
	private String PDF_COMMENT = "pdf comment";
	
	private boolean paragraphIsTocItem = false;
	private boolean textIsTocItem = false;
	private int commentsIndex = 0;
						
	private Stack<ListObject> listsStack = new Stack<ListObject>();
	private class ListObject
	{
		int currentNumberInList = 0;
		boolean isBulletType = true;
		
		public ListObject(boolean isBulletType) {
			this.isBulletType = isBulletType;
		}
	}
	
	private Stack<Formats> formatsStack = new Stack<Formats>();
	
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
		
	//Footer Area
	private class FooterArea
	{
		private HeaderFooter footer = null;
		private Stack<PdfElement> contextStack = new Stack<PdfElement>();
		
		public FooterArea(Section section)
		{
			footer = new HeaderFooter(section);
		}
	}
		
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
	
	@Override
	public void beginColumn(int weight, FormatInfo format) {		
	}
	
	@Override
	public void beginComment(FormatInfo format) {
		PdfElement previousPdfElement = currentArea.bodyArea.lastPdfParagraph;
		Text lastText = null;
		if(previousPdfElement != null)
			lastText = (Text)previousPdfElement.pdfElementBase;
		
		commentsIndex++;
		
		Attachment anno = new Attachment(currentArea.bodyArea.section, new Rectangle(572f, 840 - commentsIndex * 25, 0, 0));  
		anno.setAttachType(AttachmentType.Note);
		anno.setNoteOpen(true);
		anno.setAnnotationIconType(AnnotationIconType.Comment);
		
		if(lastText != null)
		{
			anno.setIconOpacity(0.5f);
			int segNo = lastText.getSegments().size();
			Segment seg = null;
			boolean lastSegIsEmpty = false;
			if(segNo > 0)
			{
				seg = (Segment)lastText.getSegments().getAt(segNo-1);
				if(seg.getContent().length() == 0) {
					// Empty last segment: the annotation goes to a new one
					lastSegIsEmpty = true;
				} else {
					seg.setAttachment(anno);
				}
			}
			
			if(segNo == 0 || lastSegIsEmpty)
			{
				// New segment to hold the annotation
				seg = new Segment(lastText ," ");
			    seg.setAttachment(anno);
			    lastText.getSegments().add(seg);
			}
		}
		else
		{
			// no previous text
			currentArea.bodyArea.section.getParagraphs().add(anno);
		}
		PdfElement pdfElement = new PdfElement(anno, format, PDF_COMMENT);
		getContextStack().push(pdfElement);
	}
	
	@Override
	public void putComment(String val, FormatInfo format) {

		Stack<PdfElement> contextStack = getContextStack();
		Attachment anno = null;
		int size = contextStack.size();
		if(size > 0)
		{
			int index = 0;
			for(index = size - 1; index >= 0; index--)
			{
				PdfElement element = (PdfElement)contextStack.get(index);
				if(element.type.equals(PDF_COMMENT))
				{	
					anno = ((Attachment)element.pdfElementBase);
					break;
				}
			}	
		}
		
		if (anno != null) {
			anno.setNoteHeading("Comment");
			anno.setNoteContent(val);
		}
	}
	
	@Override
	public void endComment(FormatInfo format) {
		handlePageBreakAfterProperty(format);
		popFromStack();
	}
	
	@Override
	public void beginContainer(FormatInfo format) {
	}
	
	@Override
	public void beginField(FormatInfo format) {	
		
		textIsTocItem = false;
		
		Stack<PdfElement> contextStack = getContextStack();
		Text textLastParagraph = null;
		Heading headingLastParagraph = null;
		Cell cellContainer = null;
		Table tableContainer = null;
		Row rowContainer = null;
		int size = contextStack.size();
		if(size > 0)
		{
			int index = 0;
			for(index = size - 1; index >= 0; index--)
			{
				PdfElement element = (PdfElement)contextStack.get(index);
				if(element.type.equals(PDF_CELL))
					cellContainer = (Cell)element.pdfElementBase;
				if(element.type.equals(PDF_ROW))
					rowContainer = (Row)element.pdfElementBase;
				if(cellContainer != null && rowContainer != null)
				{
					if(element.type.equals(PDF_TABLE))
					{	
						tableContainer = (Table)element.pdfElementBase;
						break;
					}
				}
			}	
		}
		
		if(currentArea.bodyArea.lastPdfParagraph !=null)
		{
			if(currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_PARAGRAPH)
					|| currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_TEXT))
				textLastParagraph = (Text)currentArea.bodyArea.lastPdfParagraph.pdfElementBase;
			else 
				if(currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_HEADING))
					headingLastParagraph = (Heading)currentArea.bodyArea.lastPdfParagraph.pdfElementBase;
		}
		
		final String styleName = getInheritedStyleName((Feature)format);
		TextInfo textInfo = null;
		int styleNumber = 0;
	 	if(styleName != null)
	 	{
 			PdfStyleForText pdfStyleForText = pdfStylesForText.get(styleName);
 			if(pdfStyleForText != null)
 				textInfo = pdfStyleForText.textInfo;
 			if(pdfStyleForText == null)
 			{	
 				styleNumber = NumberUtils.parseInt(styleName,0);
		 		if(styleNumber > 0)
		 		{
		 			textInfo = new TextInfo();	
		 	  		handleInternalHeadingStyle(textInfo, styleNumber);
		 		}
 			}
 		}	
	 				
 		int levelInToc = 0;
 		if(styleName != null)
 		{
	 		String level = styleNamesAndLevels.get(styleName);
	 		if(level != null)
	 			levelInToc = NumberUtils.parseInt(level, 0); 			 			
 		}
 		
 		if(levelInToc > 0)
 			textIsTocItem = true;
 		
		if((textLastParagraph == null && headingLastParagraph == null) 
				|| (textLastParagraph != null && textIsTocItem && (!paragraphIsTocItem)))
		{
			Text text = null;
			Segment segment = null;
			if(this.currentArea.currentZoneInArea.equals(BODY))
		 	{
		 		text = new Text(this.currentArea.bodyArea.section);
		 		if(cellContainer != null)
			 	{
		 			if(tableContainer != null)
		 				text = new Text(tableContainer);
		 			cellContainer.getParagraphs().add(text);
			 	}	
		 		else
		 			this.currentArea.bodyArea.section.getParagraphs().add(text);
		 		
		 		segment = new Segment(text, "");
		 		text.getSegments().add(segment);
		 	}
		 	else 
		 		if(this.currentArea.currentZoneInArea.equals(HEADER))
		 		{
		 			text = new Text(this.currentArea.headerArea.header);
		 			
		 			if(cellContainer != null)
		 			{
		 				if(tableContainer != null)
		 					text = new Text(tableContainer);
		 				cellContainer.getParagraphs().add(text);
		 			}
		 			else
		 				this.currentArea.headerArea.header.getParagraphs().add(text);
		 			
		 			segment = new Segment(text, "");
		 			text.getSegments().add(segment);
		 		}
		 		else
		 		{
		 			text = new Text(this.currentArea.footerArea.footer);
		 			
		 			if(cellContainer != null)
		 			{
		 				if(tableContainer != null)
		 					text = new Text(tableContainer);
		 				cellContainer.getParagraphs().add(text);
		 			}
		 			else
		 				this.currentArea.footerArea.footer.getParagraphs().add(text);
		 			
		 			segment = new Segment(text, "");
		 			text.getSegments().add(segment);
		 		}
	 		
				if(text != null)
				{		        
				  	if(styleNumber > 0)
				  	{			  			
				  		styleNumber += session.getHeadingLevelOffset();
				  		handleInternalHeadingStyle(text.getTextInfo(), styleNumber);		
				  	}
				  		
					handleUnicode(text, PDF_TEXT);                		
				  	PdfElement pdfTextElement = new PdfElement(text, format, PDF_TEXT);
				  	contextStack.push(pdfTextElement);
	      			int contextStackFormatsSize = formatsStack.size();
	      			handleContextFormats(OutputElementType.paragraph);
	      			if(formatsStack.size() - 1 == contextStackFormatsSize) //drop the formats pushed for the paragraph
	      				popFromFormatsStack();
	      			contextStack.pop();
	      		   					      			
					PdfElement pdfSegmentElement = new PdfElement(segment, format, PDF_SEGMENT);
					contextStack.push(pdfSegmentElement);
								  			
				    setLastPdfParagraph(pdfTextElement);
				}                
		}
		else if(textLastParagraph != null)
		{
			Segment seg = new Segment(textLastParagraph, "");
   			textLastParagraph.getSegments().add(seg);
   			contextStack.push(new PdfElement(seg, format, PDF_SEGMENT));
		}
		else if(headingLastParagraph != null)
		{
			Segment seg = new Segment(headingLastParagraph, "");
   			headingLastParagraph.getSegments().add(seg);
   			contextStack.push(new PdfElement(seg, format, PDF_SEGMENT));
		}
		
		handleContextFormats(OutputElementType.field);
	    writeFormatting(OutputElementType.text, (Feature)format, null);		   
	}
	
	@Override
	public void beginFootnote(FormatInfo format) {
	}
	
	@Override
	public void beginHyperlink(FormatInfo format) {	

		Stack<PdfElement> contextStack = getContextStack();
		Text textLastParagraph = null;
		Cell cellContainer = null;
		
		int size = contextStack.size();
		if(size > 0)
		{
			int index = 0;
			for(index = size - 1; index >= 0; index--)
			{
				PdfElement element = (PdfElement)contextStack.get(index);
				if(element.type.equals(PDF_CELL))
				{
					cellContainer = (Cell)element.pdfElementBase;
					break;
				}	
			}	
		}
		
		if(currentArea.bodyArea.lastPdfParagraph !=null)
			textLastParagraph = (Text)currentArea.bodyArea.lastPdfParagraph.pdfElementBase;
		
		final String styleName = getInheritedStyleName((Feature)format);
		TextInfo textInfo = null;
		if(styleName != null)
	 	{
 			PdfStyleForText pdfStyleForText = pdfStylesForText.get(styleName);
 			if(pdfStyleForText != null)
 				textInfo = pdfStyleForText.textInfo;
 			if(pdfStyleForText == null)
 			{	
 				int styleNumber = NumberUtils.parseInt(styleName,0);
		 		if(styleNumber > 0)
		 		{
		 			textInfo = new TextInfo();	
		 	  		handleInternalHeadingStyle(textInfo, styleNumber);
		 		}
 			}
 		}
		
		int levelInToc = 0;
 		if(styleName != null)
 		{
	 		String level = styleNamesAndLevels.get(styleName);
	 		if(level != null)
	 			levelInToc = NumberUtils.parseInt(level, 0); 			 			
 		}
		
		boolean previousIsEmpty = true;
		if(textLastParagraph != null)
		{
			int sizeSeg =  textLastParagraph.getSegments().size();
			Segment seg = null;
			for(int i = 0; i < sizeSeg; i++)
			{
				seg = (Segment)textLastParagraph.getSegments().getAt(i);
				if(seg.getContent().length() != 0)
				{
					previousIsEmpty = false;
					break;
				}
			}
		}
				
		if(levelInToc == 0)
		{
			if(textLastParagraph == null)
			{	
				Text text = null;
				Segment segment = null;
				if(this.currentArea.currentZoneInArea.equals(BODY))
			 	{
			 		text = new Text(this.currentArea.bodyArea.section);
			 		if(cellContainer != null)
				 		cellContainer.getParagraphs().add(text);
			 		else
			 			this.currentArea.bodyArea.section.getParagraphs().add(text);
			 		
			 		segment = new Segment(text, "");
			 		text.getSegments().add(segment);
			 	}
			 	else 
			 		if(this.currentArea.currentZoneInArea.equals(HEADER))
			 		{
			 			text = new Text(this.currentArea.headerArea.header);
			 			
			 			if(cellContainer != null)
			 				cellContainer.getParagraphs().add(text);
			 			else
			 				this.currentArea.headerArea.header.getParagraphs().add(text);
			 			
			 			segment = new Segment(text, "");
			 			text.getSegments().add(segment);
			 		}
			 		else
			 		{
			 			text = new Text(this.currentArea.footerArea.footer);
			 			if(cellContainer != null)
			 				cellContainer.getParagraphs().add(text);
			 			else
			 				this.currentArea.footerArea.footer.getParagraphs().add(text);
			 			
			 			segment = new Segment(text, "");
			 			text.getSegments().add(segment);
			 		}
		 		
					if(text != null)
					{
						handleUnicode(text, PDF_TEXT);                		
					  	PdfElement pdfTextElement = new PdfElement(text, format, PDF_TEXT);
					  	contextStack.push(pdfTextElement);
		      			int contextStackFormatsSize = formatsStack.size();
		      			handleContextFormats(OutputElementType.paragraph);
		      			if(formatsStack.size() - 1 == contextStackFormatsSize) //drop the formats pushed for the paragraph
		      				popFromFormatsStack();
		      			contextStack.pop();
		      		   					      			
						PdfElement pdfSegmentElement = new PdfElement(segment, format, PDF_SEGMENT);
						contextStack.push(pdfSegmentElement);
									  			
					    setLastPdfParagraph(pdfTextElement);
					}                
			}
			else
				if(textLastParagraph != null)
				{
					Segment seg = new Segment(textLastParagraph, "");
		   			textLastParagraph.getSegments().add(seg);
		   			contextStack.push(new PdfElement(seg, format, PDF_SEGMENT));
				}
		}
		
		handleContextFormats(OutputElementType.hyperlink);
	    writeFormatting(OutputElementType.text, (Feature)format, null);		   
	}
	
	@Override
	public void beginImage(FormatInfo format) {
		Image image = new Image(currentArea.bodyArea.section);
		
		Stack<PdfElement> contextStack = getContextStack();
		Cell cell = null;
		int size = contextStack.size();
		if(size > 0)
		{
			int index = 0;
			for(index = size - 1; index >= 0; index--)
			{
				PdfElement element = (PdfElement)contextStack.get(index);
				if(element.type.equals(PDF_CELL))
				{	
					cell = (Cell)element.pdfElementBase;
					break;
				}
			}	
		}
		
		if(cell != null)
			cell.getParagraphs().add(image);
		else
			if(this.currentArea.currentZoneInArea.equals(BODY))
				this.currentArea.bodyArea.section.getParagraphs().add(image);
			else
			if(this.currentArea.currentZoneInArea.equals(HEADER))
				this.currentArea.headerArea.header.getParagraphs().add(image);
			else
			if(this.currentArea.currentZoneInArea.equals(FOOTER))
				this.currentArea.footerArea.footer.getParagraphs().add(image);
		getContextStack().push(new PdfElement(image, format, PDF_IMAGE));
	}
	
	@Override
	public void endImage(FormatInfo format) {
		setNullLastPdfParagraph();
		handlePageBreakAfterProperty(format);	

		Stack<PdfElement> contextStack = getContextStack();
		int size = contextStack.size();
		if(size == 0)
			return;
		
		if (contextStack.peek().type.equals(PDF_IMAGE)) {
			Image image = (Image)contextStack.peek().pdfElementBase;
			if (image != null && image.getImageInfo().getFile() == null) {
				currentArea.bodyArea.section.getParagraphs().remove(image);
			}
		}
		popFromStack();
	}
	
	@Override
	public void beginIncludeFile(FormatInfo format) {
			beginHyperlink(format);
	}

	@Override
	public void beginList(FormatInfo format) {	
		
		boolean isBulletNumbered = true;
		Property propNumberingStyle = PropertyUtils.findPropertyDeep((Feature)format, "numbering style");	
		
		if(propNumberingStyle != null && propNumberingStyle.getValue() != null)
		{
			String value = ((Property)propNumberingStyle).getValue().getRawValue();
			if(value != null && (value.equals("arabic") 
					|| value.equals("lowercase alpha") || value.equals("lowercase roman")
						|| value.equals("uppercase alpha") || value.equals("uppercase roman")))
				isBulletNumbered = false;
		}
		
		if(!isBulletNumbered)
		 	listsStack.push(new ListObject(false));
		else
			listsStack.push(new ListObject(true));
	}
	
	@Override
	public void endList(FormatInfo format) {
		setNullLastPdfParagraph();
		handlePageBreakAfterProperty(format);
		listsStack.pop();
	}
	
	@Override
	public void beginListDetail(FormatInfo format) {
		
		boolean isFirstListDetailInTextWithQuery = false;
		 		
		Stack<PdfElement> contextStack = getContextStack();
		
		if(contextStack.size() > 0 && listsStack.peek().currentNumberInList == 0)
		{
			PdfElement elementParent = (PdfElement)contextStack.get(contextStack.size() - 1);
			if(elementParent.type.equals(PDF_SEGMENT) && contextStack.size() > 1)
			{
				PdfElement elementGrandParent = (PdfElement)contextStack.get(contextStack.size() - 2);
									
				if((currentArea.bodyArea.lastPdfParagraph != null && currentArea.bodyArea.lastPdfParagraph.equals(elementGrandParent))
						|| currentArea.bodyArea.lastPdfParagraph == null)
				{
					if(elementGrandParent.type.equals(PDF_TEXT)
							|| elementGrandParent.type.equals(PDF_PARAGRAPH))
					{	
						Text text = (Text)elementGrandParent.pdfElementBase;
						String content = "";
						for(int i = 0; i < text.getSegments().size(); i++)
						{
							content += text.getSegments().getAt(i).getContent();
						}
						if(content.length() == 0)
							isFirstListDetailInTextWithQuery = true;
					}
					else if(elementGrandParent.type.equals(PDF_CELL)) {
						isFirstListDetailInTextWithQuery = true;
					}
				}
				else if(currentArea.bodyArea.lastPdfParagraph != null)
				{
					Text text = (Text)currentArea.bodyArea.lastPdfParagraph.pdfElementBase;
					String content = "";
					for(int i = 0; i < text.getSegments().size(); i++)
					{
						content += text.getSegments().getAt(i).getContent();
					}
					if(content.length() == 0)
						isFirstListDetailInTextWithQuery = true;
				}
			}
			
		}
		
		if(!isFirstListDetailInTextWithQuery)
			beginParagraph(format);
		else
			beginText(format);
		
		boolean isBulletNumbered = listsStack.peek().isBulletType;
		int size = listsStack.size();
		++(listsStack.peek().currentNumberInList);
		
		String listDetailFullNumber = "";
		if(!isBulletNumbered)
		{
			int index = 0;
			if(size > 0)
			{	
				for(index = size - 1; index >= 0; index--)
				{
					if(listsStack.get(index).isBulletType)
						break;
						
					int number = listsStack.get(index).currentNumberInList;
					if(index == size - 1)
						listDetailFullNumber = String.valueOf(number);
					else
						listDetailFullNumber = String.valueOf(number) + "." + listDetailFullNumber;	
				}
			}
		}
		else
		{	
			listDetailFullNumber = "\u2022";
		}
		
		double defIndent = 20 * (size - 1);
		int indent = this.session.getIndent();
		Text textLastParagraph = null;
		
		if(currentArea.bodyArea.lastPdfParagraph != null 
				&& (currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_PARAGRAPH)
						|| currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_TEXT)))
		{
			textLastParagraph = (Text)currentArea.bodyArea.lastPdfParagraph.pdfElementBase;
		}
		
		float leftIndent = 0;
		if(textLastParagraph != null)
			leftIndent = textLastParagraph.getMargin().getLeft();
		
		if(!isFirstListDetailInTextWithQuery)
		applyDOORSIndents(indent, (PdfElementBase)textLastParagraph, PDF_TEXT, (float)leftIndent);
		if(indent == 0)
			handleLeftIndentProperty(String.valueOf(defIndent + leftIndent), null);
		
		FormatInfo numberingFormat = format.copyFormatInfo();
		numberingFormat = extractNumberingProperties(numberingFormat);
			
		this.putText(listDetailFullNumber + "  ", format);
	}
	
	private FormatInfo extractNumberingProperties(FormatInfo numberingFormat) {
		return numberingFormat;
	}

	@Override
	public void endListDetail(FormatInfo format) {
		handlePageBreakAfterProperty(format);
		popFromStack();
		popFromFormatsStack();
	}
	
	@Override
	public void beginOle(FormatInfo format) {
	}
	
	private void setDefaultBottomMargin(HeaderFooter footer)
	{
		footer.getMarginInfo().setBottom(2);
	}
	
	public void beginPageFooter(FormatInfo format) {
		currentArea.bodyArea.lastPdfParagraph = null;
		
		HeaderFooter footer = new HeaderFooter(currentArea.bodyArea.section);
		setDefaultBottomMargin(footer);
		
		currentArea.footerArea = new FooterArea(currentArea.bodyArea.section);
		currentArea.footerArea.footer = footer;
		currentArea.currentZoneInArea = FOOTER;
		
		currentArea.bodyArea.section.setOddFooter(footer);
		currentArea.bodyArea.section.setEvenFooter(footer);
			
		handleContextFormats(OutputElementType.footer);
		writeFormatting(OutputElementType.footer, (Feature)format, null);
	
	}  
}
