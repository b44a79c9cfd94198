package com.ibm.rational.rpe.common.data.expression;

/**
 * Literal text.
 */
public class ConstantExpression extends TextExpression
{
	/**
	 * @param value the text
	 */
	public ConstantExpression(String value)
	{
		super(value);
	}

	/**
	 * Returns the literal as stored, so a parsed "text:abc" gives "abc".
	 */
	public String getValue()
	{
		return getText();
	}
}
