package com.ibm.rational.rpe.common.template.model;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Value;

/**
 * Variable of a template: its declaration (name, description, type, access,
 * default value) and its current value, which starts as the default value.
 */
public class TemplateVariable
{
	private String name = null;
	/**
	 * Description, type and access are only stored by this class. They have no getters here.
	 */
	private String description = null;
	private Value type = null;
	private Value access = null;
	/**
	 * The default starts as an empty value, while the current value stays null until
	 * setDefaultValue is called.
	 */
	private Value defaultValue = new Value("", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private Value value = null;
	private Feature definition = new Feature();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setType(Value type)
	{
		this.type = type;
	}

	public void setAccess(Value access)
	{
		this.access = access;
	}

	/**
	 * @return the default value, never null for a loaded variable
	 */
	public Value getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * sets the default value, which also becomes the current value
	 * @param defaultValue the default value
	 */
	public void setDefaultValue(Value defaultValue)
	{
		this.defaultValue = defaultValue;
		// The same object becomes the current value. A later setValue replaces only the current
		// value and leaves the default alone.
		this.value = defaultValue;
	}

	public Value getValue()
	{
		return value;
	}

	public void setValue(Value value)
	{
		this.value = value;
	}

	/**
	 * @return the declaration properties (all but the default value), as they
	 *         are copied into a document specification
	 */
	public Feature getDefinition()
	{
		return definition;
	}

	public void setDefinition(Feature definition)
	{
		this.definition = definition;
	}
}
