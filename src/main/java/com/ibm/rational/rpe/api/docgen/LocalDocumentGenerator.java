package com.ibm.rational.rpe.api.docgen;

import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.api.docspec.RPEListener;
import com.ibm.rational.rpe.api.docspec.RPEResult;
import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.IControl;
import com.ibm.rational.rpe.engine.core.RPEEngine;

import java.io.File;
import java.net.URI;
import java.util.List;

/**
 * Class to generate a document locally.
 *
 */
public class LocalDocumentGenerator implements IControl {

	/** Holds an instance of the engine to run the report */
	private RPEEngine engine = new RPEEngine();

	/**
	 * Sets the RPE configuration directory and retrieves the path of the configuration file.
	 *
	 * If the directory is null, the product home is left unchanged.
	 *
	 * @param propDir The directory where the configuration file resides.
	 * @return the location of the configuration file, or null if it cannot be determined.
	 */
	public String getConfigurationPath(URI propDir) {
		// A null directory keeps whatever product home an earlier call set, so the returned path
		// can still depend on that earlier call.
		if (propDir != null) {
			AppUtils.setProductHome(new File(propDir).getAbsolutePath());
		}
		
		// If the configuration file cannot be located, this returns null instead of throwing, so
		// callers must check for null.
		try {
			return AppUtils.getConfigFileURI().toString();
		} catch (RPEException e) {
			return null;
		}
	}

	/**
	 * Add a listener to the RPE engine.
	 *
	 * @param listener The listener object for notification from the engine.
	 */
	public void addStatusListener(RPEListener listener) {
		// The engine holds the listener, so it receives events from every later run on this
		// generator until it is removed.
		engine.registerListener(listener);
	}

	/**
	 * Remove a listener from RPE engine.
	 *
	 * Call this method when registered listeners should no longer be called.
	 *
	 * @param listener The listener object for notification from the engine.
	 */
	public void removeStatusListener(RPEListener listener) {
		engine.unregisterListener(listener);
	}

	/**
	 * Publishes a document specification based on the model and data to produce a final output document.
	 *
	 * This method blocks until the engine finishes running. For asynchronous use, {@link #publish(RPEDocumentSpecification)}.
	 *
	 * @param docSpec The document specification to be used for publishing.
	 * @throws RPEException If there are runtime or configuration issues with the engine.
	 */
	public void publishSync(RPEDocumentSpecification docSpec) throws RPEException {
		Thread t;
		t = publish(docSpec);

		try {
			// Waiting on the worker thread is what makes this call blocking. An interrupt during
			// the wait is rethrown as RPEException.
			t.join();
		} catch (InterruptedException e) {
			throw new RPEException(e);
		}
	}

	/**
	 * Publishes a document specification based on the model and data to produce a final output document.
	 *
	 * This method does not block as the engine is run on a separate worker thread. However, the only
	 * reference to the thread is returned. For blocking until report completion, {@link #publishSync(RPEDocumentSpecification)}.
	 *
	 * @param docSpec The document specification to be used for publishing.
	 * @throws RPEException If there are runtime or configuration issues with the engine.
	 */
	public Thread publish(RPEDocumentSpecification docSpec) throws RPEException {
		Thread t;
		// The engine starts the run and returns its worker thread; this method does not wait for
		// it to finish.
		t = engine.runDocumentSpecification(docSpec);
		return t;
	}

	/**
	 * Gets the results of the engine.
	 *
	 * @return A list of RPEResult objects which describe results from the engine.
	 */
	public List<RPEResult> getResult() {
		return engine.getOutResults();
	}

	/**
	 * Pauses an active document publication.
	 */
	public void pause() {
		engine.pause();
	}

	/**
	 * Resumes a document publication.
	 */
	public void resume() {
		engine.resume();
	}
	
	/**
	 * Stops an active document publication.
	 */
	public void stop() {
		engine.stop();
	}
}
