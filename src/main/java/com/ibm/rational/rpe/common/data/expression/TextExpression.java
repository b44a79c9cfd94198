package com.ibm.rational.rpe.common.data.expression;

/**
 * Expression given by one text: a literal, or the name of what it refers to.
 */
public abstract class TextExpression extends AbstractExpression
{
	private String text = null;

	/**
	 * @param text the literal or the referenced name
	 */
	protected TextExpression(String text)
	{
		this.text = text;
	}

	protected String getText()
	{
		return text;
	}

	@Override
	public String toString()
	{
		// Gives the stored text itself, which may be null.
		return text;
	}
}
