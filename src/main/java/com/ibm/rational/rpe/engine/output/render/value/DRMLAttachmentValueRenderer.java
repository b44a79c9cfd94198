/*
 * Renders a DRML attachment found in the working directory named by the token's source context.
 * OLE attachments, when "OLEs as static images" is false, are included through a sibling .rtf
 * file, else shown as an image, else logged and written as a path. Other attachments become images
 * sized by the resolved max width and height. Without a source context or workdir nothing is
 * output.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.api.docspec.RPEMetadata;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.RendererUtils;

import java.io.File;

public class DRMLAttachmentValueRenderer extends BaseValueRenderImpl
{
	
	/**
	 * Resolves "image max width" and "image max height" in global scope from the format or
	 * metadata. It returns them in a new "size" feature; a missing property or a null raw value
	 * becomes an empty string.
	 */
	private Feature makeSizeFeature(FormatInfo format, RPEMetadata metadata)
	{
		
		Property propwidth = RendererUtils.getProperty(format, metadata, "image max width", "global");
		Property propheight = RendererUtils.getProperty(format, metadata, "image max height", "global");
		
		String maxWidth = "";
		if (propwidth != null)
		{
			maxWidth = propwidth.getValue().getRawValue();
		}
		if (maxWidth == null)
			maxWidth = "";
		
		String maxHeight = "";
		if (propheight != null)
		{
			maxHeight = propheight.getValue().getRawValue();
		}
		if (maxHeight == null)
			maxHeight = "";
		
		Feature size = new Feature(null, "size");
		size.addProperty(PropertyUtils.makeProperty("image max width", "", maxWidth));
		size.addProperty(PropertyUtils.makeProperty("image max height", "", maxHeight));
		
		return size;
	}
	
   public void render(RenderToken token, IOutputDriver driverProxy, ValueRendererManager valueRendererManager)
   {
	   
	   Feature sourceContext = token.getSourceContext();
	   
	   if (sourceContext == null)
		   return;
	   
	   Property prop = PropertyUtils.findProperty(sourceContext, "workdir");
	   
	   if (prop == null)
		   return;
	   
	   String workdir = prop.getValue().getRawValue();
	   
	   String type = "";
	   String ref = "";
	   
	   // If both ref and src are present, whichever comes later in the attribute list wins. type
	   // stays empty when absent, which sends the attachment down the image path.
	   for (Property property : token.getValue().getAttributes())
	   {
		   if (property.getName().equals("ref"))
			   ref = property.getValue().getRawValue();
		   // some attachments use src instead of ref
		   if (property.getName().equals("src"))
			   ref = property.getValue().getRawValue();
		   if (property.getName().equals("type"))
			   type = property.getValue().getRawValue();
	   }

	   // ole becomes true only when the property's value is "false" in any case. A missing
	   // property leaves it false, so OLE attachments are then written as plain images.
	   boolean ole = false;
	   
	   
	   Property propOLE = RendererUtils.getProperty(token.getFormat(), token.getMetadata(), "OLEs as static images", "global");
	   if (propOLE != null)
	   {
		   if (propOLE.getValue().getRawValue().equalsIgnoreCase("false"))
			   ole = true;
	   }
	   
	   File attachment = new File(workdir, ref);
	   
	   if (type.equals("application/ole") && ole)
	   {
		   // Example: ref "files/Object_Text_1.ole" becomes "files/Object_Text_1.rtf". A ref with
		   // no dot leaves rtf null, so only the image or text fallback can apply.
		   int pos = ref.lastIndexOf('.');
		   File rtf = null;
		   String oleref = "";
		   if (pos >= 0)
		   {
			   oleref = ref.substring(0, pos+1);
			   oleref += "rtf";
		   
			   rtf = new File(workdir, oleref);
		   }
		   
		   if (rtf != null && !rtf.exists())
		   {
			   // The name is retried with "Object_Text" replaced by "Object Text", e.g. "Object
			   // Text_1.rtf".
			   oleref = oleref.replace("Object_Text", "Object Text");
			   rtf = new File(workdir, oleref);
		   }
		   
		   
		   if (rtf != null && rtf.exists())
		   {
			   driverProxy.beginIncludeFile(token.getFormat());
			   // The RTF is included by absolute path, with the attachment's own path passed
			   // alongside.
			   driverProxy.putIncludeFile(rtf.getAbsolutePath(), null, attachment.getAbsolutePath(), token.getFormat());
			   driverProxy.endIncludeFile(token.getFormat());
		   }
		   else if (attachment.exists()) {
			   driverProxy.beginImage(token.getFormat());
			   driverProxy.putImage(attachment.getAbsolutePath(), token.getFormat());
			   driverProxy.endImage(token.getFormat());
		   }
		   else
		   {
			   // Neither file exists: the attachment's absolute path is logged and written into
			   // the output as text.
			   RPELog.getInstance().logMessage("3073", new String[]{attachment.getAbsolutePath()}, null, Messages.getInstance());
               
			   driverProxy.beginText(token.getFormat());
			   driverProxy.putText(attachment.getAbsolutePath(), token.getFormat());
			   driverProxy.endText(token.getFormat());
		   }
	   }
	   else
	   {
		   Feature size = makeSizeFeature(token.getFormat(), token.getMetadata());
		   // The size properties are copied into fi rather than into the token's format, and fi is
		   // used for the image.
		   FormatInfo fi = token.getFormat().copyFormatInfo();
			RendererUtils.copyProperty(fi, size, "image max width");
			RendererUtils.copyProperty(fi, size, "image max height");
		   
		   driverProxy.beginImage(fi);
		   driverProxy.putImage(attachment.getAbsolutePath(), fi);
		   driverProxy.endImage(fi);     
	   }

   }
	   /**
	    * The string form is the default renderer's text followed by a fixed marker.
	    */
	   @Override
	   public String render(Value value, ValueRendererManager valueRendererManager)
	   {
	      return super.render(value, valueRendererManager) + "<Image/OLE>";
	   }
}
