package com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.property;

import com.ibm.rational.rpe.engine.output.render.value.xhtml.IStylePropertyTransformer;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value.XHTMLBorderWidthTransformer;

import java.util.HashMap;
import java.util.Map;

/**
 * Transforms the pair of CSS properties text-indent and margin-left (the style
 * processor calls it once for both). A negative text-indent is a hanging indent.
 */
public class XHTMLParagraphTransformer implements IStylePropertyTransformer
{
	private static final String TEXT_INDENT = "text-indent"; //$NON-NLS-1$
	private static final String MARGIN_LEFT = "margin-left"; //$NON-NLS-1$

	/**
	 * @see IStylePropertyTransformer#transform(String, String, Map)
	 */
	public Map<String, String> transform(String propName, String propValue, Map<String, String> styleProperties)
	{
		Map<String, String> result = new HashMap<String, String>();
		String name = propName.trim().toLowerCase();
		// The property being transformed comes from propValue and the other from styleProperties,
		// so a call for either name yields both keys.
		String textIndent = name.equals(TEXT_INDENT) ? propValue : styleProperties.get(TEXT_INDENT);
		String marginLeft = name.equals(MARGIN_LEFT) ? propValue : styleProperties.get(MARGIN_LEFT);

		if (marginLeft != null) {
			result.put(MARGIN_LEFT, length(marginLeft));
		}
		if (textIndent != null) {
			String indent = length(textIndent);
			// A negative indent becomes a hanging indent without its sign, so "-12px" gives
			// hanging-indent "12". This relies on length() keeping the minus sign first.
			if (indent.startsWith("-")) { //$NON-NLS-1$
				result.put("hanging-indent", indent.substring(1).trim()); //$NON-NLS-1$
			} else {
				result.put(TEXT_INDENT, indent);
			}
		}
		return result;
	}

	/** the length without its px/pt units */
	private String length(String value)
	{
		return XHTMLBorderWidthTransformer.getInstance().transform(value);
	}
}
