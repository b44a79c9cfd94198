package com.ibm.rational.rpe.common.data.expression;

import com.ibm.rational.rpe.common.template.model.DataLink;
import com.ibm.rational.rpe.common.template.model.TemplateVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * What an expression of an element may refer to: the data links of the
 * element and its ancestors, and the variables.
 */
public class ExpressionContext
{
	private List<DataLink> datalinks = new ArrayList<DataLink>();
	private List<TemplateVariable> variables = new ArrayList<TemplateVariable>();

	public void setDatalinks(List<DataLink> datalinks)
	{
		// The caller's list is kept as given, so its later changes show here.
		this.datalinks = datalinks;
	}

	public void setVariables(List<TemplateVariable> variables)
	{
		// Variables are copied into a new list, so addVariables never changes the caller's list.
		this.variables = new ArrayList<TemplateVariable>(variables);
	}

	public void addVariables(List<TemplateVariable> variables)
	{
		this.variables.addAll(variables);
	}
}
