package com.ibm.rational.rpe.common.dataset;

/**
 * Schema of a data source: the data source type ("Generic XML", "REST",
 * "DOORS", "DOORS Structure", "Tau"), the template entry of its XSD file and
 * the loaded schema (an org.eclipse.xsd.XSDSchema).
 */
public class ModelSchema
{
	/** type of DOORS data sources */
	public static final String TYPE_DOORS = "DOORS"; //$NON-NLS-1$

	private String type = null;
	private String uri = null;
	/**
	 * Held as Object, so callers must cast it to the schema class they expect.
	 */
	private Object schema = null;

	/**
	 * @param type the data source type
	 * @param uri the template entry of the schema file
	 * @param schema the loaded schema
	 */
	public ModelSchema(String type, String uri, Object schema)
	{
		// All three fields are fixed here, since the class has no setters.
		this.type = type;
		this.uri = uri;
		this.schema = schema;
	}

	public String getType()
	{
		return type;
	}

	/**
	 * @return the template entry of the schema file
	 */
	public String getURI()
	{
		return uri;
	}

	/**
	 * @return the loaded schema, an org.eclipse.xsd.XSDSchema
	 */
	public Object getSchema()
	{
		return schema;
	}
}
