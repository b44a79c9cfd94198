/*
 * Writes the value's raw text as one text run.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;

public class SimpleValueRenderer extends BaseValueRenderImpl {

	FormatInfo emptyFormat = new FormatInfo();
	
	public void render(RenderToken token, 
					IOutputDriver driverProxy,  ValueRendererManager valueNodeRenderer) {
		// An empty raw value produces no driver calls at all.
		if (! token.getValue().getRawValue().equals("")) {
			driverProxy.beginText(emptyFormat);
			// The text carries the token's format, while the surrounding begin and end calls get
			// the empty one.
			driverProxy.putText(token.getValue().getRawValue(),token.getFormat());
			driverProxy.endText(emptyFormat);
		}
	}
}
