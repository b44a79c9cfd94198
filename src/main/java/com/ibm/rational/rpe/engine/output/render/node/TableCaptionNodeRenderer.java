package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;

/**
 * Node renderer for table caption.
 *
 */
public class TableCaptionNodeRenderer extends NodeRendererImpl
{
	/**
	 * Get the format object associated with the table caption and call the
	 * begin table captionmethod on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the table caption.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Forwards the format unchanged and ignores the tag. render is inherited, so caption
		// values use the tag-based value renderer lookup.
		driverProxy.beginTableCaption( format );
	}
	
	
	/**
	 * Get the format object associated with the table caption and call the
	 * end table caption method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the table caption.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Closes what beginTableCaption opened in begin.
		driverProxy.endTableCaption( format );
	}
	
}
