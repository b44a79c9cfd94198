package com.ibm.rational.rpe.engine.load.driver.tau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static com.ibm.rational.rpe.engine.core.BehindLicence.parse;
import static com.ibm.rational.rpe.engine.core.BehindLicence.texts;

import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.engine.core.BehindLicence;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * A template bound to a TAU schema (tau-model.xsd) over a TAU model
 * (shapes.tau.xml, read by the TAU stand-in in stubs/com/telelogic/tau).
 */
public class TAULoadDriverTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final XPath xpath = XPathFactory.newInstance().newXPath();

	private final List<String> progress = new ArrayList<String>();

	@Test
	public void packagesClassesTaggedValuesAndDiagramsArePublished() throws Exception
	{
		// "false" means a source that fails to load stops the run.
		File out = publish("shapes.tau.xml", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		Document doc = parse(new File(out, "doc.html")); //$NON-NLS-1$

		// visibilities translated; the native filter keeps the public classes;
		// the tagged value of the package's stereotype is unescaped
		assertEquals(Arrays.asList("Package Figures public", "Class Circle public", "Class Helper private", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"Public Circle", "Tagged team: \"Geometry\" group", "Diagram Overview", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"Package Colours package", "Class Palette protected"), texts(doc, "//p")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// the diagram's image, a JPEG
		NodeList images = (NodeList) xpath.evaluate("//img/@src", doc, XPathConstants.NODESET); //$NON-NLS-1$
		assertEquals(1, images.getLength());
		// Exactly one image. ImageIO.read gives null for a file it cannot decode, so non-null
		// means the src names a readable image beside doc.html.
		assertNotNull(ImageIO.read(new File(out, images.item(0).getNodeValue())));
	}

	@Test
	public void modelThatDoesNotLoadStopsOrGivesNoData() throws Exception
	{
		String message = Messages.getInstance().getMessage("engine.tau.failed_to_load_project"); //$NON-NLS-1$
		try
		{
			publish("broken.tau.xml", "false"); //$NON-NLS-1$ //$NON-NLS-2$
			fail();
		}
		catch (Exception e)
		{
			assertTrue(e.toString(), String.valueOf(e.getMessage()).contains(message));
		}

		// Cleared so the message check below applies to the second run alone.
		progress.clear();
		File out = publish("broken.tau.xml", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		Document doc = parse(new File(out, "doc.html")); //$NON-NLS-1$
		assertEquals(Collections.emptyList(), texts(doc, "//p")); //$NON-NLS-1$
		// List.contains needs an entry equal to the message, not one that merely includes it.
		assertTrue(progress.toString(), progress.contains(message));
	}

	/**
	 * publishes tau-report.xml over a model file into an Html output as
	 * RPEEngine.run does behind the licence check
	 * @return the output folder
	 */
	private File publish(String model, String ignoreErrors) throws Exception
	{
		// A new folder per call keeps the two runs of one test apart.
		File out = tmp.newFolder();
		RPEDocumentSpecification spec = BehindLicence.specification(BehindLicence.resource(getClass(), "tau-report.xml"), //$NON-NLS-1$
				BehindLicence.resource(getClass(), model), "Html", new File(out, "doc.html")); //$NON-NLS-1$ //$NON-NLS-2$
		// Always set, so every caller must pass "true" or "false", never null.
		BehindLicence.set(spec.getRuntime().getMetadata(), "ignore data source configuration errors", ignoreErrors); //$NON-NLS-1$
		assertTrue(BehindLicence.publish(spec, progress).isSuccess());
		return out;
	}
}
