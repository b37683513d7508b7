package esa.xfdu.object.behavior;

import fr.gael.drb.DrbNode;

/**
 * BehaviorObject interface. This interface matches XFDU schema element
 * 'behaviorObject'.
 * 
 *
 */
public interface BehaviorObject extends esa.xfdu.object.Object  {

	/**
	 * Writer and reader share this tag. AbstractBehaviorObject.toNode emits it and
	 * DefaultBehaviorObject queries it to find nested behaviors, so changing it changes both the
	 * output and what gets parsed back.
	 */
	public static final String ELEMENT_NAME = "behaviorObject";
	
	/**
	 * Returns a node representation (element 'behaviorObject')
	 * of the current behavior.
	 * @return a node representation.
	 */
	public DrbNode toNode();
	
	/**
	 * Deletes the file which represents the object.
	 * 
	 */
	public void delete();
	
	/**
	 * Moves the file which represents the object to
	 * the given destination directory.
	 * @param destination_directory <B>Mandatory</B>: 
	 * the path of the destination directory
	 * @return True if the file has been moved, otherwise False.
	 */
	public boolean moveTo(String destination_directory);
	
	/**
	 * Returns the mechanism of this behavior object.
	 * @return the mechanism of this behavior object.
	 */
	public Mechanism getMechanism();
	
	/**
	 * Returns identifier of a structure element within the 
	 * InformationPackage, to which this behavior is attached
	 * @return identifier of a structure element within the 
	 * InformationPackage, to which this behavior is attached
	 */
	public String getStructID();
	
	/**
	 * Returns type of the behavior
	 * @return type of the behavior
	 */
	public String getBehaviorType();
	
	/**
	 * Returns date of creation of the behavior
	 * @return date of creation of the behavior
	 */
	public String getCreationDate();
	
	/**
	 * Returns 	text information about the behavior (optional, 1 occurrence)
	 * @return text information about the behavior (optional, 1 occurrence)
	 */
	public String getTextInfo();
	
	/**
	 * Returns identifier of a set of behaviors, which 
	 * are required to work in common
	 * @return identifier of a set of behaviors, which 
	 * are required to work in common
	 */
	public String getGroupID();
	
	/**
	 * Returns the interface definition (0 or 1) 
	 * associated to this behavior
	 * @return the interface definition (0 or 1) 
	 * associated to this behavior
	 */
	public InterfaceDefinition getInterfaceDef();
}
