/*
 * Stand-in for the TAU modelling tool's Java API (com.telelogic.tau, part of the TAU host program,
 * not available here), written from the calls that the engine's TAU load driver makes.
 */
package com.telelogic.tau;

/**
 * An element of a model.
 */
public interface ITtdEntity {

	String getMetaClassName();

	/**
	 * @return the owning entity, <code>null</code> for the model
	 */
	ITtdEntity getOwner();

	boolean isKindOf(String metaClassName);

	/**
	 * @return the value at the given index of the named attribute, <code>null</code> if unset
	 */
	Object getValue(String name, int index) throws APIError;

	boolean hasAppliedStereotype(String stereotypeName, boolean inherited);

	/**
	 * @param selector <code>'Stereotype' (. 'TaggedValue' .)</code>
	 * @return the tagged value, <code>null</code> if the entity has none of that name
	 */
	ITtdEntity getTaggedValue(String selector, boolean inherited) throws APIError;

	/**
	 * @return the textual (TAU syntax) form of the entity
	 */
	String unparse() throws APIError;

	String getDescriptiveName();
}
