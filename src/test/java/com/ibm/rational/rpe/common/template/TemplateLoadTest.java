package com.ibm.rational.rpe.common.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.expression.ConstantExpression;
import com.ibm.rational.rpe.common.data.expression.DataExpression;
import com.ibm.rational.rpe.common.data.expression.DocumentPropertyExpression;
import com.ibm.rational.rpe.common.data.expression.ResultType;
import com.ibm.rational.rpe.common.data.expression.ScriptExpression;
import com.ibm.rational.rpe.common.data.expression.StyledTextExpression;
import com.ibm.rational.rpe.common.data.expression.SystemPropertyExpression;
import com.ibm.rational.rpe.common.data.expression.VariableExpression;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.DataLink;
import com.ibm.rational.rpe.common.template.model.Element;
import com.ibm.rational.rpe.common.template.model.MasterPage;
import com.ibm.rational.rpe.common.template.model.SortClause;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.DataExpressionUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.ZipUtils;
import com.ibm.rational.rpe.engine.core.CoreUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.eclipse.xsd.XSDSchema;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loading a template through CoreUtils.loadTemplate, as the engine does.
 */
public class TemplateLoadTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit builds a new instance per test, so each test gets its own CoreUtils.
	 */
	private CoreUtils utils = new CoreUtils();

	/**
	 * Runs after every test, so whatever loadTemplate set up does not reach the next test.
	 */
	@After
	public void cleanup()
	{
		utils.cleanup();
	}

	static File example() throws Exception
	{
		return new File(TemplateLoadTest.class.getResource("/templates/catalog.xml").toURI()); //$NON-NLS-1$
	}

	@Test
	public void exampleTemplateBindsItsDataToTheSchemas() throws Exception
	{
		Template template = utils.loadTemplate(example().getPath(), new Credential("", "")); //$NON-NLS-1$ //$NON-NLS-2$

		assertEquals("Catalog", PropertyUtils.findProperty(template.getMetadata(), "name").getValue().getRawValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(2, template.getDataset().size());
		DataSource catalog = template.getDataset().get(0);
		assertEquals("catalog", catalog.getDataSourceID()); //$NON-NLS-1$
		assertEquals("Generic XML", catalog.getModelSchema().getType()); //$NON-NLS-1$
		// The schema URI of the data source resolves against the folder of the template.
		assertEquals(new File(example().getParentFile(), "catalog.xsd").getAbsolutePath(), //$NON-NLS-1$
				template.getLoader().getEntryPath(catalog.getModelSchema().getURI()));
		assertFalse(template.getLoader().isSigned());

		List<Element> top = template.getContent().getElements();
		// Positions used below: 0 is a variable, 1 holds the repeated row, 2 is a constant, 3 is
		// the supplier script, 4 is the conditional styled text.
		assertEquals(5, top.size());
		assertTrue(top.get(0).getContent() instanceof VariableExpression);
		assertTrue(top.get(2).getContent() instanceof ConstantExpression);
		assertNull(top.get(0).getData());

		// the row repeats over catalog/item, declared in catalog.xsd
		Element row = top.get(1).getElements().get(0);
		DataLink item = row.getData();
		assertEquals("item", item.getHandle()); //$NON-NLS-1$
		assertEquals("catalog/item", item.getAbsoluteQName()); //$NON-NLS-1$
		assertEquals("item", item.getDeclaration().getName()); //$NON-NLS-1$
		assertSame(catalog.getModelSchema().getSchema(), item.getDeclaration().getSchema());
		assertNull(item.getContext());
		assertEquals(3, item.getLimit());
		assertTrue(item.getFilter().getAltairFilter() instanceof ScriptExpression);
		SortClause sort = item.getSort().getClauses().get(0);
		assertEquals("price", sort.getDataexpr().getQName()); //$NON-NLS-1$
		assertEquals(SortClause.Direction.SORT_DESC, sort.getDirection());
		assertEquals("last", row.getAssignments().getAssignments().get(0).getVariable()); //$NON-NLS-1$

		// an attribute, with its XSD type and the expression options
		DataExpression price = (DataExpression) row.getElements().get(1).getElements().get(0).getContent();
		assertEquals("price", price.getAttribute().getName()); //$NON-NLS-1$
		assertEquals(DataExpressionUtils.DataType.dt_decimal, DataExpressionUtils.getExpressionType(price));
		assertEquals(ResultType.number, price.getResultType());
		assertEquals("0.00", price.getProperty("pattern")); //$NON-NLS-1$ //$NON-NLS-2$

		// a link relative to its context link, on a child element of the schema
		Element noteParagraph = row.getElements().get(2).getElements().get(0);
		DataLink note = noteParagraph.getData();
		assertSame(item, note.getContext());
		assertEquals("note", note.getRelativeQName()); //$NON-NLS-1$
		assertEquals("catalog/item/note", note.getAbsoluteQName()); //$NON-NLS-1$
		assertEquals("note", note.getDeclaration().getName()); //$NON-NLS-1$
		// _value is the name under which a link reads its own element text.
		assertEquals("_value", ((DataExpression) noteParagraph.getContent()).getQName()); //$NON-NLS-1$

		// a script over the second data source
		Element supplier = top.get(3);
		assertEquals("suppliers/supplier", supplier.getData().getAbsoluteQName()); //$NON-NLS-1$
		assertSame(template.getDataset().get(1), supplier.getData().getSource());
		ScriptExpression script = (ScriptExpression) supplier.getContent();
		// Loading rewrites each ${source/attribute} reference into source_attribute. For example,
		// ${supplier/id} + ' (' + ${supplier/city} + ')' becomes supplier_id + ' (' +
		// supplier_city + ')'.
		assertEquals("supplier_id + ' (' + supplier_city + ')'", script.getCode()); //$NON-NLS-1$
		assertEquals(2, script.getDataReferences().size());
		// One data reference per occurrence, in source order: id at 0 and city at 1.
		assertEquals("city", script.getDataReferences().get(1).getAttribute().getName()); //$NON-NLS-1$
		Property color = PropertyUtils.findPropertyDeep(supplier.getFormatInfo(), "font color"); //$NON-NLS-1$
		assertTrue(color.getValue().getContent() instanceof SystemPropertyExpression);

		assertTrue(top.get(4).getCondition() instanceof DocumentPropertyExpression);
		assertTrue(top.get(4).getContent() instanceof StyledTextExpression);

		assertEquals(2, template.getVariables().size());
		// Variable values are kept as raw strings, so "2" is compared as text.
		assertEquals("2", template.getVariables().get(1).getValue().getRawValue()); //$NON-NLS-1$
		assertEquals("Title", template.getStyles().get(0).getId()); //$NON-NLS-1$
		assertEquals("paragraph", PropertyUtils.findPropertyDeep(template.getStyles().get(0).getFormatInfo(), "style type") //$NON-NLS-1$ //$NON-NLS-2$
				.getValue().getRawValue());
		MasterPage main = template.getMasterPages().get(0);
		assertEquals("Main", main.getId()); //$NON-NLS-1$
		assertTrue(main.isDefault());
		assertTrue(main.getHeader().getElements().get(0).getContent() instanceof VariableExpression);
		assertTrue(main.getFooter().getElements().isEmpty());
	}

	/**
	 * zips the example template with its schemas into a template archive
	 * @return folder/catalog.dta
	 */
	public static File zippedExample(File folder) throws Exception
	{
		// The three files are copied flat into content. Files.copy without REPLACE_EXISTING throws
		// if folder/content already holds one of them, so the folder must be fresh.
		File content = new File(folder, "content"); //$NON-NLS-1$
		content.mkdirs();
		for (String name : new String[] { "catalog.xml", "catalog.xsd", "suppliers.xsd" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			Files.copy(new File(example().getParentFile(), name).toPath(), new File(content, name).toPath());
		}
		File zip = new File(folder, "catalog.dta"); //$NON-NLS-1$
		ZipUtils.archive(content, zip);
		return zip;
	}

	@Test
	public void wrongQueryPathIsReported() throws Exception
	{
		// String.replace changes every occurrence. The message arguments are the bad query path,
		// the data source id and the schema file.
		assertLoadFails(edit("catalog/item", "catalog/items"), //$NON-NLS-1$ //$NON-NLS-2$
				"template.error.query", new String[] { "catalog/items", "catalog", "catalog.xsd" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void missingSchemaEntryIsReported() throws Exception
	{
		// The arguments are the path of the template and the entry name that could not be found.
		File template = edit("value=\"suppliers.xsd\"", "value=\"missing.xsd\""); //$NON-NLS-1$ //$NON-NLS-2$
		assertLoadFails(template, "template.error.entry", new String[] { template.getPath(), "missing.xsd" }); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void unknownAttributeIsReported() throws Exception
	{
		// The arguments are the element's expression as written, with its script: prefix, then the
		// unknown attribute, then the path of the link it was looked up on.
		assertLoadFails(edit("${supplier/city}", "${supplier/town}"), "template.error.attribute", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new String[] { "script:${supplier/id} + ' (' + ${supplier/town} + ')'", "town", "suppliers/supplier" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void templateByURLIsFetchedWithItsCredential() throws Exception
	{
		final List<String> authorizations = new ArrayList<String>();
		final File folder = example().getParentFile();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0); //$NON-NLS-1$
		server.createContext("/", exchange -> { //$NON-NLS-1$
			authorizations.add(exchange.getRequestHeaders().getFirst("Authorization")); //$NON-NLS-1$
			// Any requested path is served from the example folder, so the schema references of
			// the template resolve against this server.
			byte[] body = Files.readAllBytes(new File(folder, exchange.getRequestURI().getPath()).toPath());
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try
		{
			String url = "http://localhost:" + server.getAddress().getPort() + "/catalog.xml"; //$NON-NLS-1$ //$NON-NLS-2$
			Template template = utils.loadTemplate(url, new Credential("user", "secret", null)); //$NON-NLS-1$ //$NON-NLS-2$

			assertEquals("supplier", template.getContent().getElements().get(3).getData().getDeclaration().getName()); //$NON-NLS-1$
			assertTrue(template.getDataset().get(1).getModelSchema().getSchema() instanceof XSDSchema);
			// Three requests: the template and its two schemas. Each one must carry the
			// credential.
			assertEquals(3, authorizations.size());
			String expected = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
			for (String authorization : authorizations)
			{
				assertEquals(expected, authorization);
			}
			String schema = template.getLoader().getEntryPath("catalog.xsd"); //$NON-NLS-1$
			assertTrue(new File(schema).isFile());
			// A fetched schema is read from a local copy outside the example folder, not from the
			// folder the server serves.
			assertFalse(schema.startsWith(folder.getAbsolutePath()));
		}
		finally
		{
			server.stop(0);
		}
	}

	/**
	 * copies the example into a temporary folder with one text replaced
	 */
	private File edit(String text, String replacement) throws Exception
	{
		// Copies into the temporary root without REPLACE_EXISTING, so edit works only once per
		// test.
		File folder = example().getParentFile();
		for (String name : new String[] { "catalog.xsd", "suppliers.xsd" }) //$NON-NLS-1$ //$NON-NLS-2$
		{
			Files.copy(new File(folder, name).toPath(), new File(tmp.getRoot(), name).toPath());
		}
		String content = new String(Files.readAllBytes(example().toPath()), StandardCharsets.UTF_8);
		// Fails here if the example no longer contains the text, rather than later with an
		// unrelated load error.
		assertTrue(content.contains(text));
		File template = new File(tmp.getRoot(), "catalog.xml"); //$NON-NLS-1$
		Files.write(template.toPath(), content.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
		return template;
	}

	private void assertLoadFails(File template, String key, String[] args)
	{
		try
		{
			utils.loadTemplate(template.getPath(), null);
			// The AssertionError from fail() is not an RPEException, so it passes the catch below.
			fail();
		}
		catch (RPEException e)
		{
			String expected = Messages.getInstance().getMessage(key, args);
			assertNotNull(e.getMessage());
			// contains rather than equals: the exception message may wrap the formatted message in
			// more text.
			assertTrue(e.getMessage(), e.getMessage().contains(expected));
		}
	}
}
