package com.ibm.rational.rpe.api.docgen;

import com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub;
import com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.AttachmentType;
import com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.Base64Binary;
import com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.ContentType_type0;
import com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetOutput;
import com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.GetStatus;
import com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.RunReportFile;
import com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.StatusResponse;
import com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub.StopReport;
import com.ibm.rational.rpe.api.docspec.DocumentSpecificationBuilder;
import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.api.docspec.RPEListener;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.IControl;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.apache.axis2.AxisFault;

/**
 * Class to generate a document remotely.
 *
 */
public class RemoteDocumentGenerator implements IControl {

	/** Report ID returned by the server */
	private Integer reportID = null;
	/** The RPE server address */
	private String serverAddress = null;
	/** registered listeners */
	private List<RPEListener> listeners = new ArrayList<RPEListener>();
	/** The result archive of a document generation */
	private URI resultArchive = null;
	/** The result page as the entry point for results */
	private URL resultPage = null;

	/**
	 * Runs a remote document generation on a separate thread.
	 */
	private class Runner implements Runnable {
		/** Document specification that is to be sent to the server */
		private RPEDocumentSpecification docSpec = null;

		/**
		 * Constructor a RPE document runner.
		 *
		 * @param docSpec the document specification to be published by the server.
		 */
		Runner(RPEDocumentSpecification docSpec) {
			// The specification is held until run() packs it on the worker thread.
			this.docSpec = docSpec;
		}

		/**
		 * Uploads the packed document specification, polls the report status and
		 * stores the result locations.
		 */
		@Override
		public void run() {
			// Declared outside the try so that the finally block can delete the packed file on
			// every exit path.
			File docPack = null;

			try {
				// Initialize a stub for the server
				RPEServiceStub stub = new RPEServiceStub(serverAddress);
				// Set MTOM transfer mode
				stub._getServiceClient().getOptions().setProperty("enableMTOM", "true");
				// Each call to the server times out after 10000 ms, that is 10 seconds.
				stub._getServiceClient().getOptions().setTimeOutInMilliSeconds(10000);

				// Create Request
				RunReportFile runReportRequest = RunReportFile.class.newInstance();
				AttachmentType request_rt = new AttachmentType();
				Base64Binary docFile = new Base64Binary();
				
				// Packing Document Specification
				DocumentSpecificationBuilder builder = new DocumentSpecificationBuilder();
				// The specification is packed into one file for upload, and the finally block
				// deletes that file afterwards.
				docPack = builder.packDocumentSpecification(docSpec);
				
				// An unreadable pack ends the run without contacting the server. Nothing is
				// logged, no listener is told, and reportID and the result locations keep their
				// previous values.
				if (docPack.canRead() == false) {
					return;
				}
				
				// Using a data source lets Java do the work for the MIME type
				FileDataSource fileDataSource = new FileDataSource(docPack);
				DataHandler dataHandler = new DataHandler(fileDataSource);
				docFile.setBase64Binary(dataHandler);
				
				ContentType_type0 contentType_type = new ContentType_type0();
				// The content type sent with the attachment is the one the data source derived
				// from the packed file.
				contentType_type.setContentType_type0(dataHandler.getContentType());
				docFile.setContentType(contentType_type);
				
				// Set the filename on the remote side
				request_rt.setFileName(docPack.toURI().toString());
				
				// Attach the binary data
				request_rt.setBinaryData(docFile);
				runReportRequest.setRunReportFile(request_rt);

				// Make the request to run the report
				reportID = Integer.valueOf(stub.runReportFile(runReportRequest).getRunReportFileResponse());
				
				// Try to get the status of the report
				GetStatus getStatusRequest = GetStatus.class.newInstance();
				// The same request, carrying reportID, is reused for every poll.
				getStatusRequest.setGetStatus(reportID);

				// Get the status response
				StatusResponse statusResponse = stub.getStatus(getStatusRequest).getGetStatusResponse();

				// Poll while the engine status is 2 or there are messages left
				while (statusResponse.getEngineStatus() == 2 || !(statusResponse.getMessage().equalsIgnoreCase("no message"))) {
					// The loop ends only when the status is not 2 and the message is "no message",
					// compared ignoring case. Every message fetched inside the loop is therefore
					// passed on, about 500 ms after it arrived.
					Thread.sleep(500);
					
					// The placeholder text is never forwarded to listeners.
					if (!statusResponse.getMessage().equalsIgnoreCase("no message")) {
						progress(statusResponse.getMessage());
					}
					
					// Get the status response
					statusResponse = stub.getStatus(getStatusRequest).getGetStatusResponse();
				}

				// Only status 3 sets the result locations. After any other final status,
				// getResultArchive and getResultPage keep their previous values, which are null on
				// a fresh generator.
				if (statusResponse.getEngineStatus() == 3) {
					// On engine status 3, request the output and build the result locations
					GetOutput getOutPutRequest = GetOutput.class.newInstance();
					getOutPutRequest.setGetOutput(reportID);
					
					stub.getOutput(getOutPutRequest).getGetOutputResponse();
					
					URL baseURL = new URL(serverAddress);
					String resultArchive = new StringBuilder().append(baseURL.getProtocol()).append("://").append(baseURL.getHost()).
							append(":").append(baseURL.getPort() == -1 ? baseURL.getDefaultPort() : baseURL.getPort()).append("/rpe/DownloadFile?reportID=").append(String.valueOf(RemoteDocumentGenerator.this.reportID)).toString();
					String resultPage = new StringBuilder().append(baseURL.getProtocol()).append("://").append(baseURL.getHost()).
							append(":").append(baseURL.getPort() == -1 ? baseURL.getDefaultPort() : baseURL.getPort()).append("/rpe/DownloadPage?reportID=").append(String.valueOf(RemoteDocumentGenerator.this.reportID)).toString();
					// The local strings shadow the fields, so the outer instance is named
					// explicitly.
					RemoteDocumentGenerator.this.resultArchive = new URI(resultArchive);
					RemoteDocumentGenerator.this.resultPage = new URL(resultPage);
				}
			} catch (AxisFault e) {
				// Each failure is logged under its own message id and then swallowed. Callers of
				// publish and publishSync learn of a failure only through the log and the unset
				// result locations.
				RPELog.getInstance().logMessage("3297", null, e, Messages.getInstance());
			} catch (IllegalAccessException e) {
				RPELog.getInstance().logMessage("3298", null, e, Messages.getInstance());
			} catch (InstantiationException e) {
				RPELog.getInstance().logMessage("3299", null, e, Messages.getInstance());
			} catch (NumberFormatException e) {
				RPELog.getInstance().logMessage("3300", null, e, Messages.getInstance());
			} catch (RemoteException e) {
				RPELog.getInstance().logMessage("3301", null, e, Messages.getInstance());
			} catch (RPEException e) {
				RPELog.getInstance().logMessage("3302", null, e, Messages.getInstance());
			} catch (InterruptedException e) {
				RPELog.getInstance().logMessage("3303", null, e, Messages.getInstance());
			} catch (MalformedURLException e) {
				RPELog.getInstance().logMessage("3304", null, e, Messages.getInstance());
			} catch (URISyntaxException e) {
				RPELog.getInstance().logMessage("3305", null, e, Messages.getInstance());
			} finally {
				// docPack is still null if packing threw, so only a pack that was created gets
				// deleted.
				if (docPack != null) {
					docPack.delete();
				}
			}
		}
	}

	/**
	 * Sets the RPE configuration directory and retrieves the path of the configuration file.
	 *
	 * If the directory is null, the product home is left unchanged.
	 *
	 * @param propDir The directory where the configuration file resides.
	 *
	 * @return the location of the configuration file, or null if it cannot be determined.
	 */
	public String getConfigurationPath(URI propDir) {
		if (propDir != null) {
			AppUtils.setProductHome(new File(propDir).getAbsolutePath());
		}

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
		// Duplicates, judged by equals, are rejected, so a listener is called at most once per
		// message.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Remove a listener from RPE engine.
	 *
	 * Call this method when registered listeners should no longer be called. If the listener is
	 * not registered, this method will return silently.
	 *
	 * @param listener The listener object for notification from the engine.
	 */
	public void removeStatusListener(RPEListener listener) {
		// Because add rejects duplicates, there is at most one entry to remove.
		listeners.remove(listener);
	}

	/**
	 * Constructor for communicating with the RPE server.
	 *
	 * @param serverAddress The RPE service address.
	 */
	public RemoteDocumentGenerator(String serverAddress) {
		// The address is read when a run builds its stub, again when it builds the result URLs,
		// and by stop().
		this.serverAddress = serverAddress;
	}

	/**
	 * Set the server address.
	 *
	 * @param serverAddress The RPE server address.
	 */
	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	/**
	 * Get the server address.
	 *
	 * @return The remote server address.
	 */
	public String getServerAddress() {
		return serverAddress;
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
			// The worker swallows its own errors, so a normal return here does not mean the report
			// succeeded.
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
		// Each call starts a new worker. All workers share reportID and the result fields, so the
		// run that writes them last determines what stop() and the getters see.
		t = new Thread(new Runner(docSpec));
		t.start();
		return t;
	}

	/**
	 * Not supported for remote publication; does nothing.
	 */
	@Override
	public void pause() {
	}

	/**
	 * Not supported for remote publication; does nothing.
	 */
	@Override
	public void resume() {
	}

	/**
	 * Stop an active document publication.
	 */
	@Override
	public void stop() {
		RPEServiceStub stub = null;
		try {
			// A new stub is made for each call, and it targets the reportID stored by the most
			// recent run.
			stub = new RPEServiceStub(serverAddress);
			StopReport stopReport = StopReport.class.newInstance();
			stopReport.setStopReport(reportID);
			
			stub.stopReport(stopReport);
		} catch (AxisFault e) {
			RPELog.getInstance().logMessage("3306", null, e, Messages.getInstance());
		} catch (IllegalAccessException e) {
			RPELog.getInstance().logMessage("3307", null, e, Messages.getInstance());
		} catch (InstantiationException e) {
			RPELog.getInstance().logMessage("3308", null, e, Messages.getInstance());
		} catch (RemoteException e) {
			RPELog.getInstance().logMessage("3309", null, e, Messages.getInstance());
		}
	}

	/**
	 * Notifies all registered listeners of the current progress of the engine.
	 *
	 * This is an internal method to call the listeners methods.
	 *
	 * @param msg The current progress message from the engine.
	 */
	private void progress(String msg) {
		// Listeners are called on the worker thread, in the order they were added.
		for (RPEListener e : listeners) {
			e.progress(msg);
		}
	}

	/**
	 * @return the path to document archive
	 */
	public URI getResultArchive() {
		return resultArchive;
	}

	/**
	 * @return the result page URL
	 */
	public URL getResultPage() {
		return resultPage;
	}
}
