/*
 * Holds one data expression as its query, which stays null until setQuery is called.
 */
package com.ibm.rational.rpe.engine.data.execution;

import com.ibm.rational.rpe.common.data.expression.DataExpression;

public class ModelElement {
	private DataExpression query = null;

	public DataExpression getQuery() {
		return query;
	}

	public void setQuery(DataExpression query) {
		this.query = query;
	}
}
