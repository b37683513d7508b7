/*
 * Holds the identifier returned by getIdentifier; it is null until a subclass sets it, and setting
 * null throws.
 */
package esa.xfdu.object;

/**
 * Abstract representation of an XFDU Object
 * 
 *
 */
abstract public class AbstractObject implements Object {

	private String identifier;

	public String getIdentifier() {
		return identifier;
	}

	protected void setIdentifier(String identifier) {
		if (identifier == null) {
			throw new NullPointerException("Null identifier");
		}
		this.identifier = identifier;
	}
}
