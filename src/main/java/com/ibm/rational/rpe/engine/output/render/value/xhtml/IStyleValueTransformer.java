package com.ibm.rational.rpe.engine.output.render.value.xhtml;

/**
 * Converts a single style value string into another string.
 */
public interface IStyleValueTransformer
{
	public String transform(String propValue);
}
