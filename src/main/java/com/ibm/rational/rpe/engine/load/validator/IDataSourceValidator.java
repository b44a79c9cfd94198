/*
 * Contract for a type-specific check of one data source within an execution session, which signals
 * failure by throwing RPEException.
 */
package com.ibm.rational.rpe.engine.load.validator;

import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.data.execution.ExecutionSession;

public interface IDataSourceValidator {

    public void validate(final DataSource ds, final ExecutionSession session) throws RPEException;

}
