/*
 * Configures a data source from the "DOORS Structure" input configuration and, when doors_home was
 * added, replaces its value with the newest local DOORS install path if one is found. Validation
 * configures a fresh reference data source, then reports each checked reference property that the
 * given data source lacks or leaves empty. With new_instance true every required property is
 * checked; otherwise only a required "name".
 */
package com.ibm.rational.rpe.engine.load.ds.configurator.doorsdb;

import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEDataSource;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.utils.DOORSUtils;
import com.ibm.rational.rpe.engine.load.ds.configurator.ConfiguratorImpl;
import com.ibm.rational.rpe.engine.load.ds.configurator.IDataSourceConfigurator;

/**
 * Implements the {@link IDataSourceConfigurator} to be installed as a companion plugin for the {@link com.ibm.rational.rpe.engine.load.ds.DoorsStructureDataSource} class.
 * The main responsibility of this class is to gather the input configuration introduced using the weaver and use it to configure properly
 * the {@link com.ibm.rational.rpe.engine.load.ds.DoorsStructureDataSource}.
 * The core implementation of the configurator is shared with other classes, through a central {@link ConfiguratorImpl} implementation.
 *
 */
@SuppressWarnings("restriction")
public class DoorsStructureDSConfigurator implements IDataSourceConfigurator {
	private static final String PROPERTY_DOORS_NEW_INSTANCE = "new_instance";
	/**
	 * Must equal the type string of the input configuration entry, since ConfiguratorImpl copies
	 * properties only from entries whose type matches exactly.
	 */
	private static final String DOORSSTRUCTURE = "DOORS Structure";
	private static final String PROPERTY_DOORS_HOME = "doors_home";

	@Override
	public void configure(RPEDataSource ds, RPEConfiguration configuration) {
		ConfiguratorImpl.configure(ds, configuration,DOORSSTRUCTURE);	
		Property prop = ds.getProperty(PROPERTY_DOORS_HOME);
		if ( prop != null )
		{
			String doorsHome = DOORSUtils.getDOORSPath(DOORSUtils.getMostRecentDOORSVersion());
			if ( doorsHome == null || doorsHome.length() == 0)
				return;
			prop.setValue(new Value("",doorsHome));
		}
	}

	@Override
	public Feature validate(RPEDataSource ds, RPEConfiguration configuration) {
		Feature feat = new Feature();
		
		// Built from configuration alone, so its property names and required flags form the
		// checklist; ds is only read.
		RPEDataSource datasource = new RPEDataSource();
		configure(datasource, configuration);
		boolean newInstance = false;
		
		Property instanceProp = ds.getProperty(PROPERTY_DOORS_NEW_INSTANCE);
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
						// Unlike the DOORS configurators, an empty value is always reported here;
						// there is no URI or module_id exception.
						if ( p.getName().equals(name) && p.getValue().getRawValue().length() == 0)
						{
							ok = true;
							break;
						}
					}
					// A required property missing from ds leaves found false and is reported; one
					// present with a non-empty value leaves found true and ok false, so it is
					// skipped.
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
			// So without new_instance only a "name" property can be reported.
			if ( ( pconf.isRequired() && name.equals("name")) )
			{
				for ( String pname : ds.getProperties())
				{
					Property p=ds.getProperty(pname);

					if ( p.getName().equals(name))
							found = true;
					if ( p.getName().equals(name) && p.getValue().getRawValue().length() == 0)
					{						
						ok = true;
						break;
					}
				}
				if ( ok || !found)
					feat.addProperty(pconf);						
			}
		}
		return feat;
	}
	
}
