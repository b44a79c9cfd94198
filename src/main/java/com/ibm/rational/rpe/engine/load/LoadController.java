package com.ibm.rational.rpe.engine.load;

import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPETemplate;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.data.execution.ExecutionSession;
import com.ibm.rational.rpe.engine.load.plan.LoadStrategyPlanner;
import com.ibm.rational.rpe.engine.load.validator.DataSourceValidator;

/**
 * A LoadController object is the controller of the subsystems that deal with the loading
 * templates and the execution of the template. One instance of the controller is created for every
 * execution of the template.
 *
 */
public class LoadController implements ILoad {
    /**
     * The most recently created instance of the controller.
     */
    private static LoadController controller = null;
    /**
     * The planner of the driver class.
     */
    private LoadStrategyPlanner planner = null;
    /**
     * The external data source validator.
     */
    private DataSourceValidator validator = null;

    /**
     * Private constructor - initializes the class.
     *
     */
    private LoadController()
    {
        // Planner and validator are created per controller, so prepare, update and cleanup act
        // only on the state built by this instance.
        planner = new LoadStrategyPlanner();
        validator = new DataSourceValidator();
    }

    /**
     * Get a instance of the controller.
     *
     * @return an instance of the load controller
     */
    public static LoadController getInstance()
    {
        // Every call builds a new controller and overwrites the static field; keep the returned
        // reference so preparation, plan updates and cleanup reach the same planner.
        controller = new LoadController();
        return controller;
    }

    /* (non-Javadoc)
     * @see com.ibm.rational.rpe.engine.load.ILoad#prepareConfiguration(com.ibm.rational.rpe.api.docspec.RPEConfiguration, com.ibm.rational.rpe.api.docspec.RPETemplate, com.ibm.rational.rpe.engine.data.execution.ExecutionSession, com.ibm.rational.rpe.engine.load.LoadSession)
     */
    public void prepareConfiguration(final RPEConfiguration config, final RPETemplate template,
            final ExecutionSession executionSession, final LoadSession loadSession) throws RPEException {
        // This builds the plan that updateDataSource later updates, so it must run first.
        planner.loadRuntimeDrivers(config, template, executionSession, loadSession);
    }

    /* (non-Javadoc)
     * @see com.ibm.rational.rpe.engine.load.ILoad#validateDataSources(com.ibm.rational.rpe.api.docspec.RPEConfiguration, com.ibm.rational.rpe.api.docspec.RPETemplate, com.ibm.rational.rpe.engine.data.execution.ExecutionSession)
     */
    public void validateDataSources(final RPEConfiguration config,
            final RPETemplate template, final ExecutionSession session) throws RPEException {
        validator.validate(config, template, session);

    }

    /* (non-Javadoc)
     * @see com.ibm.rational.rpe.engine.load.ILoad#cleanUpResources()
     */
    public void cleanUpResources() throws RPEException {
        // Releases only what this controller's planner holds; other controllers are not affected.
        planner.cleanUpResources();
    }

    /**
     * Updates the load configuration plan with the data source information.
     * This method must be called after the configuration is prepared for load.
     *
     * @param loadSession the current load session
     * @param ds the new data source
     */
    public void updateDataSource(LoadSession loadSession, DataSource ds) {
        //add the URI from the datasource  in the configuration data source object.
        for (Feature feature : ds.getFeatures()) {
            // Searches nested properties for "URI". The first feature whose URI property has a
            // non-null value sets the data source URI, and later features are ignored.
            final Property prop = PropertyUtils.findPropertyDeep(feature, "URI");
            if (prop != null) {
                if (prop.getValue() != null) {
                    ds.setURI(prop.getValue().getRawValue());
                    break;
                }
            }
        }
        // Runs even when no URI was found, in which case the data source keeps its previous URI.
        planner.updatePlan(loadSession, ds);
    }
}
