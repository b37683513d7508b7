/*
 * Describes one metadata object: identifier, classification code, category and their "other"
 * variants, plus at most one metadata reference, one metadata wrap and one data object pointer.
 * toNode serializes these into a DRB element, and getDataObject resolves the pointer, falling back
 * on the Xfdu instance registered through setInstance. Each add method replaces the previous value
 * rather than collecting several, so the object never holds more than one of each.
 */
package esa.xfdu.object.metadata;

import esa.xfdu.Xfdu;
import esa.xfdu.map.DataObjectPointer;
import esa.xfdu.object.AbstractObject;
import esa.xfdu.object.data.DataObject;

import fr.gael.drb.DrbDefaultAttribute;
import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;

import java.util.Collection;
import java.util.Vector;

import org.apache.log4j.Logger;

public class AbstractMetadataObject
		extends    AbstractObject
		implements MetadataObject
{
	private static Logger logger = Logger.getLogger(AbstractMetadataObject.class);

	private String identifier;

	/**
	 * Starts at -1, the value DefaultMetadataObject's int constructor treats as not given.
	 */
	private int    classification = -1;
	private String category       = null;
	private String otherCategory;
	private String otherClass;

	private DataObjectPointer dataObjectPointer = null;

	/**
	 * Public, and assigned directly by DefaultMetadataObject while parsing; toNode and the getters
	 * read them without further checks.
	 */
	public MetadataReference    metadataReference;
	public MetadataWrap         metadataWrap;
	protected Xfdu              xfduInstance;


	public void delete()
	{
		// TODO not yet implemented
		logger.warn("Not yet implemented");
	}

	public boolean moveTo(String destination_directory)
	{
		// TODO not yet implemented
		logger.warn("Not yet implemented");
		return false;
	}

	/**
	 * Generate a DRB Node corresponding to this instance
	 *
	 * @return a DRB version of this instance
	 */
	public DrbNode toNode()
	{
		// Attributes are added only when non-null, so a classification whose name
		// getClassification reports as null is simply omitted.
		DrbDefaultMutableNode metadata_object = new DrbDefaultMutableNode(ELEMENT_NAME);

		DrbDefaultAttributeList attr_list = new DrbDefaultAttributeList();

		if (getIdentifier() != null) {
			attr_list.addItem(new DrbDefaultAttribute("ID", new fr.gael.drb.value.String(getIdentifier())));
		}

		if (getClassification() != null) {
			attr_list.addItem(new DrbDefaultAttribute("classification", new fr.gael.drb.value.String(getClassification())));
		}

		if (getCategory() != null) {
			attr_list.addItem(new DrbDefaultAttribute("category", new fr.gael.drb.value.String(getCategory())));
		}

		if (getOtherClass() != null) {
			attr_list.addItem(new DrbDefaultAttribute("otherClass", new fr.gael.drb.value.String(getOtherClass())));
		}

		if (getOtherCategory() != null) {
			attr_list.addItem(new DrbDefaultAttribute("otherCategory", new fr.gael.drb.value.String(getOtherCategory())));
		}

		metadata_object.setAttributes(attr_list);

		// When both a reference and a wrap are set, only the reference is written; the wrap is
		// emitted only when no reference exists.
		if (metadataReference != null) {
			metadata_object.appendChild(metadataReference.toNode());
		} else if (metadataWrap != null) {
			metadata_object.appendChild(metadataWrap.toNode());
		}

		// The pointer, if any, is appended after the reference or wrap child.
		if (dataObjectPointer != null) {
			metadata_object.appendChild(dataObjectPointer.toNode());
		}
		return metadata_object;
	}

	/**
	 * Maps the stored code back to its schema name by comparing it with each constant in turn; a
	 * code matching none of them gives null.
	 */
	public String getClassification()
	{
		if (classification == CLASSIFICATION_CONTEXT) return "CONTEXT";
		if (classification == CLASSIFICATION_DED) return "DED";
		if (classification == CLASSIFICATION_DESCRIPTION) return "DESCRIPTION";
		if (classification == CLASSIFICATION_FIXITY) return "FIXITY";
		if (classification == CLASSIFICATION_OTHER) return "OTHER";
		if (classification == CLASSIFICATION_PROVENANCE) return "PROVENANCE";
		if (classification == CLASSIFICATION_REFERENCE) return "REFERENCE";
		if (classification == CLASSIFICATION_SYNTAX) return "SYNTAX";
		return null;
	}

	protected void setClassification(int _classification)
	{
		classification = _classification;
	}

	@Override
	public String getIdentifier()
	{
		return identifier;
	}

	@Override
	protected void setIdentifier(String _identifier)
	{
		identifier = _identifier;
	}

	public String getOtherClass()
	{
		return otherClass;
	}

	public void setOtherClass(String _otherClass)
	{
		otherClass = _otherClass;
	}

	public MetadataReference getMetadataReference()
	{
		return metadataReference;
	}

	public String getOtherCategory()
	{
		return otherCategory;
	}

	public void setOtherCategory(String _otherCategory)
	{
		otherCategory = _otherCategory;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String _category)
	{
		category = _category;
	}


	/**
	 * Add a MetadataWrap for this metadata object
	 */
	public void addMetadataWrap(MetadataWrap metadata)
	{
		metadataWrap = metadata;
	}

	public void addMetadataReference(MetadataReference metadata)
	{
		metadataReference = metadata;
	}

	/*==============================================================================================================
	 *====================                            DATA  OBJECT                            ======================
	 *==============================================================================================================
	 */
	public void addDataObject(DataObject object, String pointer_id)
	{
		// Each addDataObject overload overwrites the single stored pointer, so only the most
		// recent call counts.
		dataObjectPointer = new DataObjectPointer(object, pointer_id);

	}

	public void addDataObject(String object_id, String pointer_id)
	{
		dataObjectPointer = new DataObjectPointer(pointer_id, object_id);

	}

	public void addDataObject(DataObjectPointer data_object_pointer)
	{
		dataObjectPointer = data_object_pointer;
	}

	public Collection<MetadataWrap> getMetadataWrap()
	{
		// Returns a new Vector of zero or one element, so callers can iterate without null checks,
		// and changing it does not affect this object.
		Collection<MetadataWrap> c = new Vector<MetadataWrap>();
		if (metadataWrap != null)
			c.add(metadataWrap);
		return c;
	}

	public Collection<DataObject> getDataObject()
	{
		Collection<DataObject> collection = new Vector<DataObject>();
		if (dataObjectPointer != null) {
			DataObject data_object = dataObjectPointer.getDataObject();

			// When the pointer holds no object itself, its ID is looked up through the registered
			// Xfdu instance; if that also fails, or no instance is registered, the result is empty
			// and a warning is logged.
			if (data_object == null && xfduInstance != null) {
				data_object = xfduInstance.getDataObject(dataObjectPointer.getDataObjectID());
			}
			if (data_object != null) {
				collection.add(data_object);
			} else {
				logger.warn("Cannot retrieve Data Object from pointer (" + dataObjectPointer + ")");
			}
		}
		return collection;
	}


	public void setInstance(Xfdu instance)
	{
		// Null is ignored, so a previously registered instance stays in place.
		if (instance != null)
			xfduInstance = instance;
	}
}
