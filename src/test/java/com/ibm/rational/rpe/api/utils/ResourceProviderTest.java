package com.ibm.rational.rpe.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rational.rpe.common.utils.Credential;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Browsing template libraries through RPEResourceProvider.
 */
public class ResourceProviderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String INDEX_RESOURCE = "/api/library-index.xml"; //$NON-NLS-1$

	@Test
	public void folderAndIndexListTheirResources() throws Exception
	{
		File lib = tmp.newFolder("lib"); //$NON-NLS-1$
		new File(lib, "report.dta").createNewFile(); //$NON-NLS-1$
		new File(lib, "weekly.dsx").createNewFile(); //$NON-NLS-1$
		new File(lib, "notes.txt").createNewFile(); //$NON-NLS-1$
		new File(lib, "old").mkdir(); //$NON-NLS-1$
		new File(lib, "old/legacy.dta").createNewFile(); //$NON-NLS-1$

		RPEResourceProvider provider = new RPEResourceProvider(new DefaultResourceAccessor(new Credential()));
		provider.addLibraryLocation(lib.getAbsolutePath());
		provider.addLibraryLocation(index().getAbsolutePath());
		assertEquals(2, provider.getResources().size());

		IRPEResource folder = provider.getResources().get(0);
		assertTrue(folder.isContainer());
		assertEquals("[old, report.dta, weekly.dsx]", labels(folder.getResources()).toString()); //$NON-NLS-1$
		for (IRPEResource res : folder.getResources())
		{
			if (res.getLabel().equals("old")) //$NON-NLS-1$
			{
				assertTrue(res.isContainer());
				assertEquals("[legacy.dta]", labels(res.getResources()).toString()); //$NON-NLS-1$
			}
			else
			{
				assertFalse(res.isContainer());
				assertEquals(new File(lib, res.getLabel()).getAbsolutePath(), res.getURL());
			}
		}

		List<IRPEResource> top = provider.getResources().get(1).getResources();
		assertEquals(2, top.size());
		IRPEResource reports = top.get(0);
		assertTrue(reports.isContainer());
		assertEquals("Reports", reports.getLabel()); //$NON-NLS-1$
		assertEquals("Report templates", reports.getDescription()); //$NON-NLS-1$
		assertEquals("http://server/lib/reports/status.dta", reports.getResources().get(0).getURL()); //$NON-NLS-1$
		assertSame(provider.getResourceAccessor(), reports.getResources().get(0).getResourceAccessor());
		assertTrue(reports.getResources().get(1).isContainer());
		assertEquals("Old", reports.getResources().get(1).getLabel()); //$NON-NLS-1$
		assertFalse(top.get(1).isContainer());
		assertEquals("http://server/lib/weekly.dsx", top.get(1).getURL()); //$NON-NLS-1$
	}

	@Test
	public void indexByUrlIsFetchedWithTheCredential() throws Exception
	{
		final List<String> headers = new ArrayList<String>();
		final byte[] index = Files.readAllBytes(index().toPath());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); //$NON-NLS-1$
		server.createContext("/index.xml", exchange -> { //$NON-NLS-1$
			headers.add(exchange.getRequestHeaders().getFirst("Authorization")); //$NON-NLS-1$
			headers.add(exchange.getRequestHeaders().getFirst("Cookie")); //$NON-NLS-1$
			exchange.sendResponseHeaders(200, index.length);
			OutputStream out = exchange.getResponseBody();
			out.write(index);
			out.close();
		});
		server.start();
		try
		{
			RPEResourceProvider provider = new RPEResourceProvider(
					new DefaultResourceAccessor(new Credential("ann", "secret", "session=42"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			provider.addLibraryLocation("http://127.0.0.1:" + server.getAddress().getPort() + "/index.xml"); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(2, provider.getResources().get(0).getResources().size());
			assertEquals("Basic YW5uOnNlY3JldA==", headers.get(0)); //$NON-NLS-1$
			assertEquals("session=42", headers.get(1)); //$NON-NLS-1$
		}
		finally
		{
			server.stop(0);
		}
	}

	private static File index() throws Exception
	{
		return new File(ResourceProviderTest.class.getResource(INDEX_RESOURCE).toURI());
	}

	private static List<String> labels(List<IRPEResource> resources)
	{
		List<String> labels = new ArrayList<String>();
		for (IRPEResource res : resources)
		{
			labels.add(res.getLabel());
		}
		Collections.sort(labels);
		return labels;
	}
}
