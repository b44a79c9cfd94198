package com.ibm.rational.rpe.common.utils;

import java.util.ArrayList;
import java.util.List;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;

/**
 * Queries on feature trees.
 */
public final class FeatureUtils
{
	private static final String PATH_SEPARATOR = "->"; //$NON-NLS-1$

	private FeatureUtils()
	{
	}

	/**
	 * finds the features at the end of a tag path such as
	 * <code>Config-&gt;Load-&gt;Registered Input Drivers-&gt;Input Driver</code>,
	 * whose first tag is the tag of the root itself, along every branch
	 * @param root the feature the path starts at
	 * @param path the tags separated by "-&gt;"
	 * @return the features found, in document order; empty if none
	 */
	public static List<Feature> findFeatures(Feature root, String path)
	{
		List<Feature> found = new ArrayList<Feature>();
		// split takes a regular expression, but "->" has no special characters, so it splits
		// literally.
		String[] tags = path.split(PATH_SEPARATOR);
		// The first tag must be the root's own tag, or nothing is found.
		if (root == null || !tags[0].equals(root.getTag()))
		{
			return found;
		}
		found.add(root);
		for (int i = 1; i < tags.length; i++)
		{
			// Each step replaces the set with the matching children of all current features. Two
			// Load features with one Input Driver each give two results.
			List<Feature> next = new ArrayList<Feature>();
			for (Feature feature : found)
			{
				for (Feature child : feature.getFeatures())
				{
					if (tags[i].equals(child.getTag()))
					{
						next.add(child);
					}
				}
			}
			found = next;
		}
		return found;
	}

	/**
	 * @param root the feature searched below
	 * @param tag the tag
	 * @return the first feature below the root (depth first) with the tag, or null
	 */
	public static Feature findFeature(Feature root, String tag)
	{
		// The root itself is never matched. A child's subtree is searched before the child's next
		// sibling.
		for (Feature child : root.getFeatures())
		{
			if (tag.equals(child.getTag()))
			{
				return child;
			}
			Feature found = findFeature(child, tag);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/**
	 * @param f1 a feature, may be null
	 * @param f2 a feature, may be null
	 * @return true when both have the same tag, the same properties (names and
	 *         raw values, in order) and equal sub features, in order
	 */
	public static boolean compare(Feature f1, Feature f2)
	{
		if (f1 == null || f2 == null)
		{
			// Two nulls are equal, but null and a feature are not.
			return f1 == f2;
		}
		// Sizes are checked first so the indexed loops below stay in range.
		if (!equal(f1.getTag(), f2.getTag()) || f1.getProperties().size() != f2.getProperties().size()
				|| f1.getFeatures().size() != f2.getFeatures().size())
		{
			return false;
		}
		for (int i = 0; i < f1.getProperties().size(); i++)
		{
			Property p1 = f1.getProperties().get(i);
			Property p2 = f2.getProperties().get(i);
			// Properties are compared by position, so the same properties in another order are not
			// equal. The property type is not compared.
			if (!equal(p1.getName(), p2.getName()) || !equal(rawValue(p1), rawValue(p2)))
			{
				return false;
			}
		}
		for (int i = 0; i < f1.getFeatures().size(); i++)
		{
			if (!compare(f1.getFeatures().get(i), f2.getFeatures().get(i)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * style inheritance: gives the child the properties and sub features of the
	 * parent that it does not define (absent, or without a value or with an
	 * empty one); sub features of the same tag are merged the same way
	 * @param child the feature completed
	 * @param parent the feature inherited from
	 */
	public static void copyFromParent(Feature child, Feature parent)
	{
		for (Property parentProp : parent.getProperties())
		{
			Property childProp = PropertyUtils.findProperty(child, parentProp.getName());
			if (childProp == null)
			{
				child.addProperty(parentProp.copyProperty());
			}
			else if ((childProp.getValue() == null || rawValue(childProp) == null || rawValue(childProp).length() == 0)
					&& parentProp.getValue() != null)
			{
				childProp.setValue(parentProp.getValue().copyValue());
			}
		}
		for (Feature parentFeature : parent.getFeatures())
		{
			Feature childFeature = null;
			// Only the first child feature with the tag is merged. Later ones with the same tag
			// are left as they are.
			for (Feature feature : child.getFeatures())
			{
				if (equal(feature.getTag(), parentFeature.getTag()))
				{
					childFeature = feature;
					break;
				}
			}
			if (childFeature == null)
			{
				child.addFeature(parentFeature.copyFeature());
			}
			else
			{
				// A sub feature the child already has is merged recursively instead of being
				// replaced.
				copyFromParent(childFeature, parentFeature);
			}
		}
	}

	private static String rawValue(Property prop)
	{
		Value value = prop.getValue();
		return value == null ? null : value.getRawValue();
	}

	private static boolean equal(String s1, String s2)
	{
		return s1 == null ? s2 == null : s1.equals(s2);
	}
}
