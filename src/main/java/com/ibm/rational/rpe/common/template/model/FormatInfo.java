package com.ibm.rational.rpe.common.template.model;

import com.ibm.rational.rpe.common.data.Feature;

/**
 * Format information of a template element, style or master page: a feature
 * whose sub features (usually tagged "format") hold the format properties.
 * Properties of type "expression" hold an IExpression as value content.
 */
public class FormatInfo extends Feature
{
	/**
	 * @return a deep copy of this format information
	 */
	public FormatInfo copyFormatInfo()
	{
		FormatInfo copy = new FormatInfo();
		// The copy is built as a FormatInfo and then filled, so it keeps the subclass type.
		copyInto(copy);
		return copy;
	}
}
