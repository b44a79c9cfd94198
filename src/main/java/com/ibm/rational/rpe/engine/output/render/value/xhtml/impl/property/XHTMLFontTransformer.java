package com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.property;

import com.ibm.rational.rpe.engine.output.render.value.xhtml.IStylePropertyTransformer;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value.XHTMLFontFamilyTransformer;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value.XHTMLFontSizeTransformer;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value.XHTMLFontStyleTransformer;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value.XHTMLFontVariantTransformer;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value.XHTMLFontWeightTransformer;

import java.util.HashMap;
import java.util.Map;

/**
 * Transforms the CSS properties font, font-family, font-size, font-weight and
 * font-style into the keys font-family, font-size, font-weight and font-style.
 */
public class XHTMLFontTransformer implements IStylePropertyTransformer
{
	private static final String FONT_FAMILY = "font-family"; //$NON-NLS-1$
	private static final String FONT_SIZE = "font-size"; //$NON-NLS-1$
	private static final String FONT_WEIGHT = "font-weight"; //$NON-NLS-1$
	private static final String FONT_STYLE = "font-style"; //$NON-NLS-1$

	/**
	 * @see IStylePropertyTransformer#transform(String, String, Map)
	 */
	public Map<String, String> transform(String propName, String propValue, Map<String, String> styleProperties)
	{
		Map<String, String> result = new HashMap<String, String>();
		// Names are matched trimmed and in lower case. An unknown name gives an empty map.
		String name = propName.trim().toLowerCase();
		String value = propValue.trim();

		if (name.equals(FONT_FAMILY)) {
			result.put(FONT_FAMILY, family(value));
		} else if (name.equals(FONT_SIZE)) {
			result.put(FONT_SIZE, XHTMLFontSizeTransformer.getInstance().transform(value));
		} else if (name.equals(FONT_WEIGHT)) {
			result.put(FONT_WEIGHT, weight(value));
		} else if (name.equals(FONT_STYLE)) {
			result.put(FONT_STYLE, style(value));
		} else if (name.equals("font")) { //$NON-NLS-1$
			transformShorthand(value, result);
		}
		return result;
	}

	/**
	 * font: [style] [variant] [weight] size[/line-height] family[, family]*
	 */
	private void transformShorthand(String value, Map<String, String> result)
	{
		String[] tokens = value.split("\\s+"); //$NON-NLS-1$
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i];
			// Style, variant and weight may come in any order before the size. Variant tokens are
			// dropped, and the first token that is none of the three is taken as the size.
			if (XHTMLFontStyleTransformer.getInstance().isFontStyle(token)) {
				result.put(FONT_STYLE, style(token));
			} else if (XHTMLFontVariantTransformer.getInstance().isFontVariant(token)) {
				continue;
			} else if (XHTMLFontWeightTransformer.getInstance().isFontWeight(token)) {
				result.put(FONT_WEIGHT, weight(token));
			} else {
				// the size, then the family list
				int slash = token.indexOf('/');
				// A size with a line height, such as "12px/1.5", keeps only "12px". The line
				// height is dropped.
				String size = (slash == -1) ? token : token.substring(0, slash);
				if (XHTMLFontSizeTransformer.getInstance().isFontSize(size)) {
					result.put(FONT_SIZE, XHTMLFontSizeTransformer.getInstance().transform(size));
				}
				StringBuilder families = new StringBuilder();
				// Every token after the size belongs to the family list, whether or not the size
				// was recognised.
				for (int j = i + 1; j < tokens.length; j++) {
					// Tokens are joined with single spaces so a family such as Times New Roman
					// stays whole. family() trims the trailing space.
					families.append(tokens[j]).append(' ');
				}
				if (families.length() > 0) {
					result.put(FONT_FAMILY, family(families.toString()));
				}
				break;
			}
		}
	}

	/** first family of the list, without quotes */
	private String family(String value)
	{
		String family = XHTMLFontFamilyTransformer.getInstance().transform(value).trim();
		// Quotes are stripped only when the first and last characters are the same quote, so
		// "'Arial'" gives Arial and a lone quote is kept.
		if (family.length() > 1 && (family.charAt(0) == '"' || family.charAt(0) == '\'')
				&& family.charAt(family.length() - 1) == family.charAt(0)) {
			family = family.substring(1, family.length() - 1);
		}
		return family;
	}

	/** "true" for a bold weight, "false" for normal */
	private String weight(String value)
	{
		String weight = XHTMLFontWeightTransformer.getInstance().transform(value);
		// Only "normal" becomes "false". Any other weight is passed on as the weight transformer
		// returns it.
		return weight.equals("normal") ? "false" : weight; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** "true" for italic, "false" for normal */
	private String style(String value)
	{
		String style = XHTMLFontStyleTransformer.getInstance().transform(value);
		return style.equals("normal") ? "false" : style; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
