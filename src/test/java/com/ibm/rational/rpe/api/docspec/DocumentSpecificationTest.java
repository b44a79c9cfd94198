package com.ibm.rational.rpe.api.docspec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.template.TemplateLoadTest;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.engine.core.CoreUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Creating, saving and loading, making from a .def file, packing and
 * unpacking document specifications.
 */
public class DocumentSpecificationTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DocumentSpecificationBuilder builder = new DocumentSpecificationBuilder();
	private String config;
	private String catalog;
	private String notes;

	@Before
	public void setUp() throws Exception
	{
		config = AppUtils.getConfigFileURI().toString();
		catalog = new File(getClass().getResource("/templates/catalog.xml").toURI()).getAbsolutePath(); //$NON-NLS-1$
		notes = new File(getClass().getResource("/api/notes.xml").toURI()).getAbsolutePath(); //$NON-NLS-1$
	}

	@Test
	public void createBringsOutputDefaultsAndTheTemplatesSourcesAndVariables() throws Exception
	{
		RPEDocumentSpecification spec = builder.create(config, Arrays.asList(catalog, notes));

		List<String> types = new ArrayList<String>();
		for (RPEOutput output : spec.getRuntime().getOutputs())
		{
			types.add(raw(output, "type")); //$NON-NLS-1$
			assertEquals(raw(output, "type"), raw(output, "driver")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The outputs come in the configuration's order, and each output's driver equals its type.
		assertEquals("[Html, Text, PDF, Word]", types.toString()); //$NON-NLS-1$
		assertEquals("htm", raw(spec.getRuntime().getOutputs().get(0), "extension")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("password", spec.getRuntime().getOutputs().get(0).getProperty("password").getType()); //$NON-NLS-1$ //$NON-NLS-2$

		RPETemplate first = spec.getRuntime().getTemplates().get(0);
		assertEquals(catalog, raw(first, "path")); //$NON-NLS-1$
		RPEDataSource suppliers = first.getDataSource("suppliers"); //$NON-NLS-1$
		assertEquals("Generic XML", raw(suppliers, "type")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("eval", raw(suppliers, "driver")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(suppliers.getProperty("URI").isRequired()); //$NON-NLS-1$
		assertEquals("false", raw(suppliers, "ignored")); //$NON-NLS-1$ //$NON-NLS-2$
		// The properties are compared as one string, so both their names and their order are
		// fixed.
		assertEquals("[name, description, type, driver, URI, username, password, cookies, ignored, command]", //$NON-NLS-1$
				suppliers.getProperties().toString());
		assertEquals(2, first.getVariables().size());
		assertEquals("title", raw(first.getVariables().get(0), "name")); //$NON-NLS-1$ //$NON-NLS-2$

		RPEDataSource rest = spec.getRuntime().getTemplates().get(1).getDataSource("notes"); //$NON-NLS-1$
		assertEquals("REST", raw(rest, "type")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Notes service", raw(rest, "description")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void saveThenLoadGivesBackTheSpecificationWithoutClearPasswordInTheFile() throws Exception
	{
		RPEDocumentSpecification spec = builder.create(config, Arrays.asList(catalog, notes));
		RPETemplate template = spec.getRuntime().getTemplates().get(0);
		set(template.getDataSource("catalog"), "URI", "/data/catalog.xml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		set(template.getDataSource("catalog"), "password", "Secret-42"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		set(template.getVariable("title"), "value", "Spring catalog"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		set(spec.getRuntime().getOutputs().get(0), "path", "/out/catalog.html"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		File dsx = tmp.newFile("spec.dsx"); //$NON-NLS-1$
		builder.save(spec, dsx.toURI().toString());
		// The saved file must not hold the clear password, yet loading gives it back (see the last
		// assertion).
		assertFalse(new String(Files.readAllBytes(dsx.toPath()), StandardCharsets.UTF_8).contains("Secret-42")); //$NON-NLS-1$

		RPEDocumentSpecification back = builder.load(config, dsx.toURI().toString());
		assertEquals(spec.getRuntime().getOutputs().size(), back.getRuntime().getOutputs().size());
		for (int i = 0; i < spec.getRuntime().getOutputs().size(); i++)
		{
			// This is the local assertSame, which compares properties and not identity.
			assertSame(spec.getRuntime().getOutputs().get(i), back.getRuntime().getOutputs().get(i));
		}
		assertEquals(2, back.getRuntime().getTemplates().size());
		for (int t = 0; t < 2; t++)
		{
			RPETemplate before = spec.getRuntime().getTemplates().get(t);
			RPETemplate after = back.getRuntime().getTemplates().get(t);
			assertTrue(after.isAvailable());
			// The after element may hold more properties than before, since loading adds some.
			assertSame(before, after);
			assertEquals(before.getDataSources().size(), after.getDataSources().size());
			for (int i = 0; i < before.getDataSources().size(); i++)
			{
				assertSame(before.getDataSources().get(i), after.getDataSources().get(i));
			}
			assertEquals(before.getVariables().size(), after.getVariables().size());
			for (int i = 0; i < before.getVariables().size(); i++)
			{
				// loading adds access=external to variables without one
				assertSame(before.getVariables().get(i), after.getVariables().get(i));
			}
		}
		assertEquals("Secret-42", raw(back.getRuntime().getTemplates().get(0).getDataSource("catalog"), "password")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void defFileMakesASpecificationWithItsTemplatesAndSourceSettings() throws Exception
	{
		File made = new File(tmp.getRoot(), "made/spec.dsx"); //$NON-NLS-1$
		File def = tmp.newFile("spec.def"); //$NON-NLS-1$
		String text = "<definition><docspec>" + made.getAbsolutePath() + "</docspec>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<template>" + catalog + "</template><template>" + notes + "</template>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "<datasource id=\"NOTES\" type=\"rest\"><property name=\"URI\">http://127.0.0.1/notes</property>" //$NON-NLS-1$
				+ "<property name=\"username\">ann</property><property name=\"unknown\">x</property></datasource></definition>"; //$NON-NLS-1$
		Files.write(def.toPath(), text.getBytes(StandardCharsets.UTF_8));

		RPEDocumentSpecification spec = builder.makeDocSpec(def.getAbsolutePath());
		assertEquals(2, spec.getRuntime().getTemplates().size());
		assertEquals(notes, raw(spec.getRuntime().getTemplates().get(1), "path")); //$NON-NLS-1$
		RPEDataSource rest = spec.getRuntime().getTemplates().get(1).getDataSource("notes"); //$NON-NLS-1$
		assertEquals("http://127.0.0.1/notes", raw(rest, "URI")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("ann", raw(rest, "username")); //$NON-NLS-1$ //$NON-NLS-2$
		// Properties the data source does not declare, such as "unknown", are dropped.
		assertEquals(null, rest.getProperty("unknown")); //$NON-NLS-1$
		// A source the .def does not mention keeps an empty URI.
		assertEquals("", raw(spec.getRuntime().getTemplates().get(0).getDataSource("catalog"), "URI")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(4, spec.getRuntime().getOutputs().size());
		assertTrue(made.isFile());
	}

	@Test
	public void packThenUnpackElsewherePointsAtTheUnpackedTemplates() throws Exception
	{
		// The folder name holds '=' and the zipped template is packed along with the plain ones.
		String zipped = TemplateLoadTest.zippedExample(tmp.newFolder("zip=ped")).getAbsolutePath(); //$NON-NLS-1$
		RPEDocumentSpecification spec = builder.create(config, Arrays.asList(catalog, notes, zipped));
		set(spec.getRuntime().getTemplates().get(1).getDataSource("notes"), "URI", "http://127.0.0.1/notes"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		File zip = builder.packDocumentSpecification(spec);
		List<String> entries = new ArrayList<String>();
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
		{
			// Entry names carry two numeric prefixes, which are stripped before comparing. For
			// example, "12_0_catalog.xml" becomes "catalog.xml".
			entries.add(entry.getName().replaceFirst("^[0-9]+_[0-9]+_", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		in.close();
		assertTrue(entries.toString(), entries.containsAll(Arrays.asList("docSpec.dsx", "mappings.txt", "catalog.xml", "notes.xml", "catalog.dta"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

		File moved = new File(tmp.newFolder("elsewhere"), "spec.zip"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.move(zip.toPath(), moved.toPath());
		RPEDocumentSpecification unpacked = builder.unpackDocumentSpecification(moved.toURI());
		String[] originals = { catalog, notes, zipped };
		for (int t = 0; t < 3; t++)
		{
			File path = new File(raw(unpacked.getRuntime().getTemplates().get(t), "path")); //$NON-NLS-1$
			assertNotEquals(originals[t], path.getAbsolutePath());
			assertArrayEquals(Files.readAllBytes(new File(originals[t]).toPath()), Files.readAllBytes(path.toPath()));
		}
		assertEquals("http://127.0.0.1/notes", //$NON-NLS-1$
				raw(unpacked.getRuntime().getTemplates().get(1).getDataSource("notes"), "URI")); //$NON-NLS-1$ //$NON-NLS-2$
		// the zipped template keeps its schemas
		CoreUtils utils = new CoreUtils();
		try
		{
			Template template = utils.loadTemplate(raw(unpacked.getRuntime().getTemplates().get(2), "path"), null); //$NON-NLS-1$
			assertTrue(new File(template.getLoader().getEntryPath("suppliers.xsd")).isFile()); //$NON-NLS-1$
		}
		finally
		{
			// Cleanup runs even when loading or the assertion fails.
			utils.cleanup();
		}

		// a plain .dsx is loaded as it is
		File dsx = tmp.newFile("plain.dsx"); //$NON-NLS-1$
		builder.save(spec, dsx.toURI().toString());
		// A plain .dsx is not unpacked, so its template paths stay as saved.
		RPEDocumentSpecification plain = builder.unpackDocumentSpecification(dsx.toURI());
		assertEquals(catalog, raw(plain.getRuntime().getTemplates().get(0), "path")); //$NON-NLS-1$
	}

	private static String raw(RPEDocumentElement element, String name)
	{
		return element.getProperty(name).getValue().getRawValue();
	}

	private static void set(RPEDocumentElement element, String name, String value)
	{
		element.getProperty(name).setValue(new Value("", value)); //$NON-NLS-1$
	}

	/**
	 * every property of the expected element is in the actual one with the
	 * same value, type and flags
	 */
	private static void assertSame(RPEDocumentElement expected, RPEDocumentElement actual)
	{
		// Only the expected element's properties are compared, so extra properties in actual do
		// not fail the check. A property missing from actual fails on its null.
		for (String name : expected.getProperties())
		{
			Property e = expected.getProperty(name);
			Property a = actual.getProperty(name);
			String where = name + " of " + actual.getProperties(); //$NON-NLS-1$
			assertEquals(where, e.getValue().getRawValue(), a.getValue().getRawValue());
			assertEquals(where, e.getType(), a.getType());
			assertEquals(where, e.isRequired(), a.isRequired());
			assertEquals(where, e.isEditable(), a.isEditable());
			assertEquals(where, e.isVisible(), a.isVisible());
		}
		assertTrue(actual.getProperties().containsAll(expected.getProperties()));
	}
}
