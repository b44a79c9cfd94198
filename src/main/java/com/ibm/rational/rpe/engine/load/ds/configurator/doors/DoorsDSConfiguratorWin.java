/*
 * Configures a DOORS data source from the "DOORS" input configuration and then, if a doors_home
 * property was added, points it at the newest locally installed DOORS. Validation rebuilds a
 * reference data source through configure, takes its property list as what must be present, and
 * reports each reference property that the given data source lacks or leaves empty. Which
 * properties are checked depends on new_instance, and an empty URI is excused when module_id is
 * set.
 */
package com.ibm.rational.rpe.engine.load.ds.configurator.doors;

import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEDataSource;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.utils.DOORSUtils;
import com.ibm.rational.rpe.engine.load.ds.configurator.ConfiguratorImpl;
import com.ibm.rational.rpe.engine.load.ds.configurator.IDataSourceConfigurator;

/**
 * 
 * Windows specific variant of the {@link DoorsDSConfigurator}.
 * When the data source has a DOORS home property, it is set to the path of the most recent DOORS version installed in the local machine. 
 * This is the only difference between this class and the {@link DoorsDSConfigurator}.
 *
 */
@SuppressWarnings("restriction")
public class DoorsDSConfiguratorWin implements IDataSourceConfigurator{
	private static final String DOORS = "DOORS";
	private static final String PROPERTY_DOORS_HOME = "doors_home";

	@Override
	public void configure(RPEDataSource ds, RPEConfiguration configuration) {
		ConfiguratorImpl.configure(ds, configuration, DOORS);	
		Property prop = ds.getProperty(PROPERTY_DOORS_HOME);
		if ( prop != null )
		{
			// Looked up only when the configuration supplied doors_home; a null or empty path
			// leaves the configured value untouched.
			String doorsHome = DOORSUtils.getDOORSPath(DOORSUtils.getMostRecentDOORSVersion());
			if ( doorsHome == null || doorsHome.length() == 0)
				return;
			prop.setValue(new Value("",doorsHome));
		}
	}

	@Override
	public Feature validate(RPEDataSource ds, RPEConfiguration configuration) {
		Feature feat = new Feature();
		
		// Reference copy: its properties decide what is checked, while ds only supplies values;
		// the caller's data source is not configured here.
		RPEDataSource datasource = new RPEDataSource();
		configure(datasource, configuration);
		boolean newInstance = false;
		boolean originalFlag = false;
		
		Property instanceProp = ds.getProperty(DOORSSourceConstants.PROPERTY_DOORS_NEW_INSTANCE);
		Property modProp = ds.getProperty(DOORSSourceConstants.PROPERTY_DOORS_MOD_ID);
		if ( modProp != null && modProp.getValue().getRawValue().length() != 0)
			originalFlag = true;
		// Boolean.valueOf gives true only for a case-insensitive "true", so an absent or other
		// value selects the narrower check below.
		if ( instanceProp != null && Boolean.valueOf(instanceProp.getValue().getRawValue()))
			newInstance = true;
			
		if ( newInstance )
		{
			for (String name : datasource.getProperties())
			{
				Property pconf = datasource.getProperty(name);
				boolean ok = false;
				boolean found = false;
				
				if ( pconf.isRequired() )
				{
					for ( String pname : ds.getProperties())
					{
						Property p= ds.getProperty(pname);

						if ( p.getName().equals(name))
							found = true;
						if ( p.getName().equals(name) && p.getValue().getRawValue().length() == 0)
						{
							// an empty URI is only missing when no module id is given
							if ( pconf.getName().equals("URI") )
							{
								if ( !originalFlag )
								{
									ok = true;
									break;
								}
							}
							else
							{
								ok = true;
								break;
							}
						}
					}
					// Reported when matched with an empty value or never matched; e.g. an empty
					// URI with module_id "M1" leaves ok false and found true, so it is not
					// reported.
					if ( ok || !found)
						feat.addProperty(pconf);
				}
			}	
			return feat;
		}
		for (String name : datasource.getProperties())
		{
			Property pconf = datasource.getProperty(name);
			boolean ok = false;
			boolean found = false;
			// Without new_instance only "name" (when required) and "URI" (required or not) are
			// checked.
			if ( ( pconf.isRequired() && name.equals("name")) || name.equals("URI") )
			{
				for ( String pname : ds.getProperties())
				{
					Property p=ds.getProperty(pname);

					if ( p.getName().equals(name))
							found = true;
					if ( p.getName().equals(name) && p.getValue().getRawValue().length() == 0)
					{						
						if ( pconf.getName().equals("URI") )
						{
							if ( !originalFlag )
							{
								ok = true;
								break;
							}
						}
						else
						{
							ok = true;
							break;
						}
					}
				}
				if ( ok || !found)
					feat.addProperty(pconf);						
			}
		}
		return feat;
	}
}
