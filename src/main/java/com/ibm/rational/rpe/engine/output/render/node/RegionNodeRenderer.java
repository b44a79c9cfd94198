package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;

/**
 * Node renderer for region.
 *
 */
public class RegionNodeRenderer extends NodeRendererImpl
{   
	/**
	 * Get the format object associated with the region and call the
	 * begin region method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the region.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */   
    public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
    {
    	// Forwards the format unchanged and ignores the tag. render is inherited, so values in a
    	// region use the tag-based value renderer lookup.
    	driverProxy.beginRegion( format );
    }

	/**
	 * Get the format object associated with the region and call the
	 * end region method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the region.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */    
    public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
    {
    	// Closes what beginRegion opened in begin.
    	driverProxy.endRegion( format );
    }
}
