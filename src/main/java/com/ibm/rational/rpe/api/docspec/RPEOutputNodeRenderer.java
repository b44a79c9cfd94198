/*
 * Represents one node renderer listed in RPEOutputConfig, visited there after every output driver;
 * its own visit is a begin call directly followed by an end call.
 */
package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitable;
import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitor;
import com.ibm.rational.rpe.common.utils.RPEException;

public class RPEOutputNodeRenderer extends RPEDocumentElement implements DocumentSpecificationVisitable {

    public RPEOutputNodeRenderer() {
        super();
    }

    @Override
	public void accept(DocumentSpecificationVisitor v) throws RPEException {
        v.beginVisitOutputNodeRenderer(this);
        v.endVisitOutputNodeRenderer(this);
	}

}
