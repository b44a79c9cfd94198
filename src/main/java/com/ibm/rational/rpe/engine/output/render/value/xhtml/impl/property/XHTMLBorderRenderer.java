package com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.property;

import com.ibm.rational.rpe.engine.output.render.value.xhtml.IStylePropertyTransformer;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value.XHTMLBorderStyleTransformer;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value.XHTMLBorderWidthTransformer;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value.XHTMLColorTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transforms the CSS border properties (border, border-width/-style/-color,
 * border-&lt;side&gt; and border-&lt;side&gt;-width/-style/-color) into the keys
 * border-width/-style/-color (all borders) and border-&lt;side&gt;-width/-style/-color.
 */
public class XHTMLBorderRenderer implements IStylePropertyTransformer
{
	private static final String BORDER = "border"; //$NON-NLS-1$
	private static final String WIDTH = "width"; //$NON-NLS-1$
	private static final String STYLE = "style"; //$NON-NLS-1$
	private static final String COLOR = "color"; //$NON-NLS-1$

	/** sides in the order of the CSS box values */
	private static final String[] SIDES = { "top", "right", "bottom", "left" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * @see IStylePropertyTransformer#transform(String, String, Map)
	 */
	public Map<String, String> transform(String propName, String propValue, Map<String, String> styleProperties)
	{
		Map<String, String> result = new HashMap<String, String>();
		// Trimmed and lowercased so that "Border-Top" and "border-top" map alike; the value keeps
		// its case.
		String name = propName.trim().toLowerCase();
		List<String> values = split(propValue);
		// A blank value sets no key.
		if (values.isEmpty()) {
			return result;
		}

		// The part count picks the form: "border" has 1, "border-width" or "border-top" has 2,
		// "border-top-width" has 3.
		String[] parts = name.split("-"); //$NON-NLS-1$
		if (parts.length == 1) {
			// border: width style color
			shorthand(BORDER, values, result);
		} else if (parts.length == 2 && isAspect(parts[1])) {
			// border-width/style/color: one value for all borders, or top right bottom left
			if (values.size() == 1) {
				// A single value keeps the all-borders key, such as border-width, instead of four
				// side keys.
				result.put(name, transformValue(parts[1], values.get(0)));
			} else {
				for (int i = 0; i < SIDES.length; i++) {
					// Example: "1px 2px" gives top 1px, right 2px, bottom 1px, left 2px.
					result.put(BORDER + "-" + SIDES[i] + "-" + parts[1], transformValue(parts[1], values.get(boxIndex(i, values.size())))); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		} else if (parts.length == 2) {
			// border-side: width style color
			shorthand(name, values, result);
		} else {
			// border-side-width/style/color
			result.put(name, transformValue(parts[2], values.get(0)));
		}
		return result;
	}

	/**
	 * Classifies each value of a shorthand as width, style or color.
	 */
	private void shorthand(String prefix, List<String> values, Map<String, String> result)
	{
		for (String value : values) {
			String aspect = null;
			// Width is tested first, then style, then color, so a value taken as a width is never
			// tested as a color.
			if (XHTMLBorderWidthTransformer.getInstance().isBorderWidth(value)) {
				aspect = WIDTH;
			} else if (XHTMLBorderStyleTransformer.getInstance().isBorderStyle(value)) {
				aspect = STYLE;
			} else if (XHTMLColorTransformer.getInstance().isColor(value) || value.startsWith("rgb")) { //$NON-NLS-1$
				aspect = COLOR;
			}
			// Values of no known aspect are dropped, and a later value of the same aspect
			// overwrites an earlier one.
			if (aspect != null) {
				result.put(prefix + "-" + aspect, transformValue(aspect, value)); //$NON-NLS-1$
			}
		}
	}

	private boolean isAspect(String part)
	{
		return part.equals(WIDTH) || part.equals(STYLE) || part.equals(COLOR);
	}

	private String transformValue(String aspect, String value)
	{
		if (aspect.equals(WIDTH)) {
			return XHTMLBorderWidthTransformer.getInstance().transform(value);
		} else if (aspect.equals(STYLE)) {
			return XHTMLBorderStyleTransformer.getInstance().transform(value);
		}
		return XHTMLColorTransformer.getInstance().transform(value);
	}

	/**
	 * Index of the value that applies to side i (top, right, bottom, left)
	 * when the property has count values (CSS box rule).
	 */
	private int boxIndex(int side, int count)
	{
		// Values beyond the fourth are ignored.
		if (count >= 4) {
			return side;
		}
		if (count == 3) {
			// With three values, left (side 3) reuses right's value (index 1).
			return (side == 3) ? 1 : side;
		}
		// With two values, top and bottom take the first, right and left the second. A single
		// value is handled before any call.
		return side % 2;
	}

	/**
	 * Splits a value at blanks outside parentheses, so that rgb(r, g, b) stays one value.
	 */
	private List<String> split(String value)
	{
		List<String> values = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		int depth = 0;
		for (char c : value.trim().toCharArray()) {
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			}
			// Blanks inside parentheses are kept, so "rgb(0, 0, 0) solid" splits into two values.
			if (Character.isWhitespace(c) && depth <= 0) {
				if (current.length() > 0) {
					values.add(current.toString());
					current.setLength(0);
				}
			} else {
				current.append(c);
			}
		}
		if (current.length() > 0) {
			values.add(current.toString());
		}
		return values;
	}
}
