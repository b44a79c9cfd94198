package com.ibm.rational.rpe.common.data.expression;

/**
 * Type the result of an expression is formatted as.
 */
public enum ResultType
{
	/**
	 * Names are lowercase because the parser maps the text after "type=" with valueOf, which is
	 * case-sensitive.
	 */
	auto, text, date, number, currency
}
