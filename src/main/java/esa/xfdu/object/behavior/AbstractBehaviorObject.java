package esa.xfdu.object.behavior;

import fr.gael.drb.DrbDefaultAttribute;
import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Abstract XFDU BehaviorObject representation
 * 
 *
 */
public class AbstractBehaviorObject implements BehaviorObject {

	private static Logger logger = Logger.getLogger(AbstractBehaviorObject.class);
	
	/**
	 * @attribute -required- unique identifier of the behavior 
	 */
	private String identifier;

	/**
	 * @attribute -optional- identifier of a structure element within the 
	 * 			InformationPackage, to which this behavior is attached
	 */
	private String structID;

	/**
	 * @attribute -required- type of the behavior
	 */
	private String behaviorType;

	/**
	 * @attribute -optional- date of creation of the behavior 
	 */
	private String creationDate;

	/**
	 * @attribute -optional- text information about the behavior
	 */
	private String textInfo;

	/**
	 * @attribute -optional- identifier of a set of behaviors, which are required to 
	 * 			work in common
	 */
	private String groupID;

	// Child nodes

	/**
	 * @child sequence of 0 or more nested behaviorObject elements
	 */
	private Collection<BehaviorObject> behaviorObjects = new Vector<BehaviorObject>();

	/**
	 * @child the interfaceDefinition associated to this behavior (0 or 1)
	 */
	private InterfaceDefinition interfaceDef;

	/**
	 * @child the mechanism of this behavior
	 */
	private Mechanism mechanism;

	/**
	 * Returns a representation of the object with a DRB node
	 */
	public DrbNode toNode() {
		// ELEMENT_NAME comes from BehaviorObject, the same tag DefaultBehaviorObject queries for
		// nested behaviors.
		DrbDefaultMutableNode behavior_object = new DrbDefaultMutableNode(ELEMENT_NAME);

		// Attributes
		DrbDefaultAttributeList attr_list = new DrbDefaultAttributeList();
		if(this.getIdentifier() != null)
			attr_list.addItem(new DrbDefaultAttribute("ID", 
					new fr.gael.drb.value.String(this.getIdentifier())));
		if(this.getStructID() != null)
			attr_list.addItem(new DrbDefaultAttribute("structID", 
					new fr.gael.drb.value.String(this.getStructID())));
		if(this.getBehaviorType() != null)
			attr_list.addItem(new DrbDefaultAttribute("behaviorType", 
					new fr.gael.drb.value.String(this.getBehaviorType())));
		// creationDate is written as the schema's "created" attribute, the name the node
		// constructor of DefaultBehaviorObject reads back.
		if(this.getCreationDate() != null)
			attr_list.addItem(new DrbDefaultAttribute("created", 
					new fr.gael.drb.value.String(this.getCreationDate())));
		if(this.getTextInfo() != null)
			attr_list.addItem(new DrbDefaultAttribute("textInfo", 
					new fr.gael.drb.value.String(this.getTextInfo())));
		if(this.getGroupID() != null)
			attr_list.addItem(new DrbDefaultAttribute("groupID", 
					new fr.gael.drb.value.String(this.getGroupID())));
		// Only non-null fields become attributes, so an object with no fields set produces a bare
		// element.
		behavior_object.setAttributes(attr_list);

		// Child nodes
		if(this.getInterfaceDef() != null)
			behavior_object.appendChild(this.getInterfaceDef().toNode());
		if(this.getMechanism() != null)
			behavior_object.appendChild(this.getMechanism().toNode());
		// Child order is interfaceDef, then mechanism, then nested behaviors in insertion order.
		// Each nested behavior serialises its own subtree recursively.
		Iterator<BehaviorObject> it = behaviorObjects.iterator();
		while (it.hasNext()) {
			behavior_object.appendChild(it.next().toNode());
		}

		return behavior_object;
	}

	/**
	 * Deletes the file which represents the object.
	 * 
	 */
	public void delete() {
		// Deletes the file the mechanism refers to; a file already gone is logged.
		try {
			if(this.getMechanism() != null && !((AbstractMechanism) this.getMechanism()).getReference().getFile().delete())
				logger.warn("Cannot delete: " + this.getMechanism().getLink());
		} catch (FileNotFoundException e) {
			logger.warn(e.getMessage());
		}
	}

	/**
	 * Moves the file which represents the object to
	 * the given destination directory.
	 * @param destination_directory <B>Mandatory</B>: 
	 * the path of the destination directory
	 * @return True if the file has been moved, otherwise False.
	 */
	public boolean moveTo(String destination_directory){
		// This always returns false after logging, whatever the destination.
		logger.warn("Not yet implemented");
		return false;
	}

	/**
	 * Adds a behavior object to this behavior objects.
	 * 
	 * @param behaviorObject behavior to add.
	 */
	protected void addBehaviorObject(BehaviorObject behaviorObject) {
		// A null argument is dropped without notice, which lets toNode call toNode on every
		// element.
		if(behaviorObject != null) {
			this.behaviorObjects.add(behaviorObject);
		}
	}

	/**
	 * Set the mechanism of this behavior object.
	 * 
	 * @param _mechanism mechanism to set.
	 */
	protected void setMechanism(Mechanism _mechanism) {
		this.mechanism = _mechanism;
	}

	/**
	 * Returns the mechanism of this behavior object.
	 * 
	 */
	public Mechanism getMechanism() {
		return this.mechanism;
	}

	/* (non-Javadoc)
	 * @see esa.xfdu.object.Object#getIdentifier()
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Unlike AbstractObject, this setter accepts null.
	 */
	protected void setIdentifier(String _identifier) {
		this.identifier = _identifier;
	}

	/* (non-Javadoc)
	 * @see esa.xfdu.object.behavior.BehaviorObject#getStructID()
	 */
	public String getStructID() {
		return structID;
	}

	protected void setStructID(String _structID) {
		this.structID = _structID;
	}

	/* (non-Javadoc)
	 * @see esa.xfdu.object.behavior.BehaviorObject#getBehaviorType()
	 */
	public String getBehaviorType() {
		return behaviorType;
	}

	protected void setBehaviorType(String _behaviorType) {
		this.behaviorType = _behaviorType;
	}

	/* (non-Javadoc)
	 * @see esa.xfdu.object.behavior.BehaviorObject#getCreationDate()
	 */
	public String getCreationDate() {
		return creationDate;
	}

	protected void setCreationDate(String _creationDate) {
		this.creationDate = _creationDate;
	}

	/* (non-Javadoc)
	 * @see esa.xfdu.object.behavior.BehaviorObject#getTextInfo()
	 */
	public String getTextInfo() {
		return textInfo;
	}

	protected void setTextInfo(String _textInfo) {
		this.textInfo = _textInfo;
	}

	/* (non-Javadoc)
	 * @see esa.xfdu.object.behavior.BehaviorObject#getGroupID()
	 */
	public String getGroupID() {
		return groupID;
	}

	protected void setGroupID(String _groupID) {
		this.groupID = _groupID;
	}

	/* (non-Javadoc)
	 * @see esa.xfdu.object.behavior.BehaviorObject#getInterfaceDef()
	 */
	public InterfaceDefinition getInterfaceDef() {
		return interfaceDef;
	}

	protected void setInterfaceDef(InterfaceDefinition _interfaceDef) {
		this.interfaceDef = _interfaceDef;
	}

}
