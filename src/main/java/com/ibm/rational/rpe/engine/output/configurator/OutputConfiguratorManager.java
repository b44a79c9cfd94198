/*
 * Builds one shared map from an output type name to a configurator instance. Each instance is
 * created by reflection from the class named in its configuration's "implementation" property.
 * getInstance creates the manager on its first call, and getConfigurator then looks up an entry by
 * its exact type string.
 */
package com.ibm.rational.rpe.engine.output.configurator;

import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEOutputConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEOutputConfigurator;
import com.ibm.rational.rpe.common.utils.ClassFactory;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.load.LoadException;

import java.util.HashMap;
import java.util.Map;

public class OutputConfiguratorManager {
	/**
	 * Holds the single shared manager; once it is set, getInstance ignores whatever configuration
	 * is passed to it later.
	 */
	public static OutputConfiguratorManager manager = null;
	private Map<String, IOutputConfigurator> configurators;
	
	private OutputConfiguratorManager(RPEConfiguration configuration) {
		configurators = new HashMap<String, IOutputConfigurator>();
		loadConfiguratorMap(configuration);
	}
	
	private void loadConfiguratorMap(RPEConfiguration configuration) {
		// A null configuration leaves the map empty, so every getConfigurator lookup returns null.
		if (configuration == null)
			return;
		for (RPEOutputConfiguration outputConfiguration : configuration.getOutputConfig().getOutputConfigurations()) {
			RPEOutputConfigurator configurator = outputConfiguration.getConfigurator();
			String configuratorImplementation = configurator.getProperty("implementation").getValue().getRawValue();
			ClassFactory<IOutputConfigurator> factory = new ClassFactory<IOutputConfigurator>();
			IOutputConfigurator configuratorInstance = null;
			try {
				configuratorInstance = factory.createInterfaceInst(IOutputConfigurator.class, configuratorImplementation);
				if (configurator == null)
					return;
			} catch(RPEException e) {
				// A creation failure is rethrown as the unchecked LoadException, which stops the
				// rest of the map from loading.
				throw new LoadException(e);
			}
			// If two configurations share a type, the later one replaces the earlier, because
			// HashMap.put keeps the last value.
			configurators.put(outputConfiguration.getType(), configuratorInstance);
		}
	}
	
	public static OutputConfiguratorManager getInstance(RPEConfiguration configuration) {
		if (manager == null)
			manager = new OutputConfiguratorManager(configuration);
		return manager;
	}
	
	public Map<String, IOutputConfigurator> getConfigurators() {
		return configurators;
	}
	
	public IOutputConfigurator getConfigurator(String type) {
		return configurators.get(type);
	}
}
