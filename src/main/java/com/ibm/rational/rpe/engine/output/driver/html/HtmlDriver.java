package com.ibm.rational.rpe.engine.output.driver.html;

import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.DriverCommands;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Implement a driver to generate an HTML file.
 */
public class HtmlDriver implements IOutputDriver
{
	private enum SplitPointCases
	{SECTIONBREAK, PAGEBREAK, INSERTSECTION}

	/* CSS Handling */

	private Writer cssWriter = null;

	private Writer cssWriterDefaultStyles = null;

	private Writer cssWriterTemplateStyles = null;

	private Writer linksJSWriter = null;

	File cssFileDefaultStyles = null;

	File cssFileTemplateStyles = null;

	private static final Random random = new Random();

	/**
	 * Return a temporary file name.
	 * 
	 * @return A temporary file name
	 */
	private String getTempName()
	{
		return System.currentTimeMillis() + "_" + random.nextInt();
	}

	/**
	 * Init the array index content with 0. Will be used for number in title.
	 */
	private void initHeadingNumberingArray()
	{
		for (int i = 1; i <= 10; i++)
		{
			headingNumberingArray.add(0);
		}

	}


	private boolean canWrite = true;

	private boolean isInHeaderSection = false;

	private boolean isInFooterSection = false;

	private Map<Feature, ElementStyle> stylesUsed = new HashMap<Feature, ElementStyle>();

	private int classNumber = 0;

	private int tocItemId = 0;

	private ArrayList<String> tocStyleNames = new ArrayList<String>();

	private Map<String, String> usedImages = new HashMap<String, String>();

	// Handling of frames
	private Map<String, Frame> framesMap = new HashMap<String, Frame>();

	private String ALTAIR_NONE_VALUE = "";

	private Template template = null;

	private Frame toc = null;

	private Frame tof = null;

	private Frame tot = null;

	private RPEOutput output = null;

	private String outpath = null;

	private String outputDir = null;

	private String stylesheet = null;

	private String cssName = null;

	private String linksJSFileName = "links.js";

	private String linksJSMapVar = "linksJSMapVar";

	private String whiteSpaceSubstitute = "";

	private OutputSession session = null;

	private boolean paragraphIsTocItemAndMustBeHandled = false;

	private boolean textIsTocItem = false;

	private boolean numberedParagraphListIsWritten = false;

	private int listLevel = 0;

	private boolean headingsMustBeNumbered = false;

	// This array will contain the number of heading to numbered.
	// For example {1,0,0,0} will generate a heading of 1. for h1 level
	// {1,2,0,0} for h2 + 1.2 and so on.
	// Max indentation for numbered heading is set to 10
	// To empty content just set all values to 0
	private ArrayList<Integer> headingNumberingArray = new ArrayList<Integer>();

	private CssSubclass cssDefCellStyleSubclass = new CssSubclass();

	private Map<Integer, Map<Integer, String>> tableWidthMap = new HashMap<Integer, Map<Integer, String>>();

	private Map<Integer, List<String>> tableDefaultCellMap = new HashMap<Integer, List<String>>();

	private Map<String, String> tableDefaultFormatMap = new HashMap<String, String>();

	private String tocClassName = "";

	private String totClassName = "";

	private String tofClassName = "";

	private XMLOutputFactory xmlOutputFactory = null;

	private XMLInputFactory xmlInputFactory = null;

	private XMLStreamWriter mainXmlWriter = null;

	private OutputStream mainOutputStream = null;

	private XMLStreamWriter coreXmlWriter = null;

	private OutputStream coreOutputStream = null;

	private Frame currentFrame = null;

	private Frame mainFrame = null;

	private String RPE_FRAME = "RPE_FRAME";

	private String KEY_TOC_NAME = "KEY_TOC_NAME";

	private String KEY_TOF_NAME = "KEY_TOF_NAME";

	private String KEY_TOT_NAME = "KEY_TOT_NAME";

	private String KEY_REGION_NAME = "KEY_REGION_NAME";

	private String MAINMENUID = "mainMenu";

	private String SUBMENUID = "submenu";

	private String mainOutputPath = "";

	private String coreOutputPath = "";

	private boolean split = false;

	private int maxFilesPerFolder = 500;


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

	private String SPACE = "#160";

	private Credential credential = null;

	private List<Item> tocItems = new ArrayList<Item>();

	private List<Item> tofItems = new ArrayList<Item>();

	private List<Item> totItems = new ArrayList<Item>();

	private List<Item> tFileItems = new ArrayList<Item>();

	/* Content of an item in the collapsible menu */
	private class Item
	{
		private String anchor = "";
		private String content = "";
		private String containerFilePath = "";
		// the anchor corresponds to the ID of the TOC item
		public Item(String tocId, String containerFilePath)
		{
			this.anchor = tocId;
			this.containerFilePath = containerFilePath;
		}
	}

	private Map<String, String> specialProperties = new HashMap<String, String>();

	private Map<String, HyperlinkObj> hyperlinkObjects = new HashMap<String, HyperlinkObj>();

	private class HyperlinkObj
	{
		private String associatedFilePath = "";
		private String anchor = "";
		public HyperlinkObj(String anchor)
		{
			this.anchor = anchor;
		}
	}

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
		String content = "";
	}

	private class Tag
	{
		String name = null;
		public Tag(String name)
		{
			this.name = name;
		}
	}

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

	private class Frame
	{
		private XMLStreamWriter xmlWriter = null;

		private OutputStream outputStream = null;

		private String filePath = "";

		// the toc frames placed somewhere in the main frame sometimes..we must know
		// it
		private boolean hasRegions = false;

		private List<String> regionsFiles = new ArrayList<String>();

		public Frame(XMLStreamWriter xmlWriter, OutputStream outputStream, String filePath)
		{
			this.xmlWriter = xmlWriter;
			this.outputStream = outputStream;
			this.filePath = filePath;
		}
	}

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

		createMainCss();
		createTempCssFiles();
		createMainFrame();
		currentFrame = mainFrame;

		if(split){
			createCore();
			unsolvedSplitFrames.add(mainFrame);
			Item tFileItem = new Item("", currentFrame.filePath);
			tFileItems.add(tFileItem);
		}
		//Always start with <html...>
		writeStartElement(currentFrame.xmlWriter, "html");
		if(split){
			writeHeadContent(false);
		}else{
			writeHeadContent(true);
		}
		//Always start with <body>
		writeStartElement(currentFrame.xmlWriter, "body");
	}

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

	public void finalizeSession()
	{
		currentFrame = mainFrame;
		endToc();
		endTof();
		endTot();

		//Close <body> and <html>
		writeEndElement(currentFrame.xmlWriter);
		writeEndElement(currentFrame.xmlWriter);

		closeSourceFiles();
		handleCssTempFiles();
		if(!split)
		{
			closeCss();
		}

		if(split)
		{
			List<File> solvedSplitFiles = solveFinalSplitFiles();
			handleSolvedSplitFiles(solvedSplitFiles);
			writeHyperlinksJS();
			writeCore();
			closeCss();
			closeCore();
			copyCoreAsMainInOutput();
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
		deleteSourceFiles();
	}

	/**
	 * create links js file
	 */
	private void createLinksCss(){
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
		if(this.hyperlinkObjects.size()>0){
			createLinksCss();
			try {
				if(linksJSWriter != null){
					linksJSWriter.write("var " + linksJSMapVar + " = {");
					HyperlinkObj hyperlinkObj = null;
					String bookMarkId = "";
					// loop on all hyperlinks and print them to the JS file
					int i = 0;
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
		writeStartElement(coreXmlWriter, "html");
		writeStartElement(coreXmlWriter, "head");

		writeMeta(coreXmlWriter);
		writeStylesheets(coreXmlWriter, true);

		//If scripts were copied we add them else we put personnalized script
		if(this.scriptFilePath.length() != 0)
		{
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
		writeAttribute(coreXmlWriter, "language", "javascript");
		writeAttribute(coreXmlWriter, "src", "links.js");
		writeEndElement(coreXmlWriter);


		//If css was copied we add it else create it in the core
		if(this.scriptCssFilePath.length() != 0)
		{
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
		if(tFileItems.size() > 0 ){
			writeAttribute(coreXmlWriter,"onLoad" ,"javascript:initMenu();loadFile('"+tFileItems.get(0).containerFilePath+"', null)");
		}
		
		//Write main menu (TOC/TOF/...)
		writeStartElement(coreXmlWriter, "div");
		writeAttribute(coreXmlWriter, "id", MAINMENUID);
		writeMainMenu();
		writeEndElement(coreXmlWriter);

		//Write all submenus TOC, TOF, TOT, FILES
		writeStartElement(coreXmlWriter, "div");
		writeAttribute(coreXmlWriter, "id", SUBMENUID);
		writeAttribute(coreXmlWriter, "style", "float:left");

		//TOC
		writeStartElement(coreXmlWriter, "div");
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
		writeAttribute(coreXmlWriter, "id", "main_div");
		writeAttribute(coreXmlWriter, "style", "float:right; width:84%;");
		writeAttribute(coreXmlWriter, "align", "left");

		writeEndElement(coreXmlWriter);

		writeEndElement(coreXmlWriter);
		writeEndElement(coreXmlWriter);
	}

	/**
	 * write mainmenu objects
	 */
	private void writeMainMenu(){
		//TOC
		writeStartElement(coreXmlWriter, "a");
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
		writeStartElement(xmlWriter, "ul");
			writeAttribute(xmlWriter, "style", "list-style-type: none");
		
			for(Item item : items)
			{
				writeStartElement(xmlWriter, "li");
					writeStartElement(xmlWriter, "a");
					if (item.anchor.length() == 0)
					{
						writeAttribute(xmlWriter, "href", "javascript:loadFile('"+item.containerFilePath+"', null);");
					}
					else
					{
						writeAttribute(xmlWriter, "href", "javascript:loadFile('"+item.containerFilePath+"', '"+item.anchor+"');");
					}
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
		for (Map.Entry<String, HyperlinkObj> entry : hyperlinkObjects.entrySet()) {
			HyperlinkObj hyperlinkObj = entry.getValue();
			if(hyperlinkObj.associatedFilePath.equals(oldFileName)){
				hyperlinkObj.associatedFilePath = newFileName;
			}
		}
	}

}
