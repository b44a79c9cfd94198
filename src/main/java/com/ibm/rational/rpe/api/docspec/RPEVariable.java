package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitable;
import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitor;
import com.ibm.rational.rpe.common.utils.RPEException;

/**
 * RPEVariable defines one of a template's variables (inputs / outputs of the generation).
 */
public class RPEVariable extends RPEDocumentElement implements DocumentSpecificationVisitable {


    @Override
	public void accept(DocumentSpecificationVisitor v) throws RPEException {
        // Leaf element: begin and end are called back to back, since a variable has no child
        // elements to visit.
        v.beginVisitVariable(this);
        v.endVisitVariable(this);
    }

}
