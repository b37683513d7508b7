package esa.xfdu.object.metadata;

import fr.gael.drb.DrbDefaultAttribute;
import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.query.Query;

import org.apache.log4j.Logger;

/**
 * Describes metadata held outside the package: its type, MIME type, and a Reference carrying
 * identifier, locator, text info, href and file path.
 */
public class MetadataReference extends AbstractMetadata
{
    /**
     * The name of the element
     */
    public static String ELEMENT_NAME = "metadataReference";

    private String mimeType;
    
    private static Logger logger = Logger.getLogger(MetadataReference.class);
    
    /**
     * This attribute indicates the mimeType of the file described by the current reference and stored in the
     * "vocabularyName" attribute. Cardinality: 1
     */
    public String getMimeType()
    {
        return mimeType;
    }
    
    /**
     * This attribute indicates the mimeType of the file described by the current reference and stored in the
     * "vocabularyName" attribute.
     * @param _mimeType
     */
    private void setMimeType(String _mimeType)
    {
        this.mimeType = _mimeType;
    }

    /**
     * Return a node which describe the content of the current metadata object
     */
    public DrbNode toNode()
    {
        //Creates the metadataReference xfdu node
        DrbDefaultMutableNode metadata_reference = new DrbDefaultMutableNode("metadataReference");
                
                //Creates and fill in with attributes the metadataReference xfdu node
                DrbDefaultAttributeList attr_list = new DrbDefaultAttributeList();
                // Each attribute is written only when its value is non-null, so a missing value
                // produces no attribute rather than an empty one. The reference fields below are
                // read without a null check, so reference must be set before this is called.
                if(this.getMimeType() != null)
            {
                    attr_list.addItem(new DrbDefaultAttribute("mimeType",
                                    new fr.gael.drb.value.String(this.getMimeType())));
            }
                if(this.getVocabularyName() != null)
            {
                    attr_list.addItem(new DrbDefaultAttribute("vocabularyName",
                                    new fr.gael.drb.value.String(this.getVocabularyName())));
            }
                if(this.reference.getIdentifier() != null)
            {
                    attr_list.addItem(new DrbDefaultAttribute("ID",
                                    new fr.gael.drb.value.String(this.reference.getIdentifier())));
            }
                if(this.reference.getLocType() != null)
            {
                    attr_list.addItem(new DrbDefaultAttribute("locatorType",
                                    new fr.gael.drb.value.String(this.reference.getLocType())));
            }
                if(this.reference.getLocator() != null)
            {
                    attr_list.addItem(new DrbDefaultAttribute("locator",
                                    new fr.gael.drb.value.String(this.reference.getLocator())));
            }
                if(this.reference.getOtherLocType() != null)
            {
                    attr_list.addItem(new DrbDefaultAttribute("otherLocatorType",
                                    new fr.gael.drb.value.String(this.reference.getOtherLocType())));
            }
                if(this.reference.getTextInfo() != null)
            {
                    attr_list.addItem(new DrbDefaultAttribute("textInfo",
                                    new fr.gael.drb.value.String(this.reference.getTextInfo())));
            }
                if(this.reference.getHref() != null)
            {
                    attr_list.addItem(new DrbDefaultAttribute("href",
                            new fr.gael.drb.value.String(this.reference.getHref())));
            }
                metadata_reference.setAttributes(attr_list);
                
        return metadata_reference;
    }

    /**
     * Reference to metadata describing the metadata contained in the metadata section
     */
    private Reference reference;

    /**
     * Create a metadata reference object from the given information
     * @param type Type of metadata
     * @param other_type Other type of metadata
     * @param mime_type mimetype of the metadata file
     * @param file_path Location of the file
     * @param ref the reference to the metadata file
     */
    public MetadataReference(int type, String other_type, String mime_type, String file_path, Reference ref)
    {
    	// Null optional arguments leave the matching field null. file_path is stored only through
    	// ref, so it is dropped when ref is null.
    	this.setType(type);
        if(other_type != null) this.setOtherType(other_type);
        if(mime_type != null) this.setMimeType(mime_type);
        if(ref != null)
        {
            ref.setFilePath(file_path);
            this.setReference(ref);
        }
    }
    
    /**
     * Get the reference to metadata describing the metadata contained in the metadata section
     */
    public Reference getReference()
    {
        return this.reference;
    }

    private void setReference(Reference _reference)
    {
        this.reference = _reference;
    }

    public MetadataReference(DrbNode node, String file_path)
    {

        if(node == null)
        {
        	logger.error("Null node");
            throw new NullPointerException("Null node");
        }
        
      //mimeType
        Query query = null;
        // Every attribute lookup follows the same rule. Exactly one match sets the field, no match
        // leaves it null, and several matches are logged and ignored. A null query or result ends
        // parsing, so every later field stays unset.
        if((query = new Query("@mimeType")) == null)
        {
        	logger.error("Cannot create query instance");
            return;
        }
        DrbSequence sequence = null;
        if((sequence = query.evaluate(node)) == null)
        {
        	logger.error("Cannot retrieve query result");
            return;
        }
        if(sequence.getLength() == 1)
        {
            this.setMimeType("" + sequence.getItem(0).getValue());
        }
        else if(sequence.getLength() > 1)
        {
        	logger.error("Unconsistent query length result: " + sequence.getLength());
        }
        
        //vocabulary
        query = null;
        // Picks vocabularyName if present. Otherwise, when vocabularyMdType is OTHER, it picks
        // otherMdType, or the literal OTHER if that is absent. In every other case it picks
        // otherMdType. Example: vocabularyMdType="OTHER" with otherMdType="X" stores "X" as the
        // type. A non-OTHER vocabularyMdType with no otherMdType gives no match and leaves the
        // type unset.
        if((query = new Query("if (@vocabularyName) then @vocabularyName else if (@vocabularyMdType = 'OTHER')   then if (@otherMdType) then @otherMdType      else @vocabularyMdType   else @otherMdType")) == null)
        {
        	logger.error("Cannot create query instance");
            return;
        }
        sequence = null;
        if((sequence = query.evaluate(node)) == null)
        {
        	logger.error("Cannot retrieve query result");
            return;
        }
        if(sequence.getLength() == 1)
        {
            this.setType("" + sequence.getItem(0).getValue());
        }
        else if(sequence.getLength() > 1)
        {
        	logger.error("Unconsistent query length result: " + sequence.getLength());
        }

        //reference

        Reference ref = null;
        if((ref = new Reference(node, file_path)) == null)
        {
        	logger.error("Cannot retrieve reference from current node");
            return;
        }
        this.reference = ref;
        this.reference.setFilePath(file_path);
        
    }


    /**
     * String-typed overload of the first constructor with the same null handling. The type string
     * is stored as given.
     */
    public MetadataReference(String _type, String _otherType, String _mimeType, String _filePath, Reference ref)
    {
        this.setType(_type);
        if(_otherType != null) this.setOtherType(_otherType);
        if(_mimeType != null) this.setMimeType(_mimeType);
        if(ref != null)
        {
            ref.setFilePath(_filePath);
            this.setReference(ref);
        }
    }

}
