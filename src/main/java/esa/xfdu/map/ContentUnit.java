package esa.xfdu.map;

import esa.xfdu.Xfdu;
import esa.xfdu.XfduNode;
import esa.xfdu.object.data.DataObject;

import fr.gael.drb.DrbDefaultAttribute;
import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.query.Query;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * ContentUnit class. This class matches XFDU schema element
 * 'contentUnit' (in the XFDU namespace): a unit of the Information
 * Package Map, which points to data objects and holds child
 * content units.
 *
 */
public class ContentUnit implements XfduNode {

	private static Logger logger = Logger.getLogger(ContentUnit.class);

	/**
	 * Attributes of the 'contentUnit' element, in the order they are
	 * read and written.
	 */
	private static final String[] ATTRIBUTE_NAMES = {
		"ID", "unitType", "textInfo", "order", "dmdID", "pdiID", "repID", "anyMdID"
	};

	/**
	 * Attribute values, indexed as ATTRIBUTE_NAMES.
	 */
	private String[] attributes = new String[ATTRIBUTE_NAMES.length];

	/**
	 * @child data object pointers, in document order
	 */
	private Collection<DataObjectPointer> dataObjectPointers = new Vector<DataObjectPointer>();

	/**
	 * @child child content units, in document order
	 */
	private Collection<ContentUnit> children = new Vector<ContentUnit>();

	/**
	 * The XFDU instance through which pointers given by identifier
	 * are resolved.
	 */
	private Xfdu xfduInstance = null;

	/**
	 * ContentUnit class constructor. Null arguments leave the
	 * matching attribute out.
	 * @param id identifier of the unit
	 * @param unit_type type of the unit
	 * @param text_info textual information about the unit
	 * @param order order information of the unit
	 * @param dmd_id identifiers of descriptive metadata
	 * @param pdi_id identifiers of preservation description metadata
	 * @param rep_id identifiers of representation information metadata
	 * @param any_md_id identifiers of other metadata
	 */
	public ContentUnit(String id, String unit_type, String text_info, String order,
			String dmd_id, String pdi_id, String rep_id, String any_md_id) {
		this.attributes = new String[] {id, unit_type, text_info, order, dmd_id, pdi_id, rep_id, any_md_id};
	}

	/**
	 * ContentUnit class constructor. The given node must be
	 * conform to XFDU schema element 'contentUnit'.
	 * @param node <B>Mandatory</B>: the node which describes the
	 * Content Unit
	 */
	public ContentUnit(DrbNode node) {
		// Only a missing node throws. A failed query below only logs and returns, so every later
		// attribute and child stays unset.
		if(node == null){
			logger.error("Null node");
			throw new NullPointerException("Null node");
		}

		Query query = null;
		DrbSequence sequence = null;

		// #[attributes] [optional]
		for(int iattr = 0; iattr < ATTRIBUTE_NAMES.length; iattr++){
			if( (query = new Query("@" + ATTRIBUTE_NAMES[iattr])) == null){
				logger.error("Cannot create query instance");
				return;
			}
			if( (sequence = query.evaluate(node)) == null){
				logger.error("Cannot retrieve query result");
				return;
			}
			if(sequence.getLength() == 1)
				this.attributes[iattr] = sequence.getItem(0).getValue() + "";
			else if(sequence.getLength() > 1)
				logger.error("Unconsistent query length result: " +
						sequence.getLength());
		}

		// #[dataObjectPointer] [optional]
		if( (query = new Query("dataObjectPointer")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query result");
			return;
		}
		for(int idop = 0; idop < sequence.getLength(); idop++)
			this.dataObjectPointers.add(new DataObjectPointer((DrbNode) sequence.getItem(idop)));

		// #[contentUnit] [optional], recursively
		if( (query = new Query("contentUnit")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query result");
			return;
		}
		for(int icu = 0; icu < sequence.getLength(); icu++)
			this.children.add(new ContentUnit((DrbNode) sequence.getItem(icu)));
	}

	/**
	 * Sets the XFDU instance of this unit and of its children.
	 * A null instance is ignored.
	 * @param instance the XFDU instance.
	 */
	public void setInstance(Xfdu instance) {
		if(instance == null)
			return;
		this.xfduInstance = instance;
		Iterator<ContentUnit> it = this.children.iterator();
		while(it.hasNext())
			it.next().setInstance(instance);
	}

	public DrbNode toNode() {
		DrbDefaultMutableNode content_unit = new DrbDefaultMutableNode("contentUnit");
		content_unit.setNamespaceURI(Xfdu.NAMESPACE_URI);

		// Null attributes are left out of the element.
		DrbDefaultAttributeList attr_list = new DrbDefaultAttributeList();
		for(int iattr = 0; iattr < ATTRIBUTE_NAMES.length; iattr++)
			if(this.attributes[iattr] != null)
				attr_list.addItem(new DrbDefaultAttribute(ATTRIBUTE_NAMES[iattr],
						new fr.gael.drb.value.String(this.attributes[iattr])));
		content_unit.setAttributes(attr_list);

		// Pointers are written before the child units.
		Iterator<DataObjectPointer> pointer_iterator = this.dataObjectPointers.iterator();
		while(pointer_iterator.hasNext())
			content_unit.appendChild(pointer_iterator.next().toNode());
		Iterator<ContentUnit> child_iterator = this.children.iterator();
		while(child_iterator.hasNext())
			content_unit.appendChild(child_iterator.next().toNode());

		return content_unit;
	}

	/**
	 * Adds a pointer to the given data object.
	 * @param data_object the pointed data object
	 * @param pointer_id identifier of the pointer
	 */
	public void addDataObject(DataObject data_object, String pointer_id) {
		this.dataObjectPointers.add(new DataObjectPointer(data_object, pointer_id));
	}

	/**
	 * Returns the data objects this unit points to. A pointer holding
	 * only an identifier is resolved through the XFDU instance; one
	 * that cannot be resolved is logged and left out.
	 * @return the pointed data objects.
	 */
	public Collection<DataObject> getDataObjects() {
		Collection<DataObject> collection = new Vector<DataObject>();
		Iterator<DataObjectPointer> it = this.dataObjectPointers.iterator();
		while(it.hasNext()) {
			DataObjectPointer pointer = it.next();
			DataObject data_object = pointer.getDataObject();

			if(data_object == null && this.xfduInstance != null)
				data_object = this.xfduInstance.getDataObject(pointer.getDataObjectID());
			if(data_object != null)
				collection.add(data_object);
			else
				logger.warn("Cannot retrieve Data Object from pointer (" + pointer + ")");
		}
		return collection;
	}

	/**
	 * Returns the child content units. This is the live collection:
	 * adding or removing through it changes this unit.
	 * @return the child content units.
	 */
	public Collection<ContentUnit> getChildren() {
		return this.children;
	}

	/**
	 * Deletes the files of the data objects this unit and its
	 * children point to.
	 */
	public void delete() {
		Iterator<DataObject> it = getDataObjects().iterator();
		while(it.hasNext())
			it.next().delete();
		Iterator<ContentUnit> child_iterator = this.children.iterator();
		while(child_iterator.hasNext())
			child_iterator.next().delete();
	}

	/**
	 * Moves the files of the data objects this unit and its children
	 * point to into the given directory.
	 * @param destination_directory the destination directory
	 * @return true if every file has been moved.
	 */
	public boolean moveTo(String destination_directory) {
		boolean moved = true;
		Iterator<DataObject> it = getDataObjects().iterator();
		while(it.hasNext())
			moved &= it.next().moveTo(destination_directory);
		Iterator<ContentUnit> child_iterator = this.children.iterator();
		while(child_iterator.hasNext())
			moved &= child_iterator.next().moveTo(destination_directory);
		return moved;
	}

	public String getIdentifier() {
		return this.attributes[0];
	}

	public String getType() {
		return this.attributes[1];
	}

	public String getTextInfo() {
		return this.attributes[2];
	}

	public String getOrder() {
		return this.attributes[3];
	}

	public String getDmdID() {
		return this.attributes[4];
	}

	public String getPdiID() {
		return this.attributes[5];
	}

	public String getRepID() {
		return this.attributes[6];
	}

	public String getAnyMdID() {
		return this.attributes[7];
	}
}
