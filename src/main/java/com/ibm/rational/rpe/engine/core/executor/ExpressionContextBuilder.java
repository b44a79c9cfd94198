package com.ibm.rational.rpe.engine.core.executor;

import com.ibm.rational.rpe.common.data.expression.ExpressionContext;
import com.ibm.rational.rpe.common.template.model.DataLink;
import com.ibm.rational.rpe.common.template.model.Element;
import com.ibm.rational.rpe.common.template.model.Template;

import java.util.ArrayList;
import java.util.List;

/**
 * This class builds an {@link ExpressionContext} for a given template element.  This
 * context is used to evaluate expressions within the context of an element.
 */
public class ExpressionContextBuilder {

	/**
	 * Build the context.  This includes data links that are accessible upward
	 * from the element along the parent hierarchy, as well as template variables.
	 * @param element the element
	 * @param template the template
	 * @return the expression context
	 */
	public static ExpressionContext buildContext(Element element, Template template) {
		// Only the element's own links and those of its ancestors are collected, nearest first;
		// sibling and descendant links are not. A null element yields an empty list, but template
		// must not be null.
		ExpressionContext context = new ExpressionContext();
		
		List<DataLink> dlinks = new ArrayList<DataLink>();
		if (element != null)
			buildDataContextForElement(element, dlinks);
		context.setDatalinks(dlinks );
		context.setVariables(template.getVariables());
		context.addVariables(RPEInternalVariables.getVariables());
		return context;
	}
	
	/**
	 * Recursion depth equals the element's depth, ending at the first element whose parent is
	 * null.
	 */
	private static void buildDataContextForElement(Element el, List<DataLink> dlinks) {
		// add data in this element to the list.
		if (el.getData() != null)
			dlinks.add(el.getData());
		
		// if we have a parent, recurse...
		if (el.getParent() != null)
			buildDataContextForElement(el.getParent(), dlinks);
	}

}
