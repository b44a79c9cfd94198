package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitable;
import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitor;
import com.ibm.rational.rpe.common.utils.RPEException;

/**
 * Configuration of one output type (Config-&gt;Output-&gt;Configuration-&gt;&lt;type&gt;):
 * the default properties of the outputs of that type and their configurator.
 */
public class RPEOutputConfiguration extends RPEDocumentElement implements DocumentSpecificationVisitable {

	private String type = null;
	private RPEOutputConfigurator configurator = null;

	/**
	 * @return the output type, such as "Html" or "Word"
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public RPEOutputConfigurator getConfigurator() {
		return configurator;
	}

	public void setConfigurator(RPEOutputConfigurator configurator) {
		this.configurator = configurator;
	}

	/**
	 * Only the configurator is visited; this element itself gets no begin or end call, and with no
	 * configurator set the visitor sees nothing of it.
	 */
	public void accept(DocumentSpecificationVisitor v) throws RPEException {
		if (configurator != null) {
			configurator.accept(v);
		}
	}
}
