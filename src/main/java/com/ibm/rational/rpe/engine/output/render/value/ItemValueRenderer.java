/*
 * Wraps the element's content in a list detail, using a format built from its style attribute over
 * the token's current format.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.XHTMLStyleProcessor;

public class ItemValueRenderer extends BaseValueRenderImpl {
	public void render(RenderToken token, 
			IOutputDriver driverProxy, ValueRendererManager valueRendererManager) {
		String style = getStyleAttribute(token);
		// Unlike the text renderers, the incoming format is passed as the base, so the item
		// inherits from the enclosing context.
		FormatInfo format = XHTMLStyleProcessor.getInstance().processXHTMLStyle("list-detail", style, token.getFormat());
		RenderToken newtoken = new RenderToken(token.getValue(), format, 
				token.getMetadata(), token.getSourceContext());
		driverProxy.beginListDetail(format);
		valueRendererManager.getDefaultRenderer().render(newtoken, driverProxy, valueRendererManager);
		driverProxy.endListDetail(format);
	}
}
