/*
 * Concrete object that opens the null-rejecting identifier setter to any caller.
 */
package esa.xfdu.object;

/**
 * Default XFDU Object
 * 
 *
 */
public class DefaultObject extends AbstractObject {

	@Override
	public void setIdentifier(String identifier) {
		super.setIdentifier(identifier);
	}
	
	
}
