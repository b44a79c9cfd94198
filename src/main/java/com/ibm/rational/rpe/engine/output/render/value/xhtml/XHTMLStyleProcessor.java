/*
 * Converts an inline XHTML style string into a template FormatInfo for a given element type. It
 * starts from that element type's default format, held in elMap, and can first copy a parent's
 * properties. It then splits the style into name/value pairs and passes each to a transformer
 * chosen by name. Each result name is mapped to a template property name through
 * stylePropertiesMap or pairPropertiesMap, and only properties already present in the format take
 * the values.
 */
package com.ibm.rational.rpe.engine.output.render.value.xhtml;

import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.api.TemplateDefaultElementsHelper;
import com.ibm.rational.rpe.common.template.api.TemplateException;
import com.ibm.rational.rpe.common.template.model.Element;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.FeatureUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.property.XHTMLBorderRenderer;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.property.XHTMLFontTransformer;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.property.XHTMLParagraphTransformer;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.property.XHTMLTextTransformer;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class XHTMLStyleProcessor {

	/**
	 * Keys such as text-decoration-underline are not style properties themselves; they are matched
	 * against the names in transformer results and against the renamed background-color variants.
	 */
	private static Map<String, String> stylePropertiesMap = new HashMap<String, String>();

	/**
	 * Fallback table, read only when stylePropertiesMap has no entry for a result name.
	 */
	private static Map<String, String> pairPropertiesMap = new HashMap<String, String>();

	/**
	 * Default Element for each element type. It is static but assigned in the constructor, so it
	 * is filled when getInstance first creates the processor.
	 */
	private static Map<String, Element> elMap = null;

	private static XHTMLStyleProcessor styleHandler = null;

	// maps CSS style property names (and the non-standard identifiers used
	// for paired indent properties) to template property names
	static {
		pairPropertiesMap.put("hanging-indent", "hanging indent");
		
		stylePropertiesMap.put("color", "font color");
		stylePropertiesMap.put("text-background-color", "text background color");
		stylePropertiesMap.put("paragraph-background-color", "paragraph background color");
		stylePropertiesMap.put("cell-background-color", "cell background color");
		stylePropertiesMap.put("font-size", "font size");
		stylePropertiesMap.put("font-family", "font family");
		stylePropertiesMap.put("font-weight", "bold");
		stylePropertiesMap.put("font-style", "italic");
		stylePropertiesMap.put("font", "font");
		stylePropertiesMap.put("letter-spacing", "character spacing");
		stylePropertiesMap.put("text-align", "paragraph alignment");
		stylePropertiesMap.put("text-decoration-underline", "underline");
		stylePropertiesMap.put("text-decoration-overline", "overline");
		stylePropertiesMap.put("text-decoration-strikethrough", "strikethrough");
		stylePropertiesMap.put("text-indent", "first line indent");
		stylePropertiesMap.put("margin-left", "left indent");
		stylePropertiesMap.put("border-style", "all borders style");
		stylePropertiesMap.put("border-width", "all borders width");
		stylePropertiesMap.put("border-color", "all borders color");
		stylePropertiesMap.put("border-bottom-color", "bottom border color");
		stylePropertiesMap.put("border-top-color", "top border color");
		stylePropertiesMap.put("border-right-color", "right border color");
		stylePropertiesMap.put("border-left-color", "left border color");
		stylePropertiesMap.put("border-bottom-width", "bottom border width");
		stylePropertiesMap.put("border-top-width", "top border width");
		stylePropertiesMap.put("border-right-width", "right border width");
		stylePropertiesMap.put("border-left-width", "left border width");
		stylePropertiesMap.put("border-bottom-style", "bottom border style");
		stylePropertiesMap.put("border-top-style", "top border style");
		stylePropertiesMap.put("border-right-style", "right border style");
		stylePropertiesMap.put("border-left-style", "left border style");	
	}

	/**
	 * Tracks, for one populatePropertiesFromStyle call, whether the text-indent/margin-left pair
	 * has been handled; "false" means not yet. One transformer call handles both, so the second of
	 * the pair must be skipped.
	 */
	private class PairProperties {
		private Map<String, String> indentPairPropertiesMapHandling = new HashMap<String, String>();

		public PairProperties() {
			indentPairPropertiesMapHandling.put("text-indent", "false");
			indentPairPropertiesMapHandling.put("margin-left", "false");
		}

	}

	/**
	 * If the defaults cannot be loaded, the TemplateException is logged and elMap keeps whatever
	 * value it had.
	 */
	private XHTMLStyleProcessor() {
		try {
			elMap = new TemplateDefaultElementsHelper().getMap();
		} catch (TemplateException e) {
			RPELog.getInstance().logMessage("3029", null, e,
					Messages.getInstance());
		}
	}

	/**
	 * The instance is created on the first call and the same one is returned afterwards.
	 */
	public static XHTMLStyleProcessor getInstance() {
		if (styleHandler == null) {
			styleHandler = new XHTMLStyleProcessor();
		}
		return styleHandler;

	}

	/**
	 * elementType must be a key of elMap. Parent properties are copied before the style is
	 * applied, so style values override inherited ones for the properties the style sets. The
	 * result is the return of copyFormatInfo, not the default element's format itself.
	 */
	public FormatInfo processXHTMLStyle(String elementType, String style,
			FormatInfo parentFormatInfo) 
	{
				
		FormatInfo elementFormatInfo = elMap.get(elementType).getFormatInfo().copyFormatInfo();
						
		Map<String, String> styleProperties = getStyleProperties(style);
		if (parentFormatInfo != null) {
			FeatureUtils.copyFromParent(elementFormatInfo,
					parentFormatInfo); // copy properties from parent
		}
		populatePropertiesFromStyle(elementFormatInfo, styleProperties);

		return elementFormatInfo;
	}

	/**
	 * Splits on ';' and then at the first ':' of each part, trimming both sides. Example: "color:
	 * red; ;font-size:10pt; x" gives {color=red, font-size=10pt}, because the blank part and "x"
	 * have no colon and are dropped. A repeated name keeps its last value, and "a:b:c" gives
	 * a=b:c.
	 */
	private Map<String, String> getStyleProperties(String style) {
		Map<String, String> propMap = new HashMap<String, String>();
		StringTokenizer st = new StringTokenizer(style, ";");
		while (st.hasMoreTokens()) {
			String property = st.nextToken().trim();
			int index = property.indexOf(":");
			if (index != -1) {
				String key = property.substring(0, index).trim();
				String value = property.substring(index + 1).trim();
				propMap.put(key, value);
			}
		}

		return propMap;
	}

	/**
	 * Keys are visited in HashMap order, which need not match their order in the style string.
	 */
	private void populatePropertiesFromStyle(
			FormatInfo elementFi, Map<String, String> styleProperties) 
	{
		PairProperties pairProperties = new PairProperties();
		for (String styleProp : styleProperties.keySet())
		{
			String propValue = styleProperties.get(styleProp);
			IStylePropertyTransformer propRender = getStyleRenderer(styleProp);
			if (propRender != null) 
			{
				boolean isPairProperty = false;
				boolean indentPairPropertyMustBeHandled = false;
				// Only text-indent and margin-left have entries here, so every other property gets
				// null and is always transformed.
				String indentPairPropertyValue = pairProperties.indentPairPropertiesMapHandling
						.get(styleProp);
				// Check if style property must be handled
				if (indentPairPropertyValue != null)
				{
					isPairProperty = true;
					if (indentPairPropertyValue.equals("false")) {
						indentPairPropertyMustBeHandled = true;
					}
				}

				// Example with both text-indent and margin-left in the style: the first one met is
				// still "false", so its transformer runs with the whole style map. The block below
				// then marks both "true", so the second one is skipped when it is met.
				if ((!isPairProperty)
						|| (isPairProperty && indentPairPropertyMustBeHandled)) {
					Map<String, String> resultMap = propRender.transform(
							styleProp, propValue, styleProperties);
					for (Map.Entry<String, String> entry : resultMap.entrySet())
					{
						String xhtmlPropertyName = entry.getKey();
						
						// A generic background-color result is renamed after the background
						// property the element's format has. The checks run text, then paragraph,
						// then cell, so if several exist the last one found wins. If none exists,
						// the name stays unmapped and the value is skipped.
						if (xhtmlPropertyName.equals("background-color"))
						{
							Property colorProp = PropertyUtils.findPropertyDeep(elementFi, "text background color");
							if (colorProp != null)							
							{
								xhtmlPropertyName = "text-background-color";
							}
							colorProp = PropertyUtils.findPropertyDeep(elementFi, "paragraph background color");
							if (colorProp != null)							
							{
								xhtmlPropertyName = "paragraph-background-color";
							}
							colorProp = PropertyUtils.findPropertyDeep(elementFi, "cell background color");
							if (colorProp != null)							
							{
								xhtmlPropertyName = "cell-background-color";
							}
						}
						String templatePropertyValue = entry.getValue();
						String templatePropertyName = stylePropertiesMap
								.get(xhtmlPropertyName);
						if (templatePropertyName == null) {
							templatePropertyName = pairPropertiesMap
									.get(xhtmlPropertyName);
							if (templatePropertyName == null) {
								// If no Association between style property and
								// template property is found
								// Skip this property and go on with the others
								continue;
							}
						}
						// Properties absent from the element's format are ignored, not added, so
						// the element defaults decide which style values can take effect.
						Property fiProperty = PropertyUtils.findPropertyDeep(
								elementFi, templatePropertyName);
						if (fiProperty != null)
						{
							fiProperty
									.setValue(new Value("", templatePropertyValue));
							if (isPairProperty)
							{
								// This may add result names other than the two indent keys; those
								// entries are only touched by the loop below.
								pairProperties.indentPairPropertiesMapHandling
										.put(xhtmlPropertyName, "true");
							}
						}
					}
				}
                // mark all indent pair properties as handled
				if (indentPairPropertyMustBeHandled) 
				{
					// This runs even if no result was applied, so the pair is never transformed
					// twice in one call.
					for (Map.Entry<String, String> entry : pairProperties.indentPairPropertiesMapHandling
							.entrySet()) 
					{
						entry.setValue("true");
					}
				}
			}
		}
	}

	/**
	 * Names are matched case-insensitively, and a new transformer is returned on each call. Any
	 * other name, such as padding or hanging-indent, gives null, and populatePropertiesFromStyle
	 * then skips that property.
	 */
	private IStylePropertyTransformer getStyleRenderer(String propName) {
		if (propName.equalsIgnoreCase("font")
				|| propName.equalsIgnoreCase("font-family")
				|| propName.equalsIgnoreCase("font-size")
				|| propName.equalsIgnoreCase("font-weight")
				|| propName.equalsIgnoreCase("font-style")) {
			return new XHTMLFontTransformer();
		} else if (propName.equalsIgnoreCase("border")
				|| propName.equalsIgnoreCase("border-width")
				|| propName.equalsIgnoreCase("border-color")
				|| propName.equalsIgnoreCase("border-style")
				|| propName.equalsIgnoreCase("border-bottom")
				|| propName.equalsIgnoreCase("border-bottom-color")
				|| propName.equalsIgnoreCase("border-bottom-style")
				|| propName.equalsIgnoreCase("border-bottom-width")
				|| propName.equalsIgnoreCase("border-top")
				|| propName.equalsIgnoreCase("border-top-color")
				|| propName.equalsIgnoreCase("border-top-style")
				|| propName.equalsIgnoreCase("border-top-width")
				|| propName.equalsIgnoreCase("border-left")
				|| propName.equalsIgnoreCase("border-left-color")
				|| propName.equalsIgnoreCase("border-left-style")
				|| propName.equalsIgnoreCase("border-left-width")
				|| propName.equalsIgnoreCase("border-right")
				|| propName.equalsIgnoreCase("border-right-color")
				|| propName.equalsIgnoreCase("border-right-style")
				|| propName.equalsIgnoreCase("border-right-width")) {
			return new XHTMLBorderRenderer();
		} else if (propName.equalsIgnoreCase("color")
				|| propName.equalsIgnoreCase("background-color")
				|| propName.equalsIgnoreCase("letter-spacing")
				|| propName.equalsIgnoreCase("text-align")
				|| propName.equalsIgnoreCase("text-decoration")) {
			return new XHTMLTextTransformer();
		} else if (propName.equalsIgnoreCase("text-indent")
				|| propName.equalsIgnoreCase("margin-left")) {
			return new XHTMLParagraphTransformer();
		} else {
			return null;
		}

	}

}
