package com.ibm.rational.rpe.engine.load;

import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.api.docspec.RPEListener;
import com.ibm.rational.rpe.common.utils.URLDataProvider;
import com.ibm.rational.rpe.engine.core.executor.ext.TraceUtil;
import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.load.driver.ILoadDriver;
import com.ibm.rational.rpe.engine.load.vehicle.DataVehicleManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A LoadSession contains all the load information necessary for an execution.
 *
 */
public class LoadSession {
    /**
     * The DataVehicleManager which contains information representations for all data vehicles
     * required for the execution.
     */
    private DataVehicleManager dataVehicleManager = null;

    /**
     * The listener registered for the current execution.
     */
    private RPEListener listener = null;

    /**
     * The document specification of the current execution.
     */
    private RPEDocumentSpecification docspec = null;

    /**
     * The drivers associated to the document specification elements.
     */
    private Map<ILoadDriver, List<ExecutionToken>> driverTokensMap = null;

    /**
     * The driver working directories map.
     */
    private Map<ILoadDriver, String> workDirMap = null;

    /**
     * Mapping between workdir name and configuration.
     */
    private Map<String, String> configWorkdirMap = new HashMap<String, String>();

    /**
     * The data provider performs URL resolution.
     */
    private URLDataProvider urlDataProvider = null;

    /**
     * The trace util.
     */
    private TraceUtil trace = null;

    /**
     * The MockupXML export path.
     */
    private String mockupXMLPath = null;

    /**
     * Retrieves the mapped config name for workdir.
     * @param workdir the work directory for which to return the registered configuration
     * @return the configruation mapped to the work directory or null if no mapped was registered.
     */
    public String getConfigForWorkdir(String workdir) {
        // Returns null when nothing was registered for this workdir.
        return configWorkdirMap.get(workdir);
    }

    /**
     * Saves the configuration name registered for the working directory.
     *
     * @param workdir the working directory name
     * @param config the configuration name
     */
    public void registerConfigForWorkdir(String workdir, String config) {
        // Registering the same workdir again replaces the earlier configuration name; only the
        // latest is kept.
        configWorkdirMap.put(workdir, config);
    }

    /**
     * Get the MockupXML export path.
     *
     * @return the mockupXMLPath The MockupXML export path
     */
    public String getMockupXMLPath() {
        // Null until setMockupXMLPath is called.
        return mockupXMLPath;
    }


    /**
     * Sets the MockupXML export path.
     *
     *@param mockupXMLPath The MockupXML export path to set.
     */
    public void setMockupXMLPath(String mockupXMLPath) {
        this.mockupXMLPath = mockupXMLPath;
    }


    /**
     * Constructs an instance of the LoadSession instance by creating the
     * DataVehicleManager.
     *
     */
    public LoadSession()
    {
        // Only the data vehicle manager exists from construction. The listener, docspec, driver
        // maps, URL provider and trace stay null until their setters run, so their getters can
        // return null.
        dataVehicleManager = new DataVehicleManager();
    }

    /**
     * Get the RPE's URL Provider for this session.
     *
     * @return The URLDataProvider for the session.
     */
    public URLDataProvider getUrlDataProvider() {
        // Null until setUrlDataProvider is called.
        return urlDataProvider;
    }

    /**
     * Sets the url handler for data provider.
     *
     * @param urlDataProvider the data provider to be set
     */
    public void setUrlDataProvider(URLDataProvider urlDataProvider) {
        this.urlDataProvider = urlDataProvider;
    }

    /**
     * Get the docspec.
     *
     * @return The text document specification
     */
    public RPEDocumentSpecification getDocspec() {
        return docspec;
    }


    /**
     * Sets the text document specification.
     *
     * @param documentSpecification The documentSpecification to set.
     */
    public void setDocspec(RPEDocumentSpecification documentSpecification) {
        this.docspec = documentSpecification;
    }

    /**
     * Gets the Listener used in this session.
     *
     * @return The Listener for the session
     */
    public RPEListener getListener() {
        return listener;
    }


    /**
     * Sets the Listener for the current session.
     *
     * @param listener The listener for the session to set
     */
    public void setListener(RPEListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the DataVehicleManager for the current session. The data vehicle manager keeps track
     * of the data vehicles and their context tokens.
     *
     * @return the DataVehicleManager for the session
     */
    public DataVehicleManager getDataVehicleManager() {
        return dataVehicleManager;
    }

    /**
     * Gets the map of working directory for driver operation. The map associates the driver
     * instance with the working directory.
     *
     * @return the map
     */
    public Map<ILoadDriver, String> getWorkDirMap() {
        // Returns the map instance held by the session, not a copy, or null if setWorkDirMap was
        // never called.
        return workDirMap;
    }

    /**
     * Set the map of working directory for driver operation. The map associates the driver
     * instance with the working directory.
     *
     * @param workDirMap the map to set
     */
    public void setWorkDirMap(Map<ILoadDriver, String> workDirMap) {
        // Stores the caller's map as given, so later changes made through either reference are
        // seen by both.
        this.workDirMap = workDirMap;
    }

    /**
     * Get the map between the driver loaders and the configuration context tokens
     * of the configuration's sections associated to the loader.
     *
     * @return the driverTokensMap the map between driver and configured tokens
     */
    public Map<ILoadDriver, List<ExecutionToken>> getDriverTokensMap() {
        // Returns the stored map itself, or null before setDriverTokensMap; callers must check for
        // null.
        return driverTokensMap;
    }

    /**
     * Set the driver tokens map.
     *
     * @param driverTokenMap  the map to set
     *
     * @see #getDriverTokensMap()
     */
    public void setDriverTokensMap(Map<ILoadDriver, List<ExecutionToken>> driverTokenMap) {
        // Keeps the caller's map reference; no copy is made.
        this.driverTokensMap = driverTokenMap;
    }

    /**
     * Gets the TraceUtil used for this session.
     *
     * @return the TraceUtil class
     */
    public TraceUtil getTrace() {
        // Null until setTrace is called, so callers must check before logging.
        return trace;
    }


    /**
     * Sets the trace util instance for this session. The trace util is used for trace logging.
     *
     * @param trace the TraceUtil class
     */
    public void setTrace(TraceUtil trace) {
        this.trace = trace;
    }


}
