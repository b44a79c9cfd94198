package com.ibm.rational.rpe.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.rational.rpe.api.docgen.LocalDocumentGenerator;
import com.ibm.rational.rpe.api.docspec.DocumentSpecificationBuilder;
import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.api.docspec.RPEListener;
import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.api.docspec.RPEResult;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.engine.core.executor.TemplateExecutor;
import com.ibm.rational.rpe.engine.output.OutputController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Validating and publishing the example specification
 * (example/staff.dsx).
 */
public class PublishTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<String> messages = new ArrayList<String>();
	private final RPEListener listener = new RPEListener()
	{
		public void progress(String message)
		{
			messages.add(message);
		}
	};

	/**
	 * @return the example specification with its outputs in a temporary
	 *         folder, named staff.txt and staff.htm
	 */
	public static RPEDocumentSpecification example(File out) throws Exception
	{
		String config = new LocalDocumentGenerator().getConfigurationPath(null);
		RPEDocumentSpecification spec = new DocumentSpecificationBuilder().load(config, "example/staff.dsx"); //$NON-NLS-1$
		for (RPEOutput output : spec.getRuntime().getOutputs())
		{
			// The file name comes from the output's extension, for example htm gives staff.htm.
			String name = "staff." + output.getProperty("extension").getValue().getRawValue(); //$NON-NLS-1$ //$NON-NLS-2$
			output.getProperty("path").setValue(new Value("", new File(out, name).getAbsolutePath())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return spec;
	}

	/** an unsigned template ends at the licence check */
	@Test
	public void publishSyncEndsAtTheLicenceCheck() throws Exception
	{
		LocalDocumentGenerator generator = new LocalDocumentGenerator();
		generator.addStatusListener(listener);
		generator.publishSync(example(tmp.getRoot()));

		Messages m = Messages.getInstance();
		// The expected sequence is start, template 1 of 1, licensed generation, refusal, abort.
		assertEquals(m.getMessage("engine.core.start"), messages.get(0)); //$NON-NLS-1$
		assertEquals(m.getMessage("engine.core.processingTemplate", new String[] { "1", "1" }), messages.get(1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(m.getMessage("engine.license.message.licensed_generation"), messages.get(2)); //$NON-NLS-1$
		// Only a substring check, because this message is not compared against a message key.
		assertTrue(messages.get(3), messages.get(3).contains("licence")); //$NON-NLS-1$
		assertEquals(m.getMessage("engine.core.abort"), messages.get(4)); //$NON-NLS-1$
		// Nothing is published and no file is written.
		assertEquals(0, generator.getResult().size());
		assertFalse(new File(tmp.getRoot(), "staff.txt").exists()); //$NON-NLS-1$
	}

	/** behind the licence check the template runs over its data */
	@Test
	public void behindTheLicenceTheExampleWritesTheValuesOfItsData() throws Exception
	{
		OutputController controller = BehindLicence.publish(example(tmp.getRoot()), listener);
		assertTrue(controller.isSuccess());
		List<String> results = new ArrayList<String>();
		for (RPEResult result : controller.getOutputSession().getOutputResults())
		{
			results.add(new File(result.getProperty("path").getValue().getRawValue()).getName()); //$NON-NLS-1$
		}
		// Order follows the output session's results; it is not sorted here.
		assertEquals("[staff.htm, staff.txt]", results.toString()); //$NON-NLS-1$
		// departments sorted by name and nested up to two levels; in each, the
		// staff paid at least "minimum" (3000 in the specification), best paid
		// first, at most two; the yearly pay and the count computed by scripts
		assertEquals("Staff paid at least 3000\r\n" //$NON-NLS-1$
				+ "Research, head Ada\r\nEve\tlead\tyearly 62400\t\r\nGus\tengineer\tyearly 55200\t\r\n" //$NON-NLS-1$
				+ "Lab, head Lin\r\nIvy\tengineer\tyearly 42000\t\r\n" //$NON-NLS-1$
				+ "Bench, head Max\r\nNed\tengineer\tyearly 39600\t\r\n" //$NON-NLS-1$
				+ "Sales, head Sam\r\nKim\tdirector\tyearly 122400\t\r\nDan\tlead\tyearly 50400\t\r\n" //$NON-NLS-1$
				+ "Listed: 6\r\n", //$NON-NLS-1$
				BehindLicence.read(new File(tmp.getRoot(), "staff.txt"))); //$NON-NLS-1$
	}

	/** stop() during a run ends it as interrupted */
	@Test
	public void stopEndsTheRunAsInterrupted() throws Exception
	{
		StringBuilder data = new StringBuilder("<company>"); //$NON-NLS-1$
		// 300 departments keep the run going past 200 processed elements, where the listener stops
		// it.
		for (int i = 0; i < 300; i++)
		{
			data.append("<department name='d").append(i).append("'><head>h</head></department>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		File file = tmp.newFile("many.xml"); //$NON-NLS-1$
		Files.write(file.toPath(), data.append("</company>").toString().getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		// A separate folder, so these outputs do not clash with other files in the temporary root.
		RPEDocumentSpecification spec = example(tmp.newFolder());
		spec.getRuntime().getTemplates().get(0).getDataSources().get(0).getProperty("URI") //$NON-NLS-1$
				.setValue(new Value("", file.getAbsolutePath())); //$NON-NLS-1$

		final List<TemplateExecutor> running = new ArrayList<TemplateExecutor>();
		final String processed = Messages.getInstance().getMessage("engine.executor.processed_elements", //$NON-NLS-1$
				new String[] { "200" }); //$NON-NLS-1$
		try
		{
			BehindLicence.publish(spec, new RPEListener()
			{
				public void progress(String message)
				{
					listener.progress(message);
					if (message.equals(processed))
					{
						// The only template's executor, added to running before it started
						// executing.
						running.get(0).stop();
					}
				}
			}, running);
			// Reached only if stop() did not interrupt the run.
			fail();
		}
		catch (EngineInterruptedException e)
		{
			// RPEEngine.run takes this as "interrupted"
		}
		// Abort leaves "aborted" as the last progress message.
		assertEquals(Messages.getInstance().getMessage("engine.core.aborted"), messages.get(messages.size() - 1)); //$NON-NLS-1$
	}

	/** a Generic XML source without its required URI is reported */
	@Test
	public void validationReportsASourceMissingItsURIByNameAndType() throws Exception
	{
		RPEDocumentSpecification spec = example(tmp.getRoot());
		RPEEngine engine = new RPEEngine();
		// The unmodified example validates with no invalid features.
		assertEquals(0, engine.validateDocumentSpecification(spec).getFeatures().size());
		assertTrue(engine.isDocumentConfigured(spec));

		// Clearing the URI of the Generic XML source must make validation fail.
		spec.getRuntime().getTemplates().get(0).getDataSources().get(0).getProperty("URI").setValue(new Value("", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		List<Feature> invalid = engine.validateDocumentSpecification(spec).getFeatures();
		assertEquals(1, invalid.size());
		List<String> found = new ArrayList<String>();
		for (Property property : invalid.get(0).getProperties())
		{
			found.add(property.getName() + "=" + property.getValue().getRawValue()); //$NON-NLS-1$
		}
		// The reported feature names the property, the data source and its type, in this order.
		assertEquals("[URI=, name=staff, type=Generic XML]", found.toString()); //$NON-NLS-1$
		assertFalse(engine.isDocumentConfigured(spec));
	}
}
