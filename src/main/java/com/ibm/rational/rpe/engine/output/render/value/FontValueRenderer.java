/*
 * Renders a font value as a text run. When the token keeps source formatting, a fresh text format
 * is built from an empty XHTML style, and the value's "size" and "family" attributes are copied
 * into its "font size" and "font family" properties. Otherwise the token's own format is copied
 * with copyFormatInfo. The value's children are then drawn by the manager's default renderer,
 * between beginText and endText calls on the driver.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.XHTMLStyleProcessor;

import java.util.HashMap;
import java.util.Iterator;

public class FontValueRenderer extends BaseValueRenderImpl
{
	/**
	 * Maps the numbered sizes "1" to "8" to the values stored in "font size". A size outside the
	 * table, such as "10pt", is stored as given.
	 */
	private static final HashMap<String, String> numberedFontSize = new HashMap<String, String>();
	static
	{
		numberedFontSize.put("1", "9");
		numberedFontSize.put("2", "11");
		numberedFontSize.put("3", "12");
		numberedFontSize.put("4", "14");
		numberedFontSize.put("5", "17");
		numberedFontSize.put("6", "21");
		numberedFontSize.put("7", "28");
		numberedFontSize.put("8", "42");
	}
	/**
	 * @param token Draw the object on the given driver
	 * @param driverProxy Where to draw the given value
	 * @param valueNodeRenderer The renderer manager to handle child nodes.
	 */
	public void render( RenderToken token, IOutputDriver driverProxy, ValueRendererManager  valueNodeRenderer) {
		FormatInfo	format	= null;
		if (token.keepSourceFormatting()) {
			// No parent format is passed here, so on this path the new format is not built on top
			// of the token's format.
			format	= XHTMLStyleProcessor.getInstance().processXHTMLStyle("text", "", null );
			Iterator<Property> ps = token.getValue().getAttributes().iterator();
			while( ps.hasNext() ) {
				Property	p	= ps.next();
				// Attributes with a null name or null value are skipped before equals and
				// getRawValue are called on them.
				if( p.getName() == null || p.getValue() == null )
					continue;
				if( p.getName().equals("size"))
				{
					String fontSize = p.getValue().getRawValue();

					// Reuses a "font size" property already in the format, or adds an empty one,
					// so the setValue below always has a target.
					Property propFontSize = PropertyUtils.findPropertyDeep(format, "font size");
					if(propFontSize == null){
						propFontSize = PropertyUtils.makeProperty("font size", "", "");
						format.addProperty(propFontSize);
					}
					// For example, size "5" is found in the table and becomes "17", while "+1" is
					// not found and is stored unchanged.
					if(numberedFontSize.get(fontSize) != null){
						fontSize	= numberedFontSize.get(fontSize);
					}
					propFontSize.setValue(new Value("", fontSize));
				}
				else if( p.getName().equals("family")){
					String fontFamily = p.getValue().getRawValue();

					Property propFontFamily = PropertyUtils.findPropertyDeep(format, "font family");
					if(propFontFamily == null){
						propFontFamily = PropertyUtils.makeProperty("font family", "", "");
						format.addProperty(propFontFamily);
					}
					propFontFamily.setValue(new Value("", fontFamily));
				}
			}
		} else {
			format = token.getFormat().copyFormatInfo();
		}
		// The child token carries the new format, so nested values are rendered with the font
		// settings built above.
		RenderToken newtoken	= new RenderToken(token.getValue(), format, token.getMetadata(), token.getSourceContext());
		driverProxy.beginText(format);
		valueNodeRenderer.getDefaultRenderer().render(newtoken, driverProxy, valueNodeRenderer);
		driverProxy.endText(format);
	}
}
