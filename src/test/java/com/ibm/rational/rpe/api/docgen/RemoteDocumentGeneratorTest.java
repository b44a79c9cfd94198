package com.ibm.rational.rpe.api.docgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.rational.rpe.api.docspec.DocumentSpecificationBuilder;
import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.common.resources.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Remote publishing through RemoteDocumentGenerator against the generation service stand-in
 * (stubs/com/ibm/rational/rpe/server/RPEServiceStandIn), started here as its own program.
 */
public class RemoteDocumentGeneratorTest
{
	/** a template without data sources: the pack holds all it needs, so the run gets to the licence check */
	private static final String TEMPLATE = "/api/greeting.xml"; //$NON-NLS-1$

	private static Process server;
	private static List<String> serverOutput = Collections.synchronizedList(new ArrayList<String>());
	private static String address;

	@BeforeClass
	public static void startStandIn() throws Exception
	{
		int port = freePort();
		address = "http://127.0.0.1:" + port + "/rpe/services/RPEService"; //$NON-NLS-1$ //$NON-NLS-2$
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				System.getProperty("java.class.path"), "com.ibm.rational.rpe.server.RPEServiceStandIn", String.valueOf(port)) //$NON-NLS-1$ //$NON-NLS-2$
				.redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		final CountDownLatch ready = new CountDownLatch(1);
		// Every line is kept in serverOutput for serverLine(). Setup waits only for the
		// "listening" line, and the loop ends when the process output closes.
		Thread reader = new Thread() {
			@Override
			public void run()
			{
				try {
					for (String line = out.readLine(); line != null; line = out.readLine()) {
						serverOutput.add(line);
						if (line.startsWith("RPEServiceStandIn listening")) { //$NON-NLS-1$
							ready.countDown();
						}
					}
				} catch (java.io.IOException e) {
					// the stand-in has ended
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		assertTrue(ready.await(30, TimeUnit.SECONDS));
	}

	@AfterClass
	public static void stopStandIn()
	{
		server.destroy();
	}

	@Test
	public void publishSyncUploadsThePackAndRelaysTheProgress() throws Exception
	{
		RemoteDocumentGenerator generator = new RemoteDocumentGenerator(address);
		final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
		generator.addStatusListener(messages::add);
		generator.publishSync(spec());

		// the uploaded zip holds the specification and its template
		String saved = serverLine("runReportFile ").replaceFirst(".* saved as ", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(saved)) {
			zip.stream().forEach(e -> entries.add(e.getName()));
		}
		new File(saved).delete();
		assertTrue(entries.toString(), entries.contains("docSpec.dsx")); //$NON-NLS-1$
		// Pack entries carry a prefix, so the template is matched on its "_greeting.xml" ending.
		assertTrue(entries.toString(), entries.stream().anyMatch(n -> n.endsWith("_" + new File(TEMPLATE).getName()))); //$NON-NLS-1$

		// the service's engine messages are relayed; the run ends at the licence check, with no result
		Messages bundle = Messages.getInstance();
		assertEquals(bundle.getMessage("engine.core.start"), messages.get(0)); //$NON-NLS-1$
		assertTrue(messages.toString(), messages.contains(bundle.getMessage("engine.license.message.licensed_generation"))); //$NON-NLS-1$
		assertNull(generator.getResultArchive());
		assertNull(generator.getResultPage());
	}

	@Test
	public void statusHandling() throws Exception
	{
		// stop() during a run reaches the service; polling goes on until the service reports a final
		// status and its queue is empty: the engine's last messages, sent after its status became
		// "error", still arrive, and the error status leaves no result locations
		RemoteDocumentGenerator generator = new RemoteDocumentGenerator(address);
		final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch started = new CountDownLatch(1);
		// The latch opens on the first message, so stop() is called only once the run has started
		// on the service.
		generator.addStatusListener(m -> {
			messages.add(m);
			started.countDown();
		});
		Thread run = generator.publish(spec());
		assertTrue(started.await(30, TimeUnit.SECONDS));
		generator.stop();
		// The join waits for the publishing thread to finish polling, so every relayed message is
		// in the list before the assertions.
		run.join();
		String id = serverLine("runReportFile ").split(" ")[1]; //$NON-NLS-1$ //$NON-NLS-2$
		new File(serverLine("runReportFile ").replaceFirst(".* saved as ", "")).delete(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(serverOutput.toString(), serverOutput.contains("stopReport " + id)); //$NON-NLS-1$
		Messages bundle = Messages.getInstance();
		assertTrue(messages.toString(), messages.contains(bundle.getMessage("engine.core.abort"))); //$NON-NLS-1$
		// The message is formatted with "#" as its argument, and the text before it is the fixed
		// prefix that the last relayed message must start with, whatever the argument.
		String finished = bundle.getMessage("engine.core.finished", new String[] { "#" }).split("#")[0]; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(messages.toString(), messages.get(messages.size() - 1).startsWith(finished));
		assertNull(generator.getResultArchive());
		assertNull(generator.getResultPage());

		// an address where nothing listens ends with the bundle's message, not an exception
		final List<String> logged = new ArrayList<String>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record)
			{
				logged.add(record.getMessage());
			}

			@Override
			public void flush()
			{
			}

			@Override
			public void close()
			{
			}
		};
		// A handler on the package logger also receives records from its child loggers.
		Logger.getLogger("com.ibm.rational.rpe").addHandler(handler); //$NON-NLS-1$
		try {
			// freePort() returns a port whose socket is already closed, so nothing listens at this
			// address.
			generator = new RemoteDocumentGenerator("http://127.0.0.1:" + freePort() + "/rpe/services/RPEService"); //$NON-NLS-1$ //$NON-NLS-2$
			generator.publishSync(spec());
		} finally {
			// The handler is removed even when publishing throws, so it does not stay attached for
			// later tests.
			Logger.getLogger("com.ibm.rational.rpe").removeHandler(handler); //$NON-NLS-1$
		}
		assertTrue(logged.toString(), logged.contains("3297: " + bundle.getMessage("3297"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(generator.getResultArchive());
	}

	/** A specification with one unsigned template, made with the shipped configuration. */
	private static RPEDocumentSpecification spec() throws Exception
	{
		// The generator is used only to find the shipped configuration path, so its address is
		// null.
		String config = new RemoteDocumentGenerator(null).getConfigurationPath(null);
		String template = new File(RemoteDocumentGeneratorTest.class.getResource(TEMPLATE).toURI()).getAbsolutePath();
		return new DocumentSpecificationBuilder().create(config, Collections.singletonList(template));
	}

	/** @return the last line of the stand-in's output that starts with the prefix */
	private static String serverLine(String prefix)
	{
		synchronized (serverOutput) {
			// The search runs from the end, so the latest run's line is found. Iterating a
			// synchronized list needs its lock while the reader thread appends.
			for (int i = serverOutput.size() - 1; i >= 0; i--) {
				if (serverOutput.get(i).startsWith(prefix)) {
					return serverOutput.get(i);
				}
			}
		}
		throw new AssertionError(prefix + " not in " + serverOutput);
	}

	private static int freePort() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
