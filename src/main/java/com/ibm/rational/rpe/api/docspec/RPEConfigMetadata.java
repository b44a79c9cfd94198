/*
 * Metadata subclass whose visit calls only the config-metadata hooks, so visitors can treat it
 * apart from plain RPEMetadata.
 */
package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitor;
import com.ibm.rational.rpe.common.utils.RPEException;

public class RPEConfigMetadata extends RPEMetadata {
	
	@Override
	public void accept(DocumentSpecificationVisitor v) throws RPEException {
		v.beginVisitConfigMetadata(this);
		v.endVisitConfigMetadata(this);
	}
}
