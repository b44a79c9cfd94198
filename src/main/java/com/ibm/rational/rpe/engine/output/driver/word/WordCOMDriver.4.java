package com.ibm.rational.rpe.engine.output.driver.word;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.List;
import com.aspose.words.ListFormat;
import com.aspose.words.Node;
import com.aspose.words.Paragraph;
import com.aspose.words.Section;
import com.aspose.words.Shape;
import com.aspose.words.Style;
import com.aspose.words.TabStopCollection;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Stack;

public class WordCOMDriver implements IOutputDriver {

	private enum MultiPartMode {
		NONE,
		DYNAMIC,
		STATIC
	}

	private Document doc = null;

	private DocumentBuilder docBuilder = null;

	private String stylesheet = null;

	private String outputDir = null;
	
	private String ALTAIR_NONE_VALUE = "";

	private List listNumberedParagraphs = null;

	private List defList = null;

	private Template template = null;

	private boolean firstListDetail = true;

	private Shape imageShape = null;

	private OutputSession session = null;
	
	private Boolean isBidi = false;

	private boolean documentHasContent = false;
	
	private TabStopCollection tabStopCollection  = null;
	
	private class IndentData {
		private String firstLineIndent = ""; 
		private String leftIndent = ""; 
		
		public IndentData(String pFirstLineIndent, String pLeftIndent) {
			firstLineIndent = pFirstLineIndent;
			leftIndent = pLeftIndent;
		}
	}

	private Stack<IndentData> indentsDataStack = new Stack<IndentData>();
	
	private boolean mustWriteDoorsIndentForText = false;



	/**
	 * Flag that indicates if the last elaborated element is a text or a
	 * paragraph item.
	 */
	boolean previousElementActsLikeAParagraph = false;

	/**
	 * Indicates that the first child text element of a section or paragraph
	 * must be not preceded by a new Paragraph (like when the parent has a title
	 * text item in the paragraph's view)
	 */
	boolean waitingDirectTextChild = true;

	/**
	 * this document's current element type
	 */
	private OutputElementType currentElementType = OutputElementType.unknown;
	/**
	 * indicates the type of the last element output
	 * */
	private OutputElementType previousElementType = OutputElementType.unknown;

	private int currentSectionIndex = 0;

	private HashMap<Section, Integer> sectionIndexes = new HashMap<Section, Integer>();

	public void setAlignment(String alignment, String paragraph) {
	}

	public void endDocument() {

	}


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
			return;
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
			((DocumentBuilder) docBuilder).getParagraphFormat()
					.clearFormatting();

		}

	}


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

	private boolean mustSave = false;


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

		if (needClearFormating)
			((DocumentBuilder) docBuilder).getParagraphFormat()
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
			((DocumentBuilder) docBuilder).clearRunAttrs();

		int indent = session.getIndent();
		if (indent > 0) {
			((DocumentBuilder) docBuilder).getParagraphFormat()
					.setLeftIndent(indent * 36);
		}

		documentHasContent = true;
		
	}

	public void beginOle(FormatInfo format) {

	}



	public void endImage(FormatInfo format) {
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
			
			docBuilder.insertHyperlink(display, value, internal);
		} catch (Exception e) {
			RPELog.getInstance().logMessage("3219", null, e, Messages.getInstance());
		}
	}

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
				leftIndentInDoc = ((DocumentBuilder)docBuilder).getParagraphFormat().getLeftIndent(); 
				tabStopsIndent = getTabStopsValue(indent);
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3187", null, e, Messages.getInstance());
			}
			
			if (leftIndentDataVal == 0 && firstLineIndentDataVal == 0) {
				((DocumentBuilder)docBuilder).getParagraphFormat().setLeftIndent(leftIndentInDoc + tabStopsIndent - leftIndentZeroes);
			}
			else {
				leftIndentDataVal = leftIndentDataVal + leftIndentFromDocTabs;
				if (firstLineIndentDataVal != 0) {
					((DocumentBuilder)docBuilder).getParagraphFormat().setFirstLineIndent(firstLineIndentDataVal);
				}
				if (leftIndentDataVal != 0) {
					((DocumentBuilder)docBuilder).getParagraphFormat().setLeftIndent(leftIndentInDoc +leftIndentDataVal);
				}
			}

			
			mustWriteDoorsIndentForText = false;
		}
	
	}
	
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
				if (docBuilder.getListFormat() != null
						&& listNumberedParagraphs != null
						&& docBuilder.getListFormat().getList() == listNumberedParagraphs) {
					docBuilder.getListFormat().setList(defList);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3223", null, e, Messages.getInstance());
			}
			
				((DocumentBuilder)docBuilder).getParagraphFormat().clearFormatting();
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

	private void popFromFormatsStack(){
		
	
		Stack<Formats>formatsStackCurrent= getCurrentFormatsStack();
		if (formatsStackCurrent.size()> 0){
			formatsStackCurrent.pop();
		}
		
	}
	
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

}
