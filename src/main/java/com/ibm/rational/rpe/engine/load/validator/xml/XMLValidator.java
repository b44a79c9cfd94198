/*
 * Validates an XML data source file against the XML Schema named by its model schema, turning any
 * schema or I/O failure into an RPEException. A compiled Schema yields a Validator, and the nested
 * ErrorHandler makes the first error or fatal error end validation.
 */
package com.ibm.rational.rpe.engine.load.validator.xml;

import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.data.execution.ExecutionSession;
import com.ibm.rational.rpe.engine.load.validator.IDataSourceValidator;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * DataSource Validator for XML data source.
 *
 */
public class XMLValidator	implements IDataSourceValidator {

	/**
	 * Validator for XML data source.
	 * 
	 * @see com.ibm.rational.rpe.engine.load.validator.IDataSourceValidator#validate(com.ibm.rational.rpe.common.dataset.DataSource, com.ibm.rational.rpe.engine.data.execution.ExecutionSession)
	 */
	public void validate(DataSource dataSource, ExecutionSession session)
			throws RPEException {

		try {
			// The standard W3C XML Schema language constant selects the factory for .xsd grammars.
			SchemaFactory schemaFactory = SchemaFactory
					.newInstance("http://www.w3.org/2001/XMLSchema");

			// The session maps the model schema URI to the path string that the File below is
			// built from.
			String dsSchemaURI = session.extractTemplateResource(dataSource
					.getModelSchema().getURI());
			File schemaFile = new File(dsSchemaURI);
			schemaFile.exists();

			Schema schemaGrammar = schemaFactory.newSchema(schemaFile);

			Validator schemaValidator = schemaGrammar.newValidator();
			// Error and fatal error reports become SAXExceptions, so validate stops at the first
			// one and the catch below wraps it.
			schemaValidator.setErrorHandler(new ErrorHandler());
			
			// Unlike the schema, the data source URI is used directly as a file path, without
			// going through the session.
			File sourceFile = new File(dataSource.getURI());
			Source source = new StreamSource(sourceFile);
			schemaValidator.validate(source);
		} catch (SAXException e) {
			throw new RPEException(e);
		} catch (IOException e) {
			throw new RPEException(e);
		}

	}

	protected static class ErrorHandler extends DefaultHandler {

		@Override
		public void error(SAXParseException parseException) throws SAXException {
			throw new SAXException();
		}

		@Override
		public void fatalError(SAXParseException parseException) throws SAXException {
			throw new SAXException();
		}

	}
}
