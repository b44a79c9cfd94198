package com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.property;

import com.ibm.rational.rpe.engine.output.render.value.xhtml.IStylePropertyTransformer;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value.XHTMLBorderWidthTransformer;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value.XHTMLColorTransformer;

import java.util.HashMap;
import java.util.Map;

/**
 * Transforms the CSS properties color, background-color, letter-spacing,
 * text-align and text-decoration. background-color is returned as is: the
 * style processor decides whether it is a text, paragraph or cell background.
 */
public class XHTMLTextTransformer implements IStylePropertyTransformer
{
	private static final String UNDERLINE = "text-decoration-underline"; //$NON-NLS-1$
	private static final String OVERLINE = "text-decoration-overline"; //$NON-NLS-1$
	private static final String STRIKETHROUGH = "text-decoration-strikethrough"; //$NON-NLS-1$

	/**
	 * @see IStylePropertyTransformer#transform(String, String, Map)
	 */
	public Map<String, String> transform(String propName, String propValue, Map<String, String> styleProperties)
	{
		Map<String, String> result = new HashMap<String, String>();
		String name = propName.trim().toLowerCase();
		String value = propValue.trim();

		// The CSS name is kept as the key, so color and background-color stay apart in the result.
		if (name.equals("color") || name.equals("background-color")) { //$NON-NLS-1$ //$NON-NLS-2$
			result.put(name, XHTMLColorTransformer.getInstance().transform(value));
		} else if (name.equals("letter-spacing")) { //$NON-NLS-1$
			// strips the px/pt units
			result.put(name, XHTMLBorderWidthTransformer.getInstance().transform(value));
		} else if (name.equals("text-align")) { //$NON-NLS-1$
			// Only text-align is lower-cased. Other values keep the case the value transformers
			// give them.
			result.put(name, value.toLowerCase());
		} else if (name.equals("text-decoration")) { //$NON-NLS-1$
			// Tokens are applied in order, so "none" clears only the decorations set before it.
			// "underline none" sets all three to false, while "none underline" leaves underline
			// true. Unknown tokens such as "blink" are ignored.
			for (String decoration : value.toLowerCase().split("\\s+")) { //$NON-NLS-1$
				if (decoration.equals("underline")) { //$NON-NLS-1$
					result.put(UNDERLINE, "true"); //$NON-NLS-1$
				} else if (decoration.equals("overline")) { //$NON-NLS-1$
					result.put(OVERLINE, "true"); //$NON-NLS-1$
				} else if (decoration.equals("line-through")) { //$NON-NLS-1$
					result.put(STRIKETHROUGH, "true"); //$NON-NLS-1$
				} else if (decoration.equals("none")) { //$NON-NLS-1$
					result.put(UNDERLINE, "false"); //$NON-NLS-1$
					result.put(OVERLINE, "false"); //$NON-NLS-1$
					result.put(STRIKETHROUGH, "false"); //$NON-NLS-1$
				}
			}
		}
		return result;
	}
}
