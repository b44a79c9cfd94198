/*
 * Load driver whose every method does nothing or returns an empty answer: null data, context and
 * features, false from hasNext, and a score of 0.
 */
package com.ibm.rational.rpe.engine.load.driver.special;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.data.model.Entity;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.load.LoadSession;
import com.ibm.rational.rpe.engine.load.driver.ILoadDriver;

public class NullDriver implements ILoadDriver {

	public NullDriver() {
	}

	public void cleanUp() {
	}

	public Feature getContext(String etId) {
		return null;
	}

	public Entity getData(String etId, int level) {
		return null;
	}

	/**
	 * Scores 0 whatever feature is passed, including null.
	 */
	public int getDriverEvaluationScore(Feature driverFeature) {
		return 0;
	}

	/**
	 * Returns null for any data source, so no feature object is produced to pass to the scoring
	 * method.
	 */
	public Feature getDriverFeatures(DataSource dataSource) {
		return null;
	}

	public boolean hasNext(String etId, int level, int parentLevel, EvaluationContext ctx) {
		return false;
	}

	public void initDriver(DataSource dataSource) {
	}

	public void prepareDriver(LoadSession loadSession) {
	}

	public void register(ExecutionToken tokenToRegister) {
	}

	public void abort() {
	}

	public void reset() {}
}
