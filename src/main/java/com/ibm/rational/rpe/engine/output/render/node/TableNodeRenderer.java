package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;

/**
 * Node renderer for table.
 *
 */
public class TableNodeRenderer  extends NodeRendererImpl
{

	/**
	 * Get the format object associated with the table and call the
	 * begin table method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the table.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Forwards the format unchanged and ignores the tag. render is inherited, so values under
		// a table use the tag-based value renderer lookup.
		driverProxy.beginTable( format );
	}
	
	/**
	 * Get the format object associated with the table and call the
	 * end table method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the table.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Pairs with beginTable in begin.
		driverProxy.endTable( format );
	}

}
