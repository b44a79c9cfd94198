package com.ibm.rational.rpe.common.template.model;

import com.ibm.rational.rpe.common.data.expression.IExpression;

/**
 * Assignment <code>variable = expression</code> made when an element is
 * processed; it holds for the element and its inner elements.
 */
public class VariableAssignment
{
	private String variable = null;
	/**
	 * The expression is kept unevaluated. It is evaluated when the element is processed.
	 */
	private IExpression value = null;

	/**
	 * @param variable the name of the variable
	 * @param value the expression giving the value
	 */
	public VariableAssignment(String variable, IExpression value)
	{
		this.variable = variable;
		this.value = value;
	}

	public String getVariable()
	{
		return variable;
	}

	public IExpression getValue()
	{
		return value;
	}
}
