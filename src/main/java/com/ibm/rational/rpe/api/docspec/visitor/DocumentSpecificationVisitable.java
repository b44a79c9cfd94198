package com.ibm.rational.rpe.api.docspec.visitor;

import com.ibm.rational.rpe.common.utils.RPEException;

/**
 * Document specification element that can be visited
 * to process the specification model.
 *
 */
public interface DocumentSpecificationVisitable {

    /**
     * Accept the specified visitor.
     * 
     * @param visitor the visitor
     * @throws RPEException on error
     */
    public void accept(DocumentSpecificationVisitor visitor) throws RPEException;
    
}
