package esa.xfdu.object.metadata;

/**
 * Type codes run from 0 to 4. METADATA_TYPE_OTHER means the actual type name is read from
 * getOtherType rather than from a fixed code.
 */
public interface Metadata
{


    /**
     * Get the type of metadata. If the type of metadata is "OTHER", then other type is stored in method 
     * <code> getOtherType() </code>
     * Attribute: vocabularyMdType or mdType
     */
    public String getType();

    /**
     * If the type of metadata is defined as "OTHER", then the content of the other type is given by this 
     * method.
     * Attribute: otherMdType
     * Cardinality: [0, 1]
     */ 
    public String getOtherType();

    
    /**
     * Return the name of the vocabulary.
     * Attribute: vocabularyName
     */
    public String getVocabularyName();
    
    /** Metadata type */
    public static final int METADATA_TYPE_DC     = 0;
    /** Metadata type */
    public static final int METADATA_TYPE_EAD    = 1;
    /** Metadata type */
    public static final int METADATA_TYPE_FGDC   = 2;
    /** Metadata type */
    public static final int METADATA_TYPE_MARC   = 3;
    /** Metadata type */
    public static final int METADATA_TYPE_OTHER  = 4;
    
}
