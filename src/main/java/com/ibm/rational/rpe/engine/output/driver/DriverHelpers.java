package com.ibm.rational.rpe.engine.output.driver;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.template.model.Element;
import com.ibm.rational.rpe.common.template.model.FormatInfo;

import java.util.List;

public class DriverHelpers {

	/**
	 * Parse the style format information
	 * 
	 * @param element
	 * @param format
	 * @param driver
	 * @param hint
	 */
	public static void parseFormat(OutputElementType element, Feature format, IOutputDriver driver, Object hint) {
		// A format whose only setting is "style name" sends nothing to the driver. Nested feature
		// properties are passed to the driver before the top-level properties of the format.
		if (isCustomFormatting(format) == true) {
			parseFeatures(element, format.getFeatures(), driver, hint);
			parseProperties(element, format.getProperties(), driver, hint);
		}
	}
	
	private static void parseProperties(OutputElementType element, List<Property> listProperties, IOutputDriver driver, Object hint){
		String name = null;
		for (Property property : listProperties) {
			name = property.getName().toString();
			// Properties without a value or value content are skipped rather than passed on as
			// null.
			if (name != null && property.getValue() != null && property.getValue().getContent() != null) {
				driver.handleProperty(element, name, property.getValue().getContent().toString(), hint);
			}
		}
	}
	
	/**
	 * Depth first: a feature's own properties reach the driver before those of its child features.
	 */
	private static void parseFeatures(OutputElementType element, List<Feature> list, IOutputDriver driver, Object hint) {
		// Search for individual properties
		for (Feature feature : list) {
			if (feature.getProperties().size() != 0) {
				parseProperties(element, feature.getProperties(), driver, hint);
			}
			if (feature.getFeatures().size() != 0) {
				parseFeatures(element, feature.getFeatures(), driver, hint);
			}
		}
	}

	/**
	 * Check if the format has custom formatting
	 * 
	 * @param format
	 * @return true if a property other than the style name is set
	 */
	public static boolean isCustomFormatting(Feature format) {
		// Find a property that is not the basic style
		for (Property property : format.getProperties()) {
			// Any property other than "style name", at any nesting depth, counts as custom
			// formatting.
			if (!property.getName().equals("style name"))
				return true;
		}
		for (Feature feature : format.getFeatures()) {
			if (isCustomFormatting(feature) == true)
				return true;
		}
		return false;
	}

	/**
	 * Depth-first search that returns the first element with this tag and a non-null FormatInfo. A
	 * match with a null format does not end the search, and its children are still searched.
	 * Returns null when no match is found.
	 */
	public static FormatInfo getElementFormat(List<Element> elements, String elementTag) {
		FormatInfo result = null;

		// Iterate over elements
		for (Element element : elements) {

			// Compare tag
			if (element.getTag().equals(elementTag)) {
				FormatInfo format = element.getFormatInfo();
				if (format != null) {
					return format;
				}
			}

			// Check inner elements
			if (element.getElements().size() != 0) {
				result = getElementFormat(element.getElements(), elementTag);
				if (result != null) {
					return result;
				}
			}
		}

		return result;
	}

}
