/*
 * Output node whose visit calls the RPEOutput overloads of the output hooks, not the no-argument
 * ones, with nothing between them.
 */
package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitable;
import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitor;
import com.ibm.rational.rpe.common.utils.RPEException;

public class RPEOutput extends RPEDocumentElement implements DocumentSpecificationVisitable {
    public void accept(DocumentSpecificationVisitor v) throws RPEException {
		v.beginVisitOutput(this);
		v.endVisitOutput(this);		
	}
}
