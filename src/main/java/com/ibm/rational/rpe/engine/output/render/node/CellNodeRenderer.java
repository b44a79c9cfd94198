package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;

/**
 * Node renderer for cell.
 *
 */
public class CellNodeRenderer extends NodeRendererImpl
{

	/**
	 * Get the format object associated with the cell and call the
	 * begin cell method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the cell.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Forwards the format unchanged and ignores the tag. render is inherited, so a cell's
		// value goes through the tag-based value renderer lookup.
		driverProxy.beginCell(format);
	}

	/**
	 * Get the format object associated with the cell and call the
	 * end cell method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the cell.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Pairs with beginCell in begin and receives the same kind of format.
		driverProxy.endCell(format);
	}
}
