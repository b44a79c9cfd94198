package com.ibm.rational.rpe.common.data.expression;

/**
 * Styled text: ranges such as <code>&lt;range&gt;&lt;strong&gt;bold&lt;/strong&gt;&lt;/range&gt;</code>.
 */
public class StyledTextExpression extends AbstractExpression
{
	private String value = null;

	/**
	 * @param value the text
	 */
	public StyledTextExpression(String value)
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
