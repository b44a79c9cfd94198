/*
 * Writes the raw value straight to the driver as text in the token's format.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;

public class RTFValueRenderer extends BaseValueRenderImpl {
	public void render(RenderToken token, 
				IOutputDriver driverProxy, ValueRendererManager valueNodeRenderer) {
		// No begin or end text calls surround this output.
		driverProxy.putText(token.getValue().getRawValue(),token.getFormat());
	}
}
