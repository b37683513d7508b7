package esa.xfdu.object.behavior;

import esa.xfdu.object.metadata.Reference;

import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Representation of an Ant XFDU BehaviorObject Mechanism
 * 
 *
 */
public class AntMechanism extends AbstractMechanism {

	private static Logger logger = Logger.getLogger(AntMechanism.class);

	/**
	 * Constructor
	 * @param node node
	 * @param file_path file path
	 */
	public AntMechanism(DrbNode node, String file_path) {
		if(node == null){
			logger.error("Cannot instanciate AntMechanism : null node");
			throw new NullPointerException("Cannot instanciate AntMechanism : null node");
		}

		// file_path is handed to Reference unchecked; only the node is required here.
		this.setReference(new Reference(node, file_path));	
	}

	/**
	 * Returns a representation of the Ant mechanism 
	 * with a DRB node (mechanismElement)
	 */
	public DrbNode toNode() {
		DrbDefaultMutableNode mechanism = new DrbDefaultMutableNode("antMechanism");
		
		DrbDefaultAttributeList attr_list = new DrbDefaultAttributeList();
		// The cast requires Reference.toNode to return a DrbDefaultMutableNode, otherwise a
		// ClassCastException follows.
		DrbDefaultMutableNode ref = 
			(DrbDefaultMutableNode) this.getReference().toNode();
		// Only the reference node's attributes are moved onto "antMechanism"; its children are not
		// carried over.
		for(int i = 0; i < ref.getAttributes().getLength(); i ++){
			attr_list.addItem(ref.getAttributes().item(i));
		}
		
		mechanism.setAttributes(attr_list);
		
		return mechanism;
	}
	
	/**
	 * Returns reference href value.
	 * @return reference's href value
	 */
	public String getLink(){
		// The reference is set in the constructor, so the link is available for every constructed
		// instance.
		return this.getReference().getHref();
	}
	
	/**
	 * Updates reference file path value
	 * @param home new file path
	 */
	public void updateFilePath(File home){
		this.getReference().updateFilepath(home);
	}

}
