package com.ibm.rational.rpe.engine.core.executor;

import com.ibm.icu.util.ULocale;
import com.ibm.rational.rpe.api.docspec.RPEDataSource;
import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.api.docspec.RPEListener;
import com.ibm.rational.rpe.api.docspec.RPETemplate;
import com.ibm.rational.rpe.api.docspec.RPEVariable;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.Element;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.template.model.TemplateVariable;
import com.ibm.rational.rpe.common.template.model.VariableAssignment;
import com.ibm.rational.rpe.common.utils.FeatureUtils;
import com.ibm.rational.rpe.common.utils.LocaleUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.URLDataProvider;
import com.ibm.rational.rpe.engine.IControl;
import com.ibm.rational.rpe.engine.core.EngineInterruptedException;
import com.ibm.rational.rpe.engine.core.executor.ext.ITemplateElementProcessor;
import com.ibm.rational.rpe.engine.core.executor.ext.TraceUtil;
import com.ibm.rational.rpe.engine.core.plan.ExecutionPlanner;
import com.ibm.rational.rpe.engine.data.execution.ExecutionSession;
import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.data.model.Entity;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.evaluator.IEvaluator;
import com.ibm.rational.rpe.engine.evaluator.SessionEvaluator;
import com.ibm.rational.rpe.engine.load.LoadController;
import com.ibm.rational.rpe.engine.load.LoadSession;
import com.ibm.rational.rpe.engine.load.vehicle.IDataVehicle;
import com.ibm.rational.rpe.engine.output.OutputController;
import com.ibm.rational.rpe.engine.output.render.value.ValueRendererManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Main processing unit for an RPE session
 *
 */
public class TemplateExecutor implements IControl {

	private int counter = 0;

	private ExecutionPlanner execPlanner = null;
	private ExecutionSession session = null;
	private IDataVehicle dataVehicleInterface = null;
	private LoadController loadController = null;
	private OutputController outputController = null;
	private LoadSession loadSession = null;
	private SessionEvaluator evaluator = null;
	private RPEListener listener = null;

	/** Trace utility, valid only in debug mode **/
	private TraceUtil trace = null;

	/** Flag for stopping the execution. */
	private volatile boolean stopped = false;

	/** Flag for pausing the execution. */
	private volatile boolean paused = false;

	/**
	 * Returns whether a trace object is attached (debug mode).
	 */
	public boolean isDebugMode() {
		// Debug mode means a trace object is attached. All tracing in this class is guarded by
		// this check.
		if (this.trace != null) {
			return true;
		}
		return false;
	}

	public void setTrace(TraceUtil trace) {
		this.trace = trace;
	}

	/**
	 * Map for variable assignments
	 */
	private HashMap<String, Value> assignments = new HashMap<String, Value>();

	/** Consumers of processing events */
	private List<ITemplateElementProcessor> elemConsumers = new ArrayList<ITemplateElementProcessor>();

	public TemplateExecutor() {

	}

	/**
	 * Resume engine execution. This command has no effect unless previously
	 * pause()'d
	 */
	@Override
	synchronized public void resume() {
		paused = false;
		// notify wakes a single waiter, which is the executor thread blocked in
		// handleControlEvents.
		notify();
	}

	/**
	 * Pause the engine execution. It can be resumed later on with resume().
	 */
	@Override
	synchronized public void pause() {
		// Only the flag is set. The pause takes effect at the next handleControlEvents call,
		// between elements.
		paused = true;
	}

	/**
	 * Stop the engine execution and abort the data access.
	 */
	public synchronized void stop() {
		// The data access is aborted first, so a fetch that is blocking the executor returns.
		// notify then wakes an executor that is waiting in a pause.
		if (dataVehicleInterface != null) {
			dataVehicleInterface.abort();
		}
		stopped = true;
		notify();
	}

	public void registerListener(RPEListener listener) {
		this.listener = listener;
	}

	/**
	 * Register a new element processor meant to consume processing events
	 *
	 * @param consumer
	 *            ITemplateElementProcessor : element processor
	 */
	public void registerElementConsumer(ITemplateElementProcessor consumer) {
		elemConsumers.add(consumer);
	}

	/**
	 * this.listener is set only by registerListener; the listener given to initializeSession goes
	 * to the load session only. Every progress message needs a registered listener first.
	 */
	private void notifyListener(String message) {
		listener.progress(message);
	}

	// handle control events: pause, resume, stop events
	private void handleControlEvents() throws RPEException, EngineInterruptedException {

		if (paused) {
			notifyListener(Messages.getInstance().getMessage("engine.core.paused"));
			outputController.pause();

			// go into wait state
			synchronized (this) {
				try {
					// The loop re-checks after every wake-up, so a spurious wake-up keeps waiting
					// and a stop() during the pause ends the wait. An interrupt is only logged,
					// and the checks below then run with whatever flags are set.
					while (paused && !stopped) {
						wait();
					}
				} catch (InterruptedException e) {
					RPELog.getInstance().logMessage("3013", null, e, Messages.getInstance());
				}
			}

			if (stopped) {
				notifyListener(Messages.getInstance().getMessage("engine.core.aborted"));
				outputController.stop();
				throw new EngineInterruptedException();
			} else {
				// resumed
				outputController.resume();
				notifyListener(Messages.getInstance().getMessage("engine.core.resumed"));
			}
		}

		// A stop without a pause also ends the run here. Since this is called before every child
		// and around every element, a stop takes effect between elements.
		if (stopped) {
			notifyListener(Messages.getInstance().getMessage("engine.core.aborted"));
			outputController.stop();
			throw new EngineInterruptedException();
		}
	}

	/**
	 * Extract the template context from Execution Session
	 *
	 * @return template context
	 */
	private Feature makeTemplateContext() {
		Feature feature = new Feature();

		Property prop = null;
		prop = session.getTemplateSpec().getProperty("username");
		if (prop != null) {
			feature.addProperty(prop);
		}

		prop = session.getTemplateSpec().getProperty("password");
		if (prop != null) {
			feature.addProperty(prop);
		}

		prop = session.getTemplateSpec().getProperty("cookies");
		if (prop != null) {
			feature.addProperty(prop);
		}

		return feature;
	}

	/**
	 * Report processing, template engine main method. Processes template's
	 * element tree through data materialization, evaluation & content writing
	 */
	public void execute() throws RPEException, EngineInterruptedException {

		if (this.isDebugMode()) {
			this.trace.trace("Processing template content");
		}

		// Resetting the flags here discards any pause or stop requested before execute started.
		this.counter = 0;
		this.paused = false;
		this.stopped = false;

		// The output controller must be set, and initializeSession must have run, before execute
		// is called.
		this.outputController.beginOutput(this.session.getTemplate(), this.evaluator);

		Element prevElement = null;
		for (Element elem : this.session.getTemplate().getContent().getElements()) {

			if (this.isDebugMode()) {
				this.trace.trace("Processing top level element " + elem.getId() + " (" + elem.getTag() + ")");
			}

			// Each top-level element starts from a fresh context. Assignments made by earlier
			// top-level elements still reach it through the copied map.
			EvaluationContext context = new EvaluationContext();
			context.setTemplateVariables(this.session.getTemplate().getVariables());
			context.copyAssignments(assignments);

			// process template context
			context.setSourceContext("", makeTemplateContext());

			// check whether this element should be included or not
			if (elem.getCondition() != null) {
				if (this.isDebugMode()) {
					this.trace.trace("Evaluating condition for " + elem.getId());
					this.trace.trace("Condition is " + elem.getCondition().toString());
				}

				IExpression condition = elem.getCondition();

				Value val = evaluator.evaluate(condition, context);

				if (val != null && this.isDebugMode()) {
					this.trace.trace("Condition evaluated to " + val.getRawValue());
				}

				// An element is skipped only when the condition yields "false" in any letter case.
				// A null result or any other value includes it. A skipped element does not become
				// prevElement.
				if (val != null && val.getRawValue().equalsIgnoreCase("false")) {
					// skip this item
					if (this.isDebugMode()) {
						this.trace.trace("Skipping element " + elem.getId());
					}
					continue;

				}
			}

			// process element
			processElement(elem, prevElement, null, 0, 0, context);
			prevElement = elem;
		}

		if (this.isDebugMode()) {
			this.trace.trace(" ");
			this.trace.trace("Finalizing current template output ...");
		}
		outputController.endOutput();
		if (this.isDebugMode()) {
			this.trace.trace(" ");
			this.trace.trace("Cleaning resources ...");
		}
		this.loadController.cleanUpResources();

	}

	/**
	 * Process the current element from the template spec: - process inner
	 * variable assignments - check condition to include this element - navigate
	 * eventually to related data records - write element's content to output
	 * stream - process and write inner elements to output stream Entity
	 * parameter indicates whether there should be data contextualization or not
	 *
	 * @param elm
	 *            Current element from template
	 * @param previousElement
	 *            Previous element
	 * @param entity
	 *            Input materialized data
	 * @param context
	 *            Evaluation context
	 */
	private void processElement(Element elm, Element previousElement, Entity entity, int elementLevel, int parentLevel,
			EvaluationContext context) throws RPEException, EngineInterruptedException {

		if (this.isDebugMode()) {
			this.trace.trace("");
			this.trace.trace("Processing element " + elm.getId() + " (" + elm.getTag() + ")");
		}

		// notify element consumers about this event
		boolean accepted = true;
		// Every consumer is told, even after an earlier one rejected the element, and one
		// rejection is enough to skip it. The level reported is elementLevel for data elements and
		// parentLevel otherwise, and endElement at the bottom uses the same rule.
		for (ITemplateElementProcessor tpeconsumer : elemConsumers) {
			// notify about this processing
			boolean value = tpeconsumer.beginElement(elm, elm.getData() != null ? elementLevel : parentLevel, context,
					false);
			if (!value && this.isDebugMode()) {
				this.trace.trace("Element not accepted by  " + tpeconsumer.getName());
			}
			accepted = accepted && value;
		}

		// This check comes after the begin notifications. If it throws EngineInterruptedException,
		// the consumers never get the matching endElement for this element.
		handleControlEvents();

		// special case : data source configuration
		if (elm.getTag().equals("data source configuration")) {
			if (this.isDebugMode()) {
				this.trace.trace("Processing data source configuration ");
			}

			// dynamic configuration
			processDataSourceConfiguration(elm.getFormatInfo(), context);
			accepted = false;
		}

		boolean processed = false;
		if (accepted) {
			// normal handling
			FormatInfo fi = elm.getFormatInfo();
			// if the element has data attached
			if (elm.getData() != null) {

				if (this.isDebugMode()) {
					this.trace.trace("Element has data attached");
				}

				// get the token id that is working for the current element
				String tokenId = this.execPlanner.getDataLinkMap().get(elm.getData());

				Element childPrevElement = null;
				int iteration = 0;

				// while there is data available then it is processed to
				// generate the output
				while (this.dataVehicleInterface.hasNext(tokenId, elementLevel, parentLevel, context.copyOf())) {
					if (this.isDebugMode()) {
						this.trace.trace(" ");
						this.trace.trace("Data available");
					}

					iteration++;
					this.counter++;
					// The count runs over every data iteration in the whole run, not per element.
					// A progress message goes out at 200, 400, 600 and so on.
					if (this.counter % 200 == 0) {
						this.notifyListener(Messages.getInstance().getMessage("engine.executor.processed_elements",
								new String[] { Integer.toString(this.counter) }));
					}
					//
					// for not the first element with repetition notify the
					// consumers wiht the new iteration value
					//
					if (iteration > 1) {
						for (ITemplateElementProcessor tpeconsumer : elemConsumers) {
							tpeconsumer.beginElement(elm, elementLevel, context, true);
						}
					}

					EvaluationContext childContext = context.copyOf();
					Entity childEntity = this.dataVehicleInterface.getData(tokenId, elementLevel);

					Feature sourceContext = this.dataVehicleInterface.getContext(tokenId);

					// The record is bound under the data handle of the element. Expressions in the
					// content and children refer to it by that handle.
					childContext.setContext(elm.getData().getHandle(), childEntity);
					childContext.setSourceContext(elm.getData().getHandle(), sourceContext);
					//
					// process inner variable assignments
					//
					if (this.isDebugMode()) {
						this.trace.trace("Processing assignments for " + elm.getId());
					}
					processAssignments(elm, childContext);

					// initiate output stream
					outputController.begin(elm.getTag(), fi, childContext);

					// put content to output stream
					if (elm.getContent() != null) {
						if (this.isDebugMode()) {
							this.trace.trace("Writting content >>" + elm.getContent().toString() + "<<");
						}
						outputController.putContent(elm.getTag(), elm.getContent(), fi, childContext);

					}

					// go recursively on inner elements structure
					// check for connected data models = cross elements
					if (this.isDebugMode()) {
						this.trace.trace("Processing children elements of " + elm.getId());
					}

					for (Element childElement : elm.getElements()) {

						if (this.isDebugMode()) {
							this.trace.trace(" ");
							this.trace.trace("Processing child  element " + elm.getId() + " : " + childElement.getId());
						}

						// Each child gets its own copy of the iteration context, refreshed with
						// the assignments made by earlier siblings.
						EvaluationContext cc = childContext.copyOf();
						cc.copyAssignments(assignments);

						handleControlEvents();

						boolean processChild = true;

						// check whether this element should be included or not
						if (childElement.getCondition() != null) {
							if (this.isDebugMode()) {
								this.trace.trace("Evaluating condition for child " + childElement.getId());
								this.trace.trace("Condition is " + childElement.getCondition().toString());
							}

							IExpression condition = childElement.getCondition();

							Value val = evaluator.evaluate(condition, cc);

							if (val != null && this.isDebugMode()) {
								this.trace.trace("Child condition evaluated to:  " + val.getRawValue());
							}

							if (val != null && val.getRawValue().equalsIgnoreCase("false")) {
								// skip this item
								if (this.isDebugMode()) {
									this.trace.trace("Skipping child element.");
								}
								processChild = false;
							}
						}

						// process element
						if (processChild) {

							// Children of a data element start at level 0, with this element's
							// level as their parent level.
							processElement(childElement, childPrevElement, childEntity, 0, elementLevel, cc);
							childPrevElement = childElement;
						}
					}

					// if we have recursive element (table inside table)
					// process recursive element
					// check whether we reached the recursion level
					if (!elm.getRecursiveLevel().equals("0")) {

						if (this.isDebugMode()) {
							this.trace.trace("Element is recursive: " + elm.getId());
						}

						String recursiveLevelLimit = elm.getRecursiveLevel();
						int recursiveLimit = Integer.parseInt(recursiveLevelLimit);
						// The recursion runs inside the current iteration, before
						// outputController.end, so its output nests inside this element's output.
						// With a limit of "2", levels 0, 1 and 2 are processed and level 2 does
						// not recurse again.
						if (elementLevel < recursiveLimit) {
							if (this.isDebugMode()) {
								this.trace.trace("Entering recurisve level " + elementLevel);
							}
							processElement(elm, previousElement, childEntity, elementLevel + 1, parentLevel,
									childContext.copyOf());
						}
					}

					// finish output section
					if (this.isDebugMode()) {
						this.trace.trace(" ");
						this.trace.trace("Finalizing element " + elm.getId());
					}

					outputController.end(elm.getTag(), fi, childContext);

					if (iteration > 1) {
						for (ITemplateElementProcessor tpeconsumer : elemConsumers) {
							tpeconsumer.endElement(elm, elementLevel, context, true, true);
						}
					}
					// This is set only after at least one data iteration. With no data, consumers
					// see processed=false.
					processed = true;
				}
			} else {
				// if the element has no data attached we need to process the
				// children element with the same data contex as the current
				// one. In this way cross elements xrelation can be solved.
				if (this.isDebugMode()) {
					this.trace.trace("Element with no data.");
				}

				//
				// process inner variable assignments
				//
				processAssignments(elm, context);

				// initiate output stream
				outputController.begin(elm.getTag(), fi, context);

				// put content to output stream
				if (elm.getContent() != null) {
					if (this.isDebugMode()) {
						this.trace.trace("Writting content >>" + elm.getContent().toString() + "<<");
					}
					outputController.putContent(elm.getTag(), elm.getContent(), fi, context);

				}

				// go recursively on inner elements structure
				// check for connected data models = cross elements
				if (this.isDebugMode()) {
					this.trace.trace("Processing children elements of " + elm.getId());
				}
				Element childPrevElement = null;
				for (Element elem : elm.getElements()) {

					if (this.isDebugMode()) {
						this.trace.trace(" ");
						this.trace.trace("Processing child element " + elm.getId() + " : " + elem.getId());
					}

					EvaluationContext cc = context.copyOf();
					cc.copyAssignments(assignments);

					handleControlEvents();

					boolean processChild = true;

					// check whether this element should be included or not
					if (elem.getCondition() != null) {
						IExpression condition = elem.getCondition();

						Value val = evaluator.evaluate(condition, cc);

						if (val != null && this.isDebugMode()) {
							this.trace.trace("Child condition evaluated to:  " + val.getRawValue());
						}

						if (val != null && val.getRawValue().equalsIgnoreCase("false")) {
							// skip this item
							if (this.isDebugMode()) {
								this.trace.trace("Skipping child element.");
							}
							processChild = false;
						}
					}

					// process element
					if (processChild) {
						// An element without data passes its own entity and parentLevel through
						// unchanged. Its children are then evaluated against the same data record
						// as this element.
						processElement(elem, childPrevElement, entity, 0, parentLevel, cc);
						childPrevElement = elem;
					}
				}

				// finish output section
				if (this.isDebugMode()) {
					this.trace.trace(" ");
					this.trace.trace("Finalizing element " + elm.getId());
				}

				outputController.end(elm.getTag(), fi, context);
				processed = true;
			}
		}

		// notify consumers about the end of the event processing
		handleControlEvents();
		for (ITemplateElementProcessor tpeconsumer : elemConsumers) {
			tpeconsumer.endElement(elm, (elm.getData() != null ? elementLevel : parentLevel), context, processed, false);
		}
	}

	/**
	 * Process element marked to change the configuration of the underlying data
	 * source
	 *
	 * @param config
	 *            features holding the configuration
	 * @param context
	 *            Evaluation context
	 */
	private void processDataSourceConfiguration(Feature config, EvaluationContext context) {
		Property prop = null;

		prop = PropertyUtils.findPropertyDeep(config, "target data source");
		if (prop != null && prop.getValue() != null) {
			String dsid = prop.getValue().getRawValue();

			DataSource targetds = session.getDataSource(dsid);

			// An unknown target id is logged and nothing is changed. The same happens when the
			// "dynamic configuration" feature is missing.
			if (targetds == null) {
				RPELog.getInstance().logMessage("3015", new String[] { dsid }, null, Messages.getInstance());
				return;
			}

			Feature runtime = FeatureUtils.findFeature(config, "dynamic configuration");
			if (runtime == null) {
				RPELog.getInstance().logMessage("3016", null, null, Messages.getInstance());
				return;
			}

			Feature runtime_eval = null;

			try {
				// If any expression fails to evaluate, the whole configuration change is dropped,
				// not applied in part.
				runtime_eval = evaluateFeature(runtime, this.evaluator, context);
			} catch (RPEException e) {
				RPELog.getInstance().logMessage("3296", null, e, Messages.getInstance());
				return;
			}

			// check whether to use an inherited configuration
			DataSource cloneds = null;

			prop = PropertyUtils.findPropertyDeep(config, "inherited data configuration");
			String usedid = dsid;
			if ((prop != null) && (prop.getValue() != null)) {
				String inheritedid = prop.getValue().getRawValue();

				if (inheritedid.trim().length() != 0) {

					DataSource inheritedds = null;
					// A runtime data source registered by an earlier configuration element takes
					// precedence over the declared one of the same id. This lets configurations
					// chain.
					inheritedds = session.getRuntimeDataSource(inheritedid);
					if (inheritedds == null) {
						inheritedds = session.getDataSource(inheritedid);
					}
					if (inheritedds == null) {
						RPELog.getInstance().logMessage("3017", new String[] { inheritedid }, null, Messages.getInstance());
					} else {
						usedid = inheritedid;
						// The inherited configuration is copied, but it takes the target's id and
						// model schema, so it replaces the target data source.
						cloneds = inheritedds.copyOf();
						cloneds.setDataSourceID(targetds.getDataSourceID());
						cloneds.setModelSchema(targetds.getModelSchema());
					}
				}
			}

			// make a default clone of the target ds, if no previous
			// configuration is to be inherited
			if (cloneds == null) {
				cloneds = targetds.copyOf();
			}

			// retrieve connector related configuration from dsdef.

			Feature dsconfig = null;

			// Only the first feature tagged "Configuration" is used. One is created at 657 if none
			// exists.
			for (Feature feature : cloneds.getFeatures()) {
				if (feature.getTag() != null && feature.getTag().equals("Configuration")) {
					dsconfig = feature;
					break;
				}
			}

			if (dsconfig == null) {
				dsconfig = new Feature("", "Configuration");
				cloneds.addFeature(dsconfig);
			}

			// configure the data source at runtime
			// by simply copying runtime properties from the runtime feature
			// space. Existing properties are overwritten by non-empty values.
			boolean alwaysOverwrite = false;

			for (Property dynp : runtime_eval.getProperties()) {
				Property other = PropertyUtils.findPropertyDeep(dsconfig, dynp.getName());

				// if we don't have an existing property copy the new one
				if (other == null) {
					dsconfig.addProperty(dynp);
					continue;
				}

				if (!alwaysOverwrite) {
					// overwrite only if the new value is not null or an empty
					// string
					if (dynp.getValue() == null || dynp.getValue().getRawValue().length() == 0) {
						continue;
					}
				}

				// finally overwrite the old property with the new one
				other.setValue(dynp.getValue());
			}

			// register the new data source as runtime data source and then
			// update the data source configuration in the load controller.

			session.registerRuntimeDataSource(cloneds);

			RPELog.getInstance().logMessage("3018", new String[] { dsid, usedid }, null, Messages.getInstance());

			loadController.updateDataSource(loadSession, cloneds);

			return;
		}

		// This is reached only when no usable "target data source" property exists.
		RPELog.getInstance().logMessage("3014", null, null, Messages.getInstance());
	}

	/**
	 * Evaluates the given feature by evaluating all property with type
	 * "expression".
	 *
	 * @param feature
	 *            the feature to be evaluated
	 * @param evaluator
	 *            the evaluator that evaluates the expression
	 * @param context
	 *            the context required to evaluate the expression
	 * @return the evaluated feature
	 * @throws RPEException
	 *             if the evaluation fails
	 */
	private Feature evaluateFeature(Feature feature, IEvaluator evaluator, EvaluationContext context)
			throws RPEException {
		Feature evaluatedFeature = new Feature();
		evaluatedFeature.setTag(feature.getTag());
		for (Property property : feature.getProperties()) {
			// evaluate all properties of type expression
			if (property.getType() != null && property.getType().equals("expression")) {
				// An expression property must hold an IExpression as the content of its value, or
				// this cast throws ClassCastException.
				IExpression expToEval = (IExpression) property.getValue().getContent();

				Property evaluatedProperty = new Property();
				evaluatedProperty.setName(property.getName());

				Value val = evaluator.evaluate(expToEval, context);
				evaluatedProperty.setValue(val);
				evaluatedFeature.addProperty(evaluatedProperty);

			} else {
				// copy all other properties without modification
				evaluatedFeature.addProperty(property);
			}
		}
		// Child features are evaluated recursively, so expressions at any depth get resolved.
		for (Feature childFeature : feature.getFeatures()) {
			Feature evaluatedChildFeature = evaluateFeature(childFeature, evaluator, context);
			evaluatedFeature.addFeature(evaluatedChildFeature);
		}
		return evaluatedFeature;
	}

	/**
	 * Process element's assignments Assignments are stored and inherited by
	 * inner elements
	 *
	 * @param elem
	 *            Element
	 * @param context
	 *            Evaluation context
	 */
	private void processAssignments(Element elem, EvaluationContext context) {
		// The context first gets every assignment made so far in the run, including those from
		// unrelated earlier elements.
		context.copyAssignments(assignments);

		for (VariableAssignment varassignment : elem.getAssignments().getAssignments()) {

			try {
				Value result = evaluator.evaluate(varassignment.getValue(), context, false);
				// The result goes into the local context, so later assignments of the same element
				// can use it. It also goes into the executor-wide map, so later siblings and later
				// top-level elements see it. Entries are never removed.
				context.setAssignment(varassignment.getVariable(), result);

				if (this.isDebugMode()) {
					this.trace.trace("assignment:  " + varassignment.getVariable() + " = "
							+ (result != null ? result.getRawValue() : "null"));
				}

				assignments.put(varassignment.getVariable(), result);
			} catch (RPEException e) {
				// A failing assignment is logged and skipped. The variable keeps whatever value it
				// had before.
				RPELog.getInstance().logMessage("3019", null, e, Messages.getInstance());
			}
		}
	}

	/**
	 * This method creates a template evaluator for the given document
	 * specification and returns it.
	 *
	 * @param docspec
	 *            RPE Document specification, holding also setup properties for
	 *            this session
	 * @param valueMgr
	 *            ValueRendererManager for the engine
	 * @return SessionEvaluator for this spec
	 */
	private SessionEvaluator prepareSessionEvaluator(RPEDocumentSpecification docspec, ValueRendererManager valueMgr) {
		// Expressions in this session are evaluated by a JavaScript engine.
		SessionEvaluator evaluator = SessionEvaluator.createEngine("JavaScript");

		// pass on the renderer manager
		evaluator.setValueRendererManager(valueMgr);

		// retrieve the missing data text from the document setup.
		Property propMissingData = docspec.getRuntime().getMetadata().getProperty("missing data text");

		if (propMissingData != null && propMissingData.getValue() != null) {
			evaluator.setMissingDataText(propMissingData.getValue().getRawValue());
		}

		evaluator.setTrace(this.trace);

		String localeStr = "";

		// retrieve the output locale from the document setup.
		Property propLocale = docspec.getRuntime().getMetadata().getProperty("output locale");

		if (propLocale != null && propLocale.getValue() != null) {
			localeStr = propLocale.getValue().getRawValue();
		}

		// build the output locale, falling back to the default locale

		ULocale outputLocale = LocaleUtils.createLocale(localeStr, ULocale.getDefault());

		String datePattern = null;
		Property prop = docspec.getRuntime().getMetadata().getProperty("date pattern");

		if (prop != null && prop.getValue() != null) {
			datePattern = prop.getValue().getRawValue();
		}

		String timePattern = null;
		prop = docspec.getRuntime().getMetadata().getProperty("time pattern");

		if (prop != null && prop.getValue() != null) {
			timePattern = prop.getValue().getRawValue();
		}

		String dateTimePattern = null;
		prop = docspec.getRuntime().getMetadata().getProperty("dateTime pattern");

		if (prop != null && prop.getValue() != null) {
			dateTimePattern = prop.getValue().getRawValue();
		}

		// The pattern array order is date, time, dateTime. Any pattern not set in the metadata is
		// passed as null.
		evaluator.configureLocaleSettings(outputLocale, new String[] { datePattern, timePattern, dateTimePattern });

		// set document properties
		Feature docproperties = docspec.getRuntime().getMetadata().makeFeature(""); //$NON-NLS-1$
		evaluator.setDocumentProperties(docproperties.getProperties());

		return evaluator;

	}

	/**
	 * Prepare the session, so that the report processing is ready to start
	 *
	 * @param docspec
	 *            RPE Document specification
	 * @param template_spec
	 *            RPE Template specification
	 * @param template
	 *            model of the template
	 * @param listener
	 *            event listener
	 * @param previewQueryLimit
	 *            max number of records requested from the source in a query
	 * @param valueMgr
	 *            ValueRendererManager for the engine
	 * @param urlDataProvider
	 *            provider to open data from an url
	 */
	public void initializeSession(RPEDocumentSpecification docspec, RPETemplate template_spec, Template template,
			RPEListener listener, int previewQueryLimit, ValueRendererManager valueMgr, URLDataProvider urlDataProvider)
					throws RPEException {

		if (this.isDebugMode()) {
			this.trace.trace("Preparing session for template ");
		}

		// prepare session evaluator
		evaluator = prepareSessionEvaluator(docspec, valueMgr);

		// plan the execution
		execPlanner = new ExecutionPlanner();

		// Planning must come first, because the data sources, tokens and variables below all come
		// from the planned session.
		session = execPlanner.planSession(template, template_spec);

		// specializes each data source according to the template's data source
		// properties
		for (DataSource ds : session.getDataSources()) {
			prepareDataSource(ds, template_spec);
		}

		// set the data preview limit to the token elements
		for (ExecutionToken token : session.getExecutionTokens()) {
			prepareTokenForPreview(token, previewQueryLimit);
		}

		// check and assign user variable definitions
		resolveUserVariables(template_spec);

		// prepare the load session
		loadSession = new LoadSession();
		if (this.isDebugMode()) {
			this.loadSession.setTrace(this.trace);
		}

		loadSession.setDocspec(docspec);
		loadSession.setListener(listener);
		loadSession.setUrlDataProvider(urlDataProvider);

		dataVehicleInterface = loadSession.getDataVehicleManager();
		// The load controller is a shared instance obtained through getInstance.
		loadController = LoadController.getInstance();

		//
		// Executing the template validation
		//
		Property validateProp = template_spec.getProperty("validator");
		// Boolean.valueOf accepts "true" in any letter case. Any other text disables validation.
		Boolean valDS = false;
		if (validateProp != null && validateProp.getValue() != null) {
			valDS = Boolean.valueOf(validateProp.getValue().getRawValue());
		}
		if (valDS) {
			notifyListener(Messages.getInstance().getMessage("engine.core.validatingDataSources"));
			// Validation sends a progress message, so a listener must already be registered.
			loadController.validateDataSources(docspec.getConfig(), template_spec, session);
		}

		// update the evaluator with the template's variable values
		evaluator.setVariables(session.getTemplate().getVariables());

		// prepare configuration of all involved data sources
		loadController.prepareConfiguration(docspec.getConfig(), template_spec, session, loadSession);

	}

	/**
	 * Updates the data source specification with template specification
	 * details.
	 *
	 * @param ds
	 *            data source
	 * @param templateSpec
	 *            RPE Template specification
	 */
	private void prepareDataSource(DataSource ds, RPETemplate templateSpec) {

		if (this.isDebugMode()) {
			this.trace.trace("");
			this.trace.trace("Preparing data source " + ds.getDataSourceID());
		}

		// now let the runtime part of the template specification merge in
		// data source properties
		for (RPEDataSource source : templateSpec.getDataSources()) {

			Property name = source.getProperty("name");
			String dsName = null;
			if (name != null && name.getValue() != null) {
				dsName = name.getValue().getRawValue();
			}

			// this is the source we are interested in since ids match
			if (dsName != null && dsName.equals(ds.getDataSourceID())) {

				// setting the URI if applicable
				Property sourceUri = source.getProperty("URI");
				if (sourceUri != null) {
					String inputUri = sourceUri.getValue().getRawValue();
					ds.setURI(inputUri);
					if (this.isDebugMode()) {
						this.trace.trace("URI for " + ds.getDataSourceID() + ": " + inputUri);
					}
				} else {
					if (this.isDebugMode()) {
						this.trace.trace("No URI specified for " + ds.getDataSourceID());
					}
				}

				Feature config = source.makeFeature("Configuration");
				ds.addFeature(config);
			}
		}
	}

	/**
	 * Apply the preview limit to the given token and its child tokens
	 *
	 * @param execT
	 *            the token to be prepared
	 * @param limit
	 *            the preview limit
	 */
	private void prepareTokenForPreview(ExecutionToken execT, int limit) {

		// no element count on the token yet: take the preview limit,
		// otherwise lower the count to a non-zero limit
		if (execT.getNrElements() == 0) {
			// A limit of 0 means no limit. With a count of 0 and a limit of 50 the result is 50.
			// With 100 and 50 it is 50. With 20 and 50 it stays 20. With 100 and 0 it stays 100.
			execT.setNrElements(limit);
		} else {
			if (limit != 0) {
				if (limit < execT.getNrElements()) {
					execT.setNrElements(limit);
				}
			}
		}

		// go through the list of tokens and update the values
		for (ExecutionToken tok : execT.getExecutionTokens()) {
			prepareTokenForPreview(tok, limit);
		}
	}

	/**
	 * Assigns the template variable user values sent by spec or keep default
	 * value if non existent
	 *
	 * @param template
	 *            RPE Template Specification
	 */
	private void resolveUserVariables(RPETemplate template) {

		if (this.isDebugMode()) {
			this.trace.trace("Resolving user variables ");
		}

		// Variables that no spec entry names are left untouched.
		for (TemplateVariable session_variable : this.session.getTemplate().getVariables()) {
			// update the variable user value with the one from the spec,
			// (if any),

			for (RPEVariable spec_variable : template.getVariables()) {
				Property name = spec_variable.getProperty("name");
				if (name != null && name.getValue() != null
						&& name.getValue().getRawValue().equals(session_variable.getName())) {
					Property value = spec_variable.getProperty("value");
					// A missing or empty value falls back to the default value. Without a default,
					// the variable keeps its current value. If several spec entries carry the same
					// name, the last one processed decides.
					if (value != null && value.getValue() != null && !value.getValue().getContent().equals("")) {
						// we have a real user value - use it as variable value
						session_variable.setValue(value.getValue());
						if (this.isDebugMode()) {
							this.trace.trace("var user value: " + session_variable.getName() + " = " + value.getValue().getRawValue());
						}
					} else {
						// apply default value to user value or keep the value
						// already there, if existent
						if (session_variable.getDefaultValue() != null) {
							session_variable.setValue(session_variable.getDefaultValue());
							if (this.isDebugMode()) {
								this.trace.trace("var def value: " + session_variable.getName() + " = "
										+ (session_variable.getDefaultValue() != null ? session_variable.getDefaultValue().getRawValue() : "null"));
							}
						}
					}
				}
			}
		}

		if (this.isDebugMode()) {
			this.trace.trace("User variables resolved");
			this.trace.trace(" ");
		}
	}

	public int getCounter() {
		// This is the number of data iterations in the most recent execute, including recursive
		// ones.
		return counter;
	}

	public void endSession() {
		// This does nothing when no output controller has been set.
		if (this.outputController != null) {
			this.outputController.stop();
		}
	}

	/**
	 * @param outputController
	 *            the outputController to set
	 */
	public void setOutputController(OutputController outputController) {
		this.outputController = outputController;
	}
}
