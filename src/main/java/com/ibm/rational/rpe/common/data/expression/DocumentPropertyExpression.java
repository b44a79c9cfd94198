package com.ibm.rational.rpe.common.data.expression;

/**
 * Reference to a property of the document specification metadata, by name.
 */
public class DocumentPropertyExpression extends TextExpression
{
	/**
	 * @param name the referenced name
	 */
	public DocumentPropertyExpression(String name)
	{
		super(name);
	}

	/**
	 * The name after the doc: prefix, as written and not trimmed.
	 */
	public String getName()
	{
		return getText();
	}
}
