package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;

/**
 * Node renderer for section break.
 *
 */
public class SectionBreakNodeRenderer extends NodeRendererImpl
{
	/**
	 * Get the format object associated with the section break and call the
	 * begin section break method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the section break.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Forwards the format unchanged and ignores the tag. render is inherited, so any value
		// here uses the tag-based value renderer lookup.
		driverProxy.beginSectionBreak( format );
	}
	
	/**
	 * Get the format object associated with the section break and call the
	 * end section break method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the section break.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Pairs with beginSectionBreak in begin.
		driverProxy.endSectionBreak( format );
	}
}
