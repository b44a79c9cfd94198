/*
 * Renders a table caption as a field. The caption format built from the token's style gets a fixed
 * sequence field code and a field label equal to the token's raw value. The default renderer then
 * writes the new token between beginTableCaption and endTableCaption.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.XHTMLElementsConstants;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.XHTMLStyleProcessor;

public class TableCaptionValueRenderer extends BaseValueRenderImpl
{
	public void render(RenderToken token, IOutputDriver driverProxy,ValueRendererManager valueRendererManager)
	{
		String style = getStyleAttribute(token);
		FormatInfo format = XHTMLStyleProcessor.getInstance().processXHTMLStyle(
				XHTMLElementsConstants.TABLE_CAPTION_TAG, style, null);
		Property fieldCode = PropertyUtils.findPropertyDeep(format, "field code");
		if (fieldCode == null)
		{
			fieldCode = PropertyUtils.makeProperty("field code","","");
			format.addProperty(fieldCode);
		}
		// Any field code from the defaults or the style is overwritten, so every caption gets this
		// same code.
		fieldCode.setValue(new Value("","SEQ Table \\* ARABIC  \\* MERGEFORMAT"));
		// The label is looked up in the incoming token's format, not in the new one; a label made
		// here is added to the new format.
		Property fieldLabel = PropertyUtils.findPropertyDeep(token.getFormat(), "field label");
		if (fieldLabel == null)
		{
			fieldLabel = PropertyUtils.makeProperty("field label","","");
			format.addProperty(fieldLabel);
		}
		fieldLabel.setValue(new Value("",token.getValue().getRawValue()));
		RenderToken newToken = new RenderToken(token.getValue(), format, token.getMetadata(),token.getSourceContext());
		// The caption is opened and closed with the token's original format, while the contents
		// use the new format.
		driverProxy.beginTableCaption(token.getFormat());
		valueRendererManager.getDefaultRenderer().render(newToken, driverProxy,valueRendererManager);
		driverProxy.endTableCaption(token.getFormat());
	}

}
