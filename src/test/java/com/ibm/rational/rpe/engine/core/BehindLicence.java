package com.ibm.rational.rpe.engine.core;

import com.ibm.rational.rpe.api.docgen.LocalDocumentGenerator;
import com.ibm.rational.rpe.api.docspec.DocumentSpecificationBuilder;
import com.ibm.rational.rpe.api.docspec.RPEDocumentElement;
import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.api.docspec.RPEListener;
import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.api.docspec.RPETemplate;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.URLDataProvider;
import com.ibm.rational.rpe.engine.core.executor.TemplateExecutor;
import com.ibm.rational.rpe.engine.core.executor.ext.UniqueRowProcessor;
import com.ibm.rational.rpe.engine.core.executor.ext.VariableUpdater;
import com.ibm.rational.rpe.engine.output.OutputController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Test helper: publishes a document specification the way RPEEngine.run does
 * once a template has passed the licence check (which the licence-server
 * stand-in always refuses).
 */
public final class BehindLicence
{
	private BehindLicence()
	{
	}

	/**
	 * builds the specification of one template with the configuration's output
	 * of one type only
	 * @param template the template's path
	 * @param uri the URI of the template's first data source
	 * @param type the type of the output kept
	 * @param path the output's path
	 * @param props output property names and values
	 * @return the specification
	 */
	public static RPEDocumentSpecification specification(String template, String uri, String type, File path, String... props)
			throws Exception
	{
		// null asks for the default configuration.
		String config = new LocalDocumentGenerator().getConfigurationPath(null);
		RPEDocumentSpecification spec = new DocumentSpecificationBuilder().create(config, Collections.singletonList(template));
		// Iterates a copy because removeOutput changes the runtime's outputs during the loop.
		for (RPEOutput output : new ArrayList<RPEOutput>(spec.getRuntime().getOutputs()))
		{
			if (!type.equals(output.getProperty("type").getValue().getRawValue())) //$NON-NLS-1$
			{
				spec.getRuntime().removeOutput(output);
				continue;
			}
			set(output, "path", path.getAbsolutePath()); //$NON-NLS-1$
			set(output, props);
		}
		set(spec.getRuntime().getTemplates().get(0).getDataSources().get(0), "URI", uri); //$NON-NLS-1$
		return spec;
	}

	/**
	 * sets property values of a specification element
	 * @param element the output, data source, metadata...
	 * @param props property names and values
	 */
	public static void set(RPEDocumentElement element, String... props)
	{
		// props alternates name and value. An odd count makes props[i + 1] throw
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < props.length; i += 2)
		{
			element.getProperty(props[i]).setValue(new Value(null, props[i + 1]));
		}
	}

	/**
	 * runs every template of the specification into its outputs
	 * @param spec the document specification
	 * @param progress receives the progress messages
	 * @return the output controller, finalized
	 */
	public static OutputController publish(RPEDocumentSpecification spec, final List<String> progress) throws Exception
	{
		return publish(spec, new RPEListener()
		{
			public void progress(String message)
			{
				progress.add(message);
			}
		});
	}

	/**
	 * runs every template of the specification into its outputs
	 * @param spec the document specification
	 * @param listener receives the progress messages
	 * @return the output controller, finalized
	 */
	public static OutputController publish(RPEDocumentSpecification spec, RPEListener listener) throws Exception
	{
		return publish(spec, listener, new ArrayList<TemplateExecutor>());
	}

	/**
	 * runs every template of the specification into its outputs
	 * @param spec the document specification
	 * @param listener receives the progress messages
	 * @param running receives each template's executor before it runs, so that
	 *            a listener may pause or stop it as RPEEngine does
	 * @return the output controller, finalized
	 */
	public static OutputController publish(RPEDocumentSpecification spec, RPEListener listener,
			List<TemplateExecutor> running) throws Exception
	{
		// One provider and one controller are shared by every template. The provider is cleaned up
		// only after all templates have run.
		URLDataProvider provider = new URLDataProvider();
		OutputController controller = new OutputController();
		controller.initializeOutput(spec, provider);
		TemplateExecutor executor = null;
		try
		{
			for (RPETemplate templateSpec : spec.getRuntime().getTemplates())
			{
				// A new executor per template, with its consumers and listener registered before
				// the session is initialized.
				executor = new TemplateExecutor();
				executor.registerElementConsumer(new VariableUpdater());
				executor.registerElementConsumer(new UniqueRowProcessor());
				executor.registerListener(listener);
				executor.setOutputController(controller);
				String path = templateSpec.getProperty("path").getValue().getRawValue(); //$NON-NLS-1$
				executor.initializeSession(spec, templateSpec, new CoreUtils().loadTemplate(path, new Credential()), listener, 0,
						controller.getOutputSession().getValueRendererManager(), provider);
				// Added before execute, so a listener can reach the executor and stop it while
				// execute runs.
				running.add(executor);
				executor.execute();
			}
		}
		catch (Exception e)
		{
			// as RPEEngine.run: the session ends and the output is not finalized
			if (executor != null)
			{
				// executor is the last one created, the one whose load or run threw.
				executor.endSession();
			}
			throw e;
		}
		// Reached only when every template ran without throwing. On failure, neither cleanup nor
		// finalization happens.
		provider.cleanup();
		controller.finalizeOutput();
		return controller;
	}

	/**
	 * @return the absolute path of a resource beside a class
	 */
	public static String resource(Class<?> beside, String name) throws Exception
	{
		// getResource returns null for an unknown name, which makes this throw a
		// NullPointerException.
		return new File(beside.getResource(name).toURI()).getAbsolutePath();
	}

	/**
	 * @return the text of a UTF-8 file
	 */
	public static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * @return the trimmed, non-empty lines of a text
	 */
	public static List<String> lines(String text)
	{
		List<String> result = new ArrayList<String>();
		// Accepts both CRLF and LF endings. Lines that are empty or hold only whitespace are
		// dropped, so "a\r\n\r\n b " gives [a, b].
		for (String line : text.split("\r?\n")) //$NON-NLS-1$
		{
			if (line.trim().length() > 0)
			{
				result.add(line.trim());
			}
		}
		return result;
	}

	/**
	 * @return the XML document of a file
	 */
	public static Document parse(File file) throws Exception
	{
		// Default factory settings, so the parser is not namespace-aware.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	/**
	 * @return the text of each node an XPath expression selects in a document
	 */
	public static List<String> texts(Document doc, String path) throws Exception
	{
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, doc, XPathConstants.NODESET);
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			// getTextContent joins the text of all descendants of the node.
			result.add(nodes.item(i).getTextContent());
		}
		return result;
	}
}
