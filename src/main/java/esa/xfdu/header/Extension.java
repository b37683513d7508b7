/*
 * Holds an extension element's content as a string. When read from a DRB node, it keeps the
 * toString form of the node's single child element. toNode wraps that string in an XmlDocument and
 * appends it as the child of a new extension node.
 */
package esa.xfdu.header;

import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.impl.xml.XmlDocument;
import fr.gael.drb.query.Query;

import org.apache.log4j.Logger;

/**
 * XFDU extension.
 */
public class Extension {
	private static Logger logger = Logger.getLogger(Extension.class);
	protected String any;

	public Extension(String any) {
		super();
		this.any = any;
	}

	public Extension(DrbNode node) {
		if (node == null) {
			logger.error("Null node");
			throw new NullPointerException("Null node");
		}
		Query query = null;
		if ((query = new Query("*")) == null) {
			logger.error("Cannot create query instance");
			return;
		}
		DrbSequence sequence = null;
		if ((sequence = query.evaluate(node)) == null) {
			logger.error("Cannot retrieve query result");
			return;
		}
		// Only exactly one child element is stored. None leaves any null, and several are logged
		// and ignored.
		if (sequence.getLength() == 1) {
			any = sequence.getItem(0).toString();
		} else if (sequence.getLength() > 1) {
			logger.error("Unconsistent query length result: " + sequence.getLength());
		}
	}

	public String getAny() {
		return this.any;
	}
	public void setAny(String value) {
		this.any = value;
	}
	public DrbNode toNode() {
		DrbDefaultMutableNode extension = new DrbDefaultMutableNode("extension");
		// A null any gives an empty extension element.
		if( this.any != null ) {
			extension.appendChild(new XmlDocument(any));
		}
		return extension;
	}
}
