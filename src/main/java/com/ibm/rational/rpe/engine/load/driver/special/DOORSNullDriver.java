/*
 * Load driver that loads nothing: registration, preparation and cleanup do nothing, getData and
 * getContext return null, and hasNext returns false, so a run against it gets no data. Its only
 * work is to report the data source file size as a feature and to score itself for driver
 * selection.
 */
package com.ibm.rational.rpe.engine.load.driver.special;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.SystemUtils;
import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.data.model.Entity;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.load.LoadSession;
import com.ibm.rational.rpe.engine.load.driver.ILoadDriver;

import java.io.File;

public class DOORSNullDriver implements ILoadDriver {
	private static final String DRIVER_EVALUATOR_FEATURE = "driver_evaluator";
	private static final String FILE_SIZE_PROPERTY = "fileSize";

	public void initDriver(DataSource source) {
	}
	public void register(ExecutionToken etElement) {
	}
	public void prepareDriver(LoadSession session) {
	}
	public Entity getData(String etId, int level) {
		return null;
	}
	public void cleanUp() {
	}
	public boolean hasNext(String etId, int resultLevel, int recursiveLevel, EvaluationContext ctx) {
		return false;
	}
	public Feature getContext(String etId) {
		return null;
	}
	public Feature getDriverFeatures(DataSource source) {
		File f;
		long fileSize = 0;
		// File.length returns 0 when the path does not exist or is not a plain file, so a URI that
		// is not a local file path reports size 0.
		f = new File(source.getURI());
		fileSize = f.length();
		
		Feature feature = new Feature("1", DRIVER_EVALUATOR_FEATURE);
		feature.addProperty(PropertyUtils.makeProperty(FILE_SIZE_PROPERTY, "", String.valueOf(fileSize)));
		return feature;
	}
	public int getDriverEvaluationScore(Feature source) {
		// Scores 0 on Windows; on other systems it logs message 3121 and scores 100.
		if (SystemUtils.isOSWin())
			return 0;
		else
			RPELog.getInstance().logMessage(
				"3121", 
				null,
				null,
				Messages.getInstance());

		return 100;
	}
	public void abort() {}
	
	public void reset() {}
}
