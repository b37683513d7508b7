/*
 * Holds one xmlData element's content as a string. When read from a DRB node, it keeps the
 * toString form of the node's single child element. toNode wraps the string in an XmlDocument
 * under a new xmlData node. EnvironmentInfo builds one of these for each xmlData child it finds.
 */
package esa.xfdu.header;

import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.impl.xml.XmlDocument;
import fr.gael.drb.query.Query;

import org.apache.log4j.Logger;

/**
 * XFDU xmlData.
 */
public class XmlData {
	private static Logger logger = Logger.getLogger(XmlData.class);
	protected String any;

	public XmlData(String any) {
		super();
		this.any = any;
	}

	public XmlData(DrbNode node) {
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
		// Exactly one child element is stored. With none, any stays null, and several are logged
		// and dropped.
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
		DrbDefaultMutableNode xml_data = new DrbDefaultMutableNode("xmlData");
		// A null any gives an empty xmlData element.
		if( this.any != null ) {
			xml_data.appendChild(new XmlDocument(any));
		}
		return xml_data;
	}
}
