package com.ibm.rational.rpe.common.template.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The variable assignments of an element, in template order.
 */
public class Assignments
{
	/**
	 * The list itself is returned, not a copy, so callers can add to or reorder it in place. The
	 * order is template order.
	 */
	private List<VariableAssignment> assignments = new ArrayList<VariableAssignment>();

	public List<VariableAssignment> getAssignments()
	{
		return assignments;
	}

	public void addAssignment(VariableAssignment assignment)
	{
		assignments.add(assignment);
	}
}
