/*
 * Writes a document as a plain UTF-8 text file. It keeps only text, paragraph and row breaks, cell
 * tabs, list indentation and hyperlink addresses; every formatting, image, OLE, page and style
 * callback is an empty stub. setOutput must run first to take the target path from the output's
 * "path" property. startDocument then opens the writer, the put and end callbacks append through
 * writeToFile, and endDocument or closeFileWriter closes it. List depth is held in lvl and
 * mirrored in the cached indent string space, which putText and putHyperlink put before what they
 * write.
 */
package com.ibm.rational.rpe.engine.output.driver.text;

import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class TextDriver implements IOutputDriver {


	
	/**
	 * Null until startDocument opens the file; every write and both close methods dereference it,
	 * so none of them may run before startDocument.
	 */
	private Writer writer = null;
	/**
	 * Target file path taken from the output's "path" property; it is left unchanged, and so stays
	 * null on a fresh driver, when that property is absent, and startDocument then cannot open a
	 * file.
	 */
	private String path = null;
	private RPEOutput output = null;
	
	/**
	 * Line terminator appended by endParagraph and endRow; it is carriage return plus line feed on
	 * every platform, not the system line separator.
	 */
	private static String CR = "\r\n";





	/**
	 * Current list nesting depth: beginList adds one and endList subtracts one, so balanced calls
	 * bring it back to 0.
	 */
	private int lvl=0;
	/**
	 * Indent prefix for putText and putHyperlink, four spaces per level of lvl; it is cached here
	 * so it is rebuilt only when the depth changes, not on every write.
	 */
	private String space="";
	
	
	/**
	 * Keeps the output spec and reads its "path" property; nothing is opened yet, that waits for
	 * startDocument.
	 */
	public void setOutput(RPEOutput output) {
		
		
		this.output = output;
		Property prop = output.getProperty("path");

		if (prop != null) {
			
			
			// Stores the property's raw value as given; this class does not check or resolve it
			// before startDocument uses it as a file path.
			this.path = prop.getValue().getRawValue();
			
			
			
		}

		
	}
	
	
	
	/**
	 * Sessions carry no state for this driver: the file is opened in startDocument and closed in
	 * endDocument or closeFileWriter, not in these session hooks.
	 */
	public void initializeSession(OutputSession session) {

	}

	public void finalizeSession() {

	}

	/**
	 * Page border, margin, orientation and numbering handlers discard their values, so page layout
	 * never affects the text written.
	 */
	public void handleBottomPageBorderColorProperty(String value) {

	}

	


	public void handleBottomPageBorderStyleProperty(String value) {

	}



	public void handleBottomPageBorderWidthProperty(String value) {

	}

	public void handleLeftPageBorderColorProperty(String value) {

	}
	
	public void handleLeftPageBorderStyleProperty(String value) {

	}

	public void handleLeftPageBorderWidthProperty(String value) {

	}

	public void handleRightPageBorderColorProperty(String value) {

	}

	public void handleRightPageBorderStyleProperty(String value) {

	}

	public void handleRightPageBorderWidthProperty(String value) {

	}
	
	
	public void handleTopPageBorderColorProperty(String value) {

	}

	public void handleTopPageBorderStyleProperty(String value) {

	}
	public void handleTopPageBorderWidthProperty(String value) {

	}
	
	/**
	 * Rebuilds space as level repetitions of four spaces; level 2 gives eight spaces. A zero or
	 * negative level, as after an unmatched endList, gives the empty string because the loop body
	 * never runs.
	 */
	private void makeSpacer(int level) {
		
		space = "";
		for (int i=0;i<level;i++) {
			space += "    ";
		}
		
	}



	/**
	 * Cells write nothing at their start; their content comes from putText and the separator tab
	 * from endCell.
	 */
	public void beginCell(FormatInfo format) {

	}
	
	public void beginHead() {

	}
	
	public void endHead() {

	}
	

	/**
	 * Closes the writer, which flushes buffered text as Writer.close does; an IOException here is
	 * logged through RPELog with the shared Messages bundle rather than thrown, so the caller
	 * continues even if the final bytes were not written.
	 */
	public void endDocument() {
		
		try {
			this.writer.close();
		} catch (IOException e) {
			RPELog.getInstance().logMessage("3098", null, e, Messages.getInstance());
		}
		
	}


	public void beginColumn(int weight, FormatInfo format) {

	}

	/**
	 * Entering a list deepens the indent used by later putText and putHyperlink calls; two nested
	 * beginList calls give lvl 2 and an eight-space prefix.
	 */
	public void beginList(FormatInfo format) {
		lvl++;
		makeSpacer(lvl);
		
	}

	public void beginParagraph(FormatInfo format) {
		
	}

	/**
	 * Paragraphs end with CR and begin with nothing, so all putText calls inside one paragraph
	 * share a line: at lvl 1, putText "a", putText "b", endParagraph gives four spaces, a, four
	 * spaces, b, then the line break.
	 */
	public void endParagraph(FormatInfo format) {
		writeToFile(CR);
	}

	/**
	 * Writes the indent and the text with no terminator of its own; line breaks come only from
	 * endParagraph and endRow.
	 */
	public void putText(String val, FormatInfo format) {
		
		writeToFile(space+val);
		
	}




	public void beginRow(FormatInfo format) {

	}



	/**
	 * Tables write no start or end marker; only endCell tabs and endRow line breaks give them
	 * shape.
	 */
	public void beginTable(FormatInfo format) {

	}



	/**
	 * Each cell is followed by a tab, the last one in a row included: cells x and y at lvl 0
	 * produce x, tab, y, tab, then endRow's line break.
	 */
	public void endCell(FormatInfo format) {
		writeToFile("\t");
	}

	public void endColumn(FormatInfo format) {

	}

	/**
	 * Undoes one beginList; an unmatched call drives lvl below zero, which makeSpacer treats as no
	 * indent, and the next beginList then only brings it back to zero with still no indent.
	 */
	public void endList(FormatInfo format) {
		
		lvl--;
		makeSpacer(lvl);
		
	}

	public void endRow(FormatInfo format) {
		writeToFile(CR);
	}

	public void endTable(FormatInfo format) {

	}

	/**
	 * Returns the constant 1 whatever the output or template.
	 */
	public int getScore() {
		return 1;
	}

	/**
	 * Images and OLE objects are dropped; the path argument is not read.
	 */
	public void putImage(String path, FormatInfo format) {

	}


	public void putOle(String path, FormatInfo format) {

	}

	public void setPageProperties(FormatInfo format) {

	}

	/**
	 * Flushes and then closes the writer and, unlike endDocument, rethrows any IOException as
	 * OutputException; once either method has closed the writer, a further close has no effect
	 * under the Writer contract.
	 */
	public void closeFileWriter() {
		try {
      this.writer.flush();
			this.writer.close();
		} catch (IOException e) {
			throw new OutputException(e);
		}
	}



	public void setAlignment(String context) {

	}

	public void setBorder() {

	}

	/**
	 * Single write path for all output: the value goes to the writer's buffer, and an IOException
	 * becomes an OutputException, thrown without a throws clause, that stops the calling callback.
	 */
	public void writeToFile(String value) {
		try {
			this.writer.write(value);
		} catch (IOException e) {
			throw new OutputException(e);
		}
	}

	public void setEqual() {

	}

	/**
	 * Opens path for writing as UTF-8; FileOutputStream creates the file or truncates an existing
	 * one, and a missing parent folder or unwritable location surfaces as OutputException. The
	 * template argument is not read.
	 */
	public void startDocument(Template template) {
		
		try {
			this.writer = new OutputStreamWriter( new FileOutputStream(new File(path)), Charset.forName("UTF-8"));
		} catch (IOException e) {
			throw new OutputException(e);
		}



		
		
	}


	/**
	 * List detail markers add nothing; indentation is controlled only by beginList and endList.
	 */
	public void beginListDetail(FormatInfo format) {

	}


	public void endListDetail(FormatInfo format) {

	}

	public void beginImage(FormatInfo format) {

	}

	public void beginOle(FormatInfo formatInfo) {

	}

	public void endImage(FormatInfo format) {

	}

	public void endOle(FormatInfo format) {

	}


	public void beginText(FormatInfo format) {

	}

	public void endText(FormatInfo format) {

	}


	public void beginTableOfContents(FormatInfo formatInfo) {

	}

	public void endTableOfContents(FormatInfo format) {

	}



	/**
	 * Tables of contents, figures and tables are not generated in the text output.
	 */
	public void putTableOfContents() {

	}

	public void beginRegion(FormatInfo format) {

	}

	public void endRegion(FormatInfo format) {

	}

	public void buildMasterPageInfo(Template ht) {

	}

	public void registerRegion(String region) {

	}


	public void notifySectionFound() {

	}

	public void registerTOC(FormatInfo formatInfo) {

	}

	/**
	 * The character, paragraph, border, bullet, image, OLE, row and table property handlers from
	 * here through handleRowHeightSpecifierProperty all discard their argument, so no formatting
	 * reaches the file.
	 */
	public void handleAfterSpacingProperty(String value) {

	}
	public void handleAllCapsProperty(String value) {

	}
	
	public void handleAscendingBorderColorProperty(String value) {

	}
	
	public void handleAscendingBorderMarginProperty(String value) {

	}
	
	
	public void handleAscendingBorderStyleProperty(String value) {

	}
	
	public void handleAscendingBorderWidthProperty(String value) {

	}
	
	public void handleBackgroundColorProperty(String rawValue) {

	}

	public void handleBeforeSpacingProperty(String rawValue) {

	}
	
	public void handleBoldProperty(String rawValue) {

	}
	
	public void handleBottomBorderColorProperty(String value) {

	}
	
	public void handleBottomBorderMarginProperty(String value) {

	}
	
	public void handleBottomBorderStyleProperty(String value) {

	}
	
	public void handleBottomBorderWidthProperty(String value) {

	}
	
	public void handleBottomImageCropProperty(String value) {

	}
	
	public void handleBottomPadding(String value) {

	}
	
	public void handleBulletAlignmentProperty(String value) {

	}
	public void handleBulletImageProperty(String value) {

	}
	public void handleBulletShapeProperty(String value) {

	}
	
	public void handleBulletSymbolProperty(String value) {

	}
	
	public void handleCellAlignmentProperty(String value) {

	}
	
	public void handleCellSpacingProperty(String rawValue) {

	}
	
	public void handleCharacterKerningProperty(String value) {

	}
	
	public void handleCharacterPositionProperty(String value) {

	}
	
	public void handleCharacterSpacingProperty(String value) {

	}
	
	public void handleDescendingBorderColorProperty(String value) {

	}
	
	public void handleDescendingBorderMarginProperty(String value) {

	}
	
	public void handleDescendingBorderStyleProperty(String value) {

	}
	
	public void handleDescendingBorderWidthProperty(String value) {

	}
	
	public void handleDirectionProperty(String value) {

	}
	
	
	public void handleDoubleStrikethroughTypeProperty(String value) {

	}
	
	public void handleEmbossProperty(String value) {

	}
	
	public void handleEngraveProperty(String value) {

	}
	
	/**
	 * External style references are ignored; neither location nor cache is read.
	 */
	public void handleExternalFileReferenceForStyles(String location,
			String cache) {

	}
	
	public void handleFirstLineIndentProperty(String rawValue) {

	}

	public void handleFontColorProperty(String rawValue) {

	}
	
	public void handleFontFamillyProperty(String rawValue) {

	}
	
	public void handleFontSizeProperty(String rawValue) {

	}
	
	public void handleHangingIndentProperty(String value) {

	}
	
	
	public void handleHiddenProperty(String value) {

	}



	public void handleImageAlignmentProperty(String value) {

	}

	public void handleImageConstrainProportionsProperty(String value) {

	}

	public void handleImageHeightProperty(String value) {

	}

	public void handleImageIndentProperty(String value) {

	}

	public void handleImageWidthProperty(String value) {

	}

	public void handleInheritedStyleNameProperty(String value) {

	}

	public void handleInheritedStyleTypeProperty(String value) {

	}

	public void handleInsideMirrorIndentProperty(String value) {

	}

	public void handleItalicProperty(String value) {

	}

	public void handleLeftBorderColorProperty(String value) {

	}

	public void handleLeftBorderMarginProperty(String value) {

	}

	public void handleLeftBorderStyleProperty(String value) {

	}

	public void handleLeftBorderWidthProperty(String value) {

	}

	public void handleLeftImageCropProperty(String value) {

	}

	public void handleLeftMirrorIndentProperty(String value) {

	}

	public void handleLeftPadding(String value) {

	}

	public void handleLevelIndentProperty(String value) {

	}

	public void handleLevelNumberProperty(String value) {

	}

	public void handleMasterpageProperty(String value) {

	}

	public void handleMultipleLineSpacingProperty(String value) {

	}

	public void handleNumberAlignmentProperty(String value) {

	}


	public void handleNumberFormatProperty(String value) {

	}

	public void handleNumberStyleProperty(String value) {

	}

	public void handleOleAlignmentProperty(String value) {

	}


	public void handleOleAutostartProperty(String value) {

	}


	
	public void handleOleControllerProperty(String value) {

	}



	public void handleOleControlsCountProperty(String value) {

	}


	public void handleOleEndTimeProperty(String value) {

	}

	public void handleOleHeightProperty(String value) {

	}

	public void handleOleHiddenProperty(String value) {

	}

	public void handleOleHrefProperty(String value) {

	}

	public void handleOleLoopProperty(String value) {

	}

	public void handleOleMastersoundProperty(String value) {

	}

	public void handleOleNameProperty(String value) {

	}


	public void handleOlePlayCountProperty(String value) {

	}

	public void handleOlePluginspaceProperty(String value) {

	}

	public void handleOleStartTimeProperty(String value) {

	}

	public void handleOleTargetProperty(String value) {

	}

	public void handleOleTypeProperty(String value) {

	}

	public void handleOleVolumeProperty(String value) {

	}

	public void handleOleWidthProperty(String value) {

	}

	public void handleOutlineProperty(String value) {

	}

	public void handleOutsideMirrorIndentProperty(String value) {

	}

	public void handleOverlineTypeProperty(String value) {

	}

	public void handlePageBreakAfterProperty(String value) {

	}

	public void handlePageBreakBeforeProperty(String value) {

	}


	public void handleParagraphAlignmentProperty(String s) {

	}

	public void handleParagraphOutlineLevelProperty(String value) {

	}

	public void handleRightBorderColorProperty(String value) {

	}

	public void handleRightBorderMarginProperty(String value) {

	}

	public void handleRightBorderStyleProperty(String value) {

	}

	public void handleRightBorderWidthProperty(String value) {

	}

	public void handleRightImageCropProperty(String value) {

	}

	public void handleRightMirrorIndentProperty(String value) {

	}

	public void handleRightPadding(String value) {

	}

	public void handleShadowProperty(String value) {

	}

	public void handleSmallCapsProperty(String value) {

	}

	public void handleStriketroughTypeProperty(String value) {

	}

	public void handleSubscriptProperty(String rawValue) {

	}

	public void handleSuperscriptProperty(String rawValue) {

	}

	public void handleTOCProperty() {

	}



	public void handleTableAlignmentProperty(String value) {

	}

	public void handleTableHeightProperty(String value) {

	}

	public void handleTableIndentProperty(String value) {

	}

	public void handleTableWidthProperty(String value) {

	}


	public void handleTightWrapProperty(String value) {

	}

	public void handleTopBorderColorProperty(String value) {

	}

	public void handleTopBorderMarginProperty(String value) {

	}

	public void handleTopBorderStyleProperty(String value) {

	}

	public void handleTopBorderWidthProperty(String value) {

	}

	public void handleTopImageCropProperty(String value) {

	}

	public void handleTopPadding(String value) {

	}

	public void handleUnderlineColorProperty(String value) {

	}

	public void handleUnderlineTypeProperty(String value) {

	}

	public void handleWordSpacingSpacingProperty(String value) {

	}

	/**
	 * Internal style boundaries, style names and style types have no effect on output.
	 */
	public void handleInternalStyleEnd() {

	}

	public void handleInternalStyleStart() {

	}

	public void handleStyleNameProperty(String value) {

	}

	public void handleStyleTypeProperty(String value) {

	}

	public void setCustomFormat(boolean customFormat) {

	}

	public void setMasterPage(String masterPageName) {

	}
	
	public void setTargetRegion(String regionName, boolean islinked) {

	}
	
	public void notifyParseFormat(boolean showFormat) {

	}

	public void handleTableAutoFitToContentsProperty(String value) {

	}
	
	public void handleImageMaxHeightProperty(String value) {

	}

	public void handleImageMaxWidthProperty(String value) {

	}

	public void handleTextWrappingProperty(String value) {

	}
	
	public void handleRowRepeatAtPageBeginingProperty(String value) {

	}

	public void handleRegionIdProperty(String value) {

	}

	public void handleRegionNameProperty(String value) {

	}
	
	public void handleTargetRegionProperty(String value) {

	}

	public void handleMasterPageFooter(boolean isVisible) {

	}

	public void handleMasterPageHeader(boolean isVisible) {

	}

	public void insertSection() {

	}
	
	
	public void handlePageOrientationProperty(String value) {

	}
	public void handleBottomPageMarginProperty(String value) {

	}

	public void handleLeftPageMarginProperty(String value) {

	}

	public void handleRightPageMarginProperty(String value) {

	}

	public void handleTopPageMarginProperty(String value) {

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
	 * Included files are not copied into the output; all four arguments are ignored.
	 */
	public void putIncludeFile(String type, String extractedFile,
			String defaultText, FormatInfo format) {
	

	}

	public void endIncludeFile(FormatInfo format) {

	}

	public void handleTableAutoFitToWindowProperty(String value) {

	}
	
	public void handleRowBreakAcrossPagesProperty(String value) {

	}
	
	public void handleRowHeightProperty(String value) {

	}

	public void handleRowHeightSpecifierProperty(String value) {
	
	}
	
	/**
	 * The generic property handler also ignores its element type, name, value and hint.
	 */
	public void handleProperty(OutputElementType elementType, String name, String value, Object hint) {
		
	 	
	}
	
	public void createStyle(String name, Feature f) {
		
	}
	
	public void processFormatEvent(boolean isForBackup) {
		
	}
	
	
	public void beginPageHeader(FormatInfo formatInfo) {
		
	}

	
	
	public void endPageHeader(FormatInfo format) {
		
	}

	public void beginPageFooter(FormatInfo formatInfo) {
		
	}

	
	
	public void endPageFooter(FormatInfo format) {
		
	}

	
	public void beginHyperlink(FormatInfo formatInfo) {
		
	}

	
	
	public void endHyperlink(FormatInfo format) {
		
	}

	/**
	 * Writes only the current indent and the URL with no surrounding markup; like putText it adds
	 * no line break, so the URL joins the current line.
	 */
	public void putHyperlink(String url, FormatInfo format) {
		
		writeToFile(space+url);
		
	
		
		
	}

	public void beginBookmark(FormatInfo formatInfo) {
		
	}

	public void endBookmark(FormatInfo format) {
		
	}

	/**
	 * Bookmarks, footnotes and comments are dropped, including the text passed to putFootnote and
	 * putComment.
	 */
	public void putBookmark(String name, FormatInfo format) {
		
	}

	public void beginFootnote(FormatInfo formatInfo) {
		
	}

	public void endFootnote(FormatInfo format) {
		
	}


	public void beginComment(FormatInfo formatInfo) {
		
	}
	
	public void endComment(FormatInfo format) {
		
	}
	
	public void putFootnote(String val, FormatInfo format) {
		
	}
	
	public void putComment(String value, FormatInfo format) {
		
	}

	
	public void beginContainer(FormatInfo formatInfo) {
		
	}

	public void endContainer(FormatInfo format) {
		
	}
	
	/**
	 * Section formatting and the master page name are ignored.
	 */
	public void writeSectionFormat(FormatInfo formatInfo, String masterPageName) {
		
	}

	
	public void beginPageBreak(FormatInfo formatInfo) {
		
	}

	public void beginSectionBreak(FormatInfo formatInfo) {
		
	}

	
	public void endPageBreak(FormatInfo format) {
		
	}

	public void endSectionBreak(FormatInfo format) {
		
	}

	
	/**
	 * New-line elements write nothing, so they add no line break; only endParagraph and endRow do.
	 */
	public void beginNewLine(FormatInfo formatInfo) {
		
	}

	public void endNewLine(FormatInfo format) {
		
	}
	
	public void beginFigureCaption(FormatInfo formatInfo) {
		
	}
	
	public void endFigureCaption(FormatInfo format) {
		
	}
	
	public void beginTableCaption(FormatInfo formatInfo) {
		
	}

	public void endTableCaption(FormatInfo format) {
		
	}

	public void beginTableOfFigures(FormatInfo formatInfo) {
		
	}
	
	
	public void endTableOfFigures(FormatInfo format) {
		
	}

	public void beginTableOfTables(FormatInfo formatInfo) {
		
	}
	
	
	public void endTableOfTables(FormatInfo format) {
		
	}

	
	/**
	 * Indent elements leave lvl unchanged; only list nesting indents text.
	 */
	public void beginIndent(FormatInfo formatInfo) {
		
	}

	public void endIndent(FormatInfo format) {
		
	}
	

}
