/*
 * Groups an ordered list of configuration metadata with optional input and output configurations,
 * and visits them in a fixed order inside one pair of configuration hooks.
 */
package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitable;
import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitor;
import com.ibm.rational.rpe.common.utils.RPEException;

import java.util.ArrayList;
import java.util.List;

public class RPEConfiguration extends RPEDocumentElement implements DocumentSpecificationVisitable {
	
    /**
     * Starts empty and grows only through addMetadata; the getter returns this same list, so
     * changes made through it affect later visits.
     */
    private List<RPEConfigMetadata> metadataList = new ArrayList<RPEConfigMetadata>();    
    private RPEInputConfig inputConfig = null;
	private RPEOutputConfig outputConfig = null;
	
	public List<RPEConfigMetadata> getMetadataList() {
		return metadataList;
	}

	public void addMetadata(RPEConfigMetadata metadata) {
		this.metadataList.add(metadata);
	}

	public RPEInputConfig getInputConfig() {
		return inputConfig;
	}

	public void setInputConfig(RPEInputConfig inputConfig) {
		this.inputConfig = inputConfig;
	}

	public RPEOutputConfig getOutputConfig() {
		return outputConfig;
	}

	public void setOutputConfig(RPEOutputConfig outputConfig) {
		this.outputConfig = outputConfig;
	}

	/**
	 * The visit order is: begin, each metadata in insertion order, input config, output config,
	 * end. A null input or output config is skipped, and an empty list adds nothing between the
	 * hooks.
	 */
	public void accept(DocumentSpecificationVisitor v) throws RPEException {
		v.beginVisitConfiguration(this);
		for (RPEMetadata metadata : getMetadataList()) {
			metadata.accept(v);
		}
		
		if (inputConfig != null) {
			inputConfig.accept(v);
		}
		
		if (outputConfig != null) {
			outputConfig.accept(v);
		}
		
		v.endVisitConfiguration(this);
	}
}
