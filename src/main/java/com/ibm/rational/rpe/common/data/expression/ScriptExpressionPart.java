package com.ibm.rational.rpe.common.data.expression;

/**
 * One reference inside a script expression: a data value (handle and
 * attribute name), a variable, a document property or a system property,
 * given to the script under its alias.
 */
public class ScriptExpressionPart
{
	/**
	 * what the part refers to
	 */
	public enum Kind
	{
		DATA, VARIABLE, DOCUMENT_PROPERTY, SYSTEM_PROPERTY
	}

	private Kind kind = null;
	private String name = null;
	private String alias = null;
	/**
	 * Set only for DATA parts; the other kinds pass null.
	 */
	private String context = null;

	/**
	 * @param kind what the part refers to
	 * @param name the referenced name (attribute name for data)
	 * @param alias the script variable name
	 * @param context the data link handle for data, else null
	 */
	public ScriptExpressionPart(Kind kind, String name, String alias, String context)
	{
		this.kind = kind;
		this.name = name;
		this.alias = alias;
		this.context = context;
	}

	public String getName()
	{
		return name;
	}

	public String getAlias()
	{
		return alias;
	}

	public String getContext()
	{
		return context;
	}

	/**
	 * For a set kind exactly one of the four tests is true. For a null kind all four are false.
	 */
	public boolean isData()
	{
		return kind == Kind.DATA;
	}

	public boolean isVariable()
	{
		return kind == Kind.VARIABLE;
	}

	public boolean isDocumentProperty()
	{
		return kind == Kind.DOCUMENT_PROPERTY;
	}

	public boolean isSystemProperty()
	{
		return kind == Kind.SYSTEM_PROPERTY;
	}
}
