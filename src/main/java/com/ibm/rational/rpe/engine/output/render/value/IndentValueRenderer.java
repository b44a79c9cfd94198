/*
 * Turns an indent element into an indented block. The style attribute becomes a paragraph format;
 * when it is empty, a style is first built from the element's own attributes. The default
 * renderer's output is then wrapped between beginIndent and endIndent.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.XHTMLStyleProcessor;

public class IndentValueRenderer extends BaseValueRenderImpl {
	/**
	 * Strips a px or pt unit, or divides a bare integer by 20 using integer division: "720" gives
	 * "36", "30" gives "1", "12px" gives "12". A value that parses to -1 is returned only trimmed.
	 */
	private String evaluateValue(String inputValue) {
		String outputValue = inputValue.trim();
		int x = outputValue.indexOf("px");
		if (x != -1)
			outputValue = outputValue.substring(0,x);
		int y = outputValue.indexOf("pt");
		if (y != -1)
			outputValue = outputValue.substring(0,y);
		
		if ((x == -1) && (y == -1)) {
			int pointsValue = NumberUtils.parseInt(outputValue, -1);
			if (pointsValue != -1) {
				pointsValue = pointsValue / 20;
				outputValue = String.valueOf(pointsValue);
			}
		}
		return outputValue;
	}
	
	public void render(RenderToken token, IOutputDriver driverProxy, ValueRendererManager valueRendererManager) {
		String style = getStyleAttribute(token);
		if (style.length() == 0) {
			for (Property property: token.getValue().getAttributes()) {
				// Attributes with a null name or value are skipped; the others are joined as
				// name:value pairs with semicolons, so margin=720 and pad=4px become
				// "margin:36;pad:4".
				if ((property.getValue() != null) && (property.getName() != null)) {
					String value = evaluateValue(property.getValue().getRawValue());
					if (style.length() != 0)
						style += ";" + property.getName() + ":" + value;
					else
						style += property.getName() + ":" + value;
				}
			}
		}
		FormatInfo format = XHTMLStyleProcessor.
				getInstance().processXHTMLStyle("paragraph", style, null);
		RenderToken newToken = new RenderToken(token.getValue(), format, 
				token.getMetadata(), token.getSourceContext());
		driverProxy.beginIndent(format);
		valueRendererManager.getDefaultRenderer().render(newToken, driverProxy, valueRendererManager);
		driverProxy.endIndent(format);
	}
}
