package esa.xfdu.object.data;

import fr.gael.drb.DrbNode;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Contract for an XFDU data object that groups ByteStream instances. getChecksum here declares no
 * checked exceptions, so an implementation forwarding to ByteStream.getChecksum must handle its
 * IOException itself, while verifyChecksum keeps the same throws clause.
 */
public interface DataObject extends esa.xfdu.object.Object
{
    /**
     * Name of the element this object serialises to. Interface fields are implicitly public,
     * static and final, so unlike ByteStream.ELEMENT_NAME this one cannot be reassigned.
     */
    public final static String ELEMENT_NAME = "dataObject";

    /**
     * Deletes this data object.
     * Remove the entry from the XFDU container and deletes the associated file.
     */
    public void delete();

    /**
     * Moves this data object to the specified directory.
     * Move the object pointed by this data object to destinDir directory.
     * It can be a relative path from the XFDU container file. 
     * 
     * @param destinDir the destination directory
     * @return true if the file has been moved, false otherwise
     */
    public boolean moveTo(String destinDir);

    /* (non-Javadoc)
     * @see esa.xfdu.object.Object#toNode()
     */
    public DrbNode toNode();

    /**
     * Returns the identifier of this data object.
     *
     * @return the data object identifier.
     */
    public String getIdentifier();
    
    /**
     * Returns the the RepID of this data object.
     *
     * @return the data object RepID.
     */
    public String getRepID();    

    /**
     * Returns the MIME type of this data object.
     *
     * @return the MIME Type of this data object.
     */
    public String getMimeType();

    /**
     * Returns the size of the data referenced by this data object.
     *
     * @return the size of the data.
     */
    public long getSize();

    /**
     * Returns reference data checksum, if any.
     *
     * @return the checksum; <code>null</code> if no checksum is defined.
     */
    public String getChecksum();

    /**
     * Returns the type of the checksum.
     *
     * @return the type of the checksum.
     */
    public String getChecksumType();

    /**
     * Verify the checksum.
     * @return true if checksum is verified or no checksum defined; false if the checksum is not verified.
     * @throws FileNotFoundException 
     * @throws IOException 
     * @throws NullPointerException if checksum or checksum type was not set.
     */
    public boolean verifyChecksum() throws FileNotFoundException, IOException;

    /**
     * Returns the byte streams list of this data object.
     * If no byte stream in this data object, an empty list is returned.
     *
     * @return the list of byte stream defined in this data object.
     */
    public List<ByteStream> getByteStreams();

    /**
     * Returns a byte stream referenced by this data object.
     * If no byte stream in this data object is found, null is returned.
     *
     * @return a byte stream referenced by this data object or null.
     */
    public ByteStream getByteStream();

    /**
     * Returns the embedded XML data, if defined.
     * @return the XML data as a tree of DrbNode instance.
     */
    public DrbNode getDataNode();

    /**
     * Returns the embedded XML data indexed, if defined.
     * @param index the index of this data object.
     * @return the XML data as a tree of DrbNode instance.
     */
    public DrbNode getDataNode(int index);

    /**
     * Returns the embedded XML data with specified namespace, if defined.
     * @param namespace the namespace the data must be use.
     * @return the XML data as a tree of DrbNode instance.
     */
    public DrbNode getDataNode(String namespace);
}
