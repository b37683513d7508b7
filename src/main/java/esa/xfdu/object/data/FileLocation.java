/*
 * Wraps a Reference as a fileLocation element. The constructor copies the reference's fields into
 * the inherited Reference state and also keeps the instance itself, and toNode emits values only
 * from that kept instance.
 */
package esa.xfdu.object.data;

import esa.xfdu.object.metadata.Reference;

import fr.gael.drb.DrbDefaultAttribute;
import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;

public class FileLocation
	extends Reference
{
	public static String ELEMENT_NAME="fileLocation";

	/**
	 * The Reference whose values toNode writes, held apart from the copy in the inherited fields.
	 */
	private Reference reference;

	@Override
	public DrbNode toNode()
	{
		// Each attribute is written only when the kept reference returns non-null for it; the file
		// path passed to the superclass is never emitted.
		DrbDefaultMutableNode flocat_reference  = new DrbDefaultMutableNode("fileLocation");

		DrbDefaultAttributeList attr_list = new DrbDefaultAttributeList();
		if(reference.getIdentifier() != null)
			attr_list.addItem(new DrbDefaultAttribute("ID",new fr.gael.drb.value.String(reference.getIdentifier())));
		if(reference.getLocType() != null)
			attr_list.addItem(new DrbDefaultAttribute("locatorType",new fr.gael.drb.value.String(reference.getLocType())));
		if(reference.getLocator() != null)
			attr_list.addItem(new DrbDefaultAttribute("locator",new fr.gael.drb.value.String(reference.getLocator())));
		if(reference.getOtherLocType() != null)
			attr_list.addItem(new DrbDefaultAttribute("otherLocatorType",new fr.gael.drb.value.String(reference.getOtherLocType())));
		if(reference.getTextInfo() != null)
			attr_list.addItem(new DrbDefaultAttribute("textInfo",new fr.gael.drb.value.String(reference.getTextInfo())));
		// Concatenating with "" turns whatever type getHref returns into its string form for the
		// DRB string value.
		if(reference.getHref() != null)
			attr_list.addItem(new DrbDefaultAttribute("href",new fr.gael.drb.value.String(""+reference.getHref())));

		flocat_reference.setAttributes(attr_list);

		return flocat_reference;
	}

	private void setReference(Reference _reference)
	{
		reference = _reference;
	}

	public Reference getReference()
	{
		return reference;
	}


	/**
	 * Create a new fileLocator as a reference form <i>reference<i> 
	 * @param reference root reference instance of this fileLocator
	 */
	public FileLocation(Reference reference)
	{
		super(reference.getIdentifier(), reference.getLocType(), reference.getLocator(), reference.getOtherLocType(),
				reference.getTextInfo(), reference.getFilePath());

		if(reference != null)
		{
			setReference(reference);
		}
	}

}
