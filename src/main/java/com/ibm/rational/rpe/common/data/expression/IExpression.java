package com.ibm.rational.rpe.common.data.expression;

/**
 * Expression of a template (content, condition, filter, assignment or format
 * property). The seven kinds are ConstantExpression, VariableExpression,
 * DocumentPropertyExpression, SystemPropertyExpression, DataExpression,
 * ScriptExpression and StyledTextExpression.
 */
public interface IExpression
{
	/**
	 * @return the type the result is formatted as
	 */
	ResultType getResultType();

	/**
	 * @param name an option name: "pattern" or "locale"
	 * @return the option value, or null
	 */
	String getProperty(String name);
}
