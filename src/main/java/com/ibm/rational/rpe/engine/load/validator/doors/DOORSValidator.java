package com.ibm.rational.rpe.engine.load.validator.doors;

import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.data.execution.ExecutionSession;
import com.ibm.rational.rpe.engine.load.validator.IDataSourceValidator;

/**
 * DataSource Validator for DOORS data source.
 *
 */
public class DOORSValidator	implements IDataSourceValidator {

	/**
	 * Validator for DOORS data source.
	 * 
	 * @see com.ibm.rational.rpe.engine.load.validator.IDataSourceValidator#validate(com.ibm.rational.rpe.common.dataset.DataSource, com.ibm.rational.rpe.engine.data.execution.ExecutionSession)
	 */
	public void validate(DataSource dataSource, ExecutionSession session)
			throws RPEException {


	}
}
