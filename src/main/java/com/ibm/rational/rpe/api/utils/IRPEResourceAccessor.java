/*
 * Strategy for opening a URI as a stream; a null return tells callers that opening failed.
 */
package com.ibm.rational.rpe.api.utils;

import java.io.InputStream;

public interface IRPEResourceAccessor {
	public InputStream accessResource( String uri );
}
