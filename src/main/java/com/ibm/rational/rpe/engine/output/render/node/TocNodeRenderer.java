package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;

/**
 * Node renderer for Table Of Content.
 *
 */
public class TocNodeRenderer extends NodeRendererImpl
{
	/**
	 * Get the format object associated with the table of contents and call the
	 * begin table of contents method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the table of contents.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Forwards the format unchanged and ignores the tag. render is inherited, so any value
		// here uses the tag-based value renderer lookup.
		driverProxy.beginTableOfContents( format );
	}	

	
	/**
	 * Get the format object associated with the table of contents and call the
	 * end table of contents method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the table of contents.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Pairs with beginTableOfContents in begin.
		driverProxy.endTableOfContents( format );
	}	
}
