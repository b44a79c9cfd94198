package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;

/**
 * Node renderer for row.
 *
 */
public class RowNodeRenderer extends NodeRendererImpl
{   
	/**
	 * Get the format object associated with the row and call the
	 * begin row method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the row.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
    public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
    {
    	// Forwards the format unchanged and ignores the tag. render is inherited, so values in a
    	// row use the tag-based value renderer lookup.
    	driverProxy.beginRow( format );
    }

	
	/**
	 * Get the format object associated with the row and call the
	 * end row method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the row.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
    public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
    {
    	// Pairs with beginRow in begin.
    	driverProxy.endRow( format );
    }
}
