package com.ibm.rational.rpe.common.template.model;

import com.ibm.rational.rpe.common.data.expression.DataExpression;

/**
 * One sort key of a data link: a data expression and a direction.
 */
public class SortClause
{
	/**
	 * sort direction
	 */
	public enum Direction
	{
		SORT_ASC, SORT_DESC
	}

	private DataExpression dataexpr = null;
	/**
	 * Ascending is only the field default. The constructor always overwrites it, so a null
	 * direction stays null.
	 */
	private Direction direction = Direction.SORT_ASC;

	/**
	 * @param dataexpr the sorted value
	 * @param direction the direction
	 */
	public SortClause(DataExpression dataexpr, Direction direction)
	{
		this.dataexpr = dataexpr;
		this.direction = direction;
	}

	public DataExpression getDataexpr()
	{
		return dataexpr;
	}

	public Direction getDirection()
	{
		return direction;
	}
}
