package com.ibm.rational.rpe.common.data.expression;

import java.util.HashMap;
import java.util.Map;

/**
 * Result type and options shared by all kinds of expressions.
 */
public abstract class AbstractExpression implements IExpression
{
	/**
	 * Stays auto unless something sets it, for example a {type=...} options prefix.
	 */
	private ResultType resultType = ResultType.auto;
	/**
	 * Options by name. Setting the same name again replaces the earlier value.
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	public ResultType getResultType()
	{
		return resultType;
	}

	public void setResultType(ResultType resultType)
	{
		this.resultType = resultType;
	}

	public String getProperty(String name)
	{
		return properties.get(name);
	}

	public void setProperty(String name, String value)
	{
		properties.put(name, value);
	}
}
