package com.ibm.rational.rpe.engine.output.driver.pdf;
import com.aspose.pdf.elements.Cell;
import com.aspose.pdf.elements.Color;
import com.aspose.pdf.elements.HeaderFooter;
import com.aspose.pdf.elements.Image;
import com.aspose.pdf.elements.PageSetup;
import com.aspose.pdf.elements.Pdf;
import com.aspose.pdf.elements.PdfElementBase;
import com.aspose.pdf.elements.Row;
import com.aspose.pdf.elements.Rows;
import com.aspose.pdf.elements.Section;
import com.aspose.pdf.elements.Table;
import com.aspose.pdf.elements.Text;
import com.aspose.pdf.exception.AsposeBaseException;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.DriverHelpers;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.driver.StyleManager;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

@SuppressWarnings("nls")
public class PdfDriver implements IOutputDriver
{	
	private Pdf pdf = null;
	private OutputSession session = null;
	
	private Area mainArea = new Area();
	private Area currentArea = new Area();
	
	private Map<String, String> styleNamesAndLevels = new HashMap<String, String>();
	private Map<String, RegionGroup> regionsMap = new HashMap<String, RegionGroup>();
    private ArrayList<Section> sectionsArray = new ArrayList<Section>();
    private String BODY = "body";
    private String PDF_ROW = "pdf row";
	private String PDF_TABLE = "pdf table";
	private String PDF_CELL = "pdf cell";
	private boolean paragraphIsTocItem = false;
	private String outPath = null;
	private ArrayList<String> hyperlinkValues = new ArrayList<String>();
	private ArrayList<String> bookmarkValues = new ArrayList<String>();
	
	private ArrayList<CellWidthData> cellWidthDataArray = new ArrayList<CellWidthData>();
	private class CellWidthData
	{
		double width = -1;
		int colIndex = 0;
		int tableIndex = 0;
		
		public CellWidthData( double width, int tableIndex, int colIndex )
		{
			this.colIndex = colIndex;
			this.width = width;
			this.tableIndex = tableIndex;
		}
	}
	private ArrayList<CellImageData> cellImageDataArray = new ArrayList<CellImageData>();
	private class CellImageData
	{
		Image image = null;
		int rowIndex = 0;
		int colIndex = 0;
		int tableIndex = 0;
		
		public CellImageData( Image image,  int tableIndex, int colIndex, int rowIndex )
		{
			this.colIndex = colIndex;
			this.rowIndex = rowIndex;
			this.image =  image;
			this.tableIndex = tableIndex;
		}
	}

	private class RegionGroup
	{
		//contains a list of Area objects that are part of the same region group
		private ArrayList<Area> regionGroupAreas = new ArrayList<Area>();
	}
	
	private class Area
	{	
		private BodyArea bodyArea = null;
		private HeaderArea headerArea = null;
		private FooterArea footerArea = null;
		private String currentZoneInArea = null;
	}
	
	private class PdfElement
	{
		private PdfElementBase pdfElementBase = null;
		private String type = null;
		private FormatInfo formatInfo = null; 
		
		public PdfElement( PdfElementBase pdfElementBase, FormatInfo formatInfo, String type )
		{
			this.type = type;
			this.pdfElementBase = pdfElementBase;
			this.formatInfo = formatInfo;
		}
	}

	private boolean cellIsLastInMergedRow( int tableNo, int columnNo, int rowNo )
	{
		for( OutputSession.MergeCellData mergeCellData : session.getMergeCellDataList() )
		{
			if( mergeCellData.getTable() == tableNo )
			{
				if( columnNo >= mergeCellData.getColumn() && 
					columnNo == mergeCellData.getColumn() + mergeCellData.getColumnMerge() - 1 &&
					rowNo >= mergeCellData.getRow() &&
					rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge() - 1 )
				{
					return true;
				}
			}
		}
		return false;
	}
	
	
	public void endCell(FormatInfo format) 
	{
		int tableNo = session.getTableData().getTable();
		int columnNo = session.getTableData().getCell();
		int rowNo = session.getTableData().getRow();
		
		if( !cellIsInMergedGroup( tableNo, columnNo, rowNo ) )
		{
			popFromStack();
		 	setNullLastPdfParagraph();
		 	
		 	//pop cell format
		 	popFromFormatsStack();
		}
		if( cellIsInMergedGroup( tableNo, columnNo, rowNo ) &&
			cellIsLastInMergedRow( tableNo, columnNo, rowNo ) )
		{
			popFromStack();
		 	setNullLastPdfParagraph();
		 	
		 	//pop cell format
		 	popFromFormatsStack();
		}
	}

    
	
    private void setLastPdfParagraph( PdfElement pdfElement )
    {
    	currentArea.bodyArea.lastPdfParagraph = pdfElement;
    }

    private void setNullLastPdfParagraph( )
    {
    	currentArea.bodyArea.lastPdfParagraph = null;
    }

    public void endColumn(FormatInfo format) 
    {	
    }


	public void endContainer(FormatInfo format) 
	{
		handlePageBreakAfterProperty( format );
	}
	   
    public void endDocument() 
    {
	}

    public void endField(FormatInfo format) 
    {
    	String styleName = getInheritedStyleName( format );
    	int levelInToc = 0;		
		if( styleName != null )
		{
			String level = ( String )styleNamesAndLevels.get( styleName );
			if( level != null )
				levelInToc = NumberUtils.parseInt( level, 0 );
		}
				
		if( levelInToc > 0 )
		{
			setNullLastPdfParagraph();
			if( paragraphIsTocItem )
				paragraphIsTocItem = false;
		}
		
		//remove the current element from the stack
		popFromStack();
    }

    public void endFootnote(FormatInfo format) 
    {
    }
    
	public void endHyperlink( FormatInfo format )
	{
		handlePageBreakAfterProperty( format );

		//remove the current element from the stack
		popFromStack();
	}


    public void endIncludeFile(FormatInfo format) 
    {
    	endHyperlink( format);
    }

    public void endOle(FormatInfo format) 
    {
    }

    public void endPageFooter(FormatInfo format) 
    {	
    	if( session.getRegionContext().size() == 0 )
		{
			currentArea = mainArea;
		}
		currentArea.currentZoneInArea = BODY;
		
		setNullLastPdfParagraph();

	  	//pop footer format
	 	popFromFormatsStack();
	 	
	 	//copy the page settings of the last area of a region to the section that follows it
	 	for( Map.Entry<String, RegionGroup> entry : regionsMap.entrySet() )
	 	{
	 		RegionGroup regionGroup = ( RegionGroup )entry.getValue();
	 		if( regionGroup != null )
	 		{
	 			int areasNo = regionGroup.regionGroupAreas.size();
	 			Area lastAreaInRegion = ( Area ) regionGroup.regionGroupAreas.get( areasNo - 1 );
	 			if( lastAreaInRegion != null )
	 			{
	 				if( currentArea.equals( lastAreaInRegion ) )
	 				{
	 					HeaderFooter headerOdd = currentArea.bodyArea.section.getOddHeader();
	 					HeaderFooter footerOdd = currentArea.bodyArea.section.getOddFooter();
	 					HeaderFooter headerEven = currentArea.bodyArea.section.getEvenHeader();
	 					HeaderFooter footerEven = currentArea.bodyArea.section.getEvenFooter();
	 					PageSetup pageSetup = currentArea.bodyArea.section.getPageSetup();
	 					Color color = currentArea.bodyArea.section.getBackgroundColor();
	 					
	 					int curSectionIndex = -1;
	 					for( Section section : sectionsArray )
	 					{
	 						curSectionIndex++;
	 						if( section.equals( currentArea.bodyArea.section ) ) break;
	 					}
	 					
	 					if( sectionsArray.size() >= curSectionIndex + 2 ) 
	 					{
	 						Section sectionAfterRegion = ( Section ) sectionsArray.get( curSectionIndex + 1 );
	 						
	 						if( headerOdd != null ) sectionAfterRegion.setOddHeader( headerOdd );
	 						if( footerOdd != null ) sectionAfterRegion.setOddFooter( footerOdd );
	 						if( headerEven != null ) sectionAfterRegion.setEvenHeader( headerEven );
	 						if( footerEven != null ) sectionAfterRegion.setEvenFooter( footerEven );
	 						if( pageSetup != null ) sectionAfterRegion.setPageSetup( pageSetup );
	 						if( color != null ) sectionAfterRegion.setBackgroundColor( color );
	 					}
	 				}
	 			}
	 		}
	 	}
    }

    public void endPageHeader(FormatInfo format) 
    {    
		if( session.getRegionContext().size() == 0 )
		{
			currentArea = mainArea;
		}
		currentArea.currentZoneInArea = BODY;
		
		setNullLastPdfParagraph();
    	//pop header format
	 	popFromFormatsStack();
    }

	public void endRow(FormatInfo format) 
	{
		Stack<PdfElement> contextStack = getContextStack();
	   	if( contextStack.size() > 0 && contextStack.peek().type.equals( PDF_CELL ) )
	   	{
		   	Cell cell = ( Cell ) contextStack.peek().pdfElementBase;
		   	if( cell != null )
		   	{
			   	popFromStack();

			   	setNullLastPdfParagraph();
		   	}
	   	}
	   	
	   	Row row = null;
	   	if( contextStack.size() > 0 && contextStack.peek().type.equals( PDF_ROW ) )
	   	{
		    row = ( Row ) contextStack.peek().pdfElementBase;
	   	}
	   	if( row != null && row.getCells().size() == 0 )
	   	{
	   		row.getCells().add();
	   	}
	   	
		handlePageBreakAfterProperty( format );

		popFromStack();
	
	 	//pop format
	 	popFromFormatsStack();
	}

	private void popFromStack()
	{
		Stack<PdfElement> contextStack = getContextStack();
		
		if( contextStack.size() > 0 )
	    {
			contextStack.pop();
	    }
	 }
	
     private int getGreatestCellNumber( Table table )
     {
  		int cellNo = 0;
		Rows rows = table.getRows();
		Row row = null;

		for( int i = 0; i < rows.size(); i++ )
		{
			row = rows.get( i );

			int apparentCurRowCellNo = rows.get( i ).getCells().size();	
			int realCurRowCellNo = apparentCurRowCellNo;
				
			for( int x = 0; x < apparentCurRowCellNo; x ++ )
			{
				if( realCurRowCellNo < realCurRowCellNo + row.getCells().get( x ).getColumnSpan() - 1 )
					realCurRowCellNo = realCurRowCellNo + row.getCells().get( x ).getColumnSpan() - 1;
			}
			
			if( cellNo < realCurRowCellNo ) cellNo = realCurRowCellNo;
		}
		
		return cellNo;
     }
     
	private void handleColumnWidths(Table table, int tableIndex ) 
	{
		if( table.getRows().size() == 0 ) return;
		
		int cellNumberOnLargestRow = getGreatestCellNumber( table );
		if( cellNumberOnLargestRow == 0 ) return;

		Map<String, Double> mapColumnWidths = new HashMap<String, Double>();
 		double val = -1;
 		
		int index = 0;
		double cellWidthsSum = 0;
		for( int i = 0; i < cellWidthDataArray.size(); i ++ )
		{
			index = cellWidthDataArray.get( i ).colIndex;
			
			for( CellWidthData cellData : cellWidthDataArray )
		 	{
		 		if( cellData.tableIndex == tableIndex )
		 		{
			 		if( cellData.colIndex == index )
			 		{
			 			if( val < cellData.width )
			 				val = cellData.width;
			 		}
		 		}
		 	}
			if( val != -1 )
			{
				if( mapColumnWidths.get( String.valueOf( index ) ) == null )
				{
					cellWidthsSum += val;
					mapColumnWidths.put( String.valueOf( index ), val );
				}
				val = -1;
			}
		}
		
		if( cellWidthsSum == 0 ) return;
		
		//now, build column widths string
		String columnWidths = buildColumnWidthsString( cellWidthsSum, mapColumnWidths, cellNumberOnLargestRow );
		if( columnWidths != null && columnWidths.length() != 0 )
			table.setColumnWidths( columnWidths );
	}
	
    private String buildColumnWidthsString(  double cellWidthsSum, Map<String, Double> mapColumnWidths, int cellNumberOnLargestRow )
    {
    	String result = "";
    	int mapSize = mapColumnWidths.size();
    	double pageWidthWithoutMargins = 0;
    	double defaultCellWidth = 0;
    	
    	PageSetup sectionPageSetup = currentArea.bodyArea.section.getPageSetup();
    	
    	if( !currentArea.bodyArea.section.isLandscape() )
    		pageWidthWithoutMargins = sectionPageSetup.getPageWidth() - ( sectionPageSetup.getMargin().getLeft() + sectionPageSetup.getMargin().getRight() );
    	else
    		pageWidthWithoutMargins = sectionPageSetup.getPageHeight() - ( sectionPageSetup.getMargin().getLeft() + sectionPageSetup.getMargin().getRight() );

    	//columns without an explicit width share the remaining page width
    	defaultCellWidth = ( pageWidthWithoutMargins - cellWidthsSum ) / ( cellNumberOnLargestRow - mapSize );
    	
    	for( int x = 1; x <= cellNumberOnLargestRow; x ++ )
    	{
    		double width = defaultCellWidth;
    		if( mapColumnWidths.containsKey( String.valueOf( x ) ) )
    			width = ( Double )mapColumnWidths.get ( String.valueOf( x ) );

    		if( result.length() == 0 ) result = String.valueOf( width );
    		else
    			result += " " +  String.valueOf( width );
    	}
    	return result;	
    }
    
    
    @SuppressWarnings("boxing")
	private void handleTableImages(Table table, int tableIndex ) 
    {
    	if( table.getRows().size() == 0 ) return;
		
		int cellNumberOnRow = table.getRows().get( 0 ).getCells().size();
		if( cellNumberOnRow == 0 ) return;

		for( CellImageData cellImageData : cellImageDataArray )
		{
			if( cellImageData.tableIndex == tableIndex )
			{
    			Image image = cellImageData.image;
    			int colIndex = cellImageData.colIndex;
    			int rowIndex = cellImageData.rowIndex;
    			float imageWidth = cellImageData.image.getImageWidth();
    			
    			String columnWidths = table.getColumnWidths();
    			if( columnWidths != null && columnWidths.length() != 0 )
    			{
	 		    	ArrayList<Float> arrayColumnWidths = getColumnWidthsArray( columnWidths );
	 		    	if( colIndex > 0 && rowIndex > 0 )
	 		    	{
	 		    		float cellWidth = arrayColumnWidths.get( colIndex - 1 );
	 		    	
	 		    		if( cellWidth != -1 )
	 		    		{
	 		    			if( imageWidth < cellWidth )
	 		    			{
	 		    				//explicit fixate the width and height of image to not increasing
	 		    				//if the size of the image is smaller than the cell size
	 	 						if( image.getImageInfo().getFixHeight() == 0 )
	 	 							image.getImageInfo().setFixHeight(image.getImageHeight());
	 	 					
	 	 						if( image.getImageInfo().getFixWidth() == 0 )
	 	 							image.getImageInfo().setFixWidth(image.getImageWidth());
	 		    			}
	 		    		}
	 		    	}
    			}
    			else
    			{
    				if( columnWidths == null )
    				{
	    				float pageWidth = getPageWidthWithoutMargins();
	    				int cellsNo = table.getRows().get( 0 ).getCellsSize();
	    				float cellWidth = pageWidth / cellsNo;
	    				if( imageWidth < cellWidth )
	    				{
	    					//explicit fixate the width and height of image to not increasing
		    				//if the size of the image is smaller than the cell size
	    					if( image.getImageInfo().getFixHeight() == 0 )
		 							image.getImageInfo().setFixHeight(image.getImageHeight());
		 					
		 						if( image.getImageInfo().getFixWidth() == 0 )
		 							image.getImageInfo().setFixWidth(image.getImageWidth());
	    				}
    				}
    			}
			}
		}
    }
    
    private ArrayList<Float> getColumnWidthsArray ( String columnWidths )
    {
    	ArrayList<Float> arrayColumnWidths = new ArrayList<Float>();
	   	int newIndex = -1;
	   	boolean found = true;
	   	int oldIndex = -1;
	   	
	   	while( found )
	   	{
	   		newIndex = columnWidths.indexOf( " ", newIndex + 1 );
	
	   		if( newIndex == -1 )
	   		{
	   			found = false;
	   			float number = NumberUtils.parseFloat( columnWidths.substring( oldIndex + 1, columnWidths.length() ), -1 );
	   			if( number != -1 )
	   			{
   					arrayColumnWidths.add( number );
	   			}
	   		}
	   		else
	   		{
	   			float number = NumberUtils.parseFloat( columnWidths.substring( oldIndex + 1, newIndex ), -1 );
	   			if( number != -1 )
	   			{
   					arrayColumnWidths.add( number );
	   			}
	   		}
	   		oldIndex = newIndex;
	   	}
	   	return 	arrayColumnWidths;
    }
    
    
    @SuppressWarnings("boxing")
	private void solveDifferentCellsNumberOnRows( Table table, int tableNo )
    {
    	if( table.getRows().size() == 0 ) return;
		
		int cellNumberOnLargestRow = getGreatestCellNumber( table );
		if( cellNumberOnLargestRow == 0 ) return;
		
		
		for( int rowIndex = 0; rowIndex < table.getRows().size(); rowIndex++ )
		{
			Row row = table.getRows().get( rowIndex );
			if( row.getCells().size() < cellNumberOnLargestRow )
			{
				int cellsThatMustNotBeAdded = getSpanCellsNo( tableNo, rowIndex );
				
				//add necessary cells
				for( int x = row.getCells().size(); x < cellNumberOnLargestRow - cellsThatMustNotBeAdded; x ++ )
				{
					row.getCells().add( );
				}
			}
		}
    }

    private int getSpanCellsNo( int tableNo, int rowIndex )
    {
    	int rowNo = rowIndex + 1;
    	int cellsNo = 0;
    	
     	for( OutputSession.MergeCellData mergeCellData : session.getMergeCellDataList() )
		{
			if( mergeCellData.getTable() == tableNo )
			{
				if( rowNo >= mergeCellData.getRow() &&
					rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge() - 1 )
				{
					cellsNo += mergeCellData.getColumnMerge() - 1;
				}
			}
		}
    	
    	return cellsNo;
    }
    
	public void endTable(FormatInfo format) 
	{
		Table table = null;
		Stack<PdfElement> contextStack = getContextStack();
	 	if( contextStack.size() > 0 && contextStack.peek().type.equals( PDF_TABLE ) )
	   	{
	  	   	table = ( Table ) contextStack.peek().pdfElementBase;
	   	}
	 	if( table != null && table.getRows().size() == 0 )
	 	{
	 		Row row = table.getRows().add();
	 		if( row != null )
	 		{
	 			row.getCells().add();
	 		}
	 	}
	 	if( table != null )
	 	{
			solveDifferentCellsNumberOnRows( table, session.getTableData().getTable() );
	
			if( cellWidthDataArray.size() > 0 )
				handleColumnWidths( table, session.getTableData().getTable() );
		
			if( cellImageDataArray.size() > 0 )
					handleTableImages( table, session.getTableData().getTable() );

	 	}
		
		handlePageBreakAfterProperty( format );
		
		popFromStack();
		
		int size = contextStack.size();
		Table parentTable = null;
		for( int x = size - 1; x >= 0; x -- )
	    {
			PdfElement element = ( PdfElement ) contextStack.get( x );
	    	if( element.type.equals( PDF_TABLE ) )
	    	{
	    		parentTable =  ( Table ) element.pdfElementBase;
	    		break;
	    	}
	    }
		if( parentTable == null )
		{
			//this is an outermost table
            //clear the column widths data array and the cell images data array
            cellWidthDataArray.clear();
            cellImageDataArray.clear();
		}
		cleanCellsBorders();
		
	 	//pop table format
	 	popFromFormatsStack();
	}
	
	public void endTableOfContents(FormatInfo format) 
	{
		setNullLastPdfParagraph();
	}

	public void finalizeSession() 
	{
		for( String hyperlinkValue : hyperlinkValues )
    	{
    		//search for the corresponding bookmark
    		boolean hasBookmark = false;
    		for( String bookmarkValue : bookmarkValues )
    		{
    			if( hyperlinkValue.equals( bookmarkValue ) )
    			{
    				hasBookmark = true;
    				break;
    			}
    		}
    		if( !hasBookmark )
    		{
    			putBookmark( hyperlinkValue, null );
    		}
    	}
		
		Section currentSection = currentArea.bodyArea.section;
		if( currentSection != null )
		{
			OutputSession.ElementData lastElementData =  session.getLastElement();
			if( lastElementData.getElementType().equals( OutputElementType.table_of_contents ) ||
				lastElementData.getElementType().equals( OutputElementType.table_of_figures ) ||
				lastElementData.getElementType().equals( OutputElementType.table_of_tables ))
			{
				pdf.getSections().remove( currentSection );
			}
			else if( lastElementData.getElementType().equals( OutputElementType.region ) )
			{
				//remove the current section if the last region is registered
				if( regionIsRegistered( ( FormatInfo ) lastElementData.getFormat() ) )
				{
					pdf.getSections().remove( currentSection );
				}
			}
			else
			{
				currentSection.getParagraphs().add( new Text( currentSection, "" )
						 );
			}
		}
    	try
 		{
			File file = new File( outPath );
			pdf.save( new FileOutputStream(file));
 		}
 		catch(Exception ex)
 		{ 
 	    	throw new OutputException( Messages.getInstance().getMessage( "output.pdf.error.cannot_finalize_output", new String[]{ ex.getMessage() }), ex ); //$NON-NLS-1$
 		}
 		if( pdf != null )
		{
			if( pdf.getSections() != null )
			{
				pdf.getSections().clear();
				pdf = null;
				try
				{
					pdf = new Pdf();
				}
				catch (AsposeBaseException e)
				{
					//nothing to do
				}
			}
		}
	}
	
	public int getScore() 
	{
		return 2;
	}

	public String getInheritedStyleName( Feature format ) 
	{
		if( format == null ) return null;

		String styleName = null;
		
		Property propInheritedStyle = PropertyUtils.findPropertyDeep( format, "style name" );
	    if( propInheritedStyle != null )
	    {
	    	styleName = propInheritedStyle.getValue().getRawValue();
	    }
		return styleName;
	}

	
	public void handleInheritedStyleNameProperty( OutputElementType element, String value, Object hint )
	{
        StyleManager.StyleObject styleObject = session.getStyleManager().getStyle( value );
        
        if( styleObject != null )
        	DriverHelpers.parseFormat( element, styleObject.getFormatInfo(), this, hint );
	}
	
	
	private void writeFormatting(OutputElementType elementType, Feature format, Object element) 
	{
		if( format == null ) return;
		
	    Property propInheritedStyle = PropertyUtils.findPropertyDeep( format, "style name" );
	    if( propInheritedStyle != null )
	    {
	    	String styleName = propInheritedStyle.getValue().getRawValue();
	    	if( styleName != null && styleName.length() != 0 )
	    	{
	    		handleInheritedStyleNameProperty( elementType, styleName, element );
	    	}
	    }
		DriverHelpers.parseFormat( elementType, format, this, null );
	}


}
