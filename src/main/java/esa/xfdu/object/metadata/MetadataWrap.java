/*
 * Holds metadata wrapped inline in an XFDU metadataWrap element and turns it back into a DRB node.
 * One constructor reads an existing node's attributes and its xmlData or binaryData child. The
 * other two take explicit values, differing only in whether the type is an int code or a string.
 * toNode rebuilds the element: ID, mimeType, vocabularyName and textInfo attributes, then one
 * binaryData or xmlData child chosen by dataType. For XML, content comes from the first source
 * that is set: registered wrapped objects, then the wrapped data URI, then the data string, then
 * an "empty" placeholder.
 */
package esa.xfdu.object.metadata;

import fr.gael.drb.DrbDefaultAttribute;
import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbFactory;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.impl.xml.XmlNode;
import fr.gael.drb.impl.xml.XmlWriter;
import fr.gael.drb.query.Query;
import fr.gael.drb.xsd.Namespace;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MetadataWrap extends AbstractMetadata
{
    /** Name of the metadata wrap element */
    public static String ELEMENT_NAME = "metadataWrap";
    
    private String identifier;

    private String mimeType;

    private String textInfo;

    /**
     * Defaults to 0, which equals XML_DATA_TYPE, so any object whose data type is never set is
     * written as xmlData.
     */
    private int dataType;

    /**
     * Code returned by <code>getDataType()</code>. Meaning that the file to wrap contains binary data.
     * Cardinality: 1
     */
    public static final int BIN_DATA_TYPE = 1;
    /**
     * Code returned by <code>getDataType()</code>. Meaning that the file to wrap contains xml data.
     * Cardinality: 1
     */
    public static final int XML_DATA_TYPE = 0;

    private static Logger logger = Logger.getLogger(MetadataWrap.class);
    
    /** Data stored in the metadata wrap */
    private String data;

    /**
     * Only set through the value constructors. It is opened again on every toNode call, not at
     * construction.
     */
    private String wrappedDataURI;

    /**
     * A Vector keeps insertion order, so wrapped objects appear in the xmlData child in the order
     * addObject received them.
     */
    private Collection<MetadataWrappedObject> metadataWrappedObject = new Vector<MetadataWrappedObject>();

    public String getIdentifier()
    {
        return identifier;
    }

    private void setIdentifier(String _identifier)
    {
        this.identifier = _identifier;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    private void setMimeType(String _mimeType)
    {
        this.mimeType = _mimeType;
    }

    public String getTextInfo()
    {
        return textInfo;
    }

    private void setTextInfo(String _textInfo)
    {
        this.textInfo = _textInfo;
    }

    public int getDataType()
    {
        return dataType;
    }

    private void setDataType(int _dataType)
    {
        this.dataType = _dataType;
    }

    /**
     * Return a node which describe the content of the current metadata object
     */
    public DrbNode toNode()
    {
        //Creates the metadatawrap xfdu node
        DrbDefaultMutableNode metadata = new DrbDefaultMutableNode("metadataWrap");
        
        //Creates and fill in with attributes the metadatawrap xfdu node
        DrbDefaultAttributeList attr_list = new DrbDefaultAttributeList();
        // Each attribute is written only when its value is non-null, so unset fields produce no
        // attribute rather than an empty one.
        if(this.getIdentifier() != null)
        {
            attr_list.addItem(new DrbDefaultAttribute("ID",
                            new fr.gael.drb.value.String(this.getIdentifier())));
        }
        if(this.getMimeType() != null)
        {
            attr_list.addItem(new DrbDefaultAttribute("mimeType",
                            new fr.gael.drb.value.String(this.getMimeType())));
        }
        if(this.getType() != null)
        {
            attr_list.addItem(new DrbDefaultAttribute("vocabularyName",
                            new fr.gael.drb.value.String(this.getVocabularyName())));
        }
        if(this.getTextInfo() != null)
        {
            attr_list.addItem(new DrbDefaultAttribute("textInfo",
                            new fr.gael.drb.value.String(this.getTextInfo())));
        }
        metadata.setAttributes(attr_list);
        
        //Create and flil in with children the metadatawrap xfdu node
        DrbNode data = null;
        // The binary branch sets the stored string as the node value and adds no children; a null
        // data string leaves binaryData valueless.
        if(this.getDataType() == BIN_DATA_TYPE)
        {
            data = new DrbDefaultMutableNode("binaryData");
            // The binary data is written as its stored string form, as the node constructor reads it.
            if(this.getData() != null)
                data.setValue(new fr.gael.drb.value.String(this.getData()));
        }
        else if(this.getDataType() == XML_DATA_TYPE)
        {
            // Wrapped objects take precedence: when at least one is registered, the URI and the
            // data string are ignored even if set.
            data = new DrbDefaultMutableNode("xmlData");
            
            // If any MetadataWrappedObject register, then dont use other ways to deliver data
            if(this.metadataWrappedObject.size() > 0)
            {
                Iterator<MetadataWrappedObject> it = this.metadataWrappedObject.iterator();
                while(it.hasNext())
                {
                    MetadataWrappedObject tmp_wmo = it.next();
                    data.appendChild(tmp_wmo.toNode());
                }
            }
            else
            {
            
                DrbNode data_node = null;
    
                if(this.getWrappedDataURI() != null)
                {
                    // A URI that cannot be opened is only logged, leaving xmlData without
                    // children; no exception reaches the caller.
                    if((data_node = DrbFactory.openURI(this.getWrappedDataURI())) == null)
                    {
                        logger.error("Cannot retrieve data at: " + this.getWrappedDataURI());
                    }
                    else
                    {
                        data.appendChild(data_node);
                    }
                }
                else if(this.getData() != null && !this.getData().equals(""))
                {
                    XmlNode node = new XmlNode(this.getData());
                    Query query = new Query("./*");
                    
                    DrbSequence seq = query.evaluate(node);
                    for(int iitem = 0; iitem < seq.getLength(); iitem++)
                    {
                        data.appendChild((DrbNode) seq.getItem(iitem));
                    }
                }
                else
                {
                    // Gives xmlData a child named "empty" when no content source is set, including
                    // when data is the empty string.
                    data_node = new DrbDefaultMutableNode("empty");
                    data.appendChild(data_node);
                }
            }
        }
        else
        {
            // Reached only when dataType is neither 0 nor 1, which only a value constructor can
            // set.
            logger.warn("Metadata type not set");
        }
        metadata.appendChild(data);
        return metadata;
    }

    /**
     * Parses fields in a fixed order: ID, mimeType, textInfo, xmlData, binaryData, vocabulary. A
     * failed query creation or evaluation returns at once and leaves every later field unset. For
     * each query, one match is stored, several are logged and ignored, and none leaves the field
     * null.
     */
    public MetadataWrap(DrbNode node)
    {

        if(node == null)
        {
            logger.error("Null node");
            throw new NullPointerException("Null node");
        }

        //ID
        Query query = null;
        if((query = new Query("@ID")) == null)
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
            // String concatenation converts the DRB value to text; a null value would become the
            // text "null".
            this.setIdentifier("" + sequence.getItem(0).getValue());
        }
        else if(sequence.getLength() > 1)
        {
            logger.error("Unconsistent query length result: " + sequence.getLength());
        }

        //mimeType
        if((query = new Query("@mimeType")) == null)
        {
            logger.error("Cannot create query instance");
            return;
        }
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
        
        //textInfo
        if((query = new Query("@textInfo")) == null)
        {
            logger.error("Cannot create query instance");
            return;
        }
        if((sequence = query.evaluate(node)) == null)
        {
            logger.error("Cannot retrieve query result");
            return;
        }
        if(sequence.getLength() == 1)
        {
            this.setTextInfo("" + sequence.getItem(0).getValue());
        }
        else if(sequence.getLength() > 1)
        {
            logger.error("Unconsistent query length result: " + sequence.getLength());
        }
        
//      xmlData
        if((query = new Query("xmlData")) == null)
        {
            logger.error("Cannot create query instance");
            return;
        }
        if((sequence = query.evaluate(node)) == null)
        {
            logger.error("Cannot retrieve query result");
            return;
        }
        if(sequence.getLength() == 1)
        {
            this.setDataType(XML_DATA_TYPE);
            // The matched xmlData element itself is serialized, with a fresh namespace context,
            // into the data string.
            DrbNode wrapped_node = (DrbNode)sequence.getItem(0);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream output_stream = new PrintStream(baos);
            XmlWriter.Context context = new XmlWriter.Context(new Namespace(), null);
            
            XmlWriter.writeXML(wrapped_node, output_stream, context, true);
            // Concatenation calls ByteArrayOutputStream.toString, which decodes the bytes with the
            // platform default charset.
            this.setData("" + baos);
        }
        else if(sequence.getLength() > 1)
        {
            logger.error("Unconsistent query length result: " + sequence.getLength());
        }
        
        
        //binaryData
        if((query = new Query("binaryData")) == null)
        {
            logger.error("Cannot create query instance");
            return;
        }
        if((sequence = query.evaluate(node)) == null)
        {
            logger.error("Cannot retrieve query result");
            return;
        }
        // Checked after xmlData, so a node with both children ends up with BIN_DATA_TYPE and the
        // binary value overwriting the serialized XML.
        if(sequence.getLength() == 1)
        {
            this.setDataType(BIN_DATA_TYPE);
            this.setData("" + sequence.getItem(0).getValue());
        }
        else if(sequence.getLength() > 1)
        {
            logger.error("Unconsistent query length result: " + sequence.getLength());
        }
        
        
//      vocabularyName
        query = null;
        // Yields vocabularyName when present. Otherwise, when vocabularyMdType is 'OTHER', it
        // yields otherMdType if present, else vocabularyMdType; in any other case it yields
        // otherMdType. Example: no vocabularyName, vocabularyMdType="OTHER" and otherMdType="XYZ"
        // gives "XYZ".
        if((query = new Query("if (@vocabularyName) then @vocabularyName else if (@vocabularyMdType = 'OTHER')   then if (@otherMdType) then @otherMdType else @vocabularyMdType   else @otherMdType")) == null)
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
            this.setVocabularyName("" + sequence.getItem(0).getValue());
        }
        else if(sequence.getLength() > 1)
        {
            logger.error("Unconsistent query length result: " + sequence.getLength());
        }
    }

    public String getData()
    {
        return data;
    }

    /**
     * The one public mutator for content besides addObject. It affects both the binary value and
     * the XML string branch of toNode.
     */
    public void setData(String _data)
    {
        this.data = _data;
    }

    /**
     * -1 marks an absent int argument and null an absent string argument. Leaving _dataType at -1
     * keeps the default 0, so the result is treated as XML.
     */
    public MetadataWrap(String _identifier, String _mimeType, String _textInfo, int _dataType,
                    int _type, String _otherType, String wrappedUri)
    {
        if(_identifier != null) this.setIdentifier(_identifier);
        if(_mimeType != null) this.setMimeType(_mimeType);
        if(_textInfo != null) this.setTextInfo(_textInfo);
        if(_dataType != -1) this.setDataType(_dataType);
        if(_type != -1) this.setType(_type);
        if(_otherType != null) this.setOtherType(_otherType);
        if(wrappedUri != null) this.setWrappedDataURI(wrappedUri);
    }

    public String getWrappedDataURI()
    {
        return wrappedDataURI;
    }

    private void setWrappedDataURI(String _wrappedDataURI)
    {
        this.wrappedDataURI = _wrappedDataURI;
    }

    /**
     * Allow to add a MetadataWrappedObject to the current metadata wrap object
     * @param obj
     */
    public void addObject(MetadataWrappedObject obj)
    {
        // A null argument is logged and dropped, so the collection never holds null entries for
        // toNode to call.
        if(obj != null)
        {
            this.metadataWrappedObject.add(obj);
        }
        else
        {
            logger.error("Null reference.");
        }
    }

    /**
     * Get the list of MetadataWrappedObject registered
     */
    public Collection getWrappedObjects()
    {
        // Returns the internal collection itself, so additions or removals through it change what
        // toNode writes.
        return this.metadataWrappedObject;
    }

    /**
     * Same as the int-typed constructor, except the type is stored as given and a null type leaves
     * it unset.
     */
    public MetadataWrap(String _identifier, String _mimeType, String _textInfo, int _dataType,
                    String type, String _otherType, String wrappedUri)
    {
        if(_identifier != null) this.setIdentifier(_identifier);
        if(_mimeType != null) this.setMimeType(_mimeType);
        if(_textInfo != null) this.setTextInfo(_textInfo);
        if(_dataType != -1) this.setDataType(_dataType);
        if(type != null) this.setType(type);
        if(_otherType != null) this.setOtherType(_otherType);
        if(wrappedUri != null) this.setWrappedDataURI(wrappedUri);
    }

}
