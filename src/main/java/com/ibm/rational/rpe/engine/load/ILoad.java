package com.ibm.rational.rpe.engine.load;

import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPETemplate;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.data.execution.ExecutionSession;

/**
 * The interface ILoad defines the specific methods required for preparing a component for load from different modules.
 *
 */
public interface ILoad {

    /**
     * Called during the preparation of the execution, this method must prepare the configuration for using it
     * in the export phase.
     * @param config the RPE configuration
     * @param template the template on which the load is done
     * @param executionSession the current session in which the load is done
     * @param loadSession the current load session
     * @throws RPEException
     */
    public void prepareConfiguration(final RPEConfiguration config, final RPETemplate template,
            final ExecutionSession executionSession, final LoadSession loadSession) throws RPEException;

    /**
     * Called during the preparation of the execution, this method must validate the data sources from configuration
     * for using them in the export phase.
     * @param config the RPE configuration
     * @param template the template on which the load is done
     * @param session the current session in which the load is done
     * @throws RPEException
     */
    public void validateDataSources(final RPEConfiguration config,
            final RPETemplate template, final ExecutionSession session) throws RPEException;

    /**
     * Called during the finalization of the execution, this method must cleanup all the resources used
     * during the execution phase
     * @throws RPEException
     */
    public void cleanUpResources() throws RPEException;
}
