package com.ibm.rational.rpe.common.data.expression;

import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDTypeDefinition;

/**
 * Reference to a value of the current record of a data link: the link's
 * handle (context) and the name of an attribute or child element of the
 * link's schema element, or "_value" for the element's own text.
 */
public class DataExpression extends AbstractExpression
{
	private String context = null;
	private String qName = null;
	/**
	 * As built by the parser, at most one of attribute and element is set. Both are null for
	 * "_value" and for names admitted only by a wildcard.
	 */
	private XSDAttributeDeclaration attribute = null;
	private XSDElementDeclaration element = null;
	/**
	 * Null when the name was admitted only by a schema wildcard.
	 */
	private XSDTypeDefinition type = null;

	/**
	 * @param context the handle of the data link
	 * @param qName the attribute or child element name, or "_value"
	 * @param attribute the schema attribute, or null
	 * @param element the schema child element, or null
	 * @param type the schema type of the value, or null if unknown
	 */
	public DataExpression(String context, String qName, XSDAttributeDeclaration attribute,
			XSDElementDeclaration element, XSDTypeDefinition type)
	{
		this.context = context;
		this.qName = qName;
		this.attribute = attribute;
		this.element = element;
		this.type = type;
	}

	public String getContext()
	{
		return context;
	}

	public String getQName()
	{
		return qName;
	}

	/**
	 * @return the schema attribute referenced, or null
	 */
	public XSDAttributeDeclaration getAttribute()
	{
		return attribute;
	}

	/**
	 * @return the schema child element referenced, or null
	 */
	public XSDElementDeclaration getElement()
	{
		return element;
	}

	/**
	 * @return the schema type of the value, or null
	 */
	public XSDTypeDefinition getType()
	{
		return type;
	}

	@Override
	public String toString()
	{
		// Gives the form written after "data:", e.g. context "req" and name "title" give
		// "req/title".
		return context + "/" + qName; //$NON-NLS-1$
	}
}
