package com.ibm.rational.rpe.engine.load.ds.configurator;

import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEDataSource;
import com.ibm.rational.rpe.api.docspec.RPEInputDSConfiguration;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.utils.PropertyUtils;

public class ConfiguratorImpl
{
	
/**
 * Configure a {@link RPEDataSource} based on the information contained in a {@link RPEConfiguration} 
 * @param ds The {@link RPEDataSource} instance
 * @param configuration The {@link RPEConfiguration} instance
 * @param dstype A {@link String} value representing the {@link RPEDataSource} type
 */
	public static void configure(RPEDataSource ds, RPEConfiguration configuration, String dstype)
	{
		// Without an input configuration, the data source is left as it is and no properties are
		// added.
		if ( configuration.getInputConfig() == null )
			return;		
		for ( RPEInputDSConfiguration dsConfiguration : configuration.getInputConfig().getDSConfigurations() )
		{
			// The type must match dstype exactly. A configuration whose type is null makes this
			// call throw.
			if ( dsConfiguration.getType().equals(dstype))
			{
				for ( String propName : dsConfiguration.getProperties() )
				{
					Property p = dsConfiguration.getProperty(propName);
					// A new property is built from p's raw value instead of adding p itself. The
					// required, editable, visible and type settings are carried over below.
					Property auxP = PropertyUtils.makeProperty(p.getName(), "", p.getValue().getRawValue());
					auxP.setRequired(p.isRequired());
					auxP.setEditable(p.isEditable());
					auxP.setVisible(p.isVisible());
					auxP.setType(p.getType());
					ds.addProperty(auxP);
				}				
			}
		}
	}
}
