package com.ibm.rational.rpe.engine.core;

import com.ibm.rational.rpe.api.docspec.RPEDataSource;
import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.api.docspec.RPEListener;
import com.ibm.rational.rpe.api.docspec.RPEResult;
import com.ibm.rational.rpe.api.docspec.RPETemplate;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.URLDataProvider;
import com.ibm.rational.rpe.engine.IControl;
import com.ibm.rational.rpe.engine.core.executor.TemplateExecutor;
import com.ibm.rational.rpe.engine.core.executor.ext.TraceUtil;
import com.ibm.rational.rpe.engine.core.executor.ext.UniqueRowProcessor;
import com.ibm.rational.rpe.engine.core.executor.ext.VariableUpdater;
import com.ibm.rational.rpe.engine.load.ds.configurator.DSConfiguratorManager;
import com.ibm.rational.rpe.engine.load.ds.configurator.IDataSourceConfigurator;
import com.ibm.rational.rpe.engine.output.OutputController;
import com.telelogic.licensing.License;
import com.telelogic.licensing.LicenseControl;
import com.telelogic.licensing.LicenseControlFactory;
import com.telelogic.licensing.LicenseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the Report Publishing engine on a <code>DocumentSpecification</code>
 * 
 *
 */
public class RPEEngine implements Runnable,IControl,RPEListener {
	
	/**
	 * Status becomes running when a run starts. It then ends as finished, error or interrupted.
	 */
	public enum EngineStatus {
		idle,
		running,
		finished,
		error,
		interrupted
	}
	
	private CoreUtils utils = new CoreUtils();

	private List<RPEListener> listeners = new ArrayList<RPEListener>();
	
	private RPEDocumentSpecification docSpec = null;
	
	private TemplateExecutor currentExecutor = null;
	
	private EngineStatus engineStatus = EngineStatus.idle;
	
	private List<RPEResult> outputResults = new ArrayList<RPEResult>();

	/**
	 * When true, the license key is a generated client name instead of the local user name.
	 */
	private boolean remote = false;
	
	private int previewQueryLimit = 0;
	
	/**
	 * question is set at construction. If answer does not satisfy answerMatchesQuestion, every run
	 * is forced to remote.
	 */
	private long question = 0;
	private long answer = 0;
	
	private boolean debugMode = false;
	
	private boolean unlicensed = false;
	
	public RPEEngine(){
		this.question = System.currentTimeMillis();
	}

	/**
	 * With unlicensed true, an unsigned template aborts the run instead of checking out a license.
	 */
	public RPEEngine(boolean unlicensed){
		this.question = System.currentTimeMillis();
		this.unlicensed = unlicensed;
	}
	
	private int getPreviewQueryLimit() {
		return previewQueryLimit;
	}
	
	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/**
	 * Checks and retrieves a license
	 * 
	 * @param date
	 * @param feature
	 * @return
	 * 
	 * @throws RPEException
	 */
	private License checkLicense(int[] date, int[] feature) throws RPEException {
		int setVariableHandlingOption = 0;
		int[] version = new int[1];

		License license = null;
		LicenseControl licenseControl =  null;
		
		try {
			licenseControl = LicenseControlFactory.getLicenseControl(null, date);
		} catch (LicenseException e) {
			throw new RPEException(Messages.getInstance().getMessage("engine.license.error.no_factory"), e);
		}
		licenseControl.setHeartbeatListener(null);
			
		// The key is the local user name, or, when remote, "UnknownClient-" followed by the
		// current time in hex.
		String key = System.getProperty("user.name" , "defaultUserName");
		if(remote){
			key = "UnknownClient-" + Long.toHexString(System.currentTimeMillis());
		}
		license = LicenseControlFactory.newLicense(
				feature,
				key,
				1,
				1,
				setVariableHandlingOption,
				version);
		
		try {
			// A checkout failure surfaces as an RPEException that carries the license error text.
			license.Out();
		} catch (LicenseException e) {
			throw new RPEException(e.getLicenseError(), e);
		}
		
		if (license == null) {
			throw new RPEException(Messages.getInstance().getMessage("engine.license.error.checkout_failed"));
		}
		
		if (version.length > 0) {
			RPELog.getInstance().logMessage("3007", new String[]{ Integer.toString(version[0]) }, null, Messages.getInstance());
		}
		
		return license;
	}
	
	private License checkLicense() throws RPEException {
		// Obfuscated date passed to the license control
		final int[] date = {2009, 12, 8};

		// Obfuscated feature code of the licensed product
		final int[] feature_RPE = { 0 };
		 
		return checkLicense(date, feature_RPE);
	}
	
	/**
	 * Passes only when answer is greater than question and answer mod 117 equals question mod 97.
	 * Example: question 1000 gives 30, so answer 1083 matches because 1083 mod 117 is 30.
	 */
	private boolean answerMatchesQuestion(){
		if(this.answer > this.question){
			boolean result = (this.answer % 117L) == (this.question % 97L);
			if( result ){
				return(true);
			}		
		}
		return(false);
		
	}
	
	public long getQuestion(){
		return(this.question);
	}
	
	/**
	 * Must be set before runDocumentSpecification, because it is checked only when a run starts.
	 */
	public void setAnswer(long answer){
		this.answer = answer;
	}

	/**
	 * Returns engineStatus
	 * @return one of the enumerated status values indicating the status of the engine
	 */
	public EngineStatus getStatus(){
		return engineStatus;
	}

	/**
	 * initializes the listener to receive messages
	 * @param listener the listener to send messages to
	 */
	public void registerListener(RPEListener listener){
		// Duplicate registrations are ignored, so each listener receives each message once.
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}

	/**
	 * un-registers a previously registered listener.
	 * @param listener
	 */
	public void unregisterListener(RPEListener listener){
		listeners.remove(listener);
	}

	/**
	 * Executors and the output controller also report here, so their messages reach every
	 * registered listener.
	 */
	public void progress(String message){ // Pass on each progress message to all the listeners
		for(RPEListener listener : listeners){
			listener.progress(message);
		}
	}

	/**
	 * Post-processing sometimes needed.
	 */
	private void cleanup() {
		try {
			utils.cleanup();	// Removes the temporary template work directories
		}
		catch (Exception e) {
			RPELog.getInstance().logMessage("3008", null, e, Messages.getInstance());
		}
	}
	
	/**
	 * Validates the document specification
	 * @param an RPEDocumentSpecification to be validated
	 * @return a feature that contains one child feature for each offending, non-ignored data source configuration;
	 * it has no child features if the document specification is valid
	 */
	public Feature validateDocumentSpecification(RPEDocumentSpecification docSpec){
		IDataSourceConfigurator configurator = null;
		Feature result = new Feature();
		// A data source is validated only if it has a type, is not marked ignored, and has a
		// configurator for its type. A non-empty result is tagged with the source's name and type
		// before it is added.
		for (RPETemplate template : docSpec.getRuntime().getTemplates()) {
			// pick a configurator based on data source type
				for (RPEDataSource dataSource : template.getDataSources()){
					Property dsType = dataSource.getProperty("type");
					if(dsType != null){
						Property ignoreProp = dataSource.getProperty("ignored");
						boolean dsIgnored = false;
						// Any value other than "true", ignoring case, counts as not ignored.
						if(ignoreProp != null && Boolean.valueOf((ignoreProp.getValue()).getRawValue())) {
							dsIgnored = true;
						}
						configurator = DSConfiguratorManager.getInstance(docSpec.getConfig()).getConfigurator((dsType.getValue()).getRawValue());
						if (configurator != null && !dsIgnored){
							Feature validRes = configurator.validate(dataSource, docSpec.getConfig());
							if( validRes.getProperties().size() > 0 ) {
								validRes.addProperty(dataSource.getProperty("name"));
								validRes.addProperty(dsType);
								result.addFeature(validRes);
							}
						}
					}
				}
		}
		return result;
	}
	
	/**
	 * This overload always runs as remote, with no preview query limit.
	 */
	public Thread runDocumentSpecification(RPEDocumentSpecification docSpec) throws RPEException {
		this.remote = true;
		this.previewQueryLimit = 0;
		return runDocumentSpecificationImpl(docSpec);
	}
	
	public Thread runDocumentSpecification(RPEDocumentSpecification docSpec, boolean remote) throws RPEException {
		this.remote = remote;
		this.previewQueryLimit = 0;		
		return runDocumentSpecificationImpl(docSpec);
	}
	
	public Thread runDocumentSpecification(RPEDocumentSpecification docSpec, boolean remote, int previewQueryLimit) throws RPEException {
		this.remote = remote;
		this.previewQueryLimit = previewQueryLimit;		
		return runDocumentSpecificationImpl(docSpec);
	}
	
	private Thread runDocumentSpecificationImpl(RPEDocumentSpecification docSpec) throws RPEException {
		
		
		// Without a matching answer the run is forced to remote, overriding the caller's flag.
		if(! answerMatchesQuestion()) {
			this.remote = true;
		}
		
		engineStatus = EngineStatus.running;
		
		progress(Messages.getInstance().getMessage("engine.core.start"));
		
		// Invalid data source configurations are only reported; the run still starts.
		Feature validateReport = validateDocumentSpecification(docSpec);	
		if( validateReport.getFeatures().size() > 0 ) {
			progress(Messages.getInstance().getMessage("engine.core.error.invalidDataSourceConfiguration"));
		}
		
		// Stored before the thread starts because run reads it.
		this.docSpec = docSpec;
		
		// Generation runs on a new thread that is returned to the caller. Its outcome is read
		// through getStatus.
		Thread thread = new Thread(this);
		try {
			thread.start();
			return thread;
		} catch (Exception e) {
			engineStatus = EngineStatus.error;
			progress(Messages.getInstance().getMessage("engine.core.error") + e.getMessage());
			
			RPELog.getInstance().logMessage("3009", null, e, Messages.getInstance());
			
			if (currentExecutor != null) {
				currentExecutor.endSession();
			}
			throw new RPEException(Messages.getInstance().getMessage("engine.core.abort"), e);
		}
	}
	
	public boolean isDocumentConfigured(RPEDocumentSpecification docSpec){
		Feature result = validateDocumentSpecification(docSpec);	
		if( result.getFeatures().size() > 0 )
			return false;
		else
			return true;
	}

	/**
	 * pause, stop and resume act on the executor of the template in progress. Before the first
	 * template starts or after the loop ends, they do nothing.
	 */
	public void pause() {
		if (currentExecutor != null) {
			currentExecutor.pause();
		}
	}

	public void stop() {
		if (currentExecutor != null) {
			currentExecutor.stop();
		}
	}
	
	public void resume() {
		if (currentExecutor != null) {
			currentExecutor.resume();
		}
	}
	
	public void run(){
		License license = null;
		engineStatus = EngineStatus.running;
		long starttime = System.currentTimeMillis();
		TraceUtil trace = null;
		if(debugMode) {
			trace = new TraceUtil();			
		}
		try {			
			long count = 0;
			URLDataProvider urlDataProvider = new URLDataProvider();
					
			OutputController outputController = new OutputController();
			outputController.initializeOutput(docSpec, urlDataProvider);
			// Send progress updates to progress listener of the engine
			outputController.setProgressListener(this);

			// 1-based index of the template, used in the progress message.
			int processed = 1;
			// Extract information about templates
			for (RPETemplate template_spec: docSpec.getRuntime().getTemplates()) {
				// Each template will have its own session. So to that extent if there are 2 templates to be executed, 2 
				// sessions are created and they are not related to one another
				
				String message = Messages.getInstance().getMessage("engine.core.processingTemplate", new String[] {Integer.toString(processed), Integer.toString(docSpec.getRuntime().getTemplates().size())});				
				progress(message);

				//	Create an executor that will execute all activities on this template, including, but not limited to, updating the template contents with latest data source values
				TemplateExecutor executor = new TemplateExecutor();
				executor.setTrace(trace);
				
				//	Register the consumers to be used by this executor, in order to modify template contents
				prepareExecutor(executor);
				
				//	Tie in this executor to the overall engine instance
				currentExecutor = executor;
				
				executor.registerListener(this);
				
				executor.setOutputController(outputController);
				
				Property prop = template_spec.getProperty("path");
				// A template spec without a path aborts the whole run through the general
				// exception handler.
				if (prop == null || prop.getValue() == null){
					throw new RPEException (Messages.getInstance().getMessage("engine.core.invalid_document_specification"));
				}
				Property propUsername = template_spec.getProperty("username");
				Property propPassword = template_spec.getProperty("password");
				Property propCookies = template_spec.getProperty("cookies");
				Credential credential = new Credential(); 
				// A credential field is set only when its property has a raw value.
				if((propUsername != null) && (propUsername.getValue() != null) && (propUsername.getValue().getRawValue() != null))
					credential.setUsername(propUsername.getValue().getRawValue());
				if((propPassword != null) && (propPassword.getValue() != null) && (propPassword.getValue().getRawValue() != null))
					credential.setPassword(propPassword.getValue().getRawValue());
				if((propCookies != null) && (propCookies.getValue() != null) && (propCookies.getValue().getRawValue() != null))
					credential.setCookies(propCookies.getValue().getRawValue());
				
				Template template = utils.loadTemplate(prop.getValue().getRawValue(), credential);
			
				// If template not signed, creating unsigned generations is not permitted
				boolean isSigned = template.getLoader().isSigned();
				if(!isSigned){
					// An engine built as unlicensed cannot generate from unsigned templates, so
					// the run aborts.
					if( this.unlicensed == true ) {
						progress(Messages.getInstance().getMessage("engine.license.message.unsigned_unlicensed"));
						RPELog.getInstance().logMessage("2039", null, null, Messages.getInstance());
						engineStatus = EngineStatus.error;	// Abort this session
						cleanup();
						
						// Early returns still pass through finally, which reports the abort and
						// the elapsed time.
						return;
					}
					else {	// Check out a license for generation of unsigned templates
						progress(Messages.getInstance().getMessage("engine.license.message.licensed_generation"));
						
						try {
							license = checkLicense();
						}
						catch(RPEException e) {
							progress(e.getMessage());		// Display error to user
							RPELog.getInstance().logMessage("3010" , null, e, Messages.getInstance());		// Log error to file
							engineStatus = EngineStatus.error;	// Abort this session
							cleanup();
							return;
						}
					}
				}
				executor.initializeSession(docSpec,
						template_spec,
						template, 
						this,
						this.getPreviewQueryLimit(), 
						outputController.getOutputSession().getValueRendererManager(), urlDataProvider);
				executor.execute();
				count += executor.getCounter();
				processed++;
			}
			// Cleared before finalizing so that finally does not end the session of a completed
			// template.
			currentExecutor = null;		
			urlDataProvider.cleanup();
			outputController.finalizeOutput();
			
			this.cleanup();
			
			outputResults = outputController.getOutputSession().getOutputResults();
			
			// The final status follows the output controller's success, even when every template
			// executed.
			if( outputController.isSuccess() ) 
				engineStatus = EngineStatus.finished;
			
			else
				engineStatus = EngineStatus.error;
			
			outputController.clear();
			
		}
		catch (EngineInterruptedException e) {		// User requested stop
			// Signal the user about the same
			engineStatus = EngineStatus.interrupted;
			progress(Messages.getInstance().getMessage("engine.core.error.interrupted"));
			return;
		}
		catch(Exception e){						// An exception occurred
			
			engineStatus = EngineStatus.error;
			progress(Messages.getInstance().getMessage("engine.core.error") + "\n\n" + e.getMessage() + "\n");
			
			RPELog.getInstance().logMessage("3011", null, e, Messages.getInstance());

			return;
		}
		catch(Error e){						// An error occurred
			engineStatus = EngineStatus.error;
			progress(Messages.getInstance().getMessage("engine.core.error") + "\n\n" + e.getMessage() + "\n");
			
			RPELog.getInstance().logMessage("3012", null, e, Messages.getInstance());
			
			return;
		}
		finally{
			// The license is checked back in on every exit path. A failure to release it is only
			// reported as progress.
			if(license != null) {	// If license is not null, free it
				try {
					license.In();
				} catch (LicenseException e) {
					progress(e.getMessage());
					progress(e.getLicenseError());
				}
				license = null;
			}
			// Error occurred.Inform user that the job has run into an error and cannot complete successfully
			if(engineStatus != EngineStatus.finished) {
				progress(Messages.getInstance().getMessage("engine.core.abort"));
				// Any status other than finished, including interrupted, gets the abort message
				// and ends the current executor's session.
				if (currentExecutor != null) {
					currentExecutor.endSession();
				}
			}
			long endtime = System.currentTimeMillis();			
			// Whole seconds, truncated: 2500 ms reports 2.
			long totaltime = (endtime - starttime)/1000;
			progress(Messages.getInstance().getMessage("engine.core.finished", new String[]{Long.toString(totaltime)}));			
		}
	}
	
	/**
	 * Registers element consumers to the executor
	 * @param executor
	 */
	private void prepareExecutor(TemplateExecutor executor) {
			// Every executor gets fresh consumers, registered in this order.
			executor.registerElementConsumer(new VariableUpdater());			
			executor.registerElementConsumer(new UniqueRowProcessor());
	}
	
	/**
	 * Empty until a run completes the template loop; after that it holds the output session's
	 * results.
	 */
	public List<RPEResult> getOutResults() {
		return outputResults;
	}
}
