package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.value.ValueRendererManager;

/**
 * Node renderer for bookmark.
 *
 */
public class BookmarkNodeRenderer extends NodeRendererImpl
{

	/**
	 * Get the format object associated with the bookmark and call the
	 * begin bookmark method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the bookmark.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Only the format reaches the driver; the tag argument is ignored. end passes the same
		// format to endBookmark, so the driver gets a matching pair.
		driverProxy.beginBookmark( format );
	}

	/**
	 * Get the format object associated with the bookmark and call the
	 * end bookmark method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the bookmark.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		driverProxy.endBookmark( format );
	}

	/** {@inheritDoc} */
	public boolean render( RenderToken token, IOutputDriver driverProxy, ValueRendererManager valueRendererManager )
	{
		// The raw value goes straight to the driver. This skips the value renderer lookup that the
		// inherited render performs.
		driverProxy.putBookmark( token.getValue().getRawValue(), token.getFormat() );
		// Always reports the value as rendered.
		return true;
	}

}
