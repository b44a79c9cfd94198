package com.ibm.rational.rpe.common.data.expression;

/**
 * Reference to a system (environment) property, by name.
 */
public class SystemPropertyExpression extends AbstractExpression
{
	private String name = null;

	/**
	 * @param name the referenced name
	 */
	public SystemPropertyExpression(String name)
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
