/*
 * Input configuration node holding three ordered lists, which grow only through the add methods:
 * drivers, driver validators and data-source configurations.
 */
package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitable;
import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitor;
import com.ibm.rational.rpe.common.utils.RPEException;

import java.util.ArrayList;
import java.util.List;

public class RPEInputConfig extends RPEDocumentElement implements DocumentSpecificationVisitable {
	private List<RPEInputDriver> inputDrivers = new ArrayList<RPEInputDriver>();
	private List<RPEInputDriverValidator> inputDriverValidators = new ArrayList<RPEInputDriverValidator>();
	private List<RPEInputDSConfiguration> inputDSConfigurations = new ArrayList<RPEInputDSConfiguration>();
	
	/**
	 * Each getter returns the live list rather than a copy, so changes made through it affect
	 * later visits.
	 */
	public List<RPEInputDriver> getInputDrivers() {
		return inputDrivers;
	}
	
	public void addInputDriver(RPEInputDriver inputDriver) {
		this.inputDrivers.add(inputDriver);
	}
	
	public List<RPEInputDriverValidator> getInputValidators() {
		return inputDriverValidators;
	}
	
	public void addInputDriverValidator(RPEInputDriverValidator inputDriverValidator) {
		this.inputDriverValidators.add(inputDriverValidator);
	}

	public List<RPEInputDSConfiguration> getDSConfigurations() {
		return inputDSConfigurations;
	}

	public void addDSConfiguration(RPEInputDSConfiguration dsConfiguration) {
		this.inputDSConfigurations.add(dsConfiguration);
	}
	
	/**
	 * Visits all drivers, then all validators, then all data-source configurations, each in
	 * insertion order, between the begin and end input-configuration hooks; an empty list adds
	 * nothing. The order matters to any visitor that writes output in sequence.
	 */
	public void accept(DocumentSpecificationVisitor v) throws RPEException {
		v.beginVisitInputConfiguration(this);
		for (RPEInputDriver driver : getInputDrivers()) {
			driver.accept(v);
		}
		
		for (RPEInputDriverValidator driverValidator : getInputValidators()) {
			driverValidator.accept(v);
		}
		
		for (RPEInputDSConfiguration dsConfiguration : getDSConfigurations()) {
			dsConfiguration.accept(v);
		}
		v.endVisitInputConfiguration(this);
	}
}
