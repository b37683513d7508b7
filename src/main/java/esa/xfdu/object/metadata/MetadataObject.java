package esa.xfdu.object.metadata;

import esa.xfdu.object.data.DataObject;

import fr.gael.drb.DrbNode;

import java.util.Collection;

/**
 * Classification and category codes are separate numberings. No classification constant takes the
 * value 2, so these codes cannot serve as a dense array index. CATEGORY_REP is 0 here, while
 * REPRESENTATION_INFORMATION in MetadataObjectReference is 1, so category codes and reference
 * roles cannot be swapped or compared directly. With CATEGORY_ANY, the category is carried by the
 * linked metadataReference or metadataWrap elements instead of this object.
 */
public interface MetadataObject extends esa.xfdu.object.Object
{
    /** Name of the element */
    public static final String ELEMENT_NAME = "metadataObject";

    /** Class of metadata as "Digital Encoding and Deflation" */
    public static final int CLASSIFICATION_DED = 0;

    /** Class of metadata as "Syntax" */
    public static final int CLASSIFICATION_SYNTAX = 1;

    /** Class of metadata as "Fixity" */
    public static final int CLASSIFICATION_FIXITY = 3;

    /** Class of metadata as "Provenance" */
    public static final int CLASSIFICATION_PROVENANCE = 4;

    /** Class of metadata as "Context" */
    public static final int CLASSIFICATION_CONTEXT = 5;

    /** Class of metadata as "Reference" */
    public static final int CLASSIFICATION_REFERENCE = 6;


    /** Class of metadata as "Descriptive" */
    public static final int CLASSIFICATION_DESCRIPTION = 7;


    /** Class of metadata as "Other type of metadata" */
    public static final int CLASSIFICATION_OTHER = 8;

    /** Category of metadata as "Representation Information" */
    public static final int CATEGORY_REP = 0;

    /** Category of metadata as "Preservation Description Information" */
    public static final int CATEGORY_PDI = 1;

    /** Category of metadata as "Descriptive Metadata" */
    public static final int CATEGORY_DMD = 2;

    /** Category of metadata as "Other Information" */
    public static final int CATEGORY_OTHER = 3;

    /** Category of metadata as "Any Information" */
    public static final int CATEGORY_ANY = 4;

    void delete();

    boolean moveTo(String path);

    DrbNode toNode();


    /**
     * Get the class of metadata. If the class of metadata is "OTHER", then other class is stored in method
     * <code>getOtherClass</code>
     * Attribute: classification
     */
    public String getClassification();


    /**
     * Get the class of metadata. If the class used is not defined in XFDU, then the content is available
     * by <code>getOtherClass</code> method.
     * Attribute: otherClassification
     * Cardinality: 1
     */
    public String getOtherClass();


    /**
     * Get the category of metadata. If the category of metadata is "OTHER", then other category is stored in
     * method <code> getOtherCategory() </code> If the category of metadata is "ANY", then category is defined
     * in the <code> <mdRef></code> or <code> <mdWrap></code> elements linked to current metadata object
     * Attribute: category
     * Cardinality: 1
     */
    public String getCategory();


    /**
     * If the category of metadata is defined by "OTHER", then the content of the other category is given by
     * this method.
     */
    public String getOtherCategory();

    /**
     * Return the reference to metadata describing the current metadata object. It can be null if the metadata
     * is wrapped by the <code><metadataWrap></code> element
     * @return null or the reference to metadata describing the current metadata object
     */
    public MetadataReference getMetadataReference();

    /**
     * Allow to add a <code><metadataReference></code> element to the current metadata object
     * @param mdRef
     */
    public void addMetadataReference(MetadataReference mdRef);

    /**
     * Return the list of metadata linked to the current metadata object
     * @return null of a list of metadata linked to the current metadata object
     */
    public Collection<MetadataWrap> getMetadataWrap();

    /**
     * Allow to add a <code><metadataWrap></code> element to the current metadata object
     * @param mdWrap
     */
    public void addMetadataWrap(MetadataWrap mdWrap);

    /**
     * Return the list of data object linked to the current metadata object
     */
    public Collection<DataObject> getDataObject();

    /**
     * Add a <code><dataObject></code> element to the current metadata objec. The
     * content of the data object is located using the provided path
     * @param dataObject
     * @param path
     */
    public void addDataObject(DataObject dataObject, String path);

    /**
     * Links a data object by its identifier rather than by instance. The path locates its content,
     * as in the other overload.
     */
    public void addDataObject(String dataObjectId, String path);

}
