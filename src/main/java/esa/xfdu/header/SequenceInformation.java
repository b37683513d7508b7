/*
 * Models a sequenceInformation element: a text value plus sequencePosition and sequenceSize
 * attributes. The field constructor takes the three directly. The node constructor reads the text
 * with the query data(.) and each attribute with its own query, storing the two numbers as
 * BigInteger parsed from the attribute's string form. An attribute or text that is absent simply
 * leaves its field null. toNode writes the position and size back as Int attributes, each only
 * when set, and sets the element value from the text. In the package header, VolumeInfo creates
 * this object from its sequenceInformation child and appends its node when writing.
 */
package esa.xfdu.header;

import fr.gael.drb.DrbDefaultAttribute;
import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.query.Query;
import fr.gael.drb.value.Int;

import java.math.BigInteger;

import org.apache.log4j.Logger;

/**
 * Element SequenceInformation
 */
public class SequenceInformation {
	private static Logger logger = Logger.getLogger(SequenceInformation.class);
	private String value;
	/**
	 * BigInteger keeps the full value as read, but toNode narrows it to int.
	 */
	private BigInteger sequencePosition;
	private BigInteger sequenceSize;

	public SequenceInformation(String value,
			BigInteger sequencePosition,
			BigInteger sequenceSize) {
		super();
		this.value = value;
		this.sequencePosition = sequencePosition;
		this.sequenceSize = sequenceSize;
	}

	public SequenceInformation(DrbNode node) {
		if (node == null) {
			logger.error("Null node");
			throw new NullPointerException("Null node");
		}
		Query query = null;
		// data(.) yields the typed value of the element itself, which is its text content.
		if ((query = new Query("data(.)")) == null) {
			logger.error("Cannot create query instance");
			return;
		}
		DrbSequence sequence = null;
		if ((sequence = query.evaluate(node)) == null) {
			logger.error("Cannot retrieve query result");
			return;
		}
		if (sequence.getLength() == 1) {
			value = sequence.getItem(0).getValue() + "";
		} else if (sequence.getLength() > 1) {
			logger.error("Unconsistent query length result: " + sequence.getLength());
		}
		if ((query = new Query("@sequencePosition")) == null) {
			logger.error("Cannot create query instance");
			return;
		}
		if ((sequence = query.evaluate(node)) == null) {
			logger.error("Cannot retrieve query result");
			return;
		}
		if (sequence.getLength() == 1) {
			// Built from the value's string form, so non-numeric text makes BigInteger throw
			// NumberFormatException out of the constructor.
			sequencePosition = new BigInteger(sequence.getItem(0).getValue().toString());
		} else if (sequence.getLength() > 1) {
			logger.error("Unconsistent query length result: " + sequence.getLength());
		}
		if ((query = new Query("@sequenceSize")) == null) {
			logger.error("Cannot create query instance");
			return;
		}
		if ((sequence = query.evaluate(node)) == null) {
			logger.error("Cannot retrieve query result");
			return;
		}
		if (sequence.getLength() == 1) {
			// Parsed the same way as sequencePosition, with the same exception on non-numeric
			// text.
			sequenceSize = new BigInteger(sequence.getItem(0).getValue().toString());
		} else if (sequence.getLength() > 1) {
			logger.error("Unconsistent query length result: " + sequence.getLength());
		}
	}
	public String getValue() {
		return this.value;
	}
	public void setValue(String value) {
		this.value =value;
	}
	public BigInteger getSequencePosition() {
		return this.sequencePosition;
	}
	public void setSequencePosition(BigInteger value) {
		this.sequencePosition =value;
	}
	public BigInteger getSequenceSize() {
		return this.sequenceSize;
	}
	public void setSequenceSize(BigInteger value) {
		this.sequenceSize =value;
	}
	public DrbNode toNode() {
		DrbDefaultMutableNode sequence_info = new DrbDefaultMutableNode("sequenceInformation");
		DrbDefaultAttributeList attr_list = new DrbDefaultAttributeList();
		if( getSequencePosition() != null) {
			// intValue narrows to int, and values up to 2147483647 pass through unchanged.
			attr_list.addItem(new DrbDefaultAttribute("sequencePosition", new Int(getSequencePosition().intValue())));
		}
		if( getSequenceSize() != null) {
			attr_list.addItem(new DrbDefaultAttribute("sequenceSize", new Int(getSequenceSize().intValue())));
		}

		sequence_info.setAttributes(attr_list);
		// Without a value the element carries only its attributes.
		if( this.value != null ) {
			sequence_info.setValue(new fr.gael.drb.value.String(this.value));
		}
		return sequence_info;
	}
}
