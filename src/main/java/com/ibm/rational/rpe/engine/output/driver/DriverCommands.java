/*
 * Turns begin and end commands for output elements into the matching calls on an IOutputDriver,
 * keeping no state of its own. handleElementCommand maps one element type to one driver call, and
 * handleElementsStack replays a whole stack of open elements through it. Callers choose the walk
 * direction, whether to begin or end, and whether to skip the topmost element.
 */
package com.ibm.rational.rpe.engine.output.driver;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;

import java.util.Stack;

public class DriverCommands {
		
	/**
	 * Compares the type against each known OutputElementType in turn and calls exactly one begin
	 * or end method on the driver for the first match; a type with no branch produces no call. A
	 * null elementType throws NullPointerException at the first comparison.
	 */
	public void handleElementCommand(OutputElementType elementType, FormatInfo format, IOutputDriver driver, boolean isBeginCommand){
		if (elementType.equals(OutputElementType.text)){
			if (isBeginCommand){
				driver.beginText(format);
			}
			else{
				driver.endText(format);
			}
		}
		else if (elementType.equals(OutputElementType.paragraph)){
			if (isBeginCommand){
				driver.beginParagraph(format);
			}
			else{
				driver.endParagraph(format);		
			}
		}
		else if (elementType.equals(OutputElementType.field)){
			if (isBeginCommand){
				driver.beginField(format);
			}
			else{
				driver.endField(format);
			}
		}
		else if (elementType.equals(OutputElementType.cell)){
			if (isBeginCommand){
				driver.beginCell(format);
			}
			else{
				driver.endCell(format);						
			}
		}
		else if (elementType.equals(OutputElementType.row)){
			if (isBeginCommand){
				driver.beginRow(format);
			}
			else{
				driver.endRow(format);
			}
		}
		else if (elementType.equals(OutputElementType.table)){
			if (isBeginCommand){
				driver.beginTable(format);
			}
			else{
				driver.endTable(format);
			}
		}
		else if (elementType.equals(OutputElementType.list)){
			if (isBeginCommand){
				driver.beginList(format);
			}
			else{
				driver.endList(format);
			}
		}
		else if (elementType.equals(OutputElementType.list_detail)){
			if (isBeginCommand){
				driver.beginListDetail(format);
			}
			else{
				driver.endListDetail(format);
			}
		}
		else if (elementType.equals(OutputElementType.hyperlink)){
			if (isBeginCommand){
				driver.beginHyperlink(format);
			}
			else{
				driver.endHyperlink(format);										
			}
		}
		else if (elementType.equals(OutputElementType.container)){
			if (isBeginCommand){
				driver.beginContainer(format);
			}
			else{
				driver.endContainer(format);					
			}
		}
		else if (elementType.equals(OutputElementType.image)){
			if (isBeginCommand){
				driver.beginImage(format);
			}
			else{
				driver.endImage(format);					
			}
		}		
		else if (elementType.equals(OutputElementType.footnote)){
			if (isBeginCommand){
				driver.beginFootnote(format);
			}
			else{
				driver.endFootnote(format);					
			}
		}
		else if (elementType.equals(OutputElementType.comment)){
			if (isBeginCommand){
				driver.beginComment(format);
			}
			else{
				driver.endComment(format);					
			}
		}
		else if (elementType.equals(OutputElementType.page_break)){
			if (isBeginCommand){
				driver.beginPageBreak(format);
			}
			else{
				driver.endPageBreak(format);	
			}
		}
		else if (elementType.equals(OutputElementType.section_break)){
			if (isBeginCommand){
				driver.beginSectionBreak(format);
			}
			else{
				driver.endSectionBreak(format);
			}
		}	
		else if (elementType.equals(OutputElementType.new_line)){
			if (isBeginCommand){
				driver.beginNewLine(format);
			}
			else{
				driver.endNewLine(format);					
			}
		}			
		else if (elementType.equals(OutputElementType.bookmark)){
			if (isBeginCommand){
				driver.beginBookmark(format);
			}
			else{
				driver.endBookmark(format);
			}
		}
		else if (elementType.equals(OutputElementType.header)){
			// The header and footer types are routed to the page-level header and footer methods
			// rather than to methods named after the type.
			if (isBeginCommand){
				driver.beginPageHeader(format);
			}
			else{
				driver.endPageHeader(format);											
			}
		}
		else if (elementType.equals(OutputElementType.footer)){
			if (isBeginCommand){
				driver.beginPageFooter(format);
			}
			else{
				driver.endPageFooter(format);											
			}
		}
		else if (elementType.equals(OutputElementType.region)){
			if (isBeginCommand){
				driver.beginRegion(format);
			}
			else{
				driver.endRegion(format);											
			}
		}		
		else if (elementType.equals(OutputElementType.include_file)){
			if (isBeginCommand){
				driver.beginIncludeFile(format);
			}
			else{
				driver.endIncludeFile(format);											
			}
		}
		else if (elementType.equals(OutputElementType.figure_caption)){
			if (isBeginCommand){
				driver.beginFigureCaption(format);
			}
			else{
				driver.endFigureCaption(format);											
			}
		}
		else if (elementType.equals(OutputElementType.table_caption)){
			if (isBeginCommand){
				driver.beginTableCaption(format);
			}
			else{
				driver.endTableCaption(format);											
			}
		}
		else if (elementType.equals(OutputElementType.table_of_contents)){
			if (isBeginCommand){
				driver.beginTableOfContents(format);
			}
			else{
				driver.endTableOfContents(format);											
			}
		}
		else if (elementType.equals(OutputElementType.table_of_figures)){
			if (isBeginCommand){
				driver.beginTableOfFigures(format);
			}
			else{
				driver.endTableOfFigures(format);											
			}
		}
		else if (elementType.equals(OutputElementType.table_of_tables)){
			if (isBeginCommand){
				driver.beginTableOfTables(format);
			}
			else{
				driver.endTableOfTables(format);											
			}
		}
		else if (elementType.equals(OutputElementType.ole)){
			if (isBeginCommand){
				driver.beginOle(format);
			}
			else{
				driver.endOle(format);											
			}
		}					
		
	}

	/**
	 * Sends one command per non-null stack entry, in bottom-to-top order when beginWithFirst is
	 * true and top-to-bottom otherwise. Ending from the top down closes inner elements before the
	 * ones that contain them. A null stack returns without calling the driver, and an empty stack
	 * skips both loops.
	 */
	public void handleElementsStack(Stack<OutputSession.ElementData> elementsStack, IOutputDriver driver, boolean beginWithFirst, boolean isBeginCommand, boolean avoidLastElementInStack){
		// Check inputs
		if (elementsStack == null) return;
		// The size is read once, and neither loop changes the stack, so the top index stays
		// stackSize - 1 for the whole walk.
		int stackSize = elementsStack.size();		

		// Begin with first element or last element
		OutputSession.ElementData elementData = null;
		if (beginWithFirst){
			for (int i=0; i<stackSize; i++){
				elementData = elementsStack.get(i);
				if (elementData != null){
					// This reduces to skipping only index stackSize - 1, the top of the stack,
					// whatever the direction. For example, with the stack [table, row, cell] and
					// ending from the top while avoiding the last element, endRow and then
					// endTable are called and cell is left open.
					if (!avoidLastElementInStack || (avoidLastElementInStack && i != (stackSize - 1))){
						// The stored format is cast to FormatInfo, so an entry whose format has
						// another type throws ClassCastException.
						handleElementCommand(elementData.getElementType(), (FormatInfo) elementData.getFormat(), driver, isBeginCommand);								
					}
				}
			}	
		}
		else{
			// Starting at stackSize - 1 visits the most recently pushed element first; with an
			// empty stack i starts at -1 and the loop body never runs.
			for (int i=(stackSize - 1); i>=0; i--){
				elementData = elementsStack.get(i);
				if (elementData != null){
					if (!avoidLastElementInStack || (avoidLastElementInStack && i != (stackSize - 1))){
						handleElementCommand(elementData.getElementType(), (FormatInfo) elementData.getFormat(), driver, isBeginCommand);								
					}
				}
			}	
		}
	}			

}
