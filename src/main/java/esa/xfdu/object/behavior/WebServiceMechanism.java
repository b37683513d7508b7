package esa.xfdu.object.behavior;

import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;

/**
 * Representation of a WebService XFDU BehaviorObject Mechanism: read
 * and linked as an AntMechanism, written as 'webServiceMechanism'.
 *
 */
public class WebServiceMechanism extends AntMechanism {

	/**
	 * Constructor
	 * @param node node
	 * @param file_path file path
	 */
	public WebServiceMechanism(DrbNode node, String file_path) {
		super(node, file_path);
	}

	/**
	 * Returns a representation of the WebService mechanism
	 * with a DRB node (mechanismElement)
	 */
	public DrbNode toNode() {
		DrbDefaultMutableNode mechanism = new DrbDefaultMutableNode("webServiceMechanism");
		mechanism.setAttributes(((DrbDefaultMutableNode) super.toNode()).getAttributes());
		return mechanism;
	}
}
