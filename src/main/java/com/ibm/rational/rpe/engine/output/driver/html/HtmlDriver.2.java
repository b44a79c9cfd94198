package com.ibm.rational.rpe.engine.output.driver.html;

import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.FeatureUtils;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.URLDataProvider;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.DriverHelpers;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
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
import java.util.Stack;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

@SuppressWarnings("unchecked")
public class HtmlDriver implements IOutputDriver
{
	private Writer cssWriter = null;
	
	private Writer cssWriterDefaultStyles = null;
	private Writer cssWriterTemplateStyles = null;

	////////////////////////////////////////////////////////////////////////////////
	//
	// Temporary files
	//
	////////////////////////////////////////////////////////////////////////////////
	File cssFileDefaultStyles = null;
	File cssFileTemplateStyles = null;
	
	////////////////////////////////////////////////////////////////////////////////
	//
	// Hashmap of styles used in the current output
	//
	////////////////////////////////////////////////////////////////////////////////
	private Map<Feature, ElementStyle> stylesUsed = new HashMap<Feature, ElementStyle>();

	private Map<String, Frame> framesMap = new HashMap<String, Frame>();
	
	private Frame toc = null;
	private Frame tof = null;
	private Frame tot = null;	
	
	private RPEOutput output = null;
	
	////////////////////////////////////////////////////////////////////////////////
	//
	// HTML output path
	//
	////////////////////////////////////////////////////////////////////////////////
	private String outpath = null;
	
	////////////////////////////////////////////////////////////////////////////////
	//
	// OutPath without the file name
	//
	////////////////////////////////////////////////////////////////////////////////
	private String outputDir = null;
	
	private String stylesheet = null;
	
	private String cssName = null;
	
	private String whiteSpaceSubstitute = "";

	private OutputSession session = null;  
	
    ////////////////////////////////////////////////////////////////////////////////
    //
    // Determines whether numbers should be used in h1, h2, ... type heading tags
    //
    ////////////////////////////////////////////////////////////////////////////////
	private boolean headingsMustBeNumbered = false;

    ////////////////////////////////////////////////////////////////////////////////
    //
    // Default cell style content (from stylesheet)
    //
    ////////////////////////////////////////////////////////////////////////////////
	private CssSubclass cssDefCellStyleSubclass = new CssSubclass();
	
    ////////////////////////////////////////////////////////////////////////////////
    //
    // Key: table style name
    // Value: default cell style class name
    //
    ////////////////////////////////////////////////////////////////////////////////
	private Map<String, String> tableDefaultFormatMap = new HashMap<String, String>();
	
    ////////////////////////////////////////////////////////////////////////////////
    //
    // XMLOutputFactory instance
    //
    ////////////////////////////////////////////////////////////////////////////////
	private XMLOutputFactory xmlOutputFactory = null;
	
    ////////////////////////////////////////////////////////////////////////////////
    //
    // Current writting frame
    //
    ////////////////////////////////////////////////////////////////////////////////
	private Frame currentFrame = null;
	
        
    ////////////////////////////////////////////////////////////////////////////////
    //
    // Main output path
    //
    ////////////////////////////////////////////////////////////////////////////////
	private String mainOutputPath = "";
	
	////////////////////////////////////////////////////////////////////////////////
	//
	// Wether the output is to be split or not. 
	//
	////////////////////////////////////////////////////////////////////////////////
	private boolean split = false;	

	////////////////////////////////////////////////////////////////////////////////
	//
	// Determines how many html files should be stored in a folder
	//
	////////////////////////////////////////////////////////////////////////////////
	private int maxFilesPerFolder = 500;
	
	////////////////////////////////////////////////////////////////////////////////
	//
	// List of frames whose final files are not yet created
	//
	////////////////////////////////////////////////////////////////////////////////
	private List<Frame> unsolvedSplitFrames = new ArrayList<Frame>();
	
	private Credential credential = null;

	// Objects with toc items
	private List<Item> tocItems = new ArrayList<Item>();
	private List<Item> tofItems = new ArrayList<Item>();
	private List<Item> totItems = new ArrayList<Item>();	
	
	private List<Item> tFileItems = new ArrayList<Item>();
	
	private List<File> solveFinalSplitFiles()
	{
		List<File> list = new ArrayList<File>();
		
		for (Frame frame : unsolvedSplitFrames)
		{
			File file = null;
			
			if (frame.hasRegions)
			{
				file = createFinalTempFile(frame.filePath);

				changeTocItemReference(tocItems, frame.filePath, file.getAbsolutePath());
				changeTocItemReference(tofItems, frame.filePath, file.getAbsolutePath());
				changeTocItemReference(totItems, frame.filePath, file.getAbsolutePath());				

				changeTocItemReference(tFileItems, frame.filePath, file.getAbsolutePath());
				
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
				file = new File(frame.filePath);
			}
			
			list.add(file);
		}
		
		return list;
	}	
	
	
	private void deleteUnsolvedSplitFiles(List<Frame> frames)
	{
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
		int fileNumber = 0;
		
		//
		// Temp folder name
		//
		String tempFolder = getTempName();					
		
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
					relativePath = tempFolder + File.separator + File.separator + FileUtils.getFileNameNoExtension(file.getName()) + ".html";
					
					fileSource = file.getAbsolutePath();
					fileTarget = outputDir + File.separator + tempFolder + File.separator + FileUtils.getFileNameNoExtension(file.getName()) + ".html";
					
					FileUtils.copyFile(fileSource, fileTarget);
					
					replacePaths(tocItems, relativePath, file.getAbsolutePath());
					replacePaths(tofItems, relativePath, file.getAbsolutePath());
					replacePaths(totItems, relativePath, file.getAbsolutePath());					
					
					replacePaths(tFileItems, relativePath, file.getAbsolutePath());
					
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
			
			maxFilesPerFolder = NumberUtils.parseInt(value, 500);
		}				
	}

	private void createMainCss()
	{
		String outputName = FileUtils.getFileNameNoExtension(outpath);

		cssName = outputName + "." + "css";
		File cssFile = null;

		if (new File(outputDir, cssName).exists())
		{
			cssName = outputName + System.currentTimeMillis() + "." + "css";
		}

		cssFile = new File(outputDir, cssName);

		try
		{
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
		
		ElementStyle elementStyle = stylesUsed.get(format);
		
		if (elementStyle != null)
		{
			className = elementStyle.getClasses();
		}

		if (className == null)
		{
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
			if (customFormat)
			{
				curstyle = newClassName + " " + inheritedStyleName.replace(" ", whiteSpaceSubstitute);
			}
			else
			{
				curstyle = inheritedStyleName.replace(" ", whiteSpaceSubstitute);
				createStyle = false;
			}
			
			stylesUsed.put(format, new ElementStyle(tag.name, curstyle));
		}
		else
		{
			curstyle = newClassName;
			stylesUsed.put(format, new ElementStyle(tag.name, newClassName));
		}
		
		if (createStyle)
		{			
			writeToCssFile("\r\n." + newClassName + "\r\n" + "{" + "\r\n", cssWriterTemplateStyles);
			
			// If the style is for a table and the cell spacing property is empty
			// we add this style to the class:
			// border-collapse:collapse;
			
			if (tag.name.equals("table"))
			{
				Property cellSpacing = PropertyUtils.findPropertyDeep(format, "cell spacing");
				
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
				
			if (cssDefCellStyleSubclass.content != null && cssDefCellStyleSubclass.content.length() != 0)
			{
				handleDefaultCellStyle(newClassName);
			}
		}
		
		return curstyle;
	}

		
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
		cssDefCellStyleSubclass.content = "";
	}
	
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
				currentTemplateArea = session.getMainTemplateArea();
			}
			
			if (currentTemplateArea != null)
			{
				Stack<OutputSession.ElementData> elementsStack = currentTemplateArea.getElementsStackMap().get(currentTemplateArea.getCurrentZone());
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
		if (tagName.equals("br"))
		{
			writeStartElement(currentFrame.xmlWriter, "br");
			writeEndElement(currentFrame.xmlWriter);
			return "";
		}
		
		Tag tag = new Tag(tagName);

		String className = processStyleFormatting(tag, featureFormat, elementType);

		writeStartElement(currentFrame.xmlWriter, tag.name);
		
		if (tag.name.equals("table"))
		{
			writeAttribute(currentFrame.xmlWriter, "cellspacing", "0");
		}
		
		if (className != null)
		{
			className = getClassesInCurrentBranch(elementType, className, tagName);
			
			writeAttribute(currentFrame.xmlWriter, "class", className);
		}
		
		return className;
	}
	
	public void setTargetRegion(String id, boolean newRegion)
	{
		currentFrame = getFrame(id);	
	}
	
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
		Property prop = PropertyUtils.findPropertyDeep(feature, "style name");

		if (prop != null)
		{
			return prop.getValue().getRawValue();
		}
		
		return "";		
	}
	
	////////////////////////////////////////////////////////////////////////////////
	//
	// Internal representation of an XML tag
	//
	////////////////////////////////////////////////////////////////////////////////
	private class Tag
	{
		String name = null;
		
		public Tag(String name)
		{
			this.name = name;
		}
	}
	
	private class Frame
	{

		////////////////////////////////////////////////////////////////////////////////
		//
		// XMLStreamWriter that will be used to write in this frame
		//
		////////////////////////////////////////////////////////////////////////////////
		private XMLStreamWriter xmlWriter = null;

		////////////////////////////////////////////////////////////////////////////////
		//
		// OutputStream of the xml writer
		//
		////////////////////////////////////////////////////////////////////////////////
		private OutputStream outputStream = null;
		
		////////////////////////////////////////////////////////////////////////////////
		//
		// File where the frame will be written
		//
		////////////////////////////////////////////////////////////////////////////////
		private String filePath = "";
		
		////////////////////////////////////////////////////////////////////////////////
		//
		// Determines whether the frame has regions or is all withn this frame
		//
		////////////////////////////////////////////////////////////////////////////////
		private boolean hasRegions = false;
		
		private List<String> regionsFiles = new ArrayList<String>();
		
		public Frame(XMLStreamWriter xmlWriter, OutputStream outputStream, String filePath)
		{
			this.xmlWriter = xmlWriter;
			this.outputStream = outputStream;
			this.filePath = filePath;
		}
	}

}
