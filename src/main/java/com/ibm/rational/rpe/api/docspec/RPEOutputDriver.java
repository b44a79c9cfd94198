/*
 * Represents one output driver listed in RPEOutputConfig, which picks a default driver by its
 * 'type' property and a 'default' property of "true", and visits each driver after the output
 * configurations.
 */
package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitable;
import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitor;
import com.ibm.rational.rpe.common.utils.RPEException;

public class RPEOutputDriver extends RPEDocumentElement implements DocumentSpecificationVisitable {

    public RPEOutputDriver() {
        super();
    }

    @Override
	public void accept(DocumentSpecificationVisitor v) throws RPEException {
        v.beginVisitOutputDriver(this);
        v.endVisitOutputDriver(this);
    }

}
