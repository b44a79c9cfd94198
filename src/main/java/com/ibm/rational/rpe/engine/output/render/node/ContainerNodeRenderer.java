package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;

/**
 * Node renderer for container.
 *
 */
public class ContainerNodeRenderer extends NodeRendererImpl {
	/**
	 * Get the format object associated with the container and call the
	 * begin container method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the container.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Forwards the format unchanged and ignores the tag. render is inherited, so values under
		// a container use the tag-based value renderer lookup.
		driverProxy.beginContainer( format );
	}

	/**
	 * Get the format object associated with the container and call the
	 * end container method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the container.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Closes what beginContainer opened in begin.
		driverProxy.endContainer( format );
	}	
}
