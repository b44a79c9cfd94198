/*
 * Renders an img element. It builds an image format from the element's style, then applies the
 * src, width and height attributes and the maximum sizes found in the format or metadata. A src
 * that is neither an existing file nor a path starting with "resources" is fetched through a
 * URLDataProvider, first as given and then resolved against the source context's URI. The driver
 * receives the cached path if a fetch worked, otherwise the original src. Nothing is drawn when
 * src is missing or empty.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.URLDataProvider;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.RendererUtils;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.XHTMLStyleProcessor;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value.XHTMLFontSizeTransformer;

import java.io.IOException;
import java.net.URI;
import java.util.Iterator;

public class ImgValueRenderer extends BaseValueRenderImpl
{
	/**
	 * Created once in the constructor and reused for every image fetched by this renderer
	 * instance.
	 */
	private URLDataProvider	provider;
	
	public ImgValueRenderer()
	{
		provider	= new URLDataProvider();
	}

	/**
	 * Resolves a possibly relative part against the "URI" property of the token's source context,
	 * then normalizes it. For example, a base with path "/docs/page.html" and part "img/x.png"
	 * gives "/docs/img/x.png". Returns null when there is no context, no URI, or the URI cannot be
	 * parsed.
	 */
	private String	resolveURL( RenderToken token, String part ) {
		Feature	sourceContext	= token.getSourceContext();
		if (sourceContext == null)
			return null;
		
		Property prop	= PropertyUtils.findProperty(sourceContext, "URI");
		if (prop == null || prop.getValue() == null)
			return null;
		try {
			URI	baseURI	= new URI(prop.getValue().getRawValue());
			URI	fullURI	= baseURI.resolve(part);
			fullURI	= fullURI.normalize();
			return fullURI.toString();
		} catch( Exception e ) {
			return null;
		}
	}
	
	public void		render( RenderToken token, IOutputDriver driverProxy, ValueRendererManager valueNodeRenderer ) {
		String				imageURL	= "";
		String				height	= "";
		String				width	= "";
		
		String			style	= this.getStyleAttribute(token);
		// A null parent format is passed, so the image format comes from the element's style
		// alone.
		FormatInfo		format	= XHTMLStyleProcessor.getInstance().processXHTMLStyle("image", style, null);
		
		Iterator<Property> it	= token.getValue().getAttributes().iterator();
		while( it.hasNext() )
		{
			Property	prop	= it.next();
			// Attribute names are matched case-insensitively. A repeated src, width or height
			// attribute overrides the earlier one.
			if( prop.getName().equalsIgnoreCase("src"))
				imageURL	= prop.getValue().getRawValue();
			
			if (prop.getName().equalsIgnoreCase("width"))
				width	= prop.getValue().getRawValue();
			if( prop.getName().equalsIgnoreCase("height") ) 
				height	= prop.getValue().getRawValue();
		}
	
		Property	widthProp	= PropertyUtils.findPropertyDeep(format, "image width");
		// The width is written only when the style-derived format already has an "image width"
		// property and the attribute is non-empty. In every other case the style value stays as it
		// was.
		if( widthProp != null && width.length() != 0 ) {
			XHTMLFontSizeTransformer	sizeTransformer	= XHTMLFontSizeTransformer.getInstance();
			// The raw attribute text is passed through the size transformer before it is stored.
			width	= sizeTransformer.transform(width);
			widthProp.setValue(new Value("", width));
		}
		Property	heightProp	= PropertyUtils.findPropertyDeep(format, "image height");
		if( heightProp != null && height.length() != 0 ) {
			XHTMLFontSizeTransformer	sizeTransformer	= XHTMLFontSizeTransformer.getInstance();
			height	= sizeTransformer.transform(height);
			heightProp.setValue(new Value("", height));
		}
		
		// resolve image max width and height from metadata
		Property propwidth = RendererUtils.getProperty(format, token.getMetadata(), "image max width", "global");
		Property propheight = RendererUtils.getProperty(format, token.getMetadata(), "image max height", "global");
		// A null raw value is turned into "" so the length checks below cannot fail on it.
		String maxWidth = "";
		if(propwidth != null){
			maxWidth = propwidth.getValue().getRawValue();
		}
		if(maxWidth == null){
			maxWidth = "";
		}
		String maxHeight = "";
		if(propheight != null){
			maxHeight = propheight.getValue().getRawValue();
		}
		if(maxHeight == null){
			maxHeight = "";
		}
		// add props to current format
		Property	maxWidthProp	= PropertyUtils.findPropertyDeep(format, "image max width");
		// An existing max-width property is overwritten only with a non-empty value. Nothing is
		// added when the format lacks this property.
		if( maxWidthProp != null && maxWidth.length() != 0 ) {
			maxWidthProp.setValue(new Value("", maxWidth));
		}
		Property	maxHeightProp	= PropertyUtils.findPropertyDeep(format, "image max height");
		if( maxHeightProp != null && maxHeight.length() != 0 ) {
			maxHeightProp.setValue(new Value("", maxHeight));
		}
		
		// With no src, the method returns before any driver call, so nothing is drawn for this
		// element.
		if (imageURL.length() == 0)
			return;
		
		Feature	sourceContext	= token.getSourceContext();
		// Without a source context, no credentials are read and no fetch is tried, so the src goes
		// to the driver unchanged.
		if (sourceContext != null){
			String				username	= "";
			String				password	= "";
			String				cookies	= "";
	
			Property prop	= null;
			// A missing username, password or cookies property stays "", and the Credential is
			// built from these empty strings.
			prop	= PropertyUtils.findPropertyDeep(sourceContext, "username");
			if (prop != null && prop.getValue() != null)
				username	= prop.getValue().getRawValue();
			
			prop	= PropertyUtils.findPropertyDeep(sourceContext, "password");
			if (prop != null && prop.getValue() != null)
				password	= prop.getValue().getRawValue();
			
			prop	= PropertyUtils.findPropertyDeep(sourceContext, "cookies");
			if (prop != null && prop.getValue() != null )
				cookies	= prop.getValue().getRawValue();
			if (FileUtils.fileExists(imageURL) || imageURL.indexOf("resources") == 0){
				// local file or bundled resource, nothing to download
			} else {
				// first try imageURL as given
				String	downloadedImage	= "";
				// The first failure is kept so it can be logged together with the failure of the
				// retry.
				Exception initialError= null;
				boolean success	= false;
				try {
					downloadedImage	= provider.cacheResource(imageURL, new Credential(username, password, cookies));
					// The first attempt counts as a success only if the cached file exists.
					// Otherwise the retry runs, even when no exception was thrown.
					if (FileUtils.fileExists(downloadedImage)) {
						imageURL	= downloadedImage;
						success = true;
					}
				} catch( IOException ioe ) {
					initialError = ioe;
				} catch( RPEException e1 ) {
					initialError = e1;
				}
				// if that doesn't work, resolve imageURL against the source URI and try again
				if (!success){
					// The retry runs only when the src can be resolved against the source URI.
					String	fullURL	= resolveURL(token, imageURL);
					if( fullURL != null )
					{
						try {
							downloadedImage	= provider.cacheResource(fullURL, new Credential(username, password, cookies));
							// If the resolved fetch gives no existing file and throws nothing,
							// imageURL keeps the original src and nothing is logged.
							if (FileUtils.fileExists(downloadedImage)) {
								imageURL	= downloadedImage;
							}
						} catch( IOException ioe ) {
							// log the initial error as well
							RPELog.getInstance().logMessage("3074", new String[]{imageURL}, initialError, Messages.getInstance());
							// Both errors are logged: the first with the original src and the
							// second with the resolved URL. If the first attempt failed without an
							// exception, initialError is null here.
							RPELog.getInstance().logMessage("3076", new String[]{fullURL}, ioe, Messages.getInstance());
						} catch( RPEException e1 ) {
							RPELog.getInstance().logMessage("3075", new String[]{imageURL}, initialError, Messages.getInstance());
							RPELog.getInstance().logMessage("3077", new String[]{fullURL}, e1, Messages.getInstance());					
						}						
					}
				}
			}
		}
		// At this point imageURL holds the cached file path if a fetch succeeded, and the original
		// src otherwise.
		driverProxy.beginImage(format);
		driverProxy.putImage(imageURL, format);
		driverProxy.endImage(format);
	}
}
