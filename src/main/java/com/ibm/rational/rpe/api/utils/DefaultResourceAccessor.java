/*
 * Opens resources through URLDataProvider with a credential fixed at construction. Any exception
 * during opening is swallowed and returned as a null stream, which the XML enumerator treats as a
 * cue to fall back.
 */
package com.ibm.rational.rpe.api.utils;

import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.URLDataProvider;

import java.io.InputStream;

public class DefaultResourceAccessor implements IRPEResourceAccessor {
	private Credential credential=null;
	private URLDataProvider provider = new URLDataProvider();
	
	public DefaultResourceAccessor( Credential credential ) {
		this.credential=credential;
	}

	public InputStream accessResource(String uri) {
		try {
			return provider.openDataStream(uri, credential);
		} catch (Exception e) {
			return null;
		}
	}

}
