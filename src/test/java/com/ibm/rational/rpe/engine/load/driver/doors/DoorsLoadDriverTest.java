package com.ibm.rational.rpe.engine.load.driver.doors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static com.ibm.rational.rpe.engine.core.BehindLicence.lines;
import static com.ibm.rational.rpe.engine.core.BehindLicence.parse;

import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.engine.core.BehindLicence;
import com.ibm.rational.rpe.engine.load.LoadException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * DOORS and DOORS Structure data sources read through the DOORS client
 * (the stand-in stubs/doors/bin/doors) started in batch mode with the shipped
 * DXL scripts.
 */
public class DoorsLoadDriverTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** the DOORS client stand-in */
	private static final String DOORS_HOME = new File("stubs/doors/bin/doors").getAbsolutePath(); //$NON-NLS-1$

	private final List<String> progress = new ArrayList<String>();

	@Test
	public void moduleObjectsAndAttributesArePublished() throws Exception
	{
		String text = publish("doors-report.xml", "DOORS", resource("requirements.xml"), ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		// high priority sections, at most 2, each with at most 2 child objects
		assertEquals(Arrays.asList("1 Introduction", "Purpose of the system", "Scope of the system", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"3 Requirements", "The system shall log users in"), lines(text)); //$NON-NLS-1$ //$NON-NLS-2$

		// the argument file the driver wrote for the DXL script
		Document args = parse(argumentFile());
		XPath x = XPathFactory.newInstance().newXPath();
		assertEquals(resource("requirements.xml"), x.evaluate("/source/module/path", args)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Priority=High", x.evaluate("//element[query='module/object']/filter", args)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("2", x.evaluate("//element[query='module/object']/limit", args)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Object Heading", //$NON-NLS-1$
				x.evaluate("//element[query='module/object']/attr_references/attr_reference", args)); //$NON-NLS-1$
		assertEquals("2", x.evaluate("//element[query='module/object/object']/limit", args)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Object Text", //$NON-NLS-1$
				x.evaluate("//element[query='module/object/object']/attr_references/attr_reference", args)); //$NON-NLS-1$
	}

	@Test
	public void databaseStructureListsFoldersProjectsAndModules() throws Exception
	{
		String text = publish("structure-report.xml", "DOORS Structure", "", "-d " + resource("db")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

		assertEquals(Arrays.asList("Folder Archive", "/Archive/Old", "Project Demo", "/Demo/Sys", "/Demo/Tests"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				lines(text));
	}

	@Test
	public void failingClientGivesTheExecuteMessage() throws Exception
	{
		// the client ends with exit code 1: the module file does not exist
		String missing = new File(tmp.getRoot(), "missing.xml").getAbsolutePath(); //$NON-NLS-1$
		try
		{
			publish("doors-report.xml", "DOORS", missing, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			fail();
		}
		catch (LoadException e)
		{
			String exit = Messages.getInstance().getMessage("dxl.run.error.exit", //$NON-NLS-1$
					new String[] { DOORS_HOME, "1", "Module not found: " + missing }); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(Messages.getInstance().getMessage("load.doors.error.execute_DXL", new String[] { exit }), //$NON-NLS-1$
					e.getMessage());
		}
	}

	private static String resource(String name) throws Exception
	{
		return BehindLicence.resource(DoorsLoadDriverTest.class, name);
	}

	/**
	 * publishes a template over a DOORS source run by the stand-in into a Text
	 * output, as RPEEngine.run does behind the licence check
	 * @return the text written
	 */
	private String publish(String templateName, String driver, String uri, String doorsParam) throws Exception
	{
		File out = new File(tmp.getRoot(), "doc.txt"); //$NON-NLS-1$
		RPEDocumentSpecification spec = BehindLicence.specification(resource(templateName), uri, "Text", out); //$NON-NLS-1$
		BehindLicence.set(spec.getRuntime().getTemplates().get(0).getDataSources().get(0), "driver", driver, //$NON-NLS-1$
				"new_instance", "true", "doors_home", DOORS_HOME, "doors_param", doorsParam); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertTrue(BehindLicence.publish(spec, progress).isSuccess());
		return BehindLicence.read(out);
	}

	/** @return the argument file named in the last "running DXL" progress message */
	private File argumentFile()
	{
		String[] parts = Messages.getInstance().getMessage("load.doors.info.runningDXLConfiguration", //$NON-NLS-1$
				new String[] { "\u0000" }).split("\u0000"); //$NON-NLS-1$ //$NON-NLS-2$
		String path = null;
		for (String p : progress)
		{
			if (p.startsWith(parts[0]) && p.endsWith(parts[1]))
			{
				path = p.substring(parts[0].length(), p.length() - parts[1].length());
			}
		}
		assertNotNull(progress.toString(), path);
		return new File(path);
	}
}
