package com.ibm.rational.rpe.engine.output.driver.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aspose.words.License;
import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.engine.core.BehindLicence;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.html.HtmlDriverTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.xmlbeans.XmlOptions;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;

/**
 * The Word output of a template (report.xml) over XML data (../html/library.xml).
 */
public class WordCOMDriverTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The licence flag is static and would otherwise carry into the next test.
	 */
	@After
	public void refuseLicence()
	{
		License.setAcceptedForTests(false);
	}

	@Test
	public void wordDocumentReadsBackWithTheData() throws Exception
	{
		// Without this the Word driver refuses, as the next test shows.
		License.setAcceptedForTests(true);
		try (XWPFDocument doc = new XWPFDocument(new FileInputStream(publish(null))))
		{
			// Matched by style ID; its display name is checked next.
			assertEquals(Arrays.asList("Animals", "Plants"), texts(doc, "Heading1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals("heading 1", doc.getStyles().getStyle("Heading1").getName()); //$NON-NLS-1$ //$NON-NLS-2$
			// the template style with its colour, and the bold run of the data
			assertEquals(Arrays.asList("Lead: Animals move.", "Lead: Plants grow."), texts(doc, "Lead")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertTrue(doc.getStyles().getStyle("Lead").getCTStyle().xmlText().contains("w:color w:val=\"0000FF\"")); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(paragraph(doc, "Lead: Animals move.").getRuns().get(1).isBold()); //$NON-NLS-1$

			// a numbered list per chapter
			XWPFParagraph cat = paragraph(doc, "Cat"), owl = paragraph(doc, "Owl"), oak = paragraph(doc, "Oak"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals("decimal", cat.getNumFmt()); //$NON-NLS-1$
			// Same numbering ID within a chapter, a new one for the next, so the count restarts.
			assertEquals(cat.getNumID(), owl.getNumID());
			assertNotEquals(cat.getNumID(), oak.getNumID());
			// paragraphs after a list are out of it
			assertEquals(null, paragraph(doc, "Plants").getNumID()); //$NON-NLS-1$
			assertEquals(null, paragraph(doc, "Lead: Plants grow.").getNumID()); //$NON-NLS-1$

			// a table per chapter, the last row one cell over both columns
			XWPFTable table = doc.getTables().get(0);
			assertEquals(2, doc.getTables().size());
			// Whitespace collapses to bars so cell breaks don't matter: header, two rows, then
			// Animals alone in row 3.
			assertEquals("Name|Kind|Cat|Mammal|Owl|Bird|Animals", table.getText().trim().replaceAll("\\s+", "|")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(1, table.getRow(3).getTableCells().size());
			// Grid span 2: the single cell covers both columns.
			assertEquals(2, table.getRow(3).getCell(0).getCTTc().getTcPr().getGridSpan().getVal().intValue());
			// only the header row repeats at each page's top
			for (int i = 0; i < table.getNumberOfRows(); i++)
			{
				assertEquals(String.valueOf(i), i == 0, table.getRow(i).isRepeatHeader());
			}

			// the image
			assertEquals(1, doc.getAllPictures().size());
			// The image sits in the first run of the last paragraph.
			assertEquals(1, doc.getParagraphs().get(doc.getParagraphs().size() - 1).getRuns().get(0).getEmbeddedPictures().size());
		}
	}

	@Test
	public void withoutLicenceTheWordOutputIsLeftOut() throws Exception
	{
		try
		{
			// The licence flag is off here, so the constructor must throw.
			new WordCOMDriver();
			fail();
		}
		catch (OutputException e)
		{
			assertEquals(Messages.getInstance().getMessage("output.word.error.license"), e.getMessage()); //$NON-NLS-1$
		}
		// publish still asserts success: the run succeeds, only the Word file is not written.
		assertFalse(publish(null).exists());
	}

	@Test
	public void stylesheetStylesAndContentComeFirst() throws Exception
	{
		License.setAcceptedForTests(true);
		File stylesheet = tmp.newFile("style.docx"); //$NON-NLS-1$
		try (XWPFDocument style = new XWPFDocument(); OutputStream out = new FileOutputStream(stylesheet))
		{
			// Replacing the document element parses the w:style root as the CTStyle itself.
			style.createStyles().addStyle(new XWPFStyle(CTStyle.Factory.parse("<w:style xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"" //$NON-NLS-1$
					+ " w:type=\"paragraph\" w:styleId=\"Lead\"><w:name w:val=\"Lead\"/><w:rPr><w:color w:val=\"FF0000\"/></w:rPr></w:style>", //$NON-NLS-1$
					new XmlOptions().setLoadReplaceDocumentElement(null))));
			style.createParagraph().createRun().setText("Cover"); //$NON-NLS-1$
			style.write(out);
		}
		try (XWPFDocument doc = new XWPFDocument(new FileInputStream(publish(stylesheet.getAbsolutePath()))))
		{
			// The stylesheet's paragraph leads, the published content follows.
			assertEquals("Cover", doc.getParagraphs().get(0).getText()); //$NON-NLS-1$
			assertEquals("Animals", doc.getParagraphs().get(1).getText()); //$NON-NLS-1$
			// the stylesheet's Lead is kept, the template's is not added again
			assertTrue(doc.getStyles().getStyle("Lead").getCTStyle().xmlText().contains("w:color w:val=\"FF0000\"")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(Arrays.asList("Lead: Animals move.", "Lead: Plants grow."), texts(doc, "Lead")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * publishes report.xml over library.xml into a Word output as
	 * RPEEngine.run does behind the licence check
	 * @param stylesheet the output's stylesheet, or null
	 * @return the output file
	 */
	private File publish(String stylesheet) throws Exception
	{
		// newFolder throws if out exists, so publish runs at most once per test.
		File doc = new File(tmp.newFolder("out"), "doc.docx"); //$NON-NLS-1$ //$NON-NLS-2$
		RPEDocumentSpecification spec = BehindLicence.specification(BehindLicence.resource(getClass(), "report.xml"), //$NON-NLS-1$
				BehindLicence.resource(HtmlDriverTest.class, "library.xml"), "Word", doc, //$NON-NLS-1$ //$NON-NLS-2$
				stylesheet == null ? new String[0] : new String[] { "stylesheet", stylesheet }); //$NON-NLS-1$
		assertTrue(BehindLicence.publish(spec, new ArrayList<String>()).isSuccess());
		return doc;
	}

	/**
	 * Texts of the paragraphs whose style ID equals style, in document order.
	 */
	private static List<String> texts(XWPFDocument doc, String style)
	{
		List<String> result = new ArrayList<String>();
		for (XWPFParagraph p : doc.getParagraphs())
		{
			if (style.equals(p.getStyle()))
			{
				result.add(p.getText());
			}
		}
		return result;
	}

	/**
	 * The first paragraph with exactly this text; none fails the test with the text as message.
	 */
	private static XWPFParagraph paragraph(XWPFDocument doc, String text)
	{
		for (XWPFParagraph p : doc.getParagraphs())
		{
			if (text.equals(p.getText()))
			{
				return p;
			}
		}
		throw new AssertionError(text);
	}
}
