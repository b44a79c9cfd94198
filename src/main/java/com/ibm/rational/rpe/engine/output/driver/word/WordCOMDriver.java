package com.ibm.rational.rpe.engine.output.driver.word;

import com.aspose.words.BookmarkStart;
import com.aspose.words.Border;
import com.aspose.words.Cell;
import com.aspose.words.CellMerge;
import com.aspose.words.Comment;
import com.aspose.words.CompositeNode;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.Font;
import com.aspose.words.Footnote;
import com.aspose.words.FootnoteType;
import com.aspose.words.HeaderFooter;
import com.aspose.words.HeaderFooterType;
import com.aspose.words.ImportFormatMode;
import com.aspose.words.License;
import com.aspose.words.List;
import com.aspose.words.ListFormat;
import com.aspose.words.ListLevel;
import com.aspose.words.Node;
import com.aspose.words.Paragraph;
import com.aspose.words.ParagraphFormat;
import com.aspose.words.Row;
import com.aspose.words.Run;
import com.aspose.words.Section;
import com.aspose.words.Shape;
import com.aspose.words.Story;
import com.aspose.words.Style;
import com.aspose.words.StyleIdentifier;
import com.aspose.words.StyleType;
import com.aspose.words.TabStopCollection;
import com.aspose.words.Table;
import com.aspose.words.WrapType;
import com.ibm.icu.text.Bidi;
import com.ibm.icu.text.BidiRun;
import com.ibm.icu.util.ULocale;
import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.api.TemplateException;
import com.ibm.rational.rpe.common.template.model.Element;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.MasterPage;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.SystemUtils;
import com.ibm.rational.rpe.common.utils.URLDataProvider;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.DriverHelpers;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.driver.StyleManager;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import javax.imageio.ImageIO;

/**
 * Output driver for Word documents. These handlers apply paragraph, font, table, cell and
 * image properties to the document being built.
 */
public class WordCOMDriver implements IOutputDriver{
	
	/**
	 * The multi-part mode enumeration 
	 */
	private enum MultiPartMode {
		/**
		 * NONE writes a single file. DYNAMIC writes finished sections to part files while
		 * generating, and STATIC writes all parts at the end. Both part modes end with an index
		 * document at the output path.
		 */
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
	/**
	 * Values equal to this count as "no value": handleProperty and handlePaperSizeProperty ignore
	 * them, and putHyperlink writes nothing for them.
	 */
	private String ALTAIR_NONE_VALUE = "";
	// Used when listing numbered paragraphs
	private List listNumberedParagraphs = null;
	// The default aspose words list definition - created when a document is created
	private List defList = null;
	
	// The template object reference
	private Template template = null;
	// The current list level
	private int listLevel = 0;
	
	/**
	 * True until the first detail of the current list is written. Later details start with a line
	 * break.
	 */
	private boolean firstListDetail = true;
	
	// The default row format
	private DefaultRowFormat defRowFormat = null;
	// The default cell format
	private DefaultCellFormat defCellFormat = null;
	
	// The image is loaded in a shape - which is a reusable element
	private Shape imageShape = null;
	
	/**
	 * Position to return to when leaving a region target. It is set on the first move into a
	 * region.
	 */
	private Node curNodeForRegions = null;
	/**
	 * Body position saved while a header or footer is written.
	 */
	private Node curNodeInDocument = null;
	
	/**
	 * Set by initializeSession. Most methods use it without a null check.
	 */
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
	/**
	 * Set when the next text must apply the session indent, and cleared once it is applied.
	 */
	private boolean mustWriteDoorsIndentForText = false;
	
	/**
	 * Indents of one open indent element, stored as the raw property strings. They may be
	 * non-numeric, such as "2*6pt".
	 */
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
	
	/**
	 * A heading level and the list its headings are numbered with. handleHeadingsList keeps deeper
	 * levels above shallower ones.
	 */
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
	
	/**
	 * One entry of a formats stack. Each begin of a table, row, cell, paragraph, list, list
	 * detail, text, header or footer pushes an entry with an empty FormatInfo for every kind, and
	 * the matching end pops it. What is recorded in an entry is applied by applyStackFormats to
	 * the elements nested inside it.
	 */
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
	
	/**
	 * A width collected for handleColumnWidths. colIndex and rowIndex are 1-based, and rowIndex is
	 * 0 when widths are fixed per column.
	 */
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
	
	/**
	 * Widths collected for one table. With fixedCellWidthInColumn there is one entry per column
	 * holding its widest width; otherwise there is one entry per cell.
	 */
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
	
	/**
	 * Keyed by the session's table number. endTable sets the entry to null, and finalizeSession
	 * clears the map.
	 */
	private HashMap<Integer,TableCellsWidths> tableColWidthMap = new HashMap<Integer,TableCellsWidths>();
		
		

	//The flag marks whether the previous element acted like a paragraph or not
	boolean previousElementActsLikeAParagraph = false;
	// The flag is used for table cell content and lists, it marks we are waiting to write a direct text child (not one that is under a paragraph)
	boolean waitingDirectTextChild = true;
	
	// The current type of element 
	private OutputElementType currentElementType = OutputElementType.unknown;
	// The previous type of element
	private OutputElementType previousElementType = OutputElementType.unknown;
	
	/**
	 * True only while writeFormatting runs for a paragraph, list, list detail, table or text
	 * element. The recording helpers store properties in the top formats entry only then, so those
	 * elements pass their properties on to nested content.
	 */
	private boolean mustSave = false;
	
	private static final String COM_IBM_RATIONAL_RPE_WORD_BIDI = "com.ibm.rational.rpe.word.bidi";
	
	private static final String COM_IBM_RATIONAL_RPE_WORD_MULTIPART = "com.ibm.rational.rpe.word.multipart";
	
	/**
	 * Index of the section being written in multi-part mode. Part file names are derived from it.
	 */
	private int currentSectionIndex = 0;
	/**
	 * Start bookmarks of registered regions. serializeSectionsDynamic keeps their sections in the
	 * document.
	 */
	private ArrayList<BookmarkStart> regionStartMarkers = new ArrayList<BookmarkStart>();
	/**
	 * Maps each section to its index. An entry is removed when its section is written out.
	 */
	private HashMap<Section,Integer> sectionIndexes = new HashMap<Section, Integer>();
	/**
	 * Paths of written part files, listed in the index document.
	 */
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
	
	/**
	 * Row paddings read from the builder at session start and applied again by resetRowFormatting.
	 * It reads and writes the docBuilder field, not its builder argument, so it must be created
	 * after docBuilder is set.
	 */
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
	
	/**
	 * Applied after the cell format is cleared in resetCellFormatting. It holds no settings, so
	 * the cleared cell format stays as it is.
	 */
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
        	// The license is loaded from a resource next to this class, and failing to load it
        	// aborts construction.
        	InputStream licstream = this.getClass().getResourceAsStream("Aspose.Words.lic");
        	license.setLicense(licstream);    	        
        } catch (Exception e) {        	
        	throw new OutputException(Messages.getInstance().getMessage("output.word.error.license"),e);
        } 		
	}
	
	/**
	 * Creates the document, from the stylesheet when one is given and empty otherwise, together
	 * with the builder and the default formats. A stylesheet that is not a local file is fetched
	 * through the session's URL data provider, using the credential from setOutput. A stylesheet
	 * that fails to load is logged and an empty document is used. A failure to create the document
	 * or builder is thrown.
	 */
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
				
				// lastStylesheetSection marks the stylesheet's own last section, so
				// writeSectionFormat can start a new section instead of reformatting that one.
				doc = new Document(styleDoc);
				lastStylesheetSection = doc.getLastSection();					
				
				// A last paragraph without runs leaves the flag false. Any exception here is
				// logged like a load failure, but doc stays the loaded stylesheet.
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
			
			// The builder's row paddings are captured now, so resetRowFormatting can restore them
			// for every table.
			defRowFormat = new DefaultRowFormat(docBuilder);
			defCellFormat = new DefaultCellFormat(docBuilder);
			
			// defList is the builder's list at creation time. It is put back to detach paragraphs
			// from listNumberedParagraphs.
			defList = docBuilder.getListFormat().getList();
			
			
		} catch (Exception e) {
			throw new OutputException(Messages.getInstance().getMessage("output.word.error.create_document"),e);
		}		
		
		// The style identifiers whose fonts are changed when font properties are given for a
		// table_of_contents element.
		tocStylesIdentifiers.add(19);
		tocStylesIdentifiers.add(20);
		tocStylesIdentifiers.add(21);
		tocStylesIdentifiers.add(22);
		tocStylesIdentifiers.add(23);
		tocStylesIdentifiers.add(24);
		tocStylesIdentifiers.add(25);
		tocStylesIdentifiers.add(26);
		tocStylesIdentifiers.add(27);
		
		// If the document's Heading 1 style carries a list, it becomes the bottom entry of
		// headingsListsStack. handleNumberingRestartProperty copies this list to restart
		// numbering, and handleHeadingsList falls back to it.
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
			// The default tab stops are kept for the text indentation computed in
			// handleDOORSIndentsForTexts.
			if(docBuilder.getParagraphFormat() != null)
			tabStopCollection = docBuilder.getParagraphFormat().getTabStops();
		}catch(Exception e)
		{
			RPELog.getInstance().logMessage("3444",null,e,Messages.getInstance());
		}
		
		// In multi-part mode the first section gets index 0, and later sections are numbered as
		// they are created.
		if (getMultiPartMode() != MultiPartMode.NONE)
		{
			sectionIndexes.put(docBuilder.getCurrentSection(),new Integer(currentSectionIndex));
		}
				
	}
	
	/**
	 * Unlinks the last section's headers and footers from the previous section, so what is written
	 * into them stays with this section.
	 */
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
		// Builds a part file name from the output path and section index, with the index padded to
		// three digits. Example: "out/report.doc" with index 7 gives "out/report_part_007.doc".
		// Index 42 gives "_part_042" and index 123 gives "_part_123".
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
		// Reads the multi-part system property on every call, matching "dynamic" and "static"
		// case-insensitively. Any other value, or no value, means NONE. Callers therefore always
		// see the property's current value.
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
		// Moves every finished section out of doc into its own part file, so the document in
		// memory stays small while generating. Two kinds of section are kept: the one being
		// written, and any section holding the start bookmark of a registered region, because
		// region content may still be written there through setTargetRegion. Every section moved
		// must have an entry in sectionIndexes, since the part name comes from that index.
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
					// Walks up from the bookmark to find out whether it lies anywhere inside this
					// section.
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
			// The section is imported, with its own formatting, into a new document whose default
			// empty section was removed first, so the part holds exactly this section.
			Node dstSection = tmp.importNode(section, true,ImportFormatMode.KEEP_SOURCE_FORMATTING);
			// The section is removed from doc and from sectionIndexes so that later calls and
			// serializeSectionsStatic do not write it again.
			doc.getSections().remove(section);
			tmp.getSections().add(dstSection);
			sectionIndexes.remove(section);
			System.gc();
			tmp.save(path);
			// Part paths are kept for the index document built at the end of the session.
			serializedParts.add(path);
		}
		forSerialize.clear();
	}
	/**
	 * Serialize sections static
	 */
	private void serializeSectionsStatic() throws Exception
	{
		// Writes the document as part files plus an index document at outpath. It always takes the
		// first section, so parts are written in document order until one section is left. That
		// last section is saved from doc itself. doc then becomes the index: a new section is
		// added, the content section is removed, and one INCLUDETEXT field is written per part.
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
		// Saved before it is removed below. At this point doc holds only this section.
		doc.save(partPath);
		serializedParts.add(partPath);
		
		// Plot the index doc
		docBuilder.moveToDocumentEnd();
		// Break type 3 is the continuous section break used in startDocument, and orientation 1 is
		// portrait as in handlePageOrientationProperty. The new section becomes the index.
		docBuilder.insertBreak(3);
		docBuilder.getCurrentSection().getPageSetup().setOrientation(1);
		// Removes the content section just saved, leaving only the index section.
		doc.getFirstSection().remove();
		// Part names carry an index padded to three digits, so sorting the paths gives section
		// order for indexes up to 999. The list also holds parts written earlier in DYNAMIC mode.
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
		// Saves the document, then may run a Word macro on it. In either multi-part mode the
		// remaining sections go through serializeSectionsStatic; otherwise the whole document is
		// saved at outpath. A save failure is logged, not thrown, so the macro step below still
		// runs.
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
        // The macro runs only when the "macro" output property is non-empty, and only on Windows.
        // On other systems a message is logged instead.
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
	  				// Without the product home the script path cannot be built, so the macro is
	  				// skipped.
	  				return;
	  		    }
	          String path = new File(rpeHome,new StringBuilder("utils").append(File.separator).append("word").append(File.separator).append("runmacro.vbs").toString()).getAbsolutePath();
	          // This command string is only for the log. The process is started from the argument
	          // array below.
	          String command = new StringBuilder("cscript ").append("\"").append(path).append("\"").append(" ").append("\"").append(outpath).append("\"").append(" ").append(macro).toString();
	          RPELog.getInstance().logMessage("3134",new String[] { command },null,Messages.getInstance());                    
	          // Run the macro on the output document
	      	  try {
	      		     // Waits for the script to end, so the macro has finished before the session
	      		     // returns.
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

	/**
	 * Reads the output path, stylesheet, bidi switch and credentials from the output. It must run
	 * before initializeSession, which uses outpath, stylesheet and credential.
	 */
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

			// An existing file at outpath is deleted first. If that fails, a numbered name is
			// tried instead: "out/report.doc" becomes "out/report_1.doc", then "_2", and so on
			// until no such file exists. The property and the log are then updated with the new
			// path.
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
		
	    // Bidi handling is turned on only when this system property is "true", in any case.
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
	    
		// Credential properties that are missing are passed as empty strings.
		credential = new Credential(username, password, cookies);		
	}

		
	/**
	 * Sets the horizontal and vertical merge of the current cell from the session's merge data
	 */
	private void handleCellSpan(int tableNo, int columnNo, int rowNo)
	{
		// Sets the merge flags of the cell just inserted, taken from the session's merge list.
		// Each entry anchors a block at (column, row) that spans columnMerge columns and rowMerge
		// rows. Example: anchor (2,1) with columnMerge 3 and rowMerge 2 covers columns 2 to 4 of
		// rows 1 and 2. Cell (2,1) gets FIRST in both directions. Cells (3,1) and (4,1) get
		// horizontal PREVIOUS. Cell (2,2) gets vertical PREVIOUS. Cells (3,2) and (4,2) get
		// PREVIOUS in both directions. A cell that matches no entry keeps the flags left by
		// resetCellFormatting.
		for(OutputSession.MergeCellData mergeCellData : session.getMergeCellDataList())
		{
			// Entries of other tables are skipped. The table number, column and row all come from
			// the session's current table data, so they must already describe this cell.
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
					// A cell to the right of the anchor in the anchor row. There is no break here,
					// so the row checks below and later entries in the list can still change the
					// flags.
					docBuilder.getCellFormat().setHorizontalMerge(CellMerge.PREVIOUS);
					docBuilder.getCellFormat().setVerticalMerge(CellMerge.FIRST);
				}
				
			    // A cell below the anchor in the anchor column.
			    if(rowNo > mergeCellData.getRow() && rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge()  - 1 && mergeCellData.getColumn() == columnNo)
				{
					docBuilder.getCellFormat().setVerticalMerge(CellMerge.PREVIOUS);
					docBuilder.getCellFormat().setHorizontalMerge(CellMerge.FIRST);
					break;
				}
			    else if(columnNo > mergeCellData.getColumn() && columnNo <= mergeCellData.getColumn()  + mergeCellData.getColumnMerge()  - 1 && rowNo > mergeCellData.getRow() && rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge() - 1)
				{
					// A cell inside the block that is neither in the anchor row nor in the anchor
					// column.
					docBuilder.getCellFormat().setHorizontalMerge(CellMerge.PREVIOUS);
					docBuilder.getCellFormat().setVerticalMerge(CellMerge.PREVIOUS);
					break;
				}

			}
		}			    
	}

	
        
    /////////////////////////////////////////////
    // Format handling
    ////////////////////////////////////////////
    private void applyStackFormats(Stack<Formats> formatsStackCurrent, OutputElementType elementType) {
    	// Applies inherited formats from enclosing entries to an element about to be written. For
    	// most kinds every entry is applied from bottom to top, so inner entries override outer
    	// ones. A cell takes only the cell formats of the nearest table entry.
    	if(formatsStackCurrent.size() == 0)
    		return;
    	
    	// cell
		if(elementType.equals(OutputElementType.cell)) {
			// The search runs from the top. Pushed entries never have a null cellFormatInfo, so
			// the nearest table entry is the one used even if it recorded nothing.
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
			    // Table formats are recorded by paragraph entries, such as alignment and indent
			    // saved by the paragraph handlers. They reach tables written inside that
			    // paragraph.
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
	        // The font format and style name of every enclosing entry are applied in turn to text,
	        // hyperlinks and fields.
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
        
    /**
     * Applies a style recorded in a formats entry again, for nested text.
     */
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
        // Order matters. The cell is inserted and its format reset before the merge flags are set.
        // The table's inherited cell formats are applied before the cell's own format, so the
        // cell's own format wins.
        try {            
            docBuilder.insertCell();
            resetCellFormatting();
            docBuilder.getParagraphFormat().clearFormatting();	
			// Counted for endRow, which only adds a cell to a row that got none.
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
              
        // This run receives the footnote's font properties, because the handlers target runObject
        // for footnote elements. putFootnote fills it with the text.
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
        // 0 is used when the format gives no footnote type. "endnote" selects an endnote, and any
        // other value a footnote.
        int footnoteType = 0;
        
        if(type != null && type.length() != 0)
        	footnoteType = getFootnoteType(type);    
                                
        try {
			// With a run from beginFootnote, an empty footnote is inserted and that run added, so
			// its formatting is kept. Otherwise the text is inserted directly.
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
			
			// The style is applied only when it exists and is a paragraph style.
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


		// Adds a comment holding val, with empty author and initials. A paragraph style is applied
		// as in putFootnote, and runObject from beginComment carries its font properties.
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
	        // The comment goes after the first node of type 15 that is followed by a node of
	        // another type. If there is no such pair, for example when the paragraph ends with
	        // such a node, the comment is appended at the end.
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
      

    /**
     * Positions the current list level for the session indent and indentsDataStack. With no
     * numeric indents, each session level moves the number by 18 points: indent 2 gives number
     * position 54 and text position 72. Each entry whose left indent is "0" first lowers the level
     * by one.
     */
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
                     // Each non-numeric left indent adds 18 points to the numeric sum. Example:
                     // entries "20" and "2*6pt" give 38, which is added to the level's current
                     // number and text positions.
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
                                         
                 // The pending flag is cleared so the following text does not apply the indent
                 // again.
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
         // Starts a list, or a nested list when one is already open. listLevel counts open lists
         // and is raised first, so the checks below see the new depth.
         listLevel++;
         int listLevelNumber = 0;
         try {           
                            
             //writeln only if no text before
             if(!currentElementType.equals(OutputElementType.text)) {    
                Property propNewLine = PropertyUtils.findPropertyDeep(format, "internal new line"); //$NON-NLS-1$
                // A new paragraph is started unless "internal new line" is present with a value
                // other than "true".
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
             // The list is bulleted only when "numbering style" is exactly "bullet". Anything
             // else, including a missing property, gives a numbered list.
             boolean isNumberStyle = getIsNumberDefault(format);
             // apply number or bullet list default format
             ListLevel listLevelObj = docBuilder.getListFormat().getListLevel();
             // Every outermost list gets a fresh default list. A nested list keeps the current
             // list and is indented below.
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
                  
             // A nested list inside an existing list goes one level deeper. If no list was active,
             // the list is indented listLevel - 1 times to reach its depth, so listLevel 3 gives
             // two listIndent calls.
             if(listLevel > 1 && !listLevelWasNull)
            	 docBuilder.getListFormat().listIndent();	                         
             else if(listLevelWasNull)                                 
            	 for(int i = 1; i < listLevel; i++ ) { // simulate indent inherit of inner lists
                   docBuilder.getListFormat().listIndent();
            	 }

             if(docBuilder.getListFormat().getListLevel() != null) {
 	       		 listLevelNumber = docBuilder.getListFormat().getListLevelNumber();
  	    	     // Example: list level number 2 is set to restart after level 1, so it counts from
  	    	     // the start under each new parent item.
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
         // The first detail of the new list writes no line break of its own.
         firstListDetail = true;
         previousElementActsLikeAParagraph = false;
	     currentElementType = OutputElementType.list;
	     documentHasContent = true;
     }

    /**
     * True when the builder's paragraph has no child nodes and is the first child of its parent.
     * Writing there needs no line break first.
     */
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

    /**
     * Returns the style name when it matches an entry of tocStyleNames, either directly or as
     * "Heading" plus the entry. After buildToc with level 2 the entries are "1", "Heading1", "2"
     * and "Heading2", so "Heading2" matches and "Heading 2" does not. Text or a field in such a
     * style starts and ends as its own paragraph.
     */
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

    /**
     * Writes a line break at the very start of a container when the format names a target region
     * that has a renamed counterpart. The template's own region wins over the first renamed region
     * with the same original name.
     */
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
    	
		// A new paragraph is started unless this is the first paragraph of its container, or a
		// text element is open on a paragraph that has no runs yet.
		try {    														
			if(!isFirstParagraph()) {
				// no new line when an empty text paragraph is current
				if(!(currentElementType.equals(OutputElementType.text) && docBuilder.getCurrentParagraph().getRuns().getCount() == 0))
					docBuilder.writeln();	        			    	
			} else {
				handleFirstParagraph(format);
			}	    		

			handleParagraphNumberings(format);
			
   	        // The Normal style and cleared run attributes give each paragraph a clean base before
   	        // inherited and own formats are applied.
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
	    
        // Until a direct text child is written, a following text, hyperlink, bookmark or field
        // stays in this paragraph.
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
        // After this, the next text-like element starts a new paragraph.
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
        // Counts the cells of this row, so endRow can add one to a row that got none.
        rowContentStack.push(new RowContent());	    
        try {    
        	// reset the row height
        	docBuilder.getRowFormat().setHeight(0);  
        	// Height and heading format are reset so neither carries over from the previous row.
        	// This row's properties set them again.
        	docBuilder.getRowFormat().setHeadingFormat(false);
        			
        }
        catch(Exception e) {
        	RPELog.getInstance().logMessage("3446", null, e, Messages.getInstance()); //$NON-NLS-1$
        }                
    	
        handleContextFormats(OutputElementType.row);
		writeFormatting(OutputElementType.row, format, null);      
        currentElementType = OutputElementType.row;
        documentHasContent = true;  
    }

	/**
	 * Starts a table with a Normal paragraph and default row and cell formats. It also registers a
	 * width collector under the session's current table number, used by handleCellWidthProperty
	 * and endTable.
	 */
	@Override
	public void beginTable(FormatInfo format) {
		try {
			docBuilder.startTable();
			docBuilder.getParagraphFormat().clearFormatting();

			Style style = doc.getStyles().get("Normal");
			if (style != null)
				docBuilder.getParagraphFormat().setStyle(style);
			docBuilder.clearRunAttrs();
			resetCellFormatting();
			resetRowFormatting();

			// Widths fixed per column are the default. Only "false", in any case, switches to
			// widths per cell.
			boolean fixedCellWidthInColumn = true;
			Property propHandleDifferentNumberOfCells = PropertyUtils.findPropertyDeep(format,"fixed cell width in column");
			if (propHandleDifferentNumberOfCells != null && propHandleDifferentNumberOfCells.getValue() != null && propHandleDifferentNumberOfCells.getValue().getRawValue() != null &&
					propHandleDifferentNumberOfCells.getValue().getRawValue().equalsIgnoreCase("false")){
				fixedCellWidthInColumn = false;
			}
			TableCellsWidths tableCellWidths = new TableCellsWidths(fixedCellWidthInColumn);
			tableColWidthMap.put(session.getTableData().getTable(), tableCellWidths);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3205", null, e, Messages.getInstance());
		}
		handleContextFormats(OutputElementType.table);
		mustSave = true;
		writeFormatting(OutputElementType.table, format, null);
		mustSave = false;
		currentElementType = OutputElementType.table;
		previousElementActsLikeAParagraph = false;
		documentHasContent = true;
	}

	/**
	 * Only "true" or "false", in any case, set auto fit on the row format.
	 */
	private void handleAutomaticallyResizeToFitContents(String value) {
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
			boolean val = value.equalsIgnoreCase("true");
			docBuilder.getRowFormat().setAllowAutoFit(val);
		}
	}

	@Override
	public void endCell(FormatInfo format) {
		currentElementType = OutputElementType.unknown;
		previousElementType = OutputElementType.cell;
		
		popFromFormatsStack();		
	}

	@Override
	public void endColumn(FormatInfo format) {
	}

	/**
	 * Closes the innermost list. A nested list ends the paragraph of its last detail and goes back
	 * one level. For the outermost list, an empty current paragraph means the last detail wrote
	 * nothing. Its formatting is cleared, and the list is then not treated as a finished
	 * paragraph.
	 */
	@Override
	public void endList(FormatInfo format) {
		boolean lastDetailMissing = false;

		if (listLevel > 1) {
			try {
				if (!firstListDetail) {
					docBuilder.writeln();
				}
				docBuilder.getListFormat().listOutdent();
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3206", null, e, Messages.getInstance());
			}
		} else if (listLevel == 1) {
			if (docBuilder.getCurrentParagraph() != null) {
				Node[] nodeCol = docBuilder.getCurrentParagraph().getChildNodes().toArray();
				if (nodeCol.length == 0) {
					lastDetailMissing = true;
					docBuilder.getParagraphFormat().clearFormatting();
				}
			}
		}
		listLevel--;
		firstListDetail = true;
		previousElementActsLikeAParagraph = false;
		// After the outermost list, the next text-like element starts its own paragraph, unless
		// the list ended on an empty paragraph.
		if (listLevel == 0 && lastDetailMissing == false) {
			previousElementActsLikeAParagraph = true;
		}
		currentElementType = OutputElementType.unknown;
		previousElementType = OutputElementType.list;

		int indent = session.getIndent();
		// When a session indent is in use, the next text must apply its indent again.
		if (indent > 0) {
			mustWriteDoorsIndentForText  = true;
		}		
		popFromFormatsStack();

	}

	@Override
	public void endRow(FormatInfo format) {

		try {
			if (rowContentStack.size() != 0) {
				RowContent rowData = rowContentStack.peek();
				// A row without cells still gets one empty cell
				if (rowData.cellsNo == 0) {
					docBuilder.insertCell();
				}
			}
			docBuilder.endRow();
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3207", null, e, Messages.getInstance());
		}

		if (rowContentStack.size() != 0) {
			rowContentStack.pop();
		}
		currentElementType = OutputElementType.unknown;
		previousElementType = OutputElementType.row;
		
		popFromFormatsStack();
	}

	/**
	 * Applies the widths collected by handleCellWidthProperty to a table that has just been
	 * finished. Row and column indexes in the collected data are 1-based, as the session reports
	 * them. Nothing happens in three cases: the table has no rows, there is no entry for it in
	 * tableColWidthMap, or the entry was already set to null by an earlier endTable.
	 */
	private void handleColumnWidths(Table table, int tableIndex, boolean autoFitToWindow, boolean resizeToFitContents)
	{
		if (table.getRows().getCount() == 0)
			return; // no resize needed for empty table
		TableCellsWidths tableCellWidths = tableColWidthMap.get(new Integer(tableIndex));
		if (tableCellWidths == null)
			return;
		ArrayList<CellData> colWidthsArray = tableCellWidths.tableCells;
		if (colWidthsArray == null)
			return;
		
		// if fixedCellWidthInColumn property is true we set the width for all cells in the column as the specified width  
		if (tableCellWidths.fixedCellWidthInColumn)
		{
		    HashMap<Integer, Double> mapWidths = new HashMap<Integer, Double>();
			if (colWidthsArray != null)
			{
				for (CellData cd : colWidthsArray)
					mapWidths.put(new Integer(cd.colIndex), new Double(cd.width));
			}
			
			// colForResize is the zero-based index of the one cell per row that takes up leftover
			// row width. A value of -1 means no cell is widened. It only changes from -1 when the
			// table auto fits to the window.
			int colForResize = -1;
			if (autoFitToWindow) {
				// Counts down from the last column while columns have an explicit width, so the
				// chosen cell is the last one without a width. Example: with 4 cells and widths
				// only for columns 3 and 4, the count goes 4, 3, 2, and 2 - 1 = 1 selects the
				// second cell. If every column has a width the result is -1 and no cell is
				// widened. If no column has one, the result is 3, the last cell. The first row's
				// cell count is used for every row.
				colForResize = table.getRows().get(0).getCells().getCount();
				for (int col = table.getRows().get(0).getCells().getCount(); col > 0; col--)  {
					Double cellWidth = mapWidths.get(col);
					if (cellWidth == null)
						break;
					colForResize--;
				}
				colForResize--; // convert to a zero-based cell index
			}
				
			// extra is the target row width in points. With resizeToFitContents it is a wide fixed
			// target. Otherwise it is the usable page width: 612 - (72 + 72) = 468 for a 612 point
			// page with 1 inch margins. If the page setup cannot be read the target is 0, so no
			// cell is widened.
			double extra = 0;
			try {
				if (resizeToFitContents)
					extra = 1584;   // 22[inch] * 72[point/inch]
				else
					extra = docBuilder.getPageSetup().getPageWidth() - (docBuilder.getPageSetup().getLeftMargin()+docBuilder.getPageSetup().getRightMargin());
			} catch (Exception e)
			{
				extra = 0;
			}
			// Cell n of every row gets the width collected for column n, and cells without a
			// collected width keep theirs. tableWidth then sums the resulting widths of that row,
			// so each row is widened on its own.
			for (Row row : table.getRows())
			{
				int index = 1;
				double tableWidth = 0.0;
				for (Cell cell : row.getCells())
				{
					Double cellWidth = mapWidths.get(index);
					if (cellWidth != null)
						cell.getCellFormat().setWidth(cellWidth);
					try
					{
						tableWidth += cell.getCellFormat().getWidth();
					}
					catch (Exception e)
					{
						RPELog.getInstance().logMessage("3208", null, e, Messages.getInstance());
					}
					index++;
				}
				// widen the resizable cell so that the row fills the available width
				if (colForResize >= 0 && extra - tableWidth > 0)
				{
					try
					{
						// The gap to the target plus the cell's own left and right padding is
						// added to the resizable cell. Example: target 468, row total 400,
						// resizable cell 100 wide with 5 points of padding on each side gives 100
						// + 68 + 10 = 178.
						double cellwidth = row.getCells().get(colForResize).getCellFormat().getWidth();
						cellwidth += extra - tableWidth;
						
						double padding = row.getCells().get(colForResize).getCellFormat().getLeftPadding();
						padding += row.getCells().get(colForResize).getCellFormat().getRightPadding();
						row.getCells().get(colForResize).getCellFormat().setWidth(cellwidth+padding);
					} catch (Exception e)
					{
						RPELog.getInstance().logMessage("3209", null, e, Messages.getInstance());
					}
				}
			}				
		}
		else // cell width can change in the col
		{
			// Here each collected entry names its own row and cell. Both indexes are 1-based, so
			// the entry for row 2, cell 3 sets table row index 1, cell index 2.
			for (CellData cellData : colWidthsArray)
			{
				Row row = table.getRows().get(cellData.rowIndex-1);
				if (row != null)
				{
					Cell cell = row.getCells().get(cellData.colIndex-1);
					if (cell != null)
					{
						cell.getCellFormat().setWidth(cellData.width);
					}
				}
			}	
		}
	}
	
	/**
	 * Finishes the table and applies the collected widths. With "table auto fit" set to "autofit
	 * to window", the last column without an explicit width takes the rest of the row width.
	 * Unless "resize to fit contents" is "false", that width is measured against a wide fixed
	 * target instead of the page.
	 */
	@Override
	public void endTable(FormatInfo format) {
		try {
			Table table = docBuilder.endTable();
			boolean autoFitToWindow = false;
			Property prop = PropertyUtils.findPropertyDeep(format,"table auto fit");
			if (prop != null) {
				if (prop.getValue().getRawValue().equals("autofit to window")){
					autoFitToWindow = true;
				}
			}
			boolean resizeToFitContents = true;
			Property propResize = PropertyUtils.findPropertyDeep(format, "resize to fit contents");
			if (propResize != null && propResize.getValue().getRawValue() != null &&
					propResize.getValue().getRawValue().equalsIgnoreCase("false"))
			{
				resizeToFitContents = false;
			}
			
			handleColumnWidths(table, session.getTableData().getTable(), autoFitToWindow, resizeToFitContents);
			
			// clear the column widths of the current table in the map
			tableColWidthMap.put(new Integer(session.getTableData().getTable()), null);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3141", null, e, Messages.getInstance());
		}

		currentElementType = OutputElementType.unknown;
		previousElementType = OutputElementType.table;
		previousElementActsLikeAParagraph = false;
	
		popFromFormatsStack();

	}

	@Override
	public int getScore() {
		return 2;
	}

	/**
	 * Paths starting with "resources" are template entries and are resolved through its loader.
	 * Other paths are used as given. A loader failure returns an empty string, which putImage
	 * treats as "skip".
	 */
	private String prepareIncludedResource(String path) {
		if (path.indexOf("resources") != 0) {
			//path is already the absolute path
			return path;
		}
		String sourceFileFullPath = null;
		try {
			sourceFileFullPath = template.getLoader().getEntryPath(path);
		} catch (TemplateException e) {
			RPELog.getInstance().logMessage("3142", new String[] {path}, e, Messages.getInstance());
			return "";
		}
		return sourceFileFullPath;
	}

	/**
	 * Inserts an image inline at the builder position. A path starting with "resources" is
	 * resolved against the template. The image is logged and skipped if the file is missing, if
	 * ImageIO cannot read it, or if the insert fails. Maximum sizes are taken from the format
	 * first, then from the template style named by "style name", and otherwise default to the
	 * usable page area.
	 */
	@Override
	public void putImage(String path, FormatInfo format) {
		String solvedPath = null;
		try {
			solvedPath = prepareIncludedResource(path);
		} catch (OutputException e) {
			RPELog.getInstance().logMessage("3143", new String[]{path}, e, Messages.getInstance());
			return;
		}
		if (solvedPath == null) {
			return;
		} else if (solvedPath.length() == 0) {
			return;
		}

		// check that there is such file
		if (!FileUtils.fileExists(solvedPath)) {
			RPELog.getInstance().logMessage("3144", new String[] {path}, null, Messages.getInstance());
			return;
		}

		// check if the imported resource is a real image file OR a invalid image file
		try {
			// The decoded image is only a readability check; insertImage reads the file again.
			BufferedImage image = ImageIO.read(new File(solvedPath));

			// ImageIO.read returns null when no reader can decode the file
			if (image == null) {
				RPELog.getInstance().logMessage("3145", new String[] {path}, null, Messages.getInstance());
				return;
			}
		} catch (IllegalArgumentException e) {
			RPELog.getInstance().logMessage("3146", new String[] {path}, e, Messages.getInstance());
			return;
		} catch (IOException e1) {
			// invalid image file
			RPELog.getInstance().logMessage("3147", new String[] {path}, e1, Messages.getInstance());
			return;
		}

		// extract image max width and height from format
		
		double imageMaxWidth = -1, imageMaxHeight = -1;
		Property prop = null;
		prop = PropertyUtils.findPropertyDeep(format, "image max width");
		String maxWidth = "";
		if (prop != null && prop.getValue() != null) {
			maxWidth = prop.getValue().getRawValue();
			imageMaxWidth = NumberUtils.parseDouble(maxWidth, -1);
		}

		prop = PropertyUtils.findPropertyDeep(format, "image max height");
		String maxHeight = "";
		if (prop != null && prop.getValue() != null) {
			maxHeight = prop.getValue().getRawValue();
			imageMaxHeight = NumberUtils.parseDouble(maxHeight, -1);
		}

		// Only limits that are still -1 are taken from the template style, so limits given
		// directly in the format win.
		if (imageMaxHeight == -1 || imageMaxWidth == -1) {
			// check for inherit style properties

			Property propInheritedStyle = PropertyUtils.findPropertyDeep(format,"style name");
			if (propInheritedStyle != null && propInheritedStyle.getValue() != null) {
				String styleName = propInheritedStyle.getValue().getRawValue();
				if (styleName != null && styleName.length() != 0) {
					StyleManager.StyleObject styleObject = session.getStyleManager().getStyle(styleName);
					if (styleObject != null) {
						FormatInfo formatStyle = styleObject.getFormatInfo();

						if (formatStyle != null) {
							if (imageMaxHeight == -1) {
								Property propMaxHeight = PropertyUtils.findPropertyDeep(formatStyle,"image max height");
								String height = "";
								if (propMaxHeight != null && propMaxHeight.getValue() != null) {
									height = propMaxHeight.getValue().getRawValue();
									imageMaxHeight = NumberUtils.parseDouble(height, -1);
								}
							}
							if (imageMaxWidth == -1) {
								Property propMaxWidth = PropertyUtils.findPropertyDeep(formatStyle,"image max width");
								String width = "";
								if (propMaxWidth != null && propMaxWidth.getValue() != null) {
									width = propMaxWidth.getValue().getRawValue();
									imageMaxWidth = NumberUtils.parseDouble(width, -1);
								}								
							}
						}
					}
				}
			}
		}

		Shape shape = null;
		boolean widthModifiedByAPI = false;
		boolean heightModifiedByAPI = false;
		// insert image
		try {
			shape = docBuilder.insertImage(solvedPath);
			// Records whether insertImage already scaled the shape away from the image's native
			// size. resizeShape then starts from the native size for that axis.
			if (shape.getHeight() != shape.getImageData().getImageSize().getHeightPoints()) {
				heightModifiedByAPI = true;
			}
			if (shape.getWidth() != shape.getImageData().getImageSize().getWidthPoints()) {
				widthModifiedByAPI = true;
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3148", new String[] {path}, e, Messages.getInstance());
			return;
		}

		// imageShape is only set while this image's formatting is applied. The image width,
		// height, alignment and indent handlers do nothing when it is null.
		imageShape = shape;

		// Formatting is applied before resizing. Explicit image width or height properties
		// therefore become the starting size, which the limits may then shrink.
		handleContextFormats(OutputElementType.image);

		writeFormatting(OutputElementType.image, format, null);

		try {
			// With neither limit given, the box is the page minus its margins. For a 612 by 792
			// page with 1 inch margins that is 468 by 648 points.
			if (imageMaxWidth == -1 && imageMaxHeight == -1) {
				imageMaxWidth = docBuilder.getPageSetup().getPageWidth() - (docBuilder.getPageSetup().getRightMargin() + docBuilder.getPageSetup().getLeftMargin());
				imageMaxHeight = docBuilder.getPageSetup().getPageHeight() - (docBuilder.getPageSetup().getTopMargin() + docBuilder.getPageSetup().getBottomMargin());
			}

			// A limit that failed to parse is -1. The branches below pass -1 for that axis, so
			// only the other axis is constrained. If both are below 0, nothing is resized.
			if (imageMaxWidth >= 0 && imageMaxHeight >= 0) {
				resizeShape(imageMaxWidth, imageMaxHeight, imageShape, widthModifiedByAPI, heightModifiedByAPI);
			} else if ((maxHeight.length() == 0 && imageMaxWidth >= 0) || (imageMaxHeight == -1 && imageMaxWidth >= 0)) {
				resizeShape(imageMaxWidth, -1, imageShape, widthModifiedByAPI, heightModifiedByAPI);
			} else if ((maxWidth.length() == 0 && imageMaxHeight >= 0) || (imageMaxWidth == -1 && imageMaxHeight >= 0)) {
				resizeShape(-1, imageMaxHeight, imageShape, widthModifiedByAPI, heightModifiedByAPI);
			}

			// Wrapping is forced inline after all formatting, whatever the format said.
			shape.setWrapType(WrapType.INLINE);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3149", new String[] {solvedPath}, e, Messages.getInstance());
		}

	}

	/**
	 * Shrinks the shape so it fits within widthMax by heightMax points, keeping the aspect ratio.
	 * A limit of -1 leaves that axis unbounded. An image already inside its limits is left
	 * untouched.
	 */
	private void resizeShape(double widthMax, double heightMax, Shape shape, boolean widthModifiedByAPI, boolean heightModifiedByAPI) {
		double width = 0;
		double height = 0;

		try {
			width = shape.getImageData().getImageSize().getWidthPoints();
			height = shape.getImageData().getImageSize().getHeightPoints();
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3210", null, e, Messages.getInstance());
			return;
		}
		// Sizes already on the shape are the starting point, for example those set by image width
		// or height properties during putImage's formatting. The exception is an axis that
		// insertImage itself changed; for that axis the native image size is used.
		double widthSet = shape.getWidth();
		double heightSet = shape.getHeight();
		if(widthSet > 0 && !widthModifiedByAPI){
			width = widthSet;
		}
		if(heightSet > 0 && !heightModifiedByAPI){
			height = heightSet;
		}			
		
		if (width <= widthMax && height <= heightMax) {
			// nothing to do - size of image is smaller or equals to max
			// parameters of image
			return;
		} else if (width <= widthMax && heightMax == -1) {
			return;
		} else if (widthMax == -1 && height <= heightMax) {
			return;
		}

		// ratioWidthHeight is the image's width over height, and ratioWidthMaxHeightMax is the
		// same ratio for the box. With one limit at -1 the box ratio is meaningless, but it is
		// only compared in the branch where both limits are set.
		double ratioWidthHeight = width / height;
		double ratioWidthMaxHeightMax = widthMax / heightMax;

		// Both axes are over their limits, so the image shrinks along the tighter axis. Example: a
		// 1000 by 1000 image in a 468 by 648 box has ratio 1 against about 0.72, so the width is
		// used and the result is 468 by 468.
		if (widthMax >= 0 && heightMax >= 0 && widthMax <= width && heightMax <= height) {
			// image must be resized
			// determine by which axis we should shrink, according to max
			// height/width ratio
			if (ratioWidthHeight < ratioWidthMaxHeightMax) {
				// image should be resized according to height axis
				height = heightMax;
				width = height * ratioWidthHeight;
			} else {
				// image should be resized according to width axis
				width = widthMax;
				height = width / ratioWidthHeight;
			}
		} else if (heightMax >= 0 && heightMax <= height && (widthMax == -1 || widthMax > width)) {
			// Only the height is over its limit. Example: 400 by 800 with heightMax 600 becomes
			// 300 by 600.
			height = heightMax;
			width = height * ratioWidthHeight;
		} else if (widthMax >= 0 && widthMax <= width && (heightMax == -1 || heightMax > height)) {
			// Only the width is over its limit. Example: 936 by 468 in a 468 by 648 box becomes
			// 468 by 234.
			width = widthMax;
			height = width / ratioWidthHeight;
		}

		// If no branch applied, the shape is still set to the starting size computed above.
		shape.setWidth(width);
		shape.setHeight(height);
	}
	
	/**
	 * Maps the language of the output locale to a Word locale id, using the default locale when
	 * the session has none. A result of 0 turns bidi handling off for this text.
	 */
	private int getLCID()
	{
		ULocale uLocale = session.getOutputLocale();
		if (uLocale == null)
		{
			uLocale = ULocale.getDefault();
		}

		String language = uLocale.getLanguage();
		if (language.equalsIgnoreCase("ar"))
			return 0x401;
		else if (language.equalsIgnoreCase("iw"))
			return 0x040D;
		else if (language.equalsIgnoreCase("he"))
			return 0x040D;
		else if (language.equalsIgnoreCase("fa"))
			return 0x0429;
		else if (language.equalsIgnoreCase("ur"))
			return 0x0420;
		return 0;
	}
	
	/**
	 * Variant for callers that write the text themselves. The text is never split here, and any
	 * exception is dropped.
	 */
	private void handleBIDI(String val, Font font, ParagraphFormat paragraphFormat)
	{
		try {
			handleBIDI(val, font, paragraphFormat, false);
		} catch (Exception e) {}
	}
	   
    /**
     * Characters that count as neutral when deciding whether left-to-right text is still flagged
     * bidi.
     */
    private String delim = " .()[]{}:<>";
   
	/** Handle BIDI text in given text
	 * 
	 * @param split If is true the string is split before it is written to word, in case that it contains both RTL and LTR texts
	 * @return The given 'val' with its bidi handled. If split is true and the text contains both RTL and LTR runs, the runs
	 * are written here and an empty string is returned.
	 */
	private String handleBIDI(String val, Font font, ParagraphFormat paragraphFormat, boolean split) throws Exception
	{
		// getLCID returns 0 for any language other than ar, iw, he, fa and ur. In that case the
		// text comes back unchanged and no font or paragraph setting is touched.
		int lcid = getLCID();
		if (lcid == 0)
			return val;
		
		Bidi bidi = new Bidi(val, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
	
		// Text that is entirely left-to-right gets the en-US locale. The bidi font flag is set
		// only when every character is one of delim: "(.)" is marked bidi, but "(1.2)" is not.
		if (bidi.isLeftToRight())
		{
			// Set Font bidi only if all characters in the string are LTR delimiters
			boolean setbidi = true;
			for (int i=0; i<val.length(); i++)
				if (delim.indexOf(val.charAt(i)) < 0)
				{
					setbidi = false;
				}
			font.setBidi(setbidi);
			font.setLocaleId(0x0409);  //en-US
		}
		else if (bidi.isMixed())
		{
			// Mixed text with split set is written here run by run, each run with its own
			// direction and locale, straight through docBuilder. The font passed in must be the
			// builder's font for these per-run settings to reach the written text.
			if (split)
			{
				char [] txt = bidi.getText();
				int count = bidi.getRunCount();
				ArrayList<BidiRun> runs = new ArrayList<BidiRun>();
				for (int i=0;i<count;i++)
				{
					BidiRun run = bidi.getVisualRun(i);
					boolean found = false;
					for (int j=0;j<runs.size();j++)
					{
						// An insertion sort on the logical start turns the visual run order into
						// reading order.
						if (run.getStart() < runs.get(j).getStart())
						{
							runs.add(j, run);
							found = true;
							break;
						}
					}
					if (!found)
						runs.add(run);
				}
				for (int i=0;i<runs.size();i++)
				{
					BidiRun run = runs.get(i);
					String runtxt = new String(txt,run.getStart(),run.getLength());
                    // Direction 0 is treated as left-to-right. Any other direction is written
                    // right-to-left with the output locale.
                    if (run.getDirection()==0)
					{
						font.setBidi(false);
						font.setLocaleId(0x0409);
					}
					else
					{
						font.setBidi(true);
						font.setLocaleId(lcid);
					}
					docBuilder.write(runtxt);
				}
				val = ""; // all text was already written --> nothing is left to write
			}
			else
			{
				// Mixed text without split marks the whole text bidi with the output locale.
				font.setBidi(true);
				font.setLocaleId(lcid);
			}
		}
		else
		{
			font.setBidi(true);
			font.setLocaleId(lcid);
		}
		// The paragraph is marked right-to-left whenever a bidi language is in use, even for text
		// that is entirely left-to-right.
		paragraphFormat.setBidi(true);
		return val;
	}
   
	/**
	 * Writes text at the builder position. With bidi on, mixed text is written run by run inside
	 * handleBIDI and val comes back empty, so the write below adds nothing. A write failure is
	 * thrown as OutputException, not logged.
	 */
	@Override
	public void putText(String val, FormatInfo format) {

		try {
			if (isBidi)
			{
				val = handleBIDI(val, docBuilder.getFont(), docBuilder.getParagraphFormat(), true);
			}

			docBuilder.write(val);
		} catch (Exception e) {
			throw new OutputException(Messages.getInstance().getMessage("output.word.error.write_text"), e);
		}

		// Once direct text is written, the next text-like element may open a new paragraph if the
		// element before it acted like a paragraph.
		waitingDirectTextChild = false;
	}

	public void setAlignment(String alignment, String paragraph) {
	}

	public void endDocument() {

	}


	/**
	 * Called once per template. Template styles are created first so content can refer to them.
	 * From the second template on, content starts after a continuous section break. In multi-part
	 * mode that break opens a new part, and in DYNAMIC mode it also writes finished sections out.
	 */
	public void startDocument(Template template) {

		this.template = template;
		
		processStyles(template);

		try {

            // Move to the last paragraph of the document
			docBuilder.moveTo(doc.getLastSection().getBody().getLastParagraph());

			// Look up the Word stylesheet
			String stylesheet = findStyleFile(template);
			if (stylesheet != null) {
				FileUtils.fileExists(stylesheet);
			}

			docBuilder.moveTo(doc.getLastSection().getBody().getLastParagraph());

		} catch (Exception e1) {
			RPELog.getInstance().logMessage("3150", null, e1, Messages.getInstance());
		}

		// Start a new section for each further template
		if (session.getTemplateNr() > 1) {
			try {
				docBuilder.insertBreak(3); // continuous section break
				
				
				MultiPartMode mode = getMultiPartMode();
				if (mode != MultiPartMode.NONE) {
					
					currentSectionIndex++;
					sectionIndexes.put(docBuilder.getCurrentSection(), new Integer(currentSectionIndex));
					
					if (mode == MultiPartMode.DYNAMIC) {
						try {
							serializeSectionsDynamic(this.docBuilder
									.getCurrentSection());
						} catch (Exception e) {
							RPELog.getInstance().logMessage("3131", null, e, Messages.getInstance());
						}
					}
				}
			} catch (Exception e1) {
				RPELog.getInstance().logMessage("3211", null, e1, Messages.getInstance());
			}
		}

	}

	/**
	 * The list is numbered unless "numbering style" is exactly "bullet".
	 */
	private boolean getIsNumberDefault(FormatInfo format) {
		Property propNumberingStyle = PropertyUtils.findPropertyDeep(format,
				"numbering style");
		boolean isNumberDefault = true;
		if (propNumberingStyle != null) {
			String strNumberingStyle = propNumberingStyle
					.getValue().getRawValue();

			if (strNumberingStyle != null && strNumberingStyle.length() != 0) {
				if (strNumberingStyle.equals("bullet")) {
					isNumberDefault = false;
				}
			}
		}
		return isNumberDefault;
	}

	/**
	 * A paragraph with a non-zero "level number" joins listNumberedParagraphs. That list is
	 * created once from the default number or bullet list, so consecutive numbered paragraphs
	 * share one numbering. Any other paragraph is taken off that list, and its paragraph
	 * formatting is cleared. Inside a list (listLevel not 0), a paragraph without the property is
	 * left as it is.
	 */
	private void  handleParagraphNumberings(FormatInfo format) {
		if (format == null)
			return;
		Property propLevel = PropertyUtils.findPropertyDeep(format,
				"level number");
		String level = null;

		if (propLevel != null) {
			level = propLevel.getValue().getRawValue();
		}

		if (level == null){
			if (listLevel != 0)
				return;
			level = "";
		}
		
		int lvl = NumberUtils.parseInt(level, 0);
		
		if (level.length() != 0 && lvl != 0) {

			boolean isNumberDefault = getIsNumberDefault(format);

			ListFormat listFormat = docBuilder.getListFormat();
			if (listFormat != null) {
				try {
					if (this.listNumberedParagraphs != null) {
							listFormat.setList(this.listNumberedParagraphs);
					} else {

						if (isNumberDefault) {
							listFormat.applyNumberDefault();
						} else {
							listFormat.applyBulletDefault();
						}
						this.listNumberedParagraphs  = listFormat.getList();
					}

				} catch (Exception e) {
					RPELog.getInstance().logMessage("3213", null, e, Messages.getInstance());
				}
			}

		} else {

			try {
				if (docBuilder.getListFormat() != null
						&& listNumberedParagraphs != null
						&& docBuilder.getListFormat().getList() == listNumberedParagraphs) {
					docBuilder.getListFormat().setList(defList);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3212", null, e, Messages.getInstance());
			}
			// This clears the properties of the paragraph,
			// specifically numbering
			docBuilder.getParagraphFormat()
					.clearFormatting();

		}

	}


	/**
	 * Starts a list item. A line break separates items, except before the first item of a list.
	 */
	public void beginListDetail(FormatInfo format) {
		if (!this.firstListDetail) {
			try {
				docBuilder.writeln();
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3214", null, e, Messages.getInstance());
			}
		} else {
			this.firstListDetail = false;
		}

		try {
			// If the builder has no list level, the list of the nearest preceding sibling that has
			// one is attached again. The walk stops at the first sibling that is not of node type
			// 8.
			if (docBuilder.getListFormat().getListLevel() == null){
				// look back for this paragraph's list 
				Node node = docBuilder.getCurrentParagraph().getPreviousSibling();
				while (node != null && node.getNodeType() == 8){
					Paragraph para = (Paragraph) node;
					if (para == null)
						break;
					List list = para.getListFormat().getList();
					if (list != null){
						docBuilder.getListFormat().setList(list);
						break;
					}
					node = node.getPreviousSibling();
				}
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3445", null, e, Messages.getInstance());
		}
		
		// check contextual formatting
		handleContextFormats(OutputElementType.list_detail);
		
		mustSave = true;
		writeFormatting(OutputElementType.list_detail, format, null);
		mustSave = false;

		previousElementActsLikeAParagraph = false;
		currentElementType = OutputElementType.list_detail;
		documentHasContent = true;
	}

	public void endListDetail(FormatInfo format) {
		currentElementType = OutputElementType.unknown;
		previousElementType = OutputElementType.list_detail;
		popFromFormatsStack();
	}


	public void beginImage(FormatInfo format) {

		boolean needClearFormating = true;
		try {
			// Need to call writeln unless the image follows or sits in
			// an element that already provides a paragraph.
			if (!this.currentElementType.equals(OutputElementType.text)
					&& !this.currentElementType
							.equals(OutputElementType.paragraph)
					&& !this.currentElementType.equals(OutputElementType.cell)
					&& !this.currentElementType
							.equals(OutputElementType.list_detail)
					&& !this.previousElementType
							.equals(OutputElementType.line_break)
					&& !this.previousElementType
							.equals(OutputElementType.text)
					&& !this.previousElementType
							.equals(OutputElementType.table)
					&& !this.previousElementType
							.equals(OutputElementType.image)) {
				docBuilder.writeln();
			} else {
				needClearFormating = false;
			}

		} catch (Exception e) {
			RPELog.getInstance().logMessage("3215", null, e, Messages.getInstance());
		}

		// Formatting is cleared only when a new paragraph was started. Inside an existing
		// paragraph the surrounding formatting stays.
		if (needClearFormating)
			docBuilder.getParagraphFormat()
					.clearFormatting();

		try {
			// reset the paragraph style to Normal
			Style style = doc.getStyles().get("Normal");
			if (style != null)
				docBuilder.getParagraphFormat().setStyle(style);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3216", null, e, Messages.getInstance());
		}
		
		// This clears the Formatting
		if (needClearFormating)
			docBuilder.clearRunAttrs();

		// With a session indent, each level indents the image by 36 points, so level 2 gives 72.
		int indent = session.getIndent();
		if (indent > 0) {
			docBuilder.getParagraphFormat()
					.setLeftIndent(indent * 36);
		}

		documentHasContent = true;
		
	}

	public void beginOle(FormatInfo format) {

	}



	public void endImage(FormatInfo format) {
		// The shape is released, so image property handlers called outside putImage do nothing.
		imageShape = null;
		previousElementActsLikeAParagraph = false;
		previousElementType = OutputElementType.image;
		this.waitingDirectTextChild = false;
	}

	public void endOle(FormatInfo format) {

	}

	public void putOle(String path, FormatInfo format) {

	}

	public void beginIncludeFile(FormatInfo format) {


		documentHasContent = true;
		
	}

	/**
	 * Copies the file, from cachePath when one is given, into a "ref" folder next to the output,
	 * and inserts an INCLUDETEXT field that points at the copy. An alternate-text file that exists
	 * is copied alongside. A missing source is only logged, and the field still names the target
	 * path. If copying throws, the field points at the original path instead.
	 */
	public void putIncludeFile(String path, String cachePath,
			String alternateText, FormatInfo format) {
	
		String usedLocation = path;
		if (cachePath != null && cachePath.trim().length()>0){
			usedLocation = cachePath;
		}
	
		File source = new File(usedLocation);
		String name = source.getName();
		
    	File targetDir = new File(outputDir, "ref");
    	targetDir.mkdirs();
		String target = targetDir.getAbsolutePath()+File.separator + name;
		String alttarget = null;
		
		if (alternateText != null){
			if (FileUtils.fileExists(alternateText)){
				alttarget = targetDir.getAbsolutePath()+File.separator + FileUtils.getFileName(alternateText);
			}
		}
		
		try {
			if (FileUtils.fileExists(usedLocation)){
				FileUtils.copyFile(usedLocation, target);
			} else {
				RPELog.getInstance().logMessage("3151", new String[]{usedLocation}, null, Messages.getInstance());
			}
			
			if (alttarget != null){
				if (FileUtils.fileExists(alternateText)){
					FileUtils.copyFile(alternateText, alttarget);
				} else {
					RPELog.getInstance().logMessage("3152", new String[]{alternateText}, null, Messages.getInstance());
				}
				
			}
			
			insertIncludeTextField(target);
		
		} catch (IOException e) {
			RPELog.getInstance().logMessage("3217", null, e, Messages.getInstance());
			insertIncludeTextField(path);
		}
	}
	
	
	public void endIncludeFile(FormatInfo format) {
	}

	public void beginHyperlink(FormatInfo format) {
		// A hyperlink after a finished paragraph-like element starts a new paragraph, unless the
		// builder is on the first paragraph of its container.
		if (this.previousElementActsLikeAParagraph && !this.waitingDirectTextChild){
			if (!isFirstParagraph()){
				try {
					docBuilder.writeln();
				} catch (Exception e) {
					RPELog.getInstance().logMessage("3218", null, e, Messages.getInstance());
				}
			}
		}
		
		// check formatting
		handleContextFormats(OutputElementType.hyperlink);
		writeFormatting(OutputElementType.hyperlink, format, null);

		currentElementType = OutputElementType.hyperlink;
		documentHasContent = true;
	}

	/**
	 * Inserts a hyperlink showing the "display" text, which defaults to the value. "internal" is
	 * read with Boolean.parseBoolean, so only "true" in any case makes the link internal.
	 */
	public void putHyperlink(String originalValue, FormatInfo format) {
		// skip hyperlinks with an empty value
		if (originalValue.equals(ALTAIR_NONE_VALUE)){
			return;
		}
		
		// check for internal/external
		Property propInternal = PropertyUtils.findPropertyDeep(format,"internal");
		Property propDisplay = PropertyUtils.findPropertyDeep(format,"display");
		

		boolean internal = false;
		String value = originalValue;
		String display = value;
		if (propInternal != null) {
			internal = Boolean.parseBoolean(propInternal.getValue().getRawValue());
			
		}
		
		if (propDisplay != null) {
			display = propDisplay.getValue().getRawValue();
		}
		
		try {
			// internal links point to bookmarks, which are limited to 40 chars;
			// external URLs are kept in full
			if (internal && originalValue.length() > 40)
				value = originalValue.substring(0, 40);
			
			if (isBidi) {
				handleBIDI(display,
						docBuilder.getFont(),  (docBuilder).getParagraphFormat());
			}
			
			// Internal targets were cut to 40 characters above, in the same way putBookmark cuts
			// bookmark names, so both refer to the same bookmark.
			docBuilder.insertHyperlink(display, value, internal);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3219", null, e, Messages.getInstance());
		}
	}

	/**
	 * Run attributes are cleared so the hyperlink's formatting does not carry into the text that
	 * follows.
	 */
	public void endHyperlink(FormatInfo format) {
		// clear the formatting
		try {
			(docBuilder).clearRunAttrs();
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3220", null, e, Messages.getInstance());
		}
		
		currentElementType = OutputElementType.unknown;
		previousElementType = OutputElementType.hyperlink;
		previousElementActsLikeAParagraph = false;
	}

	/**
	 * Follows the same new-paragraph rule as beginHyperlink.
	 */
	public void beginBookmark(FormatInfo format) {
		documentHasContent = true;
		if (this.previousElementActsLikeAParagraph && !this.waitingDirectTextChild){
			if (!isFirstParagraph()){
				try {
					docBuilder.writeln();
				} catch (Exception e) {
					RPELog.getInstance().logMessage("3433", null, e, Messages.getInstance());
				}
			}
		}
	}
	
	public void endBookmark(FormatInfo format) {
		previousElementActsLikeAParagraph = false;
		previousElementType = OutputElementType.bookmark;
	}

	/**
	 * Writes a bookmark with the given name. When "ensure unique" is set to
	 * false, a bookmark with the original name recorded in the session for
	 * this template is written as well.
	 * 
	 * @param name
	 * @param format
	 */
	public void putBookmark(String name, FormatInfo format) {

		// Writes an empty bookmark at the builder position. A 45-character name is cut to its
		// first 40 characters.
		try {
			String bkmName = name;
			// bookmark names are limited to 40 chars
			if (bkmName.length() > 40)
				bkmName = bkmName.substring(0, 40);
			docBuilder.startBookmark(bkmName);
			docBuilder.endBookmark(bkmName);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3221", null, e, Messages.getInstance());
		}

		/*
		 * Check if the "ensure unique" property is set to false
		 */
		boolean ensureUnique = true;
		Property propEnsureUnique = PropertyUtils.findPropertyDeep(format,
				"ensure unique");
		if ((propEnsureUnique != null)
				&& (propEnsureUnique.getValue() != null)) {
			String val = propEnsureUnique.getValue().getRawValue();
			if ((val != null) && (val.length() != 0)) {
				if (val.equals("false"))
					ensureUnique = false;
			}
		}

		/*
		 * Uniqueness is not required. So, look for the original bookmark name
		 * and write a bookmark with that name as well
		 */
		if (!ensureUnique) {
			String bkmName = "";
			boolean bFoundOriginalBkm = false;
			// Hyperlink data is searched before bookmark data, and only entries of the current
			// template count.
			for (OutputSession.HyperlinkData dataH : session.getHyperlinkDataArray()) {
				// Compare the new name to the array elements "new Bookmark
				// Name" 
				// values
				if (dataH.newBkmName.equals(name) == true 
						&& ((Object) dataH.template).equals(template)) {
					// Matching bookmark found. use the old bookmark value
					bkmName = dataH.originalBkmName;
					bFoundOriginalBkm = true;
					break;
				}
			}
			if (!bFoundOriginalBkm) {
				for (OutputSession.BookmarkData dataB : session.getBookmarkDataArray()) {
					// Compare the new name to the array elements "new Bookmark
					// Name" 
					// values
					if (dataB.newBkmName.equals(name) == true 
							&& ((Object) dataB.template).equals(template)) {
						// Matching bookmark found. use the old bookmark value
						bkmName = dataB.originalBkmName;
						bFoundOriginalBkm = true;
						break;
					}
				}	
			}

			// If an original name was found, a bookmark with that name is
			// written too.
			if (bkmName != "") {
				// Check if name exceeds 40 chars
				if (bkmName.length() > 40)	bkmName = bkmName.substring(0, 40);
				try {
					docBuilder.startBookmark(bkmName);
					docBuilder.endBookmark(bkmName);
				} catch (Exception e) {
					RPELog.getInstance().logMessage("3222", null, e, Messages.getInstance());
				}

			}
		}
	}

	/**
	 * Position of the zero-based tab stop, or the default tab stop when none is defined at that
	 * index.
	 */
	private double getTabStopValue(int position)
	{
		double tabDefault = doc.getDefaultTabStop();
		if (tabStopCollection != null && tabStopCollection.getCount() > 0) {
			if (position < tabStopCollection.getCount()) {
				return tabStopCollection.getPositionByIndex(position);
			}
			else {
				return tabDefault;
			}
		}
		else {
			return tabDefault;
		}
	}
	
	/**
	 * Sums the first indent tab stop positions, using the default tab stop for levels beyond the
	 * defined ones. Example: stops at 36 and 72 with a default of 36 and indent 3 give 36 + 72 +
	 * 36 = 144. With no stops, indent 3 gives three times the default.
	 */
	private double getTabStopsValue(int indent)
	{
		double tabStopsIndent = 0;		
		double tabDefault = doc.getDefaultTabStop();
		if (tabStopCollection != null && tabStopCollection.getCount() > 0) {			
			if (indent <= tabStopCollection.getCount()) {
				for (int i=0 ; i< indent; i++) {
					tabStopsIndent = tabStopsIndent + tabStopCollection.getPositionByIndex(i);
				}
			}
			else {
				for (int i=0 ; i< tabStopCollection.getCount(); i++) {
					tabStopsIndent = tabStopsIndent + tabStopCollection.getPositionByIndex(i);
				}
				int indentDifference = indent - tabStopCollection.getCount();
				tabStopsIndent = tabStopsIndent + indentDifference * tabDefault;
			}
		}
		else {
			tabStopsIndent = tabDefault * indent;
		}
		
		
		return tabStopsIndent;
	}

	/**
	 * Applies the session indent to the paragraph of the next text, once per request from
	 * beginIndent, endList or beginNewLine. Without numeric indents, the left indent grows by the
	 * sum of the first indent tab stops, minus the tab stop for each level whose left indent is
	 * "0". With numeric indents, their sum is added instead, and each non-numeric indent counts as
	 * the tab stop at its position.
	 */
	private void handleDOORSIndentsForTexts() {		
		int indent = session.getIndent();
		if (indent > 0 && mustWriteDoorsIndentForText) {
			int leftIndentDataVal = 0;
			int tmpLeftIndentDataVal = 0;
			int leftIndentFromDocTabs = 0;
			int firstLineIndentDataVal = 0;
			int leftIndentZeroes = 0;
			int pos = 0;

			
			if (indentsDataStack.size() > 0) {
				for (IndentData indentData : indentsDataStack) {
					try {
						tmpLeftIndentDataVal = Integer.parseInt(indentData.leftIndent);
						if (tmpLeftIndentDataVal == 0)
							leftIndentZeroes = (int)(leftIndentZeroes + getTabStopValue(pos));
						leftIndentDataVal = leftIndentDataVal + tmpLeftIndentDataVal;
					}
					catch (Exception e) {					
						leftIndentFromDocTabs = (int)(leftIndentFromDocTabs + getTabStopValue(pos));
					}
					pos++;
				}
				
				IndentData lastIndentData = indentsDataStack.peek();
				if (lastIndentData != null) {
					firstLineIndentDataVal = NumberUtils.parseInt(lastIndentData.firstLineIndent, 0);
				}
			}
			
			double leftIndentInDoc = 0;

			double tabStopsIndent = 0;
			try {						
				leftIndentInDoc = docBuilder.getParagraphFormat().getLeftIndent(); 
				tabStopsIndent = getTabStopsValue(indent);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3187", null, e, Messages.getInstance());
			}
			
			if (leftIndentDataVal == 0 && firstLineIndentDataVal == 0) {
				docBuilder.getParagraphFormat().setLeftIndent(leftIndentInDoc + tabStopsIndent - leftIndentZeroes);
			}
			else {
				leftIndentDataVal = leftIndentDataVal + leftIndentFromDocTabs;
				if (firstLineIndentDataVal != 0) {
					docBuilder.getParagraphFormat().setFirstLineIndent(firstLineIndentDataVal);
				}
				if (leftIndentDataVal != 0) {
					docBuilder.getParagraphFormat().setLeftIndent(leftIndentInDoc +leftIndentDataVal);
				}
			}

			
			mustWriteDoorsIndentForText = false;
		}
	
	}
	
	/**
	 * Starts a text element. A new paragraph with clean formatting is opened when the text follows
	 * a finished paragraph-like element, or when it uses a TOC item style and is not the direct
	 * text of a paragraph.
	 */
	public void beginText(FormatInfo format) {
		
		String textTocStyleName = getTocItemStyleName(format);
		
		boolean insertNewLine = false;
		if (textTocStyleName != null){		
			if (!this.waitingDirectTextChild){
				insertNewLine = true;
			}
		}
		
		if (this.previousElementActsLikeAParagraph && !this.waitingDirectTextChild){
			insertNewLine = true;
		}
		
		
		if (insertNewLine){
			try {
				if (!isFirstParagraph()){
					docBuilder.writeln();
				}
				// This clears the properties of the paragraph,
				// specifically numbering
				
				
				try {
				// The paragraph is taken off the numbered-paragraphs list, but
				// listNumberedParagraphs is kept, so later numbered paragraphs continue its
				// numbering.
				if (docBuilder.getListFormat() != null
						&& listNumberedParagraphs != null
						&& docBuilder.getListFormat().getList() == listNumberedParagraphs) {
					docBuilder.getListFormat().setList(defList);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3223", null, e, Messages.getInstance());
			}
			
				docBuilder.getParagraphFormat().clearFormatting();
				Style style = doc.getStyles().get("Normal");
				if (style != null)
					(docBuilder).getParagraphFormat().setStyle(style);
				// This clears the Formatting
				(docBuilder).clearRunAttrs();
			
			
			
			} catch (Exception e)
			{
				RPELog.getInstance().logMessage("3224", null, e, Messages.getInstance());
			}
			
			
		}
		
		// Direct text in a cell, or text right after a table outside any element, gets the
		// enclosing paragraph formats before its own.
		if (currentElementType.equals(OutputElementType.cell) || this.previousElementType.equals(OutputElementType.table) && this.currentElementType.equals(OutputElementType.unknown)){
			
			Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
			
			if (formatsStackCurrent != null){
				applyStackFormats(formatsStackCurrent, OutputElementType.paragraph);
			}
			
		}
		
		handleDOORSIndentsForTexts();
		
		
		// apply contextual formatting
		handleContextFormats(OutputElementType.text);
		
		// save the current run's font; restored in endText
		try {
			// Saves the font so endText can restore it. pushFont and popFont must pair.
			docBuilder.pushFont();
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3226", null, e, Messages.getInstance());
		}
		mustSave = true;
		writeFormatting(OutputElementType.text, format, null);
		mustSave = false;
		previousElementActsLikeAParagraph = false;
		currentElementType = OutputElementType.text;
		
		documentHasContent = true;
	}

	/**
	 * Pops the entry of the element being ended from the stack of the current story, and leaves an
	 * empty stack as it is. It must run while the builder is still in the story of the matching
	 * begin.
	 */
	private void popFromFormatsStack(){
		
	
		Stack<Formats>formatsStackCurrent= getCurrentFormatsStack();
		if (formatsStackCurrent.size()> 0){
			formatsStackCurrent.pop();
		}
		
	}
	
	/**
	 * Restores the font saved in beginText. Text in a TOC item style acts like a paragraph, so the
	 * next text-like element starts a new one.
	 */
	public void endText(FormatInfo format) {
		try {
			(docBuilder).popFont();
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3256", null, e, Messages.getInstance());
		}
		// This clears the Formatting
		try {
			(docBuilder).clearRunAttrs();
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3257", null, e, Messages.getInstance());
		}
		previousElementActsLikeAParagraph = false;
		
		String textTocStyleName = getTocItemStyleName(format);
		if (textTocStyleName != null){
			previousElementActsLikeAParagraph = true;
		}
		
	
		
		currentElementType = OutputElementType.unknown;
		previousElementType = OutputElementType.text;
		
		popFromFormatsStack();
	}
  
	public void beginTableOfContents(FormatInfo format) {
		buildToc(format);
		
		writeFormatting(OutputElementType.table_of_contents, format, null);
		documentHasContent = true;
	}

	public void endTableOfContents(FormatInfo format) {
	}

	public void beginRegion(FormatInfo format) {
		documentHasContent = true;
	}

	/**
	 * Moves the builder after the end of the region's bookmark. When regions are unique, the
	 * renamed bookmark of this template is used.
	 */
	public void endRegion(FormatInfo format) {
		Property prop = PropertyUtils.findPropertyDeep(format, "region name");
		if (prop == null) {
			return;
		}

		String name = prop.getValue().getRawValue();
		if (session.hasUniqueRegions()) {
			for (OutputSession.RegionData regionData : session.getRegionDataArray()) {
				if (regionData.template == template && regionData.originalName.equals(name)) {
					name = regionData.newName;
					break;
				}
			}
		}

		try {
			docBuilder.moveToBookmark(name, false, true);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3258", null, e, Messages.getInstance());
		}
	}
	
	/**
	 * Places a region bookmark at the end of the document body and returns the builder to where it
	 * was. Region content can later be written there through setTargetRegion. In multi-part mode
	 * the bookmark start is kept, so its section is not written out early.
	 */
	public void registerRegion(String string) {
		try {
			final Node position = docBuilder.getCurrentNode();
			docBuilder.moveTo(doc.getLastSection().getBody().getLastParagraph());
			final BookmarkStart bkm = docBuilder.startBookmark(string);
			
			if (getMultiPartMode() != MultiPartMode.NONE)
				regionStartMarkers.add(bkm);
			
			docBuilder.endBookmark(string);
			
			// If the builder had no current node, it stays at the new bookmark.
			if (position != null)
				docBuilder.moveTo(position);
			else
				docBuilder.moveTo(bkm);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3259", null, e, Messages.getInstance());
		}
	}

	/**
	 * Inserts a table of contents. A non-blank "toc code" is used as the field switches, and if
	 * inserting it fails, the level is tried. A positive "level" builds the switches, so level 3
	 * gives \o "1,3" \h \z \t, and refills tocStyleNames.
	 */
	private void buildToc(FormatInfo formatInfo) {
		Property propTocCode = PropertyUtils.findPropertyDeep(formatInfo, "toc code");
		String tocCode = null;

		// First, check if the toc code exists, and well-formed.
		if (propTocCode != null) {
			tocCode = propTocCode.getValue().getRawValue();
			if (tocCode != null && tocCode.trim().length() != 0) {
				try {
					docBuilder.insertTableOfContents(tocCode);
					return;
				} catch (Exception e) {
					RPELog.getInstance().logMessage("3260", null, e, Messages.getInstance());
				}
			}
		}

		// toc code is not well-formed, or not defined.
		// Check heading level

		Property propLevel = PropertyUtils.findPropertyDeep(formatInfo, "level");
		if (propLevel != null) {
			String level = propLevel.getValue().getRawValue();

			if (level != null && level.trim().length() != 0) {
				int headingLevel = NumberUtils.parseInt(level, 0);
				if (headingLevel > 0) {
					tocStyleNames.clear();
					for (int i = 1; i <= headingLevel; i++) {
						tocStyleNames.add(String.valueOf(i));
						tocStyleNames.add("Heading" + String.valueOf(i));
					}

					// toc code is not well-formed as well.
					// Build toc code from heading level.
					try {
						docBuilder.insertTableOfContents("\\o \"1," + String.valueOf(headingLevel) + "\" \\h \\z \\t ");
					} catch (Exception e) {
						RPELog.getInstance().logMessage("3261", null, e, Messages.getInstance());
					}
				}
			}
		}
	}
	
	public void handleAllCapsProperty(OutputElementType element, String value, Object hint) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) 
			return;

		final Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		final boolean val = value.equalsIgnoreCase("true");

		if (hint != null) {
			Style docStyle = (Style)hint;
			docStyle.getFont().setAllCaps(val);
		}
		else if (element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)) {
			docBuilder.getFont().setAllCaps(val);
			handleTextProperty(formatsStackCurrent, "all caps", value);
		}
		else if (element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)) {
			if (runObject != null) 
				runObject.getFont().setAllCaps(val);
		}
		else {
			if(formatsStackCurrent.size() > 0) {
				// For other elements the value goes straight into the top entry's font format,
				// whatever mustSave is, and reaches nested text through applyStackFormats. With an
				// empty stack it is dropped.
				formatsStackCurrent.peek().fontFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property("all caps",
										new com.ibm.rational.rpe.common.data.Value("", value)));
			}
		}
	}
	
	public void handleBackgroundColorProperty(String value) {
	}

	public void handleBeforeSpacingProperty(String value, Object hint) {
		final double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;
		
		if (hint != null) {
			Style docStyle = (Style)hint;
			docStyle.getParagraphFormat().setSpaceBefore(val);
		}
		else {
			docBuilder.getParagraphFormat().setSpaceBefore(val);
			handleParagraphProperty(getCurrentFormatsStack(), "before spacing", value);
			handleListDetailProperty(getCurrentFormatsStack(), "before spacing", value);
		}
	}

	public void handleAfterSpacingProperty(String value, Object hint) {
		final double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;
		
		if (hint != null) {
			Style docStyle = (Style)hint;
			docStyle.getParagraphFormat().setSpaceAfter(val);
		}
		else {
			docBuilder.getParagraphFormat().setSpaceAfter(val);
			handleParagraphProperty(getCurrentFormatsStack(), "after spacing", value);
			handleListDetailProperty(getCurrentFormatsStack(), "after spacing", value);
		}
	}
	
	private void handleListProperty(Stack<Formats> formatsStackCurrent, String name, String value) {
		if (mustSave && (formatsStackCurrent.size() > 0) && (formatsStackCurrent.peek().listFormatInfo != null)) {
    		formatsStackCurrent.peek().listFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property(name,
    				new com.ibm.rational.rpe.common.data.Value("", value)));
		}
	}

	/**
	 * These recorders add a property to the matching part of the top formats entry, but only while
	 * mustSave is set and that part exists. Several handlers also write straight into
	 * fontFormatInfo for other element kinds, whatever mustSave is.
	 */
	private void handleTextProperty(Stack<Formats> formatsStackCurrent, String name, String value) {
        if (mustSave && (formatsStackCurrent.size() > 0) && (formatsStackCurrent.peek().fontFormatInfo != null)) {
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property(name,
            																	new com.ibm.rational.rpe.common.data.Value("", value)));
		}
	}
	
	private void handleParagraphProperty(Stack<Formats> formatsStackCurrent, String name, String value) {
        if (mustSave && (formatsStackCurrent.size() > 0) && (formatsStackCurrent.peek().paragraphFormatInfo != null)) {
			formatsStackCurrent.peek().paragraphFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property(name, 
            																new com.ibm.rational.rpe.common.data.Value("", value)));
		}
	}
	
	private void handleListDetailProperty(Stack<Formats> formatsStackCurrent, String name, String value) {
        if (mustSave && (formatsStackCurrent.size() > 0) && (formatsStackCurrent.peek().listDetailFormatInfo != null)) {
		    formatsStackCurrent.peek().listDetailFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property(name,
            																    new com.ibm.rational.rpe.common.data.Value("", value)));
		}
	}
	
	private void handleCommonProperty(Stack<Formats> formatsStackCurrent, String name, String value) {
		if (mustSave && (formatsStackCurrent.size() > 0) && (formatsStackCurrent.peek().commonFormatInfo != null)) {
		    formatsStackCurrent.peek().commonFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property(name, 
            															new com.ibm.rational.rpe.common.data.Value("", value)));
		}
	}
	
	private void handleImageProperty(Stack<Formats> formatsStackCurrent, String name, String value) {
		if (mustSave && (formatsStackCurrent.size() > 0) && (formatsStackCurrent.peek().imageFormatInfo != null)) {
		    formatsStackCurrent.peek().imageFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property(name, 
            																new com.ibm.rational.rpe.common.data.Value("", value)));
		}
	}
	
	private void handleTableProperty(Stack<Formats> formatsStackCurrent, String name, String value) {
		if (mustSave && (formatsStackCurrent.size() > 0) && (formatsStackCurrent.peek().tableFormatInfo != null)) {
		    formatsStackCurrent.peek().tableFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property(name, 
            																new com.ibm.rational.rpe.common.data.Value("", value)));
		}
	}
	
	/**
	 * The font handlers share one pattern. With a style hint, the value goes on the style's font.
	 * For text, hyperlinks and fields, the builder font is set and the value is recorded. For
	 * footnotes and comments, the pending runObject is set. For table of contents and table of
	 * figures or tables elements, the document styles are changed. Any other element only records
	 * the value in the top formats entry for nested text. Values other than "true" or "false", in
	 * any case, are ignored.
	 */
	public void handleBoldProperty(OutputElementType element, String value, Object hint) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) 
			return;

		final Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		final boolean val = value.equalsIgnoreCase("true");

		if (hint != null) {
			Style docStyle = (Style)hint;
	 		docStyle.getFont().setBold(val);
	 		if (this.isBidi) 
	 			docStyle.getFont().setBoldBi(val);
		} 
		else if (element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)) {
			docBuilder.getFont().setBold(val);
			if (this.isBidi) 
				docBuilder.getFont().setBoldBi(val);
			handleTextProperty(formatsStackCurrent, "bold", value);
		}
		else if (element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)) {
			if (runObject != null) {
				runObject.getFont().setBold(val);
				if (this.isBidi) 
					runObject.getFont().setBoldBi(val);
			}
		}
		else if (element.equals(OutputElementType.table_of_contents)) {
			try {
				Style tocStyle = null;
				for (int i = 0; i < tocStylesIdentifiers.size(); i++) {
				  	tocStyle = doc.getStyles().getByStyleIdentifier(tocStylesIdentifiers.get(i));
				  	if (tocStyle != null) {
				  		tocStyle.getFont().setBold(val);
				  		if (this.isBidi) 
				  			tocStyle.getFont().setBoldBi(val);
				  	}
				  }
			}
			catch (Exception e) {
				RPELog.getInstance().logMessage("3154", null, e, Messages.getInstance());
		  	}
		}
		else if (element.equals(OutputElementType.table_of_figures) || element.equals(OutputElementType.table_of_tables)) {
			try {
				final Style tofStyle = doc.getStyles().getByStyleIdentifier(35);
				if (tofStyle != null) {
					tofStyle.getFont().setBold(val);
					if (this.isBidi) 
						tofStyle.getFont().setBoldBi(val);
	  		 	}  
	        }
			catch (Exception e) {
				RPELog.getInstance().logMessage("3155", null, e, Messages.getInstance());
	         }
	    }
		else {
			if(formatsStackCurrent.size() > 0) {
				formatsStackCurrent.peek().fontFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property("bold",
										new com.ibm.rational.rpe.common.data.Value("", value)));
			}
		}
	}
	
	/**
	 * On a paragraph, the bottom margin becomes after spacing, clamped to 1500. Other elements are
	 * ignored.
	 */
	public void handleBottomBorderMarginProperty(OutputElementType element, String value) {
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		if (val > 1500)
			val = 1500;
		
		if (element == OutputElementType.paragraph) {
			docBuilder.getParagraphFormat().setSpaceAfter(val);
			handleParagraphProperty(getCurrentFormatsStack(), "bottom border margin", value);
		}
	}

	/**
	 * Maps a border style name, case-insensitively, to its line style. -1 means unknown and makes
	 * every caller ignore the value. "dashed" is accepted as another name for "dash small gap".
	 */
	private int getBorderStyle(String value) {
		if (value.equalsIgnoreCase("none"))
			return 0;
		else if (value.equalsIgnoreCase("single"))
			return 1;
		else if (value.equalsIgnoreCase("thick"))
			return 2;
		else if (value.equalsIgnoreCase("double"))
			return 3;
		else if (value.equalsIgnoreCase("hairline"))
			return 5;
		else if (value.equalsIgnoreCase("dotted"))
			return 6;
		else if (value.equalsIgnoreCase("dash large gap"))
			return 7;
		else if (value.equalsIgnoreCase("dot dash"))
			return 8;
		else if (value.equalsIgnoreCase("dot dot dash"))
			return 9;
		else if (value.equalsIgnoreCase("triple"))
			return 10;
		else if (value.equalsIgnoreCase("thin thick small gap"))
			return 11;
		else if (value.equalsIgnoreCase("thick thin small gap"))
			return 12;
		else if (value.equalsIgnoreCase("thin thick thin small gap"))
			return 13;
		else if (value.equalsIgnoreCase("thin thick medium gap"))
			return 14;
		else if (value.equalsIgnoreCase("thick thin medium gap"))
			return 15;
		else if (value.equalsIgnoreCase("thin thick thin medium gap"))
			return 16;
		else if (value.equalsIgnoreCase("thin thick large gap"))
			return 17;
		else if (value.equalsIgnoreCase("thick thin large gap"))
			return 18;
		else if (value.equalsIgnoreCase("thin thick thin large gap"))
			return 19;
		else if (value.equalsIgnoreCase("wave"))
			return 20;
		else if (value.equalsIgnoreCase("double wave"))
			return 21;
		else if (value.equalsIgnoreCase("dash small gap") || value.equalsIgnoreCase("dashed"))
			return 22;		
		else if (value.equalsIgnoreCase("dash dot stroker"))
			return 23;
		else if (value.equalsIgnoreCase("emboss 3d"))
			return 24;
		else if (value.equalsIgnoreCase("engrave 3d"))
			return 25;
		else if (value.equalsIgnoreCase("outset"))
			return 26;
		else if (value.equalsIgnoreCase("inset"))
			return 27;
		else 
			return -1;
	}
  
	public void handleBulletAlignmentProperty(String value) {
	}

	public void handleBulletImageProperty(String value) {
	}
 	
	/**
	 * Applies the default bullet list and replaces its bullet character. An unknown shape returns
	 * "none" and changes nothing.
	 */
	public void handleBulletShapeProperty(String value) {
		String bulletCode = getBulletCode(value);
		if (bulletCode == "none") 
			return;
			
		try {
			docBuilder.getListFormat().applyBulletDefault();
			docBuilder.getListFormat().getListLevel().setNumberFormat(bulletCode);
		}
		catch (Exception e) {
			RPELog.getInstance().logMessage("3262", null, e, Messages.getInstance());
		}
	}
	
	private String getBulletCode(String value) {
		if (value.equalsIgnoreCase("disc"))	
			return "\u00b7";
		else if (value.equalsIgnoreCase("diamond"))	
			return "\u00a8";
		else if (value.equalsIgnoreCase("circle"))	
			return "o";
		else	
			return "none";
	}
	
	public void handleBulletSymbolProperty(String value) {
	}

	/**
	 * Splits a combined alignment into a horizontal and a vertical part: "top right" gives hAlign
	 * 2 ("right") and vAlign 0, and "center" gives 1 and 1. On a table, the value is stored for
	 * its cells and the horizontal part for text written inside them. On a cell, the vertical part
	 * goes on the cell format and the horizontal part is stored for its text. A style hint only
	 * gets the horizontal part, as paragraph alignment. Unknown values are ignored, except on
	 * tables, where they are recorded as given.
	 */
	public void handleCellAlignmentProperty(OutputElementType element, String value, Object hint) {
  		// hAlign: 0 left, 1 center, 2 right
  	 	int hAlign = -1;
  	 	String horizAlign = "";
  	 	if (value.equalsIgnoreCase("center right") || 
  	 		value.equalsIgnoreCase("top right") || 
  	 		value.equalsIgnoreCase("bottom right")) {
  	 		hAlign = 2;
  	 		horizAlign = "right";
  	 	}
  	 	else if (value.equalsIgnoreCase("center left") || 
  	 			 value.equalsIgnoreCase("top left") || 
  	 			 value.equalsIgnoreCase("bottom left")) {
  	 		hAlign = 0;
  	 		horizAlign = "left";
  	 	}
  	 	else {
  	 		if (value.equalsIgnoreCase("top center") || 
  	 			value.equalsIgnoreCase("center") || 
  	 			value.equalsIgnoreCase("bottom center")) {
  	 			hAlign = 1;
  	 			horizAlign = "center";
  	 		}
  		}

  		final Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
  		
	  	if (element.equals(OutputElementType.table) && formatsStackCurrent.size() > 0) {
	  		formatsStackCurrent.peek().cellFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property("cell alignment",
											new com.ibm.rational.rpe.common.data.Value("", value)));
	  		if (horizAlign.length() != 0)
				formatsStackCurrent.peek().fontFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property("paragraph alignment",
																	new com.ibm.rational.rpe.common.data.Value("", horizAlign)));
	  		return;
	  	}

	  	// vertAlign: 0 top, 1 centered, 2 bottom  
	  	int vAlign = -1;
	  	if (value.equalsIgnoreCase("top center") || value.equalsIgnoreCase("top right") || value.equalsIgnoreCase("top left"))
		 		vAlign = 0;
	 	else if (value.equalsIgnoreCase("center") || value.equalsIgnoreCase("center left") || value.equalsIgnoreCase("center right"))
		 		vAlign = 1;
		else if (value.equalsIgnoreCase("bottom center") || value.equalsIgnoreCase("bottom left") || value.equalsIgnoreCase("bottom right"))
			 	vAlign = 2;
	  		 			
	  	if ((vAlign != -1) && (hAlign != -1)) {
	  		if (hint != null) {
	  			Style docStyle = (Style)hint;
		  		docStyle.getParagraphFormat().setAlignment(hAlign);
	  		}
	  		else {
	  			if (element.equals(OutputElementType.cell) && formatsStackCurrent.size() > 0) {
					if (horizAlign.length() != 0)
						formatsStackCurrent.peek().fontFormatInfo.addProperty(new com.ibm.rational.rpe.common.data.Property("paragraph alignment",
																			new com.ibm.rational.rpe.common.data.Value("", horizAlign)));
	  			}
	  		docBuilder.getCellFormat().setVerticalAlignment(vAlign);
	  		}
	  	}
	}
	
	/**
	 * The spacing is halved with integer division before it is set: 4 becomes 2, and 5 also
	 * becomes 2. Negative or unparseable values are ignored.
	 */
	public void handleCellSpacingProperty(String value) {
		int spacing = NumberUtils.parseInt(value, -1);
		if (spacing >= 0) 
			docBuilder.getRowFormat().setCellSpacing(spacing / 2);
	}

	public void handleCellHorizontalMergeProperty(String value) {
		if (value.equalsIgnoreCase("first")) 
			docBuilder.getCellFormat().setHorizontalMerge(1);
		else if (value.equalsIgnoreCase("previous")) 
			docBuilder.getCellFormat().setHorizontalMerge(2);
		else if (value.equalsIgnoreCase("none")) 
			docBuilder.getCellFormat().setHorizontalMerge(0);
	}

	public void handleCellVerticalMergeProperty(String value) {
		if (value.equalsIgnoreCase("first")) 
			docBuilder.getCellFormat().setVerticalMerge(1);
		else if (value.equalsIgnoreCase("previous")) 
			docBuilder.getCellFormat().setVerticalMerge(2);
		else if (value.equalsIgnoreCase("none")) 
			docBuilder.getCellFormat().setVerticalMerge(0);
	}

	
	/**
	 * Collects a cell width for handleColumnWidths instead of setting it directly. It is ignored
	 * for a negative or unparseable value, when the session has no table data, or when the table
	 * was not registered by beginTable. With fixed widths per column, the widest value per column
	 * is kept: 50, 80 and 60 for column 2 leave 80. Otherwise every value is stored with its own
	 * row and cell.
	 */
	public void handleCellWidthProperty(String value) {
		
		
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;
		
		if (session.getTableData().data.size() == 0)
			return;
				
		
 		TableCellsWidths tableCellWidths = tableColWidthMap.get(new Integer(session.getTableData().getTable()));
		
 		if ( tableCellWidths  != null) {
 			ArrayList<CellData> tableCells = tableCellWidths.tableCells;
 			if (tableCells != null)
 			{
 				//
 				// Our approach is to set all cells in a column under the same width 
 				if (tableCellWidths.fixedCellWidthInColumn) 
 				{
	 				boolean found = false;
	 				for (CellData cellData : tableCells)
	 					if ( cellData.colIndex == session.getTableData().getCell()) 
	 					{
	 						found = true;
	 						if (cellData.width < val)
	 							cellData.width = val;
	 					}
	 				if (!found)
	 				{
	 					// In fixed mode the row is not needed, so 0 is stored for it.
	 					CellData cellData = new CellData(val, session.getTableData().getCell(),0);
	 					tableCells.add(cellData);
	 				}
 				}
 				else 
 				{ // here each cell has its own width
 					CellData cellData = new CellData(val, session.getTableData().getCell(), session.getTableData().getRow());
 					tableCells.add(cellData);
 				}
						
 			}
 		}
 	}
	
	/**
	 * Scale is a percentage from 33 to 200. Other values and unparseable ones (0) are ignored.
	 */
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
	
	/**
	 * Kerning is accepted from 8 to 72 points. Other values and unparseable ones (0) are ignored.
	 */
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
	
	/**
	 * Positions outside -1500 to 1500 are ignored, not clamped. The fallback -10000 for
	 * unparseable values lies outside that range.
	 */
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
	
	/**
	 * Spacing is clamped to -1500 to 1500, so 2000 becomes 1500. The fallback -300000 marks an
	 * unparseable value, which is ignored.
	 */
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

	/**
	 * Parses a hex RGB string without a prefix: "FF0000" is red and "80" is dark blue. Anything
	 * Integer.parseInt rejects, such as "#FF0000", is logged and gives null, which every caller
	 * treats as "ignore".
	 */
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
			// For a cell, the current paragraph's mark gets the font as well, so an empty cell
			// paragraph uses it.
			if(element.equals(OutputElementType.cell)){
				Paragraph currentParagraph = docBuilder.getCurrentParagraph();
				if(currentParagraph !=null){
					currentParagraph.getParagraphBreakFont().setName(value);
				}
			}
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("font family", new Value("", value)));
		}		
	}

	/**
	 * Sizes below 1 are ignored, and unparseable values fall back to 0, so they are ignored too.
	 */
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
			// For a cell, the current paragraph's mark gets the size as well, so an empty cell
			// paragraph uses it.
			if(element.equals(OutputElementType.cell)){
				Paragraph currentParagraph = docBuilder.getCurrentParagraph();
				if(currentParagraph !=null){
					currentParagraph.getParagraphBreakFont().setSize(size);
				}
			}
			formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("font size", new Value("", value)));						
		}		
	}

	/**
	 * A hanging indent is a negative first-line indent with the left indent moved right by the
	 * same amount. Example: 18 gives a first line of -18 and a left indent of 18. In a list detail
	 * whose number position is 36, the left indent becomes 54. For a style, the amount is added to
	 * the style's existing left indent. Values outside 0 to 1500 are ignored.
	 */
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

	/**
	 * Drops entries deeper than styleNumber from headingsListsStack and attaches the list of the
	 * nearest remaining entry to the builder. Example: with entries for levels 1, 2 and 3,
	 * styleNumber 2 pops level 3 and uses the level 2 list.
	 */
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
	
	/**
	 * Resolves a style name in three steps. First, a style of that name in the document. Second, a
	 * number N, meaning "Heading N" shifted by the session's heading level offset: "2" with offset
	 * 1 gives "Heading 3". Third, a template style from the style manager, whose properties are
	 * parsed in place. Template styles of type paragraph are only parsed for text elements.
	 */
	public void handleInheritedStyleNameProperty(OutputElementType element,	String value, Object hint) {
		//Check for template style having same name.
		try{
			Style style = doc.getStyles().get(value);
			if(style !=null){	
				// Run attributes are cleared first, so direct formatting left from earlier text
				// does not override the style.
				docBuilder.clearRunAttrs();
				if(style.getType() == 2){//Character style
					docBuilder.getFont().setStyleName(value);
				}
				else if(style.getType() == 1){//Paragraph style
					docBuilder.getParagraphFormat().setStyleName(value);
				}
				// Recorded as the common style of the top entry, so nested text gets the same
				// style through applyStackFormats.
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

	/**
	 * Indents outside -1500 to 1500 are ignored, and so are unparseable values through the -2000
	 * fallback.
	 */
	public void handleLeftIndentProperty(String value, Object hint) {
		double indent = NumberUtils.parseDouble(value, -2000.0);
		if (indent < -1500.0 || indent > 1500.0)
			return;

		// if hint is provided, then use hint to get to style
		if (hint != null) {
			Style docStyle = (Style) hint;
			docStyle.getParagraphFormat().setLeftIndent(indent);

		} else {
			// if no hint is provided, then use the builder
			docBuilder.getParagraphFormat().setLeftIndent(indent);
			// Recorded under the names each kind of nested element understands: left indent for
			// paragraphs, table indent, image indent and list indent.
			handleParagraphProperty(getCurrentFormatsStack(), "left indent", value);
			handleTableProperty(getCurrentFormatsStack(), "table indent", value);
			handleImageProperty(getCurrentFormatsStack(), "image indent", value);
			handleListProperty(getCurrentFormatsStack(), "list indent", value);

		}
	}

	/**
	 * Shifts both the number and the text position of the current list level by the indent.
	 * Example: 20 on positions 18 and 36 gives 38 and 56. Style hints are ignored.
	 */
	private void handleListIndentProperty(String value, Object hint) {
		double indent = NumberUtils.parseDouble(value, -2000.0);
		if (indent < -1500.0 || indent > 1500.0)
			return;

		// only the builder is handled; a style hint is ignored
		if (hint == null) {

			ListLevel listLevel = null;
			try {
				listLevel = docBuilder.getListFormat().getListLevel();
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3324", null, e, Messages.getInstance());
				return;
			}

			if (listLevel != null) {

				try {
					double numberPosition = listLevel.getNumberPosition();
					double textPosition = listLevel.getTextPosition();
					listLevel.setNumberPosition(numberPosition + indent);
					listLevel.setTextPosition(textPosition + indent);
				} catch (Exception e) {
					RPELog.getInstance().logMessage("3325", null, e, Messages.getInstance());
					return;
				}
				Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
				handleListProperty(formatsStackCurrent, "list indent", value);
			}
		}
	}

	public void handleRightIndentProperty(String value, Object hint) {
		double indent = NumberUtils.parseDouble(value, -2000.0);
		if (indent < -1500.0 || indent > 1500.0)
			return;

		// if hint is provided, then use hint to get to style
		if (hint != null) {
			Style docStyle = (Style) hint;
			docStyle.getParagraphFormat().setRightIndent(indent);

		} else {
			// if no hint is provided, then use the builder
			docBuilder.getParagraphFormat().setRightIndent(indent);
			handleParagraphProperty(getCurrentFormatsStack(), "right indent", value);
			handleImageProperty(getCurrentFormatsStack(), "right indent", value);
			handleListDetailProperty(getCurrentFormatsStack(), "right indent", value);

		}
	}

	public void handleItalicProperty(OutputElementType element, String value, Object hint) {
		if (!(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")))
			return;

		boolean val = value.equalsIgnoreCase("true");
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();

		if (hint != null) {
			Style docStyle = (Style) hint;

			docStyle.getFont().setItalic(val);

			if (isBidi)
				docStyle.getFont().setItalicBi(val);

		} else if (element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink)
				|| element.equals(OutputElementType.field)) {

			docBuilder.getFont().setItalic(val);
			if (isBidi)
				docBuilder.getFont().setItalicBi(val);

			handleTextProperty(formatsStackCurrent, "italic", value);
		} else if (element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)) {

			if (runObject != null) {
				runObject.getFont().setItalic(val);
				if (isBidi)
					runObject.getFont().setItalicBi(val);
			}
		} else if (element.equals(OutputElementType.table_of_contents)) {

			try {
				Style tocStyle = null;
				for (int i = 0; i < tocStylesIdentifiers.size(); i++) {
					tocStyle = doc.getStyles().getByStyleIdentifier(tocStylesIdentifiers.get(i));
					if(tocStyle != null)
					{
						tocStyle.getFont().setItalic(val);
						if (isBidi)
							tocStyle.getFont().setItalicBi(val);
					}

				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3167", null, e, Messages.getInstance());
			} 


		} else if (element.equals(OutputElementType.table_of_figures) || element.equals(OutputElementType.table_of_tables)) {

			try {
				Style tofStyle = doc.getStyles().getByStyleIdentifier(35);
				if(tofStyle != null)
				{
					tofStyle.getFont().setItalic(val);
					if (isBidi)
						tofStyle.getFont().setItalicBi(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3168", null, e, Messages.getInstance());
			} 

		} else {
			if (formatsStackCurrent.size() > 0)
				formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("italic", new Value("", value)));
		}
	}

	public void handleAllParagraphPaddings(String value) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0.0 || val > 31.0)
			return;

		try
		{
			docBuilder.getParagraphFormat().getBorders().getLeft().setDistanceFromText(val);
			docBuilder.getParagraphFormat().getBorders().getRight().setDistanceFromText(val);
			docBuilder.getParagraphFormat().getBorders().getTop().setDistanceFromText(val);
			docBuilder.getParagraphFormat().getBorders().getBottom().setDistanceFromText(val);
		}
		catch(Exception e)
		{
			RPELog.getInstance().logMessage("3264", null, e, Messages.getInstance());
		}
	}

	public void handleLeftParagraphPadding(String value) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0.0 || val > 31.0)
			return;

		try
		{
			docBuilder.getParagraphFormat().getBorders().getLeft().setDistanceFromText(val);
		}
		catch(Exception e)
		{
			RPELog.getInstance().logMessage("3265", null, e, Messages.getInstance());
		}
	}

	public void handleRightParagraphPadding(String value) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0.0 || val > 31.0)
			return;

		try
		{
			docBuilder.getParagraphFormat().getBorders().getRight().setDistanceFromText(val);
		}
		catch(Exception e)
		{
			RPELog.getInstance().logMessage("3266", null, e, Messages.getInstance());
		}
	}

	public void handleBottomParagraphPadding(String value) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0.0 || val > 31.0)
			return;

		try
		{
			docBuilder.getParagraphFormat().getBorders().getBottom().setDistanceFromText(val);
		}
		catch(Exception e)
		{
			RPELog.getInstance().logMessage("3268", null, e, Messages.getInstance());
		}
	}

	public void handleTopParagraphPadding(String value) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0.0 || val > 31.0)
			return;

		try
		{
			docBuilder.getParagraphFormat().getBorders().getTop().setDistanceFromText(val);
		}
		catch(Exception e)
		{
			RPELog.getInstance().logMessage("3267", null, e, Messages.getInstance());
		}
	}

	/**
	 * Tab positions from 1 to 200 are accepted.
	 */
	public void handleLevelIndentProperty(String value, Object hint) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 1.0 || val > 200.0)
			return;

		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null)
					return;

				if (docStyle.getListFormat().getListLevel() != null)
					docStyle.getListFormat().getListLevel().setTabPosition(val);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3269", null, e, Messages.getInstance());

				return;
			}
		} else {

			try {
				if (docBuilder.getListFormat() == null)
					return;

				if (docBuilder.getListFormat().getListLevel() != null)
					docBuilder.getListFormat().getListLevel().setTabPosition(val);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3270", null, e, Messages.getInstance());

				return;
			}
		}
	}

	/**
	 * Returns the numbering code for levels 1 to 9, and null for any other level.
	 */
	private String getLevelCode(int level) {
		if (level == 1)
			return "";

		if (level == 2)
			return "";

		if (level == 3)
			return "";

		if (level == 4)
			return "";

		if (level == 5)
			return "";

		if (level == 6)
			return "";

		if (level == 7)
			return "";

		if (level == 8)
			return "";

		if (level == 9)
			return "";

		return null;
	}

	/**
	 * Level numbers are 1-based in the template and 0-based in the list format, so level 3 selects
	 * list level 2. Levels for which getLevelCode returns null are ignored.
	 */
	public void handleLevelNumberProperty(String value, Object hint) {
		int level = NumberUtils.parseInt(value, -1);
		if (level > 0) {
			String levelCode = getLevelCode(level);

			if(levelCode==null)
				return;

			if (docBuilder.getListFormat() != null)
				docBuilder.getListFormat().setListLevelNumber(level-1);

			handleNumberingCodeFormat(levelCode, hint);
		}
	}

	public void handleMasterpageProperty(String value) {
	}

	/**
	 * The multiple is converted to points at 12 points per line, so 1.5 gives 18. Values outside
	 * 0.5 to 132 are ignored.
	 */
	public void handleMultipleLineSpacingProperty(String value) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0.5 || val > 132.0)
			return;

		docBuilder.getParagraphFormat().setLineSpacing(12 * val);
		handleParagraphProperty(getCurrentFormatsStack(), "multiple line spacing", value);
		handleListDetailProperty(getCurrentFormatsStack(), "multiple line spacing", value);

	}

	public void handleNumberingAlignmentProperty(String value, Object hint) {
		int val = getListLevelAlignment(value);

		if (val == -1)
			return;

		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null)
					return;

				if (docStyle.getListFormat().getListLevel() != null)
					docStyle.getListFormat().getListLevel().setAlignment(val);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3271", null, e, Messages.getInstance());
				return;
			}
		} else {

			try {
				if (docBuilder.getListFormat() == null)
					return;

				if (docBuilder.getListFormat().getListLevel() != null)
					docBuilder.getListFormat().getListLevel().setAlignment(val);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3272", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private int getListLevelAlignment(String value) {
		if (value.equalsIgnoreCase("left"))
			return 0;

		else if (value.equalsIgnoreCase("right"))
			return 2;

		else if (value.equalsIgnoreCase("center"))
			return 1;

		return -1;
	}

	/**
	 * For the builder, the current level is also set to restart after the level above it: list
	 * level number 2 restarts after level 1. Level 0 is left alone.
	 */
	public void handleNumberingCodeFormat(String value, Object hint) {

		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) 
					return;

				if (docStyle.getListFormat().getListLevel() != null)
					docStyle.getListFormat().getListLevel().setNumberFormat(value);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3273", null, e, Messages.getInstance());
				return;
			}
		} else {

			try {
				if (docBuilder.getListFormat() == null) 
					return;

				if (docBuilder.getListFormat().getListLevel() != null) {

					int listLevelNumber = docBuilder.getListFormat().getListLevelNumber();
					if(listLevelNumber>0)
						docBuilder.getListFormat().getListLevel().setRestartAfterLevel(listLevelNumber-1);

					docBuilder.getListFormat().getListLevel().setNumberFormat(value);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3274", null, e, Messages.getInstance());
				return;
			}
		}

	}

	/**
	 * Unknown names, signalled by 255, are ignored, and nothing is set without a current list
	 * level.
	 */
	public void handleNumberingStyleProperty(String value, Object hint) {
		int numberStyle = getNumberStyle(value);

		if (numberStyle == 255)
			return;

		try {

			if (docBuilder.getListFormat() == null) 
				return;

			if (docBuilder.getListFormat().getListLevel() == null) 
				return;

			docBuilder.getListFormat().getListLevel().setNumberStyle(numberStyle);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3275", null, e, Messages.getInstance());
		}
	}

	/**
	 * Maps a numbering style name, case-insensitively, to its number style. 255 means the name is
	 * unknown.
	 */
	private int getNumberStyle(String value) {
		if (value.equalsIgnoreCase("bullet")) 
			return 23;

		else if (value.equalsIgnoreCase("arabic"))
			return 0;

		else if (value.equalsIgnoreCase("uppercase roman"))
			return 1;

		else if (value.equalsIgnoreCase("lowercase roman"))
			return 2;

		else if (value.equalsIgnoreCase("uppercase alpha"))
			return 3;

		else if (value.equalsIgnoreCase("lowercase alpha"))
			return 4;

		else if (value.equalsIgnoreCase("ordinal"))
			return 5;

		else if (value.equalsIgnoreCase("numbered"))
			return 6;

		else if (value.equalsIgnoreCase("ordinal text"))
			return 7;

		else if (value.equalsIgnoreCase("chicago manual"))
			return 9;

		else if (value.equalsIgnoreCase(""))
			return 10;

		else if (value.equalsIgnoreCase(""))
			return 11;

		else if (value.equalsIgnoreCase("aiueo half width"))
			return 12;

		else if (value.equalsIgnoreCase("iroha half width"))
			return 13;

		else if (value.equalsIgnoreCase("arabic full width"))
			return 14;

		else if (value.equalsIgnoreCase("arabic half width"))
			return 15;

		else if (value.equalsIgnoreCase("kanji traditional"))
			return 16;

		else if (value.equalsIgnoreCase("kanji traditional 2"))
			return 17;

		else if (value.equalsIgnoreCase("number in circle"))
			return 18;

		else if (value.equalsIgnoreCase("decimal full width"))
			return 19;

		else if (value.equalsIgnoreCase(""))
			return 20;

		else if (value.equalsIgnoreCase("iroha"))
			return 21;

		else if (value.equalsIgnoreCase("leading zero"))
			return 22;

		else if (value.equalsIgnoreCase("bullet"))
			return 23;

		else if (value.equalsIgnoreCase("ganada"))
			return 24;

		else if (value.equalsIgnoreCase("chosung"))
			return 25;

		else if (value.equalsIgnoreCase("enclosed full stop"))
			return 26;

		else if (value.equalsIgnoreCase("enclosed parenthesis "))
			return 28;

		else if (value.equalsIgnoreCase("enclosed circle chinese "))
			return 27;

		else if (value.equalsIgnoreCase("ideograph enclosed circle "))
			return 29;

		else if (value.equalsIgnoreCase("ideograph traditional "))
			return 30;

		else if (value.equalsIgnoreCase("ideograph zodiac "))
			return 31;

		else if (value.equalsIgnoreCase("ideograph zodiac traditional "))
			return 32;

		else if (value.equalsIgnoreCase("taiwanese counting"))
			return 33;

		else if (value.equalsIgnoreCase("ideograph legal traditional"))
			return 34;

		else if (value.equalsIgnoreCase("taiwanese counting thousand"))
			return 35;

		else if (value.equalsIgnoreCase("taiwanese digital"))
			return 36;

		else if (value.equalsIgnoreCase("chinese counting"))
			return 37;

		else if (value.equalsIgnoreCase("chinese legal simplified"))
			return 38;

		else if (value.equalsIgnoreCase("chinese counting thousand"))
			return 39;

		else if (value.equalsIgnoreCase("chinese"))
			return 40;

		else if (value.equalsIgnoreCase("korean digital"))
			return 41;

		else if (value.equalsIgnoreCase("korean counting"))
			return 42;

		else if (value.equalsIgnoreCase("korea legal"))
			return 43;

		else if (value.equalsIgnoreCase("korea digital2"))
			return 44;

		else if (value.equalsIgnoreCase("arabic alpha"))
			return 46;

		else if (value.equalsIgnoreCase("hebrew 1"))
			return 47;

		else if (value.equalsIgnoreCase("hebrew 2"))
			return 48;

		else if (value.equalsIgnoreCase("hindi vowels"))
			return 49;

		else if (value.equalsIgnoreCase("hindi consonants"))
			return 50;

		else if (value.equalsIgnoreCase("hindi numbers"))
			return 51;

		else if (value.equalsIgnoreCase("Hindi descriptive"))
			return 52;

		else if (value.equalsIgnoreCase("thai letters"))
			return 53;

		else if (value.equalsIgnoreCase("thai numbers"))
			return 54;

		else if (value.equalsIgnoreCase("thai numbers"))
			return 54;

		else if (value.equalsIgnoreCase("thai descriptive"))
			return 55;

		else if (value.equalsIgnoreCase("vietnamese descriptive"))
			return 56;

		else if (value.equalsIgnoreCase("page number format"))
			return 57;

		else if (value.equalsIgnoreCase("lowercase russian"))
			return 58;

		else if (value.equalsIgnoreCase("uppercase russian"))
			return 59;

		return 255;
	}

	public void handleOleAlignmentProperty(String value) {
	}

	public void handleOleAutostartProperty(String value) {
	}

	public void handleOleControllerProperty(String value) {
	}

	public void handleOleControlsCountProperty(String value) {
	}

	public void handleOleEndTimeProperty(String value) {
	}

	public void handleOleHeightProperty(String value) {
	}

	public void handleOleHiddenProperty(String value) {
	}

	public void handleOleHrefProperty(String value) {
	}

	public void handleOleLoopProperty(String value) {
	}

	public void handleOleMastersoundProperty(String value) {
	}

	public void handleOleNameProperty(String value) {
	}

	public void handleOlePlayCountProperty(String value) {
	}

	public void handleOlePluginspaceProperty(String value) {
	}

	public void handleOleStartTimeProperty(String value) {
	}

	public void handleOleTargetProperty(String value) {
	}

	public void handleOleTypeProperty(String value) {
	}

	public void handleOleVolumeProperty(String value) {
	}

	public void handleOleWidthProperty(String value) {
	}


	public void handlePageBreakAfterProperty(String value) {
	}


	public void handlePageBreakBeforeProperty(String value, Object hint) {
		if (!(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")))
			return;

		boolean val = value.equalsIgnoreCase("true");

		if (hint != null) {
			Style docStyle = (Style) hint;
			docStyle.getParagraphFormat().setPageBreakBefore(val);

		} else {
			// if no hint is provided, then use the builder
			docBuilder.getParagraphFormat().setPageBreakBefore(val);
		}
	}

	private void handleParagraphForegroundDensityProperty(String value, Object hint) {
		int density = getForegroundDensity(value);

		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				docStyle.getParagraphFormat().getShading().setTexture(density);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3276", null, e, Messages.getInstance());
				return;
			}
		} else {

			try {
				docBuilder.getParagraphFormat().getShading().setTexture(density);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3277", null, e, Messages.getInstance());
				return;
			}
		}

	}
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

	
	/**
	 * Values other than left, right, center, justify and distributed are ignored. Justify and
	 * distributed apply to text only and are not passed on to images or tables.
	 */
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

	
	/**
	 * Table indents from 0 to 500 are accepted. Other values, and unparseable ones (-1), are
	 * ignored.
	 */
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
		
		// An unparseable value falls back to 0 here, so the padding is set to 0.
		// handleAllCellTextPaddingsProperty ignores such a value instead.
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

	
	/**
	 * Only positive heights are set, and only while putImage is applying formatting.
	 */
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

	public void handleLeftImageCropProperty(String value)
	{
	}

	public void handleRightImageCropProperty(String value)
	{
	}

	public void handleTopImageCropProperty(String value)
	{
	}

	/**
	 * Adds a document style named id of the given "style type": paragraph, character or list. Any
	 * other type, a missing property or a failure to add gives null.
	 */
	private Style createWordStyle(String id, Feature format)
	{
		Style docStyle = null;
		Property prop = null;

		String name = id;

		prop = PropertyUtils.findPropertyDeep(format, "style type");
		if (prop == null)
			return null;

		String type = prop.getValue().getRawValue();
		try
		{
			// style types: 1 = paragraph, 2 = character, 4 = list
			if (type.equals("paragraph"))
				docStyle = doc.getStyles().add(1, name);
			else if (type.equals("character"))
				docStyle = doc.getStyles().add(2, name);
			else if (type.equals("list"))
				docStyle = doc.getStyles().add(4, name);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3326", new String[] { name }, e, Messages.getInstance());
			return null;
		}

		return docStyle;
	}

	/**
	 * Moves the builder into a region's bookmark, or back out when bookmarkName is null or empty.
	 * The position outside is remembered only on the first entry, so repeated moves return to the
	 * original place. When newRegion is false, only the position is remembered.
	 */
	public void setTargetRegion(String bookmarkName, boolean newRegion)
	{
		if (bookmarkName == null || bookmarkName.length() == 0)
		{
			if (curNodeForRegions != null)
			{
				try
				{
					docBuilder.moveTo(curNodeForRegions);
					curNodeForRegions = null;
				}
				catch (Exception e)
				{
					RPELog.getInstance().logMessage("3283", null, e, Messages.getInstance());
				}
			}
		}
		else
		{
			// remember the position to return to once the region is left
			if (curNodeForRegions == null)
			{
				curNodeForRegions = docBuilder.getCurrentNode();
				if (curNodeForRegions == null)
					curNodeForRegions = docBuilder.getCurrentParagraph();
			}

			if (newRegion)
			{
				try
				{
					// If the bookmark does not exist, the builder goes straight back to the
					// remembered position.
					boolean bmkExist = docBuilder.moveToBookmark(bookmarkName, false, false);

					if (!bmkExist && curNodeForRegions != null)
					{
						try
						{
							docBuilder.moveTo(curNodeForRegions);
							curNodeForRegions = null;
						}
						catch (Exception e)
						{
							RPELog.getInstance().logMessage("3181", null, e, Messages.getInstance());
						}
					}
				}
				catch (Exception e)
				{
					RPELog.getInstance().logMessage("3182", null, e, Messages.getInstance());
				}
			}
		}
	}

	public void setCustomFormat(boolean customFormat)
	{
	}

	public void setMasterPage(String masterPageName)
	{
	}

	public void notifyParseFormat(boolean start)
	{
	}

	public void handleTextWrappingProperty(String value)
	{
	}

	/**
	 * Style hints are ignored; only the builder's row format is set.
	 */
	public void handleRowRepeatAtPageBeginingProperty(String value, Object hint)
	{
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
			return;

		boolean val = value.equalsIgnoreCase("true") ? true : false;

		if (hint == null)
		{
			docBuilder.getRowFormat().setHeadingFormat(val);
		}
	}

	public void handleRegionIdProperty(String value)
	{
	}

	public void handleRegionNameProperty(String value)
	{
	}

	public void handleTargetRegionProperty(String value)
	{
	}

	/**
	 * Starts a new section on a new page. It does nothing while the builder is still in the first
	 * section and nothing has been written, so the document does not begin with an empty section.
	 * In multi-part mode the new section gets the next index, and in DYNAMIC mode earlier sections
	 * are written out. The new section's headers and footers are unlinked from the previous
	 * section.
	 */
	public void insertSection()
	{
		if (doc.getSections().get(0).equals(docBuilder.getCurrentSection()) && !documentHasContent)
		{
			return;
		}

		try
		{
			// section break starting on a new page
			docBuilder.insertBreak(5);

			MultiPartMode mode = getMultiPartMode();
			if (mode != MultiPartMode.NONE)
			{
				currentSectionIndex++;
				sectionIndexes.put(docBuilder.getCurrentSection(), new Integer(currentSectionIndex));
				
				if (mode == MultiPartMode.DYNAMIC)
				{
					try
					{
						serializeSectionsDynamic(docBuilder.getCurrentSection());

					}
					catch (Exception e)
					{
						RPELog.getInstance().logMessage("3131", null, e, Messages.getInstance());
					}
				}
			}
			
			if (doc.getLastSection() != null && doc.getLastSection().getHeadersFooters() != null)
			{
				doc.getLastSection().getHeadersFooters().linkToPrevious(false);
			}
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3173", null, e, Messages.getInstance());
		}
	}

	public void handlePageOrientationProperty(String value)
	{
		try
		{
			// orientation: 2 = landscape, 1 = portrait
			if (value.equalsIgnoreCase("landscape"))
				docBuilder.getCurrentSection().getPageSetup().setOrientation(2);
			else if (value.equalsIgnoreCase("portrait"))
				docBuilder.getCurrentSection().getPageSetup().setOrientation(1);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3327", null, e, Messages.getInstance());
		}

	}

	public void handleBottomPageBorderColorProperty(String value)
	{
		Color color = getColor(value);
		try
		{
			if (color != null)
				docBuilder.getCurrentSection().getPageSetup().getBorders().getBottom().setColor(color);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3328", null, e, Messages.getInstance());
		}
	}

	public void handleBottomPageBorderStyleProperty(String value)
	{
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1)
			return;

		try
		{
			// A style of 0 ("none") is not applied to page borders, so the existing page border
			// style is kept.
			if (borderStyle != 0)
				docBuilder.getCurrentSection().getPageSetup().getBorders().getBottom().setLineStyle(borderStyle);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3332", null, e, Messages.getInstance());
		}
	}

	/**
	 * Page border widths are clamped to 31 points, and negative or unparseable values are ignored.
	 */
	public void handleBottomPageBorderWidthProperty(String value)
	{
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		if (val > 31)
			val = 31;

		try
		{
			docBuilder.getCurrentSection().getPageSetup().getBorders().getBottom().setLineWidth(val);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3336", null, e, Messages.getInstance());
		}
	}

	public void handleLeftPageBorderColorProperty(String value)
	{
		Color color = getColor(value);
		try
		{
			if (color != null)
				docBuilder.getCurrentSection().getPageSetup().getBorders().getLeft().setColor(color);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3330", null, e, Messages.getInstance());
		}
	}

	public void handleLeftPageBorderStyleProperty(String value)
	{
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1)
			return;

		try
		{
			if (borderStyle != 0)
				docBuilder.getCurrentSection().getPageSetup().getBorders().getLeft().setLineStyle(borderStyle);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3334", null, e, Messages.getInstance());
		}
	}

	public void handleLeftPageBorderWidthProperty(String value)
	{
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		if (val > 31)
			val = 31;

		try
		{
			docBuilder.getCurrentSection().getPageSetup().getBorders().getLeft().setLineWidth(val);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3338", null, e, Messages.getInstance());
		}
	}

	public void handleRightPageBorderColorProperty(String value)
	{
		Color color = getColor(value);
		try
		{
			if (color != null)
				docBuilder.getCurrentSection().getPageSetup().getBorders().getRight().setColor(color);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3331", null, e, Messages.getInstance());
		}
	}

	public void handleRightPageBorderStyleProperty(String value)
	{
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1)
			return;

		try
		{
			if (borderStyle != 0)
				docBuilder.getCurrentSection().getPageSetup().getBorders().getRight().setLineStyle(borderStyle);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3335", null, e, Messages.getInstance());
		}
	}

	public void handleRightPageBorderWidthProperty(String value)
	{
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		if (val > 31)
			val = 31;

		try
		{
			docBuilder.getCurrentSection().getPageSetup().getBorders().getRight().setLineWidth(val);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3339", null, e, Messages.getInstance());
		}
	}

	public void handleAllPageBordersColorProperty(String value)
	{
		Color color = getColor(value);
		try
		{
			if (color != null)
				docBuilder.getCurrentSection().getPageSetup().getBorders().setColor(color);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3341", null, e, Messages.getInstance());
		}
	}

	public void handleTopPageBorderColorProperty(String value)
	{
		Color color = getColor(value);
		try
		{
			if (color != null)
				docBuilder.getCurrentSection().getPageSetup().getBorders().getTop().setColor(color);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3329", null, e, Messages.getInstance());
		}
	}

	public void handleAllPageBordersStyleProperty(String value)
	{
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1)
			return;

		try
		{
			if (borderStyle != 0)
				docBuilder.getCurrentSection().getPageSetup().getBorders().setLineStyle(borderStyle);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3342", null, e, Messages.getInstance());
		}
	}

	public void handleTopPageBorderStyleProperty(String value)
	{
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1)
			return;

		try
		{
			if (borderStyle != 0)
				docBuilder.getCurrentSection().getPageSetup().getBorders().getTop().setLineStyle(borderStyle);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3333", null, e, Messages.getInstance());
		}
	}

	public void handleAllPageBordersWidthProperty(String value)
	{
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		if (val > 31)
			val = 31;

		try
		{
			docBuilder.getCurrentSection().getPageSetup().getBorders().setLineWidth(val);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3340", null, e, Messages.getInstance());
		}
	}

	public void handleTopPageBorderWidthProperty(String value)
	{
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		if (val > 31)
			val = 31;

		try
		{
			docBuilder.getCurrentSection().getPageSetup().getBorders().getTop().setLineWidth(val);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3337", null, e, Messages.getInstance());
		}
	}

	/**
	 * Only "none" is skipped. An unparseable value sets a margin of 0.
	 */
	public void handleBottomPageMarginProperty(String value)
	{
		if (value.equalsIgnoreCase("none"))
			return;
		try
		{
			docBuilder.getCurrentSection().getPageSetup()
					.setBottomMargin(NumberUtils.parseDouble(value, 0));
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3337", null, e, Messages.getInstance());
		}
	}

	public void handleAllPageMarginsProperty(String value)
	{

		if (value.equalsIgnoreCase("none"))
			return;

		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		try
		{
			docBuilder.getCurrentSection().getPageSetup().setLeftMargin(val);
			docBuilder.getCurrentSection().getPageSetup().setRightMargin(val);
			docBuilder.getCurrentSection().getPageSetup().setTopMargin(val);
			docBuilder.getCurrentSection().getPageSetup().setBottomMargin(val);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3346", null, e, Messages.getInstance());
		}
	}

	public void handleLeftPageMarginProperty(String value)
	{
		if (value.equalsIgnoreCase("none"))
			return;
		try
		{
			docBuilder.getCurrentSection().getPageSetup()
					.setLeftMargin(NumberUtils.parseDouble(value, 0));
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3345", null, e, Messages.getInstance());
		}
	}

	/**
	 * Parsed as an integer, unlike the left and bottom margins.
	 */
	public void handleRightPageMarginProperty(String value)
	{
		int val = NumberUtils.parseInt(value, -1);
		if (val < 0)
			return;

		try
		{
			docBuilder.getCurrentSection().getPageSetup().setRightMargin(val);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3346", null, e, Messages.getInstance());
		}
	}

	public void handleTopPageMarginProperty(String value)
	{
		int val = NumberUtils.parseInt(value, -1);
		if (val < 0)
			return;

		try
		{
			docBuilder.getCurrentSection().getPageSetup().setTopMargin(val);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3344", null, e, Messages.getInstance());
		}
	}

	private void insertPageField()
	{
		try
		{
			docBuilder.insertField("PAGE", "");
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3353", null, e, Messages.getInstance());
		}
	}

	private void insertTotalPagesNumberField()
	{
		try
		{
			docBuilder.insertField("NUMPAGES", "");

		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3284", null, e, Messages.getInstance());
		}
	}

	/**
	 * Inserts an INCLUDETEXT field for the given file. Backslashes are doubled for the field code,
	 * so C:\out\a.doc becomes C:\\out\\a.doc.
	 */
	private void insertIncludeTextField(String path)
	{
		String field = "INCLUDETEXT  \"< file>\"  \\* MERGEFORMAT";
		path = path.replace("\\", "\\\\");

		field = field.replace("< file>", path);

		try
		{
			docBuilder.insertField(field, "");
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3285", null, e, Messages.getInstance());
		}
	}

	/**
	 * The value from getNumberStyle is passed on unchanged, including 255 for an unknown name.
	 */
	public void handlePageNumberingStyleProperty(String value)
	{
		int numberStyle = getNumberStyle(value);
		try
		{
			docBuilder.getCurrentSection().getPageSetup().setPageNumberStyle(numberStyle);
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3354", null, e, Messages.getInstance());
		}
	}

	public void handlePageStartingNumberProperty(String value)
	{
		// Setting a starting number always turns page number restart on. An unparseable value
		// starts at 0.
		try
		{
			docBuilder.getCurrentSection().getPageSetup().setRestartPageNumbering(true);
			docBuilder.getCurrentSection().getPageSetup().setPageStartingNumber(NumberUtils.parseInt(value, 0));
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3355", null, e, Messages.getInstance());
		}
	}

	public void handleRestartPageNumberingProperty(String value)
	{
		// Any value other than "true" turns restart off.
		if (value.equalsIgnoreCase("true"))
			docBuilder.getCurrentSection().getPageSetup().setRestartPageNumbering(true);
		else
			docBuilder.getCurrentSection().getPageSetup().setRestartPageNumbering(false);
	}

	/**
	 * Follows the same paragraph rules as beginText. A "field type" of "page number" or "total
	 * pages number" inserts the matching field. No formats entry is pushed, so endField does not
	 * pop. pushFont here and popFont in endField must pair.
	 */
	public void beginField(FormatInfo format)
	{

		String textTocStyleName = getTocItemStyleName(format);
		
		boolean insertNewLine = false;
		
		if (textTocStyleName != null && waitingDirectTextChild == false)
		{
			insertNewLine = true;
		}

		if (previousElementActsLikeAParagraph && waitingDirectTextChild == false)
		{
			insertNewLine = true;
		}
		
		if (insertNewLine)
		{
			try
			{
				if (isFirstParagraph() == false)
					docBuilder.writeln();

				try
				{
					if (docBuilder.getListFormat() != null && listNumberedParagraphs != null &&
							docBuilder.getListFormat().getList() == listNumberedParagraphs)
					{
						docBuilder.getListFormat().setList(defList);
					}
				}
				catch (Exception e)
				{
					RPELog.getInstance().logMessage("3356", null, e, Messages.getInstance());
					return;
				}

				docBuilder.getParagraphFormat().clearFormatting();

				Style style = doc.getStyles().get("Normal");

				if (style != null)
					docBuilder.getParagraphFormat().setStyle(style);

				docBuilder.clearRunAttrs();
			}
			catch (Exception e)
			{
				RPELog.getInstance().logMessage("3357", null, e, Messages.getInstance());
				return;
			}
		}

		handleContextFormats(OutputElementType.field);
		
		try
		{
			docBuilder.pushFont();
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3358", null, e, Messages.getInstance());
			return;
		}

		writeFormatting(OutputElementType.field, format, null);

		previousElementActsLikeAParagraph = false;

		currentElementType = OutputElementType.field;

		Property propFieldType = PropertyUtils.findPropertyDeep(format, "field type");

		if (propFieldType != null)
		{
			String fieldType = propFieldType.getValue().getRawValue();
			if (fieldType != null && fieldType.length() != 0)
				handleFieldTypeProperty(fieldType);
		}

		currentElementType = OutputElementType.field;

		documentHasContent = true;
	}

	/**
	 * A non-empty "field code" is inserted as a field at the builder position.
	 */
	private void handleFieldCodeProperty(String value)
	{
		if (value != null && value.length() != 0)
		{
			try
			{
				docBuilder.insertField(value, "");
			}
			catch (Exception e)
			{
				RPELog.getInstance().logMessage("3174", new String[] { value }, e, Messages.getInstance());
			}
		}
	}

	public void endField(FormatInfo format)
	{
		try
		{
			docBuilder.popFont();
		}
		catch (Exception e)
		{
			RPELog.getInstance().logMessage("3359", null, e, Messages.getInstance());
			return;
		}

		docBuilder.clearRunAttrs();
		previousElementActsLikeAParagraph = false;

		String textTocStyleName = getTocItemStyleName(format);
		if (textTocStyleName != null)
			previousElementActsLikeAParagraph = true;

		currentElementType = OutputElementType.unknown;

		previousElementType = OutputElementType.field;
	}

	public void handleFieldTypeProperty(String value)
	{
		if (value.equalsIgnoreCase("page number"))
		{
			insertPageField();
		}
		else if (value.equalsIgnoreCase("total pages number"))
		{
			insertTotalPagesNumberField();
		}
	}

	public void handleRowBreakAcrossPagesProperty(String value)
	{
		if (value.equalsIgnoreCase("true"))
			docBuilder.getRowFormat().setAllowBreakAcrossPages(true);
		else
			docBuilder.getRowFormat().setAllowBreakAcrossPages(false);
	}

	public void handleRowHeightProperty(String value)
	{
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		docBuilder.getRowFormat().setHeight(val);
	}

	public void handleRowHeightSpecifierProperty(String value)
	{
		// height rules: 2 = auto, 1 = exactly, 0 = at least
		if (value.equalsIgnoreCase("auto"))
			docBuilder.getRowFormat().setHeightRule(2);
		else if (value.equalsIgnoreCase("exactly"))
			docBuilder.getRowFormat().setHeightRule(1);
		else
			docBuilder.getRowFormat().setHeightRule(0);
	}
	
	/**
	 * Dispatches a property by name to its handler. currentTarget is a style hint while a style is
	 * being defined, and null when writing through the builder. Values equal to ALTAIR_NONE_VALUE,
	 * ignoring case, are dropped before dispatch, and unknown names are ignored.
	 */
	@Override
	public void handleProperty(OutputElementType element, String propName, String propValue, Object currentTarget) 
	{
		// Values equal to the "none" value are ignored
		if(!propValue.equalsIgnoreCase(ALTAIR_NONE_VALUE))
		{
			/**
			 * Row Properties
			 */
			if(propName.equals("row repeat at page begining"))
				handleRowRepeatAtPageBeginingProperty(propValue, currentTarget);
			else if(propName.equals("row break across pages"))
				handleRowBreakAcrossPagesProperty(propValue);
			else if(propName.equals("row height"))
				handleRowHeightProperty(propValue);
			else if(propName.equals("row height specifier"))
				handleRowHeightSpecifierProperty(propValue);
			/**
			 * Image Properties
			 */
			else if(propName.equals("image text wrapping"))
				handleTextWrappingProperty(propValue);
			/**
			 * Table of content
			 */
			else if(propName.equals("toc"))
				handleTOCProperty();
			/**
			 * Text Properties
			 */
			else if(propName.equals("font color"))
				handleFontColorProperty(element, propValue, currentTarget);
			else if(propName.equals("font size"))
				handleFontSizeProperty(element, propValue, currentTarget);
			else if(propName.equals("font family"))
				handleFontFamilyProperty(element, propValue, currentTarget);
			else if(propName.equals("bold"))
				handleBoldProperty(element, propValue, currentTarget);
			else if(propName.equals("italic"))
				handleItalicProperty(element, propValue, currentTarget);
			else if(propName.equals("superscript"))
				handleSuperscriptProperty(element, propValue, currentTarget);
			else if(propName.equals("subscript"))
				handleSubscriptProperty(element, propValue, currentTarget);
			else if(propName.equals("shadow"))
				handleShadowProperty(element, propValue, currentTarget);
			else if(propName.equals("outline"))
				handleOutlineProperty(element, propValue, currentTarget);
			else if(propName.equals("emboss"))
				handleEmbossProperty(element, propValue, currentTarget);
			else if(propName.equals("engrave"))
				handleEngraveProperty(element, propValue, currentTarget);
			else if(propName.equals("small caps"))
				handleSmallCapsProperty(element, propValue, currentTarget);
			else if(propName.equals("hidden"))
				handleHiddenProperty(element, propValue, currentTarget);
			else if(propName.equals("all caps"))
				handleAllCapsProperty(element, propValue, currentTarget);
			else if(propName.equals("underline"))
				handleUnderlineProperty(element, propValue, currentTarget);
			else if(propName.equals("underline color"))
				handleUnderlineColorProperty(element, propValue, currentTarget);
			else if(propName.equals("strikethrough"))
				handleStrikethroughProperty(element, propValue, currentTarget);
			else if(propName.equals("character spacing"))
				handleCharacterSpacingProperty(element, propValue, currentTarget);
			else if(propName.equals("character position"))
				handleCharacterPositionProperty(element, propValue, currentTarget);
			else if(propName.equals("character kerning"))
				handleCharacterKerningProperty(element, propValue, currentTarget);
			else if(propName.equals("character scale"))
				handleCharacterScaleProperty(element, propValue, currentTarget);
			/**
			 * Numbering Properties
			 */
			else if(propName.equals("numbering style"))
				handleNumberingStyleProperty(propValue, currentTarget);
			else if(propName.equals("numbering indent"))
				handleNumberingIndentProperty(propValue, currentTarget);
			else if(propName.equals("numbering alignment"))
				handleNumberingAlignmentProperty(propValue, currentTarget);
			else if(propName.equals("numbering font color"))
				handleNumberingFontColorProperty(propValue, currentTarget);
			else if(propName.equals("numbering font size"))
				handleNumberingFontSizeProperty(propValue, currentTarget);
			else if(propName.equals("numbering font family"))
				handleNumberingFontFamilyProperty(propValue, currentTarget);
			else if(propName.equals("numbering bold"))
				handleNumberingBoldProperty(propValue, currentTarget);
			else if(propName.equals("numbering italic"))
				handleNumberingItalicProperty(propValue, currentTarget);
			else if(propName.equals("numbering character position"))
				handleNumberingCharacterPositionProperty(propValue, currentTarget);
			else if(propName.equals("numbering character scale"))
				handleNumberingCharacterScaleProperty(propValue, currentTarget);
			else if(propName.equals("numbering character spacing"))
				handleNumberingCharacterSpacingProperty(propValue, currentTarget);
			else if(propName.equals("numbering character kerning"))
				handleNumberingCharacterKerningProperty(propValue, currentTarget);
			else if(propName.equals("numbering superscript"))
				handleNumberingSuperscriptProperty(propValue, currentTarget);
			else if(propName.equals("numbering subscript"))
				handleNumberingSubscriptProperty(propValue, currentTarget);
			else if(propName.equals("numbering shadow"))
				handleNumberingShadowProperty(propValue, currentTarget);
			else if(propName.equals("numbering emboss"))
				handleNumberingEmbossProperty(propValue, currentTarget);
			else if(propName.equals("numbering outline"))
				handleNumberingOutlineProperty(propValue, currentTarget);
			else if(propName.equals("numbering engrave"))
				handleNumberingEngraveProperty(propValue, currentTarget);
			else if(propName.equals("numbering small caps"))
				handleNumberingSmallCapsProperty(propValue, currentTarget);
			else if(propName.equals("numbering all caps"))
				handleNumberingAllCapsProperty(propValue, currentTarget);
			else if(propName.equals("numbering hidden"))
				handleNumberingHiddenProperty(propValue, currentTarget);
			else if(propName.equals("numbering underline"))
				handleNumberingUnderlineProperty(propValue, currentTarget);
			else if(propName.equals("numbering underline color"))
				handleNumberingUnderlineColorProperty(propValue, currentTarget);
			else if(propName.equals("numbering strikethrough"))
				handleNumberingStrikethroughProperty(propValue, currentTarget);
			else if(propName.equals("numbering restart"))
				handleNumberingRestartProperty(propValue, currentTarget);
			else if(propName.equals("level number"))
				handleLevelNumberProperty(propValue, currentTarget);
			else if(propName.equals("level indent"))
				handleLevelIndentProperty(propValue, currentTarget);
			else if(propName.equals("bullet alignment"))
				handleBulletAlignmentProperty(propValue);
			else if(propName.equals("bullet shape"))
				handleBulletShapeProperty(propValue);
			else if(propName.equals("bullet image"))
				handleBulletImageProperty(propValue);
			else if(propName.equals("bullet symbol"))
				handleBulletSymbolProperty(propValue);
			/**
			 * Page Properties
			 */
			else if(propName.equals("background color"))
				handleBackgroundColorProperty(propValue.toString());
			/*** Frame Border Properties ***/	
			else if(propName.equals("all borders color"))
				handleAllBordersColorProperty(element, propValue);
			else if(propName.equals("top border color"))
				handleTopBorderColorProperty(element, propValue);
			else if(propName.equals("right border color"))
				handleRightBorderColorProperty(element, propValue);
			else if(propName.equals("bottom border color"))
				handleBottomBorderColorProperty(element, propValue);
			else if(propName.equals("left border color"))
				handleLeftBorderColorProperty(element, propValue);
			else if(propName.equals("all borders width"))
				handleAllBordersWidthProperty(element, propValue);
			else if(propName.equals("top border width"))
				handleTopBorderWidthProperty(element, propValue);
			else if(propName.equals("right border width"))
				handleRightBorderWidthProperty(element, propValue);
			else if(propName.equals("bottom border width"))
				handleBottomBorderWidthProperty(element, propValue);
			else if(propName.equals("left border width"))
				handleLeftBorderWidthProperty(element, propValue);
			else if(propName.equals("all borders style"))
				handleAllBordersStyleProperty(element, propValue);
			else if(propName.equals("top border style"))
				handleTopBorderStyleProperty(element, propValue);
			else if(propName.equals("right border style"))
				handleRightBorderStyleProperty(element, propValue);
			else if(propName.equals("bottom border style"))
				handleBottomBorderStyleProperty(element, propValue);
			else if(propName.equals("left border style"))
				handleLeftBorderStyleProperty(element, propValue);
			else if(propName.equals("all borders margin"))
				handleAllBordersMarginProperty(element, propValue);			
			else if(propName.equals("top border margin"))
				handleTopBorderMarginProperty(element, propValue);
			else if(propName.equals("right border margin"))
				handleRightBorderMarginProperty(element, propValue);
			else if(propName.equals("bottom border margin"))
				handleBottomBorderMarginProperty(element, propValue);
			else if(propName.equals("left border margin"))
				handleLeftBorderMarginProperty(element, propValue);
			
			/*** Table Borders Properties ***/
			/* Table, Row,Cell Border Properties*/
			else if(propName.equals("all cell borders color"))
				handleAllCellBordersColorProperty(element, propValue, currentTarget);
			else if(propName.equals("top cell border color"))
				handleTopCellBorderColorProperty(element, propValue, currentTarget);
			else if(propName.equals("right cell border color"))
				handleRightCellBorderColorProperty(element, propValue, currentTarget);
			else if(propName.equals("bottom cell border color"))
				handleBottomCellBorderColorProperty(element, propValue, currentTarget);
			else if(propName.equals("left cell border color"))
				handleLeftCellBorderColorProperty(element, propValue, currentTarget);
			else if(propName.equals("all cell borders width"))
				handleAllCellBordersWidthProperty(element, propValue, currentTarget);
			else if(propName.equals("top cell border width"))
				handleTopCellBorderWidthProperty(element, propValue, currentTarget);
			else if(propName.equals("right cell border width"))
				handleRightCellBorderWidthProperty(element, propValue, currentTarget);
			else if(propName.equals("bottom cell border width"))
				handleBottomCellBorderWidthProperty(element, propValue, currentTarget);
			else if(propName.equals("left cell border width"))
				handleLeftCellBorderWidthProperty(element, propValue, currentTarget);
			else if(propName.equals("all cell borders style"))
				handleAllCellBordersStyleProperty(element, propValue, currentTarget);
			else if(propName.equals("top cell border style"))
				handleTopCellBorderStyleProperty(element, propValue, currentTarget);
			else if(propName.equals("right cell border style"))
				handleRightCellBorderStyleProperty(element, propValue, currentTarget);
			else if(propName.equals("bottom cell border style"))
				handleBottomCellBorderStyleProperty(element, propValue, currentTarget);
			else if (propName.equals("left cell border style"))
				handleLeftCellBorderStyleProperty(element, propValue, currentTarget);
			
			/*** Paragraph Paddings Properties ***/
			else if(propName.equals("all paragraph paddings"))
				handleAllParagraphPaddings(propValue);
			else if(propName.equals("top paragraph padding"))
				handleTopParagraphPadding(propValue);
			else if(propName.equals("bottom paragraph padding"))
				handleBottomParagraphPadding(propValue);	
			else if(propName.equals("right paragraph padding"))
				handleRightParagraphPadding(propValue);	
			else if(propName.equals("left paragraph padding"))
				handleLeftParagraphPadding(propValue);	
			
			else if(propName.equals("all cell text paddings"))
				handleAllCellTextPaddingsProperty(element, propValue);
			else if(propName.equals("cell text top padding"))
				handleCellTextTopPadding(element, propValue);
			else if(propName.equals("cell text left padding"))
				handleCellTextLeftPadding(element, propValue);	
			else if(propName.equals("cell text right padding"))
				handleCellTextRightPadding(element, propValue);	
			else if(propName.equals("cell text bottom padding"))
				handleCellTextBottomPadding(element, propValue);	
			/*** Header, Footer Properties ***/
			else if(propName.equals("header from top"))
				handleHeaderFromTopProperty(propValue);
			else if(propName.equals("footer from bottom"))
				handleFooterFromBottomProperty(propValue);
			/*** Page Layout Properties ***/
			else if(propName.equals("masterpage"))
				handleMasterpageProperty(propValue);
			else if(propName.equals("page color"))
				handlePageColorProperty(propValue);
			else if(propName.equals("surround header"))
				handleSurroundHeaderProperty(propValue);
			else if(propName.equals("surround footer"))
				handleSurroundFooterProperty(propValue);
			else if(propName.equals("border distance reference"))
				handleBorderDistanceReferenceProperty(propValue);
			else if(propName.equals("display in front"))
				handleDisplayInFrontProperty(propValue);
			else if(propName.equals("page borders apply option"))
				handlePageBordersApplyOptionProperty(propValue);
			/**
			 * Table Properties
			 */
			else if(propName.equals("table width"))
				handleTableWidthProperty(propValue);
			else if(propName.equals("table height"))
				handleTableHeightProperty(propValue);
			else if(propName.equals("table alignment"))
				handleTableAlignmentProperty(propValue);
			else if(propName.equals("table indent"))
				handleTableIndentProperty(propValue);
			else if(propName.equals("resize to fit contents"))
				handleAutomaticallyResizeToFitContents(propValue);
			/**
			 * Cell Properties
			 */
			else if(propName.equals("cell alignment"))
				handleCellAlignmentProperty(element, propValue, currentTarget);
			else if(propName.equals("default cell alignment"))
				handleCellAlignmentProperty(element, propValue, currentTarget);
			else if(propName.equals("cell spacing"))
				handleCellSpacingProperty(propValue);
			else if(propName.equals("horizontal merge"))
				handleCellHorizontalMergeProperty(propValue);
			else if(propName.equals("vertical merge"))
				handleCellVerticalMergeProperty(propValue);
			else if(propName.equals("cell width"))
				handleCellWidthProperty(propValue);
			else if(propName.equals("cell background color"))
				handleCellBackgroundColorProperty(propValue);
			else if(propName.equals("cell foreground color"))
				handleCellForegroundColorProperty(propValue);
			else if(propName.equals("cell foreground density"))
				handleCellForegroundDensityProperty(propValue);
			/**
			 * Paragraph Flow Properties
			 */
			else if(propName.equals("keep with next"))
				handleKeepWithNextProperty(propValue, currentTarget);
			else if(propName.equals("keep lines togheter"))
				handleKeepLinesTogheterProperty(propValue, currentTarget);
			else if(propName.equals("widow/orphan control"))
				handleWidowOrphanControlProperty(propValue, currentTarget);
			else if(propName.equals("same style paragraph spacing"))
				handleSameStyleParagraphSpacingProperty(propValue, currentTarget);
			/**
			 * Paragraph Properties
			 */
			else if(propName.equals("paragraph alignment"))
				handleParagraphAlignmentProperty(element, propValue, currentTarget);
			else if(propName.equals("paragraph outline level"))
				handleParagraphOutlineLevelProperty(propValue);
			else if(propName.equals("paragraph background color"))
				handleParagraphBackgroundColorProperty(propValue);
			else if(propName.equals("table background color"))
				handleTableBackgroundColorProperty(propValue);
			else if(propName.equals("paragraph foreground color"))
				handleParagraphForegroundColorProperty(propValue);
			else if(propName.equals("paragraph foreground density"))
				handleParagraphForegroundDensityProperty(propValue, currentTarget);
			else if(propName.equals("tight wrap"))
				handleTightWrapProperty(propValue);
			else if(propName.equals("first line indent"))
				handleFirstLineIndentProperty(propValue, currentTarget);
			else if(propName.equals("hanging indent"))
				handleHangingIndentProperty(element, propValue, currentTarget);
			else if(propName.equals("left indent"))
				handleLeftIndentProperty(propValue, currentTarget);
			else if(propName.equals("list indent"))
				handleListIndentProperty(propValue, currentTarget);
			else if(propName.equals("right indent"))
				handleRightIndentProperty(propValue, currentTarget);
			else if(propName.equals("inside mirror indent"))
				handleInsideMirrorIndentProperty(propValue);
			else if(propName.equals("outside mirror indent"))
				handleOutsideMirrorIndentProperty(propValue);
			else if(propName.equals("page break before"))
				handlePageBreakBeforeProperty(propValue, currentTarget);
			else if(propName.equals("page break after"))
				handlePageBreakAfterProperty(propValue);
			else if(propName.equals("before spacing"))
				handleBeforeSpacingProperty(propValue, currentTarget);
			else if(propName.equals("after spacing"))
				handleAfterSpacingProperty(propValue, currentTarget);
			else if(propName.equals("multiple line spacing"))
				handleMultipleLineSpacingProperty(propValue);
			else if(propName.equals("word space"))
				handleWordSpacingProperty(propValue);	
			/**
			 * OLE Object Properties
			 */
			else if(propName.equals("ole type"))
				handleOleTypeProperty(propValue);
			else if(propName.equals("ole alignment"))
				handleOleAlignmentProperty(propValue);
			else if(propName.equals("ole name"))
				handleOleNameProperty(propValue);
			else if(propName.equals("ole pluginspace"))
				handleOlePluginspaceProperty(propValue);
			else if(propName.equals("ole hidden"))
				handleOleHiddenProperty(propValue);
			else if(propName.equals("ole href"))
				handleOleHrefProperty(propValue);
			else if(propName.equals("ole target"))
				handleOleTargetProperty(propValue);
			else if(propName.equals("ole autostart"))
				handleOleAutostartProperty(propValue);
			else if(propName.equals("ole loop"))
				handleOleLoopProperty(propValue);
			else if(propName.equals("ole playcount"))
				handleOlePlayCountProperty(propValue);
			else if(propName.equals("ole volume"))
				handleOleVolumeProperty(propValue);
			else if(propName.equals("ole controls"))
				handleOleControlsCountProperty(propValue);
			else if(propName.equals("ole controller"))
				handleOleControllerProperty(propValue);
			else if(propName.equals("ole mastersound"))
				handleOleMastersoundProperty(propValue);
			else if(propName.equals("ole start time"))
				handleOleStartTimeProperty(propValue);
			else if(propName.equals("ole end time"))
				handleOleEndTimeProperty(propValue);
			else if(propName.equals("ole width"))
				handleOleWidthProperty(propValue);
			else if(propName.equals("ole height"))
				handleOleHeightProperty(propValue);
			/**
			 * Text direction and background
			 */
			else if(propName.equals("direction"))
				handleDirectionProperty(propValue);
			else if(propName.equals("text background color"))
				handleTextBackgroundColorProperty(element, propValue, currentTarget);
			/**
			 * IMAGE PROPERTIES
			 */
			else if(propName.equals("bottom image crops"))
				handleAllImageCropsProperty(propValue);
			else if(propName.equals("bottom image crop"))
				handleBottomImageCropProperty(propValue);
			else if(propName.equals("top image crop"))
				handleTopImageCropProperty(propValue);
			else if(propName.equals("right image crop"))
				handleRightImageCropProperty(propValue);
			else if(propName.equals("left image crop"))
				handleLeftImageCropProperty(propValue);
			else if(propName.equals("image alignment"))
				handleImageAlignmentProperty(propValue);
			else if(propName.equals("image constrain proportions"))
				handleImageConstrainProportionsProperty(propValue);
			else if(propName.equals("image height"))
				handleImageHeightProperty(propValue);
			else if(propName.equals("image width"))
				handleImageWidthProperty(propValue);
			else if(propName.equals("image indent"))
				handleImageIndentProperty(propValue);
			
			/*** Region Properties ***/
			else if(propName.equals("region id"))
				handleRegionIdProperty(propValue);
			else if(propName.equals("region name"))
				handleRegionNameProperty(propValue);
			else if(propName.equals("target region"))
				handleTargetRegionProperty(propValue);
			else if (propName.equals("page orientation"))
				handlePageOrientationProperty(propValue);
			
			/*** Page Borders Properties ***/	
			else if(propName.equals("all page borders style"))
				handleAllPageBordersStyleProperty(propValue);
			else if(propName.equals("top page border style"))
				handleTopPageBorderStyleProperty(propValue);
			else if(propName.equals("right page border style"))
				handleRightPageBorderStyleProperty(propValue);
			else if(propName.equals("bottom page border style"))
				handleBottomPageBorderStyleProperty(propValue);
			else if(propName.equals("left page border style"))
				handleLeftPageBorderStyleProperty(propValue);
			else if(propName.equals("all page borders color"))
				handleAllPageBordersColorProperty(propValue);
			else if(propName.equals("top page border color"))
				handleTopPageBorderColorProperty(propValue);
			else if(propName.equals("right page border color"))
				handleRightPageBorderColorProperty(propValue);
			else if(propName.equals("bottom page border color"))
				handleBottomPageBorderColorProperty(propValue);
			else if(propName.equals("left page border color"))
				handleLeftPageBorderColorProperty(propValue);
			else if(propName.equals("all page borders width"))
				handleAllPageBordersWidthProperty(propValue);
			else if(propName.equals("top page border width"))
				handleTopPageBorderWidthProperty(propValue);
			else if(propName.equals("right page border width"))
				handleRightPageBorderWidthProperty(propValue);
			else if(propName.equals("bottom page border width"))
				handleBottomPageBorderWidthProperty(propValue);
			else if(propName.equals("left page border width"))
				handleLeftPageBorderWidthProperty(propValue);
			else if(propName.equals("all page margins"))
				handleAllPageMarginsProperty(propValue);
			else if(propName.equals("left page margin"))
				handleLeftPageMarginProperty(propValue);
			else if(propName.equals("right page margin"))
				handleRightPageMarginProperty(propValue);
			else if(propName.equals("top page margin"))
				handleTopPageMarginProperty(propValue);
			else if(propName.equals("bottom page margin"))
				handleBottomPageMarginProperty(propValue);

			else if(propName.equals("all page borders margin"))
				handleAllPageBordersMarginProperty(propValue);
			else if(propName.equals("left page border margin"))
				handleLeftPageBorderMarginProperty(propValue);
			else if(propName.equals("right page border margin"))
				handleRightPageBorderMarginProperty(propValue);
			else if(propName.equals("top page border margin"))
				handleTopPageBorderMarginProperty(propValue);
			else if(propName.equals("bottom page border margin"))
				handleBottomPageBorderMarginProperty(propValue);
			
			else if(propName.equals("page numbering style"))
				handlePageNumberingStyleProperty(propValue);
			else if(propName.equals("page starting number"))
				handlePageStartingNumberProperty(propValue);
			else if(propName.equals("restart page numbering"))
				handleRestartPageNumberingProperty(propValue);
			else if(propName.equals("paper size"))
				handlePaperSizeProperty(propValue);
			else if(propName.equals("paper width"))
				handlePaperWidthProperty(propValue);
			else if(propName.equals("paper height"))
				handlePaperHeightProperty(propValue);
			else if(propName.equals("page gutter"))
				handlePageGutterProperty(propValue);
			else if(propName.equals("page vertical alignment"))
				handlePageVerticalAlignmentProperty(propValue);
			
			else if (propName.equals("field code"))
				handleFieldCodeProperty(propValue);
		}
	}

	/**
	 * Handles cell left border style property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleLeftCellBorderStyleProperty(OutputElementType elementType, String value, Object hintObj) {
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo.addProperty(new Property("left border style", new Value("", value)));
		}

	}

	/**
	 * Handles cell bottom border style property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleBottomCellBorderStyleProperty(OutputElementType elementType, String value, Object hintObj) {
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("bottom border style", new Value("", value)));
		}
	}

	/**
	 * Handles cell right border style property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleRightCellBorderStyleProperty(OutputElementType elementType, String value, Object hintObj) {
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("right border style", new Value("", value)));
		}
	}

	/**
	 * Handles cell top border style property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleTopCellBorderStyleProperty(OutputElementType elementType, String value, Object hintObj) {
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("top border style", new Value("", value)));
		}
	}

	/**
	 * Handles cell all borders style property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleAllCellBordersStyleProperty(OutputElementType elementType, String value, Object hintObj) {
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("all borders style", new Value("", value)));
		}
	}

	/**
	 * Handles cell left border width property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleLeftCellBorderWidthProperty(OutputElementType elementType, String value, Object hintObj) {
		double borderWidth = NumberUtils.parseDouble(value, -1);
		if (borderWidth < 0) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("left border width", new Value("", value)));
		}
	}

	/**
	 * Handles cell bottom border width property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleBottomCellBorderWidthProperty(OutputElementType elementType, String value, Object hintObj) {
		double borderWidth = NumberUtils.parseDouble(value, -1);
		if (borderWidth < 0) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("bottom border width", new Value("", value)));
		}
	}

	/**
	 * Handles cell right border width property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleRightCellBorderWidthProperty(OutputElementType elementType, String value, Object hintObj) {
		double borderWidth = NumberUtils.parseDouble(value, -1);
		if (borderWidth < 0) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("right border width", new Value("", value)));
		}
	}

	/**
	 * Handles cell top border width property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleTopCellBorderWidthProperty(OutputElementType elementType, String value, Object hintObj) {
		double borderWidth = NumberUtils.parseDouble(value, -1);
		if (borderWidth < 0) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("top border width", new Value("", value)));
		}
	}

	/**
	 * Handles all cell borders width property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleAllCellBordersWidthProperty(OutputElementType elementType, String value, Object hintObj) {
		double borderWidth = NumberUtils.parseDouble(value, -1);
		if (borderWidth < 0) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("all borders width", new Value("", value)));
		}
	}

	/**
	 * Handles cell left border color property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleLeftCellBorderColorProperty(OutputElementType elementType, String value, Object hintObj) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("left border color", new Value("", value)));
		}
	}

	/**
	 * Handles cell bottom border color property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleBottomCellBorderColorProperty(OutputElementType elementType, String value, Object hintObj) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("bottom border color", new Value("", value)));
		}
	}

	/**
	 * Handles cell right border color property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleRightCellBorderColorProperty(OutputElementType elementType, String value, Object hintObj) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("right border color", new Value("", value)));
		}
	}

	/**
	 * Handles cell top border color property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleTopCellBorderColorProperty(OutputElementType elementType, String value, Object hintObj) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("top border color", new Value("", value)));
		}
	}

	/**
	 * Handles all cell borders color property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleAllCellBordersColorProperty(OutputElementType elementType, String value, Object hintObj) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("all borders color", new Value("", value)));
		}
	}

	/**
	 * Handles the same style paragraph spacing property.
	 * 
	 * @param value the property value.
	 */
	private void handleSameStyleParagraphSpacingProperty(String value, Object hintObj) {

		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = false;
		if (value.equalsIgnoreCase("true")) {
			val = true;
		}

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			if (docStyle.getParagraphFormat() == null) {
				return;
			}

			// The property says whether spacing is kept between paragraphs of the same style, so
			// it is stored inverted: "true" sets NoSpaceBetweenParagraphsOfSameStyle to false.
			docStyle.getParagraphFormat().setNoSpaceBetweenParagraphsOfSameStyle(!val);
		} else {
			if (docBuilder.getParagraphFormat() == null) {
				return;
			}

			docBuilder.getParagraphFormat().setNoSpaceBetweenParagraphsOfSameStyle(!val);

			// add the property to the format info
			Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
			handleParagraphProperty(formatsStackCurrent, "same style paragraph spacing", value);
		}
	}

	/**
	 * Handles keep lines together property.
	 * 
	 * @param value the property value.
	 */
	private void handleKeepLinesTogheterProperty(String value, Object hintObj) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = false;
		if (value.equalsIgnoreCase("true")) {
			val = true;
		}

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getParagraphFormat() == null) {
					return;
				}

				docStyle.getParagraphFormat().setKeepTogether(val);
			} catch (IllegalStateException e) {
				RPELog.getInstance().logMessage("3360", null, e, Messages.getInstance()); //$NON-NLS-1$
			}

		} else {
			if (docBuilder.getParagraphFormat() == null) {
				return;
			}

			docBuilder.getParagraphFormat().setKeepTogether(val);
		}
	}

	/**
	 * Handles widow/orphan control property.
	 * 
	 * @param value the property value.
	 */
	private void handleWidowOrphanControlProperty(String value, Object hintObj) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = false;
		if (value.equalsIgnoreCase("true")) {
			val = true;
		}

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getParagraphFormat() == null) {
					return;
				}

				docStyle.getParagraphFormat().setWidowControl(val);
			} catch (IllegalStateException e) {
				RPELog.getInstance().logMessage("3361", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		} else {
			if (docBuilder.getParagraphFormat() == null) {
				return;
			}

			docBuilder.getParagraphFormat().setWidowControl(val);
		}
	}

	/**
	 * Handles keep with next property.
	 * 
	 * @param value the property value.
	 */
	private void handleKeepWithNextProperty(String value, Object hintObj) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = false;
		if (value.equalsIgnoreCase("true")) {
			val = true;
		}

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getParagraphFormat() == null) {
					return;
				}

				docStyle.getParagraphFormat().setKeepWithNext(val);
			} catch (IllegalStateException e) {
				RPELog.getInstance().logMessage("3362", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		} else {
			if (docBuilder.getParagraphFormat() == null) {
				return;
			}

			docBuilder.getParagraphFormat().setKeepWithNext(val);
		}
	}

	/**
	 * Handles numbering indent property.
	 * 
	 * @param value the property value.
	 */
	private void handleNumberingIndentProperty(String value, Object hintObj) {
		// Sets the number position of the list level, and an unparseable value sets 0. With a
		// style hint a failure is thrown as OutputException, while the builder branch only logs
		// it.
		double val = NumberUtils.parseDouble(value, 0);

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}

				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().setNumberPosition(val);
				}
			} catch (Exception e) {
				throw new OutputException(Messages.getInstance().getMessage("output.word.error"), e); //$NON-NLS-1$
			}
		} else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}

				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().setNumberPosition(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3363", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Handles numbering font color property.
	 * 
	 * @param value the property value.
	 */
	private void handleNumberingFontColorProperty(String value, Object hintObj) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}

				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setColor(color);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3364", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		} else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}

				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setColor(color);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3365", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Handles numbering underline color property.
	 * 
	 * @param value the property value.
	 */
	private void handleNumberingUnderlineColorProperty(String value, Object hintObj) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}

				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setUnderlineColor(color);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3366", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		} else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}

				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setUnderlineColor(color);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3367", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		}
	}

	// Maps a heading style identifier (1 to 9) to its heading level, -1 for any other style.
	private int getStyleNumber(int styleIdentifier) {
		if (styleIdentifier == 1) {
			return 1;
		} else if (styleIdentifier == 2) {
			return 2;
		} else if (styleIdentifier == 3) {
			return 3;
		} else if (styleIdentifier == 4) {
			return 4;
		} else if (styleIdentifier == 5) {
			return 5;
		} else if (styleIdentifier == 6) {
			return 6;
		} else if (styleIdentifier == 7) {
			return 7;
		} else if (styleIdentifier == 8) {
			return 8;
		} else if (styleIdentifier == 9) {
			return 9;
		} else {
			return -1;
		}
	}

	/**
	 * Handles numbering restart property.
	 * 
	 * @param value the property value.
	 */
	private void handleNumberingRestartProperty(String value, Object hintObj) {
		// Restarts heading numbering at the paragraph's heading level, taken from its style (1 to
		// 9). It attaches a new copy of the bottom list of headingsListsStack. The copy replaces
		// the top entry when that entry has the same level, and is pushed in every case, so
		// handleHeadingsList keeps using it for this level. Only "true" has an effect. A paragraph
		// that is not a heading, or an empty stack, changes nothing.
		if (!value.equalsIgnoreCase("true")) {
			return;
		}

		int styleNumber = -1;

		try {
			Style style = docBuilder.getParagraphFormat().getStyle();
			if (style != null) {
				styleNumber = getStyleNumber(style.getStyleIdentifier());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			if (styleNumber > 0) {
				if ((headingsListsStack != null) && (headingsListsStack.size() > 0)) {
					HeadingListObj heading1List = headingsListsStack.get(0);
					if ((heading1List != null) && (heading1List.list != null)) {
						List headingListCopy = doc.getLists().addCopy(heading1List.list);

						docBuilder.getListFormat().setList(headingListCopy);

						if (headingsListsStack.size() > 0) {
							HeadingListObj headingList = headingsListsStack.peek();
							if (headingList != null) {
								if (headingList.styleNumber == styleNumber) {
									headingsListsStack.pop();
								}
							}

							headingsListsStack.push(new HeadingListObj(styleNumber, headingListCopy));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles numbering strikethrough property.
	 * 
	 * @param value the property value.
	 */
	private void handleNumberingStrikethroughProperty(String value, Object hintObj) {
		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}

				if (docStyle.getListFormat().getListLevel() != null) {
					if (value.equalsIgnoreCase("true")) {
						docStyle.getListFormat().getListLevel().getFont().setStrikeThrough(true);
					} else if (value.equalsIgnoreCase("false")) {
						docStyle.getListFormat().getListLevel().getFont().setStrikeThrough(false);
						docStyle.getListFormat().getListLevel().getFont().setDoubleStrikeThrough(false);
					} else if (value.equalsIgnoreCase("double")) {
						docStyle.getListFormat().getListLevel().getFont().setDoubleStrikeThrough(true);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3368", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		} else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}

				if (docBuilder.getListFormat().getListLevel() != null) {
					if (value.equalsIgnoreCase("true")) {
						docBuilder.getListFormat().getListLevel().getFont().setStrikeThrough(true);
					} else if (value.equalsIgnoreCase("false")) {
						docBuilder.getListFormat().getListLevel().getFont().setStrikeThrough(false);
						docBuilder.getListFormat().getListLevel().getFont().setDoubleStrikeThrough(false);
					} else if (value.equalsIgnoreCase("double")) {
						docBuilder.getListFormat().getListLevel().getFont().setDoubleStrikeThrough(true);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3369", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Handles numbering underline property.
	 * 
	 * @param value the property value.
	 */
	private void handleNumberingUnderlineProperty(String value, Object hintObj) {
		int val = getUnderlineType(value);

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}

				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setUnderline(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3370", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		} else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}

				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setUnderline(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3371", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Handles numbering hidden property.
	 * 
	 * @param value the property value.
	 */
	private void handleNumberingHiddenProperty(String value, Object hintObj) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = false;
		if (value.equalsIgnoreCase("true")) {
			val = true;
		}

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}

				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setHidden(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3372", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		} else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}

				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setHidden(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3373", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Handles numbering all caps property.
	 * 
	 * @param value the property value.
	 */
	private void handleNumberingAllCapsProperty(String value, Object hintObj) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = false;
		if (value.equalsIgnoreCase("true")) {
			val = true;
		}

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}

				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setAllCaps(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3374", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		} else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}

				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setAllCaps(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3375", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * The numbering font handlers share one pattern. The value goes on the font of the current
	 * list level: the style's level when a hint is given, the builder's otherwise. A missing list
	 * format or level means nothing is set, and failures are logged.
	 */
	private void handleNumberingSmallCapsProperty(String value, Object hint)
	{
		// Avoiding invalid values
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		} // Invalid value must be ignored

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setSmallCaps(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3376", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setSmallCaps(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3377", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingEngraveProperty(String value, Object hint)
	{
		// Avoiding invalid values
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		} // Invalid value must be ignored

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setEngrave(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3378", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setEngrave(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3379", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingEmbossProperty(String value, Object hint)
	{
		// Avoiding invalid values
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		} // Invalid value must be ignored

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setEmboss(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3380", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setEmboss(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3381", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingOutlineProperty(String value, Object hint)
	{
		// Avoiding invalid values
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		} // Invalid value must be ignored

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setOutline(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3382", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setOutline(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3383", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingShadowProperty(String value, Object hint)
	{
		// Avoiding invalid values
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		} // Invalid value must be ignored

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setShadow(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3384", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setShadow(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3385", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingSubscriptProperty(String value, Object hint)
	{
		// Avoiding invalid values
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		} // Invalid value must be ignored

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setSubscript(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3386", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setSubscript(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3387", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingSuperscriptProperty(String value, Object hint)
	{
		// Avoiding invalid values
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		} // Invalid value must be ignored

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setSuperscript(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3388", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setSuperscript(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3389", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingCharacterKerningProperty(String value, Object hint)
	{
		// Invalid values fall back to 0
		double val = NumberUtils.parseDouble(value, 0);

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setKerning(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3390", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setKerning(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3391", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingCharacterSpacingProperty(String value, Object hint)
	{
		// Invalid values fall back to 0
		double val = NumberUtils.parseDouble(value, 0);

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setSpacing(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3392", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setSpacing(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3393", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingCharacterScaleProperty(String value, Object hint)
	{
		// Invalid values fall back to 0
		int val = NumberUtils.parseInt(value, 0);

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setScaling(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3394", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setScaling(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3395", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingCharacterPositionProperty(String value, Object hint)
	{
		// Invalid values fall back to 0
		double val = NumberUtils.parseDouble(value, 0);

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					// The position is multiplied by 10 before it is set, so 3 gives 30.
					docStyle.getListFormat().getListLevel().getFont().setPosition(10 * val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3396", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setPosition(10 * val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3397", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingItalicProperty(String value, Object hint)
	{
		// If invalid value
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setItalic(val);
					if (isBidi) {
						docStyle.getListFormat().getListLevel().getFont().setItalicBi(val);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3398", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setItalic(val);
					if (isBidi) {
						docBuilder.getListFormat().getListLevel().getFont().setItalicBi(val);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3399", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingBoldProperty(String value, Object hint)
	{
		// If invalid value
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = value.equalsIgnoreCase("true");

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setBold(val);
					if (isBidi) {
						docStyle.getListFormat().getListLevel().getFont().setBoldBi(val);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3400", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setBold(val);
					if (isBidi) {
						docBuilder.getListFormat().getListLevel().getFont().setBoldBi(val);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3401", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingFontFamilyProperty(String value, Object hint)
	{
		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setName(value);
					if (isBidi) {
						docStyle.getListFormat().getListLevel().getFont().setNameBi(value);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3402", null, e, Messages.getInstance());
				return;
			}
		} else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setName(value);
					if (isBidi) {
						docBuilder.getListFormat().getListLevel().getFont().setNameBi(value);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3403", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handleNumberingFontSizeProperty(String value, Object hint)
	{
		// Invalid values fall back to 0
		double val = NumberUtils.parseDouble(value, 0);

		// A hint means setting numbering info to the style
		if (hint != null) {
			Style docStyle = (Style) hint;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}
				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setSize(val);
					if (isBidi) {
						docStyle.getListFormat().getListLevel().getFont().setSizeBi(val);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3404", null, e, Messages.getInstance());
				return;
			}
		}
		else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}
				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setSize(val);
					if (isBidi) {
						docBuilder.getListFormat().getListLevel().getFont().setSizeBi(val);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3405", null, e, Messages.getInstance());
				return;
			}
		}
	}

	private void handlePageVerticalAlignmentProperty(String value)
	{
		// Getting constant
		int pageAlignment = getPageAlignment(value);
		// Set Vertical Page Alignment
		docBuilder.getCurrentSection().getPageSetup().setVerticalAlignment(pageAlignment);
	}

	// Helper method for handlePageVerticalAlignmentProperty: maps the value to the page alignment code
	private int getPageAlignment(String value)
	{
		// Unknown values give 0, the same value as "top".
		if (value.equalsIgnoreCase("bottom")) {
			return 3;
		}
		if (value.equalsIgnoreCase("center")) {
			return 1;
		}
		if (value.equalsIgnoreCase("top")) {
			return 0;
		}
		if (value.equalsIgnoreCase("justify")) {
			return 2;
		} else {
			return 0;
		}
	}

	private void handlePageGutterProperty(String value)
	{
		// Avoiding invalid values
		int val = NumberUtils.parseInt(value, -1);
		// Invalid value must be ignored
		if (val < 0) {
			return;
		}

		// Set Gutter Value
		docBuilder.getCurrentSection().getPageSetup().setGutter(val);
	}

	/**
	 * Text background is written as the highlight color. There is no style hint branch, so style
	 * definitions ignore this property.
	 */
	private void handleTextBackgroundColorProperty(OutputElementType element, String value, Object hint)
	{
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		// If text style
		if (element.equals(OutputElementType.text) || element.equals(OutputElementType.hyperlink) || element.equals(OutputElementType.field)) {
			docBuilder.getFont().setHighlightColor(color);
			handleTextProperty(formatsStackCurrent, "text background color", value);
		}
		// If footnote or comment
		else if (element.equals(OutputElementType.footnote) || element.equals(OutputElementType.comment)) {
			if (runObject != null) {
				runObject.getFont().setHighlightColor(color);
			}
		}
		// Else must apply for items
		else {
			if (formatsStackCurrent.size() > 0) {
				formatsStackCurrent.peek().fontFormatInfo.addProperty(new Property("text background color", new Value(
						"",
						value)));
			}
		}

	}

	/**
	 * Page border margins are clamped to 31 points. "none", negative values and unparseable values
	 * are ignored.
	 */
	private void handleBottomPageBorderMarginProperty(String value)
	{
		// If nothing will not set border
		if (value.equalsIgnoreCase("none")) {
			return;
		}

		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0) {
			return;
		}

		// Border limit of 31
		if (val > 31) {
			val = 31; // Max Values
		}

		// Getting border of bottom border
		Border pageBorder = null;
		try {
			pageBorder = docBuilder.getCurrentSection().getPageSetup().getBorders().getBottom();
			pageBorder.setDistanceFromText(val);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3347", null, e, Messages.getInstance());
			return;
		}

	}

	private void handleTopPageBorderMarginProperty(String value)
	{
		// If nothing will not set border
		if (value.equalsIgnoreCase("none")) {
			return;
		}

		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0) {
			return;
		}

		// Border limit of 31
		if (val > 31) {
			val = 31; // Max Values
		}

		// Getting border of top border
		Border pageBorder = null;
		try {
			pageBorder = docBuilder.getCurrentSection().getPageSetup().getBorders().getTop();
			pageBorder.setDistanceFromText(val);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3348", null, e, Messages.getInstance());
			return;
		}

	}

	private void handleRightPageBorderMarginProperty(String value)
	{
		// If nothing will not set border
		if (value.equalsIgnoreCase("none")) {
			return;
		}

		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0) {
			return;
		}

		// Border limit of 31
		if (val > 31) {
			val = 31; // Max Values
		}

		// Getting border of right border
		Border pageBorder = null;
		try {
			pageBorder = docBuilder.getCurrentSection().getPageSetup().getBorders().getRight();
			pageBorder.setDistanceFromText(val);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3350", null, e, Messages.getInstance());
			return;
		}
	}

	private void handleAllPageBordersMarginProperty(String value)
	{
		// If nothing will not set border
		if (value.equalsIgnoreCase("none")) {
			return;
		}

		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0) {
			return;
		}

		// Border limit of 31
		if (val > 31) {
			val = 31; // Max Values
		}

		try {
			docBuilder.getCurrentSection().getPageSetup().getBorders().setDistanceFromText(val);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3352", null, e, Messages.getInstance());
			return;
		}

	}

	private void handleLeftPageBorderMarginProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0) {
			return;
		}

		// Clamp to at most 31 points
		if (val > 31) {
			val = 31;
		}
		Border pageBorder = null;
		try {
			pageBorder = docBuilder.getCurrentSection().getPageSetup()
					.getBorders().getLeft();
			pageBorder.setDistanceFromText(val);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3349", null, e,
					Messages.getInstance());
		}
	}

	private void handlePageBordersApplyOptionProperty(String value) {
		if (value.equalsIgnoreCase("all section pages")) {
			docBuilder.getCurrentSection().getPageSetup()
					.setBorderAppliesTo(0);
		} else if (value.equalsIgnoreCase("other section pages")) {
			docBuilder.getCurrentSection().getPageSetup()
					.setBorderAppliesTo(2);
		} else if (value.equalsIgnoreCase("first section page")) {
			docBuilder.getCurrentSection().getPageSetup()
					.setBorderAppliesTo(1);
		}
	}

	private void handleDisplayInFrontProperty(String value) {
		// Any value other than "true" gives false.
		boolean val = value.equalsIgnoreCase("true") ? true : false;
		docBuilder.getCurrentSection().getPageSetup()
				.setBorderAlwaysInFront(val);
	}

	private void handleBorderDistanceReferenceProperty(String value) {
		if (value.equalsIgnoreCase("text edge")) {
			docBuilder.getCurrentSection().getPageSetup()
					.setBorderDistanceFrom(0);
		} else if (value.equalsIgnoreCase("page edge")) {
			docBuilder.getCurrentSection().getPageSetup()
					.setBorderDistanceFrom(1);
		}
	}

	private void handleHeaderFromTopProperty(String value) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0) {
			return;
		}
		docBuilder.getCurrentSection().getPageSetup().setHeaderDistance(val);
	}

	private void handleFooterFromBottomProperty(String value) {
		double val = NumberUtils.parseDouble(value, -1.0);
		if (val < 0) {
			return;
		}
		docBuilder.getCurrentSection().getPageSetup().setFooterDistance(val);
	}

	private void handleSurroundFooterProperty(String value) {
		// Only exact-case "true" or "false" are accepted.
		if (!value.equals("true") && !value.equals("false")) {
			return;
		}
		boolean val = value.equalsIgnoreCase("true") ? true : false;
		docBuilder.getCurrentSection().getPageSetup()
				.setBorderSurroundsFooter(val);
	}

	private void handleSurroundHeaderProperty(String value) {
		if (!value.equals("true") && !value.equals("false")) {
			return;
		}
		boolean val = value.equalsIgnoreCase("true") ? true : false;
		docBuilder.getCurrentSection().getPageSetup()
				.setBorderSurroundsHeader(val);
	}

	private void handlePageColorProperty(String value) {
		// Intentionally does nothing
	}

	private void handlePaperHeightProperty(String value) {
		Double height = NumberUtils.parseDouble(value, -1.0);
		if (height < 0) {
			return;
		}
		docBuilder.getCurrentSection().getPageSetup().setPageHeight(height);
	}

	private void handlePaperWidthProperty(String value) {
		Double width = NumberUtils.parseDouble(value, -1.0);
		if (width < 0) {
			return;
		}
		docBuilder.getCurrentSection().getPageSetup().setPageWidth(width);
	}

	private void handlePaperSizeProperty(String value) {
		if (value.equalsIgnoreCase(ALTAIR_NONE_VALUE)) {
			return;
		}
		int paperSize = getPaperSize(value);
		try {
			docBuilder.getCurrentSection().getPageSetup()
					.setPaperSize(paperSize);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3406", null, e,
					Messages.getInstance());
		}
	}

	/**
	 * Unknown names give 1, the same value as "a4".
	 */
	private int getPaperSize(String value) {
		if (value.equalsIgnoreCase("a4")) {
			return 1;
		} else if (value.equalsIgnoreCase("a3")) {
			return 0;
		} else if (value.equalsIgnoreCase("a5")) {
			return 2;
		} else if (value.equalsIgnoreCase("b4")) {
			return 3;
		} else if (value.equalsIgnoreCase("b5")) {
			return 4;
		} else if (value.equalsIgnoreCase("executive")) {
			return 5;
		} else if (value.equalsIgnoreCase("folio")) {
			return 6;
		} else if (value.equalsIgnoreCase("ledger")) {
			return 7;
		} else if (value.equalsIgnoreCase("legal")) {
			return 8;
		} else if (value.equalsIgnoreCase("envelope dl")) {
			return 10;
		} else if (value.equalsIgnoreCase("statement")) {
			return 11;
		} else if (value.equalsIgnoreCase("statement")) {
			return 12;
		} else if (value.equalsIgnoreCase("tabloid")) {
			return 13;
		} else if (value.equalsIgnoreCase("paper 10x14")) {
			return 14;
		} else if (value.equalsIgnoreCase("paper 11x17")) {
			return 15;
		} else if (value.equalsIgnoreCase("letter")) {
			return 9;
		} else if (value.equalsIgnoreCase("custom")) {
			return 16;
		} else {
			return 1;
		}
	}

	private void handleCellForegroundDensityProperty(String value) {
		int density = getForegroundDensity(value);
		try {
			docBuilder.getCellFormat().getShading().setTexture(density);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3407", null, e,
					Messages.getInstance());
		}
	}

	/**
	 * Maps a shading percentage to a texture in bands around fixed steps: 50 lies in 47.5 to 52.5
	 * and gives 8, and 12 gives 37. Values below 2.5 give 0, and values above 100 also end at 0. A
	 * value of 0, or one that does not parse, is looked up as a pattern name instead, and unknown
	 * names give 0.
	 */
	private int getForegroundDensity(String value) {
		Double density = NumberUtils.parseDouble(value, 0.0);
		if (density != 0) {
			if (density < 2.5) {
				return 0;
			} else if (2.5 <= density && density < 7.5) {
				return 2;
			} else if (7.5 <= density && density < 11.25) {
				return 3;
			} else if (11.25 <= density && density < 13.75) {
				return 37;
			} else if (13.75 <= density && density < 17.5) {
				return 38;
			} else if (17.5 <= density && density < 22.5) {
				return 4;
			} else if (22.5 <= density && density < 27.5) {
				return 5;
			} else if (27.5 <= density && density < 31.25) {
				return 6;
			} else if (31.25 <= density && density < 33.75) {
				return 42;
			} else if (33.75 <= density && density < 36.25) {
				return 43;
			} else if (36.25 <= density && density < 38.75) {
				return 44;
			} else if (38.75 <= density && density < 42.5) {
				return 7;
			} else if (42.5 <= density && density < 47.5) {
				return 46;
			} else if (47.5 <= density && density < 52.5) {
				return 8;
			} else if (52.5 <= density && density < 57.5) {
				return 50;
			} else if (57.5 <= density && density < 61.25) {
				return 9;
			} else if (61.25 <= density && density < 63.75) {
				return 51;
			} else if (63.75 <= density && density < 67.5) {
				return 52;
			} else if (67.5 <= density && density < 72.5) {
				return 10;
			} else if (72.5 <= density && density < 77.5) {
				return 11;
			} else if (77.5 <= density && density < 82.5) {
				return 12;
			} else if (82.5 <= density && density < 86.25) {
				return 57;
			} else if (86.25 <= density && density < 88.75) {
				return 58;
			} else if (88.75 <= density && density < 91.25) {
				return 13;
			} else if (91.25 <= density && density < 93.75) {
				return 59;
			} else if (93.75 <= density && density < 96.25) {
				return 60;
			} else if (96.25 <= density && density < 98.75) {
				return 61;
			} else if (98.75 <= density && density <= 100) {
				return 1;
			}
		} else {
			if (value.equalsIgnoreCase("cross")) {
				return 24;
			} else if (value.equalsIgnoreCase("dark cross")) {
				return 18;
			} else if (value.equalsIgnoreCase("dark diagonal cross")) {
				return 19;
			} else if (value.equalsIgnoreCase("dark diagonal down")) {
				return 16;
			} else if (value.equalsIgnoreCase("dark diagonal up")) {
				return 17;
			} else if (value.equalsIgnoreCase("dark horizontal")) {
				return 14;
			} else if (value.equalsIgnoreCase("dark vertical")) {
				return 15;
			} else if (value.equalsIgnoreCase("diagonal cross")) {
				return 25;
			} else if (value.equalsIgnoreCase("diagonal down")) {
				return 22;
			} else if (value.equalsIgnoreCase("diagonal up")) {
				return 23;
			} else if (value.equalsIgnoreCase("horizontal")) {
				return 20;
			} else if (value.equalsIgnoreCase("none")) {
				return 0;
			} else if (value.equalsIgnoreCase("solid")) {
				return 1;
			} else if (value.equalsIgnoreCase("vertical")) {
				return 21;
			}
		}
		return 0;
	}

	private void handleCellForegroundColorProperty(String value) {
		Color color = getColor(value);
		try {
			if (color != null) {
				docBuilder.getCellFormat().getShading()
						.setForegroundPatternColor(color);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3408", null, e,
					Messages.getInstance());
		}
	}

	private void handleCellBackgroundColorProperty(String value) {
		Color color = getColor(value);
		try {
			if (color != null) {
				docBuilder.getCellFormat().getShading()
						.setBackgroundPatternColor(color);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3409", null, e,
					Messages.getInstance());
		}
	}

	/**
	 * Properties are parsed with the new style as hint, so the handlers write into the style
	 * instead of the builder.
	 */
	public void createStyle(String id, Feature format) {
		Style docStyle = createWordStyle(id, format);
		if (docStyle != null) {
			DriverHelpers.parseFormat(null, format, this, docStyle);
		}
	}

	/**
	 * Returns the stack for the story the builder is in. Story types 8, 9 and 11 use the footer
	 * stack, types 6, 7 and 10 the header stack, and anything else the body stack. Formats pushed
	 * in a header or footer therefore never apply to body content, and body formats never apply to
	 * them.
	 */
	private Stack<Formats> getCurrentFormatsStack() {
		// Determine the current format stack (the right stack depending on
		// whether we are in body or header or footer)
		Stack<Formats> formatsStackCurrent;

		Story currentStory = docBuilder.getCurrentStory();
		int storyType = currentStory.getStoryType();
		if (storyType == 8
				|| storyType == 11
				|| storyType == 9) {
			formatsStackCurrent = formatsStackFooter;
		} else if (storyType == 6
				|| storyType == 10
				|| storyType == 7) {
			formatsStackCurrent = formatsStackHeader;
		} else {
			formatsStackCurrent = formatsStackBody;
		}

		return formatsStackCurrent;
	}

	/**
	 * Applies inherited formats for the element, then for most kinds pushes a fresh entry to hold
	 * the element's own properties. Rows, headers and footers push without applying. Hyperlinks,
	 * fields and images only apply, so their end methods must not pop.
	 */
	private void handleContextFormats(OutputElementType element) {

		// Determine the current format stack (the right stack depending on
		// whether we are in body or header or footer)
		Stack<Formats> formatsStackCurrent;
		formatsStackCurrent = getCurrentFormatsStack();

		// Apply the inherited formats for the element and, for most element
		// types, push a fresh formats entry onto the current stack
		if (element.equals(OutputElementType.table)) {
			applyStackFormats(formatsStackCurrent, OutputElementType.table);
			Formats formats = new Formats(OutputElementType.table,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.row)) {
			Formats formats = new Formats(OutputElementType.row,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.cell)) {
			applyStackFormats(formatsStackCurrent, OutputElementType.cell);
			Formats formats = new Formats(OutputElementType.cell,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.paragraph)) {
			applyStackFormats(formatsStackCurrent, OutputElementType.paragraph);
			Formats formats = new Formats(OutputElementType.paragraph,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.list_detail)) {
			applyStackFormats(formatsStackCurrent,
					OutputElementType.list_detail);
			Formats formats = new Formats(OutputElementType.list_detail,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.list)) {
			applyStackFormats(formatsStackCurrent, OutputElementType.list);
			Formats formats = new Formats(OutputElementType.list,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.text)) {
			applyStackFormats(formatsStackCurrent, OutputElementType.text);
			Formats formats = new Formats(OutputElementType.text,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.hyperlink)) {
			applyStackFormats(formatsStackCurrent, OutputElementType.hyperlink);
		} else if (element.equals(OutputElementType.field)) {
			applyStackFormats(formatsStackCurrent, OutputElementType.field);
		} else if (element.equals(OutputElementType.header)) {
			Formats formats = new Formats(OutputElementType.header,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.footer)) {
			Formats formats = new Formats(OutputElementType.footer,
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo(), new FormatInfo(),
					new FormatInfo(), new FormatInfo());
			formatsStackCurrent.push(formats);
		} else if (element.equals(OutputElementType.image)) {
			applyStackFormats(formatsStackCurrent, OutputElementType.image);
		}
	}

	/**
	 * Applies a format to the builder, or to the style passed as hint. The named style is applied
	 * first and the individual properties after it, so explicit properties override the style.
	 */
	private void writeFormatting(OutputElementType element, Feature format,
			Object hint) {
		Property propInheritedStyle = PropertyUtils.findPropertyDeep(format,
				"style name");
		if (propInheritedStyle != null) {
			String styleName = propInheritedStyle.getValue().getRawValue();
			if (styleName != null && styleName.length() != 0) {
				handleInheritedStyleNameProperty(element, styleName, hint);
			}
		}
		DriverHelpers.parseFormat(element, format, this, hint);
	}

	/**
	 * Only the exact value "true" of the master page's "same as previous" counts. An unknown
	 * master page gives false.
	 */
	private boolean hasMPSameAsPrevious(String masterPageName) {

		boolean mustInheritPageSetup = false;

		MasterPage masterPage = session.getMasterPages().get(masterPageName);
		if (masterPage != null) {
			FormatInfo formatInfo = masterPage.getLayout();
			if (formatInfo != null) {
				Property prop = PropertyUtils.findPropertyDeep(formatInfo,
						"same as previous");
				if (prop != null) {
					String val = prop.getValue().getRawValue();
					if (val != null && val.length() != 0 && val.equals("true")) {
						mustInheritPageSetup = true;
					}
				}
			}
		}
		return mustInheritPageSetup;
	}

	public void beginPageHeader(FormatInfo format) {
		// If the current template header is not empty, clear any existing
		// content from the primary header of the current section first

		MasterPage masterPageCurrent = session.getMasterPages().get(
				session.getCurrentMasterPageName());
		boolean templateHeaderIsEmpty = false;
		Element headerTemplateElement = null;
		if (masterPageCurrent != null) {
			headerTemplateElement = masterPageCurrent.getHeader();
			templateHeaderIsEmpty = currentElementIsEmpty(headerTemplateElement);
		}

		if (templateHeaderIsEmpty == false) {

			HeaderFooter header = null;
			try {
				header = docBuilder.getCurrentSection().getHeadersFooters()
						.getByHeaderFooterType(1);
			} catch (Exception e1) {
				RPELog.getInstance().logMessage("3504", null, e1,
						Messages.getInstance());
			}
			// Existing header content is removed only when it has content nodes and the template
			// header is not empty. A stylesheet header therefore stays when the template defines
			// none.
			if (header != null && header.isComposite()
					&& currentNodeHasContent(header)) {
				try {
					header.removeAllChildren();
				} catch (Exception e) {
					RPELog.getInstance().logMessage("3502", null, e,
							Messages.getInstance());
				}
			}
		}

		// Preserve the currently writing document position
		try {
			// The body position is saved for endPageHeader. The builder goes to the body's last
			// paragraph first, so moveToHeaderFooter acts on the last section.
			curNodeInDocument = docBuilder.getCurrentNode();
			if (curNodeInDocument == null) {
				curNodeInDocument = docBuilder.getCurrentParagraph();
			}
			docBuilder.moveTo(doc.getLastSection().getBody()
					.getLastParagraph());
			docBuilder.moveToHeaderFooter(1);// Always the primary header
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3286", null, e,
					Messages.getInstance());
		}

		// Push the header context and apply its formatting
		handleContextFormats(OutputElementType.header);
		writeFormatting(OutputElementType.header, format, null);
		documentHasContent = true;
	}

	/**
	 * True if any descendant, at any depth, has one of the listed node types. The node must be
	 * composite.
	 */
	private boolean currentNodeHasContent(Node node) {
		CompositeNode compositeNode = (CompositeNode) node;
		Node[] nodeCol = compositeNode.getChildNodes().toArray();
		Node nodeChild = null;
		for (int i = 0; i < nodeCol.length; i++) {
			nodeChild = nodeCol[i];
			if (nodeChild.getNodeType() == 15
					|| nodeChild.getNodeType() == 12
					|| nodeChild.getNodeType() == 5
					|| nodeChild.getNodeType() == 16
					|| nodeChild.getNodeType() == 14
					|| nodeChild.getNodeType() == 13
					|| nodeChild.getNodeType() == 9

			) {
				return true;
			}
			if (nodeChild.isComposite()) {
				if (currentNodeHasContent(nodeChild)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A missing template element counts as empty.
	 */
	private boolean currentElementIsEmpty(Element element) {
		boolean isEmpty = true;
		if (element != null) {
			java.util.List<Element> elements = element.getElements();
			if (elements != null && elements.size() != 0) {
				isEmpty = false;
			}
		}
		return isEmpty;

	}

	/**
	 * Only the exact value "true" of "same as previous" counts.
	 */
	private boolean mustBeLinkedToPrevious(FormatInfo format) {
		boolean mustBeLinked = false;
		if (format != null) {
			Property propSameAsPrevious = PropertyUtils.findPropertyDeep(
					format, "same as previous");
			if (propSameAsPrevious != null) {
				String value = propSameAsPrevious.getValue().getRawValue();
				if (value != null && value.length() != 0
						&& value.equals("true")) {
					mustBeLinked = true;
				}
			}
		}
		return mustBeLinked;
	}

	/**
	 * Ends the page header and moves the builder back into the document body.
	 * 
	 * @param format format info of the header
	 */
	public void endPageHeader(FormatInfo format) {
		// Check here if the header (template) is empty.
		MasterPage masterPageCurrent = session.getMasterPages().get(session.getCurrentMasterPageName());
		boolean headerIsEmpty = false;
		Element headerTemplateElement = null;
		if (masterPageCurrent!=null) {
			headerTemplateElement = masterPageCurrent.getHeader();
			headerIsEmpty = currentElementIsEmpty(headerTemplateElement);
		}

		// Popped while the builder is still in the header, so the header stack is the one popped.
		popFromFormatsStack();


		boolean mustBeLinked = false;
		if (headerTemplateElement!=null) mustBeLinked = mustBeLinkedToPrevious(headerTemplateElement.getFormatInfo());

		// If the template has mustBeLinkedToPrevious enabled, and the header is empty,
		// mark the header in the document as linked to previous.
		if (headerIsEmpty  && mustBeLinked) {
			// The header is linked to the previous section only when the template's header is
			// empty and marked "same as previous".
			try {
				HeaderFooter headerWord = (HeaderFooter)docBuilder.getCurrentStory();
				headerWord.isLinkedToPrevious(true);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3188", null, e, Messages.getInstance());
			}
		}

		// Move the cursor back to the remembered node, or else to the last paragraph of the body
		try {
			if (curNodeInDocument != null) {
				docBuilder.moveTo(curNodeInDocument);
				curNodeInDocument = null;
			} else {
				docBuilder.moveTo(doc.getLastSection().getBody().getLastParagraph());
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3287", null, e, Messages.getInstance());
		}

	}

	/**
	 * Begins the page footer and moves the builder into the primary footer.
	 *  
	 * @param format format info of the footer
	 */
	public void beginPageFooter(FormatInfo format) {

		// Check here if the footer (template) is empty.
		MasterPage masterPageCurrent = session.getMasterPages().get(session.getCurrentMasterPageName());
		boolean templateFooterIsEmpty = false;
		Element footerTemplateElement = null;
		if (masterPageCurrent!=null) {
			footerTemplateElement = masterPageCurrent.getFooter();
			templateFooterIsEmpty = currentElementIsEmpty(footerTemplateElement);
		}

		// If the template footer is not empty (some data has been entered),
		// make sure the target document has the footer content deleted. Then we will just write in
		// what is generated by the footer template.
		if (!templateFooterIsEmpty) {
			HeaderFooter footer = null;
			try {
				footer = docBuilder.getCurrentSection().getHeadersFooters().getByHeaderFooterType(HeaderFooterType.FOOTER_PRIMARY);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3505", null, e, Messages.getInstance());
			}
			if (footer!=null) {
				if (footer.isComposite() && currentNodeHasContent(footer)) {
					try {
						footer.removeAllChildren();
					} catch (Exception e) {
						RPELog.getInstance().logMessage("3503", null, e, Messages.getInstance());
					}
				}
			}
		}

		// Remember where the current main doc builder is located, and then move to the footer.
		try {
			curNodeInDocument = docBuilder.getCurrentNode();
			if (curNodeInDocument == null) { // Means there is nothing yet, so fall back to current Paragaph
				curNodeInDocument = docBuilder.getCurrentParagraph();
			}

			docBuilder.moveTo(doc.getLastSection().getBody().getLastParagraph());
			docBuilder.moveToHeaderFooter(HeaderFooterType.FOOTER_PRIMARY);

		} catch (Exception e1) {
			RPELog.getInstance().logMessage("3288", null, e1, Messages.getInstance());
		}

		handleContextFormats(OutputElementType.footer);
		writeFormatting(OutputElementType.footer, format, null);
		documentHasContent = true;

		// A region position remembered earlier is dropped, so a later empty setTargetRegion does
		// not move back into the body.
		curNodeForRegions = null;
	}

	public void endPageFooter(FormatInfo format) {

		// Check here if the footer (template) is empty.
		MasterPage masterPageCurrent = session.getMasterPages().get(session.getCurrentMasterPageName());
		boolean footerIsEmpty = false;
		Element footerTemplateElement = null;
		if (masterPageCurrent!=null) {
			footerTemplateElement = masterPageCurrent.getFooter();
			footerIsEmpty = currentElementIsEmpty(footerTemplateElement);
		}

		boolean mustBeLinked = false;
		if (footerTemplateElement!=null) mustBeLinked = mustBeLinkedToPrevious(footerTemplateElement.getFormatInfo());

		// If the template has mustBeLinkedToPrevious enabled, and the footer is empty,
		// mark the footer in the document as linked to previous.
		if (footerIsEmpty && mustBeLinked) {
			try {
				HeaderFooter footerWord = (HeaderFooter)docBuilder.getCurrentStory();
				footerWord.isLinkedToPrevious(true);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3189", null, e, Messages.getInstance());
			}
			// After linking, the builder goes to the document end. The saved body position below
			// then takes over if there is one.
			try {
				docBuilder.moveToDocumentEnd();
			} catch (Exception e1) {
				RPELog.getInstance().logMessage("3190", null, e1, Messages.getInstance());
			}
		}

		popFromFormatsStack();

		try {
			if (curNodeInDocument != null) {
				docBuilder.moveTo(curNodeInDocument);
				curNodeInDocument = null;
			} else {
				docBuilder.moveTo(doc.getLastSection().getBody().getLastParagraph());
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3289", null, e, Messages.getInstance());
		}

		// The next list detail is treated as the first of its list and writes no leading line
		// break.
		firstListDetail = true;
	}

	/**
	 * applied for the elements: table, row, cell, paragraph
	 * 
	 * field: border color (bottom)
	 * 
	 * @param element the element to be handled
	 * @param value
	 */
	public void handleBottomBorderColorProperty(OutputElementType element, String value) {

		// The following gets the value through mapping into Color
		Color color = getColor(value);
		if (color == null) return;

		try {
			if (element == OutputElementType.row) {
				docBuilder.getRowFormat().getBorders().getBottom().setColor(color);
			} else if (element == OutputElementType.cell) {
				docBuilder.getCellFormat().getBorders().getBottom().setColor(color);
			} else if (element == OutputElementType.table) {
				docBuilder.getRowFormat().getBorders().getBottom().setColor(color);
			} else if (element == OutputElementType.paragraph) {
				docBuilder.getParagraphFormat().getBorders().getBottom().setColor(color);
				handleParagraphProperty(getCurrentFormatsStack(),"bottom border color",value);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3410", null, e, Messages.getInstance());
		}
	}

	/**
	 * applied for the elements: table, row, cell, paragraph
	 * 
	 * field: border style (bottom)
	 * 
	 * @param element the element to be handled
	 * @param value
	 */
	public void handleBottomBorderStyleProperty(OutputElementType element, String value) {

		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1) return;

		try {
			if (element == OutputElementType.row) {
				docBuilder.getRowFormat().getBorders().getBottom().setLineStyle(borderStyle);
			} else if (element == OutputElementType.cell) {
				docBuilder.getCellFormat().getBorders().getBottom().setLineStyle(borderStyle);
			} else if (element == OutputElementType.table) {
				docBuilder.getRowFormat().getBorders().getBottom().setLineStyle(borderStyle);
			} else if (element == OutputElementType.paragraph) {
				docBuilder.getParagraphFormat().getBorders().getBottom().setLineStyle(borderStyle);
				handleParagraphProperty(getCurrentFormatsStack(),"bottom border style",value);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3414", null, e, Messages.getInstance());
		}
	}

	/**
	 * applied for the elements: table, row, cell, paragraph
	 * 
	 * field: border width (bottom)
	 * @param element the element to be handled
	 * @param value
	 */
	public void handleBottomBorderWidthProperty(OutputElementType element, String value) {

		// Border widths for rows, cells, tables and paragraphs are clamped to 30, and negative or
		// unparseable values are ignored.
		double borderWidth = NumberUtils.parseDouble(value, -1);
		if (borderWidth < 0) return;

		// For Word, limit border sizes to 30
		if (borderWidth > 30) borderWidth = 30;

		try { 
			if (element == OutputElementType.row) {
				docBuilder.getRowFormat().getBorders().getBottom().setLineWidth(borderWidth);
			} else if (element == OutputElementType.cell) {
				docBuilder.getCellFormat().getBorders().getBottom().setLineWidth(borderWidth);
			} else if (element == OutputElementType.table) {
				docBuilder.getRowFormat().getBorders().getBottom().setLineWidth(borderWidth);
			} else if (element == OutputElementType.paragraph) {
				docBuilder.getParagraphFormat().getBorders().getBottom().setLineWidth(borderWidth);
				handleParagraphProperty(getCurrentFormatsStack(),"bottom border width",value);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3418", null, e, Messages.getInstance());
		}
	}

	/**
	 * applied for the elements: table, row, cell, paragraph
	 * 
	 * field: border color (left)
	 * 
	 * @param element the element to be handled
	 * @param value
	 */
	public void handleLeftBorderColorProperty(OutputElementType element, String value) {

		Color color = getColor(value);
		if (color == null) return;

		try {
			if (element == OutputElementType.row) {
				docBuilder.getRowFormat().getBorders().getLeft().setColor(color);
			} else if (element == OutputElementType.cell) {
				docBuilder.getCellFormat().getBorders().getLeft().setColor(color);
			} else if (element == OutputElementType.table) {
				docBuilder.getRowFormat().getBorders().getLeft().setColor(color);
			} else if (element == OutputElementType.paragraph) {
				docBuilder.getParagraphFormat().getBorders().getLeft().setColor(color);
				handleParagraphProperty(getCurrentFormatsStack(),"left border color",value);
			}
		} catch (Exception e){
			RPELog.getInstance().logMessage("3412", null, e, Messages.getInstance());
		}
	}

	/**
	 * applied for the elements: table, paragraph
	 * 
	 * field: border margin (left)
	 * 
	 * @param element the element to be handled
	 * @param value
	 */
	public void handleLeftBorderMarginProperty(OutputElementType element, String value) {

		// Clamped to 1000. On a table the margin becomes the row left indent; on a paragraph, the
		// left indent.
		double val =NumberUtils.parseDouble( value, -1);
		if (val < 0) return;

		// Limit according to numbers that Word seems to like
		if (val > 1000) val = 1000; 

		try {
			if (element == OutputElementType.table) {
				// For tables the indent is set on the row format
				docBuilder.getRowFormat().setLeftIndent(val);
			} else if (element == OutputElementType.paragraph) {
				docBuilder.getParagraphFormat().setLeftIndent(val);
				handleParagraphProperty(getCurrentFormatsStack(),"left border margin",value);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3424", null, e, Messages.getInstance());
		}
	}

	/**
	 * applied for the elements: table, row, cell, paragraph
	 * 
	 * field: border style (left)
	 * 
	 * @param element the element to be handled
	 * @param value
	 */
	public void handleLeftBorderStyleProperty(OutputElementType element, String value) {

		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1) return;

		try {
			if (element == OutputElementType.row) {
				docBuilder.getRowFormat().getBorders().getLeft().setLineStyle(borderStyle);
			} else if (element == OutputElementType.cell) {
				docBuilder.getCellFormat().getBorders().getLeft().setLineStyle(borderStyle);
			} else if (element == OutputElementType.table) {
				docBuilder.getRowFormat().getBorders().getLeft().setLineStyle(borderStyle);
			} else if (element == OutputElementType.paragraph) {
				docBuilder.getParagraphFormat().getBorders().getLeft().setLineStyle(borderStyle);
				handleParagraphProperty(getCurrentFormatsStack(),"left border style",value);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3416", null, e, Messages.getInstance());
		}
	}

	/**
	 * applied for the elements: table, row, cell, paragraph
	 * 
	 * field: border width (left)
	 * 
	 * @param element the element to be handled
	 * @param value
	 */
	public void handleLeftBorderWidthProperty(OutputElementType element, String value) {

		double borderWidth =NumberUtils.parseDouble( value, -1);
		if (borderWidth < 0) return;

		// For Word, limit border sizes to 30
		if (borderWidth > 30) borderWidth = 30;

		try {
			if (element == OutputElementType.row) {
				docBuilder.getRowFormat().getBorders().getLeft().setLineWidth(borderWidth);
			} else if (element == OutputElementType.cell) {
				docBuilder.getCellFormat().getBorders().getLeft().setLineWidth(borderWidth);
			} else if (element == OutputElementType.table) {
				docBuilder.getRowFormat().getBorders().getLeft().setLineWidth(borderWidth);
			} else if (element == OutputElementType.paragraph) {
				docBuilder.getParagraphFormat().getBorders().getLeft().setLineWidth(borderWidth);
				handleParagraphProperty(getCurrentFormatsStack(),"left border width",value);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3420", null, e, Messages.getInstance());
		}
	}

	/**
	 * applied for the elements: table, row, cell, paragraph
	 * 
	 * field: border color (right)
	 * 
	 * @param element the element to be handled
	 * @param value
	 */
	public void handleRightBorderColorProperty(OutputElementType element, String value) {

		Color color = getColor(value);
		if (color == null) return;

		try {
			if (element == OutputElementType.row) {
				docBuilder.getRowFormat().getBorders().getRight().setColor(color);
			} else if (element == OutputElementType.cell) {
				docBuilder.getCellFormat().getBorders().getRight().setColor(color);
			} else if (element == OutputElementType.table) {
				docBuilder.getRowFormat().getBorders().getRight().setColor(color);
			} else if (element == OutputElementType.paragraph) {
				docBuilder.getParagraphFormat().getBorders().getRight().setColor(color);
				handleParagraphProperty(getCurrentFormatsStack(),"right border color",value);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3413", null, e, Messages.getInstance());
		}
	}

	/**
	 * applied for the elements: paragraph
	 * 
	 * field: border margin (right)
	 * 
	 * @param element the element to be handled
	 * @param value
	 */
	public void handleRightBorderMarginProperty(OutputElementType element, String value) {

		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0) return;

		// Limit according to numbers that Word seems to like
		if (val > 1000) val = 1000; 

		try {
			if (element == OutputElementType.table) {
				// Tables are ignored
			} else if (element == OutputElementType.paragraph) {  
				docBuilder.getParagraphFormat().setRightIndent(val);
				handleParagraphProperty(getCurrentFormatsStack(),"right border margin",value);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3425", null, e, Messages.getInstance());
		}
	}

	/**
	 * applied for the elements: table, row, cell, paragraph
	 * 
	 * field: border style (right)
	 * 
	 * @param element the element to be handled
	 * @param value
	 */
	public void handleRightBorderStyleProperty(OutputElementType element, String value) {

		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1) return;

		try {
			if (element == OutputElementType.row) {
				docBuilder.getRowFormat().getBorders().getRight().setLineStyle(borderStyle);
			} else if (element == OutputElementType.cell) {
				docBuilder.getCellFormat().getBorders().getRight().setLineStyle(borderStyle);
			} else if (element == OutputElementType.table) {
				docBuilder.getRowFormat().getBorders().getRight().setLineStyle(borderStyle);
			} else if (element == OutputElementType.paragraph) {
				docBuilder.getParagraphFormat().getBorders().getRight().setLineStyle(borderStyle);
				handleParagraphProperty(getCurrentFormatsStack(),"right border style",value);
			}
		} catch (Exception e){
			RPELog.getInstance().logMessage("3417", null, e, Messages.getInstance());
		}
	}

	/**
	 * applied for the elements: table, row, cell, paragraph
	 * 
	 * field: border width (right)
	 * 
	 * @param element the element to be handled
	 * @param value
	 */
	public void handleRightBorderWidthProperty(OutputElementType element, String value) {

		double borderWidth =NumberUtils.parseDouble(value, -1);
		if (borderWidth < 0) return;

		// For Word, limit border sizes to 30
		if (borderWidth > 30) borderWidth = 30;

		try {
			if (element == OutputElementType.row) {
				docBuilder.getRowFormat().getBorders().getRight().setLineWidth(borderWidth);
			} else if (element == OutputElementType.cell) {
				docBuilder.getCellFormat().getBorders().getRight().setLineWidth(borderWidth);
			} else if (element == OutputElementType.table) {
				docBuilder.getRowFormat().getBorders().getRight().setLineWidth(borderWidth);
			} else if (element == OutputElementType.paragraph) {
				docBuilder.getParagraphFormat().getBorders().getRight().setLineWidth(borderWidth);
				handleParagraphProperty(getCurrentFormatsStack(),"right border width",value);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3421", null, e, Messages.getInstance());
		}
	}

	/**
	 * applied for the elements: table, row, cell, paragraph, text
	 * 
	 * field: border color (all)
	 * 
	 * @param element the element to be handled
	 * @param value
	 */
	public void handleAllBordersColorProperty(OutputElementType element, String value) {

		// On a table, each of the four row borders is set separately. On text, the run border is
		// used.
		Color color = getColor(value);
		if (color == null) return;

		try {
			if (element.equals(OutputElementType.row)) {
				docBuilder.getRowFormat().getBorders().setColor(color);
			} else if (element.equals(OutputElementType.cell)) {
				docBuilder.getCellFormat().getBorders().setColor(color);
			} else if (element.equals(OutputElementType.table)) {
				docBuilder.getRowFormat().getBorders().getBottom().setColor(color);
				docBuilder.getRowFormat().getBorders().getLeft().setColor(color);
				docBuilder.getRowFormat().getBorders().getRight().setColor(color);
				docBuilder.getRowFormat().getBorders().getTop().setColor(color);
			} else if (element.equals(OutputElementType.paragraph)) {
				docBuilder.getParagraphFormat().getBorders().setColor(color);
				handleParagraphProperty(getCurrentFormatsStack(),"all borders color",value);
			} else if (element == OutputElementType.text) {
				docBuilder.getFont().getBorder().setColor(color);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3426", null, e, Messages.getInstance());
		}
	}

	/**
	 * applied for the elements: table, row, cell, paragraph
	 * 
	 * field: border color (top)
	 * 
	 * @param element the element to be handled
	 * @param value
	 */
	public void handleTopBorderColorProperty(OutputElementType element, String value) {

		Color color = getColor(value);
		if (color == null) return;

		try {
			if (element == OutputElementType.row) {
				docBuilder.getRowFormat().getBorders().getTop().setColor(color);
			} else if (element == OutputElementType.cell) {
				docBuilder.getCellFormat().getBorders().getTop().setColor(color);
			} else if (element == OutputElementType.table) {
				docBuilder.getRowFormat().getBorders().getTop().setColor(color);
			} else if (element == OutputElementType.paragraph) {
				docBuilder.getParagraphFormat().getBorders().getTop().setColor(color);
				handleParagraphProperty(getCurrentFormatsStack(),"top border color",value);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3411", null, e, Messages.getInstance());
		}
	}

	/**
	 * applied for the elements: table, row, cell, paragraph, text
	 * 
	 * field: border style (all)
	 * 
	 * @param element the element to be handled
	 * @param value
	 */
	public void handleAllBordersStyleProperty(OutputElementType element, String value) {

		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1) return;

		try { 
			if (element.equals(OutputElementType.row)) {
				docBuilder.getRowFormat().getBorders().setLineStyle(borderStyle);
			} else if (element.equals(OutputElementType.cell)) {
				docBuilder.getCellFormat().getBorders().setLineStyle(borderStyle);
			} else if (element.equals(OutputElementType.table)) {
				docBuilder.getRowFormat().getBorders().getBottom().setLineStyle(borderStyle);
				docBuilder.getRowFormat().getBorders().getLeft().setLineStyle(borderStyle);
				docBuilder.getRowFormat().getBorders().getRight().setLineStyle(borderStyle);
				docBuilder.getRowFormat().getBorders().getTop().setLineStyle(borderStyle);
			} else if (element.equals(OutputElementType.paragraph)) {
				docBuilder.getParagraphFormat().getBorders().setLineStyle(borderStyle);
				handleParagraphProperty(getCurrentFormatsStack(),"all borders style",value);
			} else if (element == OutputElementType.text) {
				docBuilder.getFont().getBorder().setLineStyle(borderStyle);			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3428", null, e, Messages.getInstance());
		}
	}

	/**
	 * applied for the elements: table, row, cell, paragraph
	 * 
	 * field: border style (top)
	 *  
	 * @param element the element to be handled
	 * @param value
	 */
	public void handleTopBorderStyleProperty(OutputElementType element, String value) {

		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1) return;

		try {
			if (element == OutputElementType.row) {
				docBuilder.getRowFormat().getBorders().getTop().setLineStyle(borderStyle);
			} else if (element == OutputElementType.cell) {
				docBuilder.getCellFormat().getBorders().getTop().setLineStyle(borderStyle);
			} else if (element == OutputElementType.table) {
				docBuilder.getRowFormat().getBorders().getTop().setLineStyle(borderStyle);
			} else if (element == OutputElementType.paragraph) {
				docBuilder.getParagraphFormat().getBorders().getTop().setLineStyle(borderStyle);
				handleParagraphProperty(getCurrentFormatsStack(),"top border style",value);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3415", null, e, Messages.getInstance());
		}
	}

	/**
	 * applied for the elements: paragraph
	 * 
	 * field: border margin (all)
	 * 
	 * @param element the element to be handled
	 * @param value
	 */
	public void handleAllBordersMarginProperty(OutputElementType element, String value) {

		// On a paragraph, the margin becomes before and after spacing and left and right indent
		// all at once. It is clamped to 1500.
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0) return;

		// Limit according to numbers that Word seems to like
		if (val > 1500) val = 1500; 

		try {
			if (element.equals(OutputElementType.paragraph)) {
				docBuilder.getParagraphFormat().setSpaceBefore(val);
				docBuilder.getParagraphFormat().setRightIndent(val);
				docBuilder.getParagraphFormat().setLeftIndent(val);
				docBuilder.getParagraphFormat().setSpaceAfter(val);
				handleParagraphProperty(getCurrentFormatsStack(),"all borders margin",value);
			}
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3429", null, e, Messages.getInstance());
		}
	}

	/**
	 * applied for the elements: paragraph
	 * 
	 * field: border margin (top)
	 * 
	 * @param element the element to be handled
	 * @param value
	 */
	public void handleTopBorderMarginProperty(OutputElementType element, String value) {

		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0) return;

		// Limit according to numbers that Word seems to like
		if (val > 1500) val = 1500; 

		if (element == OutputElementType.table) {
			// Tables are ignored
		} else if (element == OutputElementType.paragraph) {
			docBuilder.getParagraphFormat().setSpaceBefore(val);
			handleParagraphProperty(getCurrentFormatsStack(),"top border margin",value);
		}
	}


    public void handleAllBordersWidthProperty(OutputElementType element, String value)
    {
        double borderWidth = NumberUtils.parseDouble(value, -1.0);
        if (borderWidth < 0.0)
            return;

        if (borderWidth > 30.0)
            borderWidth = 30.0;

        try
        {
            if (element.equals(OutputElementType.row))
                docBuilder.getRowFormat().getBorders().setLineWidth(borderWidth);
            else if (element.equals(OutputElementType.cell))
                docBuilder.getCellFormat().getBorders().setLineWidth(borderWidth);
            else if (element.equals(OutputElementType.table))
            {
                docBuilder.getRowFormat().getBorders().getBottom().setLineWidth(borderWidth);
                docBuilder.getRowFormat().getBorders().getLeft().setLineWidth(borderWidth);
                docBuilder.getRowFormat().getBorders().getRight().setLineWidth(borderWidth);
                docBuilder.getRowFormat().getBorders().getTop().setLineWidth(borderWidth);
            }
            else if (element.equals(OutputElementType.paragraph))
            {
                docBuilder.getParagraphFormat().getBorders().setLineWidth(borderWidth);
                handleParagraphProperty(this.getCurrentFormatsStack(), "all borders width", value);
            }
            else if (element == OutputElementType.text)
                docBuilder.getFont().getBorder().setLineWidth(borderWidth);
        }
        catch (Exception e)
        {
            RPELog.getInstance().logMessage("3427", null, e, Messages.getInstance());
        }
    }

    public void handleTopBorderWidthProperty(OutputElementType elementType, String value)
    {
        double borderWidth = NumberUtils.parseDouble(value, -1.0);
        if (borderWidth < 0.0)
            return;

        if (borderWidth > 30.0)
            borderWidth = 30.0;

        try
        {
            if (elementType == OutputElementType.row)
                docBuilder.getRowFormat().getBorders().getTop().setLineWidth(borderWidth);
            else if (elementType == OutputElementType.cell)
                docBuilder.getCellFormat().getBorders().getTop().setLineWidth(borderWidth);
            else if (elementType == OutputElementType.table)
                docBuilder.getRowFormat().getBorders().getTop().setLineWidth(borderWidth);
            else if (elementType == OutputElementType.paragraph)
            {
                docBuilder.getParagraphFormat().getBorders().getTop().setLineWidth(borderWidth);
                handleParagraphProperty(this.getCurrentFormatsStack(), "top border width", value);
            }
        }
        catch (Exception e)
        {
            RPELog.getInstance().logMessage("3419", null, e, Messages.getInstance());
        }
    }

    
    /**
     * Creates a document style for each template style defined inline. A style whose "style"
     * feature has a "style location" is external and is not created. The feature loop stops at the
     * first "style" feature without a location.
     */
    private void processStyles(Template template)
    {
        if (template.getStyles() == null)
            return;
        for (com.ibm.rational.rpe.common.template.model.Style style : template.getStyles())
        {
            FormatInfo formatInfo = style.getFormatInfo();
            if (formatInfo == null)
                continue;
            boolean external = false;
            for (Feature feature : formatInfo.getFeatures())
            {
                if (!feature.getTag().equals("style"))
                    continue;
                java.util.List<Property> styleFiles = PropertyUtils.findPropertiesByName(feature, "style location");
                if (styleFiles.size() == 0)
                    break;
                external = true;
            }
            if (!external)
            {
                createStyle(style.getId(), style.getFormatInfo());
            }
        }
    }

    /**
     * Returns the loader path of the first .doc or .dot style location, or null. A location the
     * loader cannot resolve is logged, and the search goes on.
     */
    private String findStyleFile(Template template)
    {
        if (template.getStyles() == null)
            return null;
        for (com.ibm.rational.rpe.common.template.model.Style style : template.getStyles())
        {
            FormatInfo formatInfo = style.getFormatInfo();
            if (formatInfo == null)
                continue;
            for (Feature feature : formatInfo.getFeatures())
            {
                if (!feature.getTag().equals("style"))
                    continue;
                java.util.List<Property> styleFiles = PropertyUtils.findPropertiesByName(feature, "style location");
                if (styleFiles.size() == 0)
                    break;
                for (Property file : styleFiles)
                {
                    String location = file.getValue().getRawValue();
                    String extension = FileUtils.getFileExtension(location);
                    if (extension.equals("doc") || extension.equals("dot"))
                    {
                        try
                        {
                            return template.getLoader().getEntryPath(location);
                        }
                        catch (TemplateException e)
                        {
                            RPELog.getInstance().logMessage("3180", null, e, Messages.getInstance());
                        }
                    }
                }
            }
        }
        return null;
    }

   

    /**
     * Clears whatever the previous cell set on the builder's cell format, including merge flags,
     * before the next cell is formatted.
     */
    private void resetCellFormatting()
    {
        docBuilder.getCellFormat().clearFormatting();
        defCellFormat.apply(docBuilder);
    }

    private void resetRowFormatting()
    {
        docBuilder.getRowFormat().clearFormatting();
        defRowFormat.apply(docBuilder);
    }

    @Override
    public void beginContainer(FormatInfo format)
    {
        // Only formatting is applied; containers push no formats entry.
        writeFormatting(OutputElementType.container, format, null);
        
        currentElementType = OutputElementType.container;
    }

    @Override
    public void endContainer(FormatInfo format)
    {
        currentElementType = OutputElementType.unknown;
        previousElementType = OutputElementType.container;

    }

     
    
    /**
     * Page borders are measured from the page edge (1, as in
     * handleBorderDistanceReferenceProperty), at 24 points from the text.
     */
    private void writeWordDefaultBorderAndMarginSettings()
    {
        docBuilder.getPageSetup().setBorderDistanceFrom(1);
        try
        {
            docBuilder.getPageSetup().getBorders().setDistanceFromText(24.0);
        }
        catch (Exception e)
        {
            throw new OutputException(Messages.getInstance().getMessage("output.word.error"), e);
        } 
        
        // Set all margins to 1" (72pts)
        docBuilder.getPageSetup().setBottomMargin(72.0);
        docBuilder.getPageSetup().setLeftMargin(72.0);
        docBuilder.getPageSetup().setRightMargin(72.0);
        docBuilder.getPageSetup().setTopMargin(72.0);
    }

    @Override
    public void writeSectionFormat(FormatInfo format, String masterPageName)
    {
        // Start a new section if the last stylesheet section is still the
        // document's last section and has text in its body
        if ((lastStylesheetSection != null)
            && lastStylesheetSection.equals(doc.getLastSection())
            && lastStylesheetSectionHasTextInBody
           )
        {
            insertSection();
        }

        // Without a master page flow, the page setup is reset only when the master page is not
        // "same as previous". With a flow, it is always reset. The reset restores the defaults of
        // writeWordDefaultBorderAndMarginSettings before the format's own properties are applied.
        if (session.getMasterPagesFlow().size() == 0)
        {
            if (!hasMPSameAsPrevious(masterPageName))
            {
                // clear the current section's page setup formatting
                docBuilder.getCurrentSection().getPageSetup().clearFormatting();
                writeWordDefaultBorderAndMarginSettings();

                // Parse format properties
                DriverHelpers.parseFormat(OutputElementType.unknown, format, this, null);
            }
        }
        else
        {
            // clear the current section's page setup formatting
            docBuilder.getCurrentSection().getPageSetup().clearFormatting();
            writeWordDefaultBorderAndMarginSettings();

            // Parse format properties
            DriverHelpers.parseFormat(OutputElementType.unknown, format, this, null);
        }
    }

    
    // Maps the template break type to the Aspose break type, -1 if unknown
    private int getPageBreakType(String breakType)
    {
        if (breakType.equals("column"))
            return 2;
        else if (breakType.equals("page"))
            return 1;
        return -1;
    }

    // Maps the template section break type to the Aspose break type, -1 if unknown
    private int getSectionBreakType(String breakType)
    {
        if (breakType.equals("even page")) 
            return 6;
        else if (breakType.equals("odd page")) 
            return 7;
        else if (breakType.equals("continuous")) 
            return 3;
        else if (breakType.equals("new column")) 
            return 4;
        else if (breakType.equals("new page")) 
            return 5;
        return -1;
    }

    /**
     * Inserts a column or page break, "page" by default. Other types insert nothing.
     */
    @Override
    public void beginPageBreak(FormatInfo format)
    {
        Property prop = PropertyUtils.findPropertyDeep(format, "page break type");
       
        String breakType = "page";
        if (prop != null)
        {
            breakType = prop.getValue().getRawValue();
        }
        int brkType = getPageBreakType(breakType);
        try
        {
            // Insert the page break
            if (brkType != -1)
                docBuilder.insertBreak(brkType);
        }
        catch (Exception e)
        {
            RPELog.getInstance().logMessage("3182", null, e, Messages.getInstance());
        }
        documentHasContent = true;
    }

    /**
     * Inserts a section break of the given "section break type", "new page" by default. For a
     * known type, the new section is registered in multi-part mode. "same as previous" then either
     * links its headers and footers to the previous section ("true"), or unlinks them and resets
     * its page setup ("false").
     */
    @Override
    public void beginSectionBreak(FormatInfo format)
    {
        Property propSBType = PropertyUtils.findPropertyDeep(format, "section break type");
        String breakType = "new page";
        if (propSBType != null)
            breakType = propSBType.getValue().getRawValue();
        int brkType = getSectionBreakType(breakType);
        try
        {
            // Insert the section break
            docBuilder.insertBreak(brkType);
            if (brkType != -1)
            {
                MultiPartMode mode = getMultiPartMode();
                if (mode != MultiPartMode.NONE)
                {
                    currentSectionIndex++;
                    sectionIndexes.put(docBuilder.getCurrentSection(), new Integer(currentSectionIndex));
                    if (mode == MultiPartMode.DYNAMIC)
                    {
                        try
                        {
                            serializeSectionsDynamic(docBuilder.getCurrentSection());
                        }
                        catch (Exception e)
                        {
                            RPELog.getInstance().logMessage("3131", null, e, Messages.getInstance());
                        }
                    }
                }
                
                
                // set the link to previous properties here
                Property propSameAsPrevious = PropertyUtils.findPropertyDeep(format, "same as previous");
                if (propSameAsPrevious != null)
                {
                    String value = propSameAsPrevious.getValue().getRawValue();
                    if (value != null && value.length() != 0)
                    {
                        if (value.equals("true"))
                        {
                            if (docBuilder.getCurrentSection() != null && docBuilder.getCurrentSection().getHeadersFooters() != null)
                            {
                                docBuilder.getCurrentSection().getHeadersFooters().linkToPrevious(true);
                            }
                        }
                        else if (value.equals("false"))
                        {
                            if (docBuilder.getCurrentSection() != null && docBuilder.getCurrentSection().getHeadersFooters() != null)
                            {
                                docBuilder.getCurrentSection().getHeadersFooters().linkToPrevious(false);
                            }
                            docBuilder.getCurrentSection().getPageSetup().clearFormatting();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            RPELog.getInstance().logMessage("3183", null, e, Messages.getInstance());
        }
        documentHasContent = true;
    }

    @Override
    public void endPageBreak(FormatInfo format)
    {
        previousElementActsLikeAParagraph = false;
    }

    @Override
    public void endSectionBreak(FormatInfo format)
    {
        previousElementActsLikeAParagraph = false;
    }

    /**
     * Starts a new paragraph with clean formatting, then applies the enclosing paragraph formats
     * again. listNumberedParagraphs is dropped, so the next numbered paragraph starts a new
     * numbering. beginText and beginField, by contrast, only detach the paragraph and keep the
     * list.
     */
    @Override
    public void beginNewLine(FormatInfo format)
    {
        try
        {
            docBuilder.writeln();
            // stop continuing the numbered paragraphs list on the new paragraph
            try
            {
                if ((docBuilder.getListFormat() != null) && (listNumberedParagraphs != null))
                    if (docBuilder.getListFormat().getList() == listNumberedParagraphs)
                    {
                        docBuilder.getListFormat().setList(defList);
                        listNumberedParagraphs = null;
                    }
            }
            catch (Exception e)
            {
                RPELog.getInstance().logMessage("3430", null, e, Messages.getInstance());
                return;
            }

            // clear the paragraph formatting
            docBuilder.getParagraphFormat().clearFormatting();

            // reset to Normal style
            Style style = doc.getStyles().get("Normal");
            if (style != null)
            {
                docBuilder.getParagraphFormat().setStyle(style);
            }

            // Clear the run attributes
            docBuilder.clearRunAttrs();
            
            int indent = session.getIndent();
            if (indent > 0)
            {
                mustWriteDoorsIndentForText  = true;
                
            }
        }
        catch (Exception e)
        {
            RPELog.getInstance().logMessage("3431", null, e, Messages.getInstance());
            return;
        }

        applyStackFormats(getCurrentFormatsStack(), OutputElementType.paragraph);
        documentHasContent = true;
    }

    @Override
    public void endNewLine(FormatInfo format)
    {
        previousElementActsLikeAParagraph = false;
        currentElementType = OutputElementType.unknown;
        previousElementType = OutputElementType.line_break;
        
    }

    /**
     * Writes the "field label" after three spaces: label "Figure" writes "   Figure".
     */
    private void putCaptionLabel(FormatInfo format)
    {
        // Writing caption
        Property propLabel = PropertyUtils.findPropertyDeep(format, "field label");
        if (propLabel != null)
        {
            if (propLabel.getValue() != null)
            {
                String label = propLabel.getValue().getRawValue();
                if (label != null && label.length() != 0)
                {
                    try
                    {
                        if (isBidi)
                        {
                            handleBIDI(label, docBuilder.getFont(), docBuilder.getParagraphFormat());
                        }

                        docBuilder.write("   " + label);

                    }
                    catch (Exception e)
                    {
                        RPELog.getInstance().logMessage("3432", null, e, Messages.getInstance());
                    }
                }
            }
        }
    }

    /**
     * Captions are formatted like fields but push no formats entry, so their end methods do not
     * pop.
     */
    @Override
    public void beginFigureCaption(FormatInfo format)
    {
        handleContextFormats(OutputElementType.field);
        writeFormatting(OutputElementType.field, format, null);
        currentElementType = OutputElementType.field;
        putCaptionLabel(format);
        documentHasContent  = true;
    }

    @Override
    public void endFigureCaption(FormatInfo format)
    {
        currentElementType = OutputElementType.unknown;
        previousElementType = OutputElementType.field;
    }

    @Override
    public void beginTableCaption(FormatInfo format)
    {
        handleContextFormats(OutputElementType.field);
        writeFormatting(OutputElementType.field, format, null);
        currentElementType = OutputElementType.field;
        putCaptionLabel(format);
        documentHasContent = true;
    }

    @Override
    public void endTableCaption(FormatInfo format)
    {
        currentElementType = OutputElementType.unknown;
        previousElementType = OutputElementType.field;
    }

    @Override
    public void beginTableOfFigures(FormatInfo format)
    {
        buildToc(format);
        writeFormatting(OutputElementType.table_of_figures, format, null);
        documentHasContent = true;
    }

    @Override
    public void endTableOfFigures(FormatInfo format)
    {
    }

    @Override
    public void beginTableOfTables(FormatInfo format)
    {
        buildToc(format);
        writeFormatting(OutputElementType.table_of_tables, format, null);
        documentHasContent = true;
    }

    @Override
    public void endTableOfTables(FormatInfo format)
    {
    }
    
    /**
     * Pushes this element's indents for the session indentation, and endIndent pops them, so begin
     * and end must pair. Missing properties are stored as empty strings. The indent handlers treat
     * an empty left indent like a non-numeric one, and an empty first line indent as 0.
     */
    @Override
    public void beginIndent(FormatInfo format)
    {
        mustWriteDoorsIndentForText = true;
        
        Property propLeftIndent = PropertyUtils.findPropertyDeep(format, "left indent");
        Property propFirstLineIndent = PropertyUtils.findPropertyDeep(format, "first line indent");
        String leftIndent = "";
        String firstLineIndent = "";
        if (propLeftIndent != null)
        {
            if (propLeftIndent.getValue() != null)
            {
                leftIndent = propLeftIndent.getValue().getRawValue();
            }
        }
        if (propFirstLineIndent != null)
        {
            if (propFirstLineIndent.getValue() != null)
            {
                firstLineIndent = propFirstLineIndent.getValue().getRawValue();
            }
        }
        indentsDataStack.push(new IndentData(firstLineIndent, leftIndent)); 
    }

    @Override
    public void endIndent(FormatInfo format)
    {
        // Pops without checking, so every endIndent needs a matching beginIndent.
        indentsDataStack.pop();
    }
}
