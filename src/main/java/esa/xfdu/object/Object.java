package esa.xfdu.object;

/**
 * Representation of an XFDU dataObjectSection/representationInformationSection 
 * content
 * 
 *
 */
public interface Object {

	/**
	 * Returns the identifier
	 * 
	 * @return the identifier
	 */
	public String getIdentifier();
}
