/*
 * Passes the element's raw value to the driver as an OLE object, and marks its string form with an
 * OLE suffix.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;

public class OleValueRenderer extends BaseValueRenderImpl {
	public void render(RenderToken token, 
			IOutputDriver driverProxy, ValueRendererManager valueNodeRenderer) {
		driverProxy.putOle(token.getValue().getRawValue(), token.getFormat());
	}
	
	/**
	 * Appends the literal "<OLE>" to whatever the base class produces for the value.
	 */
	public String render(Value value, ValueRendererManager valueRendererManager) {
		return super.render(value, valueRendererManager) + "<OLE>";
	}
}
