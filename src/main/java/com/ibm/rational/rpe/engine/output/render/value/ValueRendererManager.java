/*
 * Registry that maps element tags to value renderers, plus one default renderer that the tag
 * renderers hand their contents to. A later registration for a tag replaces the earlier one, and
 * unknown tags give null. getDefaultRenderer returns null until setDefaultRenderer is called.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import java.util.HashMap;
import java.util.Map;

public class ValueRendererManager
{
   private Map<String,IValueRenderer> map = new HashMap<String,IValueRenderer>();
   private IValueRenderer defaultRenderer = null;
public IValueRenderer getDefaultRenderer()
{
	return defaultRenderer;
}

public void setDefaultRenderer(IValueRenderer defaultRenderer)
{
	this.defaultRenderer = defaultRenderer;
}

public void addValueRender(String tag,IValueRenderer valueRenderer)
   {
	   map.put(tag,valueRenderer);
   }
   
   public IValueRenderer getValueRenderer(String tag)
   {
	   return map.get(tag);
   }
   

   
}
