package com.ibm.rational.rpe.common.utils;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.dataset.DataSource;

/**
 * Reads the run time configuration of data sources.
 */
public final class DatasourceUtils
{
	private DatasourceUtils()
	{
	}

	/**
	 * @param dataSource the data source
	 * @param name a property name ("username", "password", "module_id" ...)
	 * @return the raw value of the first property of that name in the
	 *         configuration features of the data source, or null
	 */
	public static String getDataSourceProperty(DataSource dataSource, String name)
	{
		// Features are searched in order, each depth first. A matching property with no value is
		// passed over, so a later one can supply the value.
		for (Feature feature : dataSource.getFeatures())
		{
			Property property = PropertyUtils.findPropertyDeep(feature, name);
			if (property != null && property.getValue() != null)
			{
				return property.getValue().getRawValue();
			}
		}
		return null;
	}
}
