package com.ibm.rational.rpe.common.data.expression;

/**
 * Literal text.
 */
public class ConstantExpression extends AbstractExpression
{
	private String value = null;

	/**
	 * @param value the text
	 */
	public ConstantExpression(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return value;
	}
}
