package com.ibm.rational.rpe.engine.output.driver.pdf;

import com.aspose.pdf.elements.BorderInfo;
import com.aspose.pdf.elements.Cell;
import com.aspose.pdf.elements.Color;
import com.aspose.pdf.elements.HeaderFooter;
import com.aspose.pdf.elements.MarginInfo;
import com.aspose.pdf.elements.PageSetup;
import com.aspose.pdf.elements.Paragraphs;
import com.aspose.pdf.elements.Pdf;
import com.aspose.pdf.elements.PdfElementBase;
import com.aspose.pdf.elements.Row;
import com.aspose.pdf.elements.Section;
import com.aspose.pdf.elements.Table;
import com.aspose.pdf.elements.TextInfo;
import com.aspose.pdf.exception.AsposeBaseException;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.DriverHelpers;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class PdfDriver implements IOutputDriver
{	
	private Pdf pdf = null;
	private Template template = null;
	private OutputSession session = null;
	private Area mainArea = new Area();
	private Area currentArea = new Area();
	private Map<String, PdfStyleForText> pdfStylesForText = new HashMap<String, PdfStyleForText>();
	private Map<String, RegionGroup> regionsMap = new HashMap<String, RegionGroup>();
	private ArrayList<Section> sectionsArray = new ArrayList<Section>();
	
	private String HEADER = "header";
	private String BODY = "body";
	private String PDF_ROW = "pdf row";
	private String PDF_TABLE = "pdf table";
	private String PDF_CELL = "pdf cell";
	private Section defSectionTOC = null;
	private Section sectionAfterTOC = null;
	
	private Borders borders = null;
	
	private class Borders
	{
		boolean topBorderStyleIsSet = false;
		boolean leftBorderStyleIsSet = false;
		boolean rightBorderStyleIsSet = false;
		boolean bottomBorderStyleIsSet = false;
		boolean topBorderWidthIsSet = false;
		boolean leftBorderWidthIsSet = false;
		boolean rightBorderWidthIsSet = false;
		boolean bottomBorderWidthIsSet = false;
		
		public Borders()
		{
			
		}		
	}
	
	private class PdfStyleForText{
		//text info
		TextInfo textInfo = null;
		MarginInfo marginInfo = null;
		
		Feature formatInfo = null;
		
		public PdfStyleForText(TextInfo ti, MarginInfo cf, Feature fi){
			this.textInfo = ti;
			this.marginInfo = cf;
			this.formatInfo = fi.copyFeature();
		}
	}
	
	private class RegionGroup
	{
		private ArrayList<Area> regionGroupAreas = new ArrayList<Area>();		
	}	
	
	private class Area
	{
		private BodyArea bodyArea = null;
		private HeaderArea headerArea = null;
		private FooterArea footerArea = null;
		
		private String currentZoneInArea = null;
	}
	
	private class BodyArea
	{
		private Section section = null;
		private Stack <PdfElement>contextStack = new Stack<PdfElement>();
		private PdfElement lastPdfParagraph = null;
		
		public BodyArea(Section section)
		{
			this.section = section;
		}
	}
	
	private class HeaderArea
	{
		private HeaderFooter header = null;
		private Stack <PdfElement>contextStack = new Stack<PdfElement>();
		
		public HeaderArea(Section section)
		{
			header = new HeaderFooter(section);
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
	
	private void setDefaultHeaderTopMargin(HeaderFooter header, FormatInfo format)
	{
		boolean defHeaderFromTopMustBeSet = true;
		if (format != null)
		{
		    Property propHeaderFromTop = PropertyUtils.findPropertyDeep(format, "header from top");
		    if (propHeaderFromTop != null)
			{
				String value = propHeaderFromTop.getValue().getRawValue();
				if (value != null && value.length() != 0)
				{
					float distance = NumberUtils.parseFloat(value, -1.0F);
					if (distance >= 0.0F && distance < 1500.0F)
						defHeaderFromTopMustBeSet = false;
				}
			}
		}
		
		if (defHeaderFromTopMustBeSet)
			header.setDistanceFromEdge(33.0F);
	}
	
	private void setDefaultPageDistances(Section section)
	{
		section.getPageSetup().getPageBorderMargin().setTop(24F);
		section.getPageSetup().getPageBorderMargin().setLeft(24F);
		section.getPageSetup().getPageBorderMargin().setRight(24F);
		section.getPageSetup().getPageBorderMargin().setBottom(24F);
		section.getPageSetup().getMargin().setLeft(72F);
		section.getPageSetup().getMargin().setRight(72F);
		section.getPageSetup().getMargin().setTop(72F);
		section.getPageSetup().getMargin().setBottom(72F);		
	}
	
	
    @Override
	public void beginPageHeader(FormatInfo format)
	{
    	currentArea.bodyArea.lastPdfParagraph = null;
    	HeaderFooter header = new HeaderFooter(currentArea.bodyArea.section);
    	setDefaultHeaderTopMargin(header, format);
    	currentArea.headerArea = new HeaderArea(currentArea.bodyArea.section);
    	currentArea.headerArea.header = header;
    	currentArea.currentZoneInArea = HEADER;   	
    	currentArea.bodyArea.section.setOddHeader(header);
    	currentArea.bodyArea.section.setEvenHeader(header);
    	handleContextFormats(OutputElementType.header);
    	writeFormatting(OutputElementType.header, format, null);
	}
	
    @Override
	public void beginRegion(FormatInfo format)
	{
	}
	
	private boolean regionIsRegistered(FormatInfo format)
	{
		boolean isRegistered = false;
		Property propRegionName = PropertyUtils.findPropertyDeep(format, "region name");
		if (propRegionName != null && propRegionName.getValue() != null)
		{
			String originalRegionName = propRegionName.getValue().getRawValue();
			if (originalRegionName != null && originalRegionName.length() != 0)
			{
				Iterator iterator = session.getRegionDataArray().iterator();
				OutputSession.RegionData regionData;
				do
				{
					if (!iterator.hasNext())
						return isRegistered;
					regionData = (OutputSession.RegionData)iterator.next();
				}
				while (!regionData.template.equals(template) || !regionData.originalName.equals(originalRegionName));

				isRegistered = true;
			}
		}
		return isRegistered;		
	}
	
    @Override
	public void endRegion(FormatInfo format)
	{
		if (!regionIsRegistered(format))
			return;
		
		HeaderFooter headerOdd = currentArea.bodyArea.section.getOddHeader();
		HeaderFooter headerEven = currentArea.bodyArea.section.getEvenHeader();
		HeaderFooter footerOdd = currentArea.bodyArea.section.getOddFooter();   
		HeaderFooter footerEven = currentArea.bodyArea.section.getEvenFooter();
		PageSetup pageSetup = currentArea.bodyArea.section.getPageSetup();
		Color backgroundColor = currentArea.bodyArea.section.getBackgroundColor();
		
		String areaType = currentArea.currentZoneInArea;
		mainArea = new Area();
		mainArea.currentZoneInArea = areaType;
		
		try
		{	
			Section sectionAfterRegion = new Section(pdf);
			//set page border
			BorderInfo borderInfo = new BorderInfo();
			sectionAfterRegion.getPageSetup().setPageBorder(borderInfo);
			//find section index, after which new section should be inserted
	    	int curSectionIndex = -1;
	    	for (Section section : sectionsArray)
			{
	    		curSectionIndex++;
				if(currentArea.bodyArea.section.equals(section))
					break;
			}
						
			Section firstSectionInRegion = getFirstSectionInRegion(format);
			if (firstSectionInRegion != null)
			{
				int numberOfSectionsInRegion = getSectionsInRegion(firstSectionInRegion);
				Section lastSectionInRegion = getLastSectionInRegion(firstSectionInRegion);
				
				if (lastSectionInRegion != null)
				{
					
					if(sectionsArray.size() > curSectionIndex + numberOfSectionsInRegion + 1)
					{
						sectionsArray.add(curSectionIndex + numberOfSectionsInRegion + 1, sectionAfterRegion);
						pdf.getSections().Insert(curSectionIndex + numberOfSectionsInRegion + 1, sectionAfterRegion);
					}
					else
					{
						sectionsArray.add(sectionAfterRegion);
						pdf.getSections().add(sectionAfterRegion);
					}		
						
					mainArea.bodyArea = new BodyArea(sectionAfterRegion);
					
					if (headerOdd != null)
					{
						if (firstSectionInRegion != null && firstSectionInRegion.getOddHeader() == null)
							firstSectionInRegion.setOddHeader(headerOdd);
					}
					if (headerEven != null)
					{
						if (firstSectionInRegion != null && firstSectionInRegion.getEvenHeader() == null)
							firstSectionInRegion.setEvenHeader(headerEven);
					}
					if (footerOdd != null)
					{
						if (firstSectionInRegion != null && firstSectionInRegion.getOddFooter() == null)
							firstSectionInRegion.setOddFooter(footerOdd);
					}
					if (footerEven != null)
					{
						if (firstSectionInRegion != null && firstSectionInRegion.getEvenFooter() == null)
							firstSectionInRegion.setEvenFooter(footerEven);
					}
					if (backgroundColor != null && firstSectionInRegion != null)
					{
						firstSectionInRegion.setBackgroundColor(backgroundColor);					
					}
					if (pageSetup != null && firstSectionInRegion != null)
					{
						firstSectionInRegion.setPageSetup(pageSetup);
					}   		
	    			
					/*new section for header footer elements*/
					
					HeaderFooter headerOddLastSectionInRegion = lastSectionInRegion.getOddHeader();
					HeaderFooter headerEvenLastSectionInRegion = lastSectionInRegion.getEvenHeader();
					HeaderFooter footerOddLastSectionInRegion = lastSectionInRegion.getOddFooter();
					HeaderFooter footerEvenLastSectionInRegion = lastSectionInRegion.getEvenFooter();
					PageSetup pageSetupLastSectionInRegion = lastSectionInRegion.getPageSetup();
					Color backgroundColorLastSectionInRegion = lastSectionInRegion.getBackgroundColor();
					
					if (headerOddLastSectionInRegion != null)
					{
						sectionAfterRegion.setOddHeader(headerOddLastSectionInRegion);
					}
					if (headerEvenLastSectionInRegion != null)
					{
						sectionAfterRegion.setEvenHeader(headerEvenLastSectionInRegion);
					}
					if (footerOddLastSectionInRegion != null)
					{
						sectionAfterRegion.setOddFooter(footerOddLastSectionInRegion);
					}
					if (footerEvenLastSectionInRegion != null)
					{
						sectionAfterRegion.setEvenFooter(footerEvenLastSectionInRegion);
					}
					if (backgroundColorLastSectionInRegion != null)
					{
						sectionAfterRegion.setBackgroundColor(backgroundColorLastSectionInRegion);					
					}
					
					if (pageSetupLastSectionInRegion != null)
					{
						sectionAfterRegion.setPageSetup(pageSetupLastSectionInRegion);
					}	
				}										
			}
		}
		catch(AsposeBaseException e)
		{
			throw new OutputException(Messages.getInstance().getMessage("output.pdf.error.end_region"), e);
		}
		
		currentArea = mainArea;
		return;
	}
	
	private int getSectionsInRegion(Section firstSectionInRegion)
	{
		int number = 1;
		for (Map.Entry<String, RegionGroup> entry :	regionsMap.entrySet())
		{
			RegionGroup regionGroup = entry.getValue();
			if (regionGroup != null)
			{
				ArrayList<Area> areasInRegion = regionGroup.regionGroupAreas;
				if (areasInRegion != null && areasInRegion.size() > 0 && areasInRegion.get(0).bodyArea.section.equals(firstSectionInRegion))
					number = areasInRegion.size();
			}
		}
		return number;
	}	
	
	private Section getLastSectionInRegion(Section firstSectionInRegion)
	{
		Section lastSectionInRegion = null;
		int number = 0;
		for (Map.Entry<String, RegionGroup> entry :	regionsMap.entrySet())
		{
			RegionGroup regionGroup = entry.getValue();
			if (regionGroup != null)
			{
				ArrayList<Area> areasInRegion = regionGroup.regionGroupAreas;
				if (areasInRegion != null && areasInRegion.size() > 0 && areasInRegion.get(0).bodyArea.section.equals(firstSectionInRegion))
				{
					number = areasInRegion.size();
					lastSectionInRegion = areasInRegion.get(number - 1).bodyArea.section;
				}
			}
		}			
		return lastSectionInRegion;
	}
	
    @Override
	public void beginRow(FormatInfo format) {
		Stack<PdfElement> contextStack = getContextStack();
		Row row = null;
		Table table = null;
		
		int size = contextStack.size();
		//get current table
		int index = 0;
		for (index = size - 1 ; index >= 0 ; index--)
		{
			PdfElement element = contextStack.get(index);
			if (element.type.equals(PDF_TABLE))
			{
				table = (Table)element.pdfElementBase;
				break;
			}
		}
		if (table != null)
		{
			row = table.getRows().add();
			contextStack.push(new PdfElement(row, format, PDF_ROW));
			handleContextFormats(OutputElementType.row);
			writeFormatting(OutputElementType.row, format, null);	
		}													
	}
	
    @Override
	public void beginTable(FormatInfo format)
	{
		setNullLastPdfParagraph();
		Cell cell = null;
		Table table = null;
		Paragraphs paragraphs = null;
		
		Stack<PdfElement> contextStack = null;

		String currentAreaType = currentArea.currentZoneInArea;
		if (currentAreaType.equals(BODY))
		{
			contextStack = currentArea.bodyArea.contextStack;
			paragraphs = currentArea.bodyArea.section.getParagraphs();
		}
		else
			if (currentAreaType.equals(HEADER))
			{
				contextStack = currentArea.headerArea.contextStack;
				paragraphs = currentArea.headerArea.header.getParagraphs();
			}
			else
			{
				contextStack = currentArea.footerArea.contextStack;
				paragraphs = currentArea.footerArea.footer.getParagraphs();
			}
		int size = contextStack.size();			
		//get current cell
		int index = 0;
		for (index = size - 1 ; index >= 0 ; index--)
		{
			PdfElement element = contextStack.get(index);
			if (element.type.equals(PDF_CELL))
			{
				cell = (Cell)element.pdfElementBase;
				break;
			}
		}
		if (cell != null)
		{
			table = new Table(cell);
			cell.getParagraphs().add(table);
		}
		else{
			table = new Table(currentArea.bodyArea.section);
			paragraphs.add(table);
		}
		
		contextStack.push(new PdfElement(table, format, PDF_TABLE));
		borders = new Borders();
		
		handleContextFormats(OutputElementType.table);
		writeFormatting(OutputElementType.table, format, null);	
		
		handleBorders(OutputElementType.table);
	}
	
    @Override
	public void beginTableOfContents(FormatInfo format)
	{
		defSectionTOC = resolveTOC(defSectionTOC);
	}
	
	
	private boolean sectionIsInRegion(Section section)
	{
		boolean value = false;
		for (Map.Entry<String, RegionGroup> entry :	regionsMap.entrySet())
		{
			RegionGroup regionGroup = entry.getValue();		
			if (regionGroup == null)
				continue;
			int areasNumber = regionGroup.regionGroupAreas.size();
			Area lastAreaInRegionGroup = regionGroup.regionGroupAreas.get(areasNumber - 1);
			if (lastAreaInRegionGroup != null && lastAreaInRegionGroup.bodyArea.section.equals(section))
			{
				value = true;	
				break;
			}
		}	
		return value;		
	}
	
	private RegionGroup getRegionGroup(Section section)
	{
		RegionGroup regionGroup = null;
		for (Map.Entry<String, RegionGroup> entry :	regionsMap.entrySet())
		{
			regionGroup = entry.getValue();		
			if (regionGroup == null)
				continue;
			int areasNumber = regionGroup.regionGroupAreas.size();
			Area lastAreaInRegionGroup = regionGroup.regionGroupAreas.get(areasNumber - 1);
			if (lastAreaInRegionGroup != null && lastAreaInRegionGroup.bodyArea.section.equals(section))
			{
				break;
			}
		}	
		return regionGroup;		
	}	
	
	
	private Section getFirstSectionInRegion(FormatInfo format)
	{
		Section section = null;
		
		String modifiedRegionName = "";
		Property propRegionName = PropertyUtils.findPropertyDeep(format, "region name");
		if (propRegionName != null && propRegionName.getValue() != null)
		{
			String originalRegionName = propRegionName.getValue().getRawValue();
			if (originalRegionName != null && originalRegionName.length() != 0)
			{
				Iterator iterator = session.getRegionDataArray().iterator();//region data for some specified region
				OutputSession.RegionData regionData;
				do
				{
					if (!iterator.hasNext())
						return section;
					regionData = (OutputSession.RegionData)iterator.next();
				}
				while (!regionData.template.equals(template) || !regionData.originalName.equals(originalRegionName));

				modifiedRegionName = regionData.newName;
			}
		}
		
		if (modifiedRegionName.length() != 0)
		{
			RegionGroup regionGroup = regionsMap.get(modifiedRegionName);
			if (regionGroup != null)
				section = regionGroup.regionGroupAreas.get(0).bodyArea.section;
		}
		return section;	
	}
	
	
	private Section resolveTOC(Section section)
	{
		try
		{
			Section curSection = currentArea.bodyArea.section;
			if (!sectionIsInRegion(curSection))
			{
				//find section index, after which new section should be inserted
		    	int curSectionIndex = -1;
		    	for (Section sec : sectionsArray)
				{
		    		curSectionIndex++;
					if(curSection.equals(sec))
						break;
				} 
		    	   	
		    	//paragraphs with table of contents
		    	copyTOCSectionContentToCurrentSection(section);
		    	
		    	//paragraphs with pages content after table of contents    		
		    	section = curSection;
		    	sectionAfterTOC = new Section(pdf);
		    	
		    	//set page border
				BorderInfo borderInfo = new BorderInfo();
				sectionAfterTOC.getPageSetup().setPageBorder(borderInfo);
		    	
		    	//set page info
				if (section.getPageSetup() != null)
		    	{
					sectionAfterTOC.setPageSetup(section.getPageSetup());
		    	}
		    	if (section.getBackgroundColor() != null)
		    	{
		    		sectionAfterTOC.setBackgroundColor(section.getBackgroundColor());
		    	}
		    	
		    	pdf.getSections().Insert(curSectionIndex + 1, sectionAfterTOC);
				sectionsArray.add(curSectionIndex + 1, sectionAfterTOC);   
				
				mainArea = new Area();
				mainArea.currentZoneInArea = BODY;
				mainArea.bodyArea = new BodyArea(sectionAfterTOC);
				
				currentArea = mainArea;
				
				if (section.getOddHeader() != null)
				{
					sectionAfterTOC.setOddHeader(section.getOddHeader());
				}
				if (section.getEvenHeader() != null)
				{
					sectionAfterTOC.setEvenHeader(section.getEvenHeader());
				}
				if (section.getOddFooter() != null)
				{
					sectionAfterTOC.setOddFooter(section.getOddFooter());
				}
				if (section.getEvenFooter() != null)
				{
					sectionAfterTOC.setEvenFooter(section.getEvenFooter());
				}
				return section;
			}
			else//table of contents in region
			{
				//find section index, after which new section should be inserted
		    	int curSectionIndex = -1;
		    	for (Section sec : sectionsArray)
				{
		    		curSectionIndex++;
					if(curSection.equals(sec))
						break;
				} 
		    	
		    	//paragraphs with table of contents
		    	copyTOCSectionContentToCurrentSection(section);
		    	
		    	//paragraphs with pages content after table of contents    		
		    	section = curSection;
		    	sectionAfterTOC = new Section(pdf);
		    	
		    	//set page border
				BorderInfo borderInfo = new BorderInfo();
				sectionAfterTOC.getPageSetup().setPageBorder(borderInfo);
		    	
		    	//set page info
				if (section.getPageSetup() != null)
		    	{
					sectionAfterTOC.setPageSetup(section.getPageSetup());
		    	}
		    	if (section.getBackgroundColor() != null)
		    	{
		    		sectionAfterTOC.setBackgroundColor(section.getBackgroundColor());
		    	}
		    	pdf.getSections().Insert(curSectionIndex + 1, sectionAfterTOC); 
		    	sectionsArray.add(curSectionIndex + 1, sectionAfterTOC);   
		    	
		    	Area newAreaForRegion = new Area();
		    	newAreaForRegion.bodyArea = new BodyArea(sectionAfterTOC);
		    	newAreaForRegion.currentZoneInArea = BODY;
		    	
		    	RegionGroup regionGroup = getRegionGroup(curSection);
		    	if (regionGroup != null)
		    		regionGroup.regionGroupAreas.add(newAreaForRegion);
				
				if (section.getOddHeader() != null)
				{
					sectionAfterTOC.setOddHeader(section.getOddHeader());
				}
				if (section.getEvenHeader() != null)
				{
					sectionAfterTOC.setEvenHeader(section.getEvenHeader());
				}
				if (section.getOddFooter() != null)
				{
					sectionAfterTOC.setOddFooter(section.getOddFooter());
				}
				if (section.getEvenFooter() != null)
				{
					sectionAfterTOC.setEvenFooter(section.getEvenFooter());
				}
				return section;
			
			}
		}
		catch (AsposeBaseException e)
		{
			throw new OutputException(Messages.getInstance().getMessage("output.pdf.error.resolve_toc"), e);
		}		
	}
	
	
	private void copyTOCSectionContentToCurrentSection(Section sectionSource)
	{
		Section curSection = currentArea.bodyArea.section;
		if (sectionSource == null || curSection == null)
		{
			return;
		}		
		
		Paragraphs paragraphsFromTOCSection = sectionSource.getParagraphs();
		
		for(int i = 0; i< paragraphsFromTOCSection.size(); i++)			
			curSection.getParagraphs().add(paragraphsFromTOCSection.get(i));
	}
			
	private Object createPdfStyle(String id, Feature fmt)
	{	
		String name = id;
		PdfStyleForText pdfStyleForText = null;
		
    	TextInfo textInfo = new TextInfo();	
    	MarginInfo marginInfo = new MarginInfo();
    	pdfStyleForText = new PdfStyleForText(textInfo, marginInfo, fmt);
		pdfStylesForText.put(name, pdfStyleForText);
		return pdfStyleForText;
	}
	
	
    @Override
	public void createStyle(String id, Feature fmt) {
        Object hint = createPdfStyle(id, fmt);
		if (hint != null)
			DriverHelpers.parseFormat(null, fmt, this, hint);
	}

    @Override
	public void endBookmark(FormatInfo format){
		handlePageBreakAfterProperty(format);
		popFromStack();
	}
}
