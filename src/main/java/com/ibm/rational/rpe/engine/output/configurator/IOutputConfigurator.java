/*
 * Declares two steps for one output format: configure fills an output from a configuration, and
 * validate returns a Feature describing that output.
 */
package com.ibm.rational.rpe.engine.output.configurator;

import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.common.data.Feature;

public interface IOutputConfigurator {
	public void configure(RPEOutput output, RPEConfiguration config);
	public Feature validate(RPEOutput output, RPEConfiguration config);
}
