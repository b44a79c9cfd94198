package com.ibm.rational.rpe.common.data.expression;

/**
 * Styled text: ranges such as <code>&lt;range&gt;&lt;strong&gt;bold&lt;/strong&gt;&lt;/range&gt;</code>.
 */
public class StyledTextExpression extends TextExpression
{
	/**
	 * @param value the text
	 */
	public StyledTextExpression(String value)
	{
		super(value);
	}

	/**
	 * The text after the styled: prefix, as written.
	 */
	public String getValue()
	{
		return getText();
	}
}
