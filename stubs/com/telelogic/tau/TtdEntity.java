/*
 * Stand-in for the TAU modelling tool's Java API (com.telelogic.tau, part of the TAU host program,
 * not available here), written from the calls that the engine's TAU load driver makes.
 */
package com.telelogic.tau;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An entity read from a model file: metaclass, attribute values, owned entities, applied
 * stereotypes with their tagged values, and its text (the TAU syntax form given by unparse()).
 */
class TtdEntity implements ITtdEntity {

	private static final Pattern TAGGED_VALUE_SELECTOR = Pattern
			.compile("\\s*'([^']*)'\\s*\\(\\.\\s*'([^']*)'\\s*\\.\\)\\s*"); //$NON-NLS-1$

	final String metaClass;
	final TtdEntity owner;
	final Map<String, String> values = new LinkedHashMap<String, String>();
	final List<TtdEntity> children = new ArrayList<TtdEntity>();
	/** applied stereotype name -> tagged value name -> tagged value */
	final Map<String, Map<String, TtdEntity>> stereotypes = new LinkedHashMap<String, Map<String, TtdEntity>>();
	String guid = null;
	String text = ""; //$NON-NLS-1$

	TtdEntity(String metaClass, TtdEntity owner) {
		this.metaClass = metaClass;
		this.owner = owner;
	}

	public String getMetaClassName() {
		return metaClass;
	}

	public ITtdEntity getOwner() {
		return owner;
	}

	public boolean isKindOf(String metaClassName) {
		// Only the exact metaclass counts here, unlike TAU, where a metaclass derived from the
		// named one counts too.
		return metaClass.equals(metaClassName);
	}

	public Object getValue(String name, int index) throws APIError {
		if (index != 0) {
			throw new APIError("Attribute " + name + " has no value at index " + index); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return values.get(name);
	}

	public boolean hasAppliedStereotype(String stereotypeName, boolean inherited) {
		// The inherited flag is ignored here.
		return stereotypes.containsKey(stereotypeName);
	}

	public ITtdEntity getTaggedValue(String selector, boolean inherited) throws APIError {
		Matcher m = TAGGED_VALUE_SELECTOR.matcher(selector);
		if (!m.matches()) {
			throw new APIError("Not a tagged value selector: " + selector); //$NON-NLS-1$
		}
		Map<String, TtdEntity> tagged = stereotypes.get(m.group(1));
		return tagged == null ? null : tagged.get(m.group(2));
	}

	public String unparse() throws APIError {
		return text;
	}

	/**
	 * @return this entity or the first entity it owns (depth first) that passes the test, <code>null</code> if none
	 */
	TtdEntity find(Predicate<TtdEntity> test) {
		if (test.test(this)) {
			return this;
		}
		for (TtdEntity child : children) {
			TtdEntity found = child.find(test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public String getDescriptiveName() {
		String name = values.get("Name"); //$NON-NLS-1$
		return name == null ? metaClass : metaClass + " '" + name + "'"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
