/*
 * Base class for value renderers. The string form of a value is delegated to the manager's default
 * renderer. Subclasses can read an element's style attribute, which is returned only when the
 * token keeps source formatting.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.engine.output.render.RenderToken;

public abstract class BaseValueRenderImpl implements IValueRenderer {

   public String render(Value value, ValueRendererManager valueRendererManager) {
      return valueRendererManager.getDefaultRenderer().render(value, valueRendererManager);
   }
   

   protected String getStyleAttribute(RenderToken token)
   {
	  String style = "";
	  
	  if (!token.keepSourceFormatting())
		 return style;
      
      for (Property property : token.getValue().getAttributes())
      {
         // If several attributes are named style, the last one wins. The result is an empty string
         // when there is none or when formatting is not kept.
         if (property.getName().equals("style"))
            style = property.getValue().getRawValue();
      }
      return style;
   }

   
}
