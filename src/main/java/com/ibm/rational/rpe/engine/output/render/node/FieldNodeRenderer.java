package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;

/**
 * Node renderer for field.
 *
 */
public class FieldNodeRenderer extends NodeRendererImpl
{

	/**
	 * Get the format object associated with the field and call the
	 * begin field method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the field.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Forwards the format unchanged and ignores the tag. render is inherited, so a field's
		// value uses the tag-based value renderer lookup.
		driverProxy.beginField( format );
	}	

	/**
	 * Get the format object associated with the field and call the
	 * end field method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the field.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Pairs with beginField in begin.
		driverProxy.endField( format );
	}

}
