package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitable;
import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitor;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.utils.RPEException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The RPERuntime is the JSON Options file's container of commands related to
 * the document generation. It could be considered as the EngineOptions<br>
 * <br>
 * It includes: <br>
 * <br>
 * 1. The RPEOutput objects where the results will be stored. <br>
 * 2. Configuration details of the logging objects.<br>
 * 3. RPETemplates objects which define the DataSources and the Variables.<br>
 * 4. Optional metadata.
 */

public class RPERuntime extends RPEDocumentElement implements DocumentSpecificationVisitable {

    /**
     * The lists start empty and the getters return them directly, so edits made through a getter
     * change this runtime. Metadata is optional and stays null until set.
     */
    private List<RPETemplate> templates;
    private List<RPELogging> logs;
    private List<RPEOutput> outputs;
    private RPEMetadata metadata;

    public RPERuntime() {
        super();
        templates = new ArrayList<RPETemplate>();
        logs = new ArrayList<RPELogging>();
        outputs = new ArrayList<RPEOutput>();
        metadata = null;
    }

    /**
     * Returns the templates defining what is going to be generated.
     * 
     * @return the templates
	 */
    public List<RPETemplate> getTemplates() {
        return (templates);
    }

	/**
	 * If exists, a call to this method with the specified name input parameter
	 * 'templName' will returns an instance of the template with the matching
	 * path property.
	 * 
	 * @param templName
	 *            path property of the requested template.
	 * @return instance of the RPETemplate provided the 'path' property matches
	 *         the input parameter, otherwise null.
	 */
    public RPETemplate getTemplate(String templName) {
    	
        // Returns the first template, in list order, whose 'path' value equals templName.
        // Templates without a 'path' are skipped, though the RPETemplate constructor always adds
        // one.
        for (Iterator<RPETemplate> iterator = templates.iterator(); iterator.hasNext();) {

			RPETemplate templ = iterator.next();
			Property path = null;

			if (((path = templ.getProperty("path")) != null) && path.getValue().getRawValue().equals(templName))
				return (templ);
        }
        return (null);
    }

    public void addTemplate(RPETemplate templ) {
        this.templates.add(templ);
    }

    /**
     * Removes the template from the list of templates.
     * 
     * @param templ
     */
    public void removeTemplate(RPETemplate templ) {
        templates.remove(templ);
    }

	/**
	 * Sets the zero based position of the 'template' RPETemplate.
	 * 
	 * @param templ
	 *            the template that would be inserted to a position passed as
	 *            the second argument position.
	 * @param position
	 *            zero based position of the 'templ'
	 */
    public void setTemplatePosition(RPETemplate templ, int position) {
        // A negative position is ignored and leaves the list unchanged.
        if (position < 0)
            return;

        // Removing first makes position count in the list without templ, and adds templ even if it
        // was absent. Example: [A,B,C] with (A,2) becomes [B,C] and then [B,C,A]; (C,0) gives
        // [C,A,B].
        removeTemplate(templ);
        // Positions at or past the end append instead of throwing.
        if (position >= templates.size())
            templates.add(templ);
        else
            templates.add(position, templ);
    }

	/**
	 * Fetches the zero based index position in the list of the RPETemplate
	 * {@code templ}.
	 * 
	 * @param templ
	 *            instance of the RPETemplate being evaluated.
	 * @return Integer zero based position of the template within the RPERuntime
	 *         List of templates, or -1 if it is not in the list.
	 */
    public int getTemplatePosition(RPETemplate templ) {
        // Matching uses equals and reports the first occurrence.
        if (templates.contains(templ)) {
            return (templates.indexOf(templ));
        } else
            return (-1);
    }

    /**
     * Fetches zero based index position of the RPEOutput in the list of the
     * RPEOutputs.
     * 
     * @param output
     *            the RPEOutput whose index position will be determined.
     * @return zero based position of the RPEOutput in the output list, or -1
     *         if it is not in the list
     */
    public int getOutputPosition(RPEOutput output) {
        if (outputs.contains(output)) {
            return (outputs.indexOf(output));
        } else
            return (-1);
    }

    /**
     * Sets the zero based position (index) of the 'output' RPEOutput.
     * 
     * @param output
     *            the RPEOutput that would be inserted to a position passed with
     *            the second argument.
     * @param position
     *            zero based position of the 'output'
     */
    public void setOutputPosition(RPEOutput output, int position) {
        // Same rules as setTemplatePosition: a negative position is ignored, the output is removed
        // first, and a position past the end appends.
        if (position < 0)
            return;

        removeOutput(output);
        if (position >= outputs.size())
            outputs.add(output);
        else
            outputs.add(position, output);
    }

    /**
     * Returns the Log objects.
     * 
     * @return a List of RPELogs.
     */
    public List<RPELogging> getLogs() {
        return (logs);
    }

	/**
	 * Fetches the Log object with matching 'name' property.
	 * 
	 * @param logName
	 *            name property of the requested RPELogging object.
	 * @return RPELogging object with 'name' property parameter 'logName'.
	 */
    public RPELogging getLog(String logName) {
    	
        // Returns the first log, in list order, whose 'name' value equals logName. Logs without a
        // 'name' property are skipped, and null comes back if none match.
        for (Iterator<RPELogging> iterator = logs.iterator(); iterator.hasNext();) {

            RPELogging log = iterator.next();
            Property prop = log.getProperty("name");

            if ((prop != null) && prop.getValue().getRawValue().equals(logName))
				return (log);
        }
        return (null);
    }

    public void addLog(RPELogging log) {
        logs.add(log);
    }

    public void removeLog(RPELogging log) {
        logs.remove(log);
    }

    /**
     * Returns the Output objects.
     * 
	 * @return a List of RPEOutputs.
	 */
    public List<RPEOutput> getOutputs() {
        return (outputs);
    }

    /**
     * Returns the output object with matching 'path' property.
     * 
     * @param outputPath
     *            String value to be matched to the 'path' property of the RPEOutput.
	 * @return the matching RPEOutput, or null if there is none
	 */
    public RPEOutput getOutput(String outputPath) {
    	
        // Returns the first output, in list order, whose 'path' value equals outputPath. Outputs
        // without a 'path' are skipped.
        for (Iterator<RPEOutput> iterator = outputs.iterator(); iterator.hasNext();) {

            RPEOutput out = iterator.next();
            Property prop = out.getProperty("path");

            if ((prop != null) && prop.getValue().getRawValue().equals(outputPath)) {
				return (out);
			}
        }
        return (null);
    }

    public void addOutput(RPEOutput out) {
        this.outputs.add(out);
    }

    /**
     * Remove the Output from the list of Outputs.
     * 
     * @param output
     */
    public void removeOutput(RPEOutput output) {
        this.outputs.remove(output);
    }

    public RPEMetadata getMetadata() {
		return metadata;
	}

	public void setMetadata(RPEMetadata metadata) {
		this.metadata = metadata;
	}

	@Override
	public void accept(DocumentSpecificationVisitor v) throws RPEException {
        // Visiting order is metadata if set, then outputs, logs and templates. Each group is
        // bracketed by begin and end calls even when empty, and the runtime begin and end calls
        // carry no argument.
        v.beginVisitRuntimeOptions();
		if (metadata != null) {
			metadata.accept(v);
		}
        v.beginVisitOutput();
        for (RPEOutput output : getOutputs()) {
            output.accept(v);
        }
        v.endVisitOutput();
        v.beginVisitLog();
        for (RPELogging log : getLogs()) {
            log.accept(v);
        }
        v.endVisitLog();
        v.beginVisitTemplates();
        for (RPETemplate template : getTemplates()) {
            template.accept(v);
        }
        v.endVisitTemplates();
        v.endVisitRuntimeOptions();
    }
}
