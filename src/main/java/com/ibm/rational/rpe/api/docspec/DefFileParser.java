package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.utils.ICU4JUtils;
import com.ibm.rational.rpe.common.utils.RPEException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Parser class for a def file, which contains the datasource configuration for all
 * templates referenced. The def file is assumed here to be correctly formated according
 * to the RPE schema for definition files.
 *
 */
public class DefFileParser {
	/** State of the parser. */
	private enum ParserState {
		/** init state. */
		NONE,
		/** state for reading datasource info. */
		DATASOURCE,
		/** state for reading document specification info. */
		DOCSPEC,
		/** state for reading template info. */
		TEMPLATE
	}

	/**
	 * Datasource configuration class. Represents the configuration of one datasource
	 * inside the def file.
	 */
	private class DataSourceConfiguration {
		/** id of the datasource. */
		private String id = "";
		/** type of the datasource. */
		private String type = "";
		/** map containing all props of the datasource. */
		private Map<String, String> properties = new HashMap<String, String>();

		/**
		 * id and type start as empty strings, so a datasource element that lacks those attributes
		 * still compares without nulls in configureDataSource.
		 */
		String getId() {
			return id;
		}

		void setId(String id) {
			this.id = id;
		}

		String getType() {
			return type;
		}

		void setType(String type) {
			this.type = type;
		}

		Map<String, String> getProperties() {
			return properties;
		}

		/**
		 * A repeated property name replaces the earlier value.
		 */
		void putProperty(String name, String value) {
			properties.put(name, value);
		}
	}

	/** name of the datasource element. */
	private static final String ELEM_DATA_SOURCE = "datasource";
	/** name of the template element. */
	private static final String ELEM_TEMPLATE = "template";
	/** name of the docspec element. */
	private static final String ELEM_DOCSPEC = "docspec";
	/** name of the property element. */
	private static final String ELEM_PROPERTY = "property";
	/** name of the id attribute. */
	private static final String ATTR_ID = "id";
	/** name of the type attribute. */
	private static final String ATTR_TYPE = "type";
	/** name of the name attribute. */
	private static final String ATTR_NAME = "name";

	/** InputFactory to create a stream reader. */
	private XMLInputFactory factory = null;
	/** XMLStreamReader to read and parse the xml file. */
	private XMLStreamReader reader = null;
    /** InputStream to build a XMLStreamReader from. */
	private FileInputStream inputStream = null;
    /** path of the docspec to pass to the archiver. */
	private String docSpecPath = "";

	/** list of all datasource configurations read from the def file. */
	private List<DataSourceConfiguration> dataSources = new ArrayList<DataSourceConfiguration>();
	/** list of all template file paths specified in the def file. */
	private List<String> templates = new ArrayList<String>();

	/**
	 * getter of templates.
	 * @return List of file paths of the templates read from the def file.
	 */
	public List<String> getTemplates() {
		// This list fills only during parse(). Paths appear in document order, and duplicates are
		// kept.
		return templates;
	}

	/**
	 * getter of the docspec.
	 * @return docspec path which was parsed and read.
	 */
	public String getDocSpecPath() {
    	// Empty until parse() meets a docspec element; if there are several, the last one wins.
    	return docSpecPath;
    }

    public void setDocSpecPath(String docSpecPath) {
    	this.docSpecPath = docSpecPath;
    }

	/**
	 * Constructor of the def file parser which initializes the stream reader.
	 * @param filePath specifies the path to the def file to be read from.
	 * @throws RPEException Gets thrown when error occured during parsing.
	 */
	public DefFileParser(String filePath) throws RPEException {
		factory = XMLInputFactory.newInstance();
		// do not resolve external entities
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		try {
			// parse() reads this stream to the end and closes it, so each parser instance reads
			// its file only once.
			inputStream = new FileInputStream(filePath);
			reader = factory.createXMLStreamReader(inputStream);
		} catch (FileNotFoundException e) {
			throw new RPEException(e);
		} catch (XMLStreamException e) {
			throw new RPEException(e);
		}
	}

	/**
	 * Parses the specified def file and saves the results into internal stuctures.
	 * @throws RPEException Gets thrown when error occured during parsing.
	 */
	public void parse() throws RPEException {
		// string value of the read text element
		String text = "";
		// string value of the attribute value of property name
		String curProperty = "";
		// NONE stays at the bottom. Each datasource, template or docspec start pushes one state,
		// and its end tag pops it.
		Stack<ParserState> state = new Stack<ParserState>();
		state.push(ParserState.NONE);

		try {
			// read the xml file token by token and process each token
			while (reader.hasNext()) {
				// Text can arrive as several CHARACTERS events, so it is appended until the next
				// start tag resets it.
				int xmlEvent = reader.next();
				if (xmlEvent == XMLStreamConstants.START_ELEMENT) {
					// reset both strings for a new element
					text = "";
					curProperty = "";
					// do different things depending on the current element token type
					if (reader.getLocalName().equals(ELEM_DATA_SOURCE)) {
						state.push(ParserState.DATASOURCE);
						// when a new datasource tag is found, create a new instance
						// for configuration properties of the datasource
						DataSourceConfiguration dscfg = new DataSourceConfiguration();
						// The configuration is added before its attributes are read, and it stays
						// the last entry, so the property elements that follow attach to it.
						dataSources.add(dscfg);
						// loop through the attributes of the datasource tag to get
						// the type and id needed for identification
						for (int i = 0; i < reader.getAttributeCount(); i++) {
							String attributeName = reader.getAttributeName(i).getLocalPart();
							String attributeValue = reader.getAttributeValue(i);
							if (attributeName.equals(ATTR_TYPE)) {
								dscfg.setType(attributeValue);
							} else if (attributeName.equals(ATTR_ID)) {
								dscfg.setId(attributeValue);
							}
						}
					} else if (reader.getLocalName().equals(ELEM_TEMPLATE)) {
						// The template path is the element's collected text, taken untrimmed when
						// the element closes, so surrounding whitespace stays in it.
						state.push(ParserState.TEMPLATE);
					} else if (reader.getLocalName().equals(ELEM_DOCSPEC)) {
						state.push(ParserState.DOCSPEC);
					} else if (reader.getLocalName().equals(ELEM_PROPERTY)) {
						// loop through the attributes of the property tag to get
						// the name of the property
						for (int i = 0; i < reader.getAttributeCount(); i++) {
							String attributeName = reader.getAttributeName(i).getLocalPart();
							String attributeValue = reader.getAttributeValue(i);
							if (attributeName.equals(ATTR_NAME)) {
								curProperty = attributeValue;
								// save the property name with empty value for now
								if (dataSources.size() > 0) {
									// The name is stored with an empty value first, so a property
									// element with no text still appears. A property that comes
									// before any datasource is dropped.
									dataSources.get(dataSources.size() - 1).putProperty(curProperty, "");
								}
							}
						}
					}
				} else if (xmlEvent == XMLStreamConstants.CHARACTERS) {
					// collect all text within the current element
					text += reader.getText();
				} else if (xmlEvent == XMLStreamConstants.END_ELEMENT) {
					// do different things depending on the current element token type
					if (reader.getLocalName().equals(ELEM_DATA_SOURCE)) {
						state.pop();
					} else if (reader.getLocalName().equals(ELEM_TEMPLATE)) {
						// if a template tag is closed, add the tag's text element (which represents the file path)
						// to the internal template list
						templates.add(text);
						state.pop();
					} else if (reader.getLocalName().equals(ELEM_DOCSPEC)) {
						// save the parsed docspec path
						docSpecPath = text;
						state.pop();
					} else if (reader.getLocalName().equals(ELEM_PROPERTY) && dataSources.size() > 0) {
						// if a property tag is closed, add the tag's name and value
						// to the internal datasource's config
						dataSources.get(dataSources.size() - 1).putProperty(curProperty, text);
					}
				}
			}
			// clean up
			reader.close();
			// Both are closed only after the whole file has been read.
			inputStream.close();
		} catch (XMLStreamException e) {
			throw new RPEException(e);
		} catch (IOException e) {
			throw new RPEException(e);
		}
	}

	/**
	 * Configures the specified datasource based on the name (id) and type to find the matching
	 * parsed datasource configuration properties. Each property of the datasource, except name
	 * and type, is set to the value of the property with the same name in the matching
	 * configuration, if that configuration has one.
	 * If the datasource name and type can not be mapped to a def file configuration,
	 * no modifications are made to the datasource.
	 * @param dataSource datasource to be configured based on a matching parsed datasource configuration.
	 */
	public void configureDataSource(RPEDataSource dataSource) {
		// this variable points to the first datasource configuration with the matching type
		// if one is already found and no exact match (both name id and type) was found yet
		DataSourceConfiguration match = null;
		// retrieve the name of the specified datasource to compare to the parsed datasource configuration
		String dsName = dataSource.getProperty("name").getValue().getRawValue();
		String dsType = dataSource.getProperty("type").getValue().getRawValue();
		for (DataSourceConfiguration dscfg : dataSources) {
			// An exact match compares id and type ignoring case, and the first exact match ends
			// the search. With configs A/dng and B/dng, a datasource named "B" of type "DNG" gets
			// B, while "C" of type "dng" falls back to A.
			if (ICU4JUtils.equalsIgnoreCase(dscfg.getId(), dsName)
					&& ICU4JUtils.equalsIgnoreCase(dscfg.getType(), dsType)) {
				// an exact match is found
				match = dscfg;
				break;
			}
			// The fallback is the first config whose type matches, and a later exact match still
			// replaces it.
			if (match == null && dscfg.getType().equalsIgnoreCase(dsType)) {
				// no match for name and type was found yet, but a match for type was, save it as fallback
				match = dscfg;
			}
		}
		if (match == null) {
			// no match for name and no match for type was found
			return;
		}
		// use match to set the properties
		for (String propName : dataSource.getProperties()) {
			// exlude name and type property from configuration
			if (ICU4JUtils.equalsIgnoreCase("name", propName)
					|| ICU4JUtils.equalsIgnoreCase("type", propName)) {
				// Name and type are never overwritten, so the datasource still identifies the same
				// configuration afterwards.
				continue;
			}
			// get the property of the same name from the matching config
			String parsePropValue = match.getProperties().get(propName);
			// The lookup is a case-sensitive map key, unlike the id and type match: a config
			// property "URL" does not fill a datasource property "url". Properties missing from
			// the config keep their current values.
			if (parsePropValue != null) {
				// set the property value of the datasource to the parsed value
				dataSource.getProperty(propName).setValue(new Value(null, parsePropValue));
			}
		}
	}
}
