package com.ibm.rational.rpe.engine.data.model;

import java.util.ArrayList;
import java.util.List;

import com.ibm.rational.rpe.common.data.Property;

/**
 * One data record read by a load driver: an ordered list of properties
 * (attributes, referenced child values and "_value" for the text content).
 */
public class Entity {

	private List<Property> properties = new ArrayList<Property>();

	/**
	 * Adds a property after the existing ones.
	 * 
	 * @param property the property to add
	 */
	public void addProperty(Property property) {
		properties.add(property);
	}

	/**
	 * @return the properties, in the order they were added
	 */
	public List<Property> getProperties() {
		// The stored list itself is returned, so changes made through it change this entity. Order
		// is the order of addProperty.
		return properties;
	}
}
