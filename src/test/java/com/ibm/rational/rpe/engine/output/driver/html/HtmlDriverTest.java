package com.ibm.rational.rpe.engine.output.driver.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.ibm.rational.rpe.engine.core.BehindLicence.parse;
import static com.ibm.rational.rpe.engine.core.BehindLicence.read;
import static com.ibm.rational.rpe.engine.core.BehindLicence.texts;

import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.engine.core.BehindLicence;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The HTML output of a template (report.xml) over XML data (library.xml).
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
		String css = read(new File(out, "doc.css")); //$NON-NLS-1$
		String boldClass = xpath.evaluate("(//p[@class='Lead'])[1]/span[2]/@class", doc); //$NON-NLS-1$
		// The bold class name is generated, so it is read from the document rather than written
		// in. The CSS uses \r\n line breaks.
		assertTrue(css, css.contains("." + boldClass + "\r\n{\r\nfont-weight : bold;")); //$NON-NLS-1$ //$NON-NLS-2$
		// the template style
		assertTrue(css, css.contains(".Lead\r\n{\r\ncolor : #0000FF;")); //$NON-NLS-1$

		// table rows from the data, the last row one merged cell
		assertEquals(Arrays.asList("Name", "Kind", "Cat", "Mammal", "Owl", "Bird", "Animals"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				texts(doc, "(//table)[1]/tr/td")); //$NON-NLS-1$
		// Row 4 is the merged row: one cell spanning both columns.
		assertEquals("2", xpath.evaluate("(//table)[1]/tr[4]/td/@colspan", doc)); //$NON-NLS-1$ //$NON-NLS-2$
		// not(@style) leaves out the TOC list, which is the only ul with a style.
		assertEquals(Arrays.asList("Cat", "Owl", "Oak"), texts(doc, "//ul[not(@style)]/li")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		// the image is copied beside the document
		assertTrue(new File(out, xpath.evaluate("//img/@src", doc)).isFile()); //$NON-NLS-1$
		// the internal link goes to the bookmark
		String bookmark = xpath.evaluate("//a[starts-with(@name, 'plants')]/@name", doc); //$NON-NLS-1$
		assertEquals("#" + bookmark, xpath.evaluate("//a[.='Go to plants']/@href", doc)); //$NON-NLS-1$ //$NON-NLS-2$

		// the TOC lists the headings and links to their anchors
		assertEquals(Arrays.asList("Animals", "Entries", "Plants", "Entries"), texts(doc, "//ul[@style]/li/a/text()")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// The third TOC href is followed to its anchor, which must wrap the Plants h1.
		assertEquals("Plants", xpath.evaluate("//a[@name=substring-after((//ul[@style]/li/a/@href)[3], '#')]/h1", doc)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void numberedHeadingsCountPerLevel() throws Exception
	{
		Document doc = parse(new File(publish("numbered headings", "true"), "doc.html")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(Arrays.asList("1 ", "1.1 ", "2 ", "2.1 "), texts(doc, "//h1/span | //h2/span")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// TOC numbers end in two spaces, heading numbers in one.
		assertEquals(Arrays.asList("1  ", "1.1  ", "2  ", "2.1  "), texts(doc, "//ul[@style]/li/a/span")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	@Test
	public void splitMakesAFilePerPageBreakAndLinksFindTheirFile() throws Exception
	{
		File out = publish("split", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		String main = read(new File(out, "doc.html")); //$NON-NLS-1$
		assertTrue(new File(out, "script.js").isFile() && new File(out, "script.css").isFile()); //$NON-NLS-1$ //$NON-NLS-2$

		// one file per page break (one after each chapter) and the rest
		List<String> files = matches(main, "loadFile\\('([^']*)', null\\);"); //$NON-NLS-1$
		assertEquals(3, files.size());
		assertEquals(Arrays.asList("Animals"), texts(parse(new File(out, files.get(0))), "//h1")); //$NON-NLS-1$ //$NON-NLS-2$
		// a TOC entry loads the file holding its heading
		List<String> toc = matches(main, "loadFile\\('([^']*)', '#3'\\)"); //$NON-NLS-1$
		assertEquals(Arrays.asList("Plants"), texts(parse(new File(out, toc.get(0))), "//a[@name='3']/h1")); //$NON-NLS-1$ //$NON-NLS-2$
		// an internal link loads the file holding its bookmark
		String links = read(new File(out, "links.js")); //$NON-NLS-1$
		Document last = parse(new File(out, files.get(2)));
		// The link's href holds the bookmark id as its first double-quoted string.
		String id = matches(xpath.evaluate("//a[.='Go to plants']/@href", last), "\"([^\"]*)\"").get(0); //$NON-NLS-1$ //$NON-NLS-2$
		// links.js maps that id to a file, which must be the one the TOC loads for Plants.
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
		// newFolder("out") throws if the folder exists, so each test may publish only once.
		File out = tmp.newFolder("out"); //$NON-NLS-1$
		RPEDocumentSpecification spec = BehindLicence.specification(BehindLicence.resource(getClass(), "report.xml"), //$NON-NLS-1$
				BehindLicence.resource(getClass(), "library.xml"), "Html", new File(out, "doc.html"), props); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(BehindLicence.publish(spec, new ArrayList<String>()).isSuccess());
		return out;
	}

	private static List<String> matches(String text, String regex)
	{
		List<String> result = new ArrayList<String>();
		Matcher m = Pattern.compile(regex).matcher(text);
		while (m.find())
		{
			// Only the first group is kept, so every regex passed in needs one.
			result.add(m.group(1));
		}
		return result;
	}
}
