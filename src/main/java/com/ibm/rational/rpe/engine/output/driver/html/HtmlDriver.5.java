package com.ibm.rational.rpe.engine.output.driver.html;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.api.TemplateException;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.DriverHelpers;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class HtmlDriver implements IOutputDriver {
	private Writer cssWriter = null;
	private Writer cssWriterDefaultStyles = null;
	private Writer cssWriterTemplateStyles = null;
	File cssFileDefaultStyles = null;
	File cssFileTemplateStyles = null;
	
	private boolean canWrite = true;
	private boolean isInHeaderSection = false;
	private boolean isInFooterSection = false;
	
	private int tocItemId = 0;	
	private ArrayList<String> tocStyleNames = new ArrayList<String>();	
	private Map<String,String> usedImages = new HashMap<String, String>(); // path->name
		
	private Map<String, Frame> framesMap = new HashMap<String, Frame>(); // key->frame
	
	private Template template = null;
	private Frame toc =  null;
	private Frame tof =  null;
	private Frame tot =  null;
	
	private String outputDir = null;
	private OutputSession session = null;
	
	private Map <Integer, Map<Integer,String>> tableWidthMap= new HashMap<Integer, Map<Integer,String>>();	// table no--column no--class
	private Map<Integer, List<String>> tableDefaultCellMap = new HashMap<Integer, List<String>>();
	
	private String tocClassName="";
	private String totClassName="";
	private String tofClassName="";
	
	private XMLStreamWriter mainXmlWriter = null;
	private OutputStream mainOutputStream = null;
	
	private XMLStreamWriter coreXmlWriter = null;
	private OutputStream coreOutputStream = null;
	
	private Frame currentFrame = null;	
	private boolean split = false;
		
	private String SPACE = "#160";
		
	// used only when split is on
	private List<Item> tocItems = new ArrayList<Item>();	
	
	private class Item {
		public Item(String tocId, String containerFilePath){			
			this.anchor = tocId;
			this.containerFilePath = containerFilePath;
		}		
		
		private String anchor="";
		private String content = "";
		private String containerFilePath = "";
	}
	
	private class Tag {
		String name = null;
		
		public Tag (String name){
			this.name = name;
		}
	}	


	private class Frame
	{
		public Frame(XMLStreamWriter xmlWriter, OutputStream outputStream, String filePath){
			this.xmlWriter = xmlWriter;
			this.outputStream = outputStream;
			this.filePath = filePath;
		}
		private XMLStreamWriter xmlWriter = null;
		private OutputStream outputStream = null;
		private String filePath = "";
		
		private boolean hasRegions=false;
		private List<String> regionsFiles = new ArrayList<String>();
	}	
	
	public void endRow(FormatInfo format)
	{		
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
		
		int tableNo = session.getTableData().getTable();
		
		// set column widths as css
		Map<Integer, String> tableWidth = tableWidthMap.get(tableNo); // column no - class				
		
		if(tableWidth!=null)
		{							
			for (Map.Entry<Integer, String> classEntry: tableWidth.entrySet())
			{
				String className = classEntry.getValue();
				Integer columnNumber = classEntry.getKey();
				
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
	
	
	public int getScore()
	{
		return 1;
	}
	
	private String prepareImage(String path) throws IOException, TemplateException
	{
		String originalPath = path;
		String cachedPath = usedImages.get(path);
		if (cachedPath != null){
			return cachedPath;
		}	
				
		String name = FileUtils.getFileName(path);
		String result = "img" + File.separator + System.currentTimeMillis() + "_" + name;
		File imgdir = new File(outputDir, "img");
		imgdir.mkdirs();
		
		File target = new File(outputDir, result);
		
		if (path.indexOf("resources") == 0) {
			path = template.getLoader().getEntryPath(path);
		}
		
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
			String imagePath = prepareImage(path);
			
			Tag tag = new Tag("img");
			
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
	
	private void setTocItemInTocFile(int level, String number,String tocId) {
		String indent = "";
		for (int i = 0; i < level; i++) {
			indent += "  ";
		}
		if (!split) {					
							
			writeStartElement(toc.xmlWriter, "li");
			
			// add empty span for offset
			writeStartElement(toc.xmlWriter, "span");						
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
				
			return;
		}
		
		String prefix = "";
		if (number != null) {
			prefix = indent + number + "  ";
		}
		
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
	
	private String getNextTocItemId(){
		tocItemId++;				
		return  "#"+Integer.toString(tocItemId);
	}
	
	private void setLineEnd()
	{
		writeToCssFile(";\r\n", cssWriterTemplateStyles);
	}
	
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
		usedImages.clear();
		tableWidthMap.clear();
		tableDefaultCellMap.clear();
		
		this.template=template;

		processStyles(template);
		
		FormatInfo tocFormat = DriverHelpers.getElementFormat(template.getContent().getElements(), "table of contents"); 
		if(tocFormat!=null){
			registerTOCStyles(tocFormat);
		}
		
		if (!split) 
		{
			
			FormatInfo tofFormat = DriverHelpers.getElementFormat(template.getContent().getElements(), "table of figures");
			if(tofFormat!=null)
			{
				endTof();
				
				String tofKey = getTempName();
				Frame frameTOF = createFrame();
				framesMap.put(tofKey,frameTOF);
				
				tof = frameTOF;				
				
				tofClassName = OutputElementType.table_of_figures.toString()+System.currentTimeMillis();
				handleStyleNameProperty(tofClassName);
				createStyle(null,tofFormat);
				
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
		
	private void writeScriptForMenu(XMLStreamWriter xmlWriter, String menuId, String submenuId){
		writeStartElement(xmlWriter, "script");
		writeAttribute(xmlWriter, "type", "text/javascript");													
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




}
