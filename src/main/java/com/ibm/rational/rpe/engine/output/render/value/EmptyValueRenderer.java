package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;

/**
 * 
 * This Renderer is used for not supported values.
 * It does nothing at all.
 */
public class EmptyValueRenderer extends BaseValueRenderImpl
{
	/**
	 * Draw the object on the given driver
	 * @param token The object to draw
	 * @param driverProxy Where to draw the given value
	 * @param valueNodeRenderer The renderer manager to handle child nodes.
	 */
	public void		render( RenderToken token, IOutputDriver driverProxy, ValueRendererManager  valueNodeRenderer) {
	}
}
