/*
 * Holds an ExecutionTokenPlanner for one load. loadRuntimeDrivers creates it and has it build data
 * vehicles. updatePlan refreshes the vehicles for one data source, and cleanUpResources calls
 * cleanUp on each driver. loadRuntimeDrivers must run first, because the other methods use the
 * planner it sets.
 */
package com.ibm.rational.rpe.engine.load.plan;

import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPETemplate;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.engine.data.execution.ExecutionSession;
import com.ibm.rational.rpe.engine.load.LoadSession;
import com.ibm.rational.rpe.engine.load.driver.ILoadDriver;

public class LoadStrategyPlanner {

    private ExecutionTokenPlanner executionPlanner = null;
    
    public LoadStrategyPlanner(){
        super();
    }
    
    public void loadRuntimeDrivers(RPEConfiguration config, RPETemplate template, ExecutionSession executionSession, LoadSession loadSession){
        // Each call replaces any earlier planner. The session and configuration are set before
        // createDataVehicles runs.
        executionPlanner = new ExecutionTokenPlanner(loadSession);
        executionPlanner.setExecutionSession(executionSession);
        executionPlanner.setConfiguration(config, template);
        executionPlanner.createDataVehicles(loadSession);
    }

    public void updatePlan(LoadSession loadSession, DataSource ds) {
        executionPlanner.updateDataVehicles(loadSession, ds);
    }

    public ExecutionTokenPlanner getExecutionPlanner() {
        return this.executionPlanner;
    }

    public void cleanUpResources() {
        for (ILoadDriver dr : executionPlanner.getDrivers())
            dr.cleanUp();
    }

}
