package com.ibm.rational.rpe.engine.load.driver.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.rational.rpe.api.docspec.RPEDataSource;
import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.core.BehindLicence;
import com.ibm.rational.rpe.engine.core.PublishTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The example template over Generic XML data, read by each XML
 * driver, and the data source options.
 */
public class XMLDataTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<String> messages = new ArrayList<String>();

	/**
	 * publishes the example behind the licence check with source properties set
	 * @param props source property names and values ("validator" is the
	 *            template's)
	 * @return the text output
	 */
	private String publish(String... props) throws Exception
	{
		RPEDocumentSpecification spec = PublishTest.example(tmp.getRoot());
		RPEDataSource source = spec.getRuntime().getTemplates().get(0).getDataSources().get(0);
		// props come in name/value pairs, and an odd count throws on props[i + 1]. "validator"
		// goes to the template, every other name to the first data source.
		for (int i = 0; i < props.length; i += 2)
		{
			("validator".equals(props[i]) ? spec.getRuntime().getTemplates().get(0).getProperty(props[i]) //$NON-NLS-1$
					: source.getProperty(props[i])).setValue(new Value("", props[i + 1])); //$NON-NLS-1$
		}
		assertTrue(BehindLicence.publish(spec, messages).isSuccess());
		// The example's Text output is always named staff.txt in the temporary root.
		return BehindLicence.read(new File(tmp.getRoot(), "staff.txt")); //$NON-NLS-1$
	}

	/** the basic driver and the paged one (by score) read the same values */
	@Test
	public void basicAndPagedDriversGiveTheSameDocument() throws Exception
	{
		String paged = publish();
		// Lines end in \r\n and fields are tab separated. A sample line is checked first so an
		// empty output cannot pass the equality below.
		assertTrue(paged, paged.contains("Sales, head Sam\r\nKim\tdirector\tyearly 122400\t\r\n")); //$NON-NLS-1$
		// Both runs write the same staff.txt, and the second overwrites the first.
		assertEquals(paged, publish("driver", "XML Basic")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** a child element's text is its value; an empty one gives an empty value */
	@Test
	public void anEmptyChildElementGivesAnEmptyValue() throws Exception
	{
		File data = tmp.newFile("empty.xml"); //$NON-NLS-1$
		// Only Sam's head is emptied. Research keeps "Ada", showing the other records are
		// untouched.
		Files.write(data.toPath(), BehindLicence.read(new File("example/staff.xml")) //$NON-NLS-1$
				.replace("<head>Sam</head>", "<head/>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		String text = publish("URI", data.getAbsolutePath()); //$NON-NLS-1$
		assertTrue(text, text.contains("Research, head Ada\r\n") && text.contains("Sales, head \r\nKim")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** a filter drops records with their nested links, and keeps the others whole */
	@Test
	public void aFilterDropsRecordsWithTheirNestedLinks() throws Exception
	{
		File data = tmp.newFile("catalog.xml"); //$NON-NLS-1$
		Files.write(data.toPath(), ("<catalog><item name=\"Pen\" price=\"1\"><note>cheap</note></item>" //$NON-NLS-1$
				+ "<item name=\"Ink\" price=\"5\"><note>blue</note></item></catalog>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		File out = new File(tmp.getRoot(), "catalog.txt"); //$NON-NLS-1$
		RPEDocumentSpecification spec = BehindLicence.specification(BehindLicence.resource(getClass(), "/templates/catalog.xml"), //$NON-NLS-1$
				data.getAbsolutePath(), "Text", out); //$NON-NLS-1$
		// Only the template's second data source is marked ignored. The first still reads
		// catalog.xml.
		BehindLicence.set(spec.getRuntime().getTemplates().get(0).getDataSources().get(1), "ignored", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(BehindLicence.publish(spec, messages).isSuccess());
		String text = BehindLicence.read(out);
		assertTrue(text, text.contains("Ink\t5\tblue") && !text.contains("Pen") && !text.contains("cheap")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** an ignored source gives no data */
	@Test
	public void anIgnoredSourceGivesNoData() throws Exception
	{
		// The heading is still written and the count is 0.
		assertEquals("Staff paid at least 3000\r\nListed: 0\r\n", publish("ignored", "true")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** the command runs before the data is loaded */
	@Test
	public void theCommandRunsBeforeLoading() throws Exception
	{
		File made = new File(tmp.getRoot(), "made.xml"); //$NON-NLS-1$
		// made.xml does not exist until the command copies the example there. Six staff listed
		// shows the copy ran before loading. The path is quoted in case it holds spaces, and cp
		// needs a Unix-like shell.
		String text = publish("URI", made.getAbsolutePath(), //$NON-NLS-1$
				"command", "cp example/staff.xml '" + made.getAbsolutePath() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(text, text.endsWith("Listed: 6\r\n")); //$NON-NLS-1$
	}

	/** with the validator on, data that breaks its schema stops the run */
	@Test
	public void theValidatorStopsOnDataBreakingItsSchema() throws Exception
	{
		// A run over the valid example shows the validator alone does not stop publishing.
		assertTrue(publish("validator", "true").endsWith("Listed: 6\r\n")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		File bad = tmp.newFile("bad.xml"); //$NON-NLS-1$
		String data = BehindLicence.read(new File("example/staff.xml")); //$NON-NLS-1$
		// A salary that is no number makes the data break the schema.
		Files.write(bad.toPath(), data.replace("salary=\"3100\"", "salary=\"much\"").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		try
		{
			publish("validator", "true", "URI", bad.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			fail();
		}
		catch (RPEException e)
		{
			// The last message is the validation step's, so the run stopped during validation.
			assertEquals(Messages.getInstance().getMessage("engine.core.validatingDataSources"), //$NON-NLS-1$
					messages.get(messages.size() - 1));
		}
	}
}
