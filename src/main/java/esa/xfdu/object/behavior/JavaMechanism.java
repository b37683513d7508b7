package esa.xfdu.object.behavior;

import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;

/**
 * Representation of a Java XFDU BehaviorObject Mechanism: read
 * and linked as an AntMechanism, written as 'javaMechanism'.
 *
 */
public class JavaMechanism extends AntMechanism {

	/**
	 * Constructor
	 * @param node node
	 * @param file_path file path
	 */
	public JavaMechanism(DrbNode node, String file_path) {
		super(node, file_path);
	}

	/**
	 * Returns a representation of the Java mechanism
	 * with a DRB node (mechanismElement)
	 */
	public DrbNode toNode() {
		DrbDefaultMutableNode mechanism = new DrbDefaultMutableNode("javaMechanism");
		mechanism.setAttributes(((DrbDefaultMutableNode) super.toNode()).getAttributes());
		return mechanism;
	}
}
