/*
 * Copies the properties configured for one format type onto an output; each format configurator
 * calls it with its own type key.
 */
package com.ibm.rational.rpe.engine.output.configurator.impl;

import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.api.docspec.RPEOutputConfiguration;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.utils.PropertyUtils;

public class OutputConfiguratorImpl {
	public static void configure(RPEOutput output, RPEConfiguration config, String type) {
		
		// With no output configuration section, the output is left unchanged.
		if (config.getOutputConfig() == null) {
			return;
		}
			
		
		for (RPEOutputConfiguration outputConfiguration : config.getOutputConfig().getOutputConfigurations()) {
			// The type must match exactly, including case, so "PDF" and "Pdf" differ; every
			// configuration that matches adds all of its properties.
			if (outputConfiguration.getType().equals(type)) {
				for (String propName : outputConfiguration.getProperties()) {
					Property source = outputConfiguration.getProperty(propName);
					Property property = PropertyUtils.clone(source);
					output.addProperty(property);
				}
			}
		}
		
	}
}
