package com.ibm.rational.rpe.common.data.expression;

/**
 * Reference to a template variable, by name.
 */
public class VariableExpression extends TextExpression
{
	/**
	 * @param name the referenced name
	 */
	public VariableExpression(String name)
	{
		super(name);
	}

	/**
	 * The name after the var: prefix, as written and not trimmed.
	 */
	public String getName()
	{
		return getText();
	}
}
