package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;

/**
 * Node renderer for Table Of Figures.
 *
 */
public class TofNodeRenderer  extends NodeRendererImpl
{
	/**
	 * Get the format object associated with the table of figures and call the
	 * begin table of figures method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the table of figures.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Forwards the format unchanged and ignores the tag. render is inherited, so any value
		// here uses the tag-based value renderer lookup.
		driverProxy.beginTableOfFigures(format);
	}
	
	/**
	 * Get the format object associated with the table of figures and call the
	 * end table of figures method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the table of figures.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Pairs with beginTableOfFigures in begin.
		driverProxy.endTableOfFigures(format);
	}

}
