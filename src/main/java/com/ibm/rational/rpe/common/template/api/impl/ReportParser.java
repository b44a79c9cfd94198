package com.ibm.rational.rpe.common.template.api.impl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import com.ibm.rational.rpe.common.config.RPEConfigConstants;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.CryptoUtils;
import com.ibm.rational.rpe.common.utils.RPEException;

/**
 * Reads a feature file (the configuration, a document specification) into a
 * {@link Feature} tree. The form is the one DocumentSpecificationWriter
 * writes:
 * <ul>
 * <li>the root element gives the root feature, tagged by its <code>tag</code>
 * attribute or else by its name with a capital first letter
 * (<code>&lt;report&gt;</code> gives "Report", <code>&lt;config&gt;</code>
 * gives "Config");</li>
 * <li><code>&lt;feature tag="X" [id="I"]&gt;</code> gives a child feature
 * tagged X, nested to any depth;</li>
 * <li><code>&lt;property name type editable visible required value/&gt;</code>
 * gives a property of the enclosing feature whose value has the
 * <code>value</code> attribute (or else the element's text) as raw value and
 * content; values of type "password" are decrypted.</li>
 * </ul>
 */
public class ReportParser
{
	private static final String ELEM_PROPERTY = "property"; //$NON-NLS-1$
	private static final String ATTR_TAG = "tag"; //$NON-NLS-1$
	private static final String ATTR_ID = "id"; //$NON-NLS-1$
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_TYPE = "type"; //$NON-NLS-1$
	private static final String ATTR_VALUE = "value"; //$NON-NLS-1$
	private static final String ATTR_EDITABLE = "editable"; //$NON-NLS-1$
	private static final String ATTR_VISIBLE = "visible"; //$NON-NLS-1$
	private static final String ATTR_REQUIRED = "required"; //$NON-NLS-1$
	private static final String TYPE_PASSWORD = "password"; //$NON-NLS-1$

	private URI uri = null;
	private RPEConfigConstants.schemaType schema = null;

	/**
	 * sets the file to read and the root it must have
	 * @param uri the file: a URI, or a plain path without scheme
	 * @param schema CONFIG (root "Config"), REPORT (root "Report"), or null to
	 *            accept any root
	 */
	public void initDriver(URI uri, RPEConfigConstants.schemaType schema)
	{
		this.uri = uri;
		this.schema = schema;
	}

	/**
	 * @return the root feature of the file
	 * @throws RPEException when the file cannot be read, is not well formed or
	 *             does not have the root the schema type asks for
	 */
	public Feature parseFeatureFile() throws RPEException
	{
		Feature root = null;
		InputStream in = null;
		try
		{
			in = openStream();
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// DTD support and external entities are off, so the reader takes only what is written
			// in this file, and a DOCTYPE cannot pull in other content.
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			XMLStreamReader reader = factory.createXMLStreamReader(in);
			// Skips the prolog, comments and whitespace to reach the root's start tag, which
			// readFeature expects to be on.
			reader.nextTag();
			root = readFeature(reader);
			reader.close();
		}
		catch (IOException e)
		{
			throw new RPEException(Messages.getInstance().getMessage("common.parser.error.read", //$NON-NLS-1$
					new String[] { uri.toString(), String.valueOf(e.getMessage()) }), e);
		}
		catch (XMLStreamException e)
		{
			throw new RPEException(Messages.getInstance().getMessage("common.parser.error.read", //$NON-NLS-1$
					new String[] { uri.toString(), String.valueOf(e.getMessage()) }), e);
		}
		finally
		{
			// Closing the XMLStreamReader does not close the underlying stream, so the stream is
			// closed here on every path.
			close(in);
		}

		String expected = null;
		if (schema == RPEConfigConstants.schemaType.CONFIG)
		{
			expected = "Config"; //$NON-NLS-1$
		}
		else if (schema == RPEConfigConstants.schemaType.REPORT)
		{
			expected = "Report"; //$NON-NLS-1$
		}
		// The tag comparison is case sensitive. A null schema skips the check.
		if (expected != null && !expected.equals(root.getTag()))
		{
			throw new RPEException(Messages.getInstance().getMessage("common.parser.error.root", //$NON-NLS-1$
					new String[] { uri.toString(), expected, root.getTag() }));
		}
		return root;
	}

	private InputStream openStream() throws IOException
	{
		String scheme = uri.getScheme();
		if (scheme == null)
		{
			return new FileInputStream(uri.getPath());
		}
		// Example: "C:/reports/r.xml" parses with scheme "C", so the whole string is used as the
		// file path.
		if (scheme.length() == 1)
		{
			// a Windows drive letter
			return new FileInputStream(uri.toString());
		}
		return uri.toURL().openStream();
	}

	/**
	 * reads the element the reader is on, up to its end, as a feature
	 */
	private Feature readFeature(XMLStreamReader reader) throws XMLStreamException
	{
		String tag = reader.getAttributeValue(null, ATTR_TAG);
		if (tag == null)
		{
			String name = reader.getLocalName();
			// Only the first character is raised: "report" gives "Report". A well-formed element
			// name is never empty.
			tag = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		}
		Feature feature = new Feature(reader.getAttributeValue(null, ATTR_ID), tag);
		// nextTag gives START_ELEMENT for each child and END_ELEMENT at this element's own end
		// tag, where the loop stops. Non-whitespace text between children makes it throw, so a
		// feature element cannot carry text.
		while (reader.nextTag() == XMLStreamConstants.START_ELEMENT)
		{
			if (ELEM_PROPERTY.equals(reader.getLocalName()))
			{
				feature.addProperty(readProperty(reader));
			}
			else
			{
				feature.addFeature(readFeature(reader));
			}
		}
		return feature;
	}

	/**
	 * reads the property element the reader is on, up to its end
	 */
	private Property readProperty(XMLStreamReader reader) throws XMLStreamException
	{
		String name = reader.getAttributeValue(null, ATTR_NAME);
		String type = reader.getAttributeValue(null, ATTR_TYPE);
		String value = reader.getAttributeValue(null, ATTR_VALUE);
		String editable = reader.getAttributeValue(null, ATTR_EDITABLE);
		String visible = reader.getAttributeValue(null, ATTR_VISIBLE);
		String required = reader.getAttributeValue(null, ATTR_REQUIRED);
		// Attributes must be read before this call: it moves the reader to the end tag. It throws
		// if the property holds a child element. An empty element gives "", so with no value
		// attribute the value is "" rather than null.
		String text = reader.getElementText();
		if (value == null)
		{
			value = text;
		}
		if (TYPE_PASSWORD.equals(type))
		{
			value = CryptoUtils.decrypt(value);
		}

		Property property = new Property(name, type, new Value("", value)); //$NON-NLS-1$
		// An absent flag keeps the Property's own setting. parseBoolean gives true only for "true"
		// in any case.
		if (editable != null)
		{
			property.setEditable(Boolean.parseBoolean(editable));
		}
		if (visible != null)
		{
			property.setVisible(Boolean.parseBoolean(visible));
		}
		if (required != null)
		{
			property.setRequired(Boolean.parseBoolean(required));
		}
		return property;
	}

	private static void close(InputStream in)
	{
		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				// nothing more to do with the file
			}
		}
	}
}
