package com.ibm.rational.rpe.common.data.expression;

/**
 * Reference to a property of the document specification metadata, by name.
 */
public class DocumentPropertyExpression extends AbstractExpression
{
	private String name = null;

	/**
	 * @param name the referenced name
	 */
	public DocumentPropertyExpression(String name)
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
