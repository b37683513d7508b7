/*
 * Models the XFDU packageHeader: an ID attribute, an optional volumeInfo and a list of
 * environmentInfo sections. The node constructor queries these three in turn and delegates each
 * child to the VolumeInfo or EnvironmentInfo node constructor, which parse their own subtrees.
 * toNode rebuilds a packageHeader node in the same order: the attributes first, then the
 * volumeInfo child, then one child per non-null environmentInfo entry. Through XfduNode the header
 * serves as a segment that can be turned back into a DRB tree.
 */
package esa.xfdu.header;

import esa.xfdu.XfduNode;

import fr.gael.drb.DrbDefaultAttribute;
import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.query.Query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * XFDU PackageHeader.
 */
public class PackageHeader implements XfduNode {
	private static Logger logger = Logger.getLogger(PackageHeader.class);
	private String id;
	private VolumeInfo volumeInfo;
	/**
	 * Initialised at declaration so the node constructor can add to it directly. The field
	 * constructor may still store null, which the getter and toNode tolerate.
	 */
	private List<EnvironmentInfo> environmentInfo = new ArrayList<EnvironmentInfo>();

	public PackageHeader(String id, VolumeInfo volumeInfo,	List<EnvironmentInfo> environmentInfo) {
		super();
		this.id = id;
		this.volumeInfo = volumeInfo;
		this.environmentInfo = environmentInfo;
	}

	/**
	 * Reads in a fixed order: ID, volumeInfo, environmentInfo. A query that yields no sequence
	 * ends the constructor and leaves the later parts unread.
	 */
	public PackageHeader(DrbNode node) {
		if (node == null) {
			logger.error("Null node");
			throw new NullPointerException("Null node");
		}
		Query query = null;
		if ((query = new Query("@ID")) == null) {
			logger.error("Cannot create query instance");
			return;
		}
		DrbSequence sequence = null;
		if ((sequence = query.evaluate(node)) == null) {
			logger.error("Cannot retrieve query result");
			return;
		}
		if (sequence.getLength() == 1) {
			// Concatenating with "" turns the attribute value into its string form.
			setID(sequence.getItem(0).getValue() + "");
		} else if (sequence.getLength() > 1) {
			logger.error("Unconsistent query length result: " + sequence.getLength());
		}
		if ((query = new Query("volumeInfo")) == null) {
			logger.error("Cannot create query instance");
			return;
		}
		if ((sequence = query.evaluate(node)) == null) {
			logger.error("Cannot retrieve query result");
			return;
		}
		if (sequence.getLength() == 1) {
			volumeInfo = new VolumeInfo((DrbNode)sequence.getItem(0));
		} else if (sequence.getLength() > 1) {
			logger.error("Unconsistent query length result: " + sequence.getLength());
		}
		if ((query = new Query("environmentInfo")) == null) {
			logger.error("Cannot create query instance");
			return;
		}
		if ((sequence = query.evaluate(node)) == null) {
			logger.error("Cannot retrieve query result");
			return;
		}
		// Each match becomes one EnvironmentInfo, kept in sequence order.
		for (int iei = 0;iei < sequence.getLength();iei++) {
			environmentInfo.add(new EnvironmentInfo((DrbNode)sequence.getItem(iei)));
		}
	}

	public VolumeInfo getVolumeInfo() {
		return this.volumeInfo;
	}
	/**
	 * Recreates the list if null and returns the live list rather than a copy.
	 */
	public List<EnvironmentInfo> getEnvironmentInfo() {
		if (environmentInfo == null) {
			environmentInfo = new ArrayList<EnvironmentInfo>();
		}
		return this.environmentInfo;
	}
	public String getID() {
		return this.id;
	}
	public void setID(String value) {
		this.id = value;
	}

	public DrbNode toNode() {
		DrbDefaultMutableNode package_header = new DrbDefaultMutableNode("packageHeader");
		DrbDefaultAttributeList attr_list = new DrbDefaultAttributeList();
		// A null or empty ID omits the attribute, yet an attribute list, possibly empty, is always
		// set.
		if( getID() != null && !getID().equals("")) {
			attr_list.addItem(new DrbDefaultAttribute("ID", new fr.gael.drb.value.String(getID())));
		}
		package_header.setAttributes(attr_list);
		if( volumeInfo != null ) {
			package_header.appendChild(volumeInfo.toNode());
		}
		if( this.environmentInfo != null) {
			for(Iterator<EnvironmentInfo> it=environmentInfo.iterator(); it.hasNext();) {
				EnvironmentInfo ei = it.next();
				if( ei != null ) {
					package_header.appendChild(ei.toNode());
				}
			}
		}
		return package_header;
	}
}
