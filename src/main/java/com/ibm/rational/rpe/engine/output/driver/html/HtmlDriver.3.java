package com.ibm.rational.rpe.engine.output.driver.html;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.driver.StyleManager;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class HtmlDriver implements IOutputDriver {


	/**
	 * File writer for styles used in document
	 */
	private Writer cssWriterTemplateStyles = null;
	/**
	 * If false, the current cell is covered by a merged cell and is not written
	 */
	private boolean canWrite = true;
	/**
	 * For each object with style (paragraph, cell, table, image, list) a unique class 
	 * name is generated (its format is elementType_classN). Number (classNumber) part is increasing
	 * between all objects. 
	 */
	private int classNumber = 0;
	/**
	 *  Stores document regions
	 */
	private Map<String, Frame> framesMap = new HashMap<String, Frame>();
	/**
	 * Table of contents
	 */
	private Frame toc = null;
	/**
	 * Name of document style sheet (if present)
	 */
	private String stylesheet = null;
	/**
	 * Name for the CSS file
	 */
	private String cssName = null;
	/**
	 * OutputSession object file containing document temporary data
	 */
	private OutputSession session = null;
	/**
	 * If paragraph is table of contents item (or it is an empty paragraph inside a toc item cell), 
	 * this variable is true
	 */
	private boolean paragraphIsTocItemAndMustBeHandled = false;
	/**
	 * If list item is numbered, this variable is true. Number will be written in the text.
	 */
	private boolean numberedParagraphListIsWritten = false;
	/**
	 * Keeps number of opened <ul> tags, corresponds to list level
	 */
	private int listLevel = 0;		
	/**
	 * Map<tableNo, Map<columnNo, columnWidthClassName>>
	 */
	private Map<Integer, Map<Integer, String>> tableWidthMap = new HashMap<Integer,Map<Integer,String>>();
	/**
	 * Map<tableNo, List<cellDefaultStyle...>
	 */
	private Map<Integer, List<String>> tableDefaultCellMap = new HashMap<Integer, List<String>>();
	/**
	 *  OutputFactory for final document
	 */
	private XMLOutputFactory xmlOutputFactory = null;
	/**
	 * InputFactory for regions
	 */
	private XMLInputFactory xmlInputFactory = null;
	/**
	 * Current frame used by OutputDriver for write
	 */
	private Frame currentFrame = null;
	/**
	 * Name for the tag. Use to show nested regions in 
	 * the region file; 
	 */
	private String RPE_FRAME = "RPE_FRAME";
	/**
	 * Name for the attribute. Use to differentiate regions (main, or toc)
	 */
	private String KEY_TOC_NAME = "KEY_TOC_NAME";
	/**
	 * If true, every nested region is on different file (it is used for TOC)
	 */
	private boolean split = false;
    /**
     * Stores special properties from FormatInfo for the styles;
     */
	private Map<String, String> specialProperties = new HashMap<String, String>();
	
	/**
	 *  Class that holds information for a tag
	 *
	 */
	private class Tag{
		String name = null;
		public Tag(String name){
			this.name = name;
		}
	}
	
	
	/**
	 * Stores frames data. Data is an OutputStream and an XmlWriter 
	 */
	private class Frame{
	    private XMLStreamWriter xmlWriter = null;
	    private OutputStream outputStream = null;
	    private String filePath = "";
	    private boolean hasRegions = false; 
	    private List<String> regionsFiles = new ArrayList<String>();
	    
	    public Frame(XMLStreamWriter xmlWriter, OutputStream outputStream, String filePath){
	    	this.xmlWriter = xmlWriter;
	    	this.outputStream = outputStream;
	    	this.filePath = filePath;
	    }
	}
	
	/**
	 * Checks if cell is merged with another cell in a group of merged cells in table tableNo, row rowNo, column columnNo
	 * @param tableNo
	 * @param columnNo
	 * @param rowNo
	 * @return
	 */
	private boolean cellIsInMergedGroup(int tableNo, int columnNo, int rowNo){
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
			OutputSession.TableData.Position position = session.getTableData().data.get(i);
			int tableNo = position.table;
			int columnNo = position.cell;
			int rowNo = position.row;
			cellIsInMergedGroupStatus = cellIsInMergedGroup(tableNo, columnNo, rowNo);
			cellIsFirstInMergedGroupStatus = cellIsFirstInMergedGroup(tableNo, columnNo, rowNo);
					
			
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
			cellWidthClassName = getNextClassName(OutputElementType.cell);
			tableWith.put(columnNo, cellWidthClassName);
		}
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
			handleCellColumnMergeProperty(String.valueOf(columnMerge));
		}
		if (rowMerge > 1) {
			handleCellRowMergeProperty(String.valueOf(rowMerge));
		}
		handleToc(format);
	}
	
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
		
		String tempFile = FileUtils.getTempFileName("tpe");
		File finalTempFile = new File(tempFile);
		XMLStreamWriter xmlWriter = null ;
		XMLStreamReader xmlReader = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		
		
		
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
			while(xmlReader.hasNext()){
				xmlReader.next();
				switch (xmlReader.getEventType()){			
					case XMLStreamConstants.START_ELEMENT:						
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
							if (tag.equals("br")){
								writeEmptyElement(xmlWriter, tag);
							}else{
								if(prefix != null && prefix.length() != 0){
									writeStartElement(xmlWriter, prefix + ":" + tag);
								}else{
									writeStartElement(xmlWriter, tag);
								}
								for(int i= 0; i < xmlReader.getAttributeCount() ; i++){
									String attributeName = xmlReader.getAttributeLocalName(i);
									String attributeValue = xmlReader.getAttributeValue(i);
									writeAttribute(xmlWriter, attributeName, attributeValue);
								}
							}	
						}
						break;
					case XMLStreamConstants.END_ELEMENT:
						if(!xmlReader.getLocalName().equals(RPE_FRAME)
								&&!xmlReader.getLocalName().equals("br")){
							writeEndElement(xmlWriter);
						}
						break;
						
					case XMLStreamConstants.CHARACTERS:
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
		if(paragraphIsTocItemAndMustBeHandled){
			if(!split){
				writeEndElement(toc.xmlWriter);
				writeEndElement(toc.xmlWriter);
			}
			writeEndElement(currentFrame.xmlWriter);
		}
		paragraphIsTocItemAndMustBeHandled = false;
		listLevel++;
		writeFormatting("ul", format, OutputElementType.list);
	}
	
}
