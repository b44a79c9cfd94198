package com.ibm.rational.rpe.engine.load.driver;

import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.expression.DataExpression;
import com.ibm.rational.rpe.common.template.model.SortClause;
import com.ibm.rational.rpe.common.utils.DataExpressionUtils;
import com.ibm.rational.rpe.common.utils.ICU4JUtils;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.data.model.Entity;

import java.util.Iterator;
import java.util.List;

/**
 * Evaluates the sort order of two entities given an execution token.
 */
public class SortEvaluator {
	private List<SortClause> sortClauses = null;

	/**
	 * Clauses are applied in list order, and the first clause where the two values differ decides
	 * the result.
	 */
	public SortEvaluator(ExecutionToken et) {
		sortClauses = et.getSort().getClauses();
	}

	private int compareStrings(String val1, String val2) {
		return ICU4JUtils.compareTo(val1, val2);
	}

	private int compareNumbers(float val1, float val2) {
		if (val1 == val2) {
			return 0;
		}
		return val1 < val2 ? -1 : 1;
	}

	private boolean isNumeric(DataExpression expr) {
		DataExpressionUtils.DataType dt = DataExpressionUtils.getExpressionType(expr);
		if (dt != DataExpressionUtils.DataType.dt_integer && dt != DataExpressionUtils.DataType.dt_decimal)
			return false;
		return true;
	}

	/**
	 * Evaluates the sort order of two entities given an execution token.
	 * 
	 * @param e1 the first entity
	 * @param e2 the second entity
	 * @return true if e1 <= e2; otherwise false.
	 */
	public boolean eval(Entity e1, Entity e2) {

		// Handle {root} entity.
		if ((e1 == null) || (e2 == null)) {
			// A null entity, as for the root, is never placed after the other one, so its position
			// is kept.
			return true;
		}

		// Iterate the clauses until an entity is placed before the other.
		for (SortClause sort : sortClauses) {
			String qName = sort.getDataexpr().getQName();
			SortClause.Direction direction = sort.getDirection();

			String val1 = getPropValue(e1, qName);
			String val2 = getPropValue(e2, qName);

			// The comparison kind is chosen per clause from the expression type. For example, "10"
			// and "9" compare as 10 > 9 when numeric, but "10" comes first as strings.
			boolean number = isNumeric(sort.getDataexpr());
			if (number) {
				// Float.MAX_VALUE is passed as the fallback, so a value that cannot be parsed
				// sorts last in ascending order.
				float num1 = NumberUtils.parseFloat(val1, Float.MAX_VALUE);
				float num2 = NumberUtils.parseFloat(val2, Float.MAX_VALUE);
				if (compareNumbers(num1, num2) < 0) {
					// For a descending clause, a smaller value returns false, which places e1
					// after e2.
					return direction == SortClause.Direction.SORT_ASC;
				} else if (compareNumbers(num1, num2) > 0) {
					return direction != SortClause.Direction.SORT_ASC;
				}
			} else {
				if (compareStrings(val1, val2) < 0) {
					return direction == SortClause.Direction.SORT_ASC;
				} else if (compareStrings(val1, val2) > 0) {
					return direction != SortClause.Direction.SORT_ASC;
				}
			}
		}

		// All clauses considered equal. Position either entity first.
		return true;
	}

	/**
	 * Returns the raw value of the first property whose name equals propName exactly, or null when
	 * there is none.
	 */
	private String getPropValue(Entity e, String propName) {
		Iterator iterator = e.getProperties().iterator();
		while (iterator.hasNext()) {
			Property prop = (Property) iterator.next();
			if (prop.getName().equals(propName)) {
				return prop.getValue().getRawValue();
			}
		}
		return null;
	}
}
