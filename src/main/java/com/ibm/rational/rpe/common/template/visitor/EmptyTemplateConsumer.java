package com.ibm.rational.rpe.common.template.visitor;

import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.utils.RPEException;

/**
 * Consumer of what a {@link TemplateVisitor} meets; does nothing. Subclasses
 * override what they need.
 */
public class EmptyTemplateConsumer
{
	/**
	 * @param expression an expression of the template
	 * @throws RPEException if the consumer fails on it
	 */
	public void consumeExpression(IExpression expression) throws RPEException
	{
	}

	/**
	 * @param entity a value content of the template that is not an expression
	 *            nor plain text
	 */
	public void consumeUnknownEntity(Object entity)
	{
	}
}
