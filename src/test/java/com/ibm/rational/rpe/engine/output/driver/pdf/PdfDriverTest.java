package com.ibm.rational.rpe.engine.output.driver.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aspose.pdf.License;
import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.engine.core.BehindLicence;
import com.ibm.rational.rpe.engine.output.OutputException;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The PDF output of a template (report.xml) over XML data (shop.xml),
 * written through the Aspose PDF stand-in.
 */
public class PdfDriverTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void refuseLicence()
	{
		// The acceptance flag outlives a test, so it is refused after each one to keep a licensed
		// run from leaking into the next.
		License.setAcceptedForTests(false);
	}

	@Test
	public void pdfHoldsTheDataInOrderWithTheTableListAndImage() throws Exception
	{
		File pdf = new File(publish(true), "doc.pdf"); //$NON-NLS-1$
		List<String> lines = lines(pdf);

		// only keeps document order, so this checks the shop order while ignoring every other
		// line.
		assertEquals(Arrays.asList("Corner Shop", "Town: Ashford", "Market Stall", "Town: Brampton"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				only(lines, "Corner Shop", "Town: Ashford", "Market Stall", "Town: Brampton")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The header row repeats once per shop's table.
		assertEquals(Arrays.asList("Item Price", "Apple 3", "Pear 5", "Item Price", "Plum 2"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				only(lines, "Item Price", "Apple 3", "Pear 5", "Plum 2")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The bullet is followed by two spaces, as the text is extracted.
		assertEquals(Arrays.asList("\u2022  Apple", "\u2022  Pear", "\u2022  Plum"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				only(lines, "\u2022  Apple", "\u2022  Pear", "\u2022  Plum")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// ISO-8859-1 maps each byte to one char, so the binary PDF can be searched without loss.
		String raw = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(raw.contains("/Subtype/Image")); //$NON-NLS-1$
	}

	@Test
	public void withoutTheLicenceThePdfIsLeftOutAndTheOtherOutputsStillComeOut() throws Exception
	{
		File out = publish(false);
		assertFalse(new File(out, "doc.pdf").exists()); //$NON-NLS-1$
		assertTrue(new File(out, "doc.txt").isFile()); //$NON-NLS-1$
		try
		{
			// Built directly, the driver refuses to start while the licence is refused.
			new PdfDriver();
			fail();
		}
		catch (OutputException e)
		{
			assertEquals(Messages.getInstance().getMessage("output.pdf.error.license"), e.getMessage()); //$NON-NLS-1$
		}
	}

	@Test
	public void numberedHeadingsAreCountedInDocumentOrder() throws Exception
	{
		List<String> lines = lines(new File(publish(true, "numbered headings", "true"), "doc.pdf")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(Arrays.asList("1 Corner Shop", "2 Market Stall"), only(lines, "1 Corner Shop", "2 Market Stall")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * publishes report.xml over shop.xml into a PDF and a Text output as
	 * RPEEngine.run does behind the licence check
	 * @param licence whether the PDF library licence is accepted
	 * @param props PDF output property names and values
	 * @return the output folder
	 */
	private File publish(boolean licence, String... props) throws Exception
	{
		License.setAcceptedForTests(licence);
		File out = tmp.newFolder("out"); //$NON-NLS-1$
		String template = BehindLicence.resource(getClass(), "report.xml"); //$NON-NLS-1$
		String data = BehindLicence.resource(getClass(), "shop.xml"); //$NON-NLS-1$
		// the Text output, then the PDF one as in the configuration
		RPEDocumentSpecification spec = BehindLicence.specification(template, data, "Text", new File(out, "doc.txt")); //$NON-NLS-1$ //$NON-NLS-2$
		// The PDF output is taken from a second specification and added after the Text one. props
		// reach only the PDF output.
		spec.getRuntime().addOutput(BehindLicence.specification(template, data, "PDF", new File(out, "doc.pdf"), props) //$NON-NLS-1$ //$NON-NLS-2$
				.getRuntime().getOutputs().get(0));
		assertTrue(BehindLicence.publish(spec, new ArrayList<String>()).isSuccess());
		return out;
	}

	/** the trimmed, non-empty text lines of every page */
	private static List<String> lines(File pdf) throws Exception
	{
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		List<String> lines = new ArrayList<String>();
		for (int page = 1; page <= reader.getNumberOfPages(); page++)
		{
			for (String line : extractor.getTextFromPage(page).split("\n")) //$NON-NLS-1$
			{
				if (line.trim().length() > 0)
				{
					// trim also drops a \r left by the "\n" split.
					lines.add(line.trim());
				}
			}
		}
		reader.close();
		return lines;
	}

	/** the lines equal to one of the wanted texts, in document order */
	private static List<String> only(List<String> lines, String... wanted)
	{
		List<String> result = new ArrayList<String>(lines);
		// retainAll keeps the lines' order and any repeats. The order of wanted does not matter.
		result.retainAll(Arrays.asList(wanted));
		return result;
	}
}
