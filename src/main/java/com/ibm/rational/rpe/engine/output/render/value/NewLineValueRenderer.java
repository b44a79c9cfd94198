/*
 * Emits an empty new line on the driver and ignores the token's value and format.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;

public class NewLineValueRenderer extends BaseValueRenderImpl {
	
	/**
	 * One empty format per renderer instance, passed to both the begin and the end call.
	 */
	private FormatInfo emptyFormat = new FormatInfo();
	
	public void render(RenderToken token, 
			IOutputDriver driverProxy,  ValueRendererManager valueNodeRenderer) {
		driverProxy.beginNewLine(emptyFormat);
		driverProxy.endNewLine(emptyFormat);
	}
}
