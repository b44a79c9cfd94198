package com.ibm.rational.rpe.common.template.model;

import com.ibm.rational.rpe.common.data.expression.IExpression;

/**
 * Filter of a data link: an expression the engine evaluates for every record
 * (the "Altair" filter) and/or a native query string handed to the data
 * source (DOORS, REST, Tau).
 */
public class Filter
{
	private IExpression altairFilter = null;
	private String nativeFilter = null;

	/**
	 * @param altairFilter the engine-side filter, or null
	 * @param nativeFilter the native filter, or null
	 */
	public Filter(IExpression altairFilter, String nativeFilter)
	{
		this.altairFilter = altairFilter;
		this.nativeFilter = nativeFilter;
	}

	public IExpression getAltairFilter()
	{
		return altairFilter;
	}

	/**
	 * @return true if there is an engine-side filter
	 */
	public boolean isAltairFiler()
	{
		// Only null counts as no filter. Any expression counts as a filter.
		return altairFilter != null;
	}

	public String getNativeFilter()
	{
		return nativeFilter;
	}

	/**
	 * @return true if there is a non-empty native filter
	 */
	public boolean isNative()
	{
		// Unlike the engine-side filter, an empty native string counts as no filter.
		return nativeFilter != null && nativeFilter.length() != 0;
	}
}
