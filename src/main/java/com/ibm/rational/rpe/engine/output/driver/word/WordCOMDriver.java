package com.ibm.rational.rpe.engine.output.driver.word;

import com.aspose.words.BookmarkStart;
import com.aspose.words.CellMerge;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.ImportFormatMode;
import com.aspose.words.License;
import com.aspose.words.List;
import com.aspose.words.ListFormat;
import com.aspose.words.Node;
import com.aspose.words.Run;
import com.aspose.words.Section;
import com.aspose.words.Shape;
import com.aspose.words.Style;
import com.aspose.words.StyleIdentifier;
import com.aspose.words.TabStopCollection;
import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.SystemUtils;
import com.ibm.rational.rpe.common.utils.URLDataProvider;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Stack;

public class WordCOMDriver implements IOutputDriver{
	
	/**
	 * The multi-part mode enumeration 
	 */
	private enum MultiPartMode {
		NONE,
		DYNAMIC,
		STATIC
	}
	
	// The Aspose.Words document
	private Document doc = null;
	// The DocumentBuilder object reference
	private DocumentBuilder docBuilder = null;
	// The RPEOutput object
	private RPEOutput      output = null;
	// The output path
	private String outpath = null;
	// The stylesheet document
	private String stylesheet = null;
	// The output directory
	private String outputDir = null;
	private String ALTAIR_NONE_VALUE = "";
	// Used when listing numbered paragraphs
	private List listNumberedParagraphs = null;
	// The default aspose words list definition - created when a document is created
	private List defList = null;
	
	// The template object reference
	private Template template = null;
	// The current list level
	private int listLevel = 0;
	
	private boolean firstListDetail = true;
	
	// The default row format
	private DefaultRowFormat defRowFormat = null;
	// The default cell format
	private DefaultCellFormat defCellFormat = null;
	
	// The image is loaded in a shape - which is a reusable element
	private Shape imageShape = null;
	
	private Node curNodeForRegions = null;
	private Node curNodeInDocument = null;
	
	private OutputSession session = null;
	
	// Is it a right to left document
	private Boolean isBidi = false;
	// TOC style names
	private ArrayList<String> tocStyleNames = new ArrayList<String>();
	
	// The content of the rows being written
	private Stack<RowContent> rowContentStack = new Stack<RowContent>();
	
	// Formats stack for the current body context
	private Stack<Formats> formatsStackBody = new Stack<Formats>();
	// Formats stack for the current header context
	private Stack<Formats> formatsStackHeader = new Stack<Formats>();
	// Formats stack for the current footer context
	private Stack<Formats> formatsStackFooter = new Stack<Formats>();
	
	// The last section object from the stylesheet if any
	private Section lastStylesheetSection = null;
	// Is there already text in the body paragraph of the last section from stylesheet
	private boolean lastStylesheetSectionHasTextInBody = false;	
	
	// The style identifiers of the TOC styles
	private ArrayList<Integer> tocStylesIdentifiers = new ArrayList<Integer>();
	// The run object processed
	private Run runObject = null;
	// The credential object reference
	private Credential credential = null;
	// Is document contains content
	private boolean documentHasContent = false;
	// The default tab stop collection is kept as a reference, so section/body content will have the same tabstop format
	private TabStopCollection tabStopCollection = null;
	// The heading lists
	private Stack<HeadingListObj> headingsListsStack = new Stack<HeadingListObj>();
	// The indents data
	private Stack<IndentData> indentsDataStack = new Stack<IndentData>();
	private boolean mustWriteDoorsIndentForText = false;
	
	private class IndentData
	{
		private String firstLineIndent = "";
		private String leftIndent = "";
		
		public IndentData(String firstLineIndentSrc, String leftIndentSrc)
		{
			this.firstLineIndent = firstLineIndentSrc;
			this.leftIndent = leftIndentSrc;
		}
	}
	
	private class HeadingListObj
	{
		int styleNumber = -1;
		List list = null;
		
		public HeadingListObj(int styleNumberSrc, List listSrc)
		{
			this.styleNumber = styleNumberSrc;
			this.list = listSrc;
		}
		
	}	
	
	private class Formats
	{
		private OutputElementType elementType = null;
		private FormatInfo cellFormatInfo = null;
		private FormatInfo paragraphFormatInfo = null;
		private FormatInfo fontFormatInfo = null;
		private FormatInfo imageFormatInfo = null;
		private FormatInfo commonFormatInfo = null;
		private FormatInfo tableFormatInfo = null;
		private FormatInfo listFormatInfo = null;
		private FormatInfo listDetailFormatInfo = null;
		
		public Formats(OutputElementType elementType, FormatInfo tableFormatInfo,
				FormatInfo cellFormatInfo, FormatInfo paragraphFormatInfo,
				FormatInfo fontFormatInfo, FormatInfo imageFormatInfo,
				FormatInfo commonFormatInfo,  FormatInfo listFormatInfo, FormatInfo listDetailFormatInfo)
		{
			this.elementType = elementType;
			this.cellFormatInfo = cellFormatInfo;
			this.paragraphFormatInfo = paragraphFormatInfo;
			this.fontFormatInfo = fontFormatInfo;
			this.imageFormatInfo = imageFormatInfo;
			this.commonFormatInfo = commonFormatInfo;
			this.tableFormatInfo = tableFormatInfo;
			this.listFormatInfo = listFormatInfo;
			this.listDetailFormatInfo = listDetailFormatInfo;
		}		
	}
	
	private class CellData
	{
		double width = -1.0d;
		int colIndex = 0;
		int rowIndex = 0;
		
		public CellData(double widthSrc, int colIndexSrc, int rowIndexSrc)
		{
			this.colIndex = colIndexSrc;
			this.rowIndex = rowIndexSrc;
			this.width = widthSrc;
		}
	}
	
	private class TableCellsWidths
	{
		boolean fixedCellWidthInColumn = true;
		ArrayList<CellData> tableCells = null;
		
		public TableCellsWidths(boolean fixedCellWidthInColumnSrc)
		{
			this.fixedCellWidthInColumn = fixedCellWidthInColumnSrc;
			this.tableCells = new ArrayList<CellData>();
		}
	}
	
	private HashMap<Integer,TableCellsWidths> tableColWidthMap = new HashMap<Integer,TableCellsWidths>();
		
		

	//The flag marks whether the previous element acted like a paragraph or not
	boolean previousElementActsLikeAParagraph = false;
	// The flag is used for table cell content and lists, it marks we are waiting to write a direct text child (not one that is under a paragraph)
	boolean waitingDirectTextChild = true;
	
	// The current type of element 
	private OutputElementType currentElementType = OutputElementType.unknown;
	// The previous type of element
	private OutputElementType previousElementType = OutputElementType.unknown;
	
	private boolean mustSave = false;
	
	private static final String COM_IBM_RATIONAL_RPE_WORD_BIDI = "com.ibm.rational.rpe.word.bidi";
	
	private static final String COM_IBM_RATIONAL_RPE_WORD_MULTIPART = "com.ibm.rational.rpe.word.multipart";
	
	private int currentSectionIndex = 0;
	private ArrayList<BookmarkStart> regionStartMarkers = new ArrayList<BookmarkStart>();
	private HashMap<Section,Integer> sectionIndexes = new HashMap<Section, Integer>();
	private ArrayList<String> serializedParts = new ArrayList<String>();
	
	
	/**
	 * Keeps the content of a row
	 */		
	private class RowContent
	{
		private int    cellsNo                     = 0;

		public RowContent()
		{
		}

	}
	
	private class DefaultRowFormat
	{
		private Dimensions padding;

		public DefaultRowFormat(DocumentBuilder builder)
		{
			padding = new Dimensions();

			try{
					padding.top = docBuilder.getRowFormat().getTopPadding();
					padding.bottom = docBuilder.getRowFormat().getBottomPadding();
					padding.left = docBuilder.getRowFormat().getLeftPadding();
					padding.right = docBuilder.getRowFormat().getRightPadding();
				}
				catch(Exception e)
				{
					RPELog.getInstance().logMessage("3184",null,e,Messages.getInstance());
				}
		}
		
		public void apply(DocumentBuilder builder)
		{
			docBuilder.getRowFormat().setTopPadding(padding.top);
			docBuilder.getRowFormat().setBottomPadding(padding.bottom);
			docBuilder.getRowFormat().setLeftPadding(padding.left);
			docBuilder.getRowFormat().setRightPadding(padding.right);
		}
	}
	
	private class DefaultCellFormat
	{
		public DefaultCellFormat(DocumentBuilder builder)
		{
		}
		
		public void apply(DocumentBuilder builder)
		{
		}
	}
	
	private class Dimensions
	{
		public double left   = 0;
		public double right  = 0;
		public double top    = 0;
		public double bottom = 0;
	}
	
	/**
	 * Constructor 
	 */
	public WordCOMDriver() {
		// Validate the license
		License license = new License(); 
        try
        {
        	InputStream licstream = this.getClass().getResourceAsStream("Aspose.Words.lic");
        	license.setLicense(licstream);    	        
        } catch (Exception e) {        	
        	throw new OutputException(Messages.getInstance().getMessage("output.word.error.license"),e);
        } 		
	}
	
	public void initializeSession(OutputSession session) {
		
		this.session = session;
		
		// Get the output directory
		outputDir = FileUtils.getFilePath(outpath);
		// Check if a stylesheet document is to be used
		String styleDoc = stylesheet;
		try {		
			// If the path is nil - then it was not set - and no stylesheet is used
			if (styleDoc != null && styleDoc.trim().length() != 0) 
			{
				// If the file is not found then we will try to cache it if URL
				if (!FileUtils.fileExists(styleDoc)) {
					URLDataProvider provider = session.getUrlDataProvider();
					styleDoc = provider.cacheResource(styleDoc,credential);
				}
				
				doc = new Document(styleDoc);
				lastStylesheetSection = doc.getLastSection();					
				
				if (lastStylesheetSection.getBody().getLastParagraph().getRuns().get(0) != null) {
					lastStylesheetSectionHasTextInBody = true;
				}				
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3186",new String[] { stylesheet },e,Messages.getInstance());
		}
		
		try {
			if (doc == null) doc = new Document();
			
						
			docBuilder = new DocumentBuilder(doc);	
			
			applyDefaultDocumentSettings();
			
			defRowFormat = new DefaultRowFormat(docBuilder);
			defCellFormat = new DefaultCellFormat(docBuilder);
			
			defList = docBuilder.getListFormat().getList();
			
			
		} catch (Exception e) {
			throw new OutputException(Messages.getInstance().getMessage("output.word.error.create_document"),e);
		}		
		
		tocStylesIdentifiers.add(19);
		tocStylesIdentifiers.add(20);
		tocStylesIdentifiers.add(21);
		tocStylesIdentifiers.add(22);
		tocStylesIdentifiers.add(23);
		tocStylesIdentifiers.add(24);
		tocStylesIdentifiers.add(25);
		tocStylesIdentifiers.add(26);
		tocStylesIdentifiers.add(27);
		
		Style heading1Style = null;
		
		try
		{
			heading1Style = doc.getStyles().getByStyleIdentifier(StyleIdentifier.HEADING_1);
		}catch(Exception e1){
			e1.printStackTrace();
		}				
		
		
		if(heading1Style != null)
		{
		
			ListFormat heading1ListFormat = heading1Style.getListFormat();
			
			if(heading1ListFormat != null)
			{
				try
				{
					List headingList = heading1ListFormat.getList();
					if(headingList != null)
					{
						headingsListsStack.push(new HeadingListObj(1, headingList));				
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}				
		}
		
		
		try
		{
			if(docBuilder.getParagraphFormat() != null)
			tabStopCollection = docBuilder.getParagraphFormat().getTabStops();
		}catch(Exception e)
		{
			RPELog.getInstance().logMessage("3444",null,e,Messages.getInstance());
		}
		
		if (getMultiPartMode() != MultiPartMode.NONE)
		{
			sectionIndexes.put(docBuilder.getCurrentSection(),new Integer(currentSectionIndex));
		}
				
	}
	
	private void applyDefaultDocumentSettings() 
	{
		if (doc != null) 
		{
			try
			{				
				if (doc.getLastSection()  != null && doc.getLastSection().getHeadersFooters() != null)				
					doc.getLastSection().getHeadersFooters().linkToPrevious(false);											
			}catch(Exception e)
			{
				RPELog.getInstance().logMessage("3130",null,e,Messages.getInstance());
			}
		}
	}		
	
	
	/**
	 * Compute the part name
	 */
	private String computePartName(String master, int index) 
	{
		String ext = FileUtils.getFileExtension(master);
		String strIndex = null;
		if (index < 10) 
		{
		  strIndex = new StringBuilder("00").append(Integer.toString(index)).toString();
		} 
		else if (index < 100)
		{
		  strIndex = new StringBuilder("0").append(Integer.toString(index)).toString();
		} 
		else 
		{
		  strIndex = Integer.toString(index);
		}
		
		if (ext.length() > 0) 
		{
			String base = master.substring(0, master.length() - ext.length() - 1);
			return new StringBuilder(base).append("_part_").append(strIndex).append(".").append(ext).toString();
		}
		else
		{
			return new StringBuilder(master).append("_part_").append(strIndex).append(".").append(ext).toString();
		}
	}
	
	/**
	 * Getter for multi-part mode
	 */
	private MultiPartMode getMultiPartMode()
	{
		String prop = System.getProperty(WordCOMDriver.COM_IBM_RATIONAL_RPE_WORD_MULTIPART);
		if(prop != null && prop.equalsIgnoreCase("dynamic"))
		{
			return MultiPartMode.DYNAMIC;
		}
		else if(prop != null && prop.equalsIgnoreCase("static"))
		{
			return MultiPartMode.STATIC;
		}
		else
		{
			return MultiPartMode.NONE;
		}
	}
	
	/**
	 * Serialize sections dynamic
	 */
	private void serializeSectionsDynamic(Section currentSection) throws Exception
	{
		ArrayList<Section> forSerialize = new ArrayList<Section>();
		for (Section section : doc.getSections()) 
		{				
			boolean canSerialize = true;
			if (section != currentSection) 
			{
				// A section holding the start of an open region is kept in the document
				for (BookmarkStart bkm : regionStartMarkers) 
				{
					Node parent = bkm.getParentNode();
					while (parent != null) 
					{
						if (parent == section) 
						{
							canSerialize = false;
							break;
						} 
						else 
						{
							parent = parent.getParentNode();
						}
					}
				}
				
				if (canSerialize)
				{
					forSerialize.add(section);
				}
			}
		}
		
		for (Section section : forSerialize) 
		{
			int index = sectionIndexes.get(section).intValue();
			String path = computePartName(outpath,index);
			
			Document tmp = new Document();
			tmp.getFirstSection().remove();
			Node dstSection = tmp.importNode(section, true,ImportFormatMode.KEEP_SOURCE_FORMATTING);
			doc.getSections().remove(section);
			tmp.getSections().add(dstSection);
			sectionIndexes.remove(section);
			System.gc();
			tmp.save(path);
			serializedParts.add(path);
		}
		forSerialize.clear();
	}
	/**
	 * Serialize sections static
	 */
	private void serializeSectionsStatic() throws Exception
	{
		while (doc.getSections().getCount() > 1) 
		{
			Section section = doc.getFirstSection();
			Document tmp = new Document();
			tmp.getFirstSection().remove();
			Node dstSection = tmp.importNode(section, true,ImportFormatMode.KEEP_SOURCE_FORMATTING);
			tmp.getSections().add(dstSection);
			doc.getFirstSection().remove();
			
			System.gc();
			int index = sectionIndexes.get(section).intValue();
			String partPath = computePartName(outpath,index);			
			tmp.save(partPath);
			serializedParts.add(partPath);
		}
		
		// Save last section as a sub-part
		Section section = doc.getFirstSection();
		int index = sectionIndexes.get(section).intValue();
		String partPath = computePartName(outpath,index);
		doc.save(partPath);
		serializedParts.add(partPath);
		
		// Plot the index doc
		docBuilder.moveToDocumentEnd();
		docBuilder.insertBreak(3);
		docBuilder.getCurrentSection().getPageSetup().setOrientation(1);
		doc.getFirstSection().remove();
		Collections.sort(serializedParts);
		
		for (String path : serializedParts) 
		{			
			insertIncludeTextField(path);
			docBuilder.writeln();	
		}
		doc.save(outpath);
	}
	
	/**
	 * Cleans up the doc driver session
	 */
	public void finalizeSession() 
	{
		// Cleanup resources
		tableColWidthMap.clear();
		try {
			if (this.getMultiPartMode() != MultiPartMode.NONE) 
			{
				this.serializeSectionsStatic();
			}
			else
			{
				doc.save(outpath);
			}
		} catch (Exception e) {
            RPELog.getInstance().logMessage("3131",null,e,Messages.getInstance());
		}
		
		Property prop = output.getProperty("macro");
        if (prop != null && prop.getValue() != null && prop.getValue().getRawValue().length() != 0) {
      	  if (SystemUtils.isOSWin()) {
	          // Get the macro
	          String macro = prop.getValue().getRawValue();
	          RPELog.getInstance().logMessage("3132",new String[] { macro }, null, Messages.getInstance());
	          // Get the RPE home directory
	      	  String rpeHome = null;
	      		try {
	  				rpeHome = AppUtils.getProductHome();
	  			} catch (RPEException e) {
	  				RPELog.getInstance().logMessage("3133",null,e,Messages.getInstance());
	  				return;
	  		    }
	          String path = new File(rpeHome,new StringBuilder("utils").append(File.separator).append("word").append(File.separator).append("runmacro.vbs").toString()).getAbsolutePath();
	          String command = new StringBuilder("cscript ").append("\"").append(path).append("\"").append(" ").append("\"").append(outpath).append("\"").append(" ").append(macro).toString();
	          RPELog.getInstance().logMessage("3134",new String[] { command },null,Messages.getInstance());                    
	          // Run the macro on the output document
	      	  try {
	      		     Process proc = Runtime.getRuntime().exec(new String[] { "cscript", path, outpath, macro });
	      		     proc.waitFor();                                                                        
	      	  } catch (IOException e) {
	      		     RPELog.getInstance().logMessage("3135",null,e,Messages.getInstance());
	      	  } catch (InterruptedException e) {
		      	 RPELog.getInstance().logMessage("3136",null,e,Messages.getInstance());
	      	  } 
      	  } else {
  			RPELog.getInstance().logMessage("3137",null,null,Messages.getInstance());
         }
        }                         
	}

	public void setOutput(RPEOutput output) {

		// Get the RPEOutput object
		this.output = output;
		// Get the output path
		Property prop = output.getProperty("path");
		if (prop != null) {
			outpath = prop.getValue().getRawValue();
			
			// If extension is not set force a default extension
			String fileExtension = FileUtils.getFileExtension(outpath);
			if (fileExtension.equals(""))
			{
				outpath += ".doc";
				prop.setValue(new Value("",outpath));
			}
		}

		// If the existing output file cannot be deleted, pick a new numbered file name
		if(FileUtils.fileExists(outpath)){

			File outFile = new File(outpath);
			int num = 1;
			if (outFile.delete() == false){
				String filename =  outpath.substring(0, outpath.lastIndexOf('.'));
				do {
					outpath = new StringBuilder(filename).append("_")
							.append(String.valueOf(num)).append(".")
							.append(FileUtils.getFileExtension(outpath))
							.toString();

					num++;
				} while (FileUtils.fileExists(outpath));
				prop.setValue(new Value("",outpath));
				RPELog.getInstance().logMessage("3500",new String[] { outpath }, null, Messages.getInstance());
	
			}			
		}

		
		// Get the stylesheet path
		prop = output.getProperty("stylesheet");
		if (prop != null && prop.getValue() != null) {
			stylesheet = prop.getValue().getRawValue();
		}
		
		isBidi = false;		
		
	    String bidiProp = System.getProperty(WordCOMDriver.COM_IBM_RATIONAL_RPE_WORD_BIDI);
	    if(bidiProp != null && bidiProp.equalsIgnoreCase("true"))
		{							
			isBidi = true;
		}			    

	    String username = "";
	    String password = "";
	    String cookies = "";
	    
	    prop = output.getProperty("username");
	    if (prop != null && prop.getValue() != null) {
			username = prop.getValue().getRawValue();
		}

	    prop = output.getProperty("password");
	    if (prop != null && prop.getValue() != null) {
			password = prop.getValue().getRawValue();
		}

	    prop = output.getProperty("cookies");
	    if (prop != null && prop.getValue() != null) {
			cookies = prop.getValue().getRawValue();
		}
	    
		credential = new Credential(username, password, cookies);		
	}

		
	/**
	 * Sets the horizontal and vertical merge of the current cell from the session's merge data
	 */
	private void handleCellSpan(int tableNo, int columnNo, int rowNo)
	{
		for(OutputSession.MergeCellData mergeCellData : session.getMergeCellDataList())
		{
			if(mergeCellData.getTable() != tableNo)
			{
				continue;
			}
			else
			{
				if(mergeCellData.getColumn() == columnNo && mergeCellData.getRow() == rowNo)
				{
					
					docBuilder.getCellFormat().setHorizontalMerge(CellMerge.FIRST);
					docBuilder.getCellFormat().setVerticalMerge(CellMerge.FIRST);
					
					break;
				}
				else if(columnNo > mergeCellData.getColumn() && columnNo <= mergeCellData.getColumn()  + mergeCellData.getColumnMerge() - 1 && mergeCellData.getRow() == rowNo)
				{
					docBuilder.getCellFormat().setHorizontalMerge(CellMerge.PREVIOUS);
					docBuilder.getCellFormat().setVerticalMerge(CellMerge.FIRST);
				}
				
			    if(rowNo > mergeCellData.getRow() && rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge()  - 1 && mergeCellData.getColumn() == columnNo)
				{
					docBuilder.getCellFormat().setVerticalMerge(CellMerge.PREVIOUS);
					docBuilder.getCellFormat().setHorizontalMerge(CellMerge.FIRST);
					break;
				}
			    else if(columnNo > mergeCellData.getColumn() && columnNo <= mergeCellData.getColumn()  + mergeCellData.getColumnMerge()  - 1 && rowNo > mergeCellData.getRow() && rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge() - 1)
				{
					docBuilder.getCellFormat().setHorizontalMerge(CellMerge.PREVIOUS);
					docBuilder.getCellFormat().setVerticalMerge(CellMerge.PREVIOUS);
					break;
				}

			}
		}			    
	}

	
}
