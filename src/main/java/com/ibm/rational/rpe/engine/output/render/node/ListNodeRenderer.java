package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;

/**
 * Node renderer for list.
 *
 */
public class ListNodeRenderer extends NodeRendererImpl{
	/**
	 * Get the format object associated with the list and call the
	 * begin list method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the list.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Forwards the format unchanged and ignores the tag. render is inherited, so values under
		// a list use the tag-based value renderer lookup.
		driverProxy.beginList( format );
	}	

	
	/**
	 * Get the format object associated with the list and call the
	 * end list method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the list.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Pairs with beginList in begin.
		driverProxy.endList( format );
	}
}
