/*
 * Wraps the element's content in a paragraph whose format merges its style attribute over the
 * token's current format.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.XHTMLStyleProcessor;

public class ParagraphValueRenderer extends BaseValueRenderImpl {
	public void render(RenderToken token, 
			IOutputDriver driverProxy, ValueRendererManager valueRendererManager) {
		String style = getStyleAttribute(token);
		
		// The incoming format is the base, so the paragraph keeps the surrounding formatting
		// unless the style overrides it.
		FormatInfo format = XHTMLStyleProcessor.getInstance().processXHTMLStyle("paragraph", style, token.getFormat());
		RenderToken newToken = new RenderToken(token.getValue(), format, 
				token.getMetadata(), token.getSourceContext());
		driverProxy.beginParagraph(format);
		valueRendererManager.getDefaultRenderer().render(newToken, driverProxy, valueRendererManager);
		driverProxy.endParagraph(format);
	}
}
