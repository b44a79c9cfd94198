package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;

/**
 * Node renderer for list detail.
 *
 */
public class ListDetailNodeRenderer extends NodeRendererImpl
{
	/**
	 * Get the format object associated with the list detail and call the
	 * begin list detail method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the list detail.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		 // Forwards the format unchanged and ignores the tag. render is inherited, so values use
		 // the tag-based value renderer lookup.
		 driverProxy.beginListDetail( format );
	}	

	
	/**
	 * Get the format object associated with the list detail and call the
	 * end list detail method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the list detail.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		 // Closes what beginListDetail opened in begin.
		 driverProxy.endListDetail( format );
	}
}
