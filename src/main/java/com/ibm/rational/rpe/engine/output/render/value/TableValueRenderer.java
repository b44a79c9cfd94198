/*
 * Renders a table. The token's style is applied to the default table format and the row-repeat
 * flag is forced to false. The default renderer then writes the contents between beginTable and
 * endTable on the driver, using that format.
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

//TODO what about container where a row repetition is defined
public class TableValueRenderer extends BaseValueRenderImpl
{

	public void render(RenderToken token, IOutputDriver driverProxy,ValueRendererManager valueRendererManager)
	{
		String style = getStyleAttribute(token);
		FormatInfo format = XHTMLStyleProcessor.getInstance().processXHTMLStyle(
				XHTMLElementsConstants.TABLE_TAG, style, null);
		Property rowRepetead = PropertyUtils.findPropertyDeep(format, "row repeat at page begining");
		  if (rowRepetead == null)
		  {
			  rowRepetead = PropertyUtils.makeProperty("row repeat at page begining","","");
			  format.addProperty(rowRepetead);
		  }
		  // Forced to false at table level, whatever the style or defaults say; THeadValueRenderer
		  // sets the same property to true on its own row format.
		  rowRepetead.setValue(new Value("","false"));
		RenderToken newToken = new RenderToken(token.getValue(), format, token.getMetadata(),token.getSourceContext());
		driverProxy.beginTable(format);
		valueRendererManager.getDefaultRenderer().render(newToken, driverProxy,valueRendererManager);
		driverProxy.endTable(format);
	}	
}
