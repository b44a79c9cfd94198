package com.ibm.rational.rpe.engine.output.driver.pdf;

import com.aspose.pdf.elements.BorderInfo;
import com.aspose.pdf.elements.Cell;
import com.aspose.pdf.elements.Heading;
import com.aspose.pdf.elements.HyperLink;
import com.aspose.pdf.elements.HyperLinkToLocalPdf;
import com.aspose.pdf.elements.MarginInfo;
import com.aspose.pdf.elements.Pdf;
import com.aspose.pdf.elements.PdfElementBase;
import com.aspose.pdf.elements.Row;
import com.aspose.pdf.elements.Section;
import com.aspose.pdf.elements.Segment;
import com.aspose.pdf.elements.Table;
import com.aspose.pdf.elements.Text;
import com.aspose.pdf.elements.TextInfo;
import com.aspose.pdf.exception.AsposeBaseException;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class PdfDriver implements IOutputDriver {

	private Pdf pdf = null;

	private OutputSession session = null;
	
	private Area mainArea = new Area();
	private Area currentArea = new Area();
 	
 	private Map<String, PdfStyleForText> pdfStylesForText = new HashMap<String, PdfStyleForText>();
 	

 	private ArrayList<Section> sectionsArray = new ArrayList<Section>();
 	

    private String HEADER = "header";

    private String BODY = "body";
 	
	private String PDF_TEXT            = "pdf text";
	private String PDF_PARAGRAPH       = "pdf paragraph";
	private String PDF_SEGMENT         = "pdf segment";
	private String PDF_ROW             = "pdf row";
	private String PDF_TABLE		   = "pdf table";
	private String PDF_CELL            = "pdf cell";
	private String PDF_HEADING         = "pdf heading";
 	
 	private Section defSectionTOF = null;
 	private Section sectionAfterTOC = null;
 	private Text textInToc = null;

	 private class PdfStyleForText {
     TextInfo textInfo = null;
     MarginInfo marginInfo = null;
     Feature formatInfo = null;
     public PdfStyleForText(TextInfo textInfo_, MarginInfo marginInfo_, Feature formatInfo_) {
         textInfo = textInfo_;
         marginInfo = marginInfo_;
         formatInfo = formatInfo_.copyFeature();
     }
 	}

 	private class Area {
 		private BodyArea bodyArea = null;
 		private HeaderArea headerArea = null;
 		private FooterArea footerArea = null;
 		
 		private String currentZoneInArea = null;
 		
 	}
 	
 	private class BodyArea {
 		public BodyArea(Section section_) {
 			section = section_;
 		}
 		private Section section = null;
 		private Stack<PdfElement> contextStack = new Stack<PdfElement>();
 		
     	private PdfElement lastPdfParagraph = null;
 	}

 	private class PdfElement {
 		
 		private PdfElementBase pdfElementBase = null;
 		private String         type           = null;
 		private FormatInfo     formatInfo     = null;
 		
        public PdfElement(PdfElementBase pdfElementBase_, FormatInfo formatInfo_, String type_) {
        	type = type_;
        	pdfElementBase = pdfElementBase_;
        	formatInfo = formatInfo_;
        }
 	}
	

 	public void beginPageBreak(FormatInfo format) {
 		
 		setNullLastPdfParagraph();

 		if (currentArea.currentZoneInArea.equals(BODY)) {
 			
 			Text textOnNewPage = new Text(currentArea.bodyArea.section);
 			handleUnicode(textOnNewPage, PDF_TEXT);
 			textOnNewPage.getSegments().add("");
 			textOnNewPage.setFirstParagraph(true);
 			currentArea.bodyArea.section.getParagraphs().add(textOnNewPage);
 		}
 	}
 	

 	private Section insertNewSection() 
 	{
 		
 		// First check the context. If it is inside a cell, insertNewSection() must do nothing!
		Stack<PdfElement> contextStack = getContextStack();
		Cell cell = null;
		int size = contextStack.size();
		if (size > 0) {
			int index = 0;
			for (index = size - 1; index >= 0; index--) {
				PdfElement pdfElement = contextStack.get(index);
				if (pdfElement.type.equals(PDF_CELL)) { 
					cell = (Cell) pdfElement.pdfElementBase;
					break;
				}
			}
		}
		
		if (cell != null) {
			return null;
		}
		
 		Section newSection = null;
 		try {
 			
 			Section curSection = currentArea.bodyArea.section;
 			
 			// Second, check if the current section right after the TOC is still empty.
	 		if (curSection.getParagraphs().size() == 0 && sectionAfterTOC != null && curSection.equals(sectionAfterTOC)) 
	 		{ 
	 			return null;
	 		}
	 		
	 		int curSectionIndex = -1;
	 		for (Section section : sectionsArray) {
	 			curSectionIndex++;
	 			if (section.equals(curSection)) {
	 				break;
	 			}
	 		}

	 		mainArea = new Area();
	 		
	 		newSection = new Section(pdf);
	 		
	 		BorderInfo borderInfo = new BorderInfo();

	 		newSection.getPageSetup().setPageBorder(borderInfo);
	 		
	 		setDefaultPageDistances(newSection);

	 		pdf.getSections().Insert(curSectionIndex + 1, newSection);
	 		
	 		sectionsArray.add(curSectionIndex + 1, newSection);
	 		
	 		mainArea.bodyArea = new BodyArea(newSection);
	 		
	 		currentArea = mainArea;
	 		currentArea.currentZoneInArea = BODY;
	 		
 		}catch(AsposeBaseException e){
 			RPELog.getInstance().logMessage("3254", null, e, Messages.getInstance());
 		}
 		
 		return newSection;
 	}
 	
 	
 	public void beginSectionBreak(FormatInfo format) {
 		
 		setNullLastPdfParagraph();

 		if (currentArea.currentZoneInArea.equals(BODY)) {
 			
 			Section currentSection = currentArea.bodyArea.section;
 			Section newSection =   insertNewSection();
 			if (newSection != null) {
 				
 				Property propSameAsPrevious = PropertyUtils.findPropertyDeep(format, "same as previous");
 				
 				if (propSameAsPrevious != null) {
 					// Copy headers, footers, page setup and background of the current section to the new one
 					String value = propSameAsPrevious.getValue().getRawValue();
 					if(value != null && value.length() != 0)
 					{
 						if(value.equals("true"))
 						{
 							
 							if (currentSection.getOddHeader() != null) {
 								newSection.setOddHeader(currentSection.getOddHeader());
 							}
 							if (currentSection.getEvenHeader() != null) {
 								newSection.setEvenHeader(currentSection.getEvenHeader());
 							}
 							if (currentSection.getOddFooter() != null) {
 								newSection.setOddFooter(currentSection.getOddFooter());
 							}
 							if (currentSection.getEvenFooter() != null) {
 								newSection.setEvenFooter(currentSection.getEvenFooter());
 							}
 							
 							if (currentSection.getPageSetup() != null) {
 								newSection.setPageSetup(currentSection.getPageSetup());
 							}
 							
 							if (currentSection.getBackgroundColor() != null) {
 								newSection.setBackgroundColor(currentSection.getBackgroundColor());
 							}
 						}
 					}
 				}
 				

 			}
 		}
 	
 	}
 	
 	public void endPageBreak(FormatInfo format) {
 	}
 	public void endSectionBreak(FormatInfo format) {
 	}
 	
 	
 	public void beginNewLine(FormatInfo format) {
 		
 		if (currentArea.bodyArea.lastPdfParagraph != null && (currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_PARAGRAPH) || currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_TEXT))) {
 			
 			Text textLastParagraph = (Text) currentArea.bodyArea.lastPdfParagraph.pdfElementBase; 
 			
 			if (textLastParagraph != null && textLastParagraph.getSegments().size() == 1)  {
				
 				Segment seg = textLastParagraph.getSegments().getAt(0); // we know that it is 0, because from the above we know that the size is 1
 				if (seg != null && seg.getContent().length() == 0) {
 					seg.setContent(" ");
 				}
 			}
 		}
 		
 		/// Now create a text paragraph
 		Text text = null;
 		
	 		// First check the context. If it is inside a cell, the new text goes into that cell.
			Stack<PdfElement> contextStack = getContextStack();
			Cell cellContainer = null;
			int size = contextStack.size();
			if (size > 0) {
				int index = 0;
				for (index = size - 1; index >= 0; index--) {
					PdfElement pdfElement = contextStack.get(index);
					if (pdfElement.type.equals(PDF_CELL)) { 
						cellContainer = (Cell) pdfElement.pdfElementBase;
						break;
					}
				}
			}
	 	
 			if (currentArea.currentZoneInArea.equals(BODY)) {
 			
 				text = new Text(currentArea.bodyArea.section, "");
				if (cellContainer != null) {
					cellContainer.getParagraphs().add(text);
				}else {
					currentArea.bodyArea.section.getParagraphs().add(text);
				}
 			}else if(currentArea.currentZoneInArea.equals(HEADER)) {
 			
 				text = new Text(currentArea.headerArea.header, "");
				if (cellContainer != null) {
					cellContainer.getParagraphs().add(text);
				}else {
					currentArea.headerArea.header.getParagraphs().add(text);
				}
 			}else { // Footer 
 			
 				text = new Text(currentArea.footerArea.footer, "");
				if (cellContainer != null) {
					cellContainer.getParagraphs().add(text);
				}else {
					currentArea.footerArea.footer.getParagraphs().add(text);
				}
 			}
 		
 		if (text != null) {
 		
 			handleUnicode(text, PDF_TEXT);
 			PdfElement pdfElement = new PdfElement(text, format, PDF_TEXT);
 			setLastPdfParagraph(pdfElement);
 			// Temporarily push the text so the stacked paragraph formats apply to it
 			contextStack.push(pdfElement);
 			applyStackFormats(OutputElementType.paragraph);
 			contextStack.pop();
 			
 		} // (text != null)
 		
 	} // beginNewLine
 	


 	public void endNewLine(FormatInfo format) {

 	}
 	
 	
 	private Stack<Formats> formatsStack = new Stack<Formats>();
 	

 	
 	private void popFromFormatsStack() {
 		if (formatsStack.size() > 0) {
 			formatsStack.pop();
 		}
 	}
 	

 	
 	private class Formats {
 		private OutputElementType elementType     = null;
 		private FormatInfo cellFormatInfo      = null;
 		private FormatInfo paragraphFormatInfo = null;
 		private FormatInfo fontFormatInfo      = null;
 		private FormatInfo imageFormatInfo     = null;
 		
 		public Formats(OutputElementType elementType_, FormatInfo tableFormatInfo_, FormatInfo cellFormatInfo_, FormatInfo paragraphFormatInfo_, FormatInfo fontFormatInfo_, FormatInfo imageFormatInfo_) {
 			elementType = elementType_;
 			cellFormatInfo      = cellFormatInfo_;
 			paragraphFormatInfo = paragraphFormatInfo_;
        	fontFormatInfo      = fontFormatInfo_;
 			imageFormatInfo = imageFormatInfo_;
 		}
 	}
 	
 	private void handleContextFormats(OutputElementType element) {
 		
 		if (element.equals(OutputElementType.table)) {
 			Formats formats = new Formats(OutputElementType.table, new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo());
 			formatsStack.push(formats);
 		} else if(element.equals(OutputElementType.row)) {
 			Formats formats = new Formats(OutputElementType.row, new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo());
 			formatsStack.push(formats);
 		} else if(element.equals(OutputElementType.cell)) {
 	 		applyStackFormats(OutputElementType.cell);
 			Formats formats = new Formats(OutputElementType.cell, new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo());
 			formatsStack.push(formats);
 		} else if(element.equals(OutputElementType.paragraph)) {
 	 		applyStackFormats(OutputElementType.paragraph);
 			Formats formats = new Formats(OutputElementType.paragraph, new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo());
 			formatsStack.push(formats);
 		} else if(element.equals(OutputElementType.list_detail)) {
 			Formats formats = new Formats(OutputElementType.list_detail, new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo());
 			formatsStack.push(formats);
 		} else if(element.equals(OutputElementType.text)) {
 			applyStackFormats(OutputElementType.text);
 			Formats formats = new Formats(OutputElementType.text, new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo());
 			formatsStack.push(formats);
 		} else if(element.equals(OutputElementType.hyperlink)) {
 			applyStackFormats(OutputElementType.hyperlink);
 		} else if(element.equals(OutputElementType.footnote)) {
 			applyStackFormats(OutputElementType.footnote);
 		} else if(element.equals(OutputElementType.field)) {
 			applyStackFormats(OutputElementType.field);
 		} else if (element.equals(OutputElementType.header)){
 			Formats formats = new Formats(OutputElementType.header, new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo());
 			formatsStack.push(formats);
 		} else if (element.equals(OutputElementType.footer)){
 			Formats formats = new Formats(OutputElementType.footer, new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo(), new FormatInfo());
 			formatsStack.push(formats);
 		} else if (element.equals(OutputElementType.image)) {
 			applyStackFormats(OutputElementType.image);
 		}
 	}
 	
 	private void applyStackFormats(OutputElementType elementType) {
 		
 		if (formatsStack.size() == 0) {
 			return;
 		}

 		if(elementType.equals(OutputElementType.cell)) { 
 			// Use the cell format of the nearest enclosing table
 			for (int i = formatsStack.size() - 1; i >= 0; i--) {
 				if(formatsStack.get(i).cellFormatInfo != null && formatsStack.get(i).elementType.equals(OutputElementType.table)) {
					writeFormatting(elementType, formatsStack.get(i).cellFormatInfo, null);
					return;
 				}
 			}
 			return;
 		} else if(elementType.equals(OutputElementType.image)) { 
 			for (Formats formats: formatsStack) {
 				if (formats.imageFormatInfo != null) {
 					if (formats.elementType.equals(OutputElementType.paragraph)) {
 						writeFormatting(elementType, formats.imageFormatInfo, null);
 					}
 				}
 			}
 		} else if(elementType.equals(OutputElementType.text) || elementType.equals(OutputElementType.hyperlink) || elementType.equals(OutputElementType.field) || elementType.equals(OutputElementType.footnote)) { 
 			for (Formats formats: formatsStack) {
 				if (formats.fontFormatInfo != null) {
 					writeFormatting(elementType, formats.fontFormatInfo, null);
 				}
 				if (formats.paragraphFormatInfo != null) {
 					writeFormatting(elementType, formats.paragraphFormatInfo, null);
 				}
 			}
 		} else if(elementType.equals(OutputElementType.paragraph)) { 
 			
 			for (Formats formats: formatsStack) {
 				if (formats.paragraphFormatInfo != null) {
 					writeFormatting(elementType, formats.paragraphFormatInfo, null);
 				}
 			}
 		}
 	}
 	

 	public void beginFigureCaption(FormatInfo format) {
 		
 		Stack<PdfElement> contextStack = getContextStack();
 		Text textLastParagraph = null;
 		Heading headingLastParagraph = null;
 		Cell cellContainer = null;
 		Table tableContainer = null;
 		Row rowContainer = null;
 		
 		int size = contextStack.size();
 		if (size > 0) {
 			
			int index = 0;
 			for (index = size - 1; index >= 0; index--) {
				PdfElement pdfElement = contextStack.get(index);
				
				// First get the cell container if any!
				if (pdfElement.type.equals(PDF_CELL)) { 
					cellContainer = (Cell)  pdfElement.pdfElementBase;
				}
				
				// Secondly the row container if any!
				if (pdfElement.type.equals(PDF_ROW)) { 
					rowContainer = (Row)  pdfElement.pdfElementBase;
				}
				
				// Thirdly the table container if any!
				if (cellContainer != null && rowContainer != null && pdfElement.type.equals(PDF_TABLE)) { 
					tableContainer = (Table)  pdfElement.pdfElementBase;
					break;
				}
				
			}
 		}
 				
 			if (currentArea.bodyArea.lastPdfParagraph != null) {
 				if (currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_PARAGRAPH) || currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_TEXT)) {
 					
 					textLastParagraph = (Text) currentArea.bodyArea.lastPdfParagraph.pdfElementBase; 

 				}else if(currentArea.bodyArea.lastPdfParagraph.type.equals(PDF_HEADING)) {
 					
 					headingLastParagraph = (Heading) currentArea.bodyArea.lastPdfParagraph.pdfElementBase; 
 		 			
 				}
 			}
 			
 			String styleName = getInheritedStyleName(format);

 			TextInfo textInfo = null;
 			int styleNumber = 0;
 			if (styleName != null) {
 				PdfStyleForText pdfStyleForText = pdfStylesForText.get(styleName);
     	 	    if (pdfStyleForText != null) {
     			   textInfo = pdfStyleForText.textInfo;
     	 	    }
     	 	    if (pdfStyleForText == null) {
    	 	    		styleNumber = NumberUtils.parseInt(styleName, 0);
    	 	    		if (styleNumber > 0) {
    	 	    			textInfo = new TextInfo(); 
    	 	    			handleInternalHeadingStyle(textInfo, styleNumber);
    	 	    		}
			 	    }
 			}
 			
 			if (textLastParagraph == null && headingLastParagraph == null) { // Create a new Text!
	 			
 		 		Text text = null;
 		 		Segment segment = null;

 				if (currentArea.currentZoneInArea.equals(BODY)) {
 				
 					text = new Text(currentArea.bodyArea.section);
 					if (cellContainer != null) {
 						if (tableContainer != null) {
 							text = new Text(tableContainer); //Recreate the text, but with the container table as above!
 						}
 						cellContainer.getParagraphs().add(text);
 					}else {
 						currentArea.bodyArea.section.getParagraphs().add(text);
 					}
 					
 					segment = new Segment(text, ""); 
 					text.getSegments().add(segment);

 				}else if(currentArea.currentZoneInArea.equals(HEADER)) {
 				
 					text = new Text(currentArea.headerArea.header);
 					if (cellContainer != null) {
 						if (tableContainer != null) {
 							text = new Text(tableContainer); //Recreate the text, but with the container table as above!
 						}
 						cellContainer.getParagraphs().add(text);
 					}else {
 						currentArea.headerArea.header.getParagraphs().add(text);
 					}
 					
 					segment = new Segment(text, ""); 
 					text.getSegments().add(segment);

 				}else { // Footer 
 				
 					text = new Text(currentArea.footerArea.footer);
 					if (cellContainer != null) {
 						if (tableContainer != null) {
 							text = new Text(tableContainer); //Recreate the text, but with the container table as above!
 						}
 						cellContainer.getParagraphs().add(text);
 					}else {
 						currentArea.footerArea.footer.getParagraphs().add(text);
 					}
 					
 					segment = new Segment(text, ""); 
 					text.getSegments().add(segment);
 				}
 			
 				if (text != null) {

 					int indent = session.getIndent();
 					if (indent > 0) {
 						applyDOORSIndents(indent, text, PDF_TEXT, 0.0f);
 					}

 					if(styleNumber > 0) {
 	 					styleNumber += session.getHeadingLevelOffset();
 						handleInternalHeadingStyle(text.getTextInfo(), styleNumber);
 					}
 				
 					handleUnicode(text, PDF_TEXT);
 					PdfElement pdfTextElement = new PdfElement(text, format, PDF_TEXT);
 					contextStack.push(pdfTextElement);
 					int contextStackFormatsSize = formatsStack.size();
		 			handleContextFormats(OutputElementType.paragraph);
		 			if (formatsStack.size() - 1 == contextStackFormatsSize) {
		 				popFromFormatsStack();
		 			}
	 	 			contextStack.pop();
 					PdfElement pdfSegmentElement = new PdfElement(segment, format, PDF_SEGMENT);
 					contextStack.push(pdfSegmentElement);
 					setLastPdfParagraph(pdfTextElement);
 					
 				} // (text != null)

 			}else if(textLastParagraph != null) {
 				
				int indent = session.getIndent();
				if (indent > 0) {
					applyDOORSIndents(indent, textLastParagraph, PDF_TEXT, 0.0f);
				}
				
 				Segment seg = new Segment(textLastParagraph, ""); 
				textLastParagraph.getSegments().add(seg);
 				contextStack.push(new PdfElement(seg, format, PDF_SEGMENT));

 			}else if(headingLastParagraph != null) {
 				
				int indent = session.getIndent();
				if (indent > 0) {
					applyDOORSIndents(indent, headingLastParagraph, PDF_HEADING, 0.0f);
				}
				
 				Segment seg = new Segment(headingLastParagraph, ""); 
				headingLastParagraph.getSegments().add(seg);
 				contextStack.push(new PdfElement(seg, format, PDF_SEGMENT));

 			}
 				
 		handleContextFormats(OutputElementType.text);
 		writeFormatting(OutputElementType.text, format, null);

		 Property fieldLabelProp = PropertyUtils.findPropertyDeep(format, "field label");
		 String label = "";
		 if (fieldLabelProp != null && fieldLabelProp.getValue() != null) {
		     label = fieldLabelProp.getValue().getRawValue();
		 }
		 label = session.getFigureCaption()+ "   " +label;
		 putCaption(label, format, defSectionTOF);
		
    }
 	
 	private void putCaption(String val, FormatInfo format, Section section) {

 	  String tocHyperlink = null;
 	  if (section != null) {
 	    // Add an entry to the table section linking to the caption
 	    tocHyperlink = "toc_" + getTempName();
 		HyperLink link = new HyperLinkToLocalPdf(tocHyperlink);
 		
 		textInToc = new Text(section);
 	 	handleUnicode(textInToc, PDF_TEXT);
 	 	Segment seg1 = textInToc.getSegments().add(val);

 	 	seg1.setHyperLink(link);
 	 	
 	 	section.getParagraphs().add(textInToc);
 	 	
 	 	
 	 	if (section == defSectionTOF) {
 	 		setTofItemFormatting(seg1);
 	 	}else {
 	 		setTotItemFormatting(seg1);
 	 	}
 	  }
      
  	  Stack<PdfElement> contextStack = getContextStack();
  	  int size = contextStack.size();
  	  if (size == 0) {
  		  return;
  	  }
  	  if (contextStack.peek().type.equals(PDF_TEXT) || contextStack.peek().type.equals(PDF_PARAGRAPH) ) {
  		  Text text = (Text)contextStack.peek().pdfElementBase;
  		  if (text != null) {
  			  Segment seg = new Segment(text, val); 
  			  if (tocHyperlink != null) {
  				seg.setID(tocHyperlink);
  			  }
  			  text.getSegments().add(seg);
  		  }
	  } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
		  Segment seg = (Segment)contextStack.peek().pdfElementBase;
		  if (tocHyperlink != null) {
			 seg.setID(tocHyperlink);
		  }
		  seg.setContent(val);
	  } else if (contextStack.peek().type.equals(PDF_HEADING)) {
		  Heading heading = (Heading)contextStack.peek().pdfElementBase;
		  if (heading != null) {
			  Segment seg = new Segment(heading, val);
			  if (tocHyperlink != null) {
				seg.setID(tocHyperlink);
			  }
			  heading.getSegments().add(seg);
		  }
	  }
    }
 	
 	public void endFigureCaption(FormatInfo format) {
 		
 		Stack<PdfElement> contextStack = getContextStack();
 		
 		int size = contextStack.size();
 		if (size > 0) {
			int index = 0;
 			for (index = size - 1; index >= 0; index--) {
				PdfElement pdfElement = contextStack.get(index);
				if (pdfElement.type.equals(PDF_SEGMENT)) {
	   				popFromStack();
				}
			}
 		}
 		popFromFormatsStack();
 	
 	}
 	
  	
}
