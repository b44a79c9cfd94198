/*
 * Renders an unordered list. It builds a list format from the style attribute and forces bullet
 * numbering. On newer versions it records whether the token needs a new line. The default
 * renderer's output is then wrapped between beginList and endList.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.RendererUtils;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.XHTMLStyleProcessor;

public class ListValueRenderer extends BaseValueRenderImpl {
	public void render(RenderToken token, 
			IOutputDriver driverProxy, ValueRendererManager valueRendererManager) {
		String style = getStyleAttribute(token);
		FormatInfo format = XHTMLStyleProcessor.getInstance().processXHTMLStyle("list", style, null);
		// Find-or-create keeps a single numbering property; any numbering style coming from the
		// style attribute is replaced by bullet.
		Property numbering = PropertyUtils.findPropertyDeep(format, "numbering style");
		if (numbering == null) {
			numbering = PropertyUtils.makeProperty("numbering style", "", "");
			format.addProperty(numbering);
		}
		numbering.setValue(new Value("", "bullet"));
		// The internal new line flag is set only when this version check passes; otherwise the
		// format carries no such property from this method.
		if (RendererUtils.getIsGreaterOrEqualVersion(token)) {
			//add new line property
			Property newline = PropertyUtils.findPropertyDeep(format, "internal new line");
			if (newline == null) {
				newline = PropertyUtils.makeProperty("internal new line", "", "");
				format.addProperty(newline);
			}
			newline.setValue(new Value("", token.isNeedNewLine() ? "true" : "false"));
		}
		RenderToken newtoken = new RenderToken(token.getValue(), format, 
				token.getMetadata(), token.getSourceContext());
		driverProxy.beginList(format);
		valueRendererManager.getDefaultRenderer().render(newtoken, driverProxy, valueRendererManager);
		driverProxy.endList(format);
	}
}
