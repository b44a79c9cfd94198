package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitable;
import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitor;
import com.ibm.rational.rpe.common.utils.RPEException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * RPEOutputConfig describes the RPE output specification: the output configurations,
 * the output drivers and the node and value renderers.
 */
public class RPEOutputConfig extends RPEDocumentElement implements DocumentSpecificationVisitable {

    /**
     * The four lists are created here and never replaced, so the getters never return null. They
     * return the live lists, so edits made through a getter change this configuration.
     */
    private List<RPEOutputConfiguration> outputConfigurations;
    private List<RPEOutputDriver> outputDrivers;
    private List<RPEOutputNodeRenderer> nodeRenderers;
    private List<RPEOutputValueRenderer> valueRenderers;

    public RPEOutputConfig() {
        outputConfigurations = new ArrayList<RPEOutputConfiguration>();
        outputDrivers = new ArrayList<RPEOutputDriver>();
        nodeRenderers = new ArrayList<RPEOutputNodeRenderer>();
        valueRenderers = new ArrayList<RPEOutputValueRenderer>();
    }

    /**
     * Returns the output configurations.
     * 
     * @return the output configurations
     */
    public List<RPEOutputConfiguration> getOutputConfigurations() {
        return (outputConfigurations);
    }

    public void addOutputConfiguration(RPEOutputConfiguration outputConfig) {
        this.outputConfigurations.add(outputConfig);
    }

    /**
     * Returns the output specifications for every Output Driver that could be used
     * to transform the result.
     * 
     * @return the output drivers
     */
    public List<RPEOutputDriver> getOutputDrivers() {
        return (outputDrivers);
    }

    public void addOutputDriver(RPEOutputDriver outputDriver) {
        this.outputDrivers.add(outputDriver);
    }
    
    /**
     * Returns the node Renderers that the RPE uses to render the output.
     * 
     * @return the node renderers
     */
    public List<RPEOutputNodeRenderer> getNodeRenderers() {
        return (nodeRenderers);
    }

    public void addNodeRenderer(RPEOutputNodeRenderer nodeRenderer) {
        this.nodeRenderers.add(nodeRenderer);
    }

    /**
     * Returns the value Renderers that the RPE uses to render the output.
     * 
     * @return the value renderers
     */
    public List<RPEOutputValueRenderer> getValueRenderers() {
        return (valueRenderers);
    }

    public void addValueRenderer(RPEOutputValueRenderer valueRenderer) {
        this.valueRenderers.add(valueRenderer);
    }
    
    /**
     * Returns the output driver with the specified type whose 'default' property is "true".
     * If there is no such driver, returns null.
     * 
     * @param outDriverType
     * @return the default output driver of the specified type.
     */
    @SuppressWarnings("rawtypes")
    public RPEOutputDriver getDefaultOutputDriver(String outDriverType) {
    	
        // Returns the first driver, in list order, whose 'type' equals outDriverType and whose
        // 'default' is exactly "true". outDriverType must be non-null.
        for (Iterator iterator = outputDrivers.iterator(); iterator.hasNext();) {

            RPEOutputDriver outDriver = (RPEOutputDriver) iterator.next();

            // Drivers lacking either the 'type' or the 'default' property are skipped, not treated
            // as a match.
            if (outDriver.getProperty("type") != null && outDriver.getProperty("default") != null
                    && outDriverType.equals(outDriver.getProperty("type").getValue().getRawValue())
                    && "true".equals(outDriver.getProperty("default").getValue().getRawValue()))
                return (outDriver);
        }
        return (null);
    }

    @Override
    public void accept(DocumentSpecificationVisitor v) throws RPEException {
        // The visitor sees begin, then configurations, drivers, node renderers and value renderers
        // in that order, then end. Both brackets are sent even when every list is empty.
        v.beginVisitOutputConfiguration(this);
        for (RPEOutputConfiguration config : getOutputConfigurations()) {
            config.accept(v);
        }
        for (RPEOutputDriver driver : getOutputDrivers()) {
            driver.accept(v);
        }
        for (RPEOutputNodeRenderer nodeRenderer : getNodeRenderers()) {
            nodeRenderer.accept(v);
        }
        for (RPEOutputValueRenderer valueRenderer : getValueRenderers()) {
            valueRenderer.accept(v);
        }
        v.endVisitOutputConfiguration(this);
    }

}
