package com.ibm.rational.rpe.engine.output.driver.html;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.stream.XMLStreamWriter;

public class HtmlDriver implements IOutputDriver {

	private Writer cssWriterTemplateStyles = null;
	private int tocItemId = 0;
	
	private Map<String,Frame> framesMap = new HashMap<String,Frame>();
	private String ALTAIR_NONE_VALUE = "";
	private Template template = null;
	private Frame toc = null;
	private Frame tof = null;
	private Frame tot = null;
	private String linksJSMapVar = "linksJSMapVar";
	private OutputSession session = null;
	private boolean paragraphIsTocItemAndMustBeHandled = false;
	private boolean textIsTocItem = false;
	private CssSubclass cssDefCellStyleSubclass = new CssSubclass();
	private String KEY_TOC_NAME = "KEY_TOC_NAME";
	private String KEY_REGION_NAME = "KEY_REGION_NAME";
	private String RPE_FRAME = "RPE_FRAME";
	private boolean split = false;
	
	private class HyperlinkObj {
		private String associatedFilePath = "";
		private String anchor = "";
		
		public HyperlinkObj(String anchor) {
			this.anchor = anchor;
		}
	}
	private Map<String,HyperlinkObj> hyperlinkObjects = new HashMap<String,HyperlinkObj>();
	
	private class BookmarkObj {
		private String associatedFilePath = "";
		private String anchor = "";
		
		public BookmarkObj(String anchor) {
			this.anchor = anchor;
		}
	}
	private List<BookmarkObj> bookmarkObjects = new ArrayList<BookmarkObj>();

	private class CssSubclass {
		String content = "";
	}

	private class Tag {
		String name = null;

		public Tag(String name) {
			this.name = name;
		}
	}

	private Borders borders = null;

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

	private Frame currentFrame = null;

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

	@Override
	public void beginHyperlink(FormatInfo format) {
		Tag tag = new Tag("a");
		String className = processStyleFormatting(tag, format, OutputElementType.hyperlink);
		writeStartElement(currentFrame.xmlWriter, tag.name);
		if (className != null) {
			writeAttribute(currentFrame.xmlWriter, "class", className);
		}
	}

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
		
		if (url.equals(ALTAIR_NONE_VALUE)) {
			return;
		}
		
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
				writeAttribute(currentFrame.xmlWriter, "href", "#" + url);
			} else {
				HyperlinkObj hyperlinkObj = new HyperlinkObj(url);
				String generatedId = getTempName();
				hyperlinkObjects.put(generatedId, hyperlinkObj);
				writeAttribute(currentFrame.xmlWriter, "href", "javascript:loadFile(" + linksJSMapVar + "[" + "\"" + generatedId +  "\"]" + ", " + "'#" + url + "'" + ");");
				String bookmarkFilePath = getBookmarkFilePath(url);
				if (bookmarkFilePath.length() != 0) hyperlinkObj.associatedFilePath = bookmarkFilePath;
			}
		} else {
			writeAttribute(currentFrame.xmlWriter, "href", url);
		}

		boolean tocStyle = false;

		String inheritedStyleName = getInheritedStyleName(format);
		if (isTocStyle(inheritedStyleName)) {
			tocStyle = true;
		}

		if (tocStyle) {
			setTocItemInTocFile(0, null, getNextTocItemId());
			setTocTagsInHtmlFile(false);
		}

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

		if (session.hasUniqueRegions()) {
			for (OutputSession.RegionData regionData : session.getRegionDataArray()) {
				if (regionData.template == template && regionData.originalName.equals(name)) {
					name = regionData.newName;
					
					break;
				}
			}
		}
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

		currentFrame.hasRegions = true;
		Frame regionFrame = framesMap.get(name);
		if (regionFrame != null) {
			currentFrame.regionsFiles.add(regionFrame.filePath);
		}
	}

	@Override
	public void endRegion(FormatInfo format) {
	}
	
	@Override
	public void registerRegion(String regionID) {
		if (regionID == null || regionID.equals("")) {
			return;
		}
		Frame regionFrame = createFrame();
		framesMap.put(regionID, regionFrame);
	}

	@Override
	public void handleAfterSpacingProperty(String value) {
		handleBottomBorderMarginProperty(value);
	}

	@Override
	public void handleAllCapsProperty(String value) {
		if (value.equalsIgnoreCase("true")) {
			writeToCssFile("text-transform : uppercase", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	@Override
	public void handleHiddenProperty(String value) {
		if (value.equalsIgnoreCase("true")) {
			writeToCssFile("display : none", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	@Override
	public void handleSmallCapsProperty(String value) {
		if (value.equalsIgnoreCase("false")) {
			writeToCssFile("font-variant: normal", cssWriterTemplateStyles);
			setLineEnd();
		} else if (value.equalsIgnoreCase("true")) {
			writeToCssFile("font-variant: small-caps", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	@Override
	public void handleAscendingBorderColorProperty(String value) {
	}

	@Override
	public void handleAscendingBorderMarginProperty(String value) {
	}

	@Override
	public void handleAscendingBorderStyleProperty(String value) {
	}

	@Override
	public void handleAscendingBorderWidthProperty(String value) {
	}

	@Override
	public void handleBackgroundColorProperty(String value) {
		String val = getColor(value);
		if (val == null)
			return;
		writeToCssFile("background-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	@Override
	public void handleTableBackgroundColorProperty(String value) {
		String val = getColor(value);
		if (val == null)
			return;
		writeToCssFile("background-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	@Override
	public void handleBeforeSpacingProperty(String value) {
		handleTopBorderMarginProperty(value);
	}

	@Override
	public void handleBoldProperty(String value) {
		if (value.equalsIgnoreCase("true")) {
			writeToCssFile("font-weight : bold", cssWriterTemplateStyles);
			setLineEnd();
		} else if (value.equalsIgnoreCase("false")) {
			writeToCssFile("font-weight : normal", cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	@Override
	public void handleBottomBorderColorProperty(String value) {
		String val = getColor(value);
		if (val == null)
			return;
		writeToCssFile("border-bottom-color : " + val, cssWriterTemplateStyles);
		setLineEnd();
	}

	@Override
	public void handleBottomBorderMarginProperty(String value) {
		int val = 0;
		val = NumberUtils.parseInt(value, -1);

		if (val < 0)
			return;

		writeToCssFile("margin-bottom : " + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	@Override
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

	@Override
	public void handleBottomBorderWidthProperty(String value) {
		if (borders != null) {
			borders.bottomBorderWidthIsSet = true;
		}
		writeToCssFile("border-bottom-width : " + value, cssWriterTemplateStyles);
		setLineEnd();
	}

	@Override
	public void handleBulletAlignmentProperty(String value) {
	}

	@Override
	public void handleBulletImageProperty(String value) {
	}

	@Override
	public void handleBulletShapeProperty(String value) {
	}

	@Override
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

	@Override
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


	public void handleCellSpacingProperty(String value) {
		double val = 0.0;
		val = NumberUtils.parseDouble(value, -1);
		if (val < 0)
			return;

		writeToCssFile("border-spacing:" + String.valueOf(val),
				cssWriterTemplateStyles);
		setLineEnd();
	}

	@Override
	public void handleCharacterKerningProperty(String value) {
	}

	private void handleCharacterScaleProperty(String value) {
		int val = NumberUtils.parseInt(value, -10000);
		if (val == -10000)
			return;

		writeToCssFile("font-size : " + String.valueOf(val) + "%",
				cssWriterTemplateStyles);
		setLineEnd();
	}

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

	@Override
	public void handleCharacterSpacingProperty(String value) {
		int val = NumberUtils.parseInt(value, -10000);
		if (val != -10000) {
			writeToCssFile("letter-spacing:" + String.valueOf(val),
					cssWriterTemplateStyles);
			setLineEnd();
		}
	}

	@Override
	public void handleDirectionProperty(String value) {
	}

	@Override
	public void handleEmbossProperty(String value) {
	}

	@Override
	public void handleEngraveProperty(String value) {
	}

	@Override
	public void handleFirstLineIndentProperty(String value) {
		writeToCssFile("text-indent : " + value, cssWriterTemplateStyles);
		setLineEnd();
	}

	private String getColor(String value) {
		String result = "";

		int val = NumberUtils.parseHexa(value, -1);

		if (val != -1) {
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

}
