package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;

/**
 * Node renderer for text.
 *
 */
public class TextNodeRenderer extends NodeRendererImpl
{

	/**
	 * Get the format object associated with the text and call the
	 * begin text method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the text.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Forwards the format unchanged and ignores the tag. render is inherited, so the text
		// value goes through the tag-based value renderer lookup.
		driverProxy.beginText( format );
	}	

	/**
	 * Get the format object associated with the text and call the
	 * end text method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the text.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Closes what beginText opened in begin.
		driverProxy.endText( format );
	}

}
