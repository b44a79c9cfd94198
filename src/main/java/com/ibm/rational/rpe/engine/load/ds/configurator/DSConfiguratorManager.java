package com.ibm.rational.rpe.engine.load.ds.configurator;

import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEInputDSConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEInputDSConfigurator;
import com.ibm.rational.rpe.common.utils.ClassFactory;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.load.LoadException;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages different {@link IDataSourceConfigurator} instances depending on its configurator type.
 * It is represented through a singleton
 *
 */
public class DSConfiguratorManager {
	
	/**
	 * A {@link DSConfiguratorManager} reference
	 */
	public static DSConfiguratorManager dsConfigurator = null;
	/**
	 * The {@link Map} containing the configuration information. Stores the {@link RPEInputDSConfiguration#getType()} as the key and a reference
	 * to the {@link IDataSourceConfigurator} as value
	 */
	private Map<String, IDataSourceConfigurator> configuratorMap = new HashMap<String, IDataSourceConfigurator>();
	
	/**
	 * The {@link DSConfiguratorManager} constructor.
	 * This is a singleton,so this constructor is private
	 * @param configuration A {@link RPEConfiguration} instance
	 */
	private DSConfiguratorManager(RPEConfiguration configuration)
	{
		
		loadConfiguratorMap(configuration);		
	}
	
	/**
	 * Loads the {@link DSConfiguratorManager#configuratorMap} from a {@link RPEConfiguration}
	 * @param configuration A {@link RPEConfiguration} instance
	 */
	@SuppressWarnings("unchecked")
	private void loadConfiguratorMap(RPEConfiguration configuration)
	{
		// A null configuration leaves the map empty. The instance is cached, so lookups keep
		// returning null for every later caller.
		if ( configuration == null )
			return;
		
		// A non-null configuration must carry an input config, because this loop does not check
		// for it.
		for ( RPEInputDSConfiguration dsConfiguration : configuration.getInputConfig().getDSConfigurations())
		{
			RPEInputDSConfigurator configurator = dsConfiguration.getDSConfigurator();
			// Each configurator must define an "implementation" property naming a class that can
			// be created as an IDataSourceConfigurator.
			String implClass = configurator.getProperty("implementation").getValue().getRawValue();
			
			ClassFactory<IDataSourceConfigurator> factory = new ClassFactory<IDataSourceConfigurator>();
			IDataSourceConfigurator confInst = null;

			try {
				confInst = factory.createInterfaceInst(IDataSourceConfigurator.class, implClass);
				// A null instance stops loading. Types already put stay in the map, and the
				// remaining configurations are skipped.
				if ( confInst == null ) return;
			} catch (RPEException e) {
				// The constructor fails, so the singleton stays unassigned and the next
				// getInstance call loads again.
				throw new LoadException(e);
			} 
			// When two configurations share a type, the later one replaces the earlier.
			configuratorMap.put(dsConfiguration.getType(), confInst);
		}
	}
	
	/**
	 * Gets the instance of this singleton
	 * @param configuration A {@link RPEConfiguration} instance
	 * @return A {@link DSConfiguratorManager} reference
	 */
	public static DSConfiguratorManager getInstance(RPEConfiguration configuration)
	{
		// The configuration is read only on the first call. Later calls return the cached manager
		// whatever they pass.
		if ( dsConfigurator == null)
			dsConfigurator = new DSConfiguratorManager(configuration);
		return dsConfigurator;
	}

	/**
	 * Gets the whole map
	 * @return A {@link Map} instance
	 */
	public Map<String, IDataSourceConfigurator> getConfiguratorMap() {
		// This is the live map, so changes made by callers affect later lookups.
		return configuratorMap;
	}
	/**
	 * Gets a {@link IDataSourceConfigurator} given a data source type
	 * @param type A {@link String} instance
	 * @return A {@link IDataSourceConfigurator} instance
	 */
	public IDataSourceConfigurator getConfigurator(String type) {
		
		// Returns null for a type with no loaded configurator.
		return configuratorMap.get(type);
	}
	
}
