package com.ibm.rational.rpe.common.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic tagged tree node: a tag, an id, ordered properties and ordered child
 * features. It is the in-memory form of the configuration, the document
 * specification, the template and the format information.
 */
public class Feature
{
	private String id = null;
	private String tag = null;
	private List<Property> properties = new ArrayList<Property>();
	private List<Feature> features = new ArrayList<Feature>();

	public Feature()
	{
	}

	/**
	 * @param id the feature id
	 * @param tag the feature tag
	 */
	public Feature(String id, String tag)
	{
		this.id = id;
		this.tag = tag;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	/**
	 * Returns the live list, so changes made through it change this feature.
	 */
	public List<Property> getProperties()
	{
		return properties;
	}

	/**
	 * Returns the live list, so changes made through it change this feature.
	 */
	public List<Feature> getFeatures()
	{
		return features;
	}

	public void addProperty(Property property)
	{
		properties.add(property);
	}

	/**
	 * inserts a property after another one, or at the end if the anchor is not
	 * a property of this feature
	 * @param property the property to add
	 * @param anchor the property after which it is added, may be null
	 */
	public void addPropertyAfter(Property property, Property anchor)
	{
		// A null anchor, or one not in the list, gives -1 and the property goes last. indexOf uses
		// equals, which Property does not override, so the anchor must be the same instance.
		int index = anchor == null ? -1 : properties.indexOf(anchor);
		if (index < 0)
		{
			properties.add(property);
		}
		else
		{
			properties.add(index + 1, property);
		}
	}

	public void addFeature(Feature feature)
	{
		features.add(feature);
	}

	/**
	 * @return a deep copy of this feature
	 */
	public Feature copyFeature()
	{
		Feature copy = new Feature(id, tag);
		copyInto(copy);
		return copy;
	}

	/**
	 * copies the properties and the sub features of this feature into another
	 * @param copy the target feature
	 */
	protected void copyInto(Feature copy)
	{
		// Id and tag are set again, so a target made with the no-argument constructor ends up with
		// them too.
		copy.setId(id);
		copy.setTag(tag);
		for (Property property : properties)
		{
			// Properties and sub features are copied one by one, in order. A value's content
			// object stays shared (see Value.copyValue).
			copy.addProperty(property.copyProperty());
		}
		for (Feature feature : features)
		{
			copy.addFeature(feature.copyFeature());
		}
	}
}
