package com.ibm.rational.rpe.engine.output.render.value.xhtml;

import java.util.Map;

/**
 * Converts one CSS property, with the whole style map as context, into name/value pairs.
 */
public interface IStylePropertyTransformer
{
		public Map<String, String> transform(String propName, String propValue, Map<String, String> styleProperties);
}
