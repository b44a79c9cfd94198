package com.ibm.rational.rpe.common.template.api;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.template.model.Element;

import java.util.HashMap;
import java.util.Map;

/**
 * Default elements used to render XHTML values: for every element kind an
 * element whose format holds, with empty values, the format properties a
 * CSS style may set. Empty values mean "not set" and are filled by
 * inheritance from the enclosing format.
 */
public class TemplateDefaultElementsHelper
{
	/**
	 * Group order sets property order in each format: text properties first, then the kind's own
	 * group, then borders.
	 */
	private static final String[] TEXT = { "font", "font family", "font size", "font color", "bold", "italic", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"underline", "overline", "strikethrough", "character spacing" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private static final String[] BORDERS = { "all borders style", "all borders width", "all borders color", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"top border style", "top border width", "top border color", "bottom border style", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"bottom border width", "bottom border color", "left border style", "left border width", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"left border color", "right border style", "right border width", "right border color" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private static final String[] PARAGRAPH = { "paragraph background color", "paragraph alignment", //$NON-NLS-1$ //$NON-NLS-2$
			"first line indent", "left indent", "hanging indent" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Paragraph alignment is in both PARAGRAPH and CELL. No tag takes both groups, so no format
	 * holds it twice.
	 */
	private static final String[] CELL = { "cell background color", "paragraph alignment" }; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String[] TEXT_BACKGROUND = { "text background color" }; //$NON-NLS-1$

	/**
	 * @return the default element of every element kind, by tag
	 * @throws TemplateException never here (kept for loaders that read the
	 *             defaults from a file)
	 */
	public Map<String, Element> getMap() throws TemplateException
	{
		// Builds a new map and new elements on every call, so a caller may change them without
		// affecting later calls.
		Map<String, Element> map = new HashMap<String, Element>();
		add(map, "text", TEXT, TEXT_BACKGROUND); //$NON-NLS-1$
		add(map, "hyperlink", TEXT, TEXT_BACKGROUND); //$NON-NLS-1$
		add(map, "paragraph", TEXT, PARAGRAPH, BORDERS); //$NON-NLS-1$
		add(map, "list", TEXT, PARAGRAPH, BORDERS); //$NON-NLS-1$
		add(map, "list-detail", TEXT, PARAGRAPH, BORDERS); //$NON-NLS-1$
		add(map, "container", TEXT, PARAGRAPH, BORDERS); //$NON-NLS-1$
		add(map, "table caption", TEXT, PARAGRAPH, BORDERS); //$NON-NLS-1$
		add(map, "cell", TEXT, CELL, BORDERS); //$NON-NLS-1$
		// Rows and tables take no text properties, only cell background, alignment and borders.
		add(map, "row", CELL, BORDERS); //$NON-NLS-1$
		add(map, "table", CELL, BORDERS); //$NON-NLS-1$
		// Images take borders only.
		add(map, "image", BORDERS); //$NON-NLS-1$
		return map;
	}

	private void add(Map<String, Element> map, String tag, String[]... names)
	{
		Element element = new Element(tag, tag, null);
		Feature format = new Feature(null, "format"); //$NON-NLS-1$
		for (String[] group : names)
		{
			for (String name : group)
			{
				// Each property gets its own empty value. Empty means not set, and it is filled
				// from the enclosing format.
				format.addProperty(new Property(name, new Value("", ""))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// The element holds one format feature. Adding the same tag again would replace its map
		// entry.
		element.getFormatInfo().addFeature(format);
		map.put(tag, element);
	}
}
