package com.ibm.rational.rpe.common.data;

/**
 * Named and typed property holding a value, with the flags used by the user
 * interface (editable, visible, required).
 */
public class Property
{
	private String name = null;
	private String type = null;
	private Value value = null;
	/**
	 * By default a property is editable and visible but not required, and no constructor changes
	 * that.
	 */
	private boolean editable = true;
	private boolean visible = true;
	private boolean required = false;

	public Property()
	{
	}

	/**
	 * @param name the property name
	 * @param value the property value
	 */
	public Property(String name, Value value)
	{
		this.name = name;
		this.value = value;
	}

	/**
	 * @param name the property name
	 * @param type the property type
	 * @param value the property value
	 */
	public Property(String name, String type, Value value)
	{
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public Value getValue()
	{
		return value;
	}

	public void setValue(Value value)
	{
		this.value = value;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	/**
	 * @return a deep copy of this property
	 */
	public Property copyProperty()
	{
		// A null value stays null and is not copied. The copy gets the same name and type strings
		// and all three flags.
		Property copy = new Property(name, type, value == null ? null : value.copyValue());
		copy.setEditable(editable);
		copy.setVisible(visible);
		copy.setRequired(required);
		return copy;
	}
}
