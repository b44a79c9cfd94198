/*
 * Renders a level-six heading as a paragraph. The style attribute becomes a paragraph format
 * derived from the token's format, and its "style name" is then set to "6". The children are
 * rendered by the default renderer between the paragraph's begin and end calls.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.XHTMLStyleProcessor;

public class H6ValueRenderer extends BaseValueRenderImpl
{
	private final String	header	= "6"; 
	
	public void	render( RenderToken token, IOutputDriver driverProxy, ValueRendererManager  valueNodeRenderer) {
		String			style	= this.getStyleAttribute(token);
		FormatInfo		format	= XHTMLStyleProcessor.getInstance().processXHTMLStyle("paragraph", style, token.getFormat());
		Property		styleName	= PropertyUtils.findPropertyDeep(format, "style name");
		// When the format lacks "style name", one is made and added, so the level is never written
		// to a detached property.
		if( styleName == null ) {
			styleName	= PropertyUtils.makeProperty("style name", "", "");
			format.addProperty(styleName);
		}
		styleName.setValue(new Value("", header));
		
		// The child token gets an empty FormatInfo, keeping the heading style on the paragraph
		// rather than on each nested run.
		RenderToken	newtoken	= new RenderToken(token.getValue(), new FormatInfo(), token.getMetadata(), token.getSourceContext());
		driverProxy.beginParagraph(format);
		valueNodeRenderer.getDefaultRenderer().render(newtoken, driverProxy, valueNodeRenderer);
		driverProxy.endParagraph(format);
	}
}
