/*
 * Gives PDF output its configured defaults by passing the type key "PDF" to the shared helper. It
 * then checks a supplied output against those defaults.
 */
package com.ibm.rational.rpe.engine.output.configurator.impl;

import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.engine.output.configurator.IOutputConfigurator;

public class PdfOutputConfigurator implements IOutputConfigurator {
	public void configure(RPEOutput output, RPEConfiguration config) {
		OutputConfiguratorImpl.configure(output, config, "PDF");
	}
	
	/**
	 * Builds a fresh output holding only the PDF defaults and collects each required default whose
	 * same-named property in the given output has an empty raw value. A required property missing
	 * from the given output is not collected; for example, if A and B are required and the output
	 * has A="" and no B, the result holds only A.
	 */
	public Feature validate(RPEOutput output, RPEConfiguration config) {
		Feature result = new Feature();
		RPEOutput outConfig = new RPEOutput();
		configure(outConfig, config);
		for (String propName : outConfig.getProperties()) {
			Property prop = outConfig.getProperty(propName);
			boolean propSetOk = false;
			if (prop.isRequired()) {
				for (String confPropName : output.getProperties()) {
					Property confProp = output.getProperty(confPropName);
					if (confProp.getName().equals(propName)) {
						if (confProp.getValue().getRawValue().length() == 0) {
							propSetOk = true;
							break;
						}
					}
				}
				if (propSetOk) {
					result.addProperty(prop);
				}
			}
		}
		return result;
	}
}
