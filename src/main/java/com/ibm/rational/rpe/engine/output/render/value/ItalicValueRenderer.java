/*
 * Renders an italic element as a text run. Its content goes through the default renderer between
 * beginText and endText, using a format that either comes from the element's style with italic
 * forced on, or is a copy of the incoming format.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.XHTMLStyleProcessor;

public class ItalicValueRenderer extends BaseValueRenderImpl {
	public void render(RenderToken token, 
			IOutputDriver driverProxy, ValueRendererManager valueRendererManager) {
		String style = getStyleAttribute(token);
		FormatInfo format = null;
		if (token.keepSourceFormatting()) {
			format = XHTMLStyleProcessor.getInstance().processXHTMLStyle("text", style, null);
			// Looks the property up before adding it, so a style that already names italic is
			// overwritten rather than duplicated.
			Property italic = PropertyUtils.findPropertyDeep(format, "italic");
			if (italic == null) {
				italic = PropertyUtils.makeProperty("italic", "", "");
				format.addProperty(italic);
			}
			italic.setValue(new Value("", "true"));
		} else{
			// Without source formatting the incoming format is reused as is, and no italic flag is
			// added.
			format = token.getFormat().copyFormatInfo();
		}
		RenderToken newtoken = new RenderToken(token.getValue(), format, 
				token.getMetadata(), token.getSourceContext());
		driverProxy.beginText(format);
		valueRendererManager.getDefaultRenderer().render(newtoken, driverProxy, valueRendererManager);
		driverProxy.endText(format);
	}
}
