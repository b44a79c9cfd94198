package com.ibm.rational.rpe.engine.output.executor;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.data.expression.DataExpression;
import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.data.expression.ScriptExpression;
import com.ibm.rational.rpe.common.data.expression.ScriptExpressionPart;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.output.OutputCommand;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.RendererUtils;
import com.ibm.rational.rpe.engine.output.render.node.INodeRenderer;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * An output execution engine (thread). processes an output queue and launches
 * the rendering of each object with the corresponding renderer.
 * <p>
 * 
 */
public class OutputExecutor extends Thread {
	/** True if this thread was required to stop its execution */
	private boolean finished = false;

	/** True if this thread was required to pause its execution */
	private boolean paused = false;

	/** The output session to which this executor belongs */
	private OutputSession session = null;

	/** The current output driver */
	private IOutputDriver driver = null;

	/** An empty Value instance - used as an optimization */
	private Value emptyValue = null;

	/**
	 * Stores the FormatInfo objects that do not require evaluation
	 */
	private HashMap<FormatInfo, Boolean> registeredFormatInfo = new HashMap<FormatInfo, Boolean>();

	/**
	 * Caches, per Feature, whether it requires evaluation
	 */
	private HashMap<Feature, Boolean> registeredFeature = new HashMap<Feature, Boolean>();

	/** The number of output commands processed */
	private int commandCount = 0;

	/** Indicates is the executor ran successfully. */
	private boolean success = true;

	/**
	 * Creates a new instance of the OutputExecutor class.
	 * 
	 * @param session
	 *            The output session to which this executor belongs
	 * @param driver
	 *            The current output driver
	 */
	public OutputExecutor(OutputSession session, IOutputDriver driver) {
		// The session supplies the queue, evaluator, renderer managers and metadata used by every
		// command.
		this.session = session;
		this.driver = driver;
		// One shared empty value stands in for every command whose evaluation returns null, so no
		// new value is allocated per command.
		this.emptyValue = new Value("", "");
	}

	/**
	 * Gets the success status of this output executor. Success means no
	 * exception occurred during the output of the document.
	 * 
	 * @return The success status of this output executor
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * Prepares the document output. At this step, the output driver will
	 * generate the preamble of the output document.
	 * 
	 * @param template
	 *            The current template
	 */
	public void beginOutput(Template template) {
		// Reset the progress counter so the periodic progress log starts over for each document.
		commandCount = 0;
		driver.startDocument(template);
	}

	/**
	 * Ends the document output. At this step, the output driver will do the
	 * last tasks to have a valid output document.
	 */
	public void endOutput() {
		driver.endDocument();
	}

	/**
	 * Checks whether the supplied feature needs to be executed by the template
	 * interpreter or it is just constant data. The result is cached in order to
	 * make the interpretation quicker.
	 * 
	 * @param feature
	 *            The current feature
	 * @return <code>true</code> if the supplied feature or one of its children
	 *         needs evaluation; <code>false</code> otherwise
	 */
	private boolean needsEvaluation(Feature feature) {
		// Query internal cache
		Boolean b = registeredFeature.get(feature);
		// Answers are cached per Feature instance for the life of the thread; the cache is only
		// cleared when run() ends normally.
		if (b != null)
			return b.booleanValue();

		// Look for a property which needs evaluation
		List<Property> propToEval = PropertyUtils.findPropertiesByType(feature, "expression");
		// One expression-typed property is enough, and the children are then not visited.
		if (propToEval.size() > 0) {
			registeredFeature.put(feature, true);
			return true;
		}

		// Look for a feature which needs evaluation
		for (Feature childFeature : feature.getFeatures()) {
			// The recursion also caches each visited child, so later calls on those subtrees are
			// answered from the map.
			if (needsEvaluation(childFeature)) {
				registeredFeature.put(feature, true);
				return true;
			}
		}

		registeredFeature.put(feature, false);
		return false;
	}

	/**
	 * Evaluates a feature which could contains expressions.
	 * 
	 * @param feature
	 *            The feature to process
	 * @param context
	 *            The current evaluation context
	 * @return An evaluated feature with no expressions
	 * @throws RPEException
	 */
	private Feature evaluateFeature(Feature feature, EvaluationContext context) throws RPEException {
		// Do not evaluate this branch if it does not contain objects to
		// evaluate
		if (!needsEvaluation(feature))
			return feature;

		// Replace expressions with the result of the evaluation
		Feature evaluatedFeature = new Feature();
		evaluatedFeature.setTag(feature.getTag());

		for (Property property : feature.getProperties()) {
			// Only expression-typed properties are evaluated; the other properties are added as
			// the same objects, not copies.
			if (property.getType() != null && property.getType().equals("expression")) {
				IExpression expToEval = (IExpression) property.getValue().getContent();
				Property evaluatedProperty = new Property();
				evaluatedProperty.setName(property.getName());
				Value val = session.getEvaluator().evaluate(expToEval, context);
				evaluatedProperty.setValue(val);
				evaluatedFeature.addProperty(evaluatedProperty);
			} else
				evaluatedFeature.addProperty(property);
		}

		// Process the features
		for (Feature childFeature : feature.getFeatures()) {
			// A child that needs no evaluation comes back as the same instance and is attached
			// unchanged.
			Feature evaluatedChildFeature = evaluateFeature(childFeature, context);
			evaluatedFeature.addFeature(evaluatedChildFeature);
		}

		return evaluatedFeature;
	}

	/**
	 * Evaluates a FormatInfo object.
	 * 
	 * @param format
	 *            The FormatInfo object to evaluate
	 * @param context
	 *            The current evaluation context
	 * @return An evaluated format with no expressions
	 * @throws RPEException
	 */
	private FormatInfo evaluateFormatInfo(FormatInfo format, EvaluationContext context) throws RPEException {
		// Optimization : do not recompute FormatInfo if they do not need
		// evaluation
		Boolean isRegistered = registeredFormatInfo.get(format);
		// Only formats found to be constant are ever registered, so a hit returns the original.
		// Formats with expressions are rebuilt on every call.
		if (isRegistered != null)
			return format;

		// This check comes after the lookup because a null format is never registered, so null
		// always reaches this point.
		if (format == null)
			return null;

		// Check if the FormatInfo object needs evaluation
		boolean needEval = false;
		for (Feature feature : format.getFeatures()) {
			needEval = needsEvaluation(feature);
			if (needEval)
				break;
		}

		// A format with no features also counts as constant.
		if (!needEval) {
			registeredFormatInfo.put(format, true);
			return format;
		}

		// Evaluate the FormatInfo object (that is, expressions will be
		// replaced by their corresponding values)
		FormatInfo fi = new FormatInfo();
		for (Feature feature : format.getFeatures()) {
			Feature evaluatedFeature = evaluateFeature(feature, context);
			fi.addFeature(evaluatedFeature);
		}

		// The evaluated copy depends on the command's context, so it is not cached.
		return fi;
	}

	/**
     * Prepare the format info for the source data formatting property
     * 
     * @param format
     *            The FormatInfo object to evaluate
     * @param content
     * 	          The expression that provides the value
     * @return A format information prepared taking into account the data formatting property
     */
	private FormatInfo prepareFormatInfo(FormatInfo format, IExpression content)
	{
		// no content, nothing to work with
		if(null == content)
			return format;
		
		// evaluate only for data expressions
		if(content instanceof DataExpression)
		{
			// get the property to decide
			Property prop = RendererUtils.getProperty(format, session.getMetadata(), "data formatting", "global");
			// No data formatting property on the format or in the metadata, so the format is kept
			// as is.
			if(null == prop)
				return format;
			String formatting = prop.getValue().getRawValue();
			if(null != formatting)
			{
				// if we don't need source, do nothing
				if(!formatting.equals("source"))
				{
					// Only the value source changes the format; mixed, any other value and a
					// missing raw value keep it.
					return format;
				}
			} else {
				// do nothing by default
				return format;
			}

			// we got source, use it regardless of the other text properties
			FormatInfo result = format.copyFormatInfo();
			// Work on a copy so the caller's format, which may be held in registeredFormatInfo,
			// stays unchanged.
			Value valueFalse = new Value("", "false");
            // With source formatting the data keeps its own styling, so the template's bold,
            // italic, underline and strikethrough are forced off.
            PropertyUtils.setProperty(result, "bold", valueFalse);
            PropertyUtils.setProperty(result, "italic", valueFalse);
            PropertyUtils.setProperty(result, "underline", valueFalse);
            PropertyUtils.setProperty(result, "strikethrough", valueFalse);

			return result;
		}
		
		return format;
	}
	
	/**
	 * Executes a single output command.
	 * 
	 * @param command
	 *            The command to execute
	 * @throws RPEException
	 */
	public void executeCommand(OutputCommand command) throws RPEException {
		// Get the appropriate renderer for this tag
		String tag = command.getTag();

		// Initialize current evaluation context
		session.setContext(command.getContext());

		// Get the renderer
		INodeRenderer nodeRenderer = session.getNodeRendererManager().getNodeRenderer(tag);
		// An unknown tag is logged and the command is dropped without failing the output.
		if (nodeRenderer == null) {
			RPELog.getInstance().logMessage("3090", new String[] {tag}, null, Messages.getInstance());
			return;
		}

		// Evaluate the format information of this object (if needed)
		String type = command.getType();
		// The format is evaluated against the command's own context, the same one installed on the
		// session above.
		FormatInfo format = evaluateFormatInfo(command.getFormat(), command.getContext());

		if (type == "begin")
			nodeRenderer.begin(tag, format, driver);
		else if (type == "end")
			nodeRenderer.end(tag, format, driver);
		else {
			// Evaluate this object
			Value value = session.getEvaluator().evaluate(command.getContent(), command.getContext(), true, format);
			// Prepare format information according to the data formatting property
			format = prepareFormatInfo(format, command.getContent());
			
			// The source override is applied after evaluation, so the evaluator still receives the
			// template's own text properties. A null result renders as the empty value.
			if (value == null)
				value = emptyValue;

			// Get the source feature (original DRML object)
			Feature sourceContext = null;

			IExpression content = command.getContent();
			// The source feature is the original DRML object, looked up by the context name of the
			// data expression.
			if (content instanceof DataExpression) {
				DataExpression dexpr = (DataExpression) content;
				sourceContext = command.getContext().getSourceContext().get(dexpr.getContext());
			} else if (content instanceof ScriptExpression) {
				ScriptExpression sexpr = (ScriptExpression) content;
				// For scripts, the first data part whose context resolves wins; parts whose
				// context is not found are skipped.
				for (ScriptExpressionPart part : sexpr.getParts()) {
					if (part.isData()) {
						sourceContext = command.getContext().getSourceContext().get(part.getContext());
						if (sourceContext != null)
							break;
					}
				}
			}

			// Fall back to the entry stored under the empty name; the source feature may still be
			// null after this.
			if (sourceContext == null)
				sourceContext = command.getContext().getSourceContext().get("");

			// Render the object
			RenderToken token = new RenderToken(value, format, session.getMetadata(), sourceContext);
			nodeRenderer.render(token, driver, session.getValueRendererManager());
		}
	}

	/**
	 * Finishes the execution of the output thread. If the queue is completely
	 * empty, the thread will stop immediately. Otherwise, it will process all
	 * the output commands still stored in the queue before stopping.
	 */
	public synchronized void finish() {
		// Clearing paused lets a run() waiting in the pause loop exit that loop and see finished.
		paused = false;
		finished = true;
		this.notify();
	}

	/**
	 * Pauses the execution of the output thread.
	 */
	public synchronized void pauseOutput() {
		// run() reads this flag before taking each command, so a pause takes effect before the
		// next command.
		paused = true;
	}

	/**
	 * Resumes the execution of the output thread.
	 */
	public synchronized void resumeOutput() {
		paused = false;
		this.notify();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		success = true;

		// Process as long as there is at least one command to process
		while (true) {
			// Check if the output step is over
			if (session.getOutputQueue().isEmpty() && finished) {
				// Clear the internal cache
				registeredFormatInfo.clear();
				// Both caches hold this document's template objects, so they are dropped once the
				// document is done.
				registeredFeature.clear();
				
				session.setContext(null);
				RPELog.getInstance().logMessage("3097", null, null, Messages.getInstance());
				return;
			}

			if (!session.getOutputQueue().isEmpty()) {
				if (paused) {
					RPELog.getInstance().logMessage("3091", null, null, Messages.getInstance());

					// Pause this thread
					synchronized (this) {
						try {
							// The loop guards against spurious wakeups; both resumeOutput() and
							// finish() clear paused before notifying.
							while (paused)
								this.wait();
						} catch (InterruptedException e) {
							// OutputException must be unchecked because run() declares nothing.
							// This one is thrown outside the handlers below and propagates out of
							// run().
							throw new OutputException(e);
						}
					}

					// Check if the execution has been stopped
					if (finished) {
						RPELog.getInstance().logMessage("3092", null, null, Messages.getInstance());
						return;
					} else
						RPELog.getInstance().logMessage("3093", null, null, Messages.getInstance());
				}

				// Process an output command (if available)
				try {
					OutputCommand cmd = session.getOutputQueue().pop();
					executeCommand(cmd);
					int count = session.getOutputQueue().size();

					// The first command is skipped and the counter is bumped afterwards, so the
					// message reports 1000 after the 1001st command, with count the number still
					// queued.
					if(commandCount!=0 && commandCount%1000==0)
					{
						RPELog.getInstance().logMessage("3094", new String[]{Integer.toString(commandCount), Integer.toString(count) }, null, Messages.getInstance());
					}
					commandCount++;
				} 
				catch (RPEException e) 
				{
					// Any failing command stops the whole output, leaves the rest of the queue
					// unprocessed and marks the run unsuccessful.
					success = false;
					RPELog.getInstance().logMessage("3095", null, e, Messages.getInstance());
					finished = true;
					return;
				}
				catch (OutputException e) 
				{
					// Same handling as for RPEException, with its own log message.
					success = false;
					RPELog.getInstance().logMessage("3096", null, e, Messages.getInstance());
					finished = true;
					return;
				}
			}
		}
	}
}
