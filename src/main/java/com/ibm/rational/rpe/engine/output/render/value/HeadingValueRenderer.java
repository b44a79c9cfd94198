/*
 * Renders a heading value as a paragraph whose children are drawn by the manager's default
 * renderer. The paragraph's style name comes from the "level" attribute, but only when source
 * formatting is kept. With no level attribute, the paragraph and the children simply use the token
 * as it is.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.RendererUtils;

import java.util.Iterator;

/**
 * Renders a heading value as a paragraph, using its "level" attribute as style name
 * when source formatting is kept.
 *
 */
public class HeadingValueRenderer extends BaseValueRenderImpl
{
	public void render( RenderToken token, IOutputDriver driverProxy, ValueRendererManager  valueNodeRenderer ) {
		String	level = null;
		// Scans every attribute. If several are named "level", the last one wins.
		Iterator<Property> attrs = token.getValue().getAttributes().iterator();
		while (attrs.hasNext())
		{
			Property p = attrs.next();
			if (p.getName().equals("level"))
				level = p.getValue().getRawValue();
		}
		if (level != null) {
			// The level is trimmed, so a level of " 2 " gives the style name "2".
			String	header	= level.trim();
			FormatInfo format 	= token.getFormat();
			// The children keep the token's unmerged format even when source formatting is kept,
			// so only the paragraph itself gets the merged style name.
			FormatInfo childFormat = token.getFormat();
			if (token.keepSourceFormatting()) {
				// switch to custom format
				format = RendererUtils.mergeFormatInfo(token.getFormat(), "font", "style name", header);
			}
			RenderToken	newtoken	= new RenderToken(token.getValue(), childFormat, token.getMetadata(), token.getSourceContext());
			driverProxy.beginParagraph(format);	
			valueNodeRenderer.getDefaultRenderer().render(newtoken, driverProxy, valueNodeRenderer);
			driverProxy.endParagraph(format);
		} else {
			// With no level, the original token is passed on unchanged, and its format is used for
			// both the paragraph and the children.
			driverProxy.beginParagraph(token.getFormat());	
			valueNodeRenderer.getDefaultRenderer().render(token, driverProxy, valueNodeRenderer);
			driverProxy.endParagraph(token.getFormat());
		}
	}	
}
