package com.ibm.rational.rpe.engine.core.executor.ext;

import com.ibm.rational.rpe.common.template.model.Element;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;

/**
 * This interface is for objects which want to perform processing on elements traversed
 * in the template structure.  This can be used to perform intermediate functionality
 * which would otherwise have to be hard-coded into the core processing loop.
 */
public interface ITemplateElementProcessor {

	/**
	 * This is invoked when element traversal comes to the current element.
	 * 
	 * This function returns a boolean which tells the core template rendering
	 * loop whether the structured content of the current element should be 
	 * processed, or if element processing should skip to just after this 
	 * element.
	 * 
	 * @param element the current element
	 * @param level the current embedded level depth
	 * @param context the evaluation context
	 * @param isIteration true if this element is iterated
	 * @return true if the contents of this element should be processed
	 */
	boolean beginElement(Element element, int level, EvaluationContext context, boolean isIteration);

	/**
	 * This is invoked at the end of processing for an element.  It is given
	 * notification as to whether the element's contents were processed.
	 * 
	 * @param element the current element
	 * @param level the current embedded level depth
	 * @param context the current evaluation context
	 * @param isProcessing true if the element's contents were processed
	 * @param isIteration true if this element is iterated
	 */
	void endElement(Element element, int level, EvaluationContext context, boolean isProcessing, boolean isIteration);
	
	/**
	 * Get the name of this element processor extension for logging and 
	 * diagnosing and debugging purposes.
	 * @return the name of this processor
	 */
	String getName();
}
