package com.ibm.rational.rpe.engine.load.driver;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.data.model.Entity;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.load.LoadSession;

/**
 * The interface ILoadDriver defines all the driver specific methods through which a RPE Plugin
 * interacts with a load plugin.
 *
 */
public interface ILoadDriver {

    /**
     * Gets a container feature for a certain import style.
     * The data source defines the import style. A style can be either a
     * feature with properties or directly properties (as a feature container).
     *
     * @param dataSource the data source for the load operation (similar to a import style)
     * @return a feature which corresponds to the data source
     */
    public abstract Feature getDriverFeatures(DataSource dataSource);

    /**
     * Computes a score which represents how well a driver is suited for loading
     * data for a given context token given the context and entity structure.
     *
     * @param contextToken the context for which to evaluate the driver's capabilities
     * @return a score that computes how well a driver is suited for loading data for the current context.
     *         The higher the score, the better a driver is suited for the details retrieved from
     *         the entity structure.
     */
    public abstract int getDriverEvaluationScore(Feature contextToken);

    /**
     * Initializes the driver based on the data source values. These values can be of
     * any sort: from import details (e.g. table name) to connection entity like a wsdl url.
     *
     * @param dataSource the data source with use time values set
     */
    public abstract void initDriver(DataSource dataSource);

    /**
     * Register an execution token which will be used for driver operations.
     *
     * @param et the execution token used for driver operations
     */
    public abstract void register(ExecutionToken et);

    /**
     * Blocking call to check for items for the group id.
     * The total number of groups is provided in the size argument (like the size
     * of the stack after the group is pushed on the data stack).
     *
     * @param groupID the group id for which to check for items
     * @param position the position of the group, where the group for which the data is required is ordered.
     * @param size the total number of available groups
     * @param context the context used for evaluation
     * @return true, if successful
     */
    public abstract boolean hasNext(String groupID, int position, int size, EvaluationContext context);

    /**
     * Gets the data from plugin.
     *
     * @param groupID the group ID
     * @param position the current position of the index. Indexing is 0 based.
     * @return the entity representation for tokens that are fetched from driver
     */
    public abstract Entity getData(String groupID, int position);

    /**
     * Returns the context information for a given context id.
     *
     * @param contextID the context id for which to retrieve the context
     * @return the context token corresponding to the id
     */
    public abstract Feature getContext(String contextID);

    /**
     * Instructs the driver to prepare for the incoming requests and allocate resources necessary for its computations.
     * @param loadSession the current load session.
     */
    void prepareDriver(LoadSession loadSession);

    /**
     * Cleans up any resource used by the driver.
     */
    public void cleanUp();

    /**
     * Abort any operation that the driver is currently performing.
     *
     */
    public void abort();
    
    /**
     * Prepare driver for rerun.
     *
     */
    public void reset();
}
