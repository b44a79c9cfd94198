package com.ibm.rational.rpe.engine.output.driver.html;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.api.TemplateException;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.Style;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.DriverCommands;
import com.ibm.rational.rpe.engine.output.driver.DriverHelpers;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Produce an HTML file from input XMLStreamWriter and OutputStream
 */
public class HtmlDriver implements IOutputDriver {
	
	// ################################################################################
	// ## Define inner classes
	// ################################################################################
	
	// List of special cases to handle page, section and insert breaks
	private static enum SplitPointCases {
		SECTIONBREAK,
		PAGEBREAK,
		INSERTSECTION
	}
	
	private class Frame {
		private XMLStreamWriter xmlWriter = null;
		private OutputStream outputStream = null;
		private String filePath = "";
		private boolean hasRegions = false;
		private List<String> regionsFiles = new ArrayList<String>();
		
		public Frame(XMLStreamWriter xmlWriter, OutputStream outputStream, String filePath) {
			this.xmlWriter = xmlWriter;
			this.outputStream = outputStream;
			this.filePath = filePath;
		}
	}
	
	private class Tag {
		String name = null; // The output tag name
		
		public Tag(String name) {
			this.name = name;
		}
	}
	
	private class Item {
		private String anchor = ""; // The output anchor associated with this item
		private String content = ""; // The output contents of this item
		private String containerFilePath = ""; // The container file's path
		
		public Item(String tocId, String containerFilePath) {
			this.anchor = tocId;
			this.containerFilePath = containerFilePath;
		}
	}
	
	// ################################################################################
	// ## Define common driver attributes
	// ################################################################################
	
	private boolean isInHeaderSection = false;
	private boolean isInFooterSection = false;
	private Map<Feature, ElementStyle> stylesUsed = new HashMap<Feature, ElementStyle>();
	private Map<String, Frame> framesMap = new HashMap<String, Frame>();
	private Frame toc = null; // Remember the unique toc
	private Frame tof = null; // Remember the unique tof
	private Frame tot = null; // Remember the unique tot
	
	private OutputSession session = null;
	// to check whether any paragraph in a header or footer must be a Toc item
	private boolean paragraphIsTocItemAndMustBeHandled = false;
	private CssSubclass cssDefCellStyleSubclass = new CssSubclass();
	private String totClassName = "";
	private String tofClassName = "";
	
	// ################################################################################
	// ## Define html driver attributes
	// ################################################################################
	
	private XMLStreamWriter mainXmlWriter = null; // The stream writer right at the beginning
	private OutputStream mainOutputStream = null;
	private Frame currentFrame = null; // Remember the frame to use
	private Frame mainFrame = null; // Remember the main frame used by default
	
	private String RPE_FRAME = "RPE_FRAME";
	private String KEY_TOF_NAME = "KEY_TOF_NAME";
	private String KEY_TOT_NAME = "KEY_TOT_NAME";
	
	private boolean split = false;
	private DriverCommands driverCommands = new DriverCommands();
	private List<Frame> unsolvedSplitFrames = new ArrayList<Frame>();
	private List<Item> tofItems = new ArrayList<Item>();
	private List<Item> totItems = new ArrayList<Item>();
	private List<Item> tFileItems = new ArrayList<Item>();
	
	// ################################################################################
	// ## Define output driver common methods
	// ################################################################################
	public void beginPageHeader(FormatInfo format) {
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
		
		if (session.getRegionContext().size() == 0) { // no region active: back to the main frame
			currentFrame = mainFrame;
		}
	}
	
	// --------------------------------------------------------------------------------
	// Process global style for style file
	private void processStyles(Template template) {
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
				Feature feature = (Feature) findStylefiles.next();
				
				if (!feature.getTag().equals("style"))
					continue;
				
				// Get the style location
				List<Property> styleFiles = PropertyUtils.findPropertiesByName(feature, "style location");
				if (styleFiles.size() == 0)
					break;
				
				external = true; // Set external to true to avoid computed styles generation later
				
				// Run through all found properties with 'style location' name
				Iterator<Property> it = styleFiles.iterator();
				while (it.hasNext()) {
					Property prop = (Property) it.next();
					String location = prop.getValue().getContent().toString();
					
					// Get the style source file
					String styleSource;
					try {
						styleSource = template.getLoader().getEntryPath(location);
						// Process style file
						processStyleFile(styleSource);
					} catch (TemplateException e) {
						// A style row refers to a location not imported in the template list.
						RPELog.getInstance().logMessage("3059", new String[] { location }, e, Messages.getInstance());
					}
					
				} // End file style location while
			}
			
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
		DriverHelpers.parseFormat(OutputElementType.unknown, format, this, null);
	}
	
	// Handle split point
	@Override
	public void beginPageBreak(FormatInfo format) {
		if (split) {
			handleSplitPoint(SplitPointCases.PAGEBREAK);
			
			// Add the frame to the list to create table of files
			Item tocItem = new Item("", currentFrame.filePath);
			this.tFileItems.add(tocItem);
		}
	}
	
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
		XMLStreamWriter currentWriter = null;
		OutputSession.TemplateArea currentTemplateArea = getCurrentTemplateArea();
		
		// Close the open elements of the current file
		if (currentTemplateArea != null) {
			if (splitPointCases.equals(SplitPointCases.INSERTSECTION))
				driverCommands.handleElementsStack((Stack) currentTemplateArea.getElementsStackMap().get("body"), this, false, false, false);
			else
				driverCommands.handleElementsStack((Stack) currentTemplateArea.getElementsStackMap().get("body"), this, false, false, true);
		}
		writeEndElement(currentFrame.xmlWriter); // end body
		// Close the main html element
		writeEndElement(currentFrame.xmlWriter);
		closeMain();
		
		// Start a new main file
		createMainFrame();
		
		unsolvedSplitFrames.add(mainFrame);
		// Set the current writer to the main writer again.
		currentWriter = mainFrame.xmlWriter;
		currentFrame = mainFrame;
		
		// Create an html element to begin html file
		writeStartElement(currentWriter, "html");
		// Write head content
		writeHeadContent(false);
		// Start body element
		writeStartElement(currentWriter, "body");
		// Reopen the elements in the new file
		if (currentTemplateArea != null) {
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
		OutputSession.TemplateArea currentTemplateArea = null;
		String currentRegionName = "";
		if (session.getRegionContext().size() > 0) {
			currentRegionName = (String) session.getRegionContext().peek();
		}
		if ((currentRegionName != null) && (currentRegionName.length() != 0)) {
			currentTemplateArea = (OutputSession.TemplateArea) session.getTemplateAreasMap().get(currentRegionName);
		} else {
			currentTemplateArea = session.getMainTemplateArea();
		}
		return currentTemplateArea;
	}
	
	@Override
	public void beginNewLine(FormatInfo format) {
		writeEmptyElement(currentFrame.xmlWriter, "br");
	}
	
	@Override
	public void endNewLine(FormatInfo format) {
		// Nothing to do here in html driver
	}
	
	@Override
	public void beginFigureCaption(FormatInfo format) {
		String label = "";
		Property fieldLabelProp = PropertyUtils.findPropertyDeep(format, "field label");
		if ((fieldLabelProp != null) && (fieldLabelProp.getValue() != null)) {
			label = ((Property) fieldLabelProp).getValue().getRawValue();
			if (label != null) {
				label = handleSymbolsWithinText(label, format);
			}
		}
		label = session.getFigureCaption() + "   " + label;
		
		// Add caption link into list of figures if there is no split
		if ((!split) && (tof != null)) {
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
			Item tofItem = new Item("#" + getFigureCaptionLink(), currentFrame.filePath);
			tofItem.content = label;
			tofItems.add(tofItem);
		}
		
		String className = processStyleFormatting(new Tag("figure caption"), format, OutputElementType.figure_caption);
		writeStartElement(currentFrame.xmlWriter, "a");
		writeAttribute(currentFrame.xmlWriter, "name", getFigureCaptionLink());
		if ((className != null) && (className.length() != 0))
			writeAttribute(currentFrame.xmlWriter, "class", className);
		writeCharacters(currentFrame.xmlWriter, label);
		writeEndElement(currentFrame.xmlWriter);
	}
	
	// Anchor name of the current figure caption
	private String getFigureCaptionLink() {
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
			label = ((Property) fieldLabelProp).getValue().getRawValue();
			if (label != null) {
				label = handleSymbolsWithinText(label, format);
			}
		}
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
		writeFormatting("blockquote", format, OutputElementType.unknown);
	}
	
	// Remember that tags printed in beginIndent and endIndent must always be properly paired
	@Override
	public void endIndent(FormatInfo format) {
		writeEndElement(currentFrame.xmlWriter);
	}
	
	// Get desired frame to use
	private Frame getFrame(String regionID) {
		if ((regionID == null) || (regionID.equals("")))
			return mainFrame;
		Frame frame = framesMap.get(regionID);
		if (frame != null)
			return frame;
		
		return mainFrame;
	}
	
	private void writeAttribute(XMLStreamWriter xmlWriter, String tag, String value) {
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
