package com.ibm.rational.rpe.api.docgen.servicestub;

/**
 * RPEServiceCallbackHandler is used by the consumer of the web service
 * to register callback methods for consumption.
 */
abstract class RPEServiceCallbackHandler {

	/** User defined content. */
	protected Object clientData;

	/**
	 * User can pass in any object that needs to be accessed once the NonBlocking Web service
	 * call is finished and appropriate method of this CallBack is called.
	 * @param clientData Object mechanism by which the user can pass in user data
	 * that will be available at the time this callback is called.
	 */
	public RPEServiceCallbackHandler (Object clientData) {
		// The object is kept unchanged so that callbacks can read it through getClientData.
		this.clientData = clientData;
	}

	/**
	 * Creates a handler without client data.
	 */
	public RPEServiceCallbackHandler () {
		// Every callback below has an empty body. A subclass overrides only the operations it
		// uses, and any other result or error is dropped.
		this.clientData = null;
	}

	/**
	 * Get the client data.
	 *
	 * @return The client data.
	 */
	public Object getClientData() {
		// Returns the object given at construction, or null when the no-argument constructor was
		// used.
		return clientData;
	}

	/**
	 * Callback for the getStatus method;
	 * override this method for handling normal response from getStatus operation
	 *
	 * @param result The result
	 */
	public void receiveResultgetStatus(RPEServiceStub.GetStatusResponse result) {
	}

	/**
	 * Error handler;
	 * override this method for handling error response from getStatus operation
	 *
	 * @param e The exception
	 */
	public void receiveErrorgetStatus(Exception e) {
	}

	/**
	 * Callback for the runReportFile method;
	 * override this method for handling normal response from runReportFile operation
	 *
	 * @param result The result
	 */
	public void receiveResultrunReportFile(RPEServiceStub.RunReportFileResponse result) {
	}

	/**
	 * Error handler;
	 * override this method for handling error response from runReportFile operation
	 *
	 * @param e The exception
	 */
	public void receiveErrorrunReportFile(Exception e) {
	}

	/**
	 * Callback for the stopReport method;
	 * override this method for handling normal response from stopReport operation
	 *
	 * @param result The result
	 */
	public void receiveResultstopReport(RPEServiceStub.StopReportResponse result) {
	}

	/**
	 * Error handler;
	 * override this method for handling error response from stopReport operation
	 *
	 * @param e The exception
	 */
	public void receiveErrorstopReport(Exception e) {
	}

	/**
	 * Callback for the getOutput method;
	 * override this method for handling normal response from getOutput operation.
	 *
	 * @param result The result
	 */
	public void receiveResultgetOutput(RPEServiceStub.GetOutputResponse result) {
	}


	/**
	 * Error handler;
	 * override this method for handling error response from getOutput operation
	 *
	 * @param e The exception
	 */
	public void receiveErrorgetOutput(Exception e) {
	}
}
