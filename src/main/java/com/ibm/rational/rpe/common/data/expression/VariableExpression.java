package com.ibm.rational.rpe.common.data.expression;

/**
 * Reference to a template variable, by name.
 */
public class VariableExpression extends AbstractExpression
{
	private String name = null;

	/**
	 * @param name the referenced name
	 */
	public VariableExpression(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
