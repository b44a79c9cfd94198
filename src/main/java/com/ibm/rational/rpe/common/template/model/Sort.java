package com.ibm.rational.rpe.common.template.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort of a data link: sort clauses applied by the engine and/or a native
 * sort string handed to the data source.
 */
public class Sort
{
	private List<SortClause> clauses = new ArrayList<SortClause>();
	private String nativeSort = null;

	/**
	 * @param clauses the sort clauses, in order (may be empty)
	 * @param nativeSort the native sort, or null
	 */
	public Sort(List<SortClause> clauses, String nativeSort)
	{
		// The clauses are copied into this sort's own list, so later changes to the caller's list
		// do not reach it. A null list throws NullPointerException.
		this.clauses.addAll(clauses);
		this.nativeSort = nativeSort;
	}

	public List<SortClause> getClauses()
	{
		return clauses;
	}

	public String getNativeSort()
	{
		return nativeSort;
	}

	/**
	 * @return true if there is a non-empty native sort
	 */
	public boolean isNative()
	{
		return nativeSort != null && nativeSort.length() != 0;
	}
}
