package com.ibm.rational.rpe.engine.load.ds.configurator.doors;

import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEDataSource;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.engine.load.ds.configurator.ConfiguratorImpl;
import com.ibm.rational.rpe.engine.load.ds.configurator.IDataSourceConfigurator;

/**
 * Implements the {@link IDataSourceConfigurator} to be installed as a companion plugin for the {@link com.ibm.rational.rpe.engine.load.ds.DoorsDataSource} class.
 * The main responsibility of this class is to gather the input configuration introduced using the weaver and use it to configure properly
 * the {@link com.ibm.rational.rpe.engine.load.ds.DoorsDataSource}.
 * The core implementation of the configurator is shared with other classes, through a central {@link ConfiguratorImpl} implementation.
 *
 */
public class DoorsDSConfigurator implements IDataSourceConfigurator {
	/**
	 * A {@link String} indicating the data source type name
	 */
	private static final String DOORS = "DOORS";
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void configure(RPEDataSource ds, RPEConfiguration configuration) {
		// Copies the properties of every input configuration whose type is exactly "DOORS".
		ConfiguratorImpl.configure(ds, configuration, DOORS);		
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Feature validate(RPEDataSource ds, RPEConfiguration configuration) {
		Feature feat = new Feature();
		
		// This scratch data source holds what the configuration defines. It tells which names
		// exist and which are required; ds is only read, never changed.
		RPEDataSource datasource = new RPEDataSource();
		configure(datasource, configuration);
		boolean newInstance = false;
		boolean originalFlag = false;
		
		Property instanceProp = ds.getProperty(DOORSSourceConstants.PROPERTY_DOORS_NEW_INSTANCE);
		Property modProp = ds.getProperty(DOORSSourceConstants.PROPERTY_DOORS_MOD_ID);
		// A non-empty module id lets an empty URI pass.
		if ( modProp != null && modProp.getValue().getRawValue().length() != 0 )
			originalFlag = true;
		// Only "true", in any case, turns this on. Boolean.valueOf gives false for any other text.
		if ( instanceProp != null && Boolean.valueOf(instanceProp.getValue().getRawValue()))
			newInstance = true;
			
		// For a new instance, every required property must be present in ds with a non-empty
		// value.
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
					// A property is reported when ds lacks it or holds it empty. An empty URI is
					// excused when the module id is set.
					if ( ok || !found)
						feat.addProperty(pconf);
				}
			}	
			return feat;
		}
		// Without a new instance, only a required "name" and "URI" are checked.
		for (String name : datasource.getProperties())
		{
			Property pconf = datasource.getProperty(name);
			boolean ok = false;
			boolean found = false;
			// By operator precedence, URI is checked whether or not it is marked required.
			if ( ( pconf.isRequired() && name.equals("name")) || name.equals("URI") )
			{
				for ( String pname : ds.getProperties())
				{ 
					Property p= ds.getProperty(pname);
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
