/*
 * Renders a table cell. The style attribute is merged into the token's format as a cell format,
 * and a colspan attribute fills an empty "col span" property. The content is rendered between
 * beginCell and endCell. For a span of n, n-1 empty cells follow, using a format taken before the
 * span value was set.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.XHTMLStyleProcessor;

public class CellValueRenderer extends BaseValueRenderImpl
{
   public void render(RenderToken token, IOutputDriver driverProxy, ValueRendererManager valueRendererManager)
   {
	   String style = getStyleAttribute(token);
	   FormatInfo format = XHTMLStyleProcessor.getInstance().processXHTMLStyle("cell", style, token.getFormat());

	   RenderToken newToken = new RenderToken(token.getValue(), format, token.getMetadata(), token.getSourceContext());
	   
	   String colSpan = "";
	   
	   // Taken before the col span value is written below, so the padding cells are built from the
	   // unspanned format.
	   FormatInfo originalFormat = format.copyFormatInfo();

	   for (Property prop : newToken.getValue().getAttributes())
	   {
		   if (prop.getName() != null && prop.getValue() != null && prop.getName().equalsIgnoreCase("colspan"))
			   colSpan = prop.getValue().getRawValue();

		   // This check sits inside the loop, so it runs for every attribute once colspan has been
		   // seen. An existing "col span" property is filled only when its raw value is null or
		   // empty; a missing one is never created.
		   if (colSpan != null && colSpan.length() != 0) //Set property col span only if exists
		   {
			   Property propColSpan = PropertyUtils.findPropertyDeep(format, "col span");
			   if (propColSpan != null && propColSpan.getValue() != null && 
				   (propColSpan.getValue().getRawValue() == null || (propColSpan.getValue().getRawValue() != null && propColSpan.getValue().getRawValue().length() == 0)))
				   propColSpan.setValue(new Value ("", colSpan));
		   }
	   }

	   driverProxy.beginCell(format);

	   valueRendererManager.getDefaultRenderer().render(newToken, driverProxy, valueRendererManager);

	   driverProxy.endCell(format);
	   
	   if (colSpan != null && colSpan.length() != 0)
	   {
		   // Example: colspan "3" gives span 3, so the loop runs for i=2 and i=3 and adds two
		   // empty cells. A span of 0 or 1 adds none.
		   int span = NumberUtils.parseInt(colSpan, 0);
		   for (int i=2 ; i<=span ; i++) 
		   {
			   driverProxy.beginCell(originalFormat);
			   driverProxy.endCell(originalFormat);
		   }
	   }
   }
}
