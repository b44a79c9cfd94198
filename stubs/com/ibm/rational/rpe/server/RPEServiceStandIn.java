// Stand-in for the remote generation server of the product (the RPEService SOAP web service that
// RemoteDocumentGenerator talks to through RPEServiceStub), which is not part of this repository.
// It serves runReportFile (MTOM upload of a packed specification), getStatus, getOutput and stopReport
// on 127.0.0.1:<port>, and runs every uploaded specification with the engine; the licence check stays in force.
package com.ibm.rational.rpe.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.attachments.Attachments;
import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.StAXUtils;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPFault;
import org.apache.axiom.soap.impl.builder.MTOMStAXSOAPModelBuilder;
import org.apache.axiom.soap.impl.builder.StAXSOAPModelBuilder;

import com.ibm.rational.rpe.api.docgen.servicestub.RPEServiceStub;
import com.ibm.rational.rpe.api.docspec.DocumentSpecificationBuilder;
import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.api.docspec.RPEListener;
import com.ibm.rational.rpe.api.docspec.RPEResult;
import com.ibm.rational.rpe.engine.core.RPEEngine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Generation service stand-in. Usage: <code>java com.ibm.rational.rpe.server.RPEServiceStandIn PORT</code>;
 * the service address for RemoteDocumentGenerator is then <code>http://127.0.0.1:PORT/rpe/services/RPEService</code>.
 */
public class RPEServiceStandIn {

	/** Text of getStatus when no progress message is queued, as the client expects it */
	private static final String NO_MESSAGE = "no message";

	/** A report: the engine running it, its thread and its queued progress messages. */
	private static class Report implements RPEListener {
		RPEEngine engine = new RPEEngine();
		Thread thread;
		Queue<String> messages = new ConcurrentLinkedQueue<String>();

		public void progress(String message) {
			messages.add(message);
		}
	}

	private final Map<Integer, Report> reports = new ConcurrentHashMap<Integer, Report>();
	private final AtomicInteger lastID = new AtomicInteger();

	/**
	 * Starts the service on 127.0.0.1 at the port given as first argument.
	 *
	 * @param args the port
	 * @throws Exception if the port cannot be bound
	 */
	public static void main(String[] args) throws Exception {
		final RPEServiceStandIn service = new RPEServiceStandIn();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", service::handle);
		server.start();
		System.out.println("RPEServiceStandIn listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	/**
	 * Answers one SOAP request: the operation is the name of the body's first element.
	 */
	private void handle(HttpExchange exchange) throws java.io.IOException {
		SOAPFactory factory = OMAbstractFactory.getSOAP11Factory();
		SOAPEnvelope response = factory.getDefaultEnvelope();
		int httpStatus = 200;
		try {
			InputStream in = exchange.getRequestBody();
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			SOAPEnvelope request;
			if (contentType != null && contentType.toLowerCase().startsWith("multipart/related")) {
				Attachments attachments = new Attachments(in, contentType);
				request = (SOAPEnvelope) new MTOMStAXSOAPModelBuilder(StAXUtils.createXMLStreamReader(attachments.getSOAPPartInputStream()), attachments).getDocumentElement();
			} else {
				request = (SOAPEnvelope) new StAXSOAPModelBuilder(StAXUtils.createXMLStreamReader(in)).getDocumentElement();
			}
			OMElement operation = request.getBody().getFirstElement();
			XMLStreamReader reader = operation.getXMLStreamReaderWithoutCaching();
			String name = operation.getLocalName();
			if ("runReportFile".equals(name)) {
				RPEServiceStub.RunReportFileResponse answer = new RPEServiceStub.RunReportFileResponse();
				answer.setRunReportFileResponse(String.valueOf(runReportFile(RPEServiceStub.RunReportFile.Factory.parse(reader).getRunReportFile())));
				response.getBody().addChild(answer.getOMElement(RPEServiceStub.RunReportFileResponse.MY_QNAME, factory));
			} else if ("getStatus".equals(name)) {
				RPEServiceStub.GetStatusResponse answer = new RPEServiceStub.GetStatusResponse();
				answer.setGetStatusResponse(getStatus(RPEServiceStub.GetStatus.Factory.parse(reader).getGetStatus()));
				response.getBody().addChild(answer.getOMElement(RPEServiceStub.GetStatusResponse.MY_QNAME, factory));
			} else if ("getOutput".equals(name)) {
				RPEServiceStub.GetOutputResponse answer = new RPEServiceStub.GetOutputResponse();
				answer.setGetOutputResponse(getOutput(RPEServiceStub.GetOutput.Factory.parse(reader).getGetOutput()));
				response.getBody().addChild(answer.getOMElement(RPEServiceStub.GetOutputResponse.MY_QNAME, factory));
			} else if ("stopReport".equals(name)) {
				RPEServiceStub.StopReportResponse answer = new RPEServiceStub.StopReportResponse();
				answer.setStopReportResponse(stopReport(RPEServiceStub.StopReport.Factory.parse(reader).getStopReport()));
				response.getBody().addChild(answer.getOMElement(RPEServiceStub.StopReportResponse.MY_QNAME, factory));
			} else {
				throw new IllegalArgumentException("unknown operation " + name);
			}
		} catch (Exception e) {
			System.out.println("fault: " + e);
			httpStatus = 500;
			response = factory.getDefaultEnvelope();
			SOAPFault fault = factory.createSOAPFault(response.getBody());
			factory.createSOAPFaultCode(fault).setText(new QName(response.getNamespace().getNamespaceURI(), "Server"));
			factory.createSOAPFaultReason(fault).setText(String.valueOf(e.getMessage()));
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(httpStatus, 0);
		OutputStream out = exchange.getResponseBody();
		try {
			response.serialize(out);
		} catch (javax.xml.stream.XMLStreamException e) {
			throw new java.io.IOException(e);
		}
		out.close();
	}

	/**
	 * Saves the uploaded zip, unpacks it and starts the engine on it.
	 *
	 * @return the id of the new report
	 */
	private int runReportFile(RPEServiceStub.AttachmentType attachment) throws Exception {
		int id = lastID.incrementAndGet();
		File zip = File.createTempFile("report" + id + "_", ".zip");
		OutputStream out = new FileOutputStream(zip);
		try {
			attachment.getBinaryData().getBase64Binary().writeTo(out);
		} finally {
			out.close();
		}
		System.out.println("runReportFile " + id + " " + attachment.getFileName() + " saved as " + zip.getAbsolutePath());

		RPEDocumentSpecification docSpec = new DocumentSpecificationBuilder().unpackDocumentSpecification(zip.toURI());
		Report report = new Report();
		report.engine.registerListener(report);
		report.thread = report.engine.runDocumentSpecification(docSpec, true);
		reports.put(id, report);
		return id;
	}

	/**
	 * @return the status code (1 idle, 2 running, 3 finished, 4 error, 5 interrupted, 0 unknown report)
	 *         and the next queued progress message
	 */
	private RPEServiceStub.StatusResponse getStatus(int id) {
		Report report = reports.get(id);
		RPEServiceStub.StatusResponse status = new RPEServiceStub.StatusResponse();
		status.setEngineStatus(0);
		String message = null;
		if (report != null) {
			// running until the engine's thread has also queued its last messages
			status.setEngineStatus(report.thread.isAlive() ? 2 : report.engine.getStatus().ordinal() + 1);
			message = report.messages.poll();
		}
		status.setMessage(message != null ? message : NO_MESSAGE);
		return status;
	}

	/**
	 * @return the paths of the report's output files, one a line
	 */
	private String getOutput(int id) {
		StringBuilder paths = new StringBuilder();
		Report report = reports.get(id);
		if (report != null) {
			for (RPEResult result : report.engine.getOutResults()) {
				if (result.getProperty("path") != null) {
					paths.append(result.getProperty("path").getValue().getRawValue()).append('\n');
				}
			}
		}
		return paths.toString();
	}

	/**
	 * Stops the engine of a report.
	 *
	 * @return false if the report is unknown
	 */
	private boolean stopReport(int id) {
		System.out.println("stopReport " + id);
		Report report = reports.get(id);
		if (report == null) {
			return false;
		}
		report.engine.stop();
		return true;
	}
}
