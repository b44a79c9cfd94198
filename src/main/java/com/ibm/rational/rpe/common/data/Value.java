package com.ibm.rational.rpe.common.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Value tree: a tag (value kind or XHTML tag), the raw string, a content that
 * defaults to the raw string (an expression for properties of type
 * "expression"), attributes and child values.
 */
public class Value
{
	private String tag = null;
	private String rawValue = null;
	private Object content = null;
	private List<Property> attributes = new ArrayList<Property>();
	private List<Value> values = new ArrayList<Value>();

	public Value()
	{
	}

	/**
	 * @param tag the value tag
	 * @param rawValue the raw value, also the content
	 */
	public Value(String tag, String rawValue)
	{
		this.tag = tag;
		this.rawValue = rawValue;
		// Content starts as the raw string. A parser may later replace it through setContent, for
		// example with an expression.
		this.content = rawValue;
	}

	public String getTag()
	{
		return tag;
	}

	/**
	 * @return the raw value; when none was given, the text of the content or
	 *         else the joined raw values of the child values (empty if none)
	 */
	public String getRawValue()
	{
		// Order: raw value, then content text, then the joined child raw values. With no raw value
		// and no content, children "ab" and "c" give "abc", and no children give "".
		if (rawValue != null)
		{
			return rawValue;
		}
		if (content != null)
		{
			// An expression content gives its toString, for example "req/title" for a data
			// expression.
			return content.toString();
		}
		StringBuilder text = new StringBuilder();
		for (Value value : values)
		{
			String raw = value.getRawValue();
			// content.toString() can return null (a TextExpression with null text), so a child may
			// yield null and is guarded here.
			text.append(raw == null ? "" : raw); //$NON-NLS-1$
		}
		return text.toString();
	}

	public Object getContent()
	{
		return content;
	}

	public void setContent(Object content)
	{
		this.content = content;
	}

	public List<Property> getAttributes()
	{
		return attributes;
	}

	public void addAttribute(Property attribute)
	{
		attributes.add(attribute);
	}

	public List<Value> getValues()
	{
		return values;
	}

	public void addValue(Value value)
	{
		values.add(value);
	}

	/**
	 * @return a deep copy of this value; the content is shared
	 */
	public Value copyValue()
	{
		Value copy = new Value(tag, rawValue);
		// The constructor sets content to the raw value, so the real content is set afterwards. It
		// is the same object, not a copy.
		copy.setContent(content);
		for (Property attribute : attributes)
		{
			copy.addAttribute(attribute.copyProperty());
		}
		for (Value value : values)
		{
			copy.addValue(value.copyValue());
		}
		return copy;
	}
}
