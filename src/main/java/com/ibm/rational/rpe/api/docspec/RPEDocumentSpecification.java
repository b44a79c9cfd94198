/*
 * Root of the specification tree, holding optional configuration and runtime parts; its visit
 * brackets them with the begin and end document hooks.
 */
package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitable;
import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitor;
import com.ibm.rational.rpe.common.utils.RPEException;

public class RPEDocumentSpecification extends RPEDocumentElement implements DocumentSpecificationVisitable {
    private RPEConfiguration config = null;
    private RPERuntime runtime = null;
    
	public RPERuntime getRuntime() {
		return runtime;
	}
	
	public void setRuntime(RPERuntime runtime) {
		this.runtime = runtime;
	}
	
	public RPEConfiguration getConfig() {
		return config;
	}
	
	public void setConfig(RPEConfiguration config) {
		this.config = config;
	}

	/**
	 * Config is visited before runtime, and either is skipped when null. The end hook runs only if
	 * no earlier visit throws, so a failure leaves the document unfinished.
	 */
	public void accept(DocumentSpecificationVisitor v) throws RPEException {
		v.beginVisitDocumentSpecification(this);
		if (config != null) {
			config.accept(v);
		}
		
		if (runtime != null) {
			runtime.accept(v);
		}
		v.endVisitDocumentSpecification(this);		
	}
}
