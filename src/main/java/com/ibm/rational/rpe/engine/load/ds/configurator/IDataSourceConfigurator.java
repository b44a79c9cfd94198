package com.ibm.rational.rpe.engine.load.ds.configurator;

import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEDataSource;
import com.ibm.rational.rpe.common.data.Feature;

/**
 * Interface used to define data source configurators. Different data sources may require different configurators.
 * This interface is extended to specify different configurators, depending on the data source type.
 * Two methods are provided:</br>
 * <ul><li> configure() in order to configure the properties of a data source based on a certain RPE configuration.</li>
           <li> validate() in order to validate if the properties defined by using the weaver are complied with the properties requirements.</li>
 * </ul>
 *
 */
public interface IDataSourceConfigurator {
	/**
	 * Configures a given data source, with a given RPEConfiguration.
	 * @param ds the data source to configure
	 * @param configuration the configuration to apply
	 */
	public void configure(RPEDataSource ds, RPEConfiguration configuration);
	
	/**
	 * Validates a given data source, with a given RPEConfiguration
	 * @param ds the data source to validate
	 * @param configuration the configuration to validate against
	 * @return the properties that are missing or not set
	 */
	public Feature validate(RPEDataSource ds, RPEConfiguration configuration);

}
