package com.ibm.rational.rpe.engine.output.driver.word;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.List;
import com.aspose.words.Section;
import com.aspose.words.Style;
import com.ibm.rational.rpe.common.data.Feature;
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
import java.util.HashMap;
import java.util.Stack;

public class WordCOMDriver implements IOutputDriver
{
    private enum MultiPartMode
    {
        NONE, DYNAMIC, STATIC
    }

    private Document doc = null;
    private DocumentBuilder docBuilder = null;
    private List listNumberedParagraphs = null;
    private List defList = null;
    private DefaultRowFormat defRowFormat = null;
    private DefaultCellFormat defCellFormat = null;
    private OutputSession session = null;
    private Boolean isBidi = false;
    private Section lastStylesheetSection = null;
    private boolean lastStylesheetSectionHasTextInBody = false;
    private boolean documentHasContent = false;

    private class IndentData
    {
        private String firstLineIndent = "";
        private String leftIndent = "";

        public IndentData(String firstLineIndent, String leftIndent)
        {
            this.firstLineIndent = firstLineIndent;
            this.leftIndent = leftIndent;
        }
    }
    
    
    boolean previousElementActsLikeAParagraph = false;
    private OutputElementType currentElementType = OutputElementType.unknown;
    private OutputElementType previousElementType = OutputElementType.unknown;
    
    private int currentSectionIndex = 0;
    private HashMap<Section, Integer> sectionIndexes = new HashMap<Section, Integer>();


    @Override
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

    @Override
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
        writeFormatting(OutputElementType.container, format, null);
        
        currentElementType = OutputElementType.container;
    }

    @Override
    public void endContainer(FormatInfo format)
    {
        currentElementType = OutputElementType.unknown;
        previousElementType = OutputElementType.container;

    }

     
    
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
    
    private Stack<IndentData> indentsDataStack = new Stack<IndentData>();
    private boolean mustWriteDoorsIndentForText = false;
    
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
        indentsDataStack.pop();
    }
}
