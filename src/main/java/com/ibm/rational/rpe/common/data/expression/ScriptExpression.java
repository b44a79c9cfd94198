package com.ibm.rational.rpe.common.data.expression;

import com.ibm.rational.rpe.common.utils.RPEException;

import java.util.ArrayList;
import java.util.List;

/**
 * JavaScript expression. The code refers to data values, variables and
 * properties through the aliases of its parts; the data parts have their
 * data expressions as data references.
 */
public class ScriptExpression extends AbstractExpression
{
	private String code = null;
	private List<ScriptExpressionPart> parts = new ArrayList<ScriptExpressionPart>();
	/**
	 * One entry per distinct data alias, in order of first use. Parts also hold variable and
	 * property references.
	 */
	private List<DataExpression> dataReferences = new ArrayList<DataExpression>();

	/**
	 * @param code the JavaScript code
	 * @param parts the references of the code
	 * @param dataReferences the data expressions of the data parts
	 */
	public ScriptExpression(String code, List<ScriptExpressionPart> parts, List<DataExpression> dataReferences)
	{
		this.code = code;
		// Both lists are copied, so later changes to the caller's lists do not reach this
		// expression.
		this.parts.addAll(parts);
		this.dataReferences.addAll(dataReferences);
	}

	public String getCode()
	{
		return code;
	}

	public List<ScriptExpressionPart> getParts()
	{
		return parts;
	}

	/**
	 * @return the data expressions the script refers to
	 * @throws RPEException never for a loaded template (the references are
	 *             resolved when loading)
	 */
	public List<DataExpression> getDataReferences() throws RPEException
	{
		return dataReferences;
	}

	@Override
	public String toString()
	{
		// Gives the code with every ${...} reference already replaced by its alias.
		return code;
	}
}
