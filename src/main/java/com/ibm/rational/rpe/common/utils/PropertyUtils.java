package com.ibm.rational.rpe.common.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;

/**
 * Queries and changes on the properties of feature trees.
 */
public final class PropertyUtils
{
	private PropertyUtils()
	{
	}

	/**
	 * @param name the property name
	 * @param valueTag the tag of the value
	 * @param raw the raw value
	 * @return a new property holding a new value
	 */
	public static Property makeProperty(String name, String valueTag, String raw)
	{
		return new Property(name, new Value(valueTag, raw));
	}

	/**
	 * @param property the property, may be null
	 * @return a deep copy of the property (name, type, flags and value)
	 */
	public static Property clone(Property property)
	{
		// A null property gives null instead of a copy.
		return property == null ? null : property.copyProperty();
	}

	/**
	 * @param properties the properties searched
	 * @param name the property name
	 * @return the first property of the name, or null
	 */
	public static Property findProperty(List<Property> properties, String name)
	{
		for (Property property : properties)
		{
			// A property with a null name never matches.
			if (name.equals(property.getName()))
			{
				return property;
			}
		}
		return null;
	}

	/**
	 * @param feature the feature whose own properties are searched
	 * @param name the property name
	 * @return the first property of the name, or null
	 */
	public static Property findProperty(Feature feature, String name)
	{
		return findProperty(feature.getProperties(), name);
	}

	/**
	 * @param feature the feature searched with all its sub features, may be null
	 * @param name the property name
	 * @return the first property of the name, depth first, or null
	 */
	public static Property findPropertyDeep(Feature feature, String name)
	{
		if (feature == null)
		{
			return null;
		}
		Property found = findProperty(feature, name);
		// The feature's own properties are searched before its sub features. The loop stops at the
		// first match.
		for (Iterator<Feature> it = feature.getFeatures().iterator(); found == null && it.hasNext();)
		{
			found = findPropertyDeep(it.next(), name);
		}
		return found;
	}

	/**
	 * @param feature the feature whose own properties are searched
	 * @param name the property name
	 * @return all properties of the name, in order
	 */
	public static List<Property> findPropertiesByName(Feature feature, String name)
	{
		return findProperties(feature, name, false);
	}

	/**
	 * @param feature the feature whose own properties are searched
	 * @param type the property type, such as "expression"
	 * @return all properties of the type, in order
	 */
	public static List<Property> findPropertiesByType(Feature feature, String type)
	{
		return findProperties(feature, type, true);
	}

	private static List<Property> findProperties(Feature feature, String text, boolean byType)
	{
		List<Property> found = new ArrayList<Property>();
		for (Property property : feature.getProperties())
		{
			// byType chooses whether the type or the name is compared.
			if (text.equals(byType ? property.getType() : property.getName()))
			{
				found.add(property);
			}
		}
		return found;
	}

	/**
	 * sets the value of every property of the name in the feature and its sub
	 * features; adds the property to the feature when there is none
	 * @param feature the feature
	 * @param name the property name
	 * @param value the value
	 */
	public static void setProperty(Feature feature, String name, Value value)
	{
		// The property is added to the top feature only when no property of the name exists
		// anywhere below it.
		if (!setDeep(feature, name, value))
		{
			feature.addProperty(new Property(name, value));
		}
	}

	/**
	 * removes every property of the name from the feature and its sub features
	 * @param feature the feature
	 * @param name the property name
	 */
	public static void removeProperty(Feature feature, String name)
	{
		// Removing through the iterator avoids ConcurrentModificationException while the list is
		// walked.
		for (Iterator<Property> it = feature.getProperties().iterator(); it.hasNext();)
		{
			if (name.equals(it.next().getName()))
			{
				it.remove();
			}
		}
		for (Feature child : feature.getFeatures())
		{
			removeProperty(child, name);
		}
	}

	private static boolean setDeep(Feature feature, String name, Value value)
	{
		boolean found = false;
		for (Property property : feature.getProperties())
		{
			if (name.equals(property.getName()))
			{
				property.setValue(value);
				found = true;
			}
		}
		for (Feature child : feature.getFeatures())
		{
			// |= rather than || so the recursion reaches every child even after a match.
			found |= setDeep(child, name, value);
		}
		return found;
	}
}
