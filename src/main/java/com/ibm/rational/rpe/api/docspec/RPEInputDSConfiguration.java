package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitable;
import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitor;
import com.ibm.rational.rpe.common.utils.RPEException;

/**
 * Configuration of one data source type (Config-&gt;Load-&gt;Configuration-&gt;&lt;type&gt;):
 * the default properties of the sources of that type and their configurator.
 */
public class RPEInputDSConfiguration extends RPEDocumentElement implements DocumentSpecificationVisitable {

	private String type = null;
	private RPEInputDSConfigurator dsConfigurator = null;

	/**
	 * @return the data source type, such as "Generic XML" or "DOORS"
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public RPEInputDSConfigurator getDSConfigurator() {
		return dsConfigurator;
	}

	public void setDSConfigurator(RPEInputDSConfigurator dsConfigurator) {
		this.dsConfigurator = dsConfigurator;
	}

	/**
	 * Visits the configurator between the begin and end calls for this type, so the visitor sees
	 * it nested there; with no configurator set, only the begin and end calls are made.
	 */
	public void accept(DocumentSpecificationVisitor v) throws RPEException {
		v.beginVisitInputDSConfiguration(this);
		if (dsConfigurator != null) {
			dsConfigurator.accept(v);
		}
		v.endVisitInputDSConfiguration(this);
	}
}
