package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitable;
import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitor;
import com.ibm.rational.rpe.common.utils.RPEException;

/**
 * Metadata section of a document specification, of a template or (through
 * {@link RPEConfigMetadata}) of the configuration.
 */
public class RPEMetadata extends RPEDocumentElement implements DocumentSpecificationVisitable {

	private String type = null;

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Metadata visits no child elements here, so the end call follows the begin call directly.
	 */
	public void accept(DocumentSpecificationVisitor v) throws RPEException {
		v.beginVisitMetadata(this);
		v.endVisitMetadata(this);
	}
}
