package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;

/**
 * Node renderer for paragraph.
 *
 */
public class ParagraphNodeRenderer extends NodeRendererImpl
{	
	/**
	 * Get the format object associated with the paragraph and call the
	 * begin paragraph method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the paragraph.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		 // Forwards the format unchanged and ignores the tag. render is inherited, so paragraph
		 // values use the tag-based value renderer lookup.
		 driverProxy.beginParagraph( format );
	}	

	/**
	 * Get the format object associated with the paragraph and call the
	 * end paragraph method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the paragraph.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Closes what beginParagraph opened in begin.
		driverProxy.endParagraph( format );
	}

}
