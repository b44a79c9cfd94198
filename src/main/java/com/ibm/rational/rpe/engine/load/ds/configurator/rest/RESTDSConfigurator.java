/*
 * Sets up and checks a data source of the REST type. Property setup goes through ConfiguratorImpl
 * under the type name held in REST. validate runs configure on a new data source to learn which
 * properties the type declares. It then compares the required ones against the supplied data
 * source.
 */
package com.ibm.rational.rpe.engine.load.ds.configurator.rest;

import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEDataSource;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.engine.load.ds.configurator.ConfiguratorImpl;
import com.ibm.rational.rpe.engine.load.ds.configurator.IDataSourceConfigurator;

public class RESTDSConfigurator implements IDataSourceConfigurator {

    private static final String REST = "REST";

    public void configure(RPEDataSource ds, RPEConfiguration configuration) {
        ConfiguratorImpl.configure(ds, configuration, REST);
    }

    /**
     * Collects the required properties that are present in the given data source but have an empty value.
     */
    public Feature validate(RPEDataSource dataSource, RPEConfiguration configuration) {
        Feature result = new Feature();
        // A scratch data source receives the declared properties, so the caller's dataSource is
        // only read here.
        RPEDataSource dsConfiguration = new RPEDataSource();
        configure(dsConfiguration, configuration);
        boolean propSetOk;
        for (String propName : dsConfiguration.getProperties()) {
            Property prop = dsConfiguration.getProperty(propName);
            // The flag becomes true only when a supplied property with the same name has an empty
            // raw value. A required property that is absent from dataSource is never flagged.
            propSetOk = false;
            if (prop.isRequired()) {
                for (String confPropName : dataSource.getProperties()) {
                    Property confProp = dataSource.getProperty(confPropName);
                    if (confProp.getName().equals(propName)) {
                        // means the property was found among the fed ones.
                        if (confProp.getValue().getRawValue().length() == 0) {
                            propSetOk = true;
                            break;
                        }
                    }
                }
                if (propSetOk) {
                    // The returned Feature holds the declared property, not the supplied one.
                    result.addProperty(prop);
                }
            }
        }
        return result;
    }

}
