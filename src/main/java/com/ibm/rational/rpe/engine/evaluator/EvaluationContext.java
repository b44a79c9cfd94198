package com.ibm.rational.rpe.engine.evaluator;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.template.model.TemplateVariable;
import com.ibm.rational.rpe.engine.data.model.Entity;

import java.util.HashMap;
import java.util.List;

/**
 * Represents the environment in which data evaluation takes place. It manages
 * the currently available entities and is responsible for retrieving specific
 * elements.
 */
public class EvaluationContext {
	/**
	 * Entities keyed by ID. setContext with an existing ID replaces the entity.
	 */
	private HashMap<String, Entity> context = new HashMap<String, Entity>();
	
	private HashMap<String, String> variables = new HashMap<String, String>();
	
	// this is only for template variables to be maped to their value.
	private HashMap<String, Value> assignments = new HashMap<String, Value>();

	private List<TemplateVariable> templateVariables = null;
		
	private HashMap<String, Feature> sourceContext = new HashMap<String, Feature>();
	
	/**
	 * Returns the live map. Because copyOf shares it, it is also the map of every copy.
	 */
	public HashMap<String, Feature>  getSourceContext(){
		return sourceContext;
	}

	public void setSourceContext(String id, Feature sourceContext) {
		this.sourceContext.put(id, sourceContext);
	}

	/**
	 * context, variables and assignments go into new maps, so puts on the copy don't reach this
	 * context. The stored entries themselves are not duplicated.
	 */
	public EvaluationContext copyOf() {
		EvaluationContext result = new EvaluationContext();
		result.context = new HashMap<String, Entity>();
		result.context.putAll(this.context);
		
		result.variables = new HashMap<String, String>();
		result.variables.putAll(this.variables);
		
		result.assignments = new HashMap<String, Value>();
		result.assignments.putAll(this.assignments);
		
		// The same list instance is shared with the copy.
		result.templateVariables = this.getTemplateVariables();

		// the source context map is shared, not copied
		result.sourceContext = this.sourceContext;
		
		return result;
	}
	
	public Entity getEntity(String id) {
		return this.context.get(id);
	}
	
	public void setContext(String id, Entity data) {
		this.context.put(id, data);
	}
	
	public String getVariable(String id) {
		return this.variables.get(id);
	}

	public void setVariable(String id, String value) {
		this.variables.put(id, value);
	}

	// ---------------------------------------------------------------------------
	/**
	 * Stores the value assigned to the variable identified by 'id'.
	 * 
	 * @param id
	 * @param value
	 */
		public void setAssignment(String id, Value value) {
		this.assignments.put(id, value);
	}
	
	/**
	 * It returns Value of the variable identified by 'id'.
	 */
	public Value getAssignment(String id) {
		return this.assignments.get(id);
	}
	
	/**
	 * Clears first, so if putAll fails (for example on a null map), the context is left with no
	 * assignments. Later changes to the given map are not seen here.
	 */
	public void copyAssignments(HashMap<String, Value> assignments){
		this.assignments.clear();
		this.assignments.putAll(assignments); 
	}

	public int variablesCount() {
		return variables.size();
	}
	public int assignmentsCount() {
		return assignments.size();
	}

	public List<TemplateVariable> getTemplateVariables() {
		return templateVariables;
	}

	public void setTemplateVariables(List<TemplateVariable> templateVariables) {
		this.templateVariables = templateVariables;
	} 
}
