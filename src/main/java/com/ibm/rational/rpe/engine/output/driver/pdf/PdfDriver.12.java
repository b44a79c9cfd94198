package com.ibm.rational.rpe.engine.output.driver.pdf;
import com.aspose.pdf.elements.BorderInfo;
import com.aspose.pdf.elements.Cell;
import com.aspose.pdf.elements.Heading;
import com.aspose.pdf.elements.HyperLink;
import com.aspose.pdf.elements.HyperLinkToFile;
import com.aspose.pdf.elements.HyperLinkToLocalPdf;
import com.aspose.pdf.elements.HyperLinkToWeb;
import com.aspose.pdf.elements.Image;
import com.aspose.pdf.elements.PageSetup;
import com.aspose.pdf.elements.Pdf;
import com.aspose.pdf.elements.PdfElementBase;
import com.aspose.pdf.elements.Section;
import com.aspose.pdf.elements.Segment;
import com.aspose.pdf.elements.Table;
import com.aspose.pdf.elements.Text;
import com.aspose.pdf.exception.AsposeBaseException;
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
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.driver.StyleManager;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.imageio.ImageIO;

public class PdfDriver implements IOutputDriver {

    private Pdf pdf = null;
    private Template template = null;
    private OutputSession session = null;
    private Area mainArea = new Area();
    private Area currentArea = new Area();
    private String ALTAIR_NONE_VALUE = "";
    /* key: output region group name, value: RegionGroup */
    private Map<String, RegionGroup> regionsMap = new HashMap<String, RegionGroup>();
    private ArrayList<Section> sectionsArray = new ArrayList<Section>();
    private String HEADER = "header";
    private String FOOTER = "footer";
    private String BODY = "body";
    private String PDF_TEXT = "pdf text";
    private String PDF_PARAGRAPH = "pdf paragraph";
    private String PDF_SEGMENT = "pdf segment";
    private String PDF_IMAGE = "pdf image";
    private String PDF_TABLE = "pdf table";
    private String PDF_CELL = "pdf cell";
    private String PDF_HEADING = "pdf heading";
    private String outputDir = null;
    private ArrayList<String> hyperlinkValues = new ArrayList<String>();
    private ArrayList<String> bookmarkValues = new ArrayList<String>();
    private boolean sectionIsInserted = false;
    private Map<String, String> usedImages = new HashMap<String, String>();
    private String defaultFontName = "Times New Roman";
    private boolean isOutputUnicode = false;
    private Section sectionAfterTOC = null;
    /* images placed inside table cells */
    private ArrayList<CellImageData> cellImageDataArray = new ArrayList<CellImageData>();

    /* an image placed in a table cell, with the position of that cell */
    private class CellImageData {
        Image image = null;
        int rowIndex = 0;
        int colIndex = 0;
        int tableIndex = 0;

        public CellImageData(Image image, int tableIndex, int colIndex, int rowIndex) {
            this.colIndex = colIndex;
            this.rowIndex = rowIndex;
            this.image = image;
            this.tableIndex = tableIndex;
        }
    }

    private class RegionGroup {
        /* lists of areas, related with the same group of regions */
        private ArrayList<Area> regionGroupAreas = new ArrayList<Area>();
    }

    private class Area {
        private BodyArea bodyArea = null;
        private HeaderArea headerArea = null;
        private FooterArea footerArea = null;
        /* header, footer or body */
        private String currentZoneInArea = null;
    }

    private class BodyArea {
        private Section section = null;
        private Stack<PdfElement> contextStack = new Stack<PdfElement>();
        private PdfElement lastPdfParagraph = null;

        public BodyArea(Section section) {
            this.section = section;
        }
    }

    private class PdfElement {
        private PdfElementBase pdfElementBase = null;
        /* pdf paragraph, pdf segment, pdf image, etc */
        private String type = null;
        private FormatInfo formatInfo = null;

        public PdfElement(PdfElementBase pdfElementBase, FormatInfo formatInfo, String type) {
            this.type = type;
            this.pdfElementBase = pdfElementBase;
            this.formatInfo = formatInfo;
        }
    }

    /**
     * IOutputDriver.insertSection().
     */
    public void insertSection() {
        /* the first section is used as it is while it is still empty and no section was inserted yet */
        if (pdf.getSections().getAt(0).equals(currentArea.bodyArea.section) && !sectionIsInserted && session.getCurrentMasterPageName().length() == 0 && currentArea.bodyArea.section.getParagraphs().size() == 0) {
            return;
        }
        Stack<PdfElement> contextStack = getContextStack();
        /* insert section inside a table not allowed */
        Table table = null;
        int size = contextStack.size();
        if (size > 0) {
            int i = 0;
            for (i = size - 1; i >= 0; i--) {
                PdfElement element = contextStack.get(i);
                if (element.type.equals(PDF_TABLE)) {
                    table = (Table) element.pdfElementBase;
                    break;
                }
            }
        }
        if (table != null) {
            return;
        }
        try {
            Section curSection = currentArea.bodyArea.section;
            if (curSection.getParagraphs().size() == 0) {
                /* an empty section right after the TOC is used as it is */
                if (sectionAfterTOC != null && curSection.equals(sectionAfterTOC)) {
                    return;
                }
            }
            /* get current section index */
            int curSectionIndex = -1;
            for (Section section : sectionsArray) {
                curSectionIndex++;
                if (section.equals(curSection)) {
                    break;
                }
            }
            if (currentArea.equals(mainArea)) {
                mainArea = new Area();
                Section newSectionInMain = new Section(pdf);
                /* set page border as empty */
                BorderInfo borderInfo = new BorderInfo();
                newSectionInMain.getPageSetup().setPageBorder(borderInfo);
                /* set default distances */
                setDefaultPageDistances(newSectionInMain);
                pdf.getSections().Insert(curSectionIndex + 1, newSectionInMain);
                sectionsArray.add(curSectionIndex + 1, newSectionInMain);
                mainArea.bodyArea = new BodyArea(newSectionInMain);
                currentArea = mainArea;
                currentArea.currentZoneInArea = BODY;
            } else {
                for (Map.Entry<String, RegionGroup> entry : regionsMap.entrySet()) {
                    RegionGroup regionGroup = entry.getValue();
                    if (regionGroup != null) {
                        int areasNumber = regionGroup.regionGroupAreas.size();
                        Area lastAreaInRegionGroup = regionGroup.regionGroupAreas.get(areasNumber - 1);
                        if (lastAreaInRegionGroup != null && lastAreaInRegionGroup.equals(currentArea) && lastAreaInRegionGroup.bodyArea.section.getParagraphs().size() != 0) {
                            Area newAreaForRegion = new Area();
                            Section newSectionInRegion = new Section(pdf);
                            /* set page border as empty */
                            BorderInfo borderInfo = new BorderInfo();
                            newSectionInRegion.getPageSetup().setPageBorder(borderInfo);
                            /* set default distances */
                            setDefaultPageDistances(newSectionInRegion);
                            pdf.getSections().Insert(curSectionIndex + 1, newSectionInRegion);
                            sectionsArray.add(curSectionIndex + 1, newSectionInRegion);
                            newAreaForRegion.bodyArea = new BodyArea(newSectionInRegion);
                            regionGroup.regionGroupAreas.add(newAreaForRegion);
                            currentArea = newAreaForRegion;
                            currentArea.currentZoneInArea = BODY;
                            break;
                        }
                    }
                }
            }
        } catch (AsposeBaseException e) {
            throw new OutputException(Messages.getInstance().getMessage("output.pdf.error.insert_section"), e);
        }
        sectionIsInserted = true;
    }

    /**
     * IOutputDriver.putBookmark().
     */
    public void putBookmark(String name, FormatInfo format) {
        Stack<PdfElement> contextStack = getContextStack();
        if (contextStack != null && contextStack.size() > 0) {
            if (contextStack.peek().type.equals(PDF_TEXT) || contextStack.peek().type.equals(PDF_PARAGRAPH)) {
                Text text = (Text) contextStack.peek().pdfElementBase;
                if (text != null) {
                    Segment segment = new Segment(text, " ");
                    segment.setID(name);
                    text.getSegments().add(segment);
                    bookmarkValues.add(name);
                }
            } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
                Segment seg = (Segment) contextStack.peek().pdfElementBase;
                seg.setContent(" ");
                seg.setID(name);
                bookmarkValues.add(name);
            } else if (contextStack.peek().type.equals(PDF_HEADING)) {
                Heading heading = (Heading) contextStack.peek().pdfElementBase;
                if (heading != null) {
                    Segment segment = new Segment(heading, " ");
                    segment.setID(name);
                    heading.getSegments().add(segment);
                    bookmarkValues.add(name);
                }
            }
        } else {
            Text text = new Text(currentArea.bodyArea.section, "");
            handleUnicode(text, PDF_TEXT);
            Segment seg = new Segment(text, " ");
            seg.setID(name);
            text.getSegments().add(seg);
            currentArea.bodyArea.section.getParagraphs().add(text);
            bookmarkValues.add(name);
        }
    }

    /**
     * IOutputDriver.putFootnote().
     */
    public void putFootnote(String val, FormatInfo format) {
        /* not implemented */
    }

    /**
     * Puts an hyperlink to file.
     */
    private void putHyperlinkToFile(String url) {
        if (url.equals(ALTAIR_NONE_VALUE)) {
            return;
        }
        HyperLink link = new HyperLinkToFile(url);
        Stack<PdfElement> contextStack = getContextStack();
        int size = contextStack.size();
        if (size == 0) {
            return;
        }
        if (contextStack.peek().type.equals(PDF_TEXT) || contextStack.peek().type.equals(PDF_PARAGRAPH)) {
            Text text = (Text) contextStack.peek().pdfElementBase;
            if (text != null) {
                Segment segment = new Segment(text, url);
                segment.setHyperLink(link);
                text.getSegments().add(segment);
            }
        } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
            Segment seg = (Segment) contextStack.peek().pdfElementBase;
            seg.setContent(url);
            seg.setHyperLink(link);
        }
    }

    /**
     * IOutputDriver.putHyperlink().
     */
    public void putHyperlink(String url, FormatInfo format) {
        if (url.equals(ALTAIR_NONE_VALUE)) {
            return;
        }
        Property propInternal = PropertyUtils.findPropertyDeep(format, "internal");
        Property propDisplay = PropertyUtils.findPropertyDeep(format, "display");
        boolean internal = false;
        String display = url;
        if (propInternal != null) {
            internal = Boolean.parseBoolean(propInternal.getValue().getRawValue());
        }
        if (propDisplay != null) {
            display = propDisplay.getValue().getRawValue();
        }
        HyperLink link = null;
        if (!internal) {
            link = new HyperLinkToWeb(url);
        } else {
            link = new HyperLinkToLocalPdf(url);
        }
        Stack<PdfElement> contextStack = getContextStack();
        int size = contextStack.size();
        if (size == 0) {
            return;
        }
        if (contextStack.peek().type.equals(PDF_TEXT) || contextStack.peek().type.equals(PDF_PARAGRAPH)) {
            Text text = (Text) contextStack.peek().pdfElementBase;
            if (text != null) {
                Segment segment = new Segment(text, display);
                segment.setHyperLink(link);
                text.getSegments().add(segment);
            }
        } else if (contextStack.peek().type.equals(PDF_SEGMENT)) {
            Segment seg = (Segment) contextStack.peek().pdfElementBase;
            seg.setContent(display);
            seg.setHyperLink(link);
        }
        /* save all internal hyperlinks */
        if (internal) {
            hyperlinkValues.add(url);
        }
    }

    /**
     * Resolves the image path, template resources included, and caches the result.
     */
    private String prepareImage(String path) throws IOException, TemplateException {
        String originalPath = path;
        String cachedPath = usedImages.get(path);
        if (cachedPath != null) {
            return cachedPath;
        }
        if (path.indexOf("resources") == 0) {
            path = template.getLoader().getEntryPath(path);
        }
        usedImages.put(originalPath, path);
        return path;
    }

    /**
     * IOutputDriver.putImage().
     */
    public void putImage(String path, FormatInfo format) {
        Stack<PdfElement> contextStack = getContextStack();
        int size = contextStack.size();
        if (size == 0) {
            return;
        }
        Image image = null;
        if (contextStack.peek().type.equals(PDF_IMAGE)) {
            image = (Image) contextStack.peek().pdfElementBase;
        }
        Cell cellContainer = null;
        int i = 0;
        for (i = size - 1; i >= 0; i--) {
            PdfElement element = contextStack.get(i);
            if (element.type.equals(PDF_CELL)) {
                cellContainer = (Cell) element.pdfElementBase;
                break;
            }
        }
        String finalPath = null;
        try {
            finalPath = prepareImage(path);
        } catch (IOException e) {
            RPELog.getInstance().logMessage("3249", new String[] { path }, e, Messages.getInstance());
            return;
        } catch (TemplateException e) {
            RPELog.getInstance().logMessage("3250", new String[] { path }, e, Messages.getInstance());
            return;
        }
        if (finalPath == null) {
            if (image != null) {
                currentArea.bodyArea.section.getParagraphs().remove(image);
            }
            return;
        }
        if (!FileUtils.fileExists(finalPath)) {
            if (image != null) {
                currentArea.bodyArea.section.getParagraphs().remove(image);
            }
            RPELog.getInstance().logMessage("3291", new String[] { outputDir + File.separator + finalPath }, null, Messages.getInstance());
            return;
        }
        try {
            BufferedImage bufImage = ImageIO.read(new File(finalPath));
            if (bufImage == null) {
                if (image != null) {
                    currentArea.bodyArea.section.getParagraphs().remove(image);
                }
                RPELog.getInstance().logMessage("3251", new String[] { finalPath }, null, Messages.getInstance());
                return;
            }
        } catch (IllegalArgumentException e) {
            RPELog.getInstance().logMessage("3252", new String[] { finalPath }, e, Messages.getInstance());
            return;
        } catch (IOException e) {
            RPELog.getInstance().logMessage("3253", new String[] { finalPath }, e, Messages.getInstance());
            return;
        }
        if (image != null) {
            image.getImageInfo().setFile(finalPath);
            if (cellContainer == null) {
                if (currentArea.currentZoneInArea.equals(HEADER) || currentArea.currentZoneInArea.equals(FOOTER)) {
                    handleHeaderFooterImage(image);
                }
                fitImageToPage(image);
            } else {
                cellImageDataArray.add(new CellImageData(image, session.getTableData().getTable(), session.getTableData().getCell(), session.getTableData().getRow()));
            }
            Property prop = PropertyUtils.findPropertyDeep(format, "autofit image to window");
            if (prop != null) {
                String value = prop.getValue().getRawValue();
                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                    boolean val = value.equalsIgnoreCase("true");
                    if (val) {
                        fitImageToPage(image);
                    }
                } else {
                    return;
                }
            }
        }
        handleContextFormats(OutputElementType.image);
        writeFormatting(OutputElementType.image, format, null);
        /* image max height and image max width properties handling */
        int imgMaxHeight = -1;
        int imgMaxWidth = -1;
        Property propImageMaxHeight = PropertyUtils.findPropertyDeep(format, "image max height");
        if (propImageMaxHeight != null) {
            String imageMaxHeight = propImageMaxHeight.getValue().getRawValue();
            if (imageMaxHeight == null) {
                imgMaxHeight = -1;
            } else if (imageMaxHeight != null && imageMaxHeight.length() == 0) {
                imgMaxHeight = -1;
            } else if (imageMaxHeight != null && imageMaxHeight.length() != 0) {
                imgMaxHeight = NumberUtils.parseInt(imageMaxHeight, -1);
            }
        }
        Property propImageMaxWidth = PropertyUtils.findPropertyDeep(format, "image max width");
        if (propImageMaxWidth != null) {
            String imageMaxWidth = propImageMaxWidth.getValue().getRawValue();
            if (imageMaxWidth == null) {
                imgMaxWidth = -1;
            } else if (imageMaxWidth != null && imageMaxWidth.length() == 0) {
                imgMaxWidth = -1;
            } else if (imageMaxWidth != null && imageMaxWidth.length() != 0) {
                imgMaxWidth = NumberUtils.parseInt(imageMaxWidth, -1);
            }
        }
        /* if properties are abscent check style inheritted properties */
        if (imgMaxHeight == -1 || imgMaxWidth == -1) {
            Property propInheritedStyle = PropertyUtils.findPropertyDeep(format, "style name");
            if (propInheritedStyle != null && propInheritedStyle.getValue() != null) {
                String styleName = propInheritedStyle.getValue().getRawValue();
                if (styleName != null && styleName.length() != 0) {
                    StyleManager.StyleObject styleObject = session.getStyleManager().getStyle(styleName);
                    if (styleObject != null) {
                        FormatInfo formatStyle = styleObject.getFormatInfo();
                        if (formatStyle != null) {
                            if (imgMaxHeight == -1) {
                                Property propMaxHeight = PropertyUtils.findPropertyDeep(formatStyle, "image max height");
                                String height = "";
                                if (propMaxHeight != null && propMaxHeight.getValue() != null) {
                                    height = propMaxHeight.getValue().getRawValue();
                                    imgMaxHeight = NumberUtils.parseInt(height, -1);
                                }
                            }
                            if (imgMaxWidth == -1) {
                                Property propMaxWidth = PropertyUtils.findPropertyDeep(formatStyle, "image max width");
                                String width = "";
                                if (propMaxWidth != null && propMaxWidth.getValue() != null) {
                                    width = propMaxWidth.getValue().getRawValue();
                                    imgMaxWidth = NumberUtils.parseInt(width, -1);
                                }
                            }
                        }
                    }
                }
            }
        }
        /* resizing with aspect ratio saving */
        resizeShape(imgMaxWidth, imgMaxHeight, image);
    }

    /**
     * Setting the fix size to images in headers and footers if image width is less than page width.
     */
    private void handleHeaderFooterImage(Image image) {
        if (image.getImageWidth() < getPageWidthWithoutMargins()) {
            if (image.getImageInfo().getFixHeight() == 0.0f) {
                image.getImageInfo().setFixHeight(image.getImageHeight());
            }
            if (image.getImageInfo().getFixWidth() == 0.0f) {
                image.getImageInfo().setFixWidth(image.getImageWidth());
            }
        }
    }

    /**
     * Returns page width without margins relative to landscape.
     */
    private float getPageWidthWithoutMargins() {
        PageSetup sectionPageSetup = currentArea.bodyArea.section.getPageSetup();
        float pageWidthWithoutMargins = 0.0f;
        if (!currentArea.bodyArea.section.isLandscape()) {
            pageWidthWithoutMargins = sectionPageSetup.getPageWidth() - (sectionPageSetup.getMargin().getLeft() + sectionPageSetup.getMargin().getRight());
        } else {
            pageWidthWithoutMargins = sectionPageSetup.getPageHeight() - (sectionPageSetup.getMargin().getLeft() + sectionPageSetup.getMargin().getRight());
        }
        return pageWidthWithoutMargins;
    }

    /**
     * Returns page height without margins relative to landscape.
     */
    private float getPageHeightWithoutMargins() {
        PageSetup sectionPageSetup = currentArea.bodyArea.section.getPageSetup();
        float pageHeightWithoutMargins = 0.0f;
        if (!currentArea.bodyArea.section.isLandscape()) {
            pageHeightWithoutMargins = sectionPageSetup.getPageHeight() - (sectionPageSetup.getMargin().getTop() + sectionPageSetup.getMargin().getBottom());
        } else {
            pageHeightWithoutMargins = sectionPageSetup.getPageWidth() - (sectionPageSetup.getMargin().getTop() + sectionPageSetup.getMargin().getBottom());
        }
        return pageHeightWithoutMargins;
    }

    /**
     * Fits images to page without margins.
     */
    private void fitImageToPage(Image image) {
        float pageWidthWithoutMargins = getPageWidthWithoutMargins();
        float pageHeightWithoutMargins = getPageHeightWithoutMargins();
        if (pageWidthWithoutMargins > 0.0f && pageHeightWithoutMargins > 0.0f) {
            resizeShape(pageWidthWithoutMargins, pageHeightWithoutMargins, image);
        }
    }

    /**
     * Set image size after fitting to max width and max height with saving aspect ratio.
     */
    private void resizeShape(float widthMax, float heightMax, Image image) {
        if (image == null) {
            return;
        }
        float width = image.getImageWidth();
        float height = image.getImageHeight();
        float fixWidth = image.getImageInfo().getFixWidth();
        float fixHeight = image.getImageInfo().getFixHeight();
        if (fixWidth > 0.0f) {
            width = fixWidth;
        }
        if (fixHeight > 0.0f) {
            height = fixHeight;
        }
        /*
         * criterias for dont resizing: image width and image height are equal or less then max values -> nothing to do.
         */
        if (width <= widthMax && height <= heightMax || width <= widthMax && heightMax == -1.0f || widthMax == -1.0f && height <= heightMax || widthMax == -1.0f && heightMax == -1.0f) {
            return;
        }
        float ratioWidthHeight = width / height;
        float ratioWidthMaxHeightMax = widthMax / heightMax;
        if (widthMax >= 0.0f && heightMax >= 0.0f && widthMax <= width && heightMax <= height) {
            if (ratioWidthHeight < ratioWidthMaxHeightMax) {
                height = heightMax;
                width = height * ratioWidthHeight;
            } else {
                width = widthMax;
                height = width / ratioWidthHeight;
            }
        } else if (heightMax >= 0.0f && heightMax <= height && (widthMax == -1.0f || widthMax > width)) {
            height = heightMax;
            width = height * ratioWidthHeight;
        } else if (widthMax >= 0.0f && widthMax <= width && (heightMax == -1.0f || heightMax > height)) {
            width = widthMax;
            height = width / ratioWidthHeight;
        }
        image.getImageInfo().setFixWidth(width);
        image.getImageInfo().setFixHeight(height);
        /* disable the image if a max size is 0 */
        if (widthMax == 0.0f || heightMax == 0.0f) {
            image.setDisabled(true);
        }
    }

    /**
     * IOutputDriver.putIncludeFile().
     */
    public void putIncludeFile(String path, String cache, String alternate, FormatInfo format) {
        if (alternate != null) {
            beginImage(format);
            putImage(alternate, format);
            endImage(format);
        } else {
            putHyperlinkToFile(path);
        }
    }

    /**
     * IOutputDriver.putOle().
     */
    public void putOle(String path, FormatInfo format) {
    /* not implemented for pdf driver */
    }

    private void handleUnicode(PdfElementBase pdfElementBase, String type) {
        if (!isOutputUnicode) {
            return;
        }
        if (pdfElementBase == null || type == null || (type != null && type.length() == 0)) {
            return;
        }
        if (type.equals(PDF_TEXT)) {
            Text text = (Text) pdfElementBase;
            if (text != null) {
                text.getTextInfo().setFontName(defaultFontName);
                text.getTextInfo().setIsUnicode(true);
            }
        } else if (type.equals(PDF_SEGMENT)) {
            Segment seg = (Segment) pdfElementBase;
            if (seg != null) {
                seg.getTextInfo().setFontName(defaultFontName);
                seg.getTextInfo().setIsUnicode(true);
            }
        } else if (type.equals(PDF_HEADING)) {
            Heading heading = (Heading) pdfElementBase;
            if (heading != null) {
                heading.getTextInfo().setFontName(defaultFontName);
                heading.getTextInfo().setIsUnicode(true);
            }
        }
    }
}
