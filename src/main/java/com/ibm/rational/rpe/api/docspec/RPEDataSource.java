/*
 * Leaf data source node: its visit calls the begin and end data-source hooks back to back, with
 * nothing visited in between.
 */
package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitable;
import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitor;
import com.ibm.rational.rpe.common.utils.RPEException;

public class RPEDataSource extends RPEDocumentElement implements DocumentSpecificationVisitable {
    public void accept(DocumentSpecificationVisitor v) throws RPEException {
		v.beginVisitDataSource(this);
		v.endVisitDataSource(this);		
	}
}
