package com.ibm.rational.rpe.engine.core.executor;

import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.template.model.TemplateVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines or holds any internal variables which are updated 
 * dynamically during the template processing phase.  
 */
public class RPEInternalVariables {

	/**
	 * The variable name in which we store the current element level.
	 */
	public static String TPE_ELEMENT_LEVEL = "_element_level";
	/**
	 * The variable name in which we store the current element ID.
	 */
	public static String TPE_ELEMENT_ID = "_element_ID";
	/**
	 * The variable name in which we store the current row number.
	 */
	public static String TPE_ROW_NUMBER = "_row_number";
	/**
	 * The variable name in which we store the current cell number.
	 */
	public static String TPE_CELL_NUMBER = "_cell_number";
	
	/**
	 * Lazily filled storage for the internal variables.
	 */
	private static List<TemplateVariable> variables = new ArrayList<TemplateVariable>();
	
	/**
	 * Make a new template variable with the given variable name.
	 * @param varname the variable name to use
	 * @return a TemplateVariable constructed as necessary.
	 */
	private static  TemplateVariable makeTemplateVariable(String varname)
	{
		// Each internal variable gets an empty description, type "user" and access "external".
		TemplateVariable variable = new TemplateVariable();
		variable.setName(varname);
		variable.setDescription("");
		variable.setType(new Value("type", "user"));
		variable.setAccess(new Value("access", "external"));
		return variable;
	}
	
	/**
	 * Get the variables.
	 * @return the list of template variables.
	 */
	public static List<TemplateVariable> getVariables()
	{
		// The list is filled on the first call that finds it empty. Every call returns that same
		// list instance, so the four variables are created only once and shared by all callers.
		if (variables.size() == 0) {
			variables.add(makeTemplateVariable(TPE_ELEMENT_LEVEL));
			variables.add(makeTemplateVariable(TPE_ELEMENT_ID));
			variables.add(makeTemplateVariable(TPE_ROW_NUMBER));
			variables.add(makeTemplateVariable(TPE_CELL_NUMBER));
		}
		return variables;
	}
}
