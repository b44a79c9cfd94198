package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;

/**
 * Base interface for all value node renderer. This is used by Renderer.
 * 
 *
 */
public interface IValueRenderer
{
	/**
	 * Draw the object on the given driver
	 * @param token The object to draw
	 * @param driverProxy Where to draw the given value
	 * @param valueNodeRenderer The renderer manager to handle child nodes.
	 */
	public void		render( RenderToken token, IOutputDriver driverProxy, ValueRendererManager  valueNodeRenderer);
	
	/**
	 * Render the given value as a string.
	 * @param value The value with XHTML tags to render
	 * @param valueNodeRenderer The renderer manager to handle child nodes.
	 * @return The filtered value to render and draw.
	 */
	public String		render( Value	value, ValueRendererManager valueNodeRenderer );
}
