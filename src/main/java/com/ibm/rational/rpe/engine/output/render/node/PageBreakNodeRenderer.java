package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;

/**
 * Node renderer for page break.
 *
 */
public class PageBreakNodeRenderer extends NodeRendererImpl
{

	/**
	 * Get the format object associated with the page break and call the
	 * begin page break method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the page break.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Forwards the format unchanged and ignores the tag. render is inherited, so any value
		// here uses the tag-based value renderer lookup.
		driverProxy.beginPageBreak( format );
	}

	
	/**
	 * Get the format object associated with the page break and call the
	 * end page break method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the page break.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Pairs with beginPageBreak in begin.
		driverProxy.endPageBreak( format );
	}

}
