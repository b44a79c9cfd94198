package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.api.docspec.RPEMetadata;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.URLDataProvider;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.RendererUtils;
import com.ibm.rational.rpe.engine.output.render.value.ValueRendererManager;

/**
 * Node renderer for images. All output happens in render as one begin, put, end sequence, because
 * begin and end of the node emit nothing.
 */
public class ImageNodeRenderer extends NodeRendererImpl
{
	/**
	 * Created once per renderer and reused for every image download.
	 */
	private URLDataProvider provider;
	
	/**
	 * Create new image renderer.
	 */
	public ImageNodeRenderer( )
	{
		this.provider = new URLDataProvider( );
	}
	
	/**
	 * Create a feature object that contains the size for the image beeing rendered.
	 * The property of this feature is taken from the user properties as well.
	 *  
	 * @param 	format			The format associated with the tag.
	 * @param	metadata		Metadata providing properties defined by the user.
	 * 
	 * @return	Feature object for the size.
	 * 
	 */
	private Feature makeSizeFeature( FormatInfo format, RPEMetadata metadata )
	{
		// Either property can be absent, in which case getProperty's result is checked for null
		// below.
		Property propwidth = RendererUtils.getProperty( format, metadata, "image max width", "global" );
		Property propheight = RendererUtils.getProperty( format, metadata, "image max height", "global" );
		
		String maxWidth = "";
		if ( propwidth != null )
		{
			maxWidth = propwidth.getValue().getRawValue();
		}
		// A property can exist without a raw value. Normalising to empty means the size feature
		// never holds null.
		if ( maxWidth == null ) 
		{
			maxWidth = "";
		}
		
		String maxHeight = "";
		if ( propheight != null )
		{
			maxHeight = propheight.getValue().getRawValue();
		}
		if ( maxHeight== null ) 
		{
			maxHeight = "";
		}

		// Always carries both limits. Each is empty when the user set none.
		Feature size = new Feature( null,"size" );
		size.addProperty( PropertyUtils.makeProperty( "image max width", "", maxWidth ) );
		size.addProperty( PropertyUtils.makeProperty( "image max height", "", maxHeight ) );
		
		return size;
	}
	
	/**
	 * Nothing to do in this node renderer for begin.
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
	}	

	/**
	 * Nothing to do in this node renderer for end.
	 */
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
	}	
	
	/** {@inheritDoc} */
	public boolean render( RenderToken token, IOutputDriver driverProxy, ValueRendererManager valueRendererManager )
	{
		// Download the image
		String imageURL = RendererUtils.downloadArtifact( token, this.provider );
		
		// Build size feature from user properties
		Feature size = makeSizeFeature( token.getFormat(), token.getMetadata() );

		// Copy the format and put the new size feature that contains the size into it
		FormatInfo fi = token.getFormat().copyFormatInfo();
		// The limits are written into fi, and fi is what the driver receives instead of the
		// token's format.
		RendererUtils.copyProperty( fi, size, "image max width" );
		RendererUtils.copyProperty( fi, size, "image max height" );

		// The same adjusted format goes to all three calls, so begin, put and end see the same
		// size limits.
		driverProxy.beginImage( fi );
		driverProxy.putImage( imageURL, fi );
		driverProxy.endImage( fi );
		
		// Always true, whether or not the download produced a usable location.
		return true;
	}
}
