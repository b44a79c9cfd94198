/*
 * Declares the callbacks a visitor receives while walking a document specification model: a
 * begin/end pair for each kind of element, from the specification root through logging, metadata,
 * outputs, templates, data sources, variables and the input and output configuration parts.
 * Elements that implement DocumentSpecificationVisitable hand the visitor to these callbacks
 * through accept. Every callback declares RPEException. The interface itself fixes no call order,
 * so how begin and end calls pair and nest depends on the accept implementations that drive the
 * visitor.
 */
package com.ibm.rational.rpe.api.docspec.visitor;

import com.ibm.rational.rpe.api.docspec.RPEConfigMetadata;
import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEDataSource;
import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.api.docspec.RPEInputConfig;
import com.ibm.rational.rpe.api.docspec.RPEInputDSConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEInputDSConfigurator;
import com.ibm.rational.rpe.api.docspec.RPEInputDriver;
import com.ibm.rational.rpe.api.docspec.RPEInputDriverValidator;
import com.ibm.rational.rpe.api.docspec.RPELogging;
import com.ibm.rational.rpe.api.docspec.RPEMetadata;
import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.api.docspec.RPEOutputConfig;
import com.ibm.rational.rpe.api.docspec.RPEOutputConfigurator;
import com.ibm.rational.rpe.api.docspec.RPEOutputDriver;
import com.ibm.rational.rpe.api.docspec.RPEOutputNodeRenderer;
import com.ibm.rational.rpe.api.docspec.RPEOutputValueRenderer;
import com.ibm.rational.rpe.api.docspec.RPETemplate;
import com.ibm.rational.rpe.api.docspec.RPEVariable;
import com.ibm.rational.rpe.common.utils.RPEException;

/**
 * Visitor for processing document specification elements.
 *
 */
public interface DocumentSpecificationVisitor {
    
    /**
     * Root pair; both calls receive the whole specification object, so an implementation can read
     * any part of it at either end.
     */
    public void beginVisitDocumentSpecification(RPEDocumentSpecification documentSpecification) throws RPEException;
    public void endVisitDocumentSpecification(RPEDocumentSpecification documentSpecification) throws RPEException;

    /**
     * The no-argument log pair carries no element, unlike the RPELogging overload below; an
     * implementation that needs the logging settings must take them from that overload.
     */
    public void beginVisitLog() throws RPEException;
    public void endVisitLog() throws RPEException;
    public void beginVisitLog(RPELogging log) throws RPEException;
    public void endVisitLog(RPELogging log) throws RPEException;

    public void beginVisitMetadata(RPEMetadata metadata) throws RPEException;
    public void endVisitMetadata(RPEMetadata metadata) throws RPEException;

    /**
     * As with logging, the no-argument output pair carries no RPEOutput, so output data is only
     * available through the overload that takes one.
     */
    public void beginVisitOutput() throws RPEException;
    public void endVisitOutput() throws RPEException;
    public void beginVisitOutput(RPEOutput output) throws RPEException;
    public void endVisitOutput(RPEOutput output) throws RPEException;

    /**
     * Per-item template pair; the data source and variable pairs below have the same shape, with
     * one element per call.
     */
    public void beginVisitTemplate(RPETemplate template) throws RPEException;
    public void endVisitTemplate(RPETemplate template) throws RPEException;

    public void beginVisitDataSource(RPEDataSource ds) throws RPEException;
    public void endVisitDataSource(RPEDataSource ds) throws RPEException;

    public void beginVisitVariable(RPEVariable variable) throws RPEException;
    public void endVisitVariable(RPEVariable variable) throws RPEException;

    public void beginVisitConfiguration(RPEConfiguration state) throws RPEException;
    public void endVisitConfiguration(RPEConfiguration state) throws RPEException;

    /**
     * The input-side pairs cover the input configuration, its driver, the driver validator, the
     * data-source configuration and the configurator, and each pair receives its own element.
     */
    public void beginVisitInputConfiguration(RPEInputConfig state) throws RPEException;
    public void endVisitInputConfiguration(RPEInputConfig state) throws RPEException;

    public void beginVisitInputDriver(RPEInputDriver driver) throws RPEException;
    public void endVisitInputDriver(RPEInputDriver driver) throws RPEException;

    public void beginVisitInputDriverValidator(RPEInputDriverValidator validator) throws RPEException;
    public void endVisitInputDriverValidator(RPEInputDriverValidator validator) throws RPEException;

    public void beginVisitInputDSConfiguration(RPEInputDSConfiguration dsConfig) throws RPEException;
    public void endVisitInputDSConfiguration(RPEInputDSConfiguration dsConfig) throws RPEException;

    public void beginVisitInputDSConfigurator(RPEInputDSConfigurator dsConfigurator) throws RPEException;
    public void endVisitInputDSConfigurator(RPEInputDSConfigurator dsConfigurator) throws RPEException;

    /**
     * The output-side pairs mirror the input side, with node and value renderers where the input
     * side has a validator.
     */
    public void beginVisitOutputConfiguration(RPEOutputConfig outputConfig) throws RPEException;
    public void endVisitOutputConfiguration(RPEOutputConfig outputConfig) throws RPEException;

    public void beginVisitOutputDriver(RPEOutputDriver outputDriver) throws RPEException;
    public void endVisitOutputDriver(RPEOutputDriver outputDriver) throws RPEException;

    public void beginVisitOutputNodeRenderer(RPEOutputNodeRenderer nodeRenderer) throws RPEException;
    public void endVisitOutputNodeRenderer(RPEOutputNodeRenderer nodeRenderer) throws RPEException;

    public void beginVisitOutputValueRenderer(RPEOutputValueRenderer valueRenderer) throws RPEException;
    public void endVisitOutputValueRenderer(RPEOutputValueRenderer valueRenderer) throws RPEException;
    
    /**
     * The group pairs for templates, runtime options, data sources and variables take no argument,
     * so any data about a group's members has to come from other callbacks.
     */
    public void beginVisitTemplates() throws RPEException;
    public void endVisitTemplates() throws RPEException;
    
    public void beginVisitRuntimeOptions() throws RPEException;
    public void endVisitRuntimeOptions() throws RPEException;

    public void beginVisitDataSources() throws RPEException;
    public void endVisitDataSources() throws RPEException;

    public void beginVisitVariables() throws RPEException;
    public void endVisitVariables() throws RPEException;


    /**
     * Configuration metadata pair, separate from the document-level pair that takes RPEMetadata.
     */
    public void beginVisitConfigMetadata(RPEConfigMetadata cfgMetadata) throws RPEException;
    public void endVisitConfigMetadata(RPEConfigMetadata cfgMetadata) throws RPEException;



    /**
     * Output configurator pair, which receives the RPEOutputConfigurator element on the output
     * configuration side.
     */
    public void beginVisitOutputConfigurator(RPEOutputConfigurator outputConfiguratorElement) throws RPEException;

    public void endVisitOutputConfigurator(RPEOutputConfigurator outputConfiguratorElement) throws RPEException;
    
}
