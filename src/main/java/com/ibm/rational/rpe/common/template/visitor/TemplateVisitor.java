package com.ibm.rational.rpe.common.template.visitor;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.template.model.DataLink;
import com.ibm.rational.rpe.common.template.model.Element;
import com.ibm.rational.rpe.common.template.model.MasterPage;
import com.ibm.rational.rpe.common.template.model.SortClause;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.template.model.VariableAssignment;
import com.ibm.rational.rpe.common.utils.RPEException;

/**
 * Walks the element trees of a template (content, master page headers and
 * footers) and hands every expression to a consumer: conditions, contents,
 * format properties, assignments, data link filters and sort clauses.
 * Value contents of format properties that are neither text nor expressions
 * go to {@link EmptyTemplateConsumer#consumeUnknownEntity(Object)}.
 */
public class TemplateVisitor
{
	private Template template = null;

	/**
	 * @param template the template walked
	 */
	public TemplateVisitor(Template template)
	{
		this.template = template;
	}

	/**
	 * @param consumer the consumer fed
	 * @throws RPEException if the consumer fails
	 */
	public void accept(EmptyTemplateConsumer consumer) throws RPEException
	{
		// The content tree is walked first, then the header and footer of each master page in list
		// order. Consumers see expressions in this order.
		visit(template.getContent(), consumer);
		for (MasterPage masterPage : template.getMasterPages())
		{
			visit(masterPage.getHeader(), consumer);
			visit(masterPage.getFooter(), consumer);
		}
	}

	private void visit(Element element, EmptyTemplateConsumer consumer) throws RPEException
	{
		// A master page may have no header or footer.
		if (element == null)
		{
			return;
		}
		DataLink data = element.getData();
		if (data != null)
		{
			// Only the engine-side filter is an expression. The native filter is a string and is
			// not handed on.
			if (data.getFilter().isAltairFiler())
			{
				consumer.consumeExpression(data.getFilter().getAltairFilter());
			}
			// An empty clause list gives nothing.
			for (SortClause clause : data.getSort().getClauses())
			{
				consumer.consumeExpression(clause.getDataexpr());
			}
		}
		if (element.getCondition() != null)
		{
			consumer.consumeExpression(element.getCondition());
		}
		if (element.getContent() != null)
		{
			consumer.consumeExpression(element.getContent());
		}
		// Within one element the order is data link, condition, content, format, assignments, then
		// children. The walk is depth first, with a parent before its children.
		visit(element.getFormatInfo(), consumer);
		for (VariableAssignment assignment : element.getAssignments().getAssignments())
		{
			// Assignment values are passed on without a null check.
			consumer.consumeExpression(assignment.getValue());
		}
		for (Element child : element.getElements())
		{
			visit(child, consumer);
		}
	}

	private void visit(Feature feature, EmptyTemplateConsumer consumer) throws RPEException
	{
		for (Property property : feature.getProperties())
		{
			// A property with no value, or with text content, gives nothing. Text never goes to
			// consumeUnknownEntity.
			Object content = property.getValue() == null ? null : property.getValue().getContent();
			if (content instanceof IExpression)
			{
				consumer.consumeExpression((IExpression) content);
			}
			else if (content != null && !(content instanceof String))
			{
				consumer.consumeUnknownEntity(content);
			}
		}
		// Sub features are walked recursively, so expressions in nested format groups are found
		// too.
		for (Feature child : feature.getFeatures())
		{
			visit(child, consumer);
		}
	}
}
