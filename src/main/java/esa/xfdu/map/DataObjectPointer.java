package esa.xfdu.map;

import esa.xfdu.XfduNode;
import esa.xfdu.object.data.DataObject;

import fr.gael.drb.DrbDefaultAttribute;
import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.query.Query;

import org.apache.log4j.Logger;

/**
 * DataObjectPointer class. This class matches XFDU schema
 * element 'dataObjectPointer': a pointer to a data object
 * of the package, held as an instance or by its identifier.
 *
 */
public class DataObjectPointer implements XfduNode {

	private static Logger logger = Logger.getLogger(DataObjectPointer.class);

	/**
	 * @attribute identifier of the pointer
	 */
	private String id = null;

	/**
	 * @attribute identifier of the pointed data object
	 */
	private String dataObjectID = null;

	/**
	 * The pointed data object, when known as an instance.
	 */
	private DataObject dataObject = null;

	/**
	 * Builds a pointer to the given data object.
	 * @param data_object the pointed data object
	 * @param pointer_id identifier of the pointer
	 */
	public DataObjectPointer(DataObject data_object, String pointer_id) {
		this.dataObject = data_object;
		this.id = pointer_id;
	}

	/**
	 * Builds a pointer to a data object known by its identifier.
	 * @param pointer_id identifier of the pointer
	 * @param data_object_id identifier of the pointed data object
	 */
	public DataObjectPointer(String pointer_id, String data_object_id) {
		this.id = pointer_id;
		this.dataObjectID = data_object_id;
	}

	/**
	 * DataObjectPointer class constructor. The given node must be
	 * conform to XFDU schema element 'dataObjectPointer'.
	 * @param node <B>Mandatory</B>: the node which describes the pointer
	 */
	public DataObjectPointer(DrbNode node) {
		if(node == null){
			logger.error("Null node");
			throw new NullPointerException("Null node");
		}

		Query query = null;
		DrbSequence sequence = null;

		// #[ID] [required]
		if( (query = new Query("@ID")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query result");
			return;
		}
		if(sequence.getLength() == 1)
			this.id = sequence.getItem(0).getValue() + "";
		else if(sequence.getLength() > 1)
			logger.error("Unconsistent query length result: " +
					sequence.getLength());

		// #[dataObjectID] [required]
		if( (query = new Query("@dataObjectID")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query result");
			return;
		}
		if(sequence.getLength() == 1)
			this.dataObjectID = sequence.getItem(0).getValue() + "";
		else if(sequence.getLength() > 1)
			logger.error("Unconsistent query length result: " +
					sequence.getLength());
	}

	/**
	 * Returns the pointed data object, or null when it is known
	 * by its identifier only.
	 * @return the pointed data object or null.
	 */
	public DataObject getDataObject() {
		return this.dataObject;
	}

	/**
	 * Returns the identifier of the pointed data object.
	 * @return the pointed data object identifier.
	 */
	public String getDataObjectID() {
		if (this.dataObject != null)
			return this.dataObject.getIdentifier();
		return this.dataObjectID;
	}

	public DrbNode toNode() {
		DrbDefaultMutableNode pointer = new DrbDefaultMutableNode("dataObjectPointer");

		// Null attributes are left out of the element.
		DrbDefaultAttributeList attr_list = new DrbDefaultAttributeList();
		if(this.id != null)
			attr_list.addItem(new DrbDefaultAttribute("ID",
					new fr.gael.drb.value.String(this.id)));
		if(this.getDataObjectID() != null)
			attr_list.addItem(new DrbDefaultAttribute("dataObjectID",
					new fr.gael.drb.value.String(this.getDataObjectID())));

		pointer.setAttributes(attr_list);
		return pointer;
	}

	@Override
	public String toString() {
		return "ID=\"" + this.id + "\", dataObjectID=\"" + this.getDataObjectID() + "\"";
	}
}
