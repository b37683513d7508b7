/*
 * Validates an XML document against an XML Schema with a Xerces SAX parser. The schema namespace
 * and location are bound through the external-schemaLocation property. DTD validation, schema
 * validation and full schema checking are switched on, and external entity resolution is off. An
 * inner error handler logs each warning, error and fatal error with an indent prefix and position,
 * and sets a flag that the method reads once parsing ends. I/O and SAX exceptions are logged and
 * reported as false.
 */
package esa.xfdu;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XercesSchemaValidator implements SchemaValidator {
	private static Logger logger = Logger.getLogger(XercesSchemaValidator.class);
	public boolean validateSchema( String schemaUri,
				        		   String schemaUrl,
				        		   String xmlDocumentUrl,
				        		   String logger_indent_pattern) {
		SAXParser parser = new SAXParser();
		try {
			// The property takes whitespace-separated "namespace location" pairs, so spaces in the
			// URL are encoded to keep it one token: "/data/my schema.xsd" becomes
			// "/data/my%20schema.xsd".
			parser.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation", schemaUri+" "+schemaUrl.replaceAll(" ", "%20") );
			parser.setFeature("http://xml.org/sax/features/validation", true);
			parser.setFeature("http://apache.org/xml/features/validation/schema", true); 
			parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
			// Do not resolve external entities from the validated document
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
	        ValidatorHandler handler = new ValidatorHandler(logger_indent_pattern);
	        parser.setErrorHandler(handler);
	        // The handler callbacks run during this call, so the flag is final only after it
	        // returns.
	        parser.parse(xmlDocumentUrl);
			// A warning sets the flag as well, so a document that raises only warnings is reported
			// as invalid.
			if (handler.validationError == false) {
				return true;
			} else {
				return false;
			}
			
		} catch (java.io.IOException ioe) {
			logger.error("IOException " + ioe.getMessage());
			return false;
		} catch (org.xml.sax.SAXException e) {
			logger.error("SAXException " + e.getMessage());
			return false;
		}
	}
	private class ValidatorHandler extends DefaultHandler {

		/**
		 * Set by any of the three callbacks and never reset, so each handler serves a single
		 * parse.
		 */
		public boolean validationError = false;
		private String indentationPattern = "";

		public ValidatorHandler(String indentation_pattern) {
			// A null pattern keeps the empty prefix, so log lines do not begin with "null".
			if( indentation_pattern != null ) {
				indentationPattern = indentation_pattern;
			}
		}
		public void warning(SAXParseException exception) throws SAXException {

			validationError = true;
			logger.warn(indentationPattern +exception.getMessage()+" @(line "+exception.getLineNumber()+", column "+exception.getColumnNumber()+")");
		}
		public void error(SAXParseException exception) throws SAXException {
			validationError = true;
			logger.error(indentationPattern +exception.getMessage()+" @(line "+exception.getLineNumber()+", column "+exception.getColumnNumber()+")");
		}
		public void fatalError(SAXParseException exception) throws SAXException {
			validationError = true;
			logger.fatal(indentationPattern +exception.getMessage()+" @(line "+exception.getLineNumber()+", column "+exception.getColumnNumber()+")");
		}
	}
}
