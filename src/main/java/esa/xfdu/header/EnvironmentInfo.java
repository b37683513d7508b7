/*
 * Holds an environmentInfo section made of any number of xmlData entries and at most one
 * extension. It is built either from given fields or from a DRB node by querying its child
 * elements named xmlData and extension. Each child is handed to the XmlData or Extension node
 * constructor. toNode writes the section back as a new environmentInfo node, with the xmlData
 * children first and the extension last.
 */
package esa.xfdu.header;

import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.query.Query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * XFDU environmentInfo.
 */
public class EnvironmentInfo {
	private static Logger logger = Logger.getLogger(EnvironmentInfo.class);
	protected List<XmlData> xmlData;

	protected Extension extension;

	public EnvironmentInfo(List<XmlData> xmlData, Extension extension) {
		super();
		this.xmlData = xmlData;
		this.extension = extension;
	}

	/**
	 * A null node throws. If a query yields no sequence, the constructor returns early and later
	 * fields stay unset.
	 */
	public EnvironmentInfo(DrbNode node) {
		if (node == null) {
			logger.error("Null node");
			throw new NullPointerException("Null node");
		}
		Query query = null;
		if ((query = new Query("xmlData")) == null) {
			logger.error("Cannot create query instance");
			return;
		}
		DrbSequence sequence = null;
		if ((sequence = query.evaluate(node)) == null) {
			logger.error("Cannot retrieve query result");
			return;
		}
		for (int ixd = 0;ixd < sequence.getLength();ixd++) {
			// The xmlData field is not initialised here, so the getter creates the list on its
			// first use.
			getXmlData().add(new XmlData((DrbNode)sequence.getItem(ixd)));
		}
		if ((query = new Query("extension")) == null) {
			logger.error("Cannot create query instance");
			return;
		}
		if ((sequence = query.evaluate(node)) == null) {
			logger.error("Cannot retrieve query result");
			return;
		}
		// With no match the extension stays null. With several, the count is logged and none is
		// kept.
		if (sequence.getLength() == 1) {
			extension = new Extension((DrbNode)sequence.getItem(0));
		} else if (sequence.getLength() > 1) {
			logger.error("Unconsistent query length result: " + sequence.getLength());
		}
	}
	/**
	 * Creates the list lazily and returns the field itself, so callers add entries through it.
	 */
	public List<XmlData> getXmlData() {
		if (xmlData == null) {
			xmlData = new ArrayList<XmlData>();
		}
		return this.xmlData;
	}

	public Extension getExtension() {
		return this.extension;
	}
	public void setExtension(Extension value) {
		this.extension = value;
	}
	public DrbNode toNode() {
		DrbDefaultMutableNode env_info = new DrbDefaultMutableNode("environmentInfo");
		// The list may be null after the field constructor, and null entries are skipped.
		if( xmlData != null) {
			for(Iterator<XmlData> it=xmlData.iterator(); it.hasNext();) {
				XmlData xd = it.next();
				if( xd != null ) {
					env_info.appendChild(xd.toNode());
				}
			}
		}
		if( extension != null ) {
			env_info.appendChild(extension.toNode());
		}
		return env_info;
	}
}
