package com.ibm.rational.rpe.common.dataset;

import com.ibm.rational.rpe.common.data.Feature;

import java.util.ArrayList;
import java.util.List;

/**
 * Data source of a template: its name (id), description and schema, and at
 * run time its URI and configuration features (a "Configuration" feature
 * holding the properties of the document specification's source).
 */
public class DataSource
{
	private String dataSourceID = null;
	private String description = null;
	private ModelSchema modelSchema = null;
	private String uri = null;
	private List<Feature> features = new ArrayList<Feature>();
	/**
	 * Opaque to this class, and copyOf shares it.
	 */
	private Object definition = null;

	/**
	 * @return a copy with copies of the features; the schema and the
	 *         definition are shared
	 */
	public DataSource copyOf()
	{
		// Features are copied deeply, so changing the copy's configuration features leaves this
		// source unchanged. Schema and definition are the same objects.
		DataSource copy = new DataSource();
		copy.dataSourceID = dataSourceID;
		copy.description = description;
		copy.modelSchema = modelSchema;
		copy.uri = uri;
		copy.definition = definition;
		for (Feature feature : features)
		{
			copy.features.add(feature.copyFeature());
		}
		return copy;
	}

	/**
	 * @return the data source name, as declared in the template
	 */
	public String getDataSourceID()
	{
		return dataSourceID;
	}

	public void setDataSourceID(String dataSourceID)
	{
		this.dataSourceID = dataSourceID;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public ModelSchema getModelSchema()
	{
		return modelSchema;
	}

	public void setModelSchema(ModelSchema modelSchema)
	{
		this.modelSchema = modelSchema;
	}

	/**
	 * @return the URI of the data (file path or URL), set at run time
	 */
	public String getURI()
	{
		return uri;
	}

	public void setURI(String uri)
	{
		this.uri = uri;
	}

	public List<Feature> getFeatures()
	{
		return features;
	}

	public void setFeatures(List<Feature> features)
	{
		// The list is kept as given, not copied.
		this.features = features;
	}

	public void addFeature(Feature feature)
	{
		features.add(feature);
	}

	/**
	 * @return the opaque definition given by a planner, or null
	 */
	public Object getDefinition()
	{
		return definition;
	}

	public void setDefinition(Object definition)
	{
		this.definition = definition;
	}
}
