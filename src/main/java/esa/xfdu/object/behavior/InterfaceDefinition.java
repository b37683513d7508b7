package esa.xfdu.object.behavior;

import esa.xfdu.object.metadata.Reference;

import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.query.Query;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Representation of an XFDU Behavior interface definition
 * (element 'interfaceDef'): a reference to the interface
 * with the input parameters of the behavior.
 *
 */
public class InterfaceDefinition extends Reference {

	private static Logger logger = Logger.getLogger(InterfaceDefinition.class);

	/**
	 * @child sequence of 0 or more inputParameter elements
	 */
	private Collection<InputParameter> inputParameters = new Vector<InputParameter>();

	/**
	 * Constructor
	 * @param node node
	 * @param file_path file path
	 */
	public InterfaceDefinition(DrbNode node, String file_path) {
		// The reference attributes are read by Reference, which rejects a null node.
		super(node, file_path);

		Query query = null;
		DrbSequence sequence = null;

		// #[inputParameter] [optional]
		if( (query = new Query("inputParameter")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query error");
			return;
		}
		for(int iip = 0; iip < sequence.getLength(); iip++)
			this.inputParameters.add(new InputParameter((DrbNode) sequence.getItem(iip)));
	}

	/**
	 * Returns a representation of the object with a DRB node:
	 * the reference attributes, then the input parameters.
	 */
	public DrbNode toNode() {
		DrbDefaultMutableNode interface_def = new DrbDefaultMutableNode("interfaceDef");
		interface_def.setAttributes(((DrbDefaultMutableNode) super.toNode()).getAttributes());

		Iterator<InputParameter> it = inputParameters.iterator();
		while (it.hasNext()) {
			interface_def.appendChild(it.next().toNode());
		}
		return interface_def;
	}
}
