/*
 * Renders a value with children. Each child goes to the renderer the manager registers for its
 * tag, or to the default renderer. A version check on the token picks one of two ways of adding
 * line breaks between children. The newer way tracks whether the previous child asks for a new
 * line and whether it was inline. The older way inspects siblings around each br. Afterwards the
 * value's own content is written as text, or an empty text when it has neither content nor
 * children.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.RendererUtils;

public class CompositeValueRenderer implements IValueRenderer
{
   
   /**
    * Plain string form: each child's string in order, using its tag's renderer or the default,
    * followed by the value's own content.
    */
   public String render(Value value, ValueRendererManager valueRendererManager)
   {
      String result = "";
      for (Value childvalue : value.getValues())
      {
         IValueRenderer renderer = valueRendererManager.getValueRenderer(childvalue.getTag());
         if (renderer == null)
         {
            renderer = valueRendererManager.getDefaultRenderer();
         }
         result += renderer.render(childvalue, valueRendererManager);
      }
      if (value.getContent() != null)
      {
         result += value.getContent().toString();
      }
      return result;
   }

   /**
    * Returns the sibling right after child in parent's list, matched by identity. Returns null
    * when child is last or not found.
    */
   private Value getNextChildValue(Value parent, Value child)
   {
      Value afterChildValue = null;
  	
   	boolean checkNext = false;
   	for (Value value : parent.getValues())
    {
   		if (checkNext)
   		{
   			afterChildValue = value;
   			break;
   		}
   		if (value == child)
   			checkNext = true;
     }

   	return afterChildValue;
   }

   /**
    * Follows only the first child at each level: true if it has searchedValue's tag, recursion
    * while it has acceptedValue's tag, false otherwise. Example: with "blockquote" and "ul",
    * blockquote>blockquote>ul gives true, while blockquote>p>ul gives false.
    */
   private boolean isChildInFirstBranch(Value parent, String acceptedValue, String searchedValue)
   {
   	if (parent.getValues().size() == 0)
   		return false;
   	
	   Value value = parent.getValues().get(0);
   	if (value.getTag().equals(searchedValue))
   		return true;
   	else
   	{
   		if (value.getTag().equals(acceptedValue))
   		{
   	   	return isChildInFirstBranch(value, acceptedValue, searchedValue);
   		}
   		else
   			return false;
   	}
   }
   
   /**
    * Only text, strong, em, strike, font and u count as inline; null gives false.
    */
   private boolean isInlineElement(Value value)
   {
	   if (value != null && (value.getTag().equals("text") 
			  || value.getTag().equals("strong") 
			  || value.getTag().equals("em") 
			  || value.getTag().equals("strike") 
			  || value.getTag().equals("font") 
			  || value.getTag().equals("u")))
		  return true;
	   else
		   return false;
   }
   
   /**
    * Decides whether the next sibling must start on a new line. ul and ol always do and br never
    * does. A blockquote does unless its last child is a br, checked recursively through a trailing
    * nested blockquote; an empty blockquote does. Any other tag gives false.
    */
   private boolean computeNewLine(Value element)
   {
	   if (element.getTag().equals("blockquote"))
	   {
		   int childrenCount = element.getValues().size();
		   if (childrenCount > 0)
		   {
		   	Value lastChildElement = element.getValues().get(childrenCount-1);  
		   	if (lastChildElement.getTag().equals("br"))
		   		return false;
		   	else if (lastChildElement.getTag().equals("blockquote"))
		   		return computeNewLine(lastChildElement);
		   }
		   return true;
	   }
	   else if (element.getTag().equals("ul") || element.getTag().equals("ol"))
	   {
		   return true;
	   }
	   else if (element.getTag().equals("br"))
	   {
		   return false;
	   }
	   else
		   return false;
   }
   
   public void render(RenderToken token, IOutputDriver driverProxy, ValueRendererManager valueRendererManager)
   {
      if (RendererUtils.getIsGreaterOrEqualVersion(token))
      {
   	   boolean needNewLine = false;
   	   boolean previousIsInline = false;
   	   // last and pos let the br branch recognize the final child of a drml value.
   	   int last = token.getValue().getValues().size();
   	   int pos = 0;
   	   for (Value childvalue: token.getValue().getValues())
   	   {
   	   	// Example: in a drml value with children text, ul, br, the ul sets needNewLine, but the br
   	   	// is last, so no line is added. The br itself is still passed to its renderer below.
   	   	if (childvalue.getTag().equals("br"))
   	   	{
   	   		// Insert a new line only if needed and it is not the last BR of a drml value
   	   		if (needNewLine && (! token.getValue().getTag().equals("drml")
   	   				              || pos != last-1
   	   				              ))
   	   		{
   	   			driverProxy.beginNewLine(token.getFormat());
   	   			driverProxy.endNewLine(token.getFormat());
   	   		}
   	   	}
   	   	else
   	   	{
	   			// Lists (UL OL) get no new line before them
	   			if (childvalue.getTag().equals("ul") || childvalue.getTag().equals("ol"))
	   			{
	   				// No additional carriage return
	   		   }
	   			else if (needNewLine)
	   			{
	   				driverProxy.beginNewLine(token.getFormat());
	   				driverProxy.endNewLine(token.getFormat());
	   			}
	   			
	   			// A blockquote right after an inline element starts on a new line
	   			if (childvalue.getTag().equals("blockquote"))
	   			{
	   				if (previousIsInline)
	   				{
	   					driverProxy.beginNewLine(token.getFormat());
	   					driverProxy.endNewLine(token.getFormat());
	   				}
	   			}
	   		}
   	   	
   	      // An unknown tag is logged and rendered with the default renderer rather than skipped.
   	      IValueRenderer renderer = valueRendererManager.getValueRenderer(childvalue.getTag());
   	      if (renderer == null)
   	      {
   	         RPELog.getInstance().logMessage("3071", new String[] { childvalue.getTag() }, null, Messages.getInstance());
   	         renderer = valueRendererManager.getDefaultRenderer();
   	      }

   	      // Each child inherits the parent's format, metadata and source context. The pending
   	      // new-line flag is also handed to its renderer.
   	      RenderToken childtoken = new RenderToken(childvalue, token.getFormat(), token.getMetadata(), token.getSourceContext());
   	      childtoken.setNeedNewLine(needNewLine);
   	      renderer.render(childtoken, driverProxy, valueRendererManager);
   	      // Computed after the child is rendered, so the flag affects only the next sibling.
   	      needNewLine = computeNewLine(childvalue);  
   	      previousIsInline = isInlineElement(childvalue);
   	      pos ++;
   	   }
      }
   	   
      else
      {   
   		// State for the older layout: the two preceding siblings, shifted at the end of each pass.
   		Value previousChildValue = null;
   		Value valueBeforePrevious = null;
   		
   	   for (Value childvalue: token.getValue().getValues())
   	   {
   		boolean canRender = true; 
   		// A br is suppressed when it follows inline content and the next sibling is a list or a
   		// blockquote starting with one. Inline content here means an inline element, a br after
   		// one, or an empty tag.
   		if (childvalue.getTag().equals("br"))
   		{
   			Value nextChildValue = getNextChildValue(token.getValue(), childvalue);
   			if (previousChildValue != null && (isInlineElement(previousChildValue) || 
   					   (previousChildValue.getTag().equals("br") && valueBeforePrevious != null && isInlineElement(valueBeforePrevious) )
   						 || (previousChildValue.getTag().length() == 0)))
   			{
   				if (nextChildValue != null && (nextChildValue.getTag().equals("ul") || nextChildValue.getTag().equals("ol")))
   					canRender = false;
   				else if (nextChildValue != null && nextChildValue.getTag().equals("blockquote") && 
   						   (isChildInFirstBranch(nextChildValue, "blockquote", "ul") || 
   								   isChildInFirstBranch(nextChildValue, "blockquote", "ol")))
   					canRender = false;
   			}
   			
   			
   			// This check is independent of the suppression above. The new line is written before
   			// the br itself would be rendered.
   			if (previousChildValue != null && (previousChildValue.getTag().equals("ul") || previousChildValue.getTag().equals("ol")))
   			{
   				if (nextChildValue != null &&
   						 ! nextChildValue.getTag().equals("ul") && 
   						 ! nextChildValue.getTag().equals("ol") &&
   						 ! isChildInFirstBranch(nextChildValue, "blockquote", "ul") &&
   						 ! isChildInFirstBranch(nextChildValue, "blockquote", "ol")
   				)
   				{
   					// Insert a new line when the previous tag was UL or OL and the next tag is neither UL/OL nor a blockquote whose first branch holds UL or OL
   					driverProxy.beginNewLine(token.getFormat());
   					driverProxy.endNewLine(token.getFormat());
   				}
   			}
   		}
   		
   		if (canRender)
   		{
   			IValueRenderer renderer = valueRendererManager.getValueRenderer(childvalue.getTag());
   			if (renderer == null)
   			{
   				RPELog.getInstance().logMessage("3071", new String[] { childvalue.getTag() }, null, Messages.getInstance());
   				renderer = valueRendererManager.getDefaultRenderer();
   			}
   			RenderToken childtoken = new RenderToken(childvalue, token.getFormat(), token.getMetadata(), token.getSourceContext());
   			renderer.render(childtoken, driverProxy, valueRendererManager);
   		}
   		
   		if (previousChildValue != null)
   			valueBeforePrevious = previousChildValue;
   		previousChildValue = childvalue;
   	   }
      }
   	   
      // Content goes out through putText without beginText or endText.
      if (token.getValue().getContent() != null)
         driverProxy.putText(token.getValue().getRawValue(), token.getFormat());
      else if (token.getValue().getValues().size() == 0)
   	   driverProxy.putText("", token.getFormat());
   }
}
