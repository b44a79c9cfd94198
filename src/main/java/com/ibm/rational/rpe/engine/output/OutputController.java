package com.ibm.rational.rpe.engine.output;

import com.ibm.icu.util.ULocale;
import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.api.docspec.RPEListener;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.LocaleUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.URLDataProvider;
import com.ibm.rational.rpe.engine.IControl;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.evaluator.IEvaluator;
import com.ibm.rational.rpe.engine.output.driver.DriverProxy;
import com.ibm.rational.rpe.engine.output.executor.OutputExecutor;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;

/**
 * controls the output generation process
 * 
 */
public class OutputController implements IControl {

	// -----------------------------------------------------------------------
	// FIELDS
	// -----------------------------------------------------------------------
	/** reference to output session */
	private OutputSession outputSession = null;

	/** reference to the output thread */
	private OutputExecutor outputExecutor = null;

	/** reference to driver proxy */
	private DriverProxy driverProxy = null;

	/**
	 * Optional. When null, finalizeOutput logs its progress message instead of reporting it here.
	 */
	private RPEListener progressListener = null;

	/**
	 * initializeOutput resets this to true and endOutput sets it from the executor. It becomes
	 * false if endOutput runs with no executor.
	 */
	private boolean success = true;
	
	// -----------------------------------------------------------------------
	// METHODS
	// -----------------------------------------------------------------------
	/**
	 * checks the validity of the output
	 * @throws RPEException
	 */
	private void checkOutputState() throws RPEException
	{
		// Commands can be queued only after beginOutput has started the executor thread, and only
		// while that thread is still alive.
		if((outputExecutor == null) || (!outputExecutor.isAlive()))
			throw new RPEException(Messages.getInstance().getMessage("output.error.invalidOutputState"));
	}
	
	/**
	 * true = the generation was successful (no error occured) false = otherwise
	 * @return
	 */
	public boolean isSuccess() {
		return success;
	}
	
	// -----------------------------------------------------------------------
	// IControl Interface
	// -----------------------------------------------------------------------
	/**
	 * begins an element
	 * @param tag
	 * @param format
	 * @param context
	 * @throws RPEException
	 */
	public void begin(String tag, FormatInfo format, EvaluationContext context) throws RPEException
	{
		checkOutputState();
		OutputCommand command = new OutputCommand();
		command.setType("begin");
		command.setFormat(format);
		command.setTag(tag);
		command.setContext(context);
		outputSession.getOutputQueue().push(command);

	}
	
	/**
	 * ends an element
	 * @param tag
	 * @param format
	 * @param context
	 * @throws RPEException
	 */
	public void end(String tag, FormatInfo format, EvaluationContext context) throws RPEException
	{
		checkOutputState();
		OutputCommand command = new OutputCommand();
		command.setType("end");
		command.setTag(tag);
		command.setFormat(format);
		command.setContext(context);
		outputSession.getOutputQueue().push(command);
	}

	/**
	 * calls driver to put a given content in the output
	 * @param tag
	 * @param content
	 * @param format
	 * @param context
	 * @throws RPEException
	 */
	public void putContent(String tag, IExpression content, FormatInfo format, EvaluationContext context) throws RPEException
	{
		checkOutputState();
		OutputCommand command = new OutputCommand();
		command.setType("putContent");
		command.setTag(tag);
		command.setFormat(format);
		command.setContent(content);
		command.setContext(context);
		outputSession.getOutputQueue().push(command);
	}

	/**
	 * initializes the output
	 * @param spec, the overall document specification
	 * @param urlDataProvider
	 * @throws RPEException
	 */
	public void initializeOutput(RPEDocumentSpecification spec, URLDataProvider urlDataProvider) throws RPEException 
	{
		// Reset for each run so a failed earlier run does not carry over.
		success = true;
		outputSession = new OutputSession();
		outputSession.setUrlDataProvider(urlDataProvider);
		
		// create a new session
		outputSession.createSession(spec);

		// make a proxy
		driverProxy = new DriverProxy();
		// The drivers come from the session, so createSession must run before this.
		driverProxy.setDrivers(outputSession.getDriverManager().getDrivers());
		driverProxy.initializeSession(outputSession);
		
    // If the spec has no "output locale" property or value, an empty string is passed, with the
    // JVM default locale as the fallback.
    String localeStr = "";
    Property propLocale = spec.getRuntime().getMetadata().getProperty("output locale");
    if(propLocale != null && propLocale.getValue() != null) 
      localeStr = propLocale.getValue().getRawValue();
    outputSession.setOutputLocale(LocaleUtils.createLocale(localeStr, ULocale.getDefault()));
	}

	/**
	 * finalizes the output
	 *
	 */
	public void finalizeOutput() {
		
		
		// notify
		String message = Messages.getInstance().getMessage("output.write_files");
		// Without a listener, the same message goes to the log.
		if (progressListener != null)
			progressListener.progress(message);
		else
			RPELog.getInstance().logMessage("3310", new String[]{message}, null, Messages.getInstance());
		
		// finalize output session
		driverProxy.finalizeSession();
	}

	/**
	 * @param template
	 * @param evaluator
	 */
	public void beginOutput(Template template, IEvaluator evaluator) {
		
		
		// generate output session
		outputSession.setEvaluator(evaluator);
		// Requires initializeOutput first, because the executor uses the session and driver proxy
		// created there.
		this.outputExecutor = new OutputExecutor(outputSession, driverProxy);
		this.outputExecutor.beginOutput(template);
		
		// start the output thread
		this.outputExecutor.start();

	}

	/**
	 * ends the output generation synchronizes the threads
	 *
	 */
	public void endOutput() {
		// short pause before finishing the output thread
		try {
			// Fixed 1000 ms pause before the output thread is told to finish. An interrupt here is
			// rethrown as an unchecked OutputException.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			throw new OutputException(e);
		}
		
		// wait for output thread
		if(outputExecutor != null) {
		  
		  // tell the executor that we have finished
		  outputExecutor.finish();
		  
		  // wait until it is done
	    try {
	      // Join before endOutput and isSuccess so both see the state after the thread has
	      // stopped. An interrupt is rethrown as an OutputException.
	      outputExecutor.join();
	    } catch (InterruptedException e) {
	      throw new OutputException(e);
	    }
	    
		  // call the output executor to end the output
		  outputExecutor.endOutput();
			
  		// get output generation state
  		success = outputExecutor.isSuccess();
		}
		else
		  success = false;
		
	}

	/**
	 * pauses the current output
	 *
	 */
	public void pause() {
		// Valid only after beginOutput; before that outputExecutor is null.
		outputExecutor.pauseOutput();
	}

	/**
	 * stops the current output
	 *
	 */
	public void stop() {
		// ends the output
		endOutput();
	}

	/**
	 * resumes a paused output
	 *
	 */
	public void resume() {
		// Valid only after beginOutput; before that outputExecutor is null.
		outputExecutor.resumeOutput();
	}
	
	/**
	 * get output session
	 * @return
	 */
	public OutputSession getOutputSession()
	{
		return outputSession;
	}
	
	/**
	 * sets the listener
	 * @param listener
	 */
	public void setProgressListener(RPEListener listener) {
		progressListener = listener;
	}
	
	/**
	 * free all resources associated to this object
	 */
	public void clear()
	{
	  // Requires initializeOutput to have run. Afterwards every reference is null, so
	  // initializeOutput must run again before reuse.
	  outputSession.clear();
	  outputSession = null;
	  outputExecutor = null;
	  driverProxy = null;
	  progressListener = null;
	}
}
