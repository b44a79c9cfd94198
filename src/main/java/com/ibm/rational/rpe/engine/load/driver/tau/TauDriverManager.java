package com.ibm.rational.rpe.engine.load.driver.tau;

import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.engine.load.LoadException;
import com.telelogic.tau.APIError;
import com.telelogic.tau.ITtdEntity;
import com.telelogic.tau.ITtdMessageList;
import com.telelogic.tau.ITtdModel;
import com.telelogic.tau.ITtdModelAccess;
import com.telelogic.tau.MessageSeverity;
import com.telelogic.tau.TauModelAPI;

/**
 * 
 * Controls the access to the Tau Report API. Loads the Tau environment and the
 * APIs etc.
 * 
 */
public class TauDriverManager {

	/**
	 * Implements the TAU interface to get error messages
	 * 
	 */
	public static class TauMessageLog implements ITtdMessageList {

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.telelogic.tau.ITtdMessageList#addMessage(java.lang.String,
		 * com.telelogic.tau.MessageSeverity,
		 * com.telelogic.tau.ITtdEntity)
		 */
		public void addMessage(String text, MessageSeverity severity, ITtdEntity subject) {
			// Each Tau message is logged, followed by the subject's metaclass name when a subject
			// is given.
			RPELog.getInstance().logMessage("3105", new String[] { text }, null, Messages.getInstance()); //$NON-NLS-1$
			if (subject != null)
				RPELog.getInstance().logMessage("3106", new String[] { subject.getMetaClassName() }, null, Messages //$NON-NLS-1$
						.getInstance());
		}

	}

	private static TauDriverManager instance = null;

	private ITtdModelAccess modelAccess = null;

	private void init() {
		TauModelAPI.intializeModelAccess();
		modelAccess = TauModelAPI.getModelAccess();

		// Must run before any TauTranslations.translate call, which reads the map filled here.
		TauTranslations.init();

	}

	/**
	 * Loads and initializes an MDD for a given environemnt
	 * 
	 * @param path
	 * @return the loaded model
	 * @throws APIError
	 */
	public ITtdModel loadModel(String path) throws APIError {

		ITtdModel model = null;

		model = modelAccess.loadProject(path, true, new TauMessageLog());
		RPELog.getInstance().logMessage("3104", new String[] { path }, null, Messages.getInstance()); //$NON-NLS-1$
		return model;
	}

	public void releaseModel(ITtdModel model) {
		// nothing is released here
	}

	/**
	 * Access to singleton manager that also starts up the tau env. and API.
	 * 
	 * @return the initialized manager
	 * @throws LoadException
	 */
	public static TauDriverManager getInstance() throws LoadException {
		// Only Error subclasses thrown while creating or initializing the manager are wrapped.
		// Exceptions pass through unchanged.
		if (instance == null) {
			try {
			instance = new TauDriverManager();
			instance.init();
			} catch (Error e) {
				throw new LoadException(
						Messages.getInstance().getMessage("load.tau.error.init_API"), e); //$NON-NLS-1$
			}
		}
		// After a failed init the instance stays set without modelAccess, so every later call
		// throws here and init is not retried.
		if (instance != null && instance.modelAccess != null)
			return instance;
		throw new LoadException(Messages.getInstance().getMessage("load.tau.error.init_API")); //$NON-NLS-1$
	}

}
