package com.ibm.rational.rpe.common.utils;

import java.io.ByteArrayInputStream;

import javax.xml.stream.XMLResolver;

/**
 * Settings of the XML readers of the engine.
 */
public final class XMLUtils
{
	/**
	 * Only holds static helpers, so it is never instantiated.
	 */
	private XMLUtils()
	{
	}

	/**
	 * @return true: external DTDs named by data files are not fetched
	 */
	public static boolean ignoreExternalDTD()
	{
		// Always true, so callers that test it never fetch an external DTD.
		return true;
	}

	/**
	 * @return a resolver that gives an empty document for every external entity
	 */
	public static XMLResolver getNullXMLResolver()
	{
		return new XMLResolver()
		{
			public Object resolveEntity(String publicID, String systemID, String baseURI, String namespace)
			{
				// A new empty stream on every call makes each external entity read as no text,
				// without touching its system ID.
				return new ByteArrayInputStream(new byte[0]);
			}
		};
	}
}
