package com.ibm.rational.rpe.common.data.expression;

/**
 * Reference to a system (environment) property, by name.
 */
public class SystemPropertyExpression extends TextExpression
{
	/**
	 * @param name the referenced name
	 */
	public SystemPropertyExpression(String name)
	{
		super(name);
	}

	/**
	 * The name after the sys: prefix, as written and not trimmed.
	 */
	public String getName()
	{
		return getText();
	}
}
