/*
 * Stand-in for the TAU modelling tool's Java API (com.telelogic.tau, part of the TAU host program,
 * not available here), written from the calls that the engine's TAU load driver makes.
 *
 * Query syntax of the stand-in's query agent (the real agent evaluates TAU query expressions):
 *
 *   query  := [ step { "/" step } ]            ("/" inside double quotes does not split)
 *   step   := [ head ] { ".select( IsKindOf(\"T\"))" }
 *   head   := "*"                      the owned entities of the current entities
 *           | MetaClass                the owned entities of that metaclass (e.g. Package, Class)
 *           | "@appliedStereotype"     the Stereotype entities applied to the current entities
 *           | Attr "==" "\"text\""     keeps the current entities whose attribute has that value
 *           | Attr "!=" "\"text\""     keeps the current entities whose attribute has another value
 *   .select( IsKindOf("T"))            keeps the current entities of metaclass T
 *
 * The current entities start as the context entity. When the first step starts with no head, or
 * with a filter ("==", "!="), it applies to the owned entities of the context, so an empty query
 * gives the owned entities of the context.
 * Examples: "Package", "Class.select( IsKindOf(\"Class\"))/visibility==\"VkPublic\"",
 * "@appliedStereotype/Attribute", "Name==\"Shapes\"".
 */
package com.telelogic.tau;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Evaluates the query agent's queries on a model read from a model file.
 */
final class TtdQuery {

	private static final Pattern SELECT = Pattern
			.compile("\\.select\\(\\s*IsKindOf\\(\\s*\"([^\"]*)\"\\s*\\)\\s*\\)"); //$NON-NLS-1$
	private static final Pattern FILTER = Pattern.compile("(\\w+)\\s*(==|!=)\\s*\"([^\"]*)\""); //$NON-NLS-1$
	private static final Pattern META_CLASS = Pattern.compile("[A-Za-z_]\\w*"); //$NON-NLS-1$
	private static final String APPLIED_STEREOTYPE = "@appliedStereotype"; //$NON-NLS-1$

	private TtdQuery() {
	}

	/**
	 * @return the entities the query selects from the context
	 */
	static List<TtdEntity> evaluate(TtdEntity context, String query) throws APIError {
		Collection<TtdEntity> current = new ArrayList<TtdEntity>();
		current.add(context);
		List<String> steps = split(query);
		for (int i = 0; i < steps.size(); i++) {
			String step = steps.get(i);
			List<String> kinds = new ArrayList<String>();
			Matcher select = SELECT.matcher(step);
			while (select.find()) {
				kinds.add(select.group(1));
			}
			String head = select.replaceAll("").trim(); //$NON-NLS-1$
			Matcher filter = FILTER.matcher(head);
			boolean isFilter = filter.matches();
			if (i == 0 && (head.length() == 0 || isFilter)) {
				current = owned(current, null);
			}
			if (isFilter) {
				boolean equal = filter.group(2).equals("=="); //$NON-NLS-1$
				Collection<TtdEntity> kept = new ArrayList<TtdEntity>();
				for (TtdEntity entity : current) {
					if (filter.group(3).equals(entity.values.get(filter.group(1))) == equal) {
						kept.add(entity);
					}
				}
				current = kept;
			}
			else if (head.equals("*")) { //$NON-NLS-1$
				current = owned(current, null);
			}
			else if (head.equals(APPLIED_STEREOTYPE)) {
				current = appliedStereotypes(current, context);
			}
			else if (META_CLASS.matcher(head).matches()) {
				current = owned(current, head);
			}
			else if (head.length() != 0) {
				// Only the subset of syntax described at the top of this file is parsed here.
				// Anything else throws, although the real agent evaluates full TAU query
				// expressions.
				throw new APIError("Query syntax error at '" + step + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			for (String kind : kinds) {
				Collection<TtdEntity> kept = new ArrayList<TtdEntity>();
				for (TtdEntity entity : current) {
					if (entity.isKindOf(kind)) {
						kept.add(entity);
					}
				}
				current = kept;
			}
		}
		return new ArrayList<TtdEntity>(current);
	}

	private static Collection<TtdEntity> owned(Collection<TtdEntity> entities, String metaClass) {
		Collection<TtdEntity> result = new ArrayList<TtdEntity>();
		for (TtdEntity entity : entities) {
			for (TtdEntity child : entity.children) {
				if (metaClass == null || child.isKindOf(metaClass)) {
					result.add(child);
				}
			}
		}
		return result;
	}

	private static Collection<TtdEntity> appliedStereotypes(Collection<TtdEntity> entities, TtdEntity context) {
		TtdEntity root = context;
		while (root.owner != null) {
			root = root.owner;
		}
		Collection<TtdEntity> result = new LinkedHashSet<TtdEntity>();
		for (TtdEntity entity : entities) {
			for (String name : entity.stereotypes.keySet()) {
				TtdEntity stereotype = TtdModelAccess.findStereotype(root, name);
				if (stereotype != null) {
					result.add(stereotype);
				}
			}
		}
		return result;
	}

	private static List<String> split(String query) {
		List<String> steps = new ArrayList<String>();
		if (query.trim().length() == 0) {
			steps.add(""); //$NON-NLS-1$
			return steps;
		}
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < query.length(); i++) {
			char c = query.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			}
			else if (c == '/' && !quoted) {
				steps.add(query.substring(start, i));
				start = i + 1;
			}
		}
		steps.add(query.substring(start));
		return steps;
	}
}
