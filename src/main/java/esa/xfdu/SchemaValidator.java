/*
 * Contract for checking an XML document against a schema, reporting pass or fail.
 */
package esa.xfdu;

public interface SchemaValidator {
	public boolean validateSchema(String schemaUri, String schemaUrl, String xmlDocumentUrl, String logger_indent_pattern);
}
