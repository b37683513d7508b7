package esa.xfdu.object.behavior;

import esa.xfdu.object.metadata.Reference;

import fr.gael.drb.DrbNode;

/**
 * Abstract XFDU BehaviorObject Mechanism representation
 * 
 *
 */
public abstract class AbstractMechanism implements Mechanism {

	private Reference reference;

	/**
	 * Factory method
	 * @param name type of mechanism
	 * @param node node
	 * @param file_path file path
	 * 
	 * @return corresponding mechanism
	 * @throws IllegalArgumentException in case of incorrect type
	 */
	public static Mechanism getMechanism(String name, DrbNode node, String file_path){
		// Names are matched exactly and are case-sensitive, and they equal the element tags
		// DefaultBehaviorObject queries. A null name throws NullPointerException, not
		// IllegalArgumentException.
		if(name.equals("javaMechanism")) {
			return new JavaMechanism(node, file_path);
		} else if(name.equals("antMechanism")) {
			return new AntMechanism(node, file_path);
		} else if(name.equals("webServiceMechanism")) {
			return new WebServiceMechanism(node, file_path);
		} else {
			// Any other tag is refused rather than mapped to a default mechanism.
			throw new IllegalArgumentException("Cannot instanciate mechanism : Invalid mechanism name " + name + ".");
		}
	}

	protected void setReference(Reference _reference){
		this.reference = _reference;
	}

	/**
	 * Returns mechanism reference.
	 * @return Mechanism reference
	 */
	public Reference getReference(){
		return this.reference;
	}

}
