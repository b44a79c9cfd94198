package com.ibm.rational.rpe.common.template.api.impl;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.dataset.ModelSchema;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.api.TemplateException;
import com.ibm.rational.rpe.common.template.api.TemplateLoader;
import com.ibm.rational.rpe.common.template.model.DataLink;
import com.ibm.rational.rpe.common.template.model.Element;
import com.ibm.rational.rpe.common.template.model.Filter;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.MasterPage;
import com.ibm.rational.rpe.common.template.model.Sort;
import com.ibm.rational.rpe.common.template.model.SortClause;
import com.ibm.rational.rpe.common.template.model.Style;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.template.model.TemplateVariable;
import com.ibm.rational.rpe.common.template.model.VariableAssignment;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.FeatureUtils;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.URLDataProvider;
import com.ibm.rational.rpe.common.utils.XSDSchemaAccessImpl;
import com.ibm.rational.rpe.common.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.util.XSDResourceFactoryImpl;
import org.eclipse.xsd.util.XSDResourceImpl;

/**
 * Loads a template written as a feature file (root <code>&lt;template&gt;</code>,
 * read by {@link ReportParser}). Its entries (schemas, images, style files)
 * are paths relative to the template file. A template given by an http(s) URL
 * is first fetched with its credential into the work directory, and so are
 * its entries when they are asked for. A template may also be a zip archive
 * (known by its content, whatever its name) holding the template as its only
 * <code>.xml</code> file at the root and its entries at their relative paths:
 * it is extracted into the work directory. The file format is described in
 * the README ("Template format").
 */
public class XMLTemplateLoader implements TemplateLoader
{
	private static final String ROOT = "Template"; //$NON-NLS-1$
	private static final String FORMAT = "format"; //$NON-NLS-1$
	private static final String DATA = "data"; //$NON-NLS-1$
	private static final String ASSIGN = "assign"; //$NON-NLS-1$

	private Credential credential = null;
	private URLDataProvider provider = new URLDataProvider();
	private String templatePath = null;
	private String workDir = null;
	private String localPath = null;
	private String baseURL = null;

	private Map<String, DataSource> sources = new HashMap<String, DataSource>();
	private Map<String, DataLink> links = new HashMap<String, DataLink>();
	private ExpressionParser parser = new ExpressionParser(links);
	private int elementCount = 0;

	/**
	 * @param credential the credential for a template given by URL, may be null
	 */
	public XMLTemplateLoader(Credential credential)
	{
		this.credential = credential;
	}

	public void init(String templatePath, String workDir) throws TemplateException
	{
		this.templatePath = templatePath;
		this.workDir = workDir;
		try
		{
			if (isRemote(templatePath))
			{
				baseURL = templatePath;
				String name = new URL(templatePath).getPath();
				localPath = fetch(templatePath, name.substring(name.lastIndexOf('/') + 1));
			}
			else
			{
				localPath = provider.cacheResource(templatePath, credential);
			}
			if (isArchive(new File(localPath)))
			{
				localPath = extract(new File(localPath));
				// After extraction, entries come from the extracted folder and are no longer
				// downloaded from the template's server.
				baseURL = null;
			}
		}
		catch (IOException e)
		{
			throw readError(e);
		}
		catch (RPEException e)
		{
			throw readError(e);
		}
	}

	public Template loadTemplate() throws TemplateException
	{
		Feature root = null;
		try
		{
			ReportParser reportParser = new ReportParser();
			reportParser.initDriver(new File(localPath).toURI(), null);
			root = reportParser.parseFeatureFile();
		}
		catch (RPEException e)
		{
			throw readError(e);
		}
		// ReportParser is given no schema type, so the "Template" root, from a <template> element,
		// is checked here.
		if (!ROOT.equals(root.getTag()))
		{
			throw new TemplateException(Messages.getInstance().getMessage("template.error.root", //$NON-NLS-1$
					new String[] { templatePath, root.getTag() }));
		}

		Template template = new Template(this);
		for (Feature metadata : FeatureUtils.findFeatures(root, "Template->Metadata")) //$NON-NLS-1$
		{
			template.setMetadata(metadata);
		}
		// Sources are read before content, because readDataLink looks them up by name. A repeated
		// name replaces the map entry, but both sources stay in the dataset.
		for (Feature source : FeatureUtils.findFeatures(root, "Template->Data sources->Source")) //$NON-NLS-1$
		{
			DataSource dataSource = readDataSource(source);
			sources.put(dataSource.getDataSourceID(), dataSource);
			template.getDataset().add(dataSource);
		}
		for (Feature variable : FeatureUtils.findFeatures(root, "Template->Variables->Variable")) //$NON-NLS-1$
		{
			template.getVariables().add(readVariable(variable));
		}
		for (Feature style : FeatureUtils.findFeatures(root, "Template->Styles->Style")) //$NON-NLS-1$
		{
			FormatInfo format = new FormatInfo();
			readFormats(style, format);
			template.getStyles().add(new Style(getRequired(style, "name"), format)); //$NON-NLS-1$
		}
		for (Feature content : FeatureUtils.findFeatures(root, "Template->Content")) //$NON-NLS-1$
		{
			readElements(content, template.getContent());
		}
		for (Feature page : FeatureUtils.findFeatures(root, "Template->Master pages->Master page")) //$NON-NLS-1$
		{
			template.getMasterPages().add(readMasterPage(page));
		}
		return template;
	}

	public String getEntryPath(String entry) throws TemplateException
	{
		File file = new File(entry);
		if (!file.isAbsolute())
		{
			// A local or extracted template resolves entries against its own folder. A remote one
			// resolves them against the work directory, where fetch stores them under the same
			// relative path.
			file = new File(baseURL == null ? new File(localPath).getAbsoluteFile().getParentFile() : new File(workDir), entry);
		}
		// A remote entry is downloaded only when it is not already in the work directory, so later
		// requests reuse the file.
		if (baseURL != null && !file.isFile())
		{
			try
			{
				URL base = new URL(baseURL);
				URL url = new URL(base, entry);
				if (!sameOrigin(base, url))
				{
					throw entryError(entry, null);
				}
				fetch(url.toString(), entry);
			}
			catch (IOException e)
			{
				throw entryError(entry, e);
			}
			catch (RPEException e)
			{
				throw entryError(entry, e);
			}
		}
		if (!file.isFile())
		{
			throw entryError(entry, null);
		}
		return file.getAbsolutePath();
	}

	/**
	 * @return false: templates are not signed
	 */
	public boolean isSigned()
	{
		return false;
	}

	private static boolean isRemote(String path)
	{
		return path.regionMatches(true, 0, "http://", 0, 7) || path.regionMatches(true, 0, "https://", 0, 8); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return whether two URLs have the same protocol, host and port
	 */
	private static boolean sameOrigin(URL a, URL b)
	{
		int portA = a.getPort() == -1 ? a.getDefaultPort() : a.getPort();
		int portB = b.getPort() == -1 ? b.getDefaultPort() : b.getPort();
		return a.getProtocol().equalsIgnoreCase(b.getProtocol()) && a.getHost().equalsIgnoreCase(b.getHost()) && portA == portB;
	}

	/**
	 * downloads a URL with the credential into a file of the work directory
	 * @return the path of the file
	 */
	private String fetch(String url, String entry) throws IOException, RPEException
	{
		File file = new File(workDir, entry);
		// Canonical paths are compared, so an entry such as "../../x.xsd" that would land outside
		// the work directory is refused.
		if (!file.getCanonicalFile().toPath().startsWith(new File(workDir).getCanonicalFile().toPath()))
		{
			throw new IOException(entry);
		}
		// Creates the subfolders of entries such as "schemas/a.xsd".
		file.getParentFile().mkdirs();
		InputStream in = provider.openDataStream(url, credential);
		try
		{
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		finally
		{
			in.close();
		}
		return file.getAbsolutePath();
	}

	/**
	 * extracts a template archive into a new folder of the work directory
	 * @return the path of the template, the only .xml file at the root of the archive
	 */
	private String extract(File zip) throws IOException, RPEException, TemplateException
	{
		File dir = new File(workDir);
		dir.mkdirs();
		// Each archive gets a fresh folder, so two extractions never mix their files.
		dir = Files.createTempDirectory(dir.toPath(), "template").toFile(); //$NON-NLS-1$
		ZipUtils.unpack(zip, dir);
		File template = null;
		int count = 0;
		// Only the top level of the extracted folder is searched, matching ".xml" in any case;
		// .xml files in subfolders count as entries. Zero or several matches are an error.
		for (File file : dir.listFiles())
		{
			if (file.isFile() && file.getName().toLowerCase().endsWith(".xml")) //$NON-NLS-1$
			{
				template = file;
				count++;
			}
		}
		if (count != 1)
		{
			throw new TemplateException(Messages.getInstance().getMessage("template.error.archive", //$NON-NLS-1$
					new String[] { templatePath, String.valueOf(count) }));
		}
		return template.getAbsolutePath();
	}

	/**
	 * @return whether a file is a zip archive, by its first bytes
	 */
	private static boolean isArchive(File file) throws IOException
	{
		byte[] head = new byte[4];
		try (InputStream in = Files.newInputStream(file.toPath()))
		{
			// A zip local file header starts with "PK" 3 4. A file shorter than 4 bytes is not an
			// archive.
			return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
		}
	}

	private TemplateException readError(Exception e)
	{
		return new TemplateException(Messages.getInstance().getMessage("template.error.read", //$NON-NLS-1$
				new String[] { templatePath, e.getMessage() }), e);
	}

	private TemplateException entryError(String entry, Exception e)
	{
		return new TemplateException(Messages.getInstance().getMessage("template.error.entry", //$NON-NLS-1$
				new String[] { templatePath, entry }), e);
	}

	private static String getProperty(Feature feature, String name, String defaultValue)
	{
		Property property = PropertyUtils.findProperty(feature, name);
		if (property == null || property.getValue() == null || property.getValue().getRawValue() == null)
		{
			return defaultValue;
		}
		return property.getValue().getRawValue();
	}

	private String getRequired(Feature feature, String name) throws TemplateException
	{
		// An absent property, a null raw value and "" are all treated as missing.
		String value = getProperty(feature, name, ""); //$NON-NLS-1$
		if (value.length() == 0)
		{
			throw new TemplateException(Messages.getInstance().getMessage("template.error.missing", //$NON-NLS-1$
					new String[] { feature.getTag(), templatePath, name }));
		}
		return value;
	}

	private DataSource readDataSource(Feature feature) throws TemplateException
	{
		String name = getRequired(feature, "name"); //$NON-NLS-1$
		String entry = getRequired(feature, "schema"); //$NON-NLS-1$
		String type = getRequired(feature, "type"); //$NON-NLS-1$
		String schemaPath = getEntryPath(entry);
		XSDSchema schema = null;
		try
		{
			ResourceSet resourceSet = new ResourceSetImpl();
			// "*" maps every extension to the XSD factory, so a schema file does not need an .xsd
			// name.
			resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XSDResourceFactoryImpl()); //$NON-NLS-1$
			Resource resource = resourceSet.getResource(URI.createFileURI(schemaPath), true);
			// Load errors leave schema null, which is reported below with an empty detail.
			if (resource.getErrors().isEmpty())
			{
				schema = ((XSDResourceImpl) resource).getSchema();
			}
		}
		catch (RuntimeException e)
		{
			throw new TemplateException(Messages.getInstance().getMessage("template.error.schema", //$NON-NLS-1$
					new String[] { entry, name, String.valueOf(e.getMessage()) }), e);
		}
		if (schema == null)
		{
			throw new TemplateException(Messages.getInstance().getMessage("template.error.schema", //$NON-NLS-1$
					new String[] { entry, name, "" })); //$NON-NLS-1$
		}
		DataSource dataSource = new DataSource();
		dataSource.setDataSourceID(name);
		dataSource.setDescription(getProperty(feature, "description", "")); //$NON-NLS-1$ //$NON-NLS-2$
		dataSource.setModelSchema(new ModelSchema(type, entry, schema));
		return dataSource;
	}

	private TemplateVariable readVariable(Feature feature) throws TemplateException
	{
		TemplateVariable variable = new TemplateVariable();
		variable.setName(getRequired(feature, "name")); //$NON-NLS-1$
		variable.setDefaultValue(new Value("", getProperty(feature, "value", ""))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Feature definition = new Feature(null, feature.getTag());
		for (Property property : feature.getProperties())
		{
			if (!"value".equals(property.getName())) //$NON-NLS-1$
			{
				definition.addProperty(property);
			}
		}
		// A variable without an access property is treated as "external". Its "value" property is
		// left out of the definition and kept as the default value.
		if (PropertyUtils.findProperty(definition, "access") == null) //$NON-NLS-1$
		{
			definition.addProperty(new Property("access", new Value(null, "external"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		variable.setDefinition(definition);
		return variable;
	}

	private MasterPage readMasterPage(Feature feature) throws TemplateException
	{
		FormatInfo layout = new FormatInfo();
		Element header = null;
		Element footer = null;
		for (Feature child : feature.getFeatures())
		{
			if (FORMAT.equals(child.getTag()))
			{
				layout.addFeature(readFormat(child));
			}
			else if ("header".equals(child.getTag())) //$NON-NLS-1$
			{
				header = readElement(child, null);
			}
			else if ("footer".equals(child.getTag())) //$NON-NLS-1$
			{
				footer = readElement(child, null);
			}
		}
		// A missing header or footer gets an empty one with a generated id. Only "true", case
		// sensitive, makes the page the default.
		return new MasterPage(getRequired(feature, "name"), "true".equals(getProperty(feature, "default", "")), layout, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				header == null ? new Element(nextId(), "header", null) : header, //$NON-NLS-1$
				footer == null ? new Element(nextId(), "footer", null) : footer); //$NON-NLS-1$
	}

	private String nextId()
	{
		elementCount++;
		// Gives "_1", "_2", and so on: one counter per loader, shared by all elements without an
		// id.
		return "_" + elementCount; //$NON-NLS-1$
	}

	/**
	 * reads the child features of a feature that are elements
	 */
	private void readElements(Feature feature, Element parent) throws TemplateException
	{
		for (Feature child : feature.getFeatures())
		{
			String tag = child.getTag();
			// format, data and assign children configure their element. Every other tag becomes a
			// child element.
			if (!FORMAT.equals(tag) && !DATA.equals(tag) && !ASSIGN.equals(tag))
			{
				readElement(child, parent);
			}
		}
	}

	private Element readElement(Feature feature, Element parent) throws TemplateException
	{
		Element element = new Element(feature.getId() != null ? feature.getId() : nextId(), feature.getTag(), parent);
		// Data links are read before condition and content are parsed, so the element's own handle
		// is already in links when its expressions and its children are read. A context handle
		// must belong to a link read earlier in the file.
		for (Feature data : feature.getFeatures())
		{
			if (DATA.equals(data.getTag()))
			{
				element.setData(readDataLink(data));
				element.setRecursiveLevel(getProperty(data, "recursive level", "0")); //$NON-NLS-1$ //$NON-NLS-2$
				element.setRecursiveSegments(getProperty(data, "recursive segments", "0")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		element.setCondition(parser.parse(getProperty(feature, "condition", null))); //$NON-NLS-1$
		element.setContent(parser.parse(getProperty(feature, "content", null))); //$NON-NLS-1$
		for (Feature child : feature.getFeatures())
		{
			if (FORMAT.equals(child.getTag()))
			{
				element.getFormatInfo().addFeature(readFormat(child));
			}
			else if (ASSIGN.equals(child.getTag()))
			{
				element.getAssignments().addAssignment(new VariableAssignment(getRequired(child, "variable"), //$NON-NLS-1$
						parser.parse(getProperty(child, "value", "")))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		readElements(feature, element);
		return element;
	}

	/**
	 * adds copies of the child features of a feature to a format, with their
	 * expression properties parsed
	 */
	private void readFormats(Feature feature, FormatInfo format) throws TemplateException
	{
		for (Feature child : feature.getFeatures())
		{
			format.addFeature(readFormat(child));
		}
	}

	private Feature readFormat(Feature feature) throws TemplateException
	{
		Feature copy = new Feature(feature.getId(), feature.getTag());
		for (Property property : feature.getProperties())
		{
			Property copyProperty = property.copyProperty();
			// Only properties typed "expression" get parsed content. The copy keeps the raw text.
			if ("expression".equals(property.getType()) && property.getValue() != null) //$NON-NLS-1$
			{
				copyProperty.getValue().setContent(parser.parse(property.getValue().getRawValue()));
			}
			copy.addProperty(copyProperty);
		}
		for (Feature child : feature.getFeatures())
		{
			copy.addFeature(readFormat(child));
		}
		return copy;
	}

	private DataLink readDataLink(Feature feature) throws TemplateException
	{
		String query = getRequired(feature, "query"); //$NON-NLS-1$
		DataLink context = null;
		String contextHandle = getProperty(feature, "context", null); //$NON-NLS-1$
		if (contextHandle != null)
		{
			context = links.get(contextHandle);
			if (context == null)
			{
				throw new TemplateException(Messages.getInstance().getMessage("template.error.handle", //$NON-NLS-1$
						new String[] { query, contextHandle }));
			}
		}
		String sourceName = getProperty(feature, "source", null); //$NON-NLS-1$
		// An explicit source wins; otherwise the link takes its context's source. Having neither
		// is an error.
		DataSource source = sourceName != null ? sources.get(sourceName) : context != null ? context.getSource() : null;
		if (source == null)
		{
			throw new TemplateException(Messages.getInstance().getMessage("template.error.source", //$NON-NLS-1$
					new String[] { query, templatePath, String.valueOf(sourceName) }));
		}
		// The default handle is the last segment of the query: "a/b/c" gives "c". Handles must be
		// unique, so two queries ending alike need an explicit handle.
		String handle = getProperty(feature, "handle", query.substring(query.lastIndexOf('/') + 1)); //$NON-NLS-1$
		if (links.containsKey(handle))
		{
			throw new TemplateException(Messages.getInstance().getMessage("template.error.duplicate", //$NON-NLS-1$
					new String[] { templatePath, handle }));
		}

		DataLink link = new DataLink(handle, source, query, context);
		XSDElementDeclaration declaration = new XSDSchemaAccessImpl(source.getModelSchema().getSchema())
				.getElementDecl(link.getAbsoluteQName());
		if (declaration == null)
		{
			throw new TemplateException(Messages.getInstance().getMessage("template.error.query", //$NON-NLS-1$
					new String[] { link.getAbsoluteQName(), source.getDataSourceID(), source.getModelSchema().getURI() }));
		}
		link.setDeclaration(declaration);
		// The link is registered only after its query is found in the schema.
		links.put(handle, link);

		link.setFilter(new Filter(parser.parse(getProperty(feature, "filter", null)), //$NON-NLS-1$
				getProperty(feature, "native filter", null))); //$NON-NLS-1$
		List<SortClause> clauses = new ArrayList<SortClause>();
		// Example: "name desc, date" gives name descending and date ascending. An empty sort
		// yields one empty clause, which is skipped. Any second word other than "desc" means
		// ascending, and further words are ignored.
		for (String clause : getProperty(feature, "sort", "").split(",")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			String[] words = clause.trim().split("\\s+"); //$NON-NLS-1$
			if (words[0].length() != 0)
			{
				SortClause.Direction direction = words.length > 1 && words[1].equalsIgnoreCase("desc") //$NON-NLS-1$
						? SortClause.Direction.SORT_DESC : SortClause.Direction.SORT_ASC;
				clauses.add(new SortClause(parser.makeDataExpression(handle, words[0], clause.trim()), direction));
			}
		}
		link.setSort(new Sort(clauses, getProperty(feature, "native sort", null))); //$NON-NLS-1$
		link.setLimit(NumberUtils.parseInt(getProperty(feature, "limit", "0"), 0)); //$NON-NLS-1$ //$NON-NLS-2$
		return link;
	}
}
