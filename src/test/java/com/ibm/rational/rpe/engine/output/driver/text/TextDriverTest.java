package com.ibm.rational.rpe.engine.output.driver.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.engine.core.BehindLicence;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The text output of a template.
 */
public class TextDriverTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * publishes a template over example/staff.xml into a Text output
	 * @param content the template's content features
	 * @return the text written
	 */
	private String publish(String content) throws Exception
	{
		// Relative paths resolve against the working directory, so the tests must run where
		// example/ lies.
		return publish("example/staff.xsd", "example/staff.xml", content); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * publishes a template over XML data into a Text output
	 * @param schema the data's schema
	 * @param data the data
	 * @param content the template's content features
	 * @return the text written
	 */
	private String publish(String schema, String data, String content) throws Exception
	{
		// TemporaryFolder.newFile throws if the file exists, so each test can publish only once.
		File template = tmp.newFile("t.xml"); //$NON-NLS-1$
		// The content is spliced in as is and must already be well-formed template XML; the only
		// data source is named staff.
		Files.write(template.toPath(), ("<template><feature tag='Data sources'><feature tag='Source'>" //$NON-NLS-1$
				+ "<property name='name' value='staff'/><property name='type' value='Generic XML'/>" //$NON-NLS-1$
				+ "<property name='schema' value='" + new File(schema).getAbsolutePath() + "'/>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "</feature></feature><feature tag='Content'>" + content + "</feature></template>") //$NON-NLS-1$ //$NON-NLS-2$
				.getBytes(StandardCharsets.UTF_8));
		File out = new File(tmp.getRoot(), "out.txt"); //$NON-NLS-1$
		RPEDocumentSpecification spec = BehindLicence.specification(template.getAbsolutePath(),
				new File(data).getAbsolutePath(), "Text", out); //$NON-NLS-1$
		// A failed publish fails here, before the missing output is read.
		assertTrue(BehindLicence.publish(spec, new ArrayList<String>()).isSuccess());
		return BehindLicence.read(out);
	}

	/**
	 * A text feature; its content lands in a single-quoted attribute, so it must hold no single
	 * quote, < or bare &.
	 */
	private static String text(String content)
	{
		return "<feature tag='text'><property name='content' value='" + content + "'/></feature>"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Children are joined in order; none give an empty feature.
	 */
	private static String element(String tag, String... children)
	{
		return "<feature tag='" + tag + "'>" + String.join("", children) + "</feature>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/** a tab after each cell, a line end after each row and paragraph */
	@Test
	public void cellsEndWithATabRowsAndParagraphsWithALineEnd() throws Exception
	{
		// Two cells a, b give a, tab, b, tab, CR LF; the paragraph's texts x and y join with
		// nothing between.
		assertEquals("a\tb\t\r\nc\td\t\r\nxy\r\n", publish(element("table", //$NON-NLS-1$ //$NON-NLS-2$
				element("row", element("cell", text("a")), element("cell", text("b"))), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				element("row", element("cell", text("c")), element("cell", text("d")))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				+ element("paragraph", text("x"), text("y")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** each list level indents its text by four more spaces */
	@Test
	public void nestedListsIndentByLevel() throws Exception
	{
		String data = "<feature tag='data'><property name='source' value='staff'/>" //$NON-NLS-1$
				+ "<property name='query' value='company/department'/></feature>"; //$NON-NLS-1$
		// The limit of 1 keeps one employee per department, so each department has one nested
		// line.
		String employee = "<feature tag='data'><property name='context' value='department'/>" //$NON-NLS-1$
				+ "<property name='query' value='employee'/><property name='limit' value='1'/></feature>"; //$NON-NLS-1$
		// Level one takes four spaces, level two eight.
		assertEquals("    Sales\r\n        Bob\r\n    Research\r\n        Eve\r\n", //$NON-NLS-1$
				publish(element("list", element("list-detail", data, element("paragraph", text("data:department/name")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						element("list", element("list-detail", employee, element("paragraph", text("data:employee/name")))))))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/** a dateTime of the data at noon keeps its hour in the default pattern */
	@Test
	public void dateTimeAtNoonKeepsItsHour() throws Exception
	{
		File schema = tmp.newFile("log.xsd"); //$NON-NLS-1$
		Files.write(schema.toPath(), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='log'>" //$NON-NLS-1$
				+ "<xs:complexType><xs:attribute name='at' type='xs:dateTime'/></xs:complexType></xs:element></xs:schema>") //$NON-NLS-1$
				.getBytes(StandardCharsets.UTF_8));
		File data = tmp.newFile("log.xml"); //$NON-NLS-1$
		Files.write(data.toPath(), "<log at='2026-12-12T12:30:00'/>".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		// The source is still named staff: publish always declares it so, whatever schema it gets.
		String log = "<feature tag='data'><property name='source' value='staff'/><property name='query' value='log'/></feature>"; //$NON-NLS-1$
		// The T of the data becomes a space and the hour stays 12.
		assertEquals("2026-12-12 12:30:00\r\n", publish(schema.getPath(), data.getPath(), //$NON-NLS-1$
				element("paragraph", log, text("data:log/at")))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** an output whose driver is "eval" is written by the best driver of its type */
	@Test
	public void evalDriverWritesTheOutput() throws Exception
	{
		File out = new File(tmp.getRoot(), "eval.txt"); //$NON-NLS-1$
		RPEDocumentSpecification spec = BehindLicence.specification(new File("example/staff-report.xml").getAbsolutePath(), //$NON-NLS-1$
				new File("example/staff.xml").getAbsolutePath(), "Text", out, "driver", "eval"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertTrue(BehindLicence.publish(spec, new ArrayList<String>()).isSuccess());
		assertTrue(BehindLicence.read(out).endsWith("Listed: 7\r\n")); //$NON-NLS-1$
	}
}
