package com.ibm.rational.rpe.engine.output.driver.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.rational.rpe.api.docgen.LocalDocumentGenerator;
import com.ibm.rational.rpe.api.docspec.DocumentSpecificationBuilder;
import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.api.docspec.RPEListener;
import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.api.docspec.RPETemplate;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.URLDataProvider;
import com.ibm.rational.rpe.engine.core.CoreUtils;
import com.ibm.rational.rpe.engine.core.executor.TemplateExecutor;
import com.ibm.rational.rpe.engine.output.OutputController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * J13: the HTML output of a template (report.xml) over XML data (library.xml).
 */
public class HtmlDriverTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final XPath xpath = XPathFactory.newInstance().newXPath();

	@Test
	public void htmlAndCssMatchTheData() throws Exception
	{
		File out = publish();
		Document doc = parse(new File(out, "doc.html")); //$NON-NLS-1$

		assertEquals(Arrays.asList("Animals", "Plants"), texts(doc, "//h1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(Arrays.asList("Entries", "Entries"), texts(doc, "//h2")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// paragraph with bold text and a link
		assertEquals(Arrays.asList("Lead: ", "Animals move.", "more"), texts(doc, "(//p[@class='Lead'])[1]/*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals("https://example.org/plants", xpath.evaluate("(//p[@class='Lead'])[2]/a/@href", doc)); //$NON-NLS-1$ //$NON-NLS-2$
		String css = new String(Files.readAllBytes(new File(out, "doc.css").toPath()), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		String boldClass = xpath.evaluate("(//p[@class='Lead'])[1]/span[2]/@class", doc); //$NON-NLS-1$
		assertTrue(css, css.contains("." + boldClass + "\r\n{\r\nfont-weight : bold;")); //$NON-NLS-1$ //$NON-NLS-2$
		// the template style
		assertTrue(css, css.contains(".Lead\r\n{\r\ncolor : #0000FF;")); //$NON-NLS-1$

		// table rows from the data, the last row one merged cell
		assertEquals(Arrays.asList("Name", "Kind", "Cat", "Mammal", "Owl", "Bird", "Animals"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				texts(doc, "(//table)[1]/tr/td")); //$NON-NLS-1$
		assertEquals("2", xpath.evaluate("(//table)[1]/tr[4]/td/@colspan", doc)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList("Cat", "Owl", "Oak"), texts(doc, "//ul[not(@style)]/li")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		// the image is copied beside the document
		assertTrue(new File(out, xpath.evaluate("//img/@src", doc)).isFile()); //$NON-NLS-1$
		// the internal link goes to the bookmark
		String bookmark = xpath.evaluate("//a[starts-with(@name, 'plants')]/@name", doc); //$NON-NLS-1$
		assertEquals("#" + bookmark, xpath.evaluate("//a[.='Go to plants']/@href", doc)); //$NON-NLS-1$ //$NON-NLS-2$

		// the TOC lists the headings and links to their anchors
		assertEquals(Arrays.asList("Animals", "Entries", "Plants", "Entries"), texts(doc, "//ul[@style]/li/a/text()")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertEquals("Plants", xpath.evaluate("//a[@name=substring-after((//ul[@style]/li/a/@href)[3], '#')]/h1", doc)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void numberedHeadingsCountPerLevel() throws Exception
	{
		Document doc = parse(new File(publish("numbered headings", "true"), "doc.html")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(Arrays.asList("1 ", "1.1 ", "2 ", "2.1 "), texts(doc, "//h1/span | //h2/span")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertEquals(Arrays.asList("1  ", "1.1  ", "2  ", "2.1  "), texts(doc, "//ul[@style]/li/a/span")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	@Test
	public void splitMakesAFilePerPageBreakAndLinksFindTheirFile() throws Exception
	{
		File out = publish("split", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		String main = new String(Files.readAllBytes(new File(out, "doc.html").toPath()), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(new File(out, "script.js").isFile() && new File(out, "script.css").isFile()); //$NON-NLS-1$ //$NON-NLS-2$

		// one file per page break (one after each chapter) and the rest
		List<String> files = matches(main, "loadFile\\('([^']*)', null\\);"); //$NON-NLS-1$
		assertEquals(3, files.size());
		assertEquals(Arrays.asList("Animals"), texts(parse(new File(out, files.get(0))), "//h1")); //$NON-NLS-1$ //$NON-NLS-2$
		// a TOC entry loads the file holding its heading
		List<String> toc = matches(main, "loadFile\\('([^']*)', '#3'\\)"); //$NON-NLS-1$
		assertEquals(Arrays.asList("Plants"), texts(parse(new File(out, toc.get(0))), "//a[@name='3']/h1")); //$NON-NLS-1$ //$NON-NLS-2$
		// an internal link loads the file holding its bookmark
		String links = new String(Files.readAllBytes(new File(out, "links.js").toPath()), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		Document last = parse(new File(out, files.get(2)));
		String id = matches(xpath.evaluate("//a[.='Go to plants']/@href", last), "\"([^\"]*)\"").get(0); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(toc, matches(links, "\"" + id + "\":\"([^\"]*)\"")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * publishes report.xml over library.xml into an Html output as
	 * RPEEngine.run does behind the licence check
	 * @param props output property names and values
	 * @return the output folder
	 */
	private File publish(String... props) throws Exception
	{
		File dir = new File(getClass().getResource("report.xml").toURI()).getParentFile(); //$NON-NLS-1$
		String template = new File(dir, "report.xml").getAbsolutePath(); //$NON-NLS-1$
		File out = tmp.newFolder("out"); //$NON-NLS-1$
		String config = new LocalDocumentGenerator().getConfigurationPath(null);
		RPEDocumentSpecification spec = new DocumentSpecificationBuilder().create(config, Collections.singletonList(template));
		for (RPEOutput output : new ArrayList<RPEOutput>(spec.getRuntime().getOutputs()))
		{
			if (!"Html".equals(output.getProperty("type").getValue().getRawValue())) //$NON-NLS-1$ //$NON-NLS-2$
			{
				spec.getRuntime().removeOutput(output);
				continue;
			}
			output.getProperty("path").setValue(new Value(null, new File(out, "doc.html").getAbsolutePath())); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < props.length; i += 2)
			{
				output.getProperty(props[i]).setValue(new Value(null, props[i + 1]));
			}
		}
		RPETemplate templateSpec = spec.getRuntime().getTemplates().get(0);
		templateSpec.getDataSources().get(0).getProperty("URI").setValue( //$NON-NLS-1$
				new Value(null, new File(dir, "library.xml").getAbsolutePath())); //$NON-NLS-1$

		RPEListener listener = new RPEListener()
		{
			public void progress(String message)
			{
			}
		};
		URLDataProvider provider = new URLDataProvider();
		OutputController controller = new OutputController();
		controller.initializeOutput(spec, provider);
		TemplateExecutor executor = new TemplateExecutor();
		executor.registerListener(listener);
		executor.setOutputController(controller);
		executor.initializeSession(spec, templateSpec, new CoreUtils().loadTemplate(template, new Credential()), listener, 0,
				controller.getOutputSession().getValueRendererManager(), provider);
		executor.execute();
		provider.cleanup();
		controller.finalizeOutput();
		assertTrue(controller.isSuccess());
		return out;
	}

	private static Document parse(File file) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	private List<String> texts(Document doc, String path) throws Exception
	{
		NodeList nodes = (NodeList) xpath.evaluate(path, doc, XPathConstants.NODESET);
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			result.add(nodes.item(i).getTextContent());
		}
		return result;
	}

	private static List<String> matches(String text, String regex)
	{
		List<String> result = new ArrayList<String>();
		Matcher m = Pattern.compile(regex).matcher(text);
		while (m.find())
		{
			result.add(m.group(1));
		}
		return result;
	}
}
