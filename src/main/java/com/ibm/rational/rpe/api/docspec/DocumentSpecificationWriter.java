/*
 * Serializes a document specification tree to an XML file by acting as a visitor: the tree's
 * accept methods call paired begin and end hooks, and the hooks that write open or close elements
 * on one shared StAX writer. beginVisitDocumentSpecification must run first, because it opens the
 * file, creates the writer and opens the root report element that every later hook writes into;
 * endVisitDocumentSpecification finishes the document and closes both. Each writing begin hook
 * opens a feature element whose tag attribute names the node kind, and its matching end hook
 * closes it. The Variable, DataSource, Log, Metadata, Output and Template hooks also emit one
 * property element per property through writeProperty. The input, output, driver, validator,
 * renderer, configurator and config-metadata hooks write nothing.
 */
package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitor;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.utils.CryptoUtils;
import com.ibm.rational.rpe.common.utils.RPEException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * All hooks share the xtw and fos fields set up by beginVisitDocumentSpecification, so they depend
 * on being called within one traversal, in the order the tree's accept methods call them.
 */
class DocumentSpecificationWriter implements DocumentSpecificationVisitor { //NOSONAR

	private static final String XML_VERSION = "1.0"; //$NON-NLS-1$

    /**
     * Created once per writer instance; it builds the stream writer when the document visit
     * begins.
     */
    private XMLOutputFactory xof = XMLOutputFactory.newInstance(); 
    /**
     * Null until beginVisitDocumentSpecification runs, so any writing hook called before that
     * fails with a NullPointerException.
     */
    private XMLStreamWriter xtw = null;

    /**
     * Kept as a field because XMLStreamWriter.close does not close the underlying stream, so
     * endVisitDocumentSpecification must close it separately.
     */
    private FileOutputStream fos = null;

    /**
     * The output configurator hooks write nothing.
     */
    @Override
    public void beginVisitOutputConfigurator(RPEOutputConfigurator altairOutputConfigurator)
    		throws RPEException { //NOSONAR
    }
    
    @Override
    public void endVisitOutputConfigurator(RPEOutputConfigurator altairOutputConfigurator)
    		throws RPEException { //NOSONAR
    }
    
	/**
	 * Parsed as a URI string, not a plain path: File(URI) accepts only an absolute URI with the
	 * file scheme.
	 */
	private String fileName = null;
	
    /**
     * Only stores the target; nothing is opened until the document visit begins.
     */
    public DocumentSpecificationWriter(String fileName) {
    	this.fileName = fileName;
    }
	
    /**
     * Opens a Variable feature and writes each property in list order, skipping any name whose
     * lookup returns null. The element stays open until endVisitVariable, so the two calls must
     * come in pairs or the nesting of everything after them shifts.
     */
    @Override
	public void beginVisitVariable(RPEVariable variable) throws RPEException {
	    try {
			xtw.writeStartElement("feature"); //$NON-NLS-1$
		    xtw.writeAttribute("tag", "Variable"); //$NON-NLS-1$ //$NON-NLS-2$

			for (String variableProp : variable.getProperties()) {
				Property prop = variable.getProperty(variableProp);
				if (prop != null) {
					writeProperty(xtw, prop);
				}
			}
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	/**
	 * Same shape as beginVisitVariable with the tag Source; as in every hook here, XML errors are
	 * wrapped in RPEException.
	 */
	@Override
	public void beginVisitDataSource(RPEDataSource dataSource) throws RPEException {
	    try {
			xtw.writeStartElement("feature"); //$NON-NLS-1$
		    xtw.writeAttribute("tag", "Source"); //$NON-NLS-1$ //$NON-NLS-2$
	
			for (String sourceProp : dataSource.getProperties()) {
				Property prop = dataSource.getProperty(sourceProp);
				if (prop != null) {
					writeProperty(xtw, prop);
				}
			}
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	/**
	 * Opens the output file, creates a UTF-8 stream writer on it, writes the XML declaration and
	 * opens the root report element. URI syntax, file and XML failures each become an
	 * RPEException. A URI that is not absolute or not file-scheme makes File(URI) throw
	 * IllegalArgumentException instead.
	 */
	@Override
	public void beginVisitDocumentSpecification(RPEDocumentSpecification docSpec) throws RPEException {
		try {
	    	URI uri = new URI(fileName);
	    	fos = new FileOutputStream(new File(uri));
			xtw = xof.createXMLStreamWriter(fos, "UTF-8");  //$NON-NLS-1$
		    xtw.writeStartDocument(XML_VERSION);
		    xtw.writeStartElement("report");  //$NON-NLS-1$
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		} catch (IOException e) {
			throw new RPEException (e);
		} catch (URISyntaxException e) {
			throw new RPEException (e);
		}
	}

	/**
	 * This overload takes an RPELogging and writes a Destination feature with its properties. The
	 * no-argument beginVisitLog writes a property-less Log feature.
	 */
	@Override
	public void beginVisitLog(RPELogging log) throws RPEException {
		try {
			xtw.writeStartElement("feature"); //$NON-NLS-1$
		    xtw.writeAttribute("tag", "Destination"); //$NON-NLS-1$ //$NON-NLS-2$

		    for (String propName : log.getProperties()) {
		    	Property prop = log.getProperty(propName);
		    	writeProperty(xtw, prop);
		    }
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	/**
	 * Opens a Metadata feature holding every property of the element. RPEConfigMetadata never
	 * reaches this hook, because its accept calls the config-metadata hooks instead.
	 */
	@Override
	public void beginVisitMetadata(RPEMetadata metadata) throws RPEException {
		try {
			xtw.writeStartElement("feature"); //$NON-NLS-1$
		    xtw.writeAttribute("tag", "Metadata"); //$NON-NLS-1$ //$NON-NLS-2$
	
		    for (String propName : metadata.getProperties()) {
		    	Property prop = metadata.getProperty(propName);
		    	writeProperty(xtw, prop);
		    }
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	/**
	 * This overload takes an RPEOutput and writes a Target feature with its properties. The
	 * no-argument beginVisitOutput writes an Output feature.
	 */
	@Override
	public void beginVisitOutput(RPEOutput output) throws RPEException {
		try {
			xtw.writeStartElement("feature"); //$NON-NLS-1$
		    xtw.writeAttribute("tag", "Target"); //$NON-NLS-1$ //$NON-NLS-2$
	
		    for (String propName : output.getProperties()) {
		    	Property prop = output.getProperty(propName);
		    	writeProperty(xtw, prop);
		    }
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	/**
	 * Opens a Template feature and writes its properties; endVisitTemplate closes it.
	 */
	@Override
	public void beginVisitTemplate(RPETemplate template) throws RPEException {
		try {
			xtw.writeStartElement("feature"); //$NON-NLS-1$
		    xtw.writeAttribute("tag", "Template"); //$NON-NLS-1$ //$NON-NLS-2$
	
			for (String templPropName : template.getProperties()) {
				Property templProp = template.getProperty(templPropName);
				writeProperty(xtw, templProp);
			}
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	/**
	 * Each end hook closes exactly one element, the one opened by its begin pair. XMLStreamWriter
	 * does not check which element that is, so an unpaired call closes whatever element is
	 * innermost.
	 */
	@Override
	public void endVisitDataSource(RPEDataSource dataSource) throws RPEException {
		try {
			xtw.writeEndElement();
			// Feature Source
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	/**
	 * writeEndDocument closes every start tag still open, including report. The writer is then
	 * flushed and closed, and the file stream is closed last, after all buffered output has
	 * reached it.
	 */
	@Override
	public void endVisitDocumentSpecification(RPEDocumentSpecification docSpec) throws RPEException {
		try {
			xtw.writeEndDocument();
			xtw.flush();
			xtw.close();
			fos.close();
			// Report
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		} catch (IOException e) {
			throw new RPEException (e);
		}
	}

	@Override
	public void endVisitLog(RPELogging log) throws RPEException {
		try {
		xtw.writeEndElement();
		// Feature Destination
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	@Override
	public void endVisitMetadata(RPEMetadata metadata) throws RPEException {
		try {
			xtw.writeEndElement();
			// Feature Metadata
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	@Override
	public void endVisitOutput(RPEOutput output) throws RPEException {
		try {
			xtw.writeEndElement();
			// Feature Target
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	@Override
	public void endVisitTemplate(RPETemplate template) throws RPEException {
		try {
			xtw.writeEndElement();
			// Feature Template
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	@Override
	public void endVisitVariable(RPEVariable variable) throws RPEException {
		try {
			xtw.writeEndElement();
			// Feature Variable
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	/**
	 * Opens the Config feature. The configuration's metadata, input and output children are
	 * visited before endVisitConfiguration, so any elements they write nest inside it.
	 */
	@Override
	public void beginVisitConfiguration(RPEConfiguration configuration) throws RPEException {
		try {
			xtw.writeStartElement("feature"); //$NON-NLS-1$
		    xtw.writeAttribute("tag", "Config"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	/**
	 * The input and output configuration, driver, validator and renderer hooks write nothing, so
	 * these nodes leave no element of their own.
	 */
	@Override
	public void beginVisitInputConfiguration(RPEInputConfig inputConfig) throws RPEException { //NOSONAR
	}

	@Override
	public void beginVisitInputDSConfiguration(RPEInputDSConfiguration dsConfiguration) throws RPEException { //NOSONAR
	}

	@Override
	public void beginVisitInputDSConfigurator(RPEInputDSConfigurator dsConfigurator) throws RPEException { //NOSONAR
	}

	@Override
	public void beginVisitInputDriver(RPEInputDriver inputDriver) throws RPEException { //NOSONAR
	}

	@Override
	public void beginVisitInputDriverValidator(RPEInputDriverValidator inputDriverValidator) throws RPEException { //NOSONAR
	}

	@Override
	public void beginVisitOutputConfiguration(RPEOutputConfig outputConfig) throws RPEException { //NOSONAR
	}

	@Override
	public void beginVisitOutputDriver(RPEOutputDriver outputDriver) throws RPEException { //NOSONAR
	}

	@Override
	public void beginVisitOutputNodeRenderer(RPEOutputNodeRenderer outputNodeRenderer) throws RPEException { //NOSONAR
	}

	@Override
	public void beginVisitOutputValueRenderer(RPEOutputValueRenderer outputValueRenderer) throws RPEException { //NOSONAR
	}

	/**
	 * Closes the Config feature opened by beginVisitConfiguration.
	 */
	@Override
	public void endVisitConfiguration(RPEConfiguration configuration) throws RPEException {
		try {
			xtw.writeEndElement();
			// Feature Config
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	@Override
	public void endVisitInputConfiguration(RPEInputConfig inputConfig) throws RPEException { //NOSONAR
	}

	@Override
	public void endVisitInputDSConfiguration(RPEInputDSConfiguration dsConfiguration) throws RPEException { //NOSONAR
	}

	@Override
	public void endVisitInputDSConfigurator(RPEInputDSConfigurator dsConfigurator) throws RPEException { //NOSONAR
	}

	@Override
	public void endVisitInputDriver(RPEInputDriver inputDriver) throws RPEException { //NOSONAR
	}

	@Override
	public void endVisitInputDriverValidator(RPEInputDriverValidator inputDriverValidator) throws RPEException { //NOSONAR
	}

	@Override
	public void endVisitOutputConfiguration(RPEOutputConfig outputConfig) throws RPEException { //NOSONAR
	}

	@Override
	public void endVisitOutputDriver(RPEOutputDriver outputDriver) throws RPEException { //NOSONAR
	}

	@Override
	public void endVisitOutputNodeRenderer(RPEOutputNodeRenderer outputNodeRenderer) throws RPEException { //NOSONAR
	}

	@Override
	public void endVisitOutputValueRenderer(RPEOutputValueRenderer outputValueRenderer) throws RPEException { //NOSONAR
	}

	/**
	 * Opens a Log feature with no properties, distinct from the RPELogging overload, which writes
	 * Destination.
	 */
	@Override
	public void beginVisitLog() throws RPEException {
		try {
			xtw.writeStartElement("feature"); //$NON-NLS-1$
		    xtw.writeAttribute("tag", "Log"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	/**
	 * Opens an Output feature with no properties; the RPEOutput overload writes Target instead.
	 */
	@Override
	public void beginVisitOutput() throws RPEException {
		try {
			xtw.writeStartElement("feature"); //$NON-NLS-1$
		    xtw.writeAttribute("tag", "Output"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	@Override
	public void endVisitLog() throws RPEException {
		try {
			xtw.writeEndElement();
			// Feature Log
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	@Override
	public void endVisitOutput() throws RPEException {
		try {
			xtw.writeEndElement();
			// Feature Output
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	/**
	 * Grouping feature with no properties of its own; it is the container counterpart of the
	 * per-template Template feature.
	 */
	@Override
	public void beginVisitTemplates() throws RPEException {
		try {
			xtw.writeStartElement("feature"); //$NON-NLS-1$
		    xtw.writeAttribute("tag", "Templates"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	@Override
	public void endVisitTemplates() throws RPEException {
		try {
			xtw.writeEndElement();
			// Feature Templates
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	/**
	 * Opens a Runtime feature without properties; endVisitRuntimeOptions closes it.
	 */
	@Override
	public void beginVisitRuntimeOptions() throws RPEException {
		try {
			xtw.writeStartElement("feature"); //$NON-NLS-1$
		    xtw.writeAttribute("tag", "Runtime"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	@Override
	public void endVisitRuntimeOptions() throws RPEException {
		try {
			xtw.writeEndElement();
			// Feature Runtime
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	/**
	 * Grouping feature. Its tag contains a space, which is legal because it is an attribute value,
	 * not an element name.
	 */
	@Override
	public void beginVisitVariables() throws RPEException {
		try {
			xtw.writeStartElement("feature"); //$NON-NLS-1$
		    xtw.writeAttribute("tag", "Template variables"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	/**
	 * Grouping feature tagged Data sources, closed by endVisitDataSources.
	 */
	@Override
	public void beginVisitDataSources() throws RPEException {
		try {
			xtw.writeStartElement("feature"); //$NON-NLS-1$
		    xtw.writeAttribute("tag", "Data sources"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	@Override
	public void endVisitVariables() throws RPEException {
		try {
			xtw.writeEndElement();
			// Feature Template variables
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

	@Override
	public void endVisitDataSources() throws RPEException {
		try {
			xtw.writeEndElement();
			// Feature Data sources
		} catch (XMLStreamException e) {
			throw new RPEException (e);
		}
	}

    /**
     * Writes one property element with these attributes: name always, type only when non-null,
     * editable, visible and required always as the literal true or false, then value. For example,
     * a required, visible, non-editable property of type string gives type=string editable=false
     * visible=true required=true, plus its raw value. The xtw parameter shadows the field, and
     * every caller passes that field.
     */
    private void writeProperty(XMLStreamWriter xtw, Property prop) throws XMLStreamException {
		xtw.writeStartElement("property"); //$NON-NLS-1$
		xtw.writeAttribute("name", prop.getName()); //$NON-NLS-1$
		if (prop.getType() != null) {
			xtw.writeAttribute("type", prop.getType()); //$NON-NLS-1$
		}
		
		if (prop.isEditable()) {
			xtw.writeAttribute("editable", "true");  //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			xtw.writeAttribute("editable", "false");  //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if (prop.isVisible()) {
			xtw.writeAttribute("visible", "true");  //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			xtw.writeAttribute("visible", "false");  //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if (prop.isRequired()) {
			xtw.writeAttribute("required", "true");  //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			xtw.writeAttribute("required", "false");  //$NON-NLS-1$ //$NON-NLS-2$
		}

		// The raw value is read first. When the type is exactly password (case-sensitive), it is
		// replaced by the result of CryptoUtils.encrypt before being written.
		String value = prop.getValue().getRawValue();
		if (prop.getType() != null && prop.getType().equals("password")) { //$NON-NLS-1$
			value = CryptoUtils.encrypt(value);
		}
		
		xtw.writeAttribute("value", value); //$NON-NLS-1$ 
		xtw.writeEndElement();
	}

	/**
	 * Config metadata writes nothing, unlike plain metadata, which gets a Metadata feature.
	 */
	@Override
	public void beginVisitConfigMetadata(RPEConfigMetadata configMetadata) throws RPEException { //NOSONAR
	}
		
	@Override
	public void endVisitConfigMetadata(RPEConfigMetadata configMetadata) throws RPEException { //NOSONAR
	}
}
