/*
 * Turns a stream of begin/put/end calls into HTML. Element calls become StAX writes to the current
 * Frame, which is a temporary file. Formats become generated CSS classes, buffered in two
 * temporary CSS files that finalizeSession merges into a stylesheet beside the output. Regions get
 * frames of their own, and so do the tables of contents, figures and tables when split is off; an
 * empty RPE_FRAME element marks where such a frame belongs, and createFinalTempFile inlines those
 * frames recursively. With split on, breaks start new pages; at the end the pages are merged,
 * copied into folders, and a script-driven core page plus links.js is written to the output path.
 * setOutput must run before initializeSession, then startDocument, the element calls, and finally
 * finalizeSession.
 */
package com.ibm.rational.rpe.engine.output.driver.html;

import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.api.TemplateException;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.Style;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.FeatureUtils;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.URLDataProvider;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.DriverCommands;
import com.ibm.rational.rpe.engine.output.driver.DriverHelpers;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.driver.StyleManager;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Implement a driver to generate an HTML file.
 */
public class HtmlDriver implements IOutputDriver
{
	/**
	 * Selects how handleSplitPoint replays the open element stack: INSERTSECTION passes false as
	 * the last flag to driverCommands.handleElementsStack, while SECTIONBREAK and PAGEBREAK pass
	 * true.
	 */
	private enum SplitPointCases
	{SECTIONBREAK, PAGEBREAK, INSERTSECTION}

	/* CSS Handling */

	private Writer cssWriter = null;

	/**
	 * Writer over cssFileDefaultStyles that receives the generated "…DeffCell" classes.
	 * handleCssTempFiles copies it into cssWriter ahead of the template styles, and the HTML never
	 * links it directly.
	 */
	private Writer cssWriterDefaultStyles = null;

	/**
	 * Writer over cssFileTemplateStyles that receives every generated class and all declarations
	 * from the handle*Property methods. Those handlers therefore only yield valid CSS when the
	 * caller has written ".name {" first and createStyle appends the closing "}".
	 */
	private Writer cssWriterTemplateStyles = null;

	/**
	 * Opened only in split mode by createLinksCss, and only when at least one internal hyperlink
	 * was recorded; writeHyperlinksJS closes it again at its end.
	 */
	private Writer linksJSWriter = null;

	/**
	 * Kept as file handles so handleCssTempFiles can read both files back after closing their
	 * writers, and then delete them.
	 */
	File cssFileDefaultStyles = null;

	File cssFileTemplateStyles = null;

	/**
	 * One shared generator for getTempName; two calls in the same millisecond would otherwise
	 * produce the same name.
	 */
	private static final Random random = new Random();

	/**
	 * Return a temporary file name.
	 * 
	 * @return A temporary file name
	 */
	private String getTempName()
	{
		// Yields names such as "<millis>_-1234567"; the random part may be negative, so a minus
		// sign can appear. Used for split folder names, the keys of the TOC, TOF and TOT frames,
		// and hyperlink ids, so when calls share a millisecond, uniqueness rests on the random
		// part.
		return System.currentTimeMillis() + "_" + random.nextInt();
	}

	/**
	 * Init the array index content with 0. Will be used for number in title.
	 */
	private void initHeadingNumberingArray()
	{
		// Fills ten zeros, with index 0 holding the level-1 counter, which caps numbered headings
		// at level 10. It appends rather than resets, so it suits only the single call in
		// initializeSession.
		for (int i = 1; i <= 10; i++)
		{
			headingNumberingArray.add(0);
		}

	}


	/**
	 * Cleared by beginCell, beginRow, beginTable and their end counterparts when the current or an
	 * enclosing cell lies inside a merged group without being its first cell. canWriteToFile then
	 * drops every write, so covered cells produce no HTML at all.
	 */
	private boolean canWrite = true;

	/**
	 * Together with isInFooterSection, makes canWriteToFile reject every HTML write between
	 * beginPageHeader/endPageHeader and beginPageFooter/endPageFooter, so page headers and footers
	 * are left out of the output.
	 */
	private boolean isInHeaderSection = false;

	private boolean isInFooterSection = false;

	/**
	 * Maps each format already turned into CSS to its element tag and class string.
	 * processStyleFormatting first tries a direct get, then getEquivalentClass, which compares
	 * with FeatureUtils.compare, so equal formats share one class instead of producing duplicates.
	 */
	private Map<Feature, ElementStyle> stylesUsed = new HashMap<Feature, ElementStyle>();

	/**
	 * A single counter for all element types, so generated names stay unique across the document.
	 * A number is consumed even when processStyleFormatting ends up not writing the new class.
	 */
	private int classNumber = 0;

	/**
	 * Last TOC id handed out. getNextTocItemId increments it and returns "#n", and
	 * setTocTagsInHtmlFile reads it back as the bare anchor name n. A link and its target
	 * therefore only match when no other id is taken between those two calls.
	 */
	private int tocItemId = 0;

	/**
	 * Heading style names that feed the table of contents, stored as "1" to "n" by
	 * registerTOCStyles; isTocStyle compares a normalized style name against this list.
	 */
	private ArrayList<String> tocStyleNames = new ArrayList<String>();

	/**
	 * Maps an original image path to its path relative to outputDir, so an image used several
	 * times is copied into the img folder only once.
	 */
	private Map<String, String> usedImages = new HashMap<String, String>();

	// Handling of frames
	private Map<String, Frame> framesMap = new HashMap<String, Frame>();

	/**
	 * Marker for an unset value. putHyperlink and putIncludeFile skip a path equal to it, and
	 * handleProperty skips values equal to it ignoring case.
	 */
	private String ALTAIR_NONE_VALUE = "";

	/**
	 * Template of the current startDocument call. prepareImage needs its loader for "resources"
	 * paths, and beginRegion and putBookmark match session data against it.
	 */
	private Template template = null;

	/**
	 * Frame that collects the table of contents list. startDocument creates it only when split is
	 * off, so in split mode it stays null; every TOC write is guarded by !split, and the entries
	 * go to tocItems instead. tof and tot below follow the same rule.
	 */
	private Frame toc = null;

	private Frame tof = null;

	private Frame tot = null;

	private RPEOutput output = null;

	/**
	 * Final HTML path from the "path" property. setOutput appends ".htm" when it has no extension,
	 * and in split mode the core page is copied here.
	 */
	private String outpath = null;

	/**
	 * Directory of outpath. It receives the merged stylesheet, a copied user stylesheet, the img
	 * folder, the script files, links.js and the split page folders.
	 */
	private String outputDir = null;

	/**
	 * Extra stylesheet linked from every page besides cssName. After processStyleFile it holds
	 * only the file name, because the file has been copied into outputDir.
	 */
	private String stylesheet = null;

	/**
	 * File name of the merged stylesheet inside outputDir, e.g. "report.css" for "report.htm", or
	 * with a millisecond suffix when that file already exists.
	 */
	private String cssName = null;

	private String linksJSFileName = "links.js";

	/**
	 * Name of the JavaScript object written to links.js. putHyperlink embeds it in split-mode
	 * hrefs as linksJSMapVar["id"], so both places must use the same name.
	 */
	private String linksJSMapVar = "linksJSMapVar";

	/**
	 * Replacement for spaces in style names used as CSS classes; since it is empty, "Heading 1"
	 * becomes class "Heading1".
	 */
	private String whiteSpaceSubstitute = "";

	/**
	 * Session of the current run; table positions, merge data, region context, captions and
	 * heading offset are all read from it.
	 */
	private OutputSession session = null;

	/**
	 * True while a TOC paragraph is open: its anchor in the current frame is still open, and
	 * without split so are the li and a in the toc frame. Every element that cannot sit inside
	 * that paragraph closes them first and clears the flag, and endParagraph does the same.
	 */
	private boolean paragraphIsTocItemAndMustBeHandled = false;

	/**
	 * Set by beginText for a TOC style and consumed by the next putText, which builds the TOC
	 * entry from the text and then clears it.
	 */
	private boolean textIsTocItem = false;

	private boolean numberedParagraphListIsWritten = false;

	/**
	 * Nesting depth of lists, raised by beginList and lowered by endList.
	 */
	private int listLevel = 0;

	/**
	 * From the "numbered headings" output property. When true, heading paragraphs without an
	 * explicit "level number" are numbered by their heading level.
	 */
	private boolean headingsMustBeNumbered = false;

	// This array will contain the number of heading to numbered.
	// For example {1,0,0,0} will generate a heading of 1. for h1 level
	// {1,2,0,0} for h2 + 1.2 and so on.
	// Max indentation for numbered heading is set to 10
	// To empty content just set all values to 0
	private ArrayList<Integer> headingNumberingArray = new ArrayList<Integer>();

	/**
	 * Buffer for declarations that belong to a table's default cell class. The cell border
	 * handlers and handleDefaultCellAlignmentProperty fill it while a format is parsed, and
	 * handleDefaultCellStyle turns it into a class and empties it.
	 */
	private CssSubclass cssDefCellStyleSubclass = new CssSubclass();

	/**
	 * Per table number, the class name that carries each column's width. beginCell allocates one
	 * class per column so all cells of that column share it, and endTable writes its width rule.
	 */
	private Map<Integer, Map<Integer, String>> tableWidthMap = new HashMap<Integer, Map<Integer, String>>();

	/**
	 * Per table number, the default cell classes that beginTable found for the table's own
	 * classes; beginCell puts them first in each cell's class attribute.
	 */
	private Map<Integer, List<String>> tableDefaultCellMap = new HashMap<Integer, List<String>>();

	/**
	 * Maps a table or style class to its "…DeffCell" class; handleDefaultCellStyle records it and
	 * beginTable reads it.
	 */
	private Map<String, String> tableDefaultFormatMap = new HashMap<String, String>();

	/**
	 * Class given to TOC links and number spans; an empty value means no class attribute. writeTOC
	 * also uses it for all four menus of the split core page.
	 */
	private String tocClassName = "";

	private String totClassName = "";

	private String tofClassName = "";

	/**
	 * Created in initializeSession, so no frame can be created before that call.
	 */
	private XMLOutputFactory xmlOutputFactory = null;

	/**
	 * Created by createFinalTempFile and reused by writeFrameContentInFinalDocument, which
	 * therefore only works during a createFinalTempFile call.
	 */
	private XMLInputFactory xmlInputFactory = null;

	/**
	 * Writer of the current main file. handleSplitPoint closes it and createMainFrame replaces it,
	 * so it always belongs to the most recent split page.
	 */
	private XMLStreamWriter mainXmlWriter = null;

	private OutputStream mainOutputStream = null;

	/**
	 * Writer of the split-mode core page. createCore creates it, and only writeCore fills it,
	 * during finalizeSession.
	 */
	private XMLStreamWriter coreXmlWriter = null;

	private OutputStream coreOutputStream = null;

	/**
	 * Frame that receives all content writes. setTargetRegion and endPageFooter set it, each split
	 * point moves it to the new main frame, and finalizeSession forces it back to mainFrame.
	 */
	private Frame currentFrame = null;

	private Frame mainFrame = null;

	/**
	 * Name of the empty placeholder element left where another frame's content must be inlined.
	 * Its attribute values are framesMap keys, and the merge step drops the element itself.
	 */
	private String RPE_FRAME = "RPE_FRAME";

	/**
	 * Attribute names used on placeholders. Only KEY_TOC_NAME gets special handling, being skipped
	 * in split mode; the value of any other attribute is simply looked up in framesMap.
	 */
	private String KEY_TOC_NAME = "KEY_TOC_NAME";

	private String KEY_TOF_NAME = "KEY_TOF_NAME";

	private String KEY_TOT_NAME = "KEY_TOT_NAME";

	private String KEY_REGION_NAME = "KEY_REGION_NAME";

	/**
	 * Element ids of the core page's tab bar and submenu container, shared by writeCore, the
	 * generated menu CSS and the menu script.
	 */
	private String MAINMENUID = "mainMenu";

	private String SUBMENUID = "submenu";

	/**
	 * Temporary path of the current main file, replaced at each split point; deleteSourceFiles
	 * removes the last one.
	 */
	private String mainOutputPath = "";

	private String coreOutputPath = "";

	/**
	 * From the "split" output property; only an exact "true" or "false", ignoring case, changes
	 * it.
	 */
	private boolean split = false;

	/**
	 * Split pages are copied into a fresh folder whenever the running file count reaches a
	 * multiple of this value. Set from "max files per folder", with 500 as the default.
	 */
	private int maxFilesPerFolder = 500;


	/**
	 * Used at split points to replay the element stack of the body zone around the page change.
	 */
	private DriverCommands driverCommands = new DriverCommands();

	/**
	 * List allowing to check solve frames issues.
	 */
	private List<Frame> unsolvedSplitFrames = new ArrayList<Frame>();

	/**
	 * Script file path
	 */
	private String scriptFilePath = "";

	/**
	 * Script CSS file path
	 */
	private String scriptCssFilePath = "";

	/**
	 * Passed to writeEntityRef, which writes it as "&#160;". setTocItemInTocFile writes two of
	 * these per level above 1 to indent TOC entries.
	 */
	private String SPACE = "#160";

	/**
	 * Built in setOutput from the username, password and cookies properties; used only to fetch a
	 * stylesheet that is not a local file.
	 */
	private Credential credential = null;

	/**
	 * Menu entries for the split core page. TOC entries go here, figure and table captions go to
	 * tofItems and totItems (also whenever those frames are missing), and tFileItems holds one
	 * entry per split page.
	 */
	private List<Item> tocItems = new ArrayList<Item>();

	private List<Item> tofItems = new ArrayList<Item>();

	private List<Item> totItems = new ArrayList<Item>();

	/**
	 * The first entry is the first page, which the core page's onLoad loads; beginPageBreak,
	 * beginSectionBreak and insertSection add one entry per new page.
	 */
	private List<Item> tFileItems = new ArrayList<Item>();

	/* Content of an item in the collapsible menu */
	private class Item
	{
		/**
		 * "#n" link target inside the page, or empty for whole-page entries. writeTOC then passes
		 * a null anchor, and replacePaths labels such entries with their path.
		 */
		private String anchor = "";
		/**
		 * Text shown in the menu. For TOC entries, handleTocItem appends the label after any
		 * numbering prefix.
		 */
		private String content = "";
		/**
		 * File that holds the target. It starts as a temporary frame path, becomes a merged file
		 * path in solveFinalSplitFiles, and finally a path relative to outputDir in
		 * handleSolvedSplitFiles.
		 */
		private String containerFilePath = "";
		// the anchor corresponds to the ID of the TOC item
		public Item(String tocId, String containerFilePath)
		{
			this.anchor = tocId;
			this.containerFilePath = containerFilePath;
		}
	}

	/**
	 * Collects text-decoration values across the underline, overline and strikethrough handlers so
	 * writeSpecialProperties can emit one combined declaration, e.g. "text-decoration : underline
	 * line-through". createStyle clears it before and after each style.
	 */
	private Map<String, String> specialProperties = new HashMap<String, String>();

	/**
	 * Split-mode internal links keyed by a generated id. writeHyperlinksJS writes the id-to-file
	 * pairs to links.js so the page script can load the file that holds the target bookmark.
	 */
	private Map<String, HyperlinkObj> hyperlinkObjects = new HashMap<String, HyperlinkObj>();

	/**
	 * associatedFilePath starts empty. It is filled from the matching bookmark, either at once in
	 * putHyperlink or later in fillHyperlinkAssociatedFiles, and changeHyperlinkReferences then
	 * rewrites it as files are merged and moved.
	 */
	private class HyperlinkObj
	{
		private String associatedFilePath = "";
		private String anchor = "";
		public HyperlinkObj(String anchor)
		{
			this.anchor = anchor;
		}
	}

	/**
	 * Bookmarks written in split mode, each with the frame file it landed in; getBookmarkFilePath
	 * searches them when a later hyperlink targets one.
	 */
	private List<BookmarkObj> bookmarkObjects = new ArrayList<BookmarkObj>();

	private class BookmarkObj
	{
		private String associatedFilePath = "";
		private String anchor = "";
		public BookmarkObj(String anchor)
		{
			this.anchor = anchor;
		}
	}

	/* Content of a subclass in css file */
	private class CssSubclass
	{
		/**
		 * Accumulated declarations, each preceded by CRLF and ending with ";".
		 */
		String content = "";
	}

	/**
	 * Keeps the element name in a mutable field so processStyleFormatting can change it, e.g. from
	 * "p" to "h2", before the caller writes the start tag.
	 */
	private class Tag
	{
		String name = null;
		public Tag(String name)
		{
			this.name = name;
		}
	}

	/**
	 * A fresh instance is made for each createStyle call. The border style and width handlers mark
	 * each side so handleBorders can supply the missing half; the handlers check for null because
	 * it is unset before the first createStyle.
	 */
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

	/**
	 * One StAX writer over its own temporary file. Frames from createFrame start with a "root"
	 * element so the file parses as XML when inlined; main frames start with "html" instead.
	 */
	private class Frame
	{
		private XMLStreamWriter xmlWriter = null;

		private OutputStream outputStream = null;

		/**
		 * Temporary path, which also serves as the key that ties menu items, hyperlinks and
		 * bookmarks to this frame until files are merged and moved.
		 */
		private String filePath = "";

		// the toc frames placed somewhere in the main frame sometimes..we must know
		// it
		private boolean hasRegions = false;

		/**
		 * Paths of region frames whose placeholders were written into this frame.
		 * solveFinalSplitFiles redirects TOC entries that point into those regions to the merged
		 * file.
		 */
		private List<String> regionsFiles = new ArrayList<String>();

		public Frame(XMLStreamWriter xmlWriter, OutputStream outputStream, String filePath)
		{
			this.xmlWriter = xmlWriter;
			this.outputStream = outputStream;
			this.filePath = filePath;
		}
	}

	/**
	 * Opens the temporary file and writer for the split-mode core page; if either cannot be
	 * opened, an OutputException aborts the run.
	 */
	private void createCore(){
		coreOutputPath = FileUtils.getTempFileName("tpe");

		try {
			coreOutputStream = new FileOutputStream(coreOutputPath);
		} catch (FileNotFoundException e) {
			throw new OutputException(Messages.getInstance().getMessage("output.html.error.file_not_found", new String[]{coreOutputPath}), e);
		}

		if (coreOutputStream != null)
			try {
				coreXmlWriter = xmlOutputFactory.createXMLStreamWriter(coreOutputStream, "UTF-8");
			} catch (XMLStreamException e) {
				throw new OutputException(Messages.getInstance().getMessage("output.html.error.create_stream"), e);
			}
	}

	/**
	 * setOutput must have run first, because split, outputDir and outpath are read here. Opens the
	 * main file with html, head and body, and in split mode also the core writer.
	 */
	public void initializeSession(OutputSession session)
	{
		this.session = session;

		//If split mode property must be taken into account
		if(this.split)
		{
			//Copy of script files into output folder
			//Getting path of the two scripts
			try
			{
				// If the product home lookup fails, the path stays empty, and writeCore then
				// embeds the menu script itself instead of linking script.js.
				this.scriptFilePath = new File(AppUtils.getProductHome(), "utils" + File.separator +"html" + File.separator +"script.js").getAbsolutePath();
			}
			catch (RPEException e)
			{
				RPELog.getInstance().logMessage("3229", new String[]{"script.js"}, e, Messages.getInstance());
			}

			try
			{
				this.scriptCssFilePath = new File(AppUtils.getProductHome(), "utils" + File.separator +"html" + File.separator +"script.css").getAbsolutePath();
			}
			catch (RPEException e)
			{
				RPELog.getInstance().logMessage("3230", new String[]{"script.css"}, e, Messages.getInstance());
			}

			//Copying the scripts in the output folder
			try
			{
				// Copy failures are only logged; the path fields stay set, so writeCore still
				// links script.js and script.css.
				FileUtils.copyFile(this.scriptFilePath, this.outputDir + File.separator + "script.js");
			}
			catch (IOException e)
			{
				RPELog.getInstance().logMessage("3050", new String[]{this.scriptFilePath, this.outputDir + File.separator + "script.js"}, e, Messages.getInstance());
			}
			try
			{
				FileUtils.copyFile(this.scriptCssFilePath, this.outputDir + File.separator + "script.css");
			}
			catch(IOException e1)
			{
				RPELog.getInstance().logMessage("3051", new String[]{this.scriptCssFilePath, this.outputDir + File.separator + "script.css"}, e1, Messages.getInstance());
			}
		}
		//Getting standard java stax factory instances
		this.xmlOutputFactory = XMLOutputFactory.newInstance();

		// initialize heading number array
		initHeadingNumberingArray();

		// The stylesheet name must be fixed before any head is written, because writeStylesheets
		// uses cssName.
		createMainCss();
		createTempCssFiles();
		createMainFrame();
		currentFrame = mainFrame;

		// In split mode the first main file is the first page: it joins the pages to merge and
		// becomes the first Files entry, which the core page loads on start.
		if(split){
			createCore();
			unsolvedSplitFrames.add(mainFrame);
			Item tFileItem = new Item("", currentFrame.filePath);
			tFileItems.add(tFileItem);
		}
		//Always start with <html...>
		writeStartElement(currentFrame.xmlWriter, "html");
		// Split pages end up one folder below outputDir, so their head links the stylesheets with
		// a "../" prefix.
		if(split){
			writeHeadContent(false);
		}else{
			writeHeadContent(true);
		}
		//Always start with <body>
		writeStartElement(currentFrame.xmlWriter, "body");
	}

	/**
	 * Unlike createFrame, writes no root element; initializeSession and handleSplitPoint write
	 * html next.
	 */
	private void createMainFrame(){
		// create main frame accessiblity
		mainOutputPath = FileUtils.getTempFileName("tpe");

		try
		{
			mainOutputStream = new FileOutputStream(mainOutputPath);
		} catch (FileNotFoundException e1)
		{
			throw new OutputException(Messages.getInstance().getMessage("output.html.error.file_not_found", new String[]{mainOutputPath}), e1);
		}
		if (mainOutputStream != null)
			try {
				mainXmlWriter = xmlOutputFactory.createXMLStreamWriter(mainOutputStream, "UTF-8");
			} catch (XMLStreamException e) {
				throw new OutputException(Messages.getInstance().getMessage("output.html.error.create_stream"), e);
			}
		mainFrame = new Frame(mainXmlWriter, mainOutputStream, mainOutputPath);
	}

	/**
	 * Closes all open lists and files, then assembles the output. The order matters: frames must
	 * be closed before they are read back, and paths must be rewritten before menus and links.js
	 * are written.
	 */
	public void finalizeSession()
	{
		currentFrame = mainFrame;
		// Close the ul opened by startToc, startTof and startTot; each call does nothing when its
		// frame is null, as in split mode.
		endToc();
		endTof();
		endTot();

		//Close <body> and <html>
		writeEndElement(currentFrame.xmlWriter);
		// Closes body and then html of the main file, which in split mode is the last page.
		writeEndElement(currentFrame.xmlWriter);

		// Writes the end of each frame's root element and closes every file so createFinalTempFile
		// can parse them.
		closeSourceFiles();
		// Merges the default and template class files into cssWriter; in split mode the stylesheet
		// stays open until after writeCore.
		handleCssTempFiles();
		if(!split)
		{
			closeCss();
		}

		if(split)
		{
			// Pages that hold regions are first merged into new files. Every page is then copied
			// into outputDir, and menu and link paths are rewritten to relative ones.
			List<File> solvedSplitFiles = solveFinalSplitFiles();
			handleSolvedSplitFiles(solvedSplitFiles);
			// Must follow handleSolvedSplitFiles so the map holds the final relative paths.
			writeHyperlinksJS();
			writeCore();
			closeCss();
			closeCore();
			// The core page becomes the file at outpath, while the pages live in folders beside
			// it.
			copyCoreAsMainInOutput();
			// Both deletes are needed because merged pages are new temporary files. For pages
			// without regions both lists hold the same path, so the second delete finds nothing.
			deleteUnsolvedSplitFiles(unsolvedSplitFrames);
			deleteSolvedSplitFiles(solvedSplitFiles);
			try
			{
				new File(coreOutputPath).delete();
			}
			catch (SecurityException e)
			{
				RPELog.getInstance().logMessage("3233", new String[]{coreOutputPath}, e, Messages.getInstance());
			}
		}
		else
		{
			// Without split, the main file is streamed with every frame placeholder replaced by
			// that frame's content, and the result is copied to outpath.
			File fileFinalTemp = createFinalTempFile(mainOutputPath);
			copyFinalTempToOutputTarget(fileFinalTemp);
			try
			{
				fileFinalTemp.delete();
			}
			catch (SecurityException e)
			{
				RPELog.getInstance().logMessage("3234", new String[]{mainOutputPath}, e, Messages.getInstance());
			}
		}
		// Removes the last main temporary file and every frame file made by createFrame.
		deleteSourceFiles();
	}

	/**
	 * create links js file
	 */
	private void createLinksCss(){
		// Creates links.js in outputDir. A failure is logged and leaves linksJSWriter null, which
		// writeHyperlinksJS checks.
		File linksCssFile = new File(outputDir, this.linksJSFileName);
		try {
			linksJSWriter = new OutputStreamWriter(new FileOutputStream(linksCssFile), Charset.forName("UTF-8"));
		} catch (FileNotFoundException e) {
			RPELog.getInstance().logMessage("3235", new String[]{outputDir + "\\" + linksJSFileName}, e, Messages.getInstance());
		}
	}

	/**
	 * write all hyperlinks objects as a map in a js file located at root of output folder.
	 */
	private void writeHyperlinksJS(){
		// Nothing is written when no split-mode internal link exists.
		if(this.hyperlinkObjects.size()>0){
			createLinksCss();
			try {
				if(linksJSWriter != null){
					linksJSWriter.write("var " + linksJSMapVar + " = {");
					HyperlinkObj hyperlinkObj = null;
					String bookMarkId = "";
					// loop on all hyperlinks and print them to the JS file
					int i = 0;
					// i counts entries so the separating comma is left off the last pair; two
					// entries give var linksJSMapVar = {"id1":"path1",CRLF"id2":"path2"};
					for (Map.Entry<String, HyperlinkObj> entry : hyperlinkObjects.entrySet()) {
					    i++;
					    hyperlinkObj = entry.getValue();
					    bookMarkId = entry.getKey();
					    if(i != hyperlinkObjects.size()){
					    	linksJSWriter.write("\"" + bookMarkId + "\":\"" + hyperlinkObj.associatedFilePath + "\"," + "\r\n");
					    }else{
					    	linksJSWriter.write("\"" + bookMarkId + "\":\"" + hyperlinkObj.associatedFilePath + "\"");
					    }
					}
					linksJSWriter.write("};");

				}
			} catch (IOException e) {
				RPELog.getInstance().logMessage("3236", null, e, Messages.getInstance());
			}
			if(linksJSWriter != null){
				try {
					linksJSWriter.flush();
					linksJSWriter.close();
				} catch (IOException e) {
					RPELog.getInstance().logMessage("3237", null, e, Messages.getInstance());
				}
			}
		}
	}

	private void writeCore()
	{
		// The core page is built in one pass once all pages are final: a head with meta,
		// stylesheet, scripts and menu CSS, then the tab bar, the four submenus and an empty
		// main_div.
		writeStartElement(coreXmlWriter, "html");
		writeStartElement(coreXmlWriter, "head");

		writeMeta(coreXmlWriter);
		writeStylesheets(coreXmlWriter, true);

		//If scripts were copied we add them else we put personnalized script
		if(this.scriptFilePath.length() != 0)
		{
			// Links the script.js copied by initializeSession; the inline version from
			// writeScriptForMenu is used only when that path could not be determined.
			writeStartElement(coreXmlWriter, "script");
			writeAttribute(coreXmlWriter, "language", "javascript");
			writeAttribute(coreXmlWriter, "src", "script.js");
			writeEndElement(coreXmlWriter);
		}
		else
		{
			writeScriptForMenu(coreXmlWriter, MAINMENUID, SUBMENUID);
		}

		//Link to links.js
		writeStartElement(coreXmlWriter, "script");
		// Loads the map of internal link targets written by writeHyperlinksJS.
		writeAttribute(coreXmlWriter, "language", "javascript");
		writeAttribute(coreXmlWriter, "src", "links.js");
		writeEndElement(coreXmlWriter);


		//If css was copied we add it else create it in the core
		if(this.scriptCssFilePath.length() != 0)
		{
			// script.css is linked when its path is known; otherwise writeCoreClassesInCss writes
			// the menu rules into the template styles.
			writeStartElement(coreXmlWriter, "link");
			writeAttribute(coreXmlWriter, "rel", "stylesheet");
			writeAttribute(coreXmlWriter, "type", "text/css");
			writeAttribute(coreXmlWriter, "href", "script.css");
			writeEndElement(coreXmlWriter);
		}
		else
		{
			writeCoreClassesInCss(MAINMENUID, SUBMENUID);
		}

		writeEndElement(coreXmlWriter);

		writeStartElement(coreXmlWriter, "body");
		// Loads the first page into main_div and starts the menu. With no file entries no onLoad
		// is written, so initMenu does not run.
		if(tFileItems.size() > 0 ){
			writeAttribute(coreXmlWriter,"onLoad" ,"javascript:initMenu();loadFile('"+tFileItems.get(0).containerFilePath+"', null)");
		}
		
		//Write main menu (TOC/TOF/...)
		writeStartElement(coreXmlWriter, "div");
		// Holds the tab anchors. initMenu numbers them mainMenuItem1 to 4 and shows submenu_n for
		// tab n, so the anchor order must match the submenu divs below.
		writeAttribute(coreXmlWriter, "id", MAINMENUID);
		writeMainMenu();
		writeEndElement(coreXmlWriter);

		//Write all submenus TOC, TOF, TOT, FILES
		writeStartElement(coreXmlWriter, "div");
		// Holds the four lists; the script finds them as submenu_1, submenu_2 and so on, counting
		// up from 1 until an id is missing.
		writeAttribute(coreXmlWriter, "id", SUBMENUID);
		writeAttribute(coreXmlWriter, "style", "float:left");

		//TOC
		writeStartElement(coreXmlWriter, "div");
		// TOC entries; the ids below give TOF as 2, TOT as 3 and Files as 4.
		writeAttribute(coreXmlWriter, "id", "submenu_1");
		writeTOC(coreXmlWriter, tocItems);
		writeEndElement(coreXmlWriter);

		//TOF
		writeStartElement(coreXmlWriter, "div");
		writeAttribute(coreXmlWriter, "id", "submenu_2");
		writeTOC(coreXmlWriter, tofItems);
		writeEndElement(coreXmlWriter);

		//TOT
		writeStartElement(coreXmlWriter, "div");
		writeAttribute(coreXmlWriter, "id", "submenu_3");
		writeTOC(coreXmlWriter, totItems);
		writeEndElement(coreXmlWriter);

		//FILES
		writeStartElement(coreXmlWriter, "div");
		writeAttribute(coreXmlWriter, "id", "submenu_4");
		writeTOC(coreXmlWriter, tFileItems);
		writeEndElement(coreXmlWriter);

		writeEndElement(coreXmlWriter);

		writeStartElement(coreXmlWriter, "div");
		// Left empty here; the script's writecontent fills it with each loaded page through
		// innerHTML.
		writeAttribute(coreXmlWriter, "id", "main_div");
		writeAttribute(coreXmlWriter, "style", "float:right; width:84%;");
		writeAttribute(coreXmlWriter, "align", "left");

		writeEndElement(coreXmlWriter);

		// Closes body and then html.
		writeEndElement(coreXmlWriter);
		writeEndElement(coreXmlWriter);
	}

	/**
	 * write mainmenu objects
	 */
	private void writeMainMenu(){
		//TOC
		writeStartElement(coreXmlWriter, "a");
		// Four tab anchors in the order TOC, TOF, TOT, Files, matching submenu_1 to submenu_4.
		writeCharacters(coreXmlWriter, "TOC");
		writeEndElement(coreXmlWriter);

		//TOF
		writeStartElement(coreXmlWriter, "a");
		writeCharacters(coreXmlWriter, "TOF");
		writeEndElement(coreXmlWriter);

		//TOT
		writeStartElement(coreXmlWriter, "a");
		writeCharacters(coreXmlWriter, "TOT");
		writeEndElement(coreXmlWriter);

		//FILES
		writeStartElement(coreXmlWriter, "a");
		writeCharacters(coreXmlWriter, "Files");
		writeEndElement(coreXmlWriter);
	}

	private void writeCoreClassesInCss(String mainMenuId, String subMenuId)
	{
		// Rules for the two menu ids and for the activeMenuItem and inactiveMenuItem classes that
		// the script assigns to the tabs.
		String cssCoreStyles = "\n" +
				""+"#"+mainMenuId+"\r\n" +
				"{"+"\r\n" +
				"border-bottom:1px solid #000000;"+"\r\n" +
				"height:2%;\t"+"\r\n" +
				"position:relative;"+"\r\n" +
				"width:15%;"+"\r\n" +
				"}"+"\r\n" +
				"#"+mainMenuId+" a"+"\r\n" +
				"{"+"\r\n" +
				"padding-left:5px;\t"+"\r\n" +
				"padding-right:5px;"+"\r\n" +
				"font-weight:bold;"+"\r\n" +
				"position:absolute;"+"\r\n" +
				"bottom:-1px;"+"\r\n" +
				"}"+"\r\n" +
				"#"+subMenuId+"\r\n" +
				"{"+"\r\n" +
				"background-color:#EEEEEE;"+"\r\n" +
				"width:15%;"+"\r\n" +
				"height:98%;"+"\r\n" +
				"overflow:scroll;"+"\r\n" +
				"}"+"\r\n" +
				"#"+mainMenuId+" .activeMenuItem"+"\r\n" +
				"{"+"\r\n" +
				"border-left:1px solid #000000;"+"\r\n" +
				"border-top:1px solid #000000;"+"\r\n" +
				"border-right:1px solid #000000;"+"\r\n" +
				"background-color: #EEEEEE;"+"\r\n" +
				"cursor:pointer;"+"\r\n" +
				"}"+"\r\n" +
				"#"+mainMenuId+" .inactiveMenuItem"+"\r\n" +
				"{"+"\r\n" +
				"color: #000;"+"\r\n" +
				"cursor:pointer;"+"\r\n" +
				"}"+"\r\n" +
				"#"+subMenuId+" a"+"\r\n" +
				"{"+"\r\n" +
				"text-decoration:none;"+"\r\n" +
				"font-size:0.9em;"+"\r\n" +
				"}"+"\r\n" +
				"#"+subMenuId+" a:hover"+"\r\n" +
				"{"+"\r\n" +
				"color: #FF0000;"+"\r\n" +
				"}";

		writeToCssFile(cssCoreStyles, this.cssWriterTemplateStyles);
	}

	/**
	 * Write a TOC.
	 * 
	 * @param xmlWriter
	 * @param items
	 */
	private void writeTOC(XMLStreamWriter xmlWriter, List<Item> items)
	{
		// One li per item, each holding a javascript link that calls the page script's loadFile
		// with the item's file and, if set, its anchor.
		writeStartElement(xmlWriter, "ul");
			writeAttribute(xmlWriter, "style", "list-style-type: none");
		
			for(Item item : items)
			{
				writeStartElement(xmlWriter, "li");
					writeStartElement(xmlWriter, "a");
					// Whole-page entries load the file without jumping; the others pass the "#n"
					// anchor, which loadFile assigns to window.location.hash.
					if (item.anchor.length() == 0)
					{
						writeAttribute(xmlWriter, "href", "javascript:loadFile('"+item.containerFilePath+"', null);");
					}
					else
					{
						writeAttribute(xmlWriter, "href", "javascript:loadFile('"+item.containerFilePath+"', '"+item.anchor+"');");
					}
					// tocClassName styles all four menus, including figures, tables and files.
					if (this.tocClassName.length() != 0) {
						writeAttribute(xmlWriter, "class", this.tocClassName);
					}
					writeCharacters(xmlWriter, item.content);
					writeEndElement(xmlWriter);
				writeEndElement(xmlWriter);
			}
		
		writeEndElement(xmlWriter);
	}

	/**
	 * copy core file to final output file.
	 */
	private void copyCoreAsMainInOutput(){
		// The file at outpath ends up being the core page; nothing happens when the core file is
		// missing.
		try {
			if(FileUtils.fileExists(coreOutputPath))
			{
				FileUtils.copyFile(coreOutputPath, outpath);
			}
		} catch (IOException e) {
			throw new OutputException(Messages.getInstance().getMessage("output.html.error.copy_file", new String[]{coreOutputPath, outpath}), e);
		}
	}

	/**
	 * Change all toc file references.
	 * 
	 * @param oldFilePath
	 * @param newFilePath
	 */
	private void changeTocItemReference(List<Item> tocItems, String oldFilePath, String newFilePath) {
		// Matches the stored path exactly; entries for other files are left untouched.
		for (Item item : tocItems) {
			if (item.containerFilePath.equals(oldFilePath)) {
				item.containerFilePath = newFilePath;
			}
		}

	}

	/**
	 * change references of tocItems
	 * @param tocItems
	 * @param newRelativePath
	 * @param fileAbsolutePath
	 */
	private void replacePaths(List<Item> tocItems, String newRelativePath, String fileAbsolutePath) {
		for (Item item : tocItems) {
			if (item.containerFilePath.equals(fileAbsolutePath)) {
				item.containerFilePath = newRelativePath;
				// Page entries, which have an empty anchor, also take the relative path as their
				// visible label, so the Files menu lists paths.
				if(item.anchor.length() == 0 )
				{
					item.content = newRelativePath;
				}
			}
		}

	}

	/**
	 * Change references of all hyper links pointing to the given files.
	 * 
	 * @param oldFileName
	 * @param newFileName
	 */
	private void changeHyperlinkReferences(String oldFileName, String newFileName) {
		// Matches associatedFilePath exactly; links whose target bookmark was never seen keep an
		// empty path and stay unchanged.
		for (Map.Entry<String, HyperlinkObj> entry : hyperlinkObjects.entrySet()) {
			HyperlinkObj hyperlinkObj = entry.getValue();
			if(hyperlinkObj.associatedFilePath.equals(oldFileName)){
				hyperlinkObj.associatedFilePath = newFileName;
			}
		}
	}

	private List<File> solveFinalSplitFiles()
	{
		// Returns one file per split page, in page order, for handleSolvedSplitFiles to copy.
		List<File> list = new ArrayList<File>();
		
		for (Frame frame : unsolvedSplitFrames)
		{
			File file = null;
			
			// A page with region placeholders gets a merged temporary file, and every reference to
			// the page or to its region files is moved to that file.
			if (frame.hasRegions)
			{
				file = createFinalTempFile(frame.filePath);

				changeTocItemReference(tocItems, frame.filePath, file.getAbsolutePath());
				changeTocItemReference(tofItems, frame.filePath, file.getAbsolutePath());
				changeTocItemReference(totItems, frame.filePath, file.getAbsolutePath());				

				changeTocItemReference(tFileItems, frame.filePath, file.getAbsolutePath());
				
				// Region entries only appear in the TOC, TOF and TOT lists; the Files list holds
				// page paths only.
				for (String regionFilePath : frame.regionsFiles)
				{
					changeTocItemReference(tocItems, regionFilePath, file.getAbsolutePath());
					changeTocItemReference(tofItems, regionFilePath, file.getAbsolutePath());
					changeTocItemReference(totItems, regionFilePath, file.getAbsolutePath());
				}
				
				changeHyperlinkReferences(frame.filePath, file.getAbsolutePath());
			}
			else
			{
				// Pages without regions are used as written.
				file = new File(frame.filePath);
			}
			
			list.add(file);
		}
		
		return list;
	}

	private void deleteUnsolvedSplitFiles(List<Frame> frames)
	{
		// File.delete reports failure by returning false, so only a SecurityException reaches the
		// log here.
		for (Frame frame : frames)
		{
			try
			{
				new File(frame.filePath).delete();
			}
			catch (SecurityException se)
			{
				RPELog.getInstance().logMessage("3239", new String[]{frame.filePath}, se, Messages.getInstance());
			}
		}
	}

	private void deleteSolvedSplitFiles(List<File> files)
	{
		for (File file : files)
		{
			try
			{
				file.delete();
			}
			catch (SecurityException se)
			{
				RPELog.getInstance().logMessage("3240", new String[]{file.getAbsolutePath()}, se, Messages.getInstance());
			}			
		}
	}

	private void deleteSourceFiles()
	{
		// In split mode this is the last page, which deleteUnsolvedSplitFiles has already removed,
		// so the existence check skips it.
		if (FileUtils.fileExists(mainOutputPath))
		{
			try
			{
				new File(mainOutputPath).delete();
			}
			catch (SecurityException se)
			{
				RPELog.getInstance().logMessage("3241", new String[]{mainOutputPath}, se, Messages.getInstance());
			}
		}
		
		// Covers every frame made by createFrame: regions, TOC, TOF and TOT.
		for (Map.Entry<String, Frame> region : framesMap.entrySet())
		{
			if (FileUtils.fileExists(region.getValue().filePath))
			{
				try
				{
					new File(region.getValue().filePath).delete();
				}
				catch (SecurityException se)
				{
					RPELog.getInstance().logMessage("3242", new String[]{region.getValue().filePath}, se, Messages.getInstance());
				}
			}
		}
	}

	private void copyFinalTempToOutputTarget(File fileFinalTemp)
	{
		try
		{
			// A missing temporary file leaves outpath unwritten, with no error.
			if (FileUtils.fileExists(fileFinalTemp.getAbsolutePath()))
			{
				FileUtils.copyFile(fileFinalTemp.getAbsolutePath(), outpath);
			}
		}
		catch (IOException ioe)
		{
			throw new OutputException(Messages.getInstance().getMessage("output.html.error.copy_file", new String[]{fileFinalTemp.getAbsolutePath(), outpath}), ioe);
		}
	}

	private void handleSolvedSplitFiles(List<File> finalFiles)
	{
		// Copies each page as "<folder>/<name>.html" below outputDir. fileNumber is incremented
		// before the test, so with 500 per folder the first folder gets pages 1 to 499, and later
		// folders start at pages 500, 1000 and so on.
		int fileNumber = 0;
		
		//
		// Temp folder name
		//
		String tempFolder = getTempName();					
		
		// If a folder cannot be created the method returns, and the remaining entries keep their
		// earlier paths.
		if (!new File(outputDir + File.separator + tempFolder).mkdir())
		{
			//
			// Cannot create temporary folder.
			//
			return;
		}
		
		String relativePath = "";
		String fileSource = "";
		String fileTarget = "";
		
		for (File file : finalFiles)
		{
			fileNumber++;
			
			if (fileNumber % maxFilesPerFolder == 0)
			{
				tempFolder = getTempName();				
				
				if (!new File(outputDir + File.separator + tempFolder).mkdir())
				{
					//
					// Cannot create temporary folder.
					//
					return;				
				}
			}
			
			try
			{
				if (FileUtils.fileExists(file.getAbsolutePath()))
				{
					// Path relative to outputDir, written into menus and links.js in place of the
					// temporary path.
					relativePath = tempFolder + File.separator + File.separator + FileUtils.getFileNameNoExtension(file.getName()) + ".html";
					
					fileSource = file.getAbsolutePath();
					fileTarget = outputDir + File.separator + tempFolder + File.separator + FileUtils.getFileNameNoExtension(file.getName()) + ".html";
					
					FileUtils.copyFile(fileSource, fileTarget);
					
					// Entries are rewritten only after the copy succeeds; a failed copy throws
					// before this point.
					replacePaths(tocItems, relativePath, file.getAbsolutePath());
					replacePaths(tofItems, relativePath, file.getAbsolutePath());
					replacePaths(totItems, relativePath, file.getAbsolutePath());					
					
					replacePaths(tFileItems, relativePath, file.getAbsolutePath());
					
					// Looks up the absolute path the links held after solveFinalSplitFiles.
					changeHyperlinkReferences(file.getAbsolutePath(), relativePath);
				}
			}
			catch (IOException ioe)
			{
				throw new OutputException(Messages.getInstance().getMessage("output.html.error.copy_file", new String[]{fileSource, fileTarget}), ioe);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void endToc()
	{
		// Closes the ul opened by startToc in the toc frame; the loop only confirms that the frame
		// is still registered in framesMap. endTot and endTof do the same for their frames.
		if (toc != null)
		{
			for (Map.Entry<String, Frame> entry : framesMap.entrySet())
			{
				if (entry.getValue().equals(toc))
				{
					writeEndElement(entry.getValue().xmlWriter);
					break;
				}
			}			
		}	
	}

	@SuppressWarnings("unchecked")
	private void endTot()
	{
		if (tot != null)
		{
			for (Map.Entry<String, Frame> entry : framesMap.entrySet())
			{
				if (entry.getValue().equals(tot))
				{
					writeEndElement(entry.getValue().xmlWriter);
					break;
				}
			}			
		}	
	}

	@SuppressWarnings("unchecked")
	private void endTof()
	{
		if (tof != null)
		{
			for (Map.Entry<String, Frame> entry : framesMap.entrySet())
			{
				if (entry.getValue().equals(tof))
				{
					writeEndElement(entry.getValue().xmlWriter);
					break;
				}
			}			
		}	
	}

	/**
	 * Reads the output properties. It must run before initializeSession, which depends on outpath,
	 * outputDir and split.
	 */
	public void setOutput(RPEOutput output)
	{
		this.output = output;
		Property prop = null;

		////////////////////////////////////////////////////////////////////////////////
		//
		// Get credential
		//
		////////////////////////////////////////////////////////////////////////////////
		String username = "";
		String password = "";
		String cookies = "";
		
		
		// Each credential part defaults to an empty string when its property or value is missing.
		prop = output.getProperty("username");
		if (prop != null && prop.getValue() != null)
		{
			username = prop.getValue().getRawValue();
		}		
		
		prop = output.getProperty("password");
		if (prop != null && prop.getValue() != null)
		{
			password = prop.getValue().getRawValue();
		}		
		
		prop = output.getProperty("cookies");
		if (prop != null && prop.getValue() != null)
		{
			cookies = prop.getValue().getRawValue();
		}
		
		credential = new Credential(username, password, cookies);
		
		////////////////////////////////////////////////////////////////////////////////
		//
		// Get the output path
		//
		////////////////////////////////////////////////////////////////////////////////
		prop = output.getProperty("path");
		if (prop != null)
		{
			outpath = prop.getValue().getRawValue();
			String fileExtension = FileUtils.getFileExtension(outpath);

			// e.g. "out/report" becomes "out/report.htm", and the property is updated so later
			// readers see the real path.
			if (fileExtension.equals(""))
			{
				outpath = outpath + ".htm";
				prop.setValue(new Value("", outpath));
			}
			outputDir = FileUtils.getFilePath(outpath);
		}


		////////////////////////////////////////////////////////////////////////////////
		//
		// Get the style sheet file
		//
		////////////////////////////////////////////////////////////////////////////////
		prop = output.getProperty("stylesheet");
		if (prop != null)
		{
			stylesheet = prop.getValue().getRawValue();
			
			if (stylesheet!=null && stylesheet.length()!=0)
			{
				
				
				// A local file is copied into outputDir by processStyleFile; any other value is
				// fetched through URLDataProvider with the credential.
				if (FileUtils.fileExists(stylesheet))
				{
					processStyleFile(stylesheet);
				}
				else
				{
					URLDataProvider provider = new URLDataProvider();
					
					String newname = "";
					
					try
					{
						stylesheet = provider.cacheResource(stylesheet, credential);
						// The cached copy is duplicated under a ".css" name because
						// processStyleFile ignores other extensions. Errors are only logged, which
						// leaves stylesheet at whatever value it last held.
						newname = stylesheet + ".css";
						FileUtils.copyFile(stylesheet, newname);
						stylesheet = newname;
						processStyleFile(stylesheet);
					}
					catch (Exception e)
					{
						RPELog.getInstance().logMessage("3244", new String[]{stylesheet, newname}, e, Messages.getInstance());
					}				
				}
			}
		}

		////////////////////////////////////////////////////////////////////////////////
		//
		// Get if headings must be numbered or not
		//
		////////////////////////////////////////////////////////////////////////////////
		
		Property propHeadingsMustBeNumbered = output.getProperty("numbered headings");
		
		if (propHeadingsMustBeNumbered != null)
		{
			String numberedHeadings = propHeadingsMustBeNumbered.getValue().getRawValue();
			
			if (numberedHeadings != null && numberedHeadings.length() != 0)
			{
				// Values other than true or false, ignoring case, keep the default false.
				if (numberedHeadings.equalsIgnoreCase("true"))
				{
					headingsMustBeNumbered = true;
				}
				
				if (numberedHeadings.equalsIgnoreCase("false"))
				{
					headingsMustBeNumbered = false;
				}
			}
		}
		
		////////////////////////////////////////////////////////////////////////////////
		//
		// Determine wheter output is to be splitted at all
		//
		////////////////////////////////////////////////////////////////////////////////
		
		Property propSplit = output.getProperty("split");
		
		if (propSplit != null)
		{
			String htmlSplit = propSplit.getValue().getRawValue();
			
			if (htmlSplit != null && htmlSplit.length() != 0)
			{
				if (htmlSplit.equalsIgnoreCase("true"))
				{
					split = true;
				}
				else
				{
					if (htmlSplit.equalsIgnoreCase("false"))
					{
						split = false;
					}
				}
			}
		}
		
		////////////////////////////////////////////////////////////////////////////////
		//
		// Determine how many files should be stored in a folder
		//
		////////////////////////////////////////////////////////////////////////////////
		
		Property propMaxFiles = output.getProperty("max files per folder");
		
		if (propMaxFiles != null)
		{
			String value = propMaxFiles.getValue().getRawValue();
			
			// A value that does not parse falls back to 500.
			maxFilesPerFolder = NumberUtils.parseInt(value, 500);
		}				
	}

	private void createMainCss()
	{
		// Names the stylesheet after the output file; e.g. "report.htm" gives "report.css".
		String outputName = FileUtils.getFileNameNoExtension(outpath);

		cssName = outputName + "." + "css";
		File cssFile = null;

		// An existing stylesheet of that name is not overwritten; the current milliseconds are
		// appended to the name instead.
		if (new File(outputDir, cssName).exists())
		{
			cssName = outputName + System.currentTimeMillis() + "." + "css";
		}

		cssFile = new File(outputDir, cssName);

		try
		{
			// A failure is only logged and leaves cssWriter null.
			cssWriter = new OutputStreamWriter(new FileOutputStream(cssFile), Charset.forName("UTF-8"));
			
		}
		catch (FileNotFoundException e)
		{
			RPELog.getInstance().logMessage("3245", new String[]{outputDir + "\\" + cssName}, e, Messages.getInstance());
		}
	}

	private void createTempCssFiles()
	{
		////////////////////////////////////////////////////////////////////////////////
		//
		// Create default styles writer
		//
		////////////////////////////////////////////////////////////////////////////////
		
		String cssDefaultStyles = FileUtils.getTempFileName("tpe");
		
		// Default-cell classes and template classes are buffered in separate temporary files, so
		// the default-cell rules can be placed first in the final stylesheet whatever order they
		// were produced in.
		cssFileDefaultStyles = new File(cssDefaultStyles);
		try
		{
			cssWriterDefaultStyles = new OutputStreamWriter(new FileOutputStream(cssFileDefaultStyles), Charset.forName("UTF-8"));			
		}
		catch (FileNotFoundException e)
		{
			RPELog.getInstance().logMessage("3434", new String[]{cssDefaultStyles}, e, Messages.getInstance());

		}
		
		////////////////////////////////////////////////////////////////////////////////
		//
		// Create template styles writer
		//
		////////////////////////////////////////////////////////////////////////////////
		
		String cssTemplateStyles = FileUtils.getTempFileName("tpe");
		
		cssFileTemplateStyles = new File(cssTemplateStyles);
		try
		{
			cssWriterTemplateStyles = new OutputStreamWriter(new FileOutputStream(cssFileTemplateStyles), Charset.forName("UTF-8"));			
		}
		catch (FileNotFoundException e)
		{
			RPELog.getInstance().logMessage("3435", new String[]{cssTemplateStyles}, e, Messages.getInstance());

		}		
		
	}

	/**
	 * Creates a frame file for a region, TOC, TOF or TOT. The file opens with a root element,
	 * which closeSourceFiles closes and the merge step skips.
	 */
	private Frame createFrame()
	{
		String filePath = FileUtils.getTempFileName("tpe");		
		OutputStream outputStream = null;
		XMLStreamWriter xmlWriter = null;
		
		try
		{
			outputStream = new FileOutputStream(filePath);
		}
		catch (FileNotFoundException fnfe)
		{
			throw new OutputException(Messages.getInstance().getMessage("output.html.error.create_file", new String[]{filePath}), fnfe);
		}
		
		if (outputStream != null)
		{
			try
			{
				xmlWriter = xmlOutputFactory.createXMLStreamWriter(outputStream, "UTF-8");		
			}
			catch (XMLStreamException xmlse)
			{
				throw new OutputException(Messages.getInstance().getMessage("output.html.error.create_stream"), xmlse);
			}			
		}
		
		try
		{
			// A single root element keeps the file well-formed XML even when it holds several
			// top-level HTML elements.
			xmlWriter.writeStartElement("root");
		}
		catch (XMLStreamException xmlse)
		{
			throw new OutputException(Messages.getInstance().getMessage("output.html.error.write_start_element", new String[]{"root"}), xmlse);
		}		
		
		Frame frame = new Frame(xmlWriter, outputStream, filePath);
		frame.outputStream = outputStream;
		
		return frame;
	}

	////////////////////////////////////////////////////////////////////////////////
	//
	// Retrieves a class name for the corresponding pair
	// element-feature if exists.
	//
	////////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("unchecked")	
	private String getEquivalentClass(Feature featureFormat, String elemTag)
	{
		// First match wins, in HashMap iteration order; a null elemTag matches entries of any
		// element.
		for (Map.Entry<Feature, ElementStyle> entry : stylesUsed.entrySet())
		{
			if (elemTag == null || (elemTag != null && elemTag.equals(entry.getValue().getElemName())))
			{
				if (FeatureUtils.compare(featureFormat, entry.getKey()))
				{
					return entry.getValue().getClasses();
				}				
			}			
		}
		
		return null;
	}

	////////////////////////////////////////////////////////////////////
	//
	// Sets a format to an html element.
	//
	////////////////////////////////////////////////////////////////////
	private String processStyleFormatting(Tag tag, Feature format, OutputElementType elementType)
	{
		////////////////////////////////////////////////////////////////
		//
		// check for null
		//
		////////////////////////////////////////////////////////////////
		if (format == null 
			|| (format.getFeatures().size() == 0 && format.getProperties().size() == 0))
		{
			// A null or empty format yields no class, so the caller writes the bare tag.
			return null;
		}
		
		////////////////////////////////////////////////////////////////
		//
		// Gets the 'style name' property (if exists) and apply it
		//
		////////////////////////////////////////////////////////////////
		String inheritedStyleName = getInheritedStyleName(format);
		
		////////////////////////////////////////////////////////////////		
		//
		// Check whether the style name is a number and, if so,
		// apply the heading levels offset
		//
		////////////////////////////////////////////////////////////////		
		int styleNumber = 0;
		
		// Non-numeric names such as "Normal" give 0 and leave the tag alone. e.g. style "2" with a
		// heading level offset of 1 turns a paragraph into "h3"; cells keep "td".
		styleNumber =  NumberUtils.parseInt(inheritedStyleName, 0);
		
		if (styleNumber > 0)
		{
			styleNumber += session.getHeadingLevelOffset();
			
			if (!elementType.equals(OutputElementType.cell))
			{
				tag.name = "h" + String.valueOf(styleNumber);	
			}
		}
		////////////////////////////////////////////////////////////////
		//
		// checks if the style is already defined
		//
		////////////////////////////////////////////////////////////////
		
		String className = null;
		
		// A direct hit reuses the class of an equal format; otherwise an equivalent format with
		// the same tag is searched.
		ElementStyle elementStyle = stylesUsed.get(format);
		
		if (elementStyle != null)
		{
			className = elementStyle.getClasses();
		}

		if (className == null)
		{
			// Uses tag.name after any heading rename, so an "h3" format only matches h3 entries.
			className = getEquivalentClass(format, tag.name);
		}
		
		if (className != null)
		{
			return className;
		}
		
		////////////////////////////////////////////////////////////////
		//
		// New class name
		//
		////////////////////////////////////////////////////////////////
		String newClassName = getNextClassName(elementType);
		
		////////////////////////////////////////////////////////////////
		//
		// check if there are custom format rules
		//
		////////////////////////////////////////////////////////////////
		boolean customFormat = DriverHelpers.isCustomFormatting(format);
		
		////////////////////////////////////////////////////////////////
		//
		// check if we have to write this style
		//
		////////////////////////////////////////////////////////////////
		
		boolean createStyle = true;
		String curstyle = null;
		
		////////////////////////////////////////////////////////////////
		//
		// If there is a style
		// If trere are custom format rules, apply both classes
		//
		////////////////////////////////////////////////////////////////

		if (inheritedStyleName.length() != 0)
		{
			// A named style with extra local formatting gets both classes, the new one carrying
			// only the local declarations, e.g. "<type>_class7 Heading1".
			if (customFormat)
			{
				curstyle = newClassName + " " + inheritedStyleName.replace(" ", whiteSpaceSubstitute);
			}
			else
			{
				// A named style without local formatting reuses the style's own class, defined by
				// processStyles or an external stylesheet, so no CSS is written.
				curstyle = inheritedStyleName.replace(" ", whiteSpaceSubstitute);
				createStyle = false;
			}
			
			// Recorded under the format so later elements with the same format reuse this class.
			stylesUsed.put(format, new ElementStyle(tag.name, curstyle));
		}
		else
		{
			curstyle = newClassName;
			stylesUsed.put(format, new ElementStyle(tag.name, newClassName));
		}
		
		if (createStyle)
		{			
			// Opens the class; createStyle below writes the declarations and the closing brace.
			writeToCssFile("\r\n." + newClassName + "\r\n" + "{" + "\r\n", cssWriterTemplateStyles);
			
			// If the style is for a table and the cell spacing property is empty
			// we add this style to the class:
			// border-collapse:collapse;
			
			if (tag.name.equals("table"))
			{
				Property cellSpacing = PropertyUtils.findPropertyDeep(format, "cell spacing");
				
				// An empty "cell spacing" value collapses the table's borders.
				if (cellSpacing != null && cellSpacing.getValue().getRawValue().trim().equals(""))
				{
					writeToCssFile("border-collapse:collapse;\r\n", cssWriterTemplateStyles);
				}
			}
			
			////////////////////////////////////////////////////////////////
			//
			// Write other properties
			//
			////////////////////////////////////////////////////////////////
			
			createStyle(elementType.toString(), format);
				
			// Cell border properties parsed by createStyle went into the default cell buffer, and
			// they become a separate class for the table's cells.
			if (cssDefCellStyleSubclass.content != null && cssDefCellStyleSubclass.content.length() != 0)
			{
				handleDefaultCellStyle(newClassName);
			}
		}
		
		// The full class string, which may be two names separated by a space.
		return curstyle;
	}

	/**
	 * e.g. parent "table_class3" yields ".table_class3DeffCell { … }" in the default styles file.
	 * beginTable then maps a table's class to this name so beginCell can add it to each cell.
	 */
	private void handleDefaultCellStyle(String parentClassName)
	{
		////////////////////////////////////////////////////////////////
		//
		// Class for the default cell style of the table
		//
		////////////////////////////////////////////////////////////////
		String defaultClassName = parentClassName + "DeffCell";
		
		tableDefaultFormatMap.put(parentClassName, defaultClassName);
		String defaultCellStyleContent = "\r\n." + defaultClassName + "\r\n" + "{"; 
		defaultCellStyleContent = defaultCellStyleContent + cssDefCellStyleSubclass.content;
		defaultCellStyleContent = defaultCellStyleContent + "\r\n}";

		writeToCssFile(defaultCellStyleContent, cssWriterDefaultStyles);
		// Emptied so the next style starts with no default cell declarations.
		cssDefCellStyleSubclass.content = "";
	}

	/**
	 * For paragraphs and list details, puts the classes of enclosing paragraphs from the current
	 * element stack in front of className, so nested content carries its ancestors' classes.
	 */
	private String getClassesInCurrentBranch(OutputElementType elementType, String className, String tagName)
	{
		////////////////////////////////////////////////////////////////
		//
		// Inherit classes in the current list's branch
		//
		////////////////////////////////////////////////////////////////		
		if (elementType.equals(OutputElementType.paragraph) || elementType.equals(OutputElementType.list_detail))
		{
			OutputSession.TemplateArea currentTemplateArea = getCurrentTemplateArea();
			
			if (currentTemplateArea == null)
			{
				// Falls back to the main area when the region context names no known area.
				currentTemplateArea = session.getMainTemplateArea();
			}
			
			if (currentTemplateArea != null)
			{
				Stack<OutputSession.ElementData> elementsStack = currentTemplateArea.getElementsStackMap().get(currentTemplateArea.getCurrentZone());
				// The top of the stack is the element being written, so the loop stops before it
				// and only ancestors count.
				if (elementsStack != null && elementsStack.size() > 1)
				{
					String parentClasses = "";
					
					////////////////////////////////////////////////////////////////
					//
					// Iterate to inherit in the current list branch
					//
					////////////////////////////////////////////////////////////////					
					for (int i = 0; i < elementsStack.size() - 1; i++)
					{
						OutputSession.ElementData elementData = elementsStack.get(i);
						
						if (elementData != null && elementData.getElementType().equals(OutputElementType.paragraph))
						{
							Feature formatParentElement = elementData.getFormat();
							
							if (formatParentElement != null)
							{
								////////////////////////////////////////////////////////////////
								//
								// Check if there is a class for the style or similar style
								//
								// @see {@link #getEquivalentClass(Feature, String)}
								//
								////////////////////////////////////////////////////////////////
								String classesNames = null;

								// Same two-step lookup as processStyleFormatting, but the
								// equivalent-class search is limited to "p" entries.
								ElementStyle elementStyle = stylesUsed.get(formatParentElement);
								
								if (elementStyle != null)
								{
									classesNames = elementStyle.getClasses();
									
									if (classesNames != null)
									{
										parentClasses += classesNames + " ";
									}									
								}
								
								if (classesNames == null)
								{
									classesNames = getEquivalentClass(formatParentElement, "p");
									
									if (classesNames != null)
									{
										parentClasses += classesNames + " ";									
									}
								}	
							}
						}
					}

					////////////////////////////////////////////////////////////////
					//
					// Make the classes unique
					//
					////////////////////////////////////////////////////////////////
					
					if (parentClasses.length() != 0)
					{
						// If className already ends parentClasses, it is not repeated. e.g. with
						// parentClasses "A B " and className "B", index 2 equals 4 - 2, so "A B"
						// is returned; with className "C" the result is "A B C".
						int index = parentClasses.indexOf(className);
						
						if (index != -1 && index == parentClasses.length() - (className.length() + 1))
						{
							className = parentClasses.substring(0, (parentClasses.length() - 1));
							return className;
						}
						
						className = parentClasses + className;
					}					
				}				
			}
		}			
		
		return className;
	}

	private String writeFormatting(String tagName, Feature featureFormat, OutputElementType elementType)
	{
		// A break is written complete, with no class, and an empty string is returned.
		if (tagName.equals("br"))
		{
			writeStartElement(currentFrame.xmlWriter, "br");
			writeEndElement(currentFrame.xmlWriter);
			return "";
		}
		
		Tag tag = new Tag(tagName);

		// May rename the tag, e.g. "p" to "h2", so the start tag uses tag.name.
		String className = processStyleFormatting(tag, featureFormat, elementType);

		writeStartElement(currentFrame.xmlWriter, tag.name);
		
		// The table attribute sets spacing to 0; any "cell spacing" value arrives through the
		// class as border-spacing.
		if (tag.name.equals("table"))
		{
			writeAttribute(currentFrame.xmlWriter, "cellspacing", "0");
		}
		
		if (className != null)
		{
			// The class attribute must be written before any content, while the start tag is still
			// open.
			className = getClassesInCurrentBranch(elementType, className, tagName);
			
			writeAttribute(currentFrame.xmlWriter, "class", className);
		}
		
		return className;
	}

	/**
	 * Unknown or empty ids select the main frame, through getFrame.
	 */
	public void setTargetRegion(String id, boolean newRegion)
	{
		currentFrame = getFrame(id);	
	}

	/**
	 * Marks a TOC target with the current tocItemId, so getNextTocItemId must have run just
	 * before. With writeTags an anchor is opened and left for the caller to close; without it, the
	 * name goes on the element already open, such as a hyperlink.
	 */
	private void setTocTagsInHtmlFile(boolean writeTags)
	{
		////////////////////////////////////////////////////////////////
		//
		// Write the toc anchor name, opening the anchor tag if requested
		//
		////////////////////////////////////////////////////////////////
		if (writeTags)
		{
			writeStartElement(currentFrame.xmlWriter, "a");
			writeAttribute(currentFrame.xmlWriter, "name", String.valueOf(getTocItemId()));
		}
		else
		{				
			writeAttribute(currentFrame.xmlWriter, "name", String.valueOf(getTocItemId()));
		}
	}

    ////////////////////////////////////////////////////////////////////////////////
    //
    // Gets the element's style name
    //
    ////////////////////////////////////////////////////////////////////////////////
	private String getInheritedStyleName(Feature feature)
	{
		// Searches nested features as well; returns an empty string when the format has no "style
		// name".
		Property prop = PropertyUtils.findPropertyDeep(feature, "style name");

		if (prop != null)
		{
			return prop.getValue().getRawValue();
		}
		
		return "";		
	}

	/**
	 * Checks if cell is merged with another cell in a group of merged cells in table tableNo, row rowNo, column columnNo
	 * @param tableNo
	 * @param columnNo
	 * @param rowNo
	 * @return
	 */
	private boolean cellIsInMergedGroup(int tableNo, int columnNo, int rowNo){
		// Four tests against each merge in the same table: the origin cell, the rest of its first
		// row, the rest of its first column, and the inner block. e.g. a merge at column 2, row 1
		// with column merge 3 and row merge 2 covers columns 2 to 4 of rows 1 and 2, and cell (3,
		// 2) matches the last test.
		for (OutputSession.MergeCellData mergeCellData : session.getMergeCellDataList()) {
			if(mergeCellData.getTable() != tableNo){
				continue;
			}
			if(mergeCellData.getColumn() == columnNo && mergeCellData.getRow() == rowNo){
				return true;
			}else if(columnNo > mergeCellData.getColumn() && columnNo <= mergeCellData.getColumn() + mergeCellData.getColumnMerge() -1 && mergeCellData.getRow() == rowNo){
				return true;
			}else if(rowNo > mergeCellData.getRow() && rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge() -1 && mergeCellData.getColumn() == columnNo){
				return true;
			}else if(columnNo > mergeCellData.getColumn() && columnNo <= mergeCellData.getColumn() + mergeCellData.getColumnMerge() -1 && 
					rowNo > mergeCellData.getRow() && rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge() -1){
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if cell is first in a group of merged cells in table tableNo, row rowNo, column columnNo
	 * @param tableNo
	 * @param columnNo
	 * @param rowNo
	 * @return
	 */
	private boolean cellIsFirstInMergedGroup(int tableNo, int columnNo, int rowNo){
		// Same tests, but only the origin returns true. The first merge that covers the cell
		// decides, and cells outside every merge also give false, so callers combine this with
		// cellIsInMergedGroup.
		for (OutputSession.MergeCellData mergeCellData : session.getMergeCellDataList()) {
			if(mergeCellData.getTable() != tableNo){
				continue;
			}
			if(mergeCellData.getColumn() == columnNo && mergeCellData.getRow() == rowNo){
				return true;
			}else if(columnNo > mergeCellData.getColumn() && columnNo <= mergeCellData.getColumn() + mergeCellData.getColumnMerge() -1 && mergeCellData.getRow() == rowNo){
				return false;
			}else if(rowNo > mergeCellData.getRow() && rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge() -1 && mergeCellData.getColumn() == columnNo){
				return false;
			}else if(columnNo > mergeCellData.getColumn() && columnNo <= mergeCellData.getColumn() + mergeCellData.getColumnMerge() -1  && 
					rowNo > mergeCellData.getRow() && rowNo <= mergeCellData.getRow() + mergeCellData.getRowMerge() -1){
				return false;
			}
		}
		return false;
	}

	/**
	 * Write in css file the special properties from FromatInfo
	 */
	private void writeSpecialProperties(){
		// Writes one declaration per collected property, e.g. "text-decoration : underline
		// overline;".
		for(Map.Entry<String, String> entry : specialProperties.entrySet()){
			//write attribute
			writeToCssFile(entry.getKey() + " : " + entry.getValue(), cssWriterTemplateStyles);
			setLineEnd();
		}
	
	}

	/**
	 * Begins a table cell
	 * @param format format of the cell
	 */
	public void beginCell( FormatInfo format )
	{
		//Determine whether column, row or both are merged
		boolean cellIsInMergedGroup = false;
		boolean cellIsFirstInMergedGroup = false;
		boolean cellIsInMergedGroupStatus = false;
		boolean cellIsFirstInMergedGroupStatus = false;
		//check if merge should be written
		for(int i=session.getTableData().data.size()-1;i>=0;i--){
			// Walks the table positions from innermost outward. If this cell or any enclosing cell
			// is covered by a merge without being its first cell, writing is switched off and the
			// cell is skipped entirely.
			OutputSession.TableData.Position position = session.getTableData().data.get(i);
			int tableNo = position.table;
			int columnNo = position.cell;
			int rowNo = position.row;
			cellIsInMergedGroupStatus = cellIsInMergedGroup(tableNo, columnNo, rowNo);
			cellIsFirstInMergedGroupStatus = cellIsFirstInMergedGroup(tableNo, columnNo, rowNo);
					
			
			// Only the innermost position, the cell being begun, decides whether span attributes
			// are written.
			if(i == session.getTableData().data.size()-1){
				cellIsInMergedGroup = cellIsInMergedGroupStatus;
				cellIsFirstInMergedGroup = cellIsFirstInMergedGroupStatus; 
			}
			if(cellIsInMergedGroupStatus && !cellIsFirstInMergedGroupStatus){
				canWrite = false;
				return;
			} else {
				canWrite = true;
			}
		}
		Tag tag = new Tag("td");
		
		// The class comes from the cell's own format; the cell branch in processStyleFormatting
		// never renames td.
		String className = processStyleFormatting(tag, format, OutputElementType.cell);
		
		writeStartElement(currentFrame.xmlWriter, tag.name);
		
		//add width info to class attr
		int tableNo = session.getTableData().getTable();
		int columnNo = session.getTableData().getCell();
		String cellWidthClassName = null;
		Map<Integer, String> tableWith = tableWidthMap.get(tableNo);
		if(tableWith == null){
			tableWith = new HashMap<Integer, String>();
			tableWidthMap.put(tableNo, tableWith);
		}
		cellWidthClassName = tableWith.get(columnNo);
		//get new class name for cell width
		if(cellWidthClassName == null){
			// One width class per table column, shared by all its cells; endTable writes the rule
			// once the widths are known.
			cellWidthClassName = getNextClassName(OutputElementType.cell);
			tableWith.put(columnNo, cellWidthClassName);
		}
		// Joins the default cell classes that beginTable gathered, separated by spaces.
		String defaultCellClassName = null;
		if(tableDefaultCellMap.get(tableNo) != null ){
			for (String strClass : tableDefaultCellMap.get(tableNo)) {
				if(defaultCellClassName == null){
					defaultCellClassName = strClass;
				}else{
					defaultCellClassName += " " + strClass;
				}
			}
		}
		//check if properties should be set
		int columnMerge = 0;
		int rowMerge = 0;
		// Spans are read only for the first cell of a merge. The style's values come first and the
		// cell's own format overrides them, e.g. a style col span 3 with a cell col span 2 gives
		// 2.
		if (cellIsInMergedGroup && cellIsFirstInMergedGroup){
			
			FormatInfo inheritedFormatInfo = null;
			String inheritedStyleName = getInheritedStyleName(format);
			if(inheritedStyleName != null && inheritedStyleName.length() != 0){
				StyleManager.StyleObject styleObject = session.getStyleManager().getStyle(inheritedStyleName);
				if (styleObject != null){
					inheritedFormatInfo = styleObject.getFormatInfo();
				}
			}
			String columnMergeVal = null;
			String rowMergeVal = null;
			Property propColMerge = null;
			Property propRowMerge = null;
			if(inheritedFormatInfo != null){
				propColMerge = PropertyUtils.findPropertyDeep(inheritedFormatInfo, "col span");
				propRowMerge = PropertyUtils.findPropertyDeep(inheritedFormatInfo, "row span");
				if(propColMerge != null ){
					columnMergeVal = propColMerge.getValue().getRawValue();
					if(columnMergeVal != null && columnMergeVal.length() != 0){
						columnMerge = NumberUtils.parseInt(columnMergeVal, 0);
					}
				}
				if(propRowMerge != null ){
					rowMergeVal = propRowMerge.getValue().getRawValue();
					if(rowMergeVal != null && rowMergeVal.length() != 0){
						rowMerge = NumberUtils.parseInt(rowMergeVal, 0);
					}
				}
			}
			
			if(format != null){
				propColMerge = PropertyUtils.findPropertyDeep(format, "col span");
				propRowMerge = PropertyUtils.findPropertyDeep(format, "row span");
				if(propColMerge != null ){
					columnMergeVal = propColMerge.getValue().getRawValue();
					if(columnMergeVal != null && columnMergeVal.length() != 0){
						columnMerge = NumberUtils.parseInt(columnMergeVal, 0);
					}
				}
				if(propRowMerge != null ){
					rowMergeVal = propRowMerge.getValue().getRawValue();
					if(rowMergeVal != null && rowMergeVal.length() != 0){
						rowMerge = NumberUtils.parseInt(rowMergeVal, 0);
					}
					
				}
			}
			
		}
		
		//write class
		if (className!= null) {
			if(defaultCellClassName != null){
				// A cell that spans several columns leaves out the column width class. With
				// className null no class attribute is written at all, so the default and width
				// classes are dropped too.
				if(columnMerge > 1){
					writeAttribute(currentFrame.xmlWriter, "class", defaultCellClassName + " " + className);
				}else {
					writeAttribute(currentFrame.xmlWriter, "class", defaultCellClassName + " " + cellWidthClassName + " " + className);
				}
			} else {
				if(columnMerge > 1){
					writeAttribute(currentFrame.xmlWriter, "class", className);
				}else {
					writeAttribute(currentFrame.xmlWriter, "class", className + " " + cellWidthClassName );
				}
			}
		}
		//write merge attrs
		if (columnMerge > 1) {
			// colspan and rowspan are added while the td start tag is still open.
			handleCellColumnMergeProperty(String.valueOf(columnMerge));
		}
		if (rowMerge > 1) {
			handleCellRowMergeProperty(String.valueOf(rowMerge));
		}
		// A TOC-style cell also gets a TOC entry, and its anchor stays open inside the cell.
		handleToc(format);
	}

	/**
	 * For a heading style listed in the TOC, adds an entry at that heading level with no number
	 * and opens the matching anchor in the current frame.
	 */
	private void handleToc(FormatInfo format){
		String inheritedStyleName = getInheritedStyleName(format);
		if(isTocStyle(inheritedStyleName)){
		
			setTocItemInTocFile(new Integer (inheritedStyleName), null, getNextTocItemId());
			
			setTocTagsInHtmlFile(true);
		}
	}

	/**
	 * Generates new class name for a given element type
	 * @param elementType
	 * @return
	 */
	private String getNextClassName(OutputElementType elementType){
		// e.g. the seventh class overall for a paragraph is the element type's string form
		// followed by "_class7".
		classNumber ++;
		String newClassName = new StringBuilder().append(elementType).append("_").append("class").append(Integer.toString(classNumber)).toString();
		return newClassName;
	}

	/**
	 * Write the meta tag 
	 */
	private void writeMeta( XMLStreamWriter xmlWriter )
	{
		writeStartElement(xmlWriter, "meta");					
		writeAttribute(xmlWriter, "http-equiv", "Content-Type");
		writeAttribute(xmlWriter, "content", "text/html");
		writeAttribute(xmlWriter, "charset", "UTF-8");
		writeEndElement(xmlWriter);
	}

	/**
	 * Write the css tag 
	 */
	private void writeStylesheets( XMLStreamWriter xmlWriter, boolean isMain )
	{
		// Pages that are not the main page sit one folder below outputDir, hence the "../" prefix.
		// The second link is added only when a stylesheet was configured.
		writeStartElement(xmlWriter, "link");
		writeAttribute(xmlWriter, "rel", "stylesheet");
		writeAttribute(xmlWriter, "type", "text/css");
		if (isMain ){
			writeAttribute(xmlWriter, "href", cssName);
		}
		else writeAttribute(xmlWriter, "href", "../" + cssName);
		writeEndElement(xmlWriter);		
		
		if ( stylesheet != null && stylesheet.length() != 0 )
		{
			writeStartElement(xmlWriter, "link");
			writeAttribute(xmlWriter, "rel", "stylesheet");
			writeAttribute(xmlWriter, "type", "text/css");
			if (isMain) writeAttribute(xmlWriter, "href", stylesheet);
			else writeAttribute(xmlWriter, "href", "../" + stylesheet);
			writeEndElement(xmlWriter);
		}
	}

	/**
	 *  Write the content of head tag
	 * @param isMain
	 */
	private void writeHeadContent( boolean isMain )
	{
		// Writes a head with the charset meta and the stylesheet links into the current frame.
		writeStartElement(currentFrame.xmlWriter, "head");
			writeMeta(currentFrame.xmlWriter);
			writeStylesheets(currentFrame.xmlWriter, isMain);
		writeEndElement(currentFrame.xmlWriter);
	}

	/**
	 * Handles the end of a document formatter call sequence
	 * @throws OutputException an error that occurred trying to write
	 */
	public void endDocument( )
	{
		if(numberedParagraphListIsWritten){
			//list will be finished with every ol so only last ol has to be closed
			writeEndElement(currentFrame.xmlWriter);	
		}
				
	}

	/**
	 * This method merges the provided 
	 * file with the target file and the regions indicated in
	 * the source. 
	 * Inserting the new regions inside the final document is recursive, 
	 * so if a region has other regions, they will be inserted recursively inside the document.
	 * @param path the path to input file (without regions)
	 * @return the output file (with regions)
	 */
	private File createFinalTempFile(String path){
		
		// Produces a new temporary file by copying the parse events of the file at path, replacing
		// every RPE_FRAME placeholder with the content of the frame named in its attributes,
		// recursively. Used for the whole document without split, and for each split page that
		// holds regions.
		String tempFile = FileUtils.getTempFileName("tpe");
		File finalTempFile = new File(tempFile);
		XMLStreamWriter xmlWriter = null ;
		XMLStreamReader xmlReader = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		
		
		
		// Kept in the field because writeFrameContentInFinalDocument reads through the same
		// factory; external entities are turned off when parsing frame files.
		xmlInputFactory = XMLInputFactory.newInstance();
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		
		try {
			outputStream = new FileOutputStream(finalTempFile);
		} catch (FileNotFoundException e) {
			throw new OutputException(Messages.getInstance().getMessage( "output.html.error.file_not_found", new String[] { tempFile } ), e); 
		}
		if(outputStream != null){
			try {
				xmlWriter = xmlOutputFactory.createXMLStreamWriter(outputStream, "UTF-8");
			} catch (XMLStreamException e) {
				throw new OutputException(Messages.getInstance().getMessage( "output.html.error.create_stream" ), e); 
			}
		}
		try {
			inputStream = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			throw new OutputException(Messages.getInstance().getMessage( "output.html.error.file_not_found", new String[] { path } ), e);
		}
		if(inputStream != null ){
			try {
				xmlReader = xmlInputFactory.createXMLStreamReader(inputStream, "UTF-8");
			} catch (XMLStreamException e) {
				throw new OutputException(Messages.getInstance().getMessage( "output.html.error.create_stream" ), e); 
			}
		}
		
		try {
			// Copies events one by one; comments, processing instructions and other events produce
			// no output.
			while(xmlReader.hasNext()){
				xmlReader.next();
				switch (xmlReader.getEventType()){			
					case XMLStreamConstants.START_ELEMENT:						
						// Each attribute value on a placeholder is a framesMap key; in split mode
						// TOC keys are skipped.
						if(xmlReader.getLocalName().equals(RPE_FRAME)){
							for (int i = 0 ; i < xmlReader.getAttributeCount() ; i++ ){
								if ( !xmlReader.getAttributeLocalName(i).equals(KEY_TOC_NAME) || !split){
									String keyValue = xmlReader.getAttributeValue(i);
									writeFrameContentInFinalDocument(xmlWriter, framesMap.get(keyValue));
								}
							}
						}else{
							String prefix = xmlReader.getPrefix();
							String tag = xmlReader.getLocalName(); 
							// Breaks are written as empty elements, and their end events are
							// dropped below, so each br stays a single tag.
							if (tag.equals("br")){
								writeEmptyElement(xmlWriter, tag);
							}else{
								// A prefixed element is written again as a plain "prefix:tag"
								// name.
								if(prefix != null && prefix.length() != 0){
									writeStartElement(xmlWriter, prefix + ":" + tag);
								}else{
									writeStartElement(xmlWriter, tag);
								}
								// Only attributes are copied; StAX does not report namespace
								// declarations as attributes.
								for(int i= 0; i < xmlReader.getAttributeCount() ; i++){
									String attributeName = xmlReader.getAttributeLocalName(i);
									String attributeValue = xmlReader.getAttributeValue(i);
									writeAttribute(xmlWriter, attributeName, attributeValue);
								}
							}	
						}
						break;
					// Placeholders were never opened in the output, so their end events are
					// dropped as well.
					case XMLStreamConstants.END_ELEMENT:
						if(!xmlReader.getLocalName().equals(RPE_FRAME)
								&&!xmlReader.getLocalName().equals("br")){
							writeEndElement(xmlWriter);
						}
						break;
						
					case XMLStreamConstants.CHARACTERS:
						// The writer escapes the text again as it writes it.
						writeCharacters(xmlWriter, xmlReader.getText());
						break;
					case XMLStreamConstants.CDATA: 
						writeCDataCharacters(xmlWriter,xmlReader.getText());
						break;
					default:
						break;
				}
			}
		} catch (XMLStreamException e) {
			throw new OutputException(Messages.getInstance().getMessage( "output.html.error.handle_stream" ), e); 
		}
		try {
			// Closing a StAX writer does not close its underlying stream, so outputStream is
			// closed separately.
			xmlWriter.flush(); 
			xmlWriter.close();
		} catch (XMLStreamException e) {
			throw new OutputException(Messages.getInstance().getMessage( "output.html.error.cannot_close_document" ), e);
		}
		
		try {
			outputStream.close();
		} catch (IOException e) {
			throw new OutputException(Messages.getInstance().getMessage( "output.html.error.close_stream" ), e); 
		}
		
		return finalTempFile;
	}

	/**
	 * Writes the content of a frame file into the final document; nested frames are written recursively
	 * @param xmlWriter writer of the final document
	 * @param frame frame to write
	 */
	private void writeFrameContentInFinalDocument(XMLStreamWriter xmlWriter, Frame frame){
		// Streams a frame file into the writer, skipping its root element and recursing into
		// nested placeholders. A null frame, which comes from a key missing in framesMap, writes
		// nothing.
		if( frame == null){
			return;
		}
		InputStream frameInputStream = null;
		XMLStreamReader frameXmlReader = null;
		
		try {
			frameInputStream = new FileInputStream(frame.filePath);
		} catch (FileNotFoundException e) {
			throw new OutputException(Messages.getInstance().getMessage( "output.html.error.file_not_found", new String[] { frame.filePath } ), e);
		}
		if ( frameInputStream == null ){
			return;
		}
		try {
			frameXmlReader = xmlInputFactory.createXMLStreamReader(frameInputStream, "UTF-8");
		} catch (XMLStreamException e) {
			throw new OutputException(Messages.getInstance().getMessage( "output.html.error.create_stream" ), e); 
		}
		if( frameXmlReader == null){
			return;
		}
		try {
			while(frameXmlReader.hasNext()){
				frameXmlReader.next();
				switch (frameXmlReader.getEventType()){			
					case XMLStreamConstants.START_ELEMENT:			
						// The root start is skipped here and its end below, leaving only the
						// frame's content.
						if(frameXmlReader.getLocalName().equals("root")){
							break;
						}else if(frameXmlReader.getLocalName().equals(RPE_FRAME)){
							for (int i = 0 ; i < frameXmlReader.getAttributeCount() ; i++ ){
								if ( !frameXmlReader.getAttributeLocalName(i).equals(KEY_TOC_NAME) || !split){
									String keyValue = frameXmlReader.getAttributeValue(i);
									writeFrameContentInFinalDocument(xmlWriter, framesMap.get(keyValue));
								}
							}
						}else{
							String prefix = frameXmlReader.getPrefix();
							String tag = frameXmlReader.getLocalName(); 
							if (tag.equals("br")){
								writeEmptyElement(xmlWriter, tag);
							}else{
								if(prefix != null && prefix.length() != 0){
									writeStartElement(xmlWriter, prefix + ":" + tag);
								}else{
									writeStartElement(xmlWriter, tag);
								}
								for(int i= 0; i < frameXmlReader.getAttributeCount() ; i++){
									String attributeName = frameXmlReader.getAttributeLocalName(i);
									String attributeValue = frameXmlReader.getAttributeValue(i);
									writeAttribute(xmlWriter, attributeName, attributeValue);
								}
							}	
						}
						break;
					case XMLStreamConstants.END_ELEMENT:
						if(frameXmlReader.getLocalName().equals("root")
								||frameXmlReader.getLocalName().equals(RPE_FRAME)
									||frameXmlReader.getLocalName().equals("br")){
							break;
						}else{
							writeEndElement(xmlWriter);
						}
						break;
						
					case XMLStreamConstants.CHARACTERS:
						writeCharacters(xmlWriter, frameXmlReader.getText());
						break;
					case XMLStreamConstants.CDATA: 
						writeCDataCharacters(xmlWriter,frameXmlReader.getText());
						break;
					default:
						break;
				}
			}
		} catch (XMLStreamException e) {
			throw new OutputException(Messages.getInstance().getMessage( "output.html.error.handle_stream" ), e); 
		}
	}

	/**
	 * Begins a column; nothing is written for HTML
	 * @param weight weight of the column
	 * @param format format of the column
	 */
	public void beginColumn( int weight, FormatInfo format )
	{
	}

	/**
	 * Request to begin a list of items
	 * @param format information about the format of the list
	 * @throws OutputException an error that occurred trying to write
	 */
	public void beginList( FormatInfo format )
	{
		// Closes a TOC paragraph still pending from earlier before the list starts.
		if(paragraphIsTocItemAndMustBeHandled){
			if(!split){
				writeEndElement(toc.xmlWriter);
				writeEndElement(toc.xmlWriter);
			}
			writeEndElement(currentFrame.xmlWriter);
		}
		paragraphIsTocItemAndMustBeHandled = false;
		listLevel++;
		// The list starts as ul; its numbering style reaches CSS as list-style-type.
		writeFormatting("ul", format, OutputElementType.list);
	}

  public void beginParagraph(FormatInfo format) {
    // toc handling initialisation
    String tocId = null;

    // Closes a TOC paragraph still pending from earlier: without split, first the a and li in the
    // toc frame, then one element in the current frame.
    if (paragraphIsTocItemAndMustBeHandled) {
      if (!split) {
        writeEndElement(toc.xmlWriter); // closes a, li or ul, depending on the toc item
        // level
        writeEndElement(toc.xmlWriter); // toc = link (a)
      }

      writeEndElement(currentFrame.xmlWriter); // paragraph
    }
    paragraphIsTocItemAndMustBeHandled = false;

    // Heading detection and TOC membership both depend on the inherited "style name".
    String inheritedStyleName = getInheritedStyleName(format);

    // The anchor is opened before the paragraph, so the TOC target wraps the heading; endParagraph
    // closes both.
    if (isTocStyle(inheritedStyleName)) {
      paragraphIsTocItemAndMustBeHandled = true;
      tocId = getNextTocItemId();
      setTocTagsInHtmlFile(true); // indicate that the toc must be set
    }

    // May become h<n> through processStyleFormatting.
    writeFormatting("p", format, OutputElementType.paragraph);

    // check if the style is a heading style
    int styleNumber = 0;
    if (inheritedStyleName != null && !(inheritedStyleName.length() == 0)) {
      styleNumber = NumberUtils.parseInt(inheritedStyleName, 0);
    }

    // Applies the offset as processStyleFormatting does, so the number level matches the heading
    // tag.
    if (styleNumber > 0) styleNumber += session.getHeadingLevelOffset();

    // An explicit "level number" numbers the paragraph at that level even when headings are not
    // numbered globally.
    Property propLevelNumber = PropertyUtils.findPropertyDeep(format, "level number");

    int levelNumber = 0;

    if (propLevelNumber != null) {
      String level = propLevelNumber.getValue().getRawValue();

      if (level != null && !(level.length() == 0)) {
        levelNumber = NumberUtils.parseInt(level, 0);
      }
    }

    // Numbered headings use the offset heading level when no explicit level is given.
    if (headingsMustBeNumbered && styleNumber > 0 && levelNumber == 0) {
      levelNumber = styleNumber;
    }

    // Levels beyond the ten counters are left unnumbered.
    if (levelNumber > 0 && levelNumber <= headingNumberingArray.size()) {
      // check if the numbering of the heading should restart

      boolean numberingRestart = false;

      Property propNumberingRestart =
          PropertyUtils.findPropertyDeep(format, "numbering restart");

      if (propNumberingRestart != null && propNumberingRestart.getValue() != null) {
        String val = propNumberingRestart.getValue().getRawValue();

        if (val != null && val.equals("true")) {
          numberingRestart = true;
        }
      }

      String fullHeadingNumber = "";
      int val;

      // Counters up to the level are raised to at least 1, and the counter at the level itself is
      // advanced, or set to 1 on restart. e.g. starting from zeros, level 2 gives "1.1", another
      // level 2 gives "1.2", then level 1 gives "2", and the next level 2 gives "2.1".
      for (int i = 1; i <= levelNumber; i++) {
        val = headingNumberingArray.get(i - 1);
        if (val != 0) {
          if (i == levelNumber) {
            if (!numberingRestart) {
              headingNumberingArray.set(i - 1, val + 1);
            } else {
              headingNumberingArray.set(i - 1, 1);
            }
          }
        }
        if (val == 0) {
          headingNumberingArray.set(i - 1, 1);
        }
      }

      // Deeper counters are reset so a later deeper heading starts again at 1.
      for (int i = headingNumberingArray.size(); i > levelNumber; i--) {
        headingNumberingArray.set(i - 1, 0);
      }

      for (int i = 1; i <= levelNumber; i++) {
        fullHeadingNumber += headingNumberingArray.get(i - 1) + ".";
      }

      if (!(fullHeadingNumber.length() == 0)) {
        // Drops the trailing dot, e.g. "2.1." becomes "2.1".
        fullHeadingNumber = fullHeadingNumber.substring(0, fullHeadingNumber.length() - 1);

        // The number is written as a span at the start of the heading, followed by a space.
        writeStartElement(currentFrame.xmlWriter, "span");
        writeCharacters(currentFrame.xmlWriter, fullHeadingNumber + " ");
        writeEndElement(currentFrame.xmlWriter);
        if (isTocStyle(inheritedStyleName)) {
          paragraphIsTocItemAndMustBeHandled = true;
          // The TOC level is the style number without the offset, and the TOC entry repeats the
          // heading number.
          setTocItemInTocFile(NumberUtils.parseInt(inheritedStyleName, 0), fullHeadingNumber, tocId);
        }
      } else {
        if (isTocStyle(inheritedStyleName)) {
          paragraphIsTocItemAndMustBeHandled = true;
          setTocItemInTocFile(NumberUtils.parseInt(inheritedStyleName, 0), "", tocId);
        }
      }
    } else {
      // An unnumbered TOC heading gets an entry with an empty number; without split this still
      // writes a number span holding only two spaces.
      if (isTocStyle(inheritedStyleName)) {
        paragraphIsTocItemAndMustBeHandled = true;
        setTocItemInTocFile(NumberUtils.parseInt(inheritedStyleName, 0), "", tocId);
      }
    }
  }

  public void endParagraph(FormatInfo format) {
    String inheritedStyleName = getInheritedStyleName(format);

    int styleNumber = NumberUtils.parseInt(inheritedStyleName, 0);

    // Both branches close the paragraph or heading element the same way.
    if (styleNumber > 0) {
      styleNumber += session.getHeadingLevelOffset();

      writeEndElement(currentFrame.xmlWriter); // paragraph

    } else {
      writeEndElement(currentFrame.xmlWriter); // paragraph
    }

    // Then closes, without split, the TOC link and list item, and finally the anchor opened before
    // the paragraph.
    if (paragraphIsTocItemAndMustBeHandled) {
      if (!split) {
        writeEndElement(toc.xmlWriter); // closes a, li or ul, depending on the toc item
        // level
        writeEndElement(toc.xmlWriter); // toc = link (a)
      }

      writeEndElement(currentFrame.xmlWriter); // paragraph
    }
    paragraphIsTocItemAndMustBeHandled = false;
  }

  /**
   * Get the Unicode character for a character written in the Symbol font (notation from the font
   * c= 65 f= 66 -> A).
   *
   * @param charToEval the character
   * @return the matching Unicode character, or the character itself when there is no mapping
   */
  private String getCode(char charToEval) {

    String result = "";

    // Looks up the character by its numeric value or its letter; any character not listed is
    // returned unchanged.
    int ascii = charToEval;

    if (ascii == 177) result = "\u00b1"; // (PLUS-MINUS SIGN)
    else if (ascii == 180) result = "\u00d7"; // multiplication (MULTIPLICATION SIGN)
    else if (ascii == 184) result = "\u00f7"; // division (DIVISION SIGN)
    else if (ascii == 210) result = "\u00ae"; // (Registered trademark REGISTERED SIGN)
    else if (ascii == 211) result = "\u00a9"; // (Copyright COPYRIGHT SIGN)
    else if (ascii == 216) result = "\u00ac"; // (NOT SIGN)
    else if (ascii == 226) result = "\u00ae"; // (Registered trademark REGISTERED SIGN)
    else if (ascii == 227) result = "\u00a9"; // (Copyright COPYRIGHT SIGN)
    else if (ascii == 166) result = "\u0192"; // (LATIN SMALL LETTER F WITH HOOK)
    // upper case greeks
    else if (charToEval == 'A') result = "\u0391"; // Alpha
    else if (charToEval == 'B') result = "\u0392"; // Beta
    else if (charToEval == 'G') result = "\u0393"; // Gamma
    else if (charToEval == 'D') result = "\u0394"; // Delta
    else if (charToEval == 'E') result = "\u0395"; // Epsilon
    else if (charToEval == 'Z') result = "\u0396"; // Zeta
    else if (charToEval == 'H') result = "\u0397"; // Eta
    else if (charToEval == 'Q') result = "\u0398"; // Theta
    else if (charToEval == 'I') result = "\u0399"; // Iota
    else if (charToEval == 'K') result = "\u039a"; // Kappa
    else if (charToEval == 'L') result = "\u039b"; // Lambda
    else if (charToEval == 'M') result = "\u039c"; // Mu
    else if (charToEval == 'N') result = "\u039d"; // Nu
    else if (charToEval == 'X') result = "\u039e"; // Xi
    else if (charToEval == 'O') result = "\u039f"; // Omicron
    else if (charToEval == 'P') result = "\u03a0"; // Pi
    else if (charToEval == 'R') result = "\u03a1"; // Rho
    else if (charToEval == 'S') result = "\u03a3"; // Sigma
    else if (charToEval == 'T') result = "\u03a4"; // Tau
    else if (charToEval == 'U') result = "\u03a5"; // Upsilon
    else if (charToEval == 'F') result = "\u03a6"; // Phi
    else if (charToEval == 'C') result = "\u03a7"; // Chi
    else if (charToEval == 'Y') result = "\u03a8"; // Psi
    else if (charToEval == 'W') result = "\u03a9"; // Omega
    // lower case
    else if (charToEval == 'a') result = "\u03b1"; // Alpha
    else if (charToEval == 'b') result = "\u03b2"; // Beta
    else if (charToEval == 'g') result = "\u03b3"; // Gamma
    else if (charToEval == 'd') result = "\u03b4"; // Delta
    else if (charToEval == 'e') result = "\u03b5"; // Epsilon
    else if (charToEval == 'z') result = "\u03b6"; // Zeta
    else if (charToEval == 'h') result = "\u03b7"; // Eta
    else if (charToEval == 'q') result = "\u03b8"; // Theta
    else if (charToEval == 'i') result = "\u03b9"; // Iota
    else if (charToEval == 'k') result = "\u03ba"; // Kappa
    else if (charToEval == 'l') result = "\u03bb"; // Lambda
    else if (charToEval == 'm') result = "\u03bc"; // Mu
    else if (charToEval == 'n') result = "\u03bd"; // Nu
    else if (charToEval == 'x') result = "\u03be"; // Xi
    else if (charToEval == 'o') result = "\u03bf"; // Omicron
    else if (charToEval == 'p') result = "\u03c0"; // Pi
    else if (charToEval == 'r') result = "\u03c1"; // Rho
    else if (charToEval == 'V') result = "\u03c2"; // Final Sigma
    else if (charToEval == 's') result = "\u03c3"; // Sigma
    else if (charToEval == 't') result = "\u03c4"; // Tau
    else if (charToEval == 'u') result = "\u03c5"; // Upsilon
    else if (charToEval == 'f') result = "\u03c6"; // Phi
    else if (charToEval == 'c') result = "\u03c7"; // Chi
    else if (charToEval == 'y') result = "\u03c8"; // Psi
    else if (charToEval == 'w') result = "\u03c9"; // Omega
    else if (charToEval == 'J') result = "\u03d1"; // Theta Symbol
    else if (charToEval == 'j') result = "\u03d5"; // Phi Symbol (GREEK PHI SYMBOL)
    else if (charToEval == 'v') result = "\u03d6"; // Pi Symbol (GREEK PI
    // SYMBOL)
    // special chars
    else if (ascii == 161) result = "\u03d2"; // Upsilon with hook Symbol
    else if (ascii == 162) result = "\u2032"; // prime
    else if (ascii == 164) result = "\u2044"; // Fraction Slash
    else if (ascii == 178) result = "\u2033"; // double prime
    else if (ascii == 188) result = "\u2026"; // (HORIZONTAL ELLIPSIS)
    else if (ascii == 192) result = "\u2135"; // Aleph
    else if (ascii == 193) result = "\u2111"; // (BLACK-LETTER CAPITAL I)
    else if (ascii == 194) result = "\u211c"; // (BLACK-LETTER CAPITAL R)
    else if (ascii == 195) result = "\u2118"; // (SCRIPT CAPITAL P)
    else if (ascii == 212) result = "\u2122"; // (Trademark sign)
    else if (ascii == 228) result = "\u2122"; // (Trademark sign)
    else if (ascii == 240)
      result = "\u20ac"; // (EURO SIGN)
    // arrows
    else if (ascii == 171) result = "\u2194"; // Left Right Arrow
    else if (ascii == 172) result = "\u2190"; // Leftwards Arrow
    else if (ascii == 173) result = "\u2191"; // Upwards Arrow
    else if (ascii == 174) result = "\u2192"; // Rightwards Arrow
    else if (ascii == 175) result = "\u2193"; // Downwards Arrow
    else if (ascii == 191) result = "\u21b5"; // (DOWNWARDS ARROW WITH CORNER LEFTWARDS)
    else if (ascii == 219) result = "\u21d4"; // (LEFT RIGHT DOUBLE ARROW)
    else if (ascii == 220) result = "\u21d0"; // (LEFTWARDS DOUBLE ARROW)
    else if (ascii == 221) result = "\u21d1"; // (UPWARDS DOUBLE ARROW)
    else if (ascii == 222) result = "\u21d2"; // (RIGHTWARDS DOUBLE ARROW)
    else if (ascii == 223) result = "\u21d3"; // (DOWNWARDS DOUBLE ARROW)
    else if (ascii == 34) result = "\u2200"; // Turned A (FOR ALL)
    else if (ascii == 36) result = "\u2203"; // Turned E (THERE EXISTS)
    else if (ascii == 39) result = "\u220d"; // (SMALL CONTAINS AS MEMBER)
    else if (ascii == 42) result = "\u2217"; // (ASTERISK OPERATOR)
    else if (ascii == 45) result = "\u2212"; // (MINUS SIGN)
    else if (ascii == 64) result = "\u2245"; // (APPROXIMATELY EQUAL TO)
    else if (ascii == 92) result = "\u2234"; // (Therefore sign THEREFORE)
    else if (ascii == 94) result = "\u22a5"; // Perpendicular Symbol Up Tack
    else if (ascii == 126) result = "\u223c"; // (TILDE OPERATOR /VARIES WITH /similar to /tilde operator)
    else if (ascii == 163) result = "\u2264"; // (LESS-THAN OR EQUAL TO)
    else if (ascii == 165) result = "\u221e"; // Infinity
    else if (ascii == 179) result = "\u2265"; // (GREATER-THAN OR EQUAL TO)
    else if (ascii == 181) result = "\u221d"; // (Proportional To)
    else if (ascii == 182) result = "\u2202"; // (Partial Differential)
    else if (ascii == 183) result = "\u2219"; // (Bullet => Bullet Operator)
    else if (ascii == 185) result = "\u2260"; // Not Equal To
    else if (ascii == 186) result = "\u2261"; // Identical To
    else if (ascii == 187) result = "\u2248"; // Almost Equal To
    else if (ascii == 196) result = "\u2297"; // (CIRCLED TIMES)
    else if (ascii == 197) result = "\u2295"; // (CIRCLED PLUS)
    else if (ascii == 198) result = "\u2205"; // Empty Set
    else if (ascii == 199) result = "\u2229"; // (INTERSECTION)
    else if (ascii == 200) result = "\u222a"; // Union
    else if (ascii == 201) result = "\u2283"; // (Superset Of)
    else if (ascii == 202) result = "\u2287"; // (Superset of or equal)
    else if (ascii == 203) result = "\u2284"; // (Not A Subset Of)
    else if (ascii == 204)
      result = "\u2282"; // (Subset Of)
    else if (ascii == 205)
      result = "\u2286"; // (Subset of or equal)
    else if (ascii == 206) result = "\u2208"; // (Element Of)
    else if (ascii == 207) result = "\u2209"; // (Not an Element Of)
    else if (ascii == 208) result = "\u2220"; // Angle
    else if (ascii == 209) result = "\u2207"; // Nabla
    else if (ascii == 213) result = "\u220f"; // (N-ary Product)
    else if (ascii == 214) result = "\u221a"; // (Square root SQUARE ROOT)
    else if (ascii == 215) result = "\u22c5"; // (Dot operator /Fixed-Width Dot)
    else if (ascii == 217)
      result = "\u2227"; // (Logical and /Wedge)
    else if (ascii == 218)
      result = "\u2228"; // (Logical OR)
    else if (ascii == 229) result = "\u2211"; // (N-ary Summation)
    else if (ascii == 242) result = "\u222b"; // Integral
    // bracket and integral pieces
    else if (ascii == 190) result = "\u23af"; // (HORIZONTAL LINE EXTENSION)
    else if (ascii == 225) result = "\u2329"; // (LEFT-POINTING ANGLE
    // BRACKET) (BRA) /LANGLE)
    else if (ascii == 230)
      result = "\u239b";
    else if (ascii == 231)
      result = "\u239c";
    else if (ascii == 232)
      result = "\u239d";
    else if (ascii == 233)
      result = "\u23a1";
    else if (ascii == 234)
      result = "\u23a2";
    else if (ascii == 235)
      result = "\u23a3";
    else if (ascii == 236)
      result = "\u23a7";
    else if (ascii == 237)
      result = "\u23a8";
    else if (ascii == 238)
      result = "\u23a9";
    else if (ascii == 239)
      result = "\u23aa";
    else if (ascii == 241) result = "\u232a"; // (RIGHT-POINTING ANGLE BRACKET) (KET / RANGLE)
    else if (ascii == 243) result = "\u2320"; // (Top Half Integral /TOP HALF INTEGRAL)
    else if (ascii == 245)
      result = "\u2321"; // (Bottom Half Integral /BOTTOM HALF INTEGRAL)
    else if (ascii == 244) result = "\u23ae"; // (INTEGRAL EXTENSION)
    else if (ascii == 246)
      result = "\u239e";
    else if (ascii == 247)
      result = "\u239f";
    else if (ascii == 248)
      result = "\u23a0";
    else if (ascii == 249)
      result = "\u23a4";
    else if (ascii == 250)
      result = "\u23a5";
    else if (ascii == 251)
      result = "\u23a6";
    else if (ascii == 252)
      result = "\u23ab";
    else if (ascii == 253)
      result = "\u23ac";
    else if (ascii == 254)
      result = "\u23ad";
    // others
    else if (ascii == 189) result = "|"; // Vertical Line
    else if (ascii == 224) result = "\u25ca"; // (Lozenge LOZENGE)
    else if (ascii == 167) result = "\u2663"; // (Club suit BLACK CLUB SUIT)
    else if (ascii == 168) result = "\u2666"; // (Diamond suit BLACK DIAMOND SUIT)
    else if (ascii == 169) result = "\u2665"; // (Heart suit BLACK heart SUIT)
    else if (ascii == 170) result = "\u2660"; // (Spade BLACK SPADE SUIT)
    else if (ascii == 96) result = "\u00af"; // Overline => not simply the same as '-' (MACRON)
    else result = String.valueOf(charToEval);

    return result;
  }

  /**
   * Only text whose format names exactly "Symbol" as its font family is converted, character by
   * character through getCode. handleFontFamilyProperty leaves that family out of the CSS.
   */
  private String handleSymbolsWithinText(String val, FormatInfo format) {

    String result = "";

    // check if the font is the symbol font
    Property propFont = PropertyUtils.findPropertyDeep(format, "font family");

    if (propFont != null && propFont.getValue() != null) {
      String fontName = propFont.getValue().getRawValue();
      if (fontName != null && fontName.equals("Symbol")) {
        char[] sourceArray = val.toCharArray();

        for (int index = 0; index < sourceArray.length; index++) {
          result += (getCode(sourceArray[index]));
        }
      } else {
        result = val;
      }

    } else {
      result = val;
    }
    return result;
  }

  /**
   * Puts the text with the formatting.
   *
   * @param val the text to put
   * @param format the formatting info
   */
  public void putText(String val, FormatInfo format) {

    // check if symbols
    val = handleSymbolsWithinText(val, format);

    // toc handling initialisation
    if (textIsTocItem) {
      // Text in a TOC style becomes its own level-0 entry, with a new anchor opened in the current
      // frame.
      setTocItemInTocFile(0, null, getNextTocItemId());
      setTocTagsInHtmlFile(true); // indicate that the toc must be set
    }

    // handle new line characters
    if (!val.equals("")) {
      // Each newline becomes a br element: e.g. "a\nb" writes "a", a br, then "b", and a trailing
      // newline ends with an empty text write.
      int startIndex = 0;
      int endIndex = 0;
      boolean hasLineBreak = false;

      while (true) {
        if (val.indexOf('\n', startIndex) == -1) {
          if (hasLineBreak) {
            writeCharacters(currentFrame.xmlWriter, val.substring(startIndex, val.length()));
          } else {
            writeCharacters(currentFrame.xmlWriter, val);
          }
          break;
        } else {
          endIndex = val.indexOf('\n', startIndex);
          writeCharacters(currentFrame.xmlWriter, val.substring(startIndex, endIndex));
          writeStartElement(currentFrame.xmlWriter, "br");
          writeEndElement(currentFrame.xmlWriter);
          startIndex = endIndex + 1;
          hasLineBreak = true;
        }
      }
    } else {
      // An empty string still writes an empty text event.
      writeCharacters(currentFrame.xmlWriter, "");
    }

    if (textIsTocItem) {
      if (!split) {
        // Without split the text fills the open TOC link, which is then closed along with its list
        // item; with split it is appended to the last TOC item's label.
        writeCharacters(toc.xmlWriter, val); // write within the link
        writeEndElement(toc.xmlWriter); // link (a)
        writeEndElement(toc.xmlWriter); // </li> or </ul>
      } else handleTocItem(val);

      // Closes the anchor opened by setTocTagsInHtmlFile at the start of this method.
      writeEndElement(currentFrame.xmlWriter); // paragraph
    } else if (paragraphIsTocItemAndMustBeHandled) {
      // Inside a TOC paragraph the text only adds to the entry; endParagraph closes it.
      if (!split) writeCharacters(toc.xmlWriter, val); // write within the link
      else handleTocItem(val);

    } else { // toc entry flagged in the format
      // A format flagged "toc" adds the text to the TOC, closes the TOC link and list item, and
      // closes one element of the current frame.
      if (isTocEntry(format)) {
        if (!split) {
          writeCharacters(toc.xmlWriter, val); // write within the link
          writeEndElement(toc.xmlWriter); // link (a)
          writeEndElement(toc.xmlWriter); // </li> or </ul>
        } else handleTocItem(val);

        writeEndElement(currentFrame.xmlWriter); // paragraph
      }
    }
    // The flag applies to a single putText call.
    textIsTocItem = false;
  }

  private void handleTocItem(String val) {
    // Appends to the most recent TOC entry, so a label built from several texts accumulates;
    // nothing happens while no entry exists.
    if (tocItems.size() > 0) {
      Item tocItem = tocItems.get(tocItems.size() - 1);

      if (tocItem != null) {
        String s = tocItem.content;
        tocItem.content = s + val;
      }
    }
  }

  /**
   * True only for an exact "true".
   */
  private boolean isTocEntry(Feature feature) {
    Property prop;
    prop = PropertyUtils.findPropertyDeep(feature, "toc");
    if (prop != null) {
      String toc = prop.getValue().getRawValue();
      if (toc != null && toc.equals("true")) {
        return true;
      }
    }

    return false;
  }

  public void beginRow(FormatInfo format) {
    // All positions except the last are checked, so a row inside a covered cell of an enclosing
    // table is suppressed; with a single position writing is always allowed.
    if (session.getTableData().data.size() > 1) {
      for (int i = session.getTableData().data.size() - 2; i >= 0; i--) {
        OutputSession.TableData.Position position = session.getTableData().data.get(i);
        int tableNo = position.table;
        int columnNo = position.cell;
        int rowNo = position.row;

        boolean cellIsInMergedGroup = cellIsInMergedGroup(tableNo, columnNo, rowNo);
        boolean cellIsFirstInMergedGroup = cellIsFirstInMergedGroup(tableNo, columnNo, rowNo);

        if (cellIsInMergedGroup && !cellIsFirstInMergedGroup) {
          canWrite = false;
          return;
        } else canWrite = true;
      }
    } else canWrite = true;

    // The tr gets the class of its format.
    writeFormatting("tr", format, OutputElementType.row);
  }

  public void beginTable(FormatInfo format) {

    if (session.getTableData().data.size() > 1) {
      for (int i = session.getTableData().data.size() - 2; i >= 0; i--) {
        OutputSession.TableData.Position position = session.getTableData().data.get(i);
        int tableNo = position.table;
        int columnNo = position.cell;
        int rowNo = position.row;

        boolean cellIsInMergedGroup = cellIsInMergedGroup(tableNo, columnNo, rowNo);
        boolean cellIsFirstInMergedGroup = cellIsFirstInMergedGroup(tableNo, columnNo, rowNo);

        if (cellIsInMergedGroup && !cellIsFirstInMergedGroup) {
          canWrite = false;
          return;
        } else canWrite = true;
      }
    } else canWrite = true;

    // Closes a pending TOC paragraph before the table starts.
    if (paragraphIsTocItemAndMustBeHandled) {
      if (!split) {
        writeEndElement(toc.xmlWriter); // closes a, li or ul, depending on
        // the toc item level
        writeEndElement(toc.xmlWriter); // toc = link (a)
      }

      writeEndElement(currentFrame.xmlWriter); // close paragraph
    }

    paragraphIsTocItemAndMustBeHandled = false;

    // check the default classes given for the table and store them for
    // cell processing
    String tableClass = writeFormatting("table", format, OutputElementType.table);

    // The table's default cell list is created on first use.
    List<String> defaulClases = tableDefaultCellMap.get(session.getTableData().getTable());
    if (tableDefaultCellMap.get(session.getTableData().getTable()) == null) {
      defaulClases = new ArrayList<>();
      tableDefaultCellMap.put(session.getTableData().getTable(), defaulClases);
    }

    // e.g. for classes "table_class3 Grid", each class that has a "…DeffCell" mapping adds that
    // class to the table's default cell list for beginCell.
    StringTokenizer st = new StringTokenizer(tableClass == null ? "" : tableClass, " ");
    while (st.hasMoreTokens()) {
      String className = st.nextToken();
      if (tableDefaultFormatMap.get(className) != null)
        defaulClases.add(tableDefaultFormatMap.get(className));
    }
  }

  public void endCell(FormatInfo format) {

    // Same test as beginCell, including the innermost position, so a skipped cell's end is skipped
    // too.
    for (int i = session.getTableData().data.size() - 1; i >= 0; i--) {
      OutputSession.TableData.Position position = session.getTableData().data.get(i);
      int tableNo = position.table;
      int columnNo = position.cell;
      int rowNo = position.row;

      boolean cellIsInMergedGroup = cellIsInMergedGroup(tableNo, columnNo, rowNo);
      boolean cellIsFirstInMergedGroup = cellIsFirstInMergedGroup(tableNo, columnNo, rowNo);

      if (cellIsInMergedGroup && !cellIsFirstInMergedGroup) {
        canWrite = false;
        return;
      } else canWrite = true;
    }

    writeEndElement(currentFrame.xmlWriter); // cell
  }

  public void endColumn(FormatInfo format) {}

  public void endList(FormatInfo format) {
    // close list
    writeEndElement(currentFrame.xmlWriter);

    listLevel--;
  }

	public void endRow(FormatInfo format)
	{		
		// Same test as beginRow, so a row skipped there is not closed here.
		if(session.getTableData().data.size()>1)
		{
			// check whether we can write the row
			for (int i = session.getTableData().data.size()-2; i>=0; i--)
			{
		    	//	check if we write the cell
		    	int tableNo = session.getTableData().data.get(i).table;
		    	int columnNo = session.getTableData().data.get(i).cell;
		    	int rowNo = session.getTableData().data.get(i).row;
		    	
		    	boolean cellIsInMergedGroup = cellIsInMergedGroup(tableNo,columnNo, rowNo);
		    	boolean cellIsFirstInMergedGroup = cellIsFirstInMergedGroup(tableNo,columnNo, rowNo);
		    	
		    	if(cellIsInMergedGroup && !cellIsFirstInMergedGroup)
		    	{
		    		canWrite = false;
		    		return;
		    	}
		    	else
		    	{
		    		canWrite = true;					    	    		
		    	}    			
			}    		
		}
		else
		{
			canWrite = true;
		}
		
		// end tr
		writeEndElement(currentFrame.xmlWriter);
	}

	public void endTable(FormatInfo format)
	{		
		if(session.getTableData().data.size()>1)
		{
			// check whether we can write the cell
			for (int i = session.getTableData().data.size()-2; i>=0; i--)
			{
		    	//	check if we write the element
		    	int tableNo = session.getTableData().data.get(i).table;
		    	int columnNo = session.getTableData().data.get(i).cell;
		    	int rowNo = session.getTableData().data.get(i).row;
		    	
		    	boolean cellIsInMergedGroup = cellIsInMergedGroup(tableNo,columnNo, rowNo);
		    	boolean cellIsFirstInMergedGroup = cellIsFirstInMergedGroup(tableNo,columnNo, rowNo);
		    	
		    	if(cellIsInMergedGroup && !cellIsFirstInMergedGroup)
		    	{
		    		canWrite = false;
		    		return;
		    	}
		    	else
		    	{
		    		canWrite = true;					    	    		
		    	}    			
			}    		
		}
		else
		{
			canWrite = true;
		}
		
		// Width rules are written now because every cell of the table has been seen and every
		// column class exists.
		int tableNo = session.getTableData().getTable();
		
		// set column widths as css
		Map<Integer, String> tableWidth = tableWidthMap.get(tableNo); // column no - class				
		
		if(tableWidth!=null)
		{							
			for (Map.Entry<Integer, String> classEntry: tableWidth.entrySet())
			{
				String className = classEntry.getValue();
				Integer columnNumber = classEntry.getKey();
				
				// Each matching width entry adds a rule like ".<class> { width:120; }" with no
				// unit; when several entries exist for one column, the later rule in the
				// stylesheet wins.
				for(OutputSession.CellWidthData cellWidthData : session.getCellWidthDataArray())
				{							
					if(cellWidthData.getTableIndex()==tableNo && cellWidthData.getColIndex()==columnNumber.intValue())
					{							
						int cellWidth = cellWidthData.getWidth();
						
						writeToCssFile("\r\n."+className+"\r\n{"+"\r\n", cssWriterTemplateStyles);
						writeToCssFile("width:"+cellWidth+";"+"\r\n", cssWriterTemplateStyles);
						writeToCssFile("}\r\n", cssWriterTemplateStyles);	
					}
				}					
			}				
		}
		
		// end table
		writeEndElement(currentFrame.xmlWriter);
	}

	/**
	 * Constant score of 1.
	 */
	public int getScore()
	{
		return 1;
	}

	private String prepareImage(String path) throws IOException, TemplateException
	{
		String originalPath = path;
		// A path already copied returns its earlier result, so each image is copied only once.
		String cachedPath = usedImages.get(path);
		if (cachedPath != null){
			return cachedPath;
		}	
				
		String name = FileUtils.getFileName(path);
		// The timestamp prefix keeps images with the same file name apart; the result uses
		// File.separator and is relative to outputDir.
		String result = "img" + File.separator + System.currentTimeMillis() + "_" + name;
		File imgdir = new File(outputDir, "img");
		imgdir.mkdirs();
		
		File target = new File(outputDir, result);
		
		// Template-relative paths that start with "resources" are resolved through the template
		// loader.
		if (path.indexOf("resources") == 0) {
			path = template.getLoader().getEntryPath(path);
		}
		
		// A missing source is logged and its relative path is still returned but not cached, so a
		// later use tries again.
		if (!FileUtils.fileExists(path)){
			RPELog.getInstance().logMessage("3055", new String[] { path }, null, Messages.getInstance());
			return result;
		}
		
		FileUtils.copyFile(path, target.getAbsolutePath());
		usedImages.put(originalPath, result);
		return result;
	}

	public void putImage(String path, FormatInfo format)
	{
		try
		{
			// Copy and lookup errors are logged, and no img is written.
			String imagePath = prepareImage(path);
			
			Tag tag = new Tag("img");
			
			// Class comes first, then src, both while the start tag is open.
			String className = processStyleFormatting(tag, format, OutputElementType.image);	
						
			writeStartElement(currentFrame.xmlWriter, tag.name);
				
			// set class
			if(className!=null)
			{
				writeAttribute(currentFrame.xmlWriter, "class", className);
			}

			writeAttribute(currentFrame.xmlWriter, "src", imagePath);
			
			writeEndElement(currentFrame.xmlWriter);
		}
		catch (IOException e)
		{
			RPELog.getInstance().logMessage("3053", new String[] { path }, e, Messages.getInstance());
		}
		catch (TemplateException e)
		{
			RPELog.getInstance().logMessage("3054", new String[] { path }, e, Messages.getInstance());
		}	
	}

	public void putOle(String path, FormatInfo format)
	{
		
	}

	/**
	 * Closes the core writer and then its stream; failures abort with an OutputException.
	 */
	private void closeCore()
	{
		try	{
			if(coreXmlWriter!=null){
				coreXmlWriter.flush();
				coreXmlWriter.close();
			}		
			
		} catch (XMLStreamException e) {
			throw new OutputException(Messages.getInstance().getMessage("output.html.error.close_main_split_writer"), e);
		}
		
		try	{
			if(coreOutputStream!=null){
				coreOutputStream.close();
			}
		} catch (IOException e) {
			throw new OutputException(Messages.getInstance().getMessage("output.html.error.close_main_split_stream"), e);
		}
	}

	/**
	 * Closes the merged stylesheet; errors are only logged.
	 */
	private void closeCss()
	{
		// close css stream
		if (cssWriter !=null)
		{
			try {
				cssWriter.flush();
				cssWriter.close();
				} 
			catch (IOException e) {
				RPELog.getInstance().logMessage("3227",null,e,Messages.getInstance());
				}								
		}	
	}

	/**
	 * Closes both temporary class files and appends them to cssWriter, default cell classes first
	 * and template classes second, so where specificity is equal the template rules win.
	 */
	private void handleCssTempFiles()
	{
		// close writers
		if (cssWriterDefaultStyles!=null)
		{
			try {
				cssWriterDefaultStyles.flush();
				cssWriterDefaultStyles.close();
				} 
			catch (IOException e) {
				RPELog.getInstance().logMessage("3436",null,e,Messages.getInstance());
				}								
		}

		if (cssWriterTemplateStyles!=null)
		{
			try {
				cssWriterTemplateStyles.flush();
				cssWriterTemplateStyles.close();
				} 
			catch (IOException e) {
				RPELog.getInstance().logMessage("3437",null,e,Messages.getInstance());
				}								
		}
		
		// merge default with template styles
		String line=null;
		BufferedReader cssReaderDefaultStyles = null;
		try {
			cssReaderDefaultStyles = 
					new BufferedReader(new InputStreamReader(new FileInputStream(cssFileDefaultStyles), Charset.forName("UTF-8")));
			
			if (cssReaderDefaultStyles!=null)
			{
				try {				
					while((line = cssReaderDefaultStyles.readLine()) != null) 
					{
						// Each line is written with a CRLF in front of it.
						cssWriter.write("\r\n"+line);	
					}
					
					cssReaderDefaultStyles.close();
										
					} 
				catch (IOException e) {
					RPELog.getInstance().logMessage("3438",null,e,Messages.getInstance());
					}								
			}
			
			
		} 
		catch (FileNotFoundException e) 
		{
			RPELog.getInstance().logMessage("3440",new String[] { cssFileDefaultStyles.getAbsolutePath() },e,Messages.getInstance());
		}	
		
		BufferedReader cssReaderTemplateStyles = null;
		try {
			cssReaderTemplateStyles = 
					new BufferedReader(new InputStreamReader(new FileInputStream(cssFileTemplateStyles), Charset.forName("UTF-8")));
			
			if (cssReaderTemplateStyles!=null)
			{
				try {				
					while((line = cssReaderTemplateStyles.readLine()) != null) 
					{
						cssWriter.write("\r\n"+line);	
					}
					
					cssReaderTemplateStyles.close();
										
					} 
				catch (IOException e) {					
					RPELog.getInstance().logMessage("3439",null,e,Messages.getInstance());	
					
					}								
			}
			
			
		} 
		catch (FileNotFoundException e) 
		{
			RPELog.getInstance().logMessage("3441",new String[] { cssFileTemplateStyles.getAbsolutePath() },e,Messages.getInstance());
		}
		
		try
		{
			// Both temporary files are deleted; File.delete returns false on failure, and that is
			// not logged.
			cssFileTemplateStyles.delete();
		}
		catch (SecurityException e)
		{
			RPELog.getInstance().logMessage("3442",new String[] { cssFileTemplateStyles.getAbsolutePath() },e,Messages.getInstance());
		}
		
		try
		{
			cssFileDefaultStyles.delete();
		}
		catch (SecurityException e)
		{
			RPELog.getInstance().logMessage("3443",new String[] { cssFileDefaultStyles.getAbsolutePath() },e,Messages.getInstance());
		}
	}

	/**
	 * Frames from createFrame still have their root element open, so it is closed here before
	 * flushing.
	 */
	private void closeSourceFiles()
	{
		try
		{
			for(Map.Entry<String, Frame> entry : framesMap.entrySet()){
				if(entry.getValue().xmlWriter != null){
					entry.getValue().xmlWriter.writeEndElement();
					entry.getValue().xmlWriter.flush();
					entry.getValue().xmlWriter.close();
				}				
			}			
		}
		catch (XMLStreamException e)
		{
			throw new OutputException(Messages.getInstance().getMessage("output.html.error.close_source_writers"), e);
		}
		
		try
		{
			// The main writer has no root to close; finalizeSession has already closed its html.
			if(mainXmlWriter != null){
				mainXmlWriter.flush();
				mainXmlWriter.close();
			}			
		}
		catch (XMLStreamException e)
		{
			throw new OutputException(Messages.getInstance().getMessage("output.html.error.close_main_source_writer"), e);
		}
		
		try{
			if(mainOutputStream !=null)
			{	
				mainOutputStream.close();	
			}
		}catch (IOException e){
			throw new OutputException(Messages.getInstance().getMessage("output.html.error.close_main_source_stream"), e);
		}
		
		try{
			for(Map.Entry<String, Frame> entry : framesMap.entrySet()){
				if(entry.getValue().outputStream != null)
				{	
					entry.getValue().outputStream.close();	
				}				
			}
		}catch (IOException e){
			throw new OutputException(Messages.getInstance().getMessage("output.html.error.close_source_streams"), e);
		}
	}

	/**
	 * Starts a TOC entry at the given level. Without split, writes li, an indent span and an a
	 * pointing at tocId into the toc frame, leaving li and a open for the caller. With split, adds
	 * an Item that holds only the prefix.
	 */
	private void setTocItemInTocFile(int level, String number,String tocId) {
		String indent = "";
		for (int i = 0; i < level; i++) {
			indent += "  ";
		}
		if (!split) {					
							
			writeStartElement(toc.xmlWriter, "li");
			
			// add empty span for offset
			writeStartElement(toc.xmlWriter, "span");						
			// Writes two entity refs per level above 1, e.g. four at level 3.
			for (int i = 1; i < level; i++) {
				writeEntityRef(toc.xmlWriter, SPACE);
				writeEntityRef(toc.xmlWriter, SPACE);
			}
			writeEndElement(toc.xmlWriter);
			// end of offset
			
			// add toc string
			writeStartElement(toc.xmlWriter, "a"); // for href attribute, need anchor tag
								
			if(tocClassName.length()!=0)
			{
				writeAttribute(toc.xmlWriter, "class", tocClassName);
			}	
			
			writeAttribute(toc.xmlWriter, "href", tocId);
			
			// A non-null number, even an empty one, gets its own span at level 1 and above;
			// level-0 entries never get one.
			if (level >= 1 && number != null) {							
				// add span here for paddings and other styles
				writeStartElement(toc.xmlWriter, "span");
											
				if(tocClassName.length()!=0)
				{					
					writeAttribute(toc.xmlWriter, "class", tocClassName);
				}			
				
				writeCharacters(toc.xmlWriter, number + "  ");				
				
				writeEndElement(toc.xmlWriter);						
			}
				
			// Without split nothing goes into tocItems.
			return;
		}
		
		String prefix = "";
		// e.g. level 2 with number "1.3" gives "    1.3  " as the start of the label.
		if (number != null) {
			prefix = indent + number + "  ";
		}
		
		// Recorded against the current frame's file so the menu can load the page that holds the
		// anchor.
		Item tocItem = new Item(tocId,currentFrame.filePath); //href - id
		
		// numbering prefix becomes the item content
		if(prefix.length()!=0)
		{
			tocItem.content = prefix;				
		}	
		
		tocItems.add(tocItem);
	}

	private boolean isTocStyle(String value){
		for (Iterator<String> iterator = tocStyleNames.iterator(); iterator.hasNext();) {
			String styleName = iterator.next();
			int intValue = -1;
			
			// Numeric names are normalized first, so "02" matches "2"; non-numeric names are
			// compared as they are.
			intValue = NumberUtils.parseInt(value, -1);
			
			if(intValue!= -1){
				value = String.valueOf(intValue);
			}
			
			if(styleName.equals(value)){
				return true;
			}
		}
		return false;	
	}

	/**
	 * Reads the TOC format's "level": e.g. "3" registers "1", "2" and "3". An empty or
	 * non-positive level leaves the list empty, so no style feeds the TOC.
	 */
	private void registerTOCStyles(FormatInfo formatInfo){
		tocStyleNames.clear();	
		
		Property propLevel =  PropertyUtils.findPropertyDeep(formatInfo, "level");

		if(propLevel != null){
			String level = propLevel.getValue().getRawValue();
			
			if(level == null || level.length() == 0)
			{
				return;
			}					
			
			int headingLevel = NumberUtils.parseInt(level, 0);	
			if(headingLevel>0){
				for (int i = 1; i <= headingLevel; i++) {
					tocStyleNames.add(String.valueOf(i));
				}
			}
		}
	}

	/**
	 * Increments before returning, so ids start at "#1".
	 */
	private String getNextTocItemId(){
		tocItemId++;				
		return  "#"+Integer.toString(tocItemId);
	}

	/**
	 * Ends a declaration started by a property handler.
	 */
	private void setLineEnd()
	{
		writeToCssFile(";\r\n", cssWriterTemplateStyles);
	}

	/**
	 * Shared gate for every XML write helper; CSS writes do not pass through it.
	 */
	private boolean canWriteToFile() // for headers and footers
	{	
		if(!canWrite)
		{
			return false;
		}
		
		if(isInHeaderSection)
		{			
			return false;
		}
			
		if(isInFooterSection)
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Write errors are only logged, so a failing stylesheet does not stop the document.
	 */
	private void writeToCssFile(String value, Writer writer)
	{					
		try {
			writer.write(value);
			} 
		catch (IOException e) {							
				RPELog.getInstance().logMessage("3231",null,e,Messages.getInstance());								
			}						
	}

	public void beginItem(FormatInfo format)
	{
		
	}

	public void endItem()
	{
		
	}

	public void startDocument(Template template)
	{		
		// Per-document caches are reset, but stylesUsed and the class counter carry over to later
		// documents in the same session.
		usedImages.clear();
		tableWidthMap.clear();
		tableDefaultCellMap.clear();
		
		this.template=template;

		// Named styles get their classes before any content uses them.
		processStyles(template);
		
		// TOC levels are registered in both modes, because split mode also decides TOC entries
		// through isTocStyle.
		FormatInfo tocFormat = DriverHelpers.getElementFormat(template.getContent().getElements(), "table of contents"); 
		if(tocFormat!=null){
			registerTOCStyles(tocFormat);
		}
		
		if (!split) 
		{
			
			FormatInfo tofFormat = DriverHelpers.getElementFormat(template.getContent().getElements(), "table of figures");
			if(tofFormat!=null)
			{
				// Closes the list of an earlier document's TOF frame before a new frame replaces
				// it.
				endTof();
				
				String tofKey = getTempName();
				Frame frameTOF = createFrame();
				framesMap.put(tofKey,frameTOF);
				
				tof = frameTOF;				
				
				// The class name is made from the element type and the current milliseconds.
				tofClassName = OutputElementType.table_of_figures.toString()+System.currentTimeMillis();
				// Writes ".<class> {", and createStyle adds the format's declarations and "}", so
				// the TOF links can use this class.
				handleStyleNameProperty(tofClassName);
				createStyle(null,tofFormat);
				
				// Opens the ul that later caption entries are appended to; finalizeSession closes
				// it through endTof.
				startTof();
			}	
			
			FormatInfo totFormat = DriverHelpers.getElementFormat(template.getContent().getElements(), "table of tables");			
			if(totFormat!=null)
			{				
				endTot();
				
				String totKey = getTempName();
				Frame frameTOT = createFrame();
				framesMap.put(totKey,frameTOT);
				tot = frameTOT;
				
				totClassName = OutputElementType.table_of_tables.toString()+System.currentTimeMillis();
				handleStyleNameProperty(totClassName);
				createStyle(null,totFormat);
				
				startTot();
			}									
			
			if(tocFormat!=null)
			{
				endToc();
				
				String tocKey = getTempName();
				Frame frameTOC = createFrame();
				framesMap.put(tocKey,frameTOC);
				toc = frameTOC;				
				
				tocClassName = OutputElementType.table_of_contents.toString()+System.currentTimeMillis();
				handleStyleNameProperty(tocClassName);
				createStyle(null,tocFormat);
				
				startToc();
			}							
		}	
		
	}

	/**
	 * Embedded fallback for script.js. initMenu lays out and activates the tabs, showHide switches
	 * submenus, and loadFile fetches a page synchronously, puts it in main_div and then jumps to
	 * the anchor.
	 */
	private void writeScriptForMenu(XMLStreamWriter xmlWriter, String menuId, String submenuId){
		writeStartElement(xmlWriter, "script");
		writeAttribute(xmlWriter, "type", "text/javascript");													
		// Written as CDATA, so the script's characters are not escaped.
		writeCDataCharacters(xmlWriter,
				"var menuAlignment = 'left';\n"
				+"var activateSubOnClick = false;\n"
				+"var leftAlignSubItems = false;\n"
				+"var activeMenuItem = false;\n"
				+"var activeTabIndex = 0;\n"
				+"function showHide()\n"
				+"{\n"
				+"if(activeMenuItem)\n"
				+"{\n"
				+"activeMenuItem.className = 'inactiveMenuItem';\n"
				+"var theId = activeMenuItem.id.replace(/[^0-9]/g,'');\n"
				+"document.getElementById('submenu_'+theId).style.display='none';\n"
				+"}\n"
				+"activeMenuItem = this;\n"
				+"this.className = 'activeMenuItem';\n"
				+"var theId = this.id.replace(/[^0-9]/g,'');\n"
				+"document.getElementById('submenu_'+theId).style.display='block';\n"
				+"}\n"
				+"function initMenu()\n"
				+"{\n"
				+"var mainMenuObj = document.getElementById('"+menuId+"');\n"
				+"var menuItems = mainMenuObj.getElementsByTagName('A');\n"
				+"if(document.all)\n"
				+"{\n"
				+"mainMenuObj.style.visibility = 'hidden';\n"
				+"document.getElementById('"+submenuId+"').style.visibility='hidden';\n"
				+"}\n"
				+"var currentLeftPos = 15;\n"
				+"for(var no=0;no<menuItems.length;no++)\n"
				+"{\n"
				+"if(activateSubOnClick)\n"
				+"{\n"
				+"menuItems[no].onclick = showHide;\n"
				+"}\n"
				+"else \n"
				+"{\n"
				+"menuItems[no].onmouseover = showHide;\n"
				+"}\n"
				+"menuItems[no].id = 'mainMenuItem' + (no+1);\n"
				+"if(menuAlignment=='left')\n"
				+"{\n"
				+"menuItems[no].style.left = currentLeftPos + 'px';\n"
				+"}\n"
				+"else\n"
				+"{\n"
				+"menuItems[no].style.right = currentLeftPos + 'px';\n"
				+"}\n"
				+"currentLeftPos = currentLeftPos + menuItems[no].offsetWidth;\n"
				+"if(no==activeTabIndex)\n"
				+"{\n"
				+"menuItems[no].className='activeMenuItem';\n"
				+"activeMenuItem = menuItems[no];\n"
				+"}\n"
				+"else\n"
				+"{\n"
				+"menuItems[no].className='inactiveMenuItem';\n"
				+"}\n"
				+"if(!document.all)\n"
				+"{\n"
				+"menuItems[no].style.bottom = '-1px';\n"
				+"}\n"
				+"}\n"
				+"var subCounter = 1;\n"
				+"var parentWidth = mainMenuObj.offsetWidth;\n"
				+"while(document.getElementById('submenu_' + subCounter))\n"
				+"{\n"
				+"var subItem = document.getElementById('submenu_' + subCounter);\n"
				+"if(subCounter==(activeTabIndex+1))\n"
				+"{\n"
				+"subItem.style.display='block';\n"
				+"}\n"
				+"else\n"
				+"{\n"
				+"subItem.style.display='none';\n"
				+"}\n"
				+"subCounter++;\n"
				+"}\n"
				+"if(document.all)\n"
				+"{\n"
				+"mainMenuObj.style.visibility = 'visible';\n"
				+"document.getElementById('"+submenuId+"').style.visibility='visible';\n"
				+"}\n"
				+"document.getElementById('"+submenuId+"').style.display='block';\n"
				+"}\n"
				+"function loadFile(url, anchorId)\n"
				+"{\n"
				+"var page_request = false\n"
				+"if (window.XMLHttpRequest) // if Mozilla, Safari etc\n"
				+"{\n"
				+"page_request = new XMLHttpRequest()\n"
				+"}\n"
				+"else if (window.ActiveXObject)\n"
				+"{ // if IE\n"
				+"try\n"
				+"{\n"
				+"page_request = new ActiveXObject(\"Msxml2.XMLHTTP\")\n"
				+"}\n"
				+"catch (e)\n"
				+"{\n"
				+"try\n"
				+"{\n"
				+"page_request = new ActiveXObject(\"Microsoft.XMLHTTP\")\n"
				+"}\n"
				+"catch (e)\n"
				+"{\n"
				+"}\n"
				+"}\n"
				+"}\n"
				+"else\n"
				+"{\n"
				+"return false\n"
				+"}\n"
				+"page_request.open('GET', url, false)\n"
				+"page_request.send(null)\n"
				+"writecontent(page_request)\n"
				+"//jump to anchor\n"
				+"if(anchorId != null)\n"
				+"{\n"
				+"window.location.hash=anchorId;\n"
				+"}\n"
				+"}\n"
				+"function writecontent(page_request)\n"
				+"{\n"
				+"if (window.location.href.indexOf(\"http\")==-1 || page_request.status==200)\n"
				+"{\n"
				+"var page_content = page_request.responseText\n"
				+"}\n"
				+"document.getElementById(\"main_div\").innerHTML = page_content\n"
				+"}"
				);
		writeEndElement(xmlWriter);
	}

	/**
	 * Opens the list in the toc frame that each setTocItemInTocFile call appends to.
	 */
	private void startToc() {
		writeStartElement(toc.xmlWriter, "ul");
		writeAttribute(toc.xmlWriter, "style", "list-style-type: none");
	}

	private void startTot() {
		writeStartElement(tot.xmlWriter, "ul");
		writeAttribute(tot.xmlWriter, "style", "list-style-type: none");
	}

	private void startTof() {
		writeStartElement(tof.xmlWriter, "ul");
		writeAttribute(tof.xmlWriter, "style", "list-style-type: none");
	}

	@Override
	public void beginListDetail(FormatInfo format) {
		// Closes a pending TOC paragraph before the list item starts.
		if (paragraphIsTocItemAndMustBeHandled) {
			if (!split) {
				writeEndElement(toc.xmlWriter);
				writeEndElement(toc.xmlWriter);
			}
			writeEndElement(currentFrame.xmlWriter);
		}
		paragraphIsTocItemAndMustBeHandled = false;
		writeFormatting("li", format, OutputElementType.list_detail);
	}

	@Override
	public void endListDetail(FormatInfo format) {
		writeEndElement(currentFrame.xmlWriter);
	}

	/**
	 * Only closes a pending TOC paragraph; putImage writes the img itself.
	 */
	@Override
	public void beginImage(FormatInfo format) {
		if (paragraphIsTocItemAndMustBeHandled) {
			if (!split) {
				writeEndElement(toc.xmlWriter);
				writeEndElement(toc.xmlWriter);
			}
			writeEndElement(currentFrame.xmlWriter);
		}
		paragraphIsTocItemAndMustBeHandled = false;
	}

	@Override
	public void beginOle(FormatInfo format) {
	}

	@Override
	public void endImage(FormatInfo format) {
	}

	@Override
	public void endOle(FormatInfo format) {
		writeEndElement(currentFrame.xmlWriter);
	}

	/**
	 * Only an exact "true" makes a link internal.
	 */
	private boolean hyperlinkIsInternal(FormatInfo format) {
		String internal = "false";
		Property propInternal = PropertyUtils.findPropertyDeep(format,
				"internal");
		
		if (propInternal != null) {
			if (propInternal.getValue() != null) {
				internal = propInternal.getValue().getRawValue();
			}
		}

		if (internal.equals("true")) {
			return true;
		}
		return false;
	}

	/**
	 * Opens the a with its class; putHyperlink adds href and text while the start tag is still
	 * open.
	 */
	@Override
	public void beginHyperlink(FormatInfo format) {
		Tag tag = new Tag("a");
		String className = processStyleFormatting(tag, format, OutputElementType.hyperlink);
		writeStartElement(currentFrame.xmlWriter, tag.name);
		if (className != null) {
			writeAttribute(currentFrame.xmlWriter, "class", className);
		}
	}

	/**
	 * Returns the file of the first bookmark with that name, or an empty string when the bookmark
	 * comes later in the document.
	 */
	private String getBookmarkFilePath(String url) {
		String filePath = "";
		for (BookmarkObj bookmarkObj : bookmarkObjects) {
			if (bookmarkObj.anchor.equals(url)) {
				filePath = bookmarkObj.associatedFilePath;
				break;
			}
		}
		return filePath;
	}

	@Override
	public void putHyperlink(String url, FormatInfo format) {
		boolean internal = hyperlinkIsInternal(format);
		String display = url;
		Property propDisplay = null;
		
		// An unset URL writes neither href nor text.
		if (url.equals(ALTAIR_NONE_VALUE)) {
			return;
		}
		
		// A "display" property replaces the URL as the link text.
		propDisplay = PropertyUtils.findPropertyDeep(format, "display");
		if (propDisplay != null) {
			if (propDisplay.getValue() != null) {
				display = propDisplay.getValue().getRawValue();
				if (display != null) {
					display = handleSymbolsWithinText(display, format);
				}
			}
		}

		if (internal) {
			if (!split) {
				// Without split the target is an anchor in the same document.
				writeAttribute(currentFrame.xmlWriter, "href", "#" + url);
			} else {
				// With split the link loads the file that holds the bookmark, found by a generated
				// id in the links.js map, then jumps to the anchor.
				HyperlinkObj hyperlinkObj = new HyperlinkObj(url);
				String generatedId = getTempName();
				hyperlinkObjects.put(generatedId, hyperlinkObj);
				writeAttribute(currentFrame.xmlWriter, "href", "javascript:loadFile(" + linksJSMapVar + "[" + "\"" + generatedId +  "\"]" + ", " + "'#" + url + "'" + ");");
				// Resolved now if the bookmark was already written; otherwise putBookmark fills it
				// in later.
				String bookmarkFilePath = getBookmarkFilePath(url);
				if (bookmarkFilePath.length() != 0) hyperlinkObj.associatedFilePath = bookmarkFilePath;
			}
		} else {
			// External URLs are written unchanged.
			writeAttribute(currentFrame.xmlWriter, "href", url);
		}

		boolean tocStyle = false;

		String inheritedStyleName = getInheritedStyleName(format);
		if (isTocStyle(inheritedStyleName)) {
			tocStyle = true;
		}

		if (tocStyle) {
			setTocItemInTocFile(0, null, getNextTocItemId());
			// The anchor name goes on this a, which is already open.
			setTocTagsInHtmlFile(false);
		}

		// Text must follow all attributes, because writing characters closes the start tag.
		writeCharacters(currentFrame.xmlWriter, display);

		if (tocStyle) {
			if (!split) {
				writeCharacters(toc.xmlWriter, display);
				writeEndElement(toc.xmlWriter);
				writeEndElement(toc.xmlWriter);
			} else {
				handleTocItem(display);
			}
		} else if (isTocEntry(format)) {
			if (!split) {
				writeCharacters(toc.xmlWriter, display);
				writeEndElement(toc.xmlWriter);
				writeEndElement(toc.xmlWriter);
			} else {
				handleTocItem(display);
			}
		}
	}

	/**
	 * Both branches close the a opened by beginHyperlink.
	 */
	@Override
	public void endHyperlink(FormatInfo format) {
		String inheritedStyleName = getInheritedStyleName(format);
		int styleNumber = NumberUtils.parseInt(inheritedStyleName, 0);

		if (styleNumber > 0) {
			styleNumber += session.getHeadingLevelOffset();
			writeEndElement(currentFrame.xmlWriter);
		} else {
			writeEndElement(currentFrame.xmlWriter);
		}
	}

	@Override
	public void beginBookmark(FormatInfo format) {
	}

	/**
	 * Fills in links that were written before their bookmark; links that already have a file are
	 * left alone.
	 */
	private void fillHyperlinkAssociatedFiles(BookmarkObj bookmarkObj) {
		HyperlinkObj hyperlinkObj;
		
		for (Map.Entry<String, HyperlinkObj> entry : hyperlinkObjects.entrySet()) {
			hyperlinkObj = entry.getValue();
			if (hyperlinkObj.associatedFilePath.length() == 0) {
				if (hyperlinkObj.anchor.equals(bookmarkObj.anchor)) {
					hyperlinkObj.associatedFilePath = bookmarkObj.associatedFilePath;
				}
			}
		}
	}

	/**
	 * Writes an empty named anchor; in split mode also records its file and resolves earlier links
	 * to it.
	 */
	@Override
	public void putBookmark(String name, FormatInfo format) {
		writeStartElement(currentFrame.xmlWriter,"a");
		writeAttribute(currentFrame.xmlWriter,"name", name);
		writeEndElement(currentFrame.xmlWriter);
		if (split) {
			BookmarkObj bookmarkObj = new BookmarkObj(name);
			bookmarkObj.associatedFilePath = currentFrame.filePath;
			bookmarkObjects.add(bookmarkObj);
			fillHyperlinkAssociatedFiles(bookmarkObj);
		}
		// By default only the possibly renamed bookmark is written; setting "ensure unique" to
		// "false" also adds an anchor under the original name.
		boolean ensureUniq = true;
		Property propEnsureUnique = PropertyUtils.findPropertyDeep(format, "ensure unique");
		if (propEnsureUnique != null) {
			if (propEnsureUnique.getValue() != null) {
				String val = propEnsureUnique.getValue().getRawValue();
				if (val != null && val.length() != 0) {
					if (val.equals("false")) {
						ensureUniq = false;
					}
				}
			}
		}
		if (!ensureUniq) {
			String originalBmkName = "";
			boolean originalNameFound = false;
			// The original name is searched first in the hyperlink data and then in the bookmark
			// data, for the same template.
			for (OutputSession.HyperlinkData hyperlinkData : session.getHyperlinkDataArray()) {
				if (hyperlinkData.newBkmName.equals(name) && hyperlinkData.template.equals(template)) {
					originalBmkName = hyperlinkData.originalBkmName;
					originalNameFound = true;
					break;
				}
			}
			if (!originalNameFound) {
				for (OutputSession.BookmarkData bookmarkData : session.getBookmarkDataArray()) {
					if (bookmarkData.newBkmName.equals(name) && bookmarkData.template.equals(template)) {
						originalBmkName = bookmarkData.originalBkmName;
						break;
					}
				}
			}
			// If no original name was found, no second anchor is written.
			if (!originalBmkName.equals("")) {
				writeStartElement(currentFrame.xmlWriter,"a");
				writeAttribute(currentFrame.xmlWriter,"name", originalBmkName);
				writeEndElement(currentFrame.xmlWriter);
			}
		}
	}

	@Override
	public void endBookmark(FormatInfo format) {
	}

	@Override
	public void beginFootnote(FormatInfo format) {
	}

	@Override
	public void endFootnote(FormatInfo format) {
	}

	@Override
	public void beginComment(FormatInfo format) {
	}

	@Override
	public void endComment(FormatInfo format) {
	}

	/**
	 * Writes a span with the text's class; a TOC style marks the next putText as a TOC entry.
	 */
	@Override
	public void beginText(FormatInfo format) {
		this.textIsTocItem = false;

		String inheritedStyleName = getInheritedStyleName(format);
		if (isTocStyle(inheritedStyleName)) {
			this.textIsTocItem = true;
		}

		writeFormatting("span", format, OutputElementType.text);
	}

	@Override
	public void endText(FormatInfo format) {
		writeEndElement(currentFrame.xmlWriter);
	}

	/**
	 * Without split, leaves a placeholder where the TOC frame is inlined at the end; in split mode
	 * the TOC lives in the core page and nothing is written here.
	 */
	@Override
	public void beginTableOfContents(FormatInfo format) {
		if (!split) {
			for (Map.Entry<String, Frame> me: framesMap.entrySet()) {
				if (me.getValue().equals(toc)) {
					writeStartElement(currentFrame.xmlWriter, RPE_FRAME);
					writeAttribute(currentFrame.xmlWriter, KEY_TOC_NAME, me.getKey());
					writeEndElement(currentFrame.xmlWriter);
				}
			}
		}
	}

	@Override
	public void endTableOfContents(FormatInfo format) {
	}

	public int getTocItemId() {
		return tocItemId;
	}

	public void setTocItemId(int tocItemId) {
		this.tocItemId = tocItemId;
	}

	/**
	 * Leaves a placeholder where the named region's frame is inlined at the end; an empty or
	 * missing "region name" writes nothing.
	 */
	@Override
	public void beginRegion(FormatInfo format) {
		String name = "";
		Property prop;

		prop = PropertyUtils.findPropertyDeep(format, "region name");
		if (prop == null || prop.getValue() == null) {
			return;
		}
		name = prop.getValue().getRawValue();
		if (name.length() == 0) {
			return;
		}

		// With unique regions, the name is replaced by the new name recorded for this template,
		// with the template matched by reference.
		if (session.hasUniqueRegions()) {
			for (OutputSession.RegionData regionData : session.getRegionDataArray()) {
				if (regionData.template == template && regionData.originalName.equals(name)) {
					name = regionData.newName;
					
					break;
				}
			}
		}
		// Closes a pending TOC paragraph before the placeholder.
		if (paragraphIsTocItemAndMustBeHandled) {
			if (!split) {
				writeEndElement(toc.xmlWriter);
				writeEndElement(toc.xmlWriter);
			}
			writeEndElement(currentFrame.xmlWriter);
		}
		paragraphIsTocItemAndMustBeHandled = false;
		
		writeStartElement(currentFrame.xmlWriter, RPE_FRAME);
		writeAttribute(currentFrame.xmlWriter, KEY_REGION_NAME, name);
		writeEndElement(currentFrame.xmlWriter);

		// Marks the frame for merging, which in split mode makes solveFinalSplitFiles build a
		// merged file for this page.
		currentFrame.hasRegions = true;
		// Records the region file so TOC entries inside it can be redirected to the merged page.
		Frame regionFrame = framesMap.get(name);
		if (regionFrame != null) {
			currentFrame.regionsFiles.add(regionFrame.filePath);
		}
	}

	@Override
	public void endRegion(FormatInfo format) {
	}

	/**
	 * Creates the frame that receives the region's content; an empty id is ignored, and a repeated
	 * id replaces the earlier map entry.
	 */
	@Override
	public void registerRegion(String regionID) {
		if (regionID == null || regionID.equals("")) {
			return;
		}
		Frame regionFrame = createFrame();
		framesMap.put(regionID, regionFrame);
	}

	/**
	 * Spacing after maps to margin-bottom, and spacing before maps to margin-top through
	 * handleTopBorderMarginProperty.
	 */
	public void handleAfterSpacingProperty(String value) {
		handleBottomBorderMarginProperty(value);
	}

	/**
	 * The handlers from here on are called back by DriverHelpers.parseFormat from createStyle, and
	 * each writes declarations into the class currently open in cssWriterTemplateStyles, most
	 * numbers without a unit.
	 */
	public void handleAllCapsProperty(String value) {
		if (value.equalsIgnoreCase("true")) {
			writeToCssFile("text-transform : uppercase", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	public void handleHiddenProperty(String value) {
		if (value.equalsIgnoreCase("true")) {
			writeToCssFile("display : none", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	public void handleSmallCapsProperty(String value) {
		if (value.equalsIgnoreCase("false")) {
			writeToCssFile("font-variant: normal", cssWriterTemplateStyles);
			setLineEnd();
		} else if (value.equalsIgnoreCase("true")) {
			writeToCssFile("font-variant: small-caps", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	public void handleAscendingBorderColorProperty(String value) {
	}

	public void handleAscendingBorderMarginProperty(String value) {
	}

	public void handleAscendingBorderStyleProperty(String value) {
	}

	public void handleAscendingBorderWidthProperty(String value) {
	}

	/**
	 * getColor hands back non-hex values unchanged, so named colors pass straight through.
	 */
	public void handleBackgroundColorProperty(String value) {
		String val = getColor(value);
		if (val == null)
			return;
		writeToCssFile("background-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	public void handleTableBackgroundColorProperty(String value) {
		String val = getColor(value);
		if (val == null)
			return;
		writeToCssFile("background-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	public void handleBeforeSpacingProperty(String value) {
		handleTopBorderMarginProperty(value);
	}

	/**
	 * "true" and "false", ignoring case, give bold or normal; other values write nothing.
	 */
	public void handleBoldProperty(String value) {
		if (value.equalsIgnoreCase("true")) {
			writeToCssFile("font-weight : bold", cssWriterTemplateStyles);
			setLineEnd();
		} else if (value.equalsIgnoreCase("false")) {
			writeToCssFile("font-weight : normal", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	public void handleBottomBorderColorProperty(String value) {
		String val = getColor(value);
		if (val == null)
			return;
		writeToCssFile("border-bottom-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * Negative or unparsable values write nothing.
	 */
	public void handleBottomBorderMarginProperty(String value) {
		int val = 0;
		val = NumberUtils.parseInt(value, -1);

		if (val < 0)
			return;

		writeToCssFile("margin-bottom : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * Unknown style names write nothing; a known one marks the side so handleBorders does not add
	 * a default style.
	 */
	public void handleBottomBorderStyleProperty(String value) {
		String borderStyle = getBorderStyle(value);
		if (borderStyle == null) {
			return;
		}
		if (borders != null) {
			borders.bottomBorderStyleIsSet = true;
		}
		writeToCssFile("border-bottom-style : " + borderStyle,
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * Written as given, and the side is marked so handleBorders adds a default style when none was
	 * set.
	 */
	public void handleBottomBorderWidthProperty(String value) {
		if (borders != null) {
			borders.bottomBorderWidthIsSet = true;
		}
		writeToCssFile("border-bottom-width : " + value, cssWriterTemplateStyles);
		setLineEnd();
	}

	public void handleBulletAlignmentProperty(String value) {
	}

	public void handleBulletImageProperty(String value) {
	}

	public void handleBulletShapeProperty(String value) {
	}

	public void handleBulletSymbolProperty(String value) {
	}

	private String getAlignment(String value) {
		if (value.equalsIgnoreCase("right")) {
			return "right";
		} else if (value.equalsIgnoreCase("center")) {
			return "center";
		} else if (value.equalsIgnoreCase("left")) {
			return "left";
		} else if (value.equalsIgnoreCase("justify")) {
			return "justify";
		}
		return null;
	}

	/**
	 * Maps the nine cell alignment names to their horizontal part, e.g. "top right" gives "right";
	 * getVerticalAlignment gives "top" for the same name.
	 */
	private String getHorizontalAlignment(String value) {
		if (value.equalsIgnoreCase("top left")
				|| value.equalsIgnoreCase("bottom left")
				|| value.equalsIgnoreCase("center left")) {
			return "left";
		}
		if (value.equalsIgnoreCase("center")
				|| value.equalsIgnoreCase("top center")
				|| value.equalsIgnoreCase("bottom center")) {
			return "center";
		}
		if (value.equalsIgnoreCase("top right")
				|| value.equalsIgnoreCase("bottom right")
				|| value.equalsIgnoreCase("center right")) {
			return "right";
		}

		return null;
	}

	private String getVerticalAlignment(String value) {
		if (value.equalsIgnoreCase("top left")
				|| value.equalsIgnoreCase("top center")
				|| value.equalsIgnoreCase("top right")) {
			return "top";
		}
		if (value.equalsIgnoreCase("center")
				|| value.equalsIgnoreCase("center right")
				|| value.equalsIgnoreCase("center left")) {
			return "center";
		}
		if (value.equalsIgnoreCase("bottom left")
				|| value.equalsIgnoreCase("bottom right")
				|| value.equalsIgnoreCase("bottom center")) {
			return "bottom";
		}

		return null;
	}

	/**
	 * A single cell alignment value yields both text-align and vertical-align.
	 */
	public void handleCellAlignmentProperty(String value) {
		String hAlign = getHorizontalAlignment(value);
		String vAlign = getVerticalAlignment(value);

		if (hAlign != null) {
			writeToCssFile("text-align : " + hAlign, cssWriterTemplateStyles);
			setLineEnd();
		}
		if (vAlign != null) {
			writeToCssFile("vertical-align : " + vAlign, cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * The vertical part goes into the table's default cell class and the horizontal part into the
	 * class being written.
	 */
	private void handleDefaultCellAlignmentProperty(String value) {
		String vAlign = getVerticalAlignment(value);
		String hAlign = getHorizontalAlignment(value);

		if (cssDefCellStyleSubclass != null) {
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "vertical-align : " + vAlign
					+ ";";
		}
		if (hAlign != null) {
			writeToCssFile("text-align : " + hAlign, cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	private void handleCellRowMergeProperty(String value) {
		writeAttribute(currentFrame.xmlWriter, "rowspan", value);
	}

	private void handleCellColumnMergeProperty(String value) {
		writeAttribute(currentFrame.xmlWriter, "colspan", value);
	}

	/**
	 * Written as a decimal, e.g. "2" gives "border-spacing:2.0".
	 */
	public void handleCellSpacingProperty(String value) {
		double val = 0.0;
		val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		writeToCssFile("border-spacing:" + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	public void handleCharacterKerningProperty(String value) {
	}

	/**
	 * -10000 serves as the "no value" marker; e.g. "80" gives "font-size : 80%".
	 */
	private void handleCharacterScaleProperty(String value) {
		int val = NumberUtils.parseInt(value, -10000);
		if (val == -10000)
			return;

		writeToCssFile("font-size : " + String.valueOf(val) + "%",
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * The value counts tenths of an em; e.g. "6" gives relative positioning with "bottom : 0.6em".
	 */
	public void handleCharacterPositionProperty(String value) {
		double val = NumberUtils.parseDouble(value, -10000);
		if (val == -10000)
			return;

		// value in em css attribute
		val = val / 10;

		writeToCssFile("position : relative", cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("bottom : " + String.valueOf(val) + "em",
				cssWriterTemplateStyles);
		setLineEnd();
	}

	public void handleCharacterSpacingProperty(String value) {
		int val = NumberUtils.parseInt(value, -10000);
		if (val != -10000) {
			writeToCssFile("letter-spacing:" + String.valueOf(val),
					cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	public void handleDirectionProperty(String value) {
	}

	public void handleEmbossProperty(String value) {
	}

	public void handleEngraveProperty(String value) {
	}

	public void handleFirstLineIndentProperty(String value) {
		writeToCssFile("text-indent : " + value, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * Hex values are padded on the left to six digits, e.g. "ff" gives "0000ff", with no "#"
	 * added; anything that does not parse as hex is returned unchanged.
	 */
	private String getColor(String value) {
		String result = "";

		int val = NumberUtils.parseHexa(value, -1);

		if (val != -1) {
			// Values longer than six digits make padding negative, so nothing is added.
			int padding = 6 - value.length();

			for (int i = 0; i < padding; ++i) {
				result += "0";
			}
			result += value;
		} else {
			return value;
		}
		return result;
	}

	/**
	 * This method handles FonColor Property of RPFDocument.
	 * 
	 * @param value
	 *            the fontColor of the element
	 */
	public void handleFontColorProperty(String value) {
		String val = getColor(value);
		if (val == null) {
			return;
		}
		writeToCssFile("color : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles FontFamily Property of RPFDocument.
	 * 
	 * @param value
	 *            the FontFamily of the element
	 */
	public void handleFontFamilyProperty(String value) {
		// The Symbol font is not written; handleSymbolsWithinText converts such text to Unicode
		// instead.
		if (value.equalsIgnoreCase("Symbol")) {
			return;
		}
		writeToCssFile("font-family : " + value, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles FontSize Property of RPFDocument.
	 * 
	 * @param value
	 *            FontSize of the element
	 */
	public void handleFontSizeProperty(String value) {
		// Values below 1 and unparsable values write nothing.
		int val = NumberUtils.parseInt(value, 0);
		if (val < 1) {
			return;
		}
		writeToCssFile("font-size : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles HangingIndent Property of RPFDocument.
	 * 
	 * @param value
	 *            HangingIndent of the element
	 */
	public void handleHangingIndentProperty(String value) {
		// e.g. "20" gives "text-indent :-20" and "padding-left :20", pulling the first line back
		// across the padding.
		int val = NumberUtils.parseInt(value, -1);
		if (val < 0) {
			return;
		}
		int valNegative = -val;
		writeToCssFile("text-indent :" + String.valueOf(valNegative),
				cssWriterTemplateStyles);
		setLineEnd();

		writeToCssFile("padding-left :" + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles RPFStyleProperty.
	 * 
	 * @param value
	 *            Name of the InheritStyle for the element
	 */
	public void handleInheritedStyleNameProperty(String value) {
	}

	/**
	 * This method is a stub to handle the inherited style type.
	 */
	public void handleInheritedStyleTypeProperty(String value) {
	}

	/**
	 * This method is sets the value not applicable in case of HTML
	 */
	public void handleInsideMirrorIndentProperty(String value) {
		// not applicable
	}

	/**
	 * This method process the italic property for the text.
	 */
	public void handleItalicProperty(String value) {
		if (value.equalsIgnoreCase("true")) {
			writeToCssFile("font-style : italic", cssWriterTemplateStyles);
			setLineEnd();
		} else if (value.equalsIgnoreCase("false")) {
			writeToCssFile("font-style: normal", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * This method handles leftBorderColor Property of RPFDocument.
	 * 
	 * @param value
	 *            the leftBorderColor of the element.
	 */
	public void handleLeftBorderColorProperty(String value) {
		String val = getColor(value);
		if (val == null) {
			return;
		}
		writeToCssFile("border-left-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles LeftBorderMargin Property of RPFDocument.
	 * 
	 * @param value
	 *            the LeftBorderMargin of the element.
	 */
	public void handleLeftBorderMarginProperty(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("margin-left : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * "single" maps to solid; the other names keep their CSS spelling, and unknown names give
	 * null.
	 */
	private String getBorderStyle(String value) {
		if (value.equalsIgnoreCase("single")) {
			return "solid";
		} else if (value.equalsIgnoreCase("dotted")) {
			return "dotted";
		} else if (value.equalsIgnoreCase("dashed")) {
			return "dashed";
		} else if (value.equalsIgnoreCase("outset")) {
			return "outset";
		} else if (value.equalsIgnoreCase("inset")) {
			return "inset";
		} else if (value.equalsIgnoreCase("double")) {
			return "double";
		} else if (value.equalsIgnoreCase("groove")) {
			return "groove";
		} else if (value.equalsIgnoreCase("ridge")) {
			return "ridge";
		} else if (value.equalsIgnoreCase("hidden")) {
			return "hidden";
		} else if (value.equalsIgnoreCase("none")) {
			return "none";
		}
		return null;
	}

	/**
	 * This method handles leftBorderStyle Property of RPFDocument.
	 * 
	 * @param value
	 *            the leftBorderStyle of the element.
	 */
	public void handleLeftBorderStyleProperty(String value) {
		String borderStyle = getBorderStyle(value);
		if (borderStyle == null) {
			return;
		}

		if (borders != null) {
			borders.leftBorderStyleIsSet = true;
		}

		writeToCssFile("border-left-style : " + borderStyle,
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles leftBorderWidth Property of RPFDocument.
	 * 
	 * @param value
	 *            the leftBorderWidth of the element.
	 */
	public void handleLeftBorderWidthProperty(String value) {

		if (borders != null) {
			borders.leftBorderWidthIsSet = true;
		}

		writeToCssFile("border-left-width : " + value, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles LeftIndent Property of RPFDocument.
	 * 
	 * @param value
	 *            the leftIndent of the element
	 */
	public void handleLeftIndentProperty(String value) {
		int val = NumberUtils.parseInt(value, -1);
		if (val < 0) {
			return;
		}
		writeToCssFile("margin-left :" + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles RightIndent Property of RPFDocument.
	 * 
	 * @param value
	 *            the RightIndent of the element
	 */
	public void handleRightIndentProperty(String value) {
		int val = NumberUtils.parseInt(value, -1);
		if (val < 0) {
			return;
		}
		writeToCssFile("margin-right :" + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * The method sets the value not applicable in case of HTML
	 * @see com.ibm.rational.rpe.engine.output.driver.IOutputDriver#handleLevelIndentProperty(java.lang.String)
	 */
	public void handleLevelIndentProperty(String value) {
		// Not applicable
	}

	/**
	 * The method sets the value not applicable in case of HTML
	 * @see com.ibm.rational.rpe.engine.output.driver.IOutputDriver#handleLevelNumberProperty(java.lang.String)
	 */
	public void handleLevelNumberProperty(String value) {
		// Not applicable
	}

	/**
	 * The method sets the value not applicable in case of HTML
	 * @see com.ibm.rational.rpe.engine.output.driver.IOutputDriver#handleMasterpageProperty(java.lang.String)
	 */
	public void handleMasterpageProperty(String value) {
		// Not applicable
	}

	/**
	 * This method handles MultipleLineSpacing Property of RPFDocument.
	 * 
	 * @param value
	 *            the MultipleLineSpacing of the element
	 */
	public void handleMultipleLineSpacingProperty(String value) {
		// e.g. "1.5" gives "line-height: 150.0%"; negative values and values above 130 are
		// ignored.
		double val = NumberUtils.parseDouble(value, -1);
		if (val < 0 || val > 130) {
			return;
		}
		double percent = val * 100;
		writeToCssFile("line-height: " + String.valueOf(percent) + "%",
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles the NumberAlignment Property of RPFDocument.
	 * 
	 * @param value
	 *            the numbering alignment of the list element.
	 */
	public void handleNumberAlignmentProperty(String value) {
	}

	/**
	 * This method handles the NumberingFontColor Property of RPFStyle object.
	 * 
	 * @param value
	 *            the numbering font color of the list element.
	 */
	public void handleNumberingFontColorProperty(String value) {
	}

	/**
	 * This method handles the NumberingStyle Property of RPFDocument.
	 * 
	 * @param value
	 *            the numbering style of the list element
	 */
	public void handleNumberingStyleProperty(String value) {
		String val = getNumberingStyle(value);
		if (val != null) {
			writeToCssFile("list-style-type: " + val, cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * Unknown numbering styles give null, and nothing is written.
	 */
	private String getNumberingStyle(String value) {
		if (value.equalsIgnoreCase("bullet")) {
			return "disc";
		} else if (value.equalsIgnoreCase("arabic")) {
			return "decimal";
		} else if (value.equalsIgnoreCase("uppercase roman")) {
			return "upper-roman";
		} else if (value.equalsIgnoreCase("lowercase roman")) {
			return "lower-roman";
		} else if (value.equalsIgnoreCase("uppercase alpha")) {
			return "upper-alpha";
		} else if (value.equalsIgnoreCase("lowercase alpha")) {
			return "lower-alpha";
		}
		return null;
	}

	/**
	 * This method is a stub to handle the ole property alignment.
	 */
	public void handleOleAlignmentProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property autostart.
	 */
	public void handleOleAutostartProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property controller.
	 */
	public void handleOleControllerProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property controlsCount.
	 */
	public void handleOleControlsCountProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property endTime.
	 */
	public void handleOleEndTimeProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property height.
	 */
	public void handleOleHeightProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property hidden.
	 */
	public void handleOleHiddenProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property name.
	 */
	public void handleOleNameProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property loop.
	 */
	public void handleOleLoopProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property mastersound.
	 */
	public void handleOleMastersoundProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole sources location (source file).
	 */
	public void handleOleHrefProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property playCount.
	 */
	public void handleOlePlayCountProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property pluginspace.
	 * 
	 */
	public void handleOlePluginspaceProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property startTime.
	 */
	public void handleOleStartTimeProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole window target.
	 */
	public void handleOleTargetProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole plugin type.
	 */
	public void handleOleTypeProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property volume.
	 */
	public void handleOleVolumeProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a stub to handle the ole property width.
	 * 
	 */
	public void handleOleWidthProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleOutlineProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleOutsideMirrorIndentProperty(String value) {
		// not applicable
	}

	/**
	 * This method handles the Overline property of RPFDocument.
	 */
	public void handleOverlineProperty(String value) {
		// Stored rather than written, so that several decorations combine into one text-decoration
		// value.
		if (value.equalsIgnoreCase("true")) {

			String val = specialProperties.get("text-decoration");

			if (val == null) {
				specialProperties.put("text-decoration", "overline");
			} else {
				val = val + " overline";
				specialProperties.put("text-decoration", val);
			}
		}
	}

	/**
	 * This method handles PageBreakAfter property of RPFDocument.
	 */
	public void handlePageBreakAfterProperty(String value) {
		// "true" forces a break and "false" avoids one; other values write nothing.
		if (value.equalsIgnoreCase("true")) {
			writeToCssFile("page-break-after : always", cssWriterTemplateStyles);
			setLineEnd();
		} else if (value.equalsIgnoreCase("false")) {
			writeToCssFile("page-break-after : avoid", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * This method handles PageBreakBefore property of RPFDocument.
	 */
	public void handlePageBreakBeforeProperty(String value) {
		if (value.equalsIgnoreCase("true")) {
			writeToCssFile("page-break-before : always",
					cssWriterTemplateStyles);
			setLineEnd();
		} else if (value.equalsIgnoreCase("false")) {
			writeToCssFile("page-break-before : avoid",
					cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * This method sets the paragraph alignment
	 */
	public void handleParagraphAlignmentProperty(String value) {
		String val = getAlignment(value);
		if (val != null) {
			writeToCssFile("text-align : " + val, cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	public void handleParagraphOutlineLevelProperty(String value) {
		// not applicable
	}

	/**
	 * This method handles rightBorderColor Property of RPFDocument.
	 * 
	 * @param value
	 *            the rightBorderColor of the element.
	 */
	public void handleRightBorderColorProperty(String value) {
		String val = getColor(value);
		if (val == null) {
			return;
		}
		writeToCssFile("border-right-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles RightBorderMargin Property of RPFDocument.
	 * 
	 * @param value
	 *            the RightBorderMargin of the element.
	 */
	public void handleRightBorderMarginProperty(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("margin-right : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles rightBorderStyle Property of RPFDocument.
	 * 
	 * @param value
	 *            the rightBorderStyle of the element.
	 */
	public void handleRightBorderStyleProperty(String value) {
		String borderStyle = getBorderStyle(value);
		if (borderStyle == null) {
			return;
		}

		if (borders != null) {
			borders.rightBorderStyleIsSet = true;
		}

		writeToCssFile("border-right-style : " + borderStyle,
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles rightBorderWidth Property of RPFDocument.
	 * 
	 * @param value
	 *            the rightBorderWidth of the element.
	 */
	public void handleRightBorderWidthProperty(String value) {

		if (borders != null) {
			borders.rightBorderWidthIsSet = true;
		}

		writeToCssFile("border-right-width : " + value, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleShadowProperty(String value) {
		// not applicable
	}

	/**
	 * This method handles the Strikethrough property of RPFDocument.
	 */
	public void handleStriketroughProperty(String value) {
		if (value.equalsIgnoreCase("true")) {

			String val = specialProperties.get("text-decoration");

			if (val == null) {
				specialProperties.put("text-decoration", "line-through");
			} else {
				val = val + " line-through";
				specialProperties.put("text-decoration", val);
			}
		}
	}

	/**
	 * This method handles the Subscript property of RPFDocument.
	 */
	public void handleSubscriptProperty(String value) {
		// Subscript text is shifted down 0.2em at 80% size; superscript below is shifted up 0.5em.
		if (value.equalsIgnoreCase("false")) {
			return;
		}

		if (value.equalsIgnoreCase("true")) {
			writeToCssFile("position : relative", cssWriterTemplateStyles);
			setLineEnd();
			writeToCssFile("top : 0.2em", cssWriterTemplateStyles);
			setLineEnd();
			writeToCssFile("font-size : 0.8em", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * This method handles the Superscript property of RPFDocument.
	 */
	public void handleSuperscriptProperty(String value) {
		if (value.equalsIgnoreCase("false")) {
			return;
		}

		if (value.equalsIgnoreCase("true")) {
			writeToCssFile("position : relative", cssWriterTemplateStyles);
			setLineEnd();
			writeToCssFile("bottom : 0.5em", cssWriterTemplateStyles);
			setLineEnd();
			writeToCssFile("font-size : 0.8em", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * This method handles the Table Of Contents property of
	 * RPFDocument.
	 */
	public void handleTOCProperty() {
		// Opens a level-0 TOC entry and its anchor in the current frame.
		setTocItemInTocFile(0, null, getNextTocItemId());
		setTocTagsInHtmlFile(true);
	}

	/**
	 * This method process the alignment properties related to the table, but it
	 * does not cover the the case where they have given their own width.
	 */
	public void handleTableAlignmentProperty(String value) {
		// The alignment is expressed through auto margins on the sides that should float.
		if (value.equalsIgnoreCase("left")) {
			writeToCssFile("margin-left : 0", cssWriterTemplateStyles);
			setLineEnd();
			writeToCssFile("margin-right : auto", cssWriterTemplateStyles);
			setLineEnd();
		} else if (value.equalsIgnoreCase("right")) {
			writeToCssFile("margin-left : auto", cssWriterTemplateStyles);
			setLineEnd();
			writeToCssFile("margin-right : 0", cssWriterTemplateStyles);
			setLineEnd();
		} else if (value.equalsIgnoreCase("center")) {
			writeToCssFile("margin-left : auto", cssWriterTemplateStyles);
			setLineEnd();
			writeToCssFile("margin-right : auto", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleTableHeightProperty(String value) {
		// not applicable
	}

	/**
	 * This method handles TableIndent Property of RPFDocument.
	 * 
	 * @param value
	 *            the TableIndent of the element
	 */
	public void handleTableIndentProperty(String value) {
		int val = NumberUtils.parseInt(value, -1);
		if (val < 0) {
			return;
		}
		writeToCssFile("margin-left :" + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleTableWidthProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleTightWrapProperty(String value) {
		// not applicable
	}

	/**
	 * This method handles allbordersColor Property of RPFDocument.
	 * 
	 * @param value
	 *            the allbordersColor of the element.
	 */
	public void handleAllBordersColorProperty(String value) {
		// Writes the same color to all four sides.
		String val = getColor(value);
		if (val == null) {
			return;
		}
		writeToCssFile("border-top-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-left-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-right-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-bottom-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles TopBorderColor Property of RPFDocument.
	 * 
	 * @param value
	 *            the TopBorderColor of the element.
	 */
	public void handleTopBorderColorProperty(String value) {
		String val = getColor(value);
		if (val == null) {
			return;
		}
		writeToCssFile("border-top-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles AllBordersMargin Property of RPFDocument.
	 * 
	 * @param value
	 *            the AllBordersMargin of the element.
	 */
	public void handleAllBordersMarginProperty(String value) {
		// The value is checked as a number but written as given, for all four margins.
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("margin-top: " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("margin-left: " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("margin-right: " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("margin-bottom: " + value, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles TopBorderMargin Property of RPFDocument.
	 * 
	 * @param value
	 *            the TopBorderMargin of the element.
	 */
	public void handleTopBorderMarginProperty(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("margin-top : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles allBordersStyle Property of RPFDocument.
	 * 
	 * @param value
	 *            the allBordersStyle of the element.
	 */
	public void handleAllBordersStyleProperty(String value) {
		// Marks all four sides before writing, so handleBorders adds width 1 where no width was
		// set.
		String borderStyle = getBorderStyle(value);
		if (borderStyle == null) {
			return;
		}

		if (borders != null) {
			borders.topBorderStyleIsSet = true;
			borders.leftBorderStyleIsSet = true;
			borders.rightBorderStyleIsSet = true;
			borders.bottomBorderStyleIsSet = true;
		}

		writeToCssFile("border-top-style: " + borderStyle,
				cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-left-style: " + borderStyle,
				cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-right-style: " + borderStyle,
				cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-bottom-style: " + borderStyle,
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles topBorderStyle Property of RPFDocument.
	 * 
	 * @param value
	 *            the topBorderStyle of the element.
	 */
	public void handleTopBorderStyleProperty(String value) {
		String borderStyle = getBorderStyle(value);
		if (borderStyle == null) {
			return;
		}

		if (borders != null) {
			borders.topBorderStyleIsSet = true;
		}

		writeToCssFile("border-top-style : " + borderStyle,
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles allbordersWidth Property of RPFDocument.
	 * 
	 * @param value
	 *            the allbordersWidth of the element.
	 */
	public void handleAllBordersWidthProperty(String value) {

		if (borders != null) {
			borders.topBorderWidthIsSet = true;
			borders.rightBorderWidthIsSet = true;
			borders.leftBorderWidthIsSet = true;
			borders.bottomBorderWidthIsSet = true;
		}

		writeToCssFile("border-top-width : " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-left-width : " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-right-width : " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("border-bottom-width : " + value,
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles topBorderWidth Property of RPFDocument.
	 * 
	 * @param value
	 *            the topBorderWidth of the element.
	 */
	public void handleTopBorderWidthProperty(String value) {

		if (borders != null) {
			borders.topBorderWidthIsSet = true;
		}

		writeToCssFile("border-top-width : " + value, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles AllParagraphPaddings Property of RPFDocument.
	 * 
	 * @param value
	 *            the AllParagraphPaddings of the element.
	 */
	public void handleAllParagraphPaddings(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("padding-top: " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("padding-left: " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("padding-right: " + value, cssWriterTemplateStyles);
		setLineEnd();
		writeToCssFile("padding-bottom: " + value, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles TopParagraphPadding Property of RPFDocument.
	 * 
	 * @param value
	 *            the TopParagraphPadding of the element.
	 */
	public void handleTopParagraphPadding(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("padding-top : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles BottomParagraphPadding Property of RPFDocument.
	 * 
	 * @param value
	 *            the BottomParagraphPadding of the element.
	 */
	public void handleBottomParagraphPadding(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("padding-bottom : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles leftParagraphPadding Property of RPFDocument.
	 * 
	 * @param value
	 *            the leftParagraphPadding of the element.
	 */
	public void handleLeftParagraphPadding(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("padding-left : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method handles RightParagraphPadding Property of RPFDocument.
	 * 
	 * @param value
	 *            the RightParagraphPadding of the element.
	 */
	public void handleRightParagraphPadding(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("padding-right : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleUnderlineColorProperty(String value) {
	}

	/**
	 * This method handles the Underline property of RPFDocument.
	 */
	public void handleUnderlineProperty(String value) {
		// Only an exact "true" or "single" adds underline.
		if (value.equals("true") || value.equals("single")) {
			String val = specialProperties.get("text-decoration");
			if (val == null) {
				specialProperties.put("text-decoration", "underline");
			} else {
				val = val + " underline";
				specialProperties.put("text-decoration", val);
			}
		}
	}

	/**
	 * This method handles WordSpacing Property of RPFDocument.
	 * 
	 * @param value
	 *            the WordSpacing of the element
	 */
	public void handleWordSpacingProperty(String value) {
		float val = NumberUtils.parseFloat(value, -1f);
		if (val < 0) {
			return;
		}
		writeToCssFile("word-spacing : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method is a Stub and has no implementation
	 * */
	public void handleAllImageCropsProperty(String value) {
		// not applicable
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleBottomImageCropProperty(String value) {
		// not applicable
	}

	/**
	 * This method handles imageAlignment Property of RPFDocument.
	 * 
	 * @param value
	 *            the imageAlignment of the element.
	 */
	public void handleImageAlignmentProperty(String value) {
		String val = getAlignment(value);
		if (val == null) {
			return;
		}
		writeToCssFile("align : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleImageConstrainProportionsProperty(String value) {
	}

	/**
	 * This method handles ImageHeight Property of RPFDocument.
	 * 
	 * @param value
	 *            the ImageHeight of the element.
	 */
	public void handleImageHeightProperty(String value) {
		// Written as a decimal, e.g. "120" gives "height : 120.0"; image width below works the
		// same way.
		double val = NumberUtils.parseDouble(value, -1);
		if (val >= 0) {
			writeToCssFile("height : " + String.valueOf(val),
					cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * This method handles ImageIndent Property the same way as LeftIndent.
	 */
	public void handleImageIndentProperty(String value) {
		// Image indent is written as a left margin.
		handleLeftIndentProperty(value);
	}

	/**
	 * This method handles ImageWidth Property of RPFDocument.
	 * 
	 * @param value
	 *            the ImageWidth of the element.
	 */
	public void handleImageWidthProperty(String value) {
		double val = NumberUtils.parseDouble(value, -1);
		if (val >= 0) {
			writeToCssFile("width : " + String.valueOf(val),
					cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleLeftImageCropProperty(String value) {
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleRightImageCropProperty(String value) {
	}

	/**
	 * This method is a Stub and has no implementation
	 */
	public void handleTopImageCropProperty(String value) {
	}

	/**
	 * This method copies the css file for any reference.
	 * 
	 * @param styleFile
	 *            the css file to be included for any reference
	 */
	public void processStyleFile(String styleFile) {
		// Only ".css" files are used. The file is copied into outputDir unless it is already
		// there, and stylesheet is set to its bare name, so the last file processed is the one
		// linked.
		String ext = FileUtils.getFileExtension(styleFile);
		if (!ext.equals("css")) {
			return;
		}

		String fileName = FileUtils.getFileName(styleFile);

		try {
			// if the file is in output dir ignore, else copy it to output dir
			if (!(styleFile.equals(outputDir + File.separator + fileName))) {
				FileUtils.copyFile(styleFile, outputDir + File.separator
						+ fileName);
			}
			stylesheet = fileName;
			return;
		} catch (IOException e) {

			RPELog.getInstance().logMessage(
					"3231",
					new String[] { styleFile,
							outputDir + File.separator + fileName }, e,
					Messages.getInstance());
		}
	}

	public void handleStyleTypeProperty(String value) {
		// not applicable
	}

    public void handleStyleNameProperty(String value) {
        // Opens a class named after the style with spaces replaced, e.g. ".Heading1 {";
        // createStyle writes the closing brace.
        writeToCssFile("\r\n." + value.replace(" ", this.whiteSpaceSubstitute) + "\r\n", this.cssWriterTemplateStyles);
        writeToCssFile("{\r\n", this.cssWriterTemplateStyles);
    }

    public void handleTableAutoFitProperty(String value) {
        // Only "autofit to window" sets the width to 100%.
        if (value.equals("autofit to window")) {
            writeToCssFile("width : 100%", this.cssWriterTemplateStyles);
            setLineEnd();
        }
    }

    public void handleImageMaxHeightProperty(String value) {
        int val = NumberUtils.parseInt(value, -1);
        if (val >= 0) {
            writeToCssFile("max-height : " + val, this.cssWriterTemplateStyles);
            setLineEnd();
            // Also writes a CSS expression() rule alongside max-height; max width below does the
            // same.
            writeToCssFile("height: expression(this.height > " + val + " ? " + val + " : true)", this.cssWriterTemplateStyles);
            setLineEnd();
        }
    }

    public void handleImageMaxWidthProperty(String value) {
        int val = NumberUtils.parseInt(value, -1);
        if (val >= 0) {
            writeToCssFile("max-width : " + val, this.cssWriterTemplateStyles);
            setLineEnd();
            writeToCssFile("width: expression(this.width > " + val + " ? " + val + " : true)", this.cssWriterTemplateStyles);
            setLineEnd();
        }
    }

    public void handleTextWrappingProperty(String value) {
    }

    public void handleRegionIdProperty(String value) {
    }

    public void handleRegionNameProperty(String value) {
    }

    public void handleTargetRegionProperty(String value) {
    }

    public void handlePageColorProperty(String value) {
        String val = getColor(value);
        if (val == null) {
            return;
        }
        // Writes a body rule as text inside the current class block, with no line end.
        writeToCssFile("body {background-color: " + val + "}", this.cssWriterTemplateStyles);
    }

    public void handlePageNumberingStyleProperty(String value) {
    }

    public void handlePageStartingNumberProperty(String value) {
    }

    public void handleRestartPageNumberingProperty(String value) {
    }

    public void beginField(FormatInfo format) {
    }

    public void endField(FormatInfo format) {
    }

    public void handleFieldTypeProperty(String value) {
    }

    public void beginIncludeFile(FormatInfo format) {
    }

    /**
     * An alternate is shown as an image; otherwise the path becomes a file: link, and TOC styles
     * are handled as in putHyperlink.
     */
    public void putIncludeFile(String path, String cache, String alternate, FormatInfo format) {
        if (alternate != null) {
            beginImage(format);
            putImage(alternate, format);
            endImage(format);
        } else {
            boolean tocStyle = false;
            beginHyperlink(format);
            if (!path.equals(this.ALTAIR_NONE_VALUE)) {
                writeAttribute(currentFrame.xmlWriter, "href", "file:" + File.separator + File.separator + path);
                String inheritedStyleName = getInheritedStyleName(format);
                if (isTocStyle(inheritedStyleName)) {
                    tocStyle = true;
                }
                if (tocStyle) {
                    setTocItemInTocFile(0, null, getNextTocItemId());
                    setTocTagsInHtmlFile(false);
                }
                writeCharacters(currentFrame.xmlWriter, path);

                if (tocStyle) {
                    if (!split) {
                        writeCharacters(toc.xmlWriter, path);
                        writeEndElement(toc.xmlWriter);
                        writeEndElement(toc.xmlWriter);
                    } else {
                        handleTocItem(path);
                    }
                } else if (isTocEntry(format)) {
                    if (!split) {
                        writeCharacters(toc.xmlWriter, path);
                        writeEndElement(toc.xmlWriter);
                        writeEndElement(toc.xmlWriter);
                    } else {
                        handleTocItem(path);
                    }
                }
            }
            // Runs even for an unset path, closing the a opened by beginHyperlink.
            endHyperlink(format);
        }
    }

    public void endIncludeFile(FormatInfo format) {
    }

    public void handleTableAutoFitToWindowProperty(String value) {
    }

    /**
     * Negative or unparsable heights write nothing.
     */
    public void handleRowHeightProperty(String value) {
        int val = NumberUtils.parseInt(value, -1);
        if (val < 0) {
            return;
        }
        writeToCssFile("height :" + String.valueOf(val), this.cssWriterTemplateStyles);
        setLineEnd();
    }

    public void handleRowHeightSpecifierProperty(String value) {
    }

    public void foundVerticalBorderStyleProperty(String value) {
    }

    public void foundHorizontalBorderStyleProperty(String value) {
    }

    public void foundVerticalBorderWidthProperty(String value) {
    }

    public void foundHorizontalBorderWidthProperty(String value) {
    }

    public void foundVerticalBorderColorProperty(String value) {
    }

    public void foundHorizontalBorderColorProperty(String value) {
    }

    /**
     * Dispatches one property by its expression name. Unknown names are ignored, and image size
     * properties only apply to images or when no element type is given.
     */
    public void handleProperty(OutputElementType element, String expression, String value, Object hint) {
        if (value.equalsIgnoreCase(this.ALTAIR_NONE_VALUE)) {
            return;
        }
        if (expression.equals("row height")) {
            handleRowHeightProperty(value);
        } else if ((expression.equals("row height specifier"))) {
            handleRowHeightSpecifierProperty(value);
        } else if ((expression.equals("image text wrapping"))) {
            handleTextWrappingProperty(value);
        } else if ((expression.equals("font color"))) {
            handleFontColorProperty(value);
        } else if ((expression.equals("font size"))) {
            handleFontSizeProperty(value);
        } else if ((expression.equals("font family"))) {
            handleFontFamilyProperty(value);
        } else if ((expression.equals("bold"))) {
            handleBoldProperty(value);
        } else if ((expression.equals("italic"))) {
            handleItalicProperty(value);
        } else if ((expression.equals("superscript"))) {
            handleSuperscriptProperty(value);
        } else if ((expression.equals("subscript"))) {
            handleSubscriptProperty(value);
        } else if ((expression.equals("shadow"))) {
            handleShadowProperty(value);
        } else if ((expression.equals("outline"))) {
            handleOutlineProperty(value);
        } else if ((expression.equals("emboss"))) {
            handleEmbossProperty(value);
        } else if ((expression.equals("engrave"))) {
            handleEngraveProperty(value);
        } else if ((expression.equals("small caps"))) {
            handleSmallCapsProperty(value);
        } else if ((expression.equals("hidden"))) {
            handleHiddenProperty(value);
        } else if ((expression.equals("all caps"))) {
            handleAllCapsProperty(value);
        } else if ((expression.equals("underline"))) {
            handleUnderlineProperty(value);
        } else if ((expression.equals("underline color"))) {
            handleUnderlineColorProperty(value);
        } else if ((expression.equals("strikethrough"))) {
            handleStriketroughProperty(value);
        } else if ((expression.equals("overline"))) {
            handleOverlineProperty(value);
        } else if ((expression.equals("character spacing"))) {
            handleCharacterSpacingProperty(value);
        } else if ((expression.equals("character position"))) {
            handleCharacterPositionProperty(value);
        } else if ((expression.equals("character kerning"))) {
            handleCharacterKerningProperty(value);
        } else if ((expression.equals("character scale"))) {
            handleCharacterScaleProperty(value);
        } else if ((expression.equals("numbering style"))) {
            handleNumberingStyleProperty(value);
        } else if ((expression.equals("numbering alignment"))) {
            handleNumberAlignmentProperty(value);
        } else if ((expression.equals("numbering font color"))) {
            handleNumberingFontColorProperty(value);
        } else if ((expression.equals("level number"))) {
            handleLevelNumberProperty(value);
        } else if ((expression.equals("level indent"))) {
            handleLevelIndentProperty(value);
        } else if ((expression.equals("bullet alignment"))) {
            handleBulletAlignmentProperty(value);
        } else if ((expression.equals("bullet shape"))) {
            handleBulletShapeProperty(value);
        } else if ((expression.equals("bullet image"))) {
            handleBulletImageProperty(value);
        } else if ((expression.equals("bullet symbol"))) {
            handleBulletSymbolProperty(value);
        } else if ((expression.equals("background color"))) {
            handleBackgroundColorProperty(value);
        } else if ((expression.equals("table background color"))) {
            handleTableBackgroundColorProperty(value);
        } else if ((expression.equals("all borders color"))) {
            handleAllBordersColorProperty(value);
        } else if ((expression.equals("top border color"))) {
            handleTopBorderColorProperty(value);
        } else if ((expression.equals("right border color"))) {
            handleRightBorderColorProperty(value);
        } else if ((expression.equals("bottom border color"))) {
            handleBottomBorderColorProperty(value);
        } else if ((expression.equals("left border color"))) {
            handleLeftBorderColorProperty(value);
        } else if ((expression.equals("horizontal border color"))) {
            foundHorizontalBorderColorProperty(value);
        } else if ((expression.equals("vertical border color"))) {
            foundVerticalBorderColorProperty(value);
        } else if ((expression.equals("ascending border color"))) {
            handleAscendingBorderColorProperty(value);
        } else if ((expression.equals("all borders width"))) {
            handleAllBordersWidthProperty(value);
        } else if ((expression.equals("top border width"))) {
            handleTopBorderWidthProperty(value);
        } else if ((expression.equals("right border width"))) {
            handleRightBorderWidthProperty(value);
        } else if ((expression.equals("bottom border width"))) {
            handleBottomBorderWidthProperty(value);
        } else if ((expression.equals("left border width"))) {
            handleLeftBorderWidthProperty(value);
        } else if ((expression.equals("horizontal border width"))) {
            foundHorizontalBorderWidthProperty(value);
        } else if ((expression.equals("vertical border width"))) {
            foundVerticalBorderWidthProperty(value);
        } else if ((expression.equals("ascending border width"))) {
            handleAscendingBorderWidthProperty(value);
        } else if ((expression.equals("all borders style"))) {
            handleAllBordersStyleProperty(value);
        } else if ((expression.equals("top border style"))) {
            handleTopBorderStyleProperty(value);
        } else if ((expression.equals("right border style"))) {
            handleRightBorderStyleProperty(value);
        } else if ((expression.equals("bottom border style"))) {
            handleBottomBorderStyleProperty(value);
        } else if ((expression.equals("left border style"))) {
            handleLeftBorderStyleProperty(value);
        } else if ((expression.equals("horizontal border style"))) {
            foundHorizontalBorderStyleProperty(value);
        } else if ((expression.equals("vertical border style"))) {
            foundVerticalBorderStyleProperty(value);
        } else if ((expression.equals("ascending border style"))) {
            handleAscendingBorderStyleProperty(value);
        } else if ((expression.equals("all borders margin"))) {
            handleAllBordersMarginProperty(value);
        } else if ((expression.equals("top border margin"))) {
            handleTopBorderMarginProperty(value);
        } else if ((expression.equals("right border margin"))) {
            handleRightBorderMarginProperty(value);
        } else if ((expression.equals("bottom border margin"))) {
            handleBottomBorderMarginProperty(value);
        } else if ((expression.equals("left border margin"))) {
            handleLeftBorderMarginProperty(value);
        } else if ((expression.equals("ascending border margin"))) {
            handleAscendingBorderMarginProperty(value);
        } else if ((expression.equals("all cell borders color"))) {
            handleAllCellBordersColorProperty(element, value);
        } else if ((expression.equals("top cell border color"))) {
            handleTopCellBorderColorProperty(element, value);
        } else if ((expression.equals("right cell border color"))) {
            handleRightCellBorderColorProperty(element, value);
        } else if ((expression.equals("bottom cell border color"))) {
            handleBottomCellBorderColorProperty(element, value);
        } else if ((expression.equals("left cell border color"))) {
            handleLeftCellBorderColorProperty(element, value);
        } else if ((expression.equals("all cell borders width"))) {
            handleAllCellBordersWidthProperty(element, value);
        } else if ((expression.equals("top cell border width"))) {
            handleTopCellBorderWidthProperty(element, value);
        } else if ((expression.equals("right cell border width"))) {
            handleRightCellBorderWidthProperty(element, value);
        } else if ((expression.equals("bottom cell border width"))) {
            handleBottomCellBorderWidthProperty(element, value);
        } else if ((expression.equals("left cell border width"))) {
            handleLeftCellBorderWidthProperty(element, value);
        } else if ((expression.equals("all cell borders style"))) {
            handleAllCellBordersStyleProperty(element, value);
        } else if ((expression.equals("top cell border style"))) {
            handleTopCellBorderStyleProperty(element, value);
        } else if ((expression.equals("right cell border style"))) {
            handleRightCellBorderStyleProperty(element, value);
        } else if ((expression.equals("bottom cell border style"))) {
            handleBottomCellBorderStyleProperty(element, value);
        } else if ((expression.equals("left cell border style"))) {
            handleLeftCellBorderStyleProperty(element, value);
        } else if ((expression.equals("all paragraph paddings"))) {
            handleAllParagraphPaddings(value);
        } else if ((expression.equals("top paragraph padding"))) {
            handleTopParagraphPadding(value);
        } else if ((expression.equals("bottom paragraph padding"))) {
            handleBottomParagraphPadding(value);
        } else if ((expression.equals("right paragraph padding"))) {
            handleRightParagraphPadding(value);
        } else if ((expression.equals("left paragraph padding"))) {
            handleLeftParagraphPadding(value);
        } else if ((expression.equals("style type"))) {
            handleStyleTypeProperty(value);
        } else if ((expression.equals("style name"))) {
            handleInheritedStyleNameProperty(value);
        } else if ((expression.equals("masterpage"))) {
            handleMasterpageProperty(value);
        } else if ((expression.equals("table width"))) {
            handleTableWidthProperty(value);
        } else if ((expression.equals("table height"))) {
            handleTableHeightProperty(value);
        } else if ((expression.equals("table alignment"))) {
            handleTableAlignmentProperty(value);
        } else if ((expression.equals("table indent"))) {
            handleTableIndentProperty(value);
        } else if ((expression.equals("table auto fit"))) {
            handleTableAutoFitProperty(value);
        } else if ((expression.equals("cell alignment"))) {
            handleCellAlignmentProperty(value);
        } else if ((expression.equals("default cell alignment"))) {
            handleDefaultCellAlignmentProperty(value);
        } else if ((expression.equals("cell spacing"))) {
            handleCellSpacingProperty(value);
        } else if ((expression.equals("cell width"))) {
            handleCellWidthProperty(value);
        } else if ((expression.equals("cell background color"))) {
            handleCellBackgroundColorProperty(value);
        } else if ((expression.equals("all cell text paddings"))) {
            handleAllCellTextPaddings(value);
        } else if ((expression.equals("cell text top padding"))) {
            handleCellTextTopPadding(value);
        } else if ((expression.equals("cell text left padding"))) {
            handleCellTextLeftPadding(value);
        } else if ((expression.equals("cell text right padding"))) {
            handleCellTextRightPadding(value);
        } else if ((expression.equals("cell text bottom padding"))) {
            handleCellTextBottomPadding(value);
        } else if ((expression.equals("paragraph alignment"))) {
            handleParagraphAlignmentProperty(value);
        } else if ((expression.equals("paragraph outline level"))) {
            handleParagraphOutlineLevelProperty(value);
        } else if ((expression.equals("paragraph background color"))) {
            handleParagraphBackgroundColorProperty(value);
        } else if ((expression.equals("tight wrap"))) {
            handleTightWrapProperty(value);
        } else if ((expression.equals("first line indent"))) {
            handleFirstLineIndentProperty(value);
        } else if ((expression.equals("hanging indent"))) {
            handleHangingIndentProperty(value);
        } else if ((expression.equals("left indent"))) {
            handleLeftIndentProperty(value);
        } else if ((expression.equals("right indent"))) {
            handleRightIndentProperty(value);
        } else if ((expression.equals("inside mirror indent"))) {
            handleInsideMirrorIndentProperty(value);
        } else if ((expression.equals("outside mirror indent"))) {
            handleOutsideMirrorIndentProperty(value);
        } else if ((expression.equals("page break before"))) {
            handlePageBreakBeforeProperty(value);
        } else if ((expression.equals("page break after"))) {
            handlePageBreakAfterProperty(value);
        } else if ((expression.equals("before spacing"))) {
            handleBeforeSpacingProperty(value);
        } else if ((expression.equals("after spacing"))) {
            handleAfterSpacingProperty(value);
        } else if ((expression.equals("multiple line spacing"))) {
            handleMultipleLineSpacingProperty(value);
        } else if ((expression.equals("word space"))) {
            handleWordSpacingProperty(value);
        } else if ((expression.equals("ole type"))) {
            handleOleTypeProperty(value);
        } else if ((expression.equals("ole alignment"))) {
            handleOleAlignmentProperty(value);
        } else if ((expression.equals("ole name"))) {
            handleOleNameProperty(value);
        } else if ((expression.equals("ole pluginspace"))) {
            handleOlePluginspaceProperty(value);
        } else if ((expression.equals("ole hidden"))) {
            handleOleHiddenProperty(value);
        } else if ((expression.equals("ole href"))) {
            handleOleHrefProperty(value);
        } else if ((expression.equals("ole target"))) {
            handleOleTargetProperty(value);
        } else if ((expression.equals("ole autostart"))) {
            handleOleAutostartProperty(value);
        } else if ((expression.equals("ole loop"))) {
            handleOleLoopProperty(value);
        } else if ((expression.equals("ole playcount"))) {
            handleOlePlayCountProperty(value);
        } else if ((expression.equals("ole volume"))) {
            handleOleVolumeProperty(value);
        } else if ((expression.equals("ole controls"))) {
            handleOleControlsCountProperty(value);
        } else if ((expression.equals("ole controller"))) {
            handleOleControllerProperty(value);
        } else if ((expression.equals("ole mastersound"))) {
            handleOleMastersoundProperty(value);
        } else if ((expression.equals("ole start time"))) {
            handleOleStartTimeProperty(value);
        } else if ((expression.equals("ole end time"))) {
            handleOleEndTimeProperty(value);
        } else if ((expression.equals("ole width"))) {
            handleOleWidthProperty(value);
        } else if ((expression.equals("ole height"))) {
            handleOleHeightProperty(value);
        } else if ((expression.equals("direction"))) {
            handleDirectionProperty(value);
        } else if ((expression.equals("text background color"))) {
            handleTextBackgroundColorProperty(value);
        } else if ((expression.equals("bottom image crops"))) {
            // "bottom image crops" is routed to the all-crops handler, which writes nothing.
            handleAllImageCropsProperty(value);
        } else if ((expression.equals("bottom image crop"))) {
            handleBottomImageCropProperty(value);
        } else if ((expression.equals("top image crop"))) {
            handleTopImageCropProperty(value);
        } else if ((expression.equals("right image crop"))) {
            handleRightImageCropProperty(value);
        } else if ((expression.equals("left image crop"))) {
            handleLeftImageCropProperty(value);
        } else if ((expression.equals("image alignment"))) {
            handleImageAlignmentProperty(value);
        } else if ((expression.equals("image constrain proportions"))) {
            handleImageConstrainProportionsProperty(value);
        } else if ((expression.equals("image height"))) {
            if (element == OutputElementType.image || element == null) {
                handleImageHeightProperty(value);
            }
        } else if ((expression.equals("image width"))) {
            if (element == OutputElementType.image || element == null) {
                handleImageWidthProperty(value);
            }
        } else if ((expression.equals("image max height"))) {
            if (element == OutputElementType.image || element == null) {
                handleImageMaxHeightProperty(value);
            }
        } else if ((expression.equals("image max width"))) {
            if (element == OutputElementType.image || element == null) {
                handleImageMaxWidthProperty(value);
            }
        } else if ((expression.equals("image indent"))) {
            handleImageIndentProperty(value);
        } else if ((expression.equals("region id"))) {
            handleRegionIdProperty(value);
        } else if ((expression.equals("region name"))) {
            handleRegionNameProperty(value);
        } else if ((expression.equals("target region"))) {
            handleTargetRegionProperty(value);
        } else if ((expression.equals("page color"))) {
            handlePageColorProperty(value);
        } else if ((expression.equals("page numbering style"))) {
            handlePageNumberingStyleProperty(value);
        } else if ((expression.equals("page starting number"))) {
            handlePageStartingNumberProperty(value);
        } else if ((expression.equals("restart page numbering"))) {
            handleRestartPageNumberingProperty(value);
        } //fields   
        else if ((expression.equals("field type"))) {
            handleFieldTypeProperty(value);
        }
    }

    /**
     * Cell border properties go into the default cell buffer rather than the class being written,
     * so they end up in the table's "…DeffCell" class that every cell receives.
     */
    private void handleLeftCellBorderStyleProperty(OutputElementType element, String value) {
        String val = getBorderStyle(value);
        if (val == null) {
            return;
        }
        if (this.cssDefCellStyleSubclass != null) {
            this.cssDefCellStyleSubclass.content = this.cssDefCellStyleSubclass.content + "\r\n";
            this.cssDefCellStyleSubclass.content = this.cssDefCellStyleSubclass.content + "border-left-style : " + val + ";";
        }
    }

;    

    
	private void handleBottomCellBorderStyleProperty(OutputElementType element, String value)
	{
		String val = getBorderStyle(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-bottom-style : " + val + ";";			
		}
		
    }

	private void handleRightCellBorderStyleProperty(OutputElementType element, String value)
	{
    	String val = getBorderStyle(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-right-style : " + val + ";";			
		}
		
    }

	private void handleTopCellBorderStyleProperty(OutputElementType element, String value)
	{
    	String val = getBorderStyle(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-top-style : " + val + ";";			
		}
		
    }

	private void handleAllCellBordersStyleProperty(OutputElementType element, String value)
	{
    	String val = getBorderStyle(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-top-style : " + val + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-left-style : " + val + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-right-style : " + val + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-bottom-style : " + val + ";";			
		}
    }

	private void handleLeftCellBorderWidthProperty(OutputElementType element, String value)
	{
    	if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-left-width : " + value + ";";			
		}
    }

	private void handleBottomCellBorderWidthProperty(OutputElementType element, String value)
	{
    	if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-bottom-width : " + value + ";";			
		}
    }

	private void handleRightCellBorderWidthProperty(OutputElementType element, String value)
	{
    	if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-right-width : " + value + ";";			
		}
    }

	private void handleTopCellBorderWidthProperty(OutputElementType element, String value)
	{
    	if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-top-width : " + value + ";";			
		}
    }

	private void handleAllCellBordersWidthProperty(OutputElementType element, String value)
	{
    	if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-top-width : " + value + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-left-width : " + value + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-right-width : " + value + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-bottom-width : " + value + ";";			
		}
    }

	private void handleLeftCellBorderColorProperty(OutputElementType element, String value)
	{
    	String val = getColor(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-left-color : " + val + ";";			
		}
		
    }

	private void handleBottomCellBorderColorProperty(OutputElementType element, String value)
	{
    	String val = getColor(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-bottom-color : " + val + ";";			
		}
    }

	private void handleRightCellBorderColorProperty(OutputElementType element, String value)
	{
    	String val = getColor(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-right-color : " + val + ";";			
		}
		
    }

	private void handleTopCellBorderColorProperty(OutputElementType element, String value)
	{
    	String val = getColor(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-top-color : " + val + ";";			
		}
		
    }

	private void handleAllCellBordersColorProperty(OutputElementType element, String value)
	{
    	String val = getColor(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-bottom-color : " + val + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-top-color : " + val + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-right-color : " + val + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-left-color : " + val + ";";
			
		}
    }

    /**
     * Cell text paddings are written into the current class as decimals; negative or unparsable
     * values write nothing.
     */
    private void handleCellTextBottomPadding(String value)
	{
    	double val = NumberUtils.parseDouble(value, -1);
        if (val < 0) return;
        writeToCssFile("padding-bottom : " + String.valueOf(val), cssWriterTemplateStyles);
        setLineEnd();
    }

	private void handleCellTextRightPadding(String value)
	{
    	double val = NumberUtils.parseDouble(value, -1);
        if (val < 0) return;
        writeToCssFile("padding-right : " + String.valueOf(val), cssWriterTemplateStyles);
        setLineEnd();
    }

	private void handleCellTextLeftPadding(String value)
	{
    	double val = NumberUtils.parseDouble(value, -1);
        if (val < 0) return;
        writeToCssFile("padding-left : " + String.valueOf(val), cssWriterTemplateStyles);
        setLineEnd();
    }

	private void handleAllCellTextPaddings(String value)
	{
    	double val = NumberUtils.parseDouble(value, -1);
        if (val < 0) return;
        writeToCssFile("padding-top : " + String.valueOf(val), cssWriterTemplateStyles);
        setLineEnd(); 

        writeToCssFile("padding-left : " + String.valueOf(val), cssWriterTemplateStyles);
        setLineEnd(); 

        writeToCssFile("padding-right : " + String.valueOf(val), cssWriterTemplateStyles);
        setLineEnd();
        
        writeToCssFile("padding-bottom : " + String.valueOf(val), cssWriterTemplateStyles);
        setLineEnd();
    }

	private void handleCellTextTopPadding(String value)
	{
    	double val = NumberUtils.parseDouble(value, -1);
        if (val < 0) return;
        writeToCssFile("padding-top : " + String.valueOf(val), cssWriterTemplateStyles);
        setLineEnd();
    }

	/**
	 * Text, paragraph and cell background colors all write the same background-color declaration.
	 */
	private void handleTextBackgroundColorProperty(String value)
	{
    	String val = getColor(value);
    	if (val == null) return;
    	
		writeToCssFile("background-color :" + val, cssWriterTemplateStyles); //$NON-NLS-1$
		setLineEnd();
    }

	private void handleParagraphBackgroundColorProperty(String value)
    {
    	String val = getColor(value);
    	if (val == null) return;
    	
    	writeToCssFile("background-color :" + val, cssWriterTemplateStyles); //$NON-NLS-1$
        setLineEnd();
    }

	private void handleCellBackgroundColorProperty(String value)
    {
    	String val = getColor(value);
    	if (val == null) return;
    	
        writeToCssFile("background-color :" + val, cssWriterTemplateStyles); //$NON-NLS-1$
        setLineEnd();
    }

	/**
	 * cell width
	 * @param value
	 */
	public void handleCellWidthProperty(String value)
	{
		//get rid of % (if there is such)
		int percentIndex = value.indexOf("%"); //$NON-NLS-1$
    	// Without a percent sign the number is written with no unit, e.g. "120" gives "width :
    	// 120.0"; zero, negative and unparsable values write nothing.
    	if (percentIndex == -1) 
    	{
    		double val = NumberUtils.parseDouble(value, 0);
            if (val > 0)
            {
            	writeToCssFile("width : " + val,  cssWriterTemplateStyles);//$NON-NLS-1$
                setLineEnd();
            }
    	}
    	else
    	{
    		// e.g. "25%" gives "width : 25.0%".
    		value = value.substring(0, percentIndex);
     		double val = NumberUtils.parseDouble(value, 0);
     		if (val > 0)
            {
     			writeToCssFile("width : " + val + "%",  cssWriterTemplateStyles);//$NON-NLS-1$ //$NON-NLS-2$
                setLineEnd();
            }
    	}
    }

	/**
	 * Completes each side that got only half a border: a width alone adds a solid style, and a
	 * style alone adds width 1.
	 */
	private void handleBorders()
    {
    	if (borders.topBorderWidthIsSet && !borders.topBorderStyleIsSet)
    	{
    		handleTopBorderStyleProperty("single");    		
    	}
    	
    	else if (!borders.topBorderWidthIsSet && borders.topBorderStyleIsSet)
    	{
    		handleTopBorderWidthProperty("1");    		
    	}
    	if (borders.leftBorderWidthIsSet && !borders.leftBorderStyleIsSet)
    	{
    		handleLeftBorderStyleProperty("single");    		
    	}
    	
    	else if (!borders.leftBorderWidthIsSet && borders.leftBorderStyleIsSet)
    	{
    		handleLeftBorderWidthProperty("1");    		
    	}
    	if (borders.rightBorderWidthIsSet && !borders.rightBorderStyleIsSet)
    	{
    		handleRightBorderStyleProperty("single");
    	}
    	
    	else if (!borders.rightBorderWidthIsSet && borders.rightBorderStyleIsSet)
    	{
    		handleRightBorderWidthProperty("1");
    	}
    	if (borders.bottomBorderWidthIsSet && !borders.bottomBorderStyleIsSet)
    	{
    		handleBottomBorderStyleProperty("single");
    	}
    	
    	else if (!borders.bottomBorderWidthIsSet && borders.bottomBorderStyleIsSet)
    	{
    		handleBottomBorderWidthProperty("1");
    	}
    }

	/**
	 * Writes the declarations of a format into the class the caller has opened, then closes it.
	 * id, when given, must be an OutputElementType constant name, which is passed on to
	 * parseFormat.
	 */
	public void createStyle(String id, Feature format)
    {
    	OutputElementType element = null;

    	
    	// Side flags start cleared for each style.
    	borders = new Borders();
    	    	
    	if (id != null){
    		element = OutputElementType.valueOf(id);
    	}
    	
    	specialProperties.clear();
        // Calls back this driver's handle* methods for each property found.
        DriverHelpers.parseFormat(element, format, this, null);       
    	        
        handleBorders();
        
        // text-decoration is written last, once, from what the handlers collected.
        writeSpecialProperties();
        
        specialProperties.clear();
        
        writeToCssFile("}\r\n", cssWriterTemplateStyles);
        
    }

	// ################################################################################
	// ## Define output driver common methods
	// ################################################################################
	public void beginPageHeader(FormatInfo format) {
		// Closes a pending TOC paragraph; HTML writes inside the header are then dropped by
		// canWriteToFile.
		if (paragraphIsTocItemAndMustBeHandled) {
			if (!split) {
				writeEndElement(toc.xmlWriter); // end td
				writeEndElement(toc.xmlWriter); // end tr
			}
			writeEndElement(currentFrame.xmlWriter); // end paragraph
		}
		paragraphIsTocItemAndMustBeHandled = false;
		
		isInHeaderSection = true;
	}

	public void endPageHeader(FormatInfo format) {
		isInHeaderSection = false;
	}

	public void beginPageFooter(FormatInfo format) {
		if (paragraphIsTocItemAndMustBeHandled) {
			if (!split) {
				writeEndElement(toc.xmlWriter); // end td
				writeEndElement(toc.xmlWriter); // end tr
			}
			writeEndElement(currentFrame.xmlWriter); // end paragraph
		}
		paragraphIsTocItemAndMustBeHandled = false;
		
		isInFooterSection = true;
	}

	public void endPageFooter(FormatInfo format) {
		isInFooterSection = false;
		
		// Returns to the main frame unless a region is active.
		if (session.getRegionContext().size() == 0) { // no region active: back to the main frame
			currentFrame = mainFrame;
		}
	}

	// --------------------------------------------------------------------------------
	// Process global style for style file
	private void processStyles(Template template) {
		// Turns the template's named styles into CSS. Styles that point at style files have those
		// files copied and linked; the others get a class named after the style id.
		if (template.getStyles() == null)
			return;
		
		// Iterate over list of styles to check local and split formats if required
		for (Style style : template.getStyles()) {
			FormatInfo formatInfo = style.getFormatInfo();
			if (formatInfo == null)
				continue;
			
			boolean external = false; // Remember whether the style used is external or not
			
			// Check for external style (uses an external file style)
			Iterator<Feature> findStylefiles = formatInfo.getFeatures().iterator();
			while (findStylefiles.hasNext()) {
				Feature feature = findStylefiles.next();
				
				// Only "style" features can point at files, and the first one without a "style
				// location" ends the search for this style.
				if (!feature.getTag().equals("style"))
					continue;
				
				// Get the style location
				List<Property> styleFiles = PropertyUtils.findPropertiesByName(feature, "style location");
				if (styleFiles.size() == 0)
					break;
				
				// External styles get no generated class.
				external = true; // Set external to true to avoid computed styles generation later
				
				// Run through all found properties with 'style location' name
				Iterator<Property> it = styleFiles.iterator();
				while (it.hasNext()) {
					Property prop = it.next();
					String location = prop.getValue().getContent().toString();
					
					// Get the style source file
					String styleSource;
					try {
						// The location is resolved through the template loader; a location the
						// template does not know is logged and skipped.
						styleSource = template.getLoader().getEntryPath(location);
						// Process style file
						processStyleFile(styleSource);
					} catch (TemplateException e) {
						// A style row refers to a location not imported in the template list.
						RPELog.getInstance().logMessage("3059", new String[] { location }, e, Messages.getInstance());
					}
					
				} // End file style location while
			}
			
			// An internal style is written unless a non-empty class equal to the style id is
			// already recorded for an equal format.
			if (!external) { // Its an internal style: need to generate computed styles
				// Check there is no 'computed style' (style element : ElementStyle)
				String className = null;
				ElementStyle elementStyle = stylesUsed.get(formatInfo);
				if (elementStyle != null)
					className = elementStyle.getClasses();
				
				if (className == null)
					className = getEquivalentClass(formatInfo, null);
				
				// Use the style id/styleName as class name if it is defined
				String styleName = style.getId();
				
				// Handle style name as CSS class
				if (((styleName == null) || (styleName.length() == 0)) || !(styleName.equals(className)) ||
					!((className != null) && (className.length() != 0))) {
					
					// createStyle writes the style's declarations into ".<id> {", and any default
					// cell declarations become "<id>DeffCell".
					handleStyleNameProperty(styleName);
					createStyle(null, formatInfo);
					
					// Generate default cell style
					if ((cssDefCellStyleSubclass.content != null) &&
						(cssDefCellStyleSubclass.content.length() != 0)) {
						handleDefaultCellStyle(styleName);
					}
					
					// Remember this style to avoid processing it more than once
					stylesUsed.put(formatInfo, new ElementStyle(null, styleName));
				}
			} // End internal style if
			
		} // End environment style for loop
	}

	@Override
	public void putFootnote(String val, FormatInfo format) {
	}

	@Override
	public void putComment(String rawValue, FormatInfo format) {
	}

	@Override
	public void beginContainer(FormatInfo format) {
	}

	@Override
	public void endContainer(FormatInfo format) {
	}

	// --------------------------------------------------------------------------------
	@Override
	public void writeSectionFormat(FormatInfo format, String masterPageName) {
		// Dispatches the section format to the property handlers with an unknown element type.
		DriverHelpers.parseFormat(OutputElementType.unknown, format, this, null);
	}

	// Handle split point
	@Override
	public void beginPageBreak(FormatInfo format) {
		// A page break starts a new page only in split mode, and the new page is added to the
		// Files menu.
		if (split) {
			handleSplitPoint(SplitPointCases.PAGEBREAK);
			
			// Add the frame to the list to create table of files
			Item tocItem = new Item("", currentFrame.filePath);
			this.tFileItems.add(tocItem);
		}
	}

	/**
	 * Closes the current main writer and then its stream; failures abort with an OutputException.
	 */
	private void closeMain() {
		try {
			if (mainXmlWriter != null) {
				mainXmlWriter.flush();
				mainXmlWriter.close();
			}
		} catch (XMLStreamException e) {
			throw new OutputException(Messages.getInstance().getMessage("output.html.error.close_main_source_writer"), e);
		}
		
		try {
			if (mainOutputStream != null)
				mainOutputStream.close();
		} catch (IOException e) {
			throw new OutputException(Messages.getInstance().getMessage("output.html.error.close_main_source_stream"), e);
		}
	}

	// Handle split point
	@Override
	public void beginSectionBreak(FormatInfo format) {
		if (split) {
			handleSplitPoint(SplitPointCases.SECTIONBREAK);
			
			// Add the frame to the list to create table of files
			Item tocItem = new Item("", currentFrame.filePath);
			this.tFileItems.add(tocItem);
		}
	}

	// Handle split point treatment
	private void handleSplitPoint(SplitPointCases splitPointCases) {
		// Ends the current page and starts the next one, passing the body zone's element stack to
		// driverCommands.handleElementsStack before the page ends and again after the new body
		// starts.
		XMLStreamWriter currentWriter = null;
		OutputSession.TemplateArea currentTemplateArea = getCurrentTemplateArea();
		
		// Close the open elements of the current file
		if (currentTemplateArea != null) {
			// Only insertSection passes false as the last flag.
			if (splitPointCases.equals(SplitPointCases.INSERTSECTION))
				driverCommands.handleElementsStack((Stack) currentTemplateArea.getElementsStackMap().get("body"), this, false, false, false);
			else
				driverCommands.handleElementsStack((Stack) currentTemplateArea.getElementsStackMap().get("body"), this, false, false, true);
		}
		// Once the stack has been handled, body and html are ended and the file is closed.
		writeEndElement(currentFrame.xmlWriter); // end body
		// Close the main html element
		writeEndElement(currentFrame.xmlWriter);
		closeMain();
		
		// Start a new main file
		createMainFrame();
		
		// Each new page joins the pages that finalizeSession merges and copies.
		unsolvedSplitFrames.add(mainFrame);
		// Set the current writer to the main writer again.
		currentWriter = mainFrame.xmlWriter;
		// From here on content goes to the new page, even if a region frame was current before.
		currentFrame = mainFrame;
		
		// Create an html element to begin html file
		writeStartElement(currentWriter, "html");
		// Write head content
		writeHeadContent(false);
		// Start body element
		writeStartElement(currentWriter, "body");
		// Reopen the elements in the new file
		if (currentTemplateArea != null) {
			// Called after the new body is open, with the first two flags set to true.
			if (splitPointCases.equals(SplitPointCases.INSERTSECTION))
				driverCommands.handleElementsStack((Stack) currentTemplateArea.getElementsStackMap().get("body"), this, true, true, false);
			else
				driverCommands.handleElementsStack((Stack) currentTemplateArea.getElementsStackMap().get("body"), this, true, true, true);
		}
	}

	// Nothing done to handle split point
	@Override
	public void endPageBreak(FormatInfo format) {
	}

	// Nothing done to handle split point
	@Override
	public void endSectionBreak(FormatInfo format) {
	}

	// Handle split point
	@Override
	public void insertSection() {
		if (split) {
			handleSplitPoint(SplitPointCases.INSERTSECTION);
			
			// Add the frame to the list to create table of files
			Item tocItem = new Item("", currentFrame.filePath);
			this.tFileItems.add(tocItem);
		}
	}

	// Get the current template area to handle (header, footer, main)
	private OutputSession.TemplateArea getCurrentTemplateArea() {
		// The region on top of the region context selects its template area; otherwise the main
		// area is used.
		OutputSession.TemplateArea currentTemplateArea = null;
		String currentRegionName = "";
		if (session.getRegionContext().size() > 0) {
			currentRegionName = session.getRegionContext().peek();
		}
		if ((currentRegionName != null) && (currentRegionName.length() != 0)) {
			currentTemplateArea = session.getTemplateAreasMap().get(currentRegionName);
		} else {
			currentTemplateArea = session.getMainTemplateArea();
		}
		return currentTemplateArea;
	}

	@Override
	public void beginNewLine(FormatInfo format) {
		// Written as an empty element, so a single br tag.
		writeEmptyElement(currentFrame.xmlWriter, "br");
	}

	@Override
	public void endNewLine(FormatInfo format) {
		// Nothing to do here in html driver
	}

	@Override
	public void beginFigureCaption(FormatInfo format) {
		// The label is the session's figure caption, three spaces, then the "field label" with
		// Symbol text converted.
		String label = "";
		Property fieldLabelProp = PropertyUtils.findPropertyDeep(format, "field label");
		if ((fieldLabelProp != null) && (fieldLabelProp.getValue() != null)) {
			label = fieldLabelProp.getValue().getRawValue();
			if (label != null) {
				label = handleSymbolsWithinText(label, format);
			}
		}
		label = session.getFigureCaption() + "   " + label;
		
		// Add caption link into list of figures if there is no split
		if ((!split) && (tof != null)) {
			// Without split the entry goes into the TOF frame as li > a, linking to the caption
			// anchor.
			writeStartElement(tof.xmlWriter, "li");
			
			writeStartElement(tof.xmlWriter, "a");
			writeAttribute(tof.xmlWriter, "href", "#" + getFigureCaptionLink());
			if (tofClassName.length() != 0)
				writeAttribute(tof.xmlWriter, "class", tofClassName);
			
			writeCharacters(tof.xmlWriter, label);
			writeEndElement(tof.xmlWriter);
			
			writeEndElement(tof.xmlWriter);
		}
		
		else { // split or no list of figures: remember the item for later
			// In split mode, or when there is no TOF frame, the entry is kept for the core page
			// menu.
			Item tofItem = new Item("#" + getFigureCaptionLink(), currentFrame.filePath);
			tofItem.content = label;
			tofItems.add(tofItem);
		}
		
		// The caption anchor gets the class of its format; the tag name given here only serves as
		// the key for reusing classes.
		String className = processStyleFormatting(new Tag("figure caption"), format, OutputElementType.figure_caption);
		writeStartElement(currentFrame.xmlWriter, "a");
		// Anchor name matching the "#" link in the TOF entry.
		writeAttribute(currentFrame.xmlWriter, "name", getFigureCaptionLink());
		if ((className != null) && (className.length() != 0))
			writeAttribute(currentFrame.xmlWriter, "class", className);
		writeCharacters(currentFrame.xmlWriter, label);
		writeEndElement(currentFrame.xmlWriter);
	}

	// Anchor name of the current figure caption
	private String getFigureCaptionLink() {
		// The session's figure caption text appended to "table of figures".
		return "table of figures" + session.getFigureCaption();
	}

	@Override
	public void endFigureCaption(FormatInfo format) {
	}

	@Override
	public void beginTableCaption(FormatInfo format) {
		String label = "";
		Property fieldLabelProp = PropertyUtils.findPropertyDeep(format, "field label");
		if ((fieldLabelProp != null) && (fieldLabelProp.getValue() != null)) {
			label = fieldLabelProp.getValue().getRawValue();
			if (label != null) {
				label = handleSymbolsWithinText(label, format);
			}
		}
		// Built the same way as figure captions, with the table caption and the TOT frame.
		label = session.getTableCaption() + "   " + label;
		
		// Add caption link into list of tables if there is no split
		if ((!split) && (tot != null)) {
			writeStartElement(tot.xmlWriter, "li");
			
			writeStartElement(tot.xmlWriter, "a");
			if (totClassName.length() != 0)
				writeAttribute(tot.xmlWriter, "class", totClassName);
			writeAttribute(tot.xmlWriter, "href", "#" + getTableCaptionLink());
			
			writeCharacters(tot.xmlWriter, label);
			writeEndElement(tot.xmlWriter);
			
			writeEndElement(tot.xmlWriter);
		} else { // split or no list of tables: remember the item for later
			Item totItem = new Item("#" + getTableCaptionLink(), currentFrame.filePath);
			totItem.content = label;
			totItems.add(totItem);
		}
		
		String className = processStyleFormatting(new Tag("table caption"), format, OutputElementType.table_caption);
		writeStartElement(currentFrame.xmlWriter, "a");
		writeAttribute(currentFrame.xmlWriter, "name", getTableCaptionLink());
		if ((className != null) && (className.length() != 0))
			writeAttribute(currentFrame.xmlWriter, "class", className);
		writeCharacters(currentFrame.xmlWriter, label);
		writeEndElement(currentFrame.xmlWriter);
	}

	// Anchor name of the current table caption
	private String getTableCaptionLink() {
		return "table of tables" + session.getTableCaption();
	}

	@Override
	public void endTableCaption(FormatInfo format) {
	}

	// Begin tOF
	@Override
	public void beginTableOfFigures(FormatInfo format) {
		// Without split, put a frame placeholder for the list of figures
		if (!split) {
			// Writes a placeholder for the TOF frame, which is inlined at the end.
			for (Map.Entry<String, Frame> entry : framesMap.entrySet()) {
				if (entry.getValue().equals(tof)) {
					writeStartElement(currentFrame.xmlWriter, RPE_FRAME);
					writeAttribute(currentFrame.xmlWriter, KEY_TOF_NAME, entry.getKey());
					writeEndElement(currentFrame.xmlWriter);
				}
			}
		}
	}

	// Nothing done at the end
	@Override
	public void endTableOfFigures(FormatInfo format) {
	}

	// Begin tOT
	@Override
	public void beginTableOfTables(FormatInfo format) {
		// Without split, put a frame placeholder for the list of tables
		if (!split) {
			for (Map.Entry<String, Frame> entry : framesMap.entrySet()) {
				if (entry.getValue().equals(tot)) {
					writeStartElement(currentFrame.xmlWriter, RPE_FRAME);
					writeAttribute(currentFrame.xmlWriter, KEY_TOT_NAME, entry.getKey());
					writeEndElement(currentFrame.xmlWriter);
				}
			}
		}
	}

	// Nothing done at the end
	@Override
	public void endTableOfTables(FormatInfo format) {
	}

	// Handle indentation as a blockquote element
	@Override
	public void beginIndent(FormatInfo format) {
		// Indentation is written as a blockquote with the format's class; endIndent closes it.
		writeFormatting("blockquote", format, OutputElementType.unknown);
	}

	// Remember that tags printed in beginIndent and endIndent must always be properly paired
	@Override
	public void endIndent(FormatInfo format) {
		writeEndElement(currentFrame.xmlWriter);
	}

	// Get desired frame to use
	private Frame getFrame(String regionID) {
		// Unknown or empty ids fall back to the main frame.
		if ((regionID == null) || (regionID.equals("")))
			return mainFrame;
		Frame frame = framesMap.get(regionID);
		if (frame != null)
			return frame;
		
		return mainFrame;
	}

	private void writeAttribute(XMLStreamWriter xmlWriter, String tag, String value) {
		// The write helpers skip silently when canWriteToFile refuses or the writer is null, and
		// otherwise turn StAX errors into OutputException; writeCDataCharacters and writeEntityRef
		// only log their errors.
		if (canWriteToFile() && xmlWriter != null) {
			try {
				xmlWriter.writeAttribute(tag, value);
			} catch (XMLStreamException e) {
				throw new OutputException(Messages.getInstance().getMessage("output.html.error.write_attribute"), e);
			}
		}
		
	}

	private void writeStartElement(XMLStreamWriter xmlWriter, String tag) {
		if (canWriteToFile() && xmlWriter != null) {
			try {
				xmlWriter.writeStartElement(tag);
			} catch (XMLStreamException e) {
				throw new OutputException(Messages.getInstance().getMessage("output.html.error.write_strat_element", new String[] {tag}), e);
			}
		}
	}

	private void writeEmptyElement(XMLStreamWriter xmlWriter, String tag) {
		if(canWriteToFile() && xmlWriter != null) {
			try {
				xmlWriter.writeEmptyElement(tag);
			} catch (XMLStreamException e) {
				throw new OutputException(Messages.getInstance().getMessage("output.html.error.write_empty_element", new String[] {tag}),e);
			}
		}
	}

	private void writeEndElement(XMLStreamWriter xmlWriter) {
		if (canWriteToFile() && xmlWriter != null) {
			try {
				xmlWriter.writeEndElement();
			} catch (XMLStreamException e) {
				throw new OutputException(Messages.getInstance().getMessage("output.html.error.write_end_element"), e);
			}
		}
	}

	private void writeCDataCharacters(XMLStreamWriter xmlWriter, String value) {
		if (canWriteToFile() && xmlWriter != null) {
			try {
				xmlWriter.writeCData(value);
			} catch (XMLStreamException e) {
				RPELog.getInstance().logMessage("3068", null, e, Messages.getInstance());
			}
		}
	}

	private void writeCharacters(XMLStreamWriter xmlWriter, String value) {
		if (canWriteToFile() && xmlWriter != null) {
			try {
				xmlWriter.writeCharacters(value);
			} catch (XMLStreamException e) {
				throw new OutputException(Messages.getInstance().getMessage("output.html.error.write_characters"), e);
			}
		}
	}

	private void writeEntityRef(XMLStreamWriter xmlWriter, String value) {
		if (canWriteToFile() && xmlWriter != null) {
			try {
				xmlWriter.writeEntityRef(value);
			} catch (XMLStreamException e) {
				RPELog.getInstance().logMessage("3070", null, e, Messages.getInstance());
			}
		}
	}
}
