package com.ibm.rational.rpe.engine.core.executor.ext;

import com.ibm.rational.rpe.common.template.model.Element;
import com.ibm.rational.rpe.engine.core.executor.RPEInternalVariables;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;

import java.util.Stack;

/**
 * This element processor is responsible for maintaining/updating internal
 * variable values as element traversal occurs.
 */
public class VariableUpdater implements ITemplateElementProcessor {

	/**
	 * One counter per open table or row, so a nested table counts its rows separately from the
	 * outer one.
	 */
	private Stack<Integer> rows = new Stack<Integer>();
	private Stack<Integer> cells = new Stack<Integer>();
	
	
	/* (non-Javadoc)
	 * @see com.ibm.rational.rpe.engine.core.executor.ext.ITemplateElementProcessor#beginElement(com.ibm.rational.rpe.common.template.model.Element, int, com.ibm.rational.rpe.engine.evaluator.EvaluationContext, boolean)
	 */
	@Override
	public boolean beginElement(Element element, int level, EvaluationContext context, boolean isIteration) {
		// rows and cells are expected to appear as elements nested within tables.
		
		if (element.getTag().equals("table"))
			rows.push(new Integer(0));
		
		// A row must be inside a table and a cell inside a row. Otherwise pop() throws
		// EmptyStackException. Iterated elements are counted too.
		if (element.getTag().equals("row")) {
			Integer row = rows.pop();
			// Counts start at 1, so the first row of a table reads "1".
			rows.push(row + 1);
			cells.push(new Integer(0));
		}
		
		if (element.getTag().equals("cell")) {
			Integer cell = cells.pop();
			cells.push(cell + 1);
		}
		
		// update the variable values...
		context.setVariable(RPEInternalVariables.TPE_ELEMENT_LEVEL, Integer.toString(level + 1));
		context.setVariable(RPEInternalVariables.TPE_ELEMENT_ID, element.getId());
		
		// Element level is stored one higher than the given depth, so depth 0 reads "1". With no
		// open table or row, the row and cell numbers read "0".
		if (rows.size() > 0)
			context.setVariable(RPEInternalVariables.TPE_ROW_NUMBER, rows.peek().toString());
		else
			context.setVariable(RPEInternalVariables.TPE_ROW_NUMBER,"0");
		
		if (cells.size() > 0)
			context.setVariable(RPEInternalVariables.TPE_CELL_NUMBER,cells.peek().toString());
		else
			context.setVariable(RPEInternalVariables.TPE_CELL_NUMBER, "0");
		
		
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.rational.rpe.engine.core.executor.ext.ITemplateElementProcessor#endElement(com.ibm.rational.rpe.common.template.model.Element, int, com.ibm.rational.rpe.engine.evaluator.EvaluationContext, boolean, boolean)
	 */
	@Override
	public void endElement(Element element, int level, EvaluationContext context,	boolean isProcessing, boolean isIteration) {
		
		// rows and cells are expected to appear as elements nested within tables.
		
		if (element.getTag().equals("row"))
			cells.pop();

		// This pop happens whether or not the contents were processed. The stacks stay balanced
		// only if endElement follows every beginElement.
		if (element.getTag().equals("table"))
			rows.pop();
	}

	/* (non-Javadoc)
	 * @see com.ibm.rational.rpe.engine.core.executor.ext.ITemplateElementProcessor#getName()
	 */
	@Override
	public String getName() {
		return "Variable Updater";
	}

}
