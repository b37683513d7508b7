/*
 * Models a volumeInfo element holding a specificationVersion string and an optional
 * SequenceInformation. The node constructor reads the value of the specificationVersion child
 * element, then passes a single sequenceInformation child to that class's node constructor. A
 * missing child leaves its field null, and several matching children are logged and ignored.
 * toNode mirrors the reading side: it writes specificationVersion as a child element carrying a
 * string value, then appends the sequence information node. PackageHeader creates and serialises
 * this object as its volumeInfo part.
 */
package esa.xfdu.header;

import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.query.Query;

import org.apache.log4j.Logger;

/**
 * Element VolumeInfo.
 */
public class VolumeInfo {
	private static Logger logger = Logger.getLogger(VolumeInfo.class);

	private String specificationVersion;
	private SequenceInformation sequenceInformation;

	public VolumeInfo(String specificationVersion, SequenceInformation sequenceInformation) {
		super();
		this.specificationVersion = specificationVersion;
		this.sequenceInformation = sequenceInformation;
	}
	public VolumeInfo(DrbNode node) {
		if (node == null) {
			logger.error("Null node");
			throw new NullPointerException("Null node");
		}
		Query query = null;
		if ((query = new Query("specificationVersion")) == null) {
			logger.error("Cannot create query instance");
			return;
		}
		DrbSequence sequence = null;
		if ((sequence = query.evaluate(node)) == null) {
			logger.error("Cannot retrieve query result");
			return;
		}
		if (sequence.getLength() == 1) {
			// Takes the child element's value and turns it into a string by concatenating it with
			// "".
			specificationVersion = sequence.getItem(0).getValue() + "";
		} else if (sequence.getLength() > 1) {
			logger.error("Unconsistent query length result: " + sequence.getLength());
		}
		if ((query = new Query("sequenceInformation")) == null) {
			logger.error("Cannot create query instance");
			return;
		}
		if ((sequence = query.evaluate(node)) == null) {
			logger.error("Cannot retrieve query result");
			return;
		}
		// The whole subtree parsing is delegated, so a NumberFormatException from
		// SequenceInformation propagates through here.
		if (sequence.getLength() == 1) {
			sequenceInformation = new SequenceInformation((DrbNode)sequence.getItem(0));
		} else if (sequence.getLength() > 1) {
			logger.error("Unconsistent query length result: " + sequence.getLength());
		}
	}

	public String getSpecificationVersion() {
		return this.specificationVersion;
	}
	public void setSpecificationVersion(String value) {
		this.specificationVersion = value;
	}
	public SequenceInformation getSequenceInformation() {
		return this.sequenceInformation;
	}
	public void setSequenceInformation(SequenceInformation value) {
		this.sequenceInformation = value;
	}

	public DrbNode toNode() {
		DrbDefaultMutableNode vol_info = new DrbDefaultMutableNode("volumeInfo");
		if( this.specificationVersion != null ) {
			// Written as a child element, not an attribute, so the node constructor's query reads
			// it back.
			DrbNode node = new DrbDefaultMutableNode("specificationVersion");
			node.setValue(new fr.gael.drb.value.String(this.specificationVersion));
			vol_info.appendChild(node);
		}
		if( this.sequenceInformation != null ) {
			vol_info.appendChild(this.sequenceInformation.toNode());
		}
		return vol_info;
	}
}
