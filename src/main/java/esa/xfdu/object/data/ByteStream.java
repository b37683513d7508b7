package esa.xfdu.object.data;

import esa.xfdu.object.metadata.Reference;
import esa.xfdu.object.metadata.Xlink;

import fr.gael.drb.DrbDefaultAttribute;
import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.query.Query;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;

/**
 * 
 * <code>byteStreamType</code> The byteStreamType from XMLschema, wrapped by the XFDU java API.<br>
 * <p>
 * <code>node name:</code> byteStream<br>
 * 
 * <p>
 * <code>Attributes:</code><br>
 * <code>required</code> - ID = "";<br>
 * <code>required</code> - size = "";<br>
 * <code>optional</code> - mimeType = "";<br>
 * 
 * <p>
 * <code>Optional Nodes:</code><br>
 * <code>Optional</code> - checksum;<br>
 * <code>Optional</code> - fileLocation;<br>
 * <code>Optional</code> - fileContent;<br>
 * 
 */
public class ByteStream
{

    /**
     * Element's name.
     */
    public static String ELEMENT_NAME = "byteStream";
    /**
     * attribute ID.
     */
    private String identifier = null; // "ID"
    /**
     * attribute mimeType.
     */
    private String mimeType = null; // "mimeType"
    /**
     * checksumType attribute.
     */
    private String checksumType = null;
    /**
     * checksum attribute.
     */
    private String checksum = null;
    /**
     * attribute size.
     */
    private long size = -1; // "size"
    /**
     * logger for this class.
     */
    private static Logger logger = Logger.getLogger(ByteStream.class);

    /**
     * Returns the identifier of this byte stream.
     * 
     * @return The identifier of the byte stream.
     */
    public String getIdentifier()
    {
        return this.identifier;
    }

    /**
     * Sets identifier of this byte stream.
     * 
     * @param _identifier
     *            The id of this byte stream.
     */
    private void setIdentifier(String _identifier)
    {
        this.identifier = _identifier;
    }

    /**
     * Returns the MIME Type of this byte stream.
     * 
     * @return the mimeType of this byte stream.
     */
    public String getMimeType()
    {
        return this.mimeType;
    }

    /**
     * Sets the MIME type of this byte stream.
     * 
     * @param _mimeType
     *            The MIME Type of this byte stream.
     */
    protected void setMimeType(String _mimeType)
    {
        this.mimeType = _mimeType;
    }

    /**
     * Returns the size in bytes of this byte stream.
     * 
     * @return The size of this byte stream expressed in bytes.
     */
    public long getSize()
    {
        return this.size;
    }

    /**
     * Sets the size of this byte stream.
     * 
     * @param _size
     *            The size of this byte stream.
     */
    private void setSize(long _size)
    {
        this.size = _size;
    }

    /**
     * collection of file locators.
     */
    private Collection<FileLocation> fileLocation = new Vector<FileLocation>();

    /**
     * Returns the checksum associated with this.
     * If it was not set explicitly it is autocomputed.
     * 
     * @return the checksum associated with this byte stream.
     */
    public String getChecksum() throws FileNotFoundException, IOException
    {
        // The computed checksum is cached. toNode calls this too, so serialising a node can run
        // md5sum or read the whole file.
        if (this.checksum == null) {
            this.checksum = generateChecksum();
        }

        return this.checksum;
    }
    
    /**
     * Returns the checksum associated with this.
     * If compute is true, the checksum is recomputed first.
     * 
     * @return the checksum associated with this byte stream.
     */
    public String getChecksum(boolean compute) throws FileNotFoundException, IOException
    {
        // With compute false this returns the stored value, which may be null, and nothing is
        // generated.
        if (compute){
            this.checksum = generateChecksum();
        }
        return this.checksum;
    }

    /**
     * Sets the checksum associated with this byte stream.
     * 
     * @param _checksum
     *            The checksum associated with this byte stream.
     */
    public void setChecksum(String _checksum)
    {
        this.checksum = _checksum;
    }

    /**
     * Returns the checksum type associated with this.
     * 
     * @return the checksumType associated with this byte stream.
     */
    public String getChecksumType()
    {
        return this.checksumType;
    }

    /**
     * Sets the the checksum type associated with this byte stream.
     * 
     * @param _checksumType
     *            The checksum type associated with this byte stream.
     */
    public void setChecksumType (String _checksumType)
    {
    	this.checksumType = _checksumType;
    }
    
    /**
     * Converts this instance to an XML node representation.
     * 
     * @return {@link DrbNode} representing a XML_Convertible instance,
     */
    public DrbNode toNode()
    {
        // create node
        DrbDefaultMutableNode stream = new DrbDefaultMutableNode("byteStream");
        // create and fill attributes list
        DrbDefaultAttributeList attr_list = new DrbDefaultAttributeList();
        if (this.getIdentifier() != null) {
            attr_list.addItem(new DrbDefaultAttribute("ID", new fr.gael.drb.value.String(this.getIdentifier())));
        }
        if (this.getMimeType() != null) {
            attr_list.addItem(new DrbDefaultAttribute("mimeType", new fr.gael.drb.value.String(this.getMimeType())));
        }
        // -1 marks an unset size, so the size attribute is omitted rather than written as -1.
        if (this.getSize() != -1) {
            attr_list.addItem(new DrbDefaultAttribute("size", new fr.gael.drb.value.Long(this.getSize())));
        }
        // set attributes list
        stream.setAttributes(attr_list);

        // append the file locators
        for (FileLocation flocator : this.fileLocation) {
            stream.appendChild(flocator.toNode());
        }

        // append file content
        if (this.fileContent != null) {
            DrbNode fcontent_node = null;
            if ((fcontent_node = this.fileContent.toNode()) == null){
                logger.error("FContent returned node is null");
            }
            else {
                stream.appendChild(fcontent_node);
            }
        }

        // check checksum
        try
        {
            // append checksum if generated
            if (this.getChecksum() != null) {
                // create checksum node
                DrbDefaultMutableNode checksum_node = new DrbDefaultMutableNode("checksum");
                // create and fill checksum attribute's list
                DrbDefaultAttributeList checksum_attr_list = new DrbDefaultAttributeList();
                // String concatenation turns a null type into the text "null". This happens only
                // when a checksum was set without a type, because generation fills the type in.
                checksum_attr_list.addItem(new DrbDefaultAttribute("checksumName",
                                new fr.gael.drb.value.String("" + this.getChecksumType())));
                // set checksum attributes
                checksum_node.setAttributes(checksum_attr_list);
                checksum_node.setValue(new fr.gael.drb.value.String("" + this.getChecksum()));
                // append checksum node
                stream.appendChild(checksum_node);
            }
        }
        catch (Exception exception)
        {
            // Any failure to obtain a checksum, such as a missing file or an unsupported type, is
            // logged, and the node is returned without a checksum child.
            logger.warn("Error while getting checksum: " + exception.getMessage());
        }
        return stream;
    }

    /**
     * Constructor.
     */
    public ByteStream(FContent fcontent, String identifier, String mime_type, long size, String checksum, String checksum_type)
    {
    	// The cast only selects the FileContent overload, so both constructors store the same
    	// object.
    	this ((FileContent) fcontent, identifier, mime_type, size, checksum, checksum_type);
    }
    
    /**
     * Constructor.
     */
    public ByteStream(FileContent fcontent, String identifier, String mime_type, long size, String checksum, String checksum_type)
    {
        this.setIdentifier(identifier);
        this.setMimeType(mime_type);
        this.setSize(size);
        // A null checksum is kept as null and computed on the first getChecksum() call.
        this.setChecksum(checksum);
        this.setChecksumType(checksum_type);
        this.setFileContent(fcontent);
    }
    
    /**
	 * @return the fileContent
	 */
	public FileContent getFileContent() {
		return fileContent;
	}

	/**
	 * @param content the fileContent to set
	 */
	public void setFileContent(FileContent content) {
		this.fileContent = content;
	}

	/**
     * Gets the file content of this byte stream.
     * 
     * @return The {@link FContent} associated with this byte stream, if exist;
     *         <code>null</code> otherwise.
     */
    public FContent getFContent()
    {
    	// Every call builds a new FContent from the stored content's fields rather than returning
    	// the stored object.
    	if (this.fileContent != null)
    		return new FContent (this.fileContent.getIdentifier(), this.fileContent.getContentType(), this.fileContent.getData());
    	else
    		return null;
    }
    

    /**
     * Sets the file content of this byte stream.
     * 
     * @param content The {@link FileContent} associated with this byte stream.
     */
    public void setFContent(FileContent content)
    {
        this.fileContent = content;
    }
    
	/**
	 * Fragments the fLocat pointing to a file into pieces which sizes are defined by an array of percents related to the file size.
	 * @param percents is an array of float values that define a percent of the file size.
	 * @param destFolder is the directory, relative to the file path, where the fragments are written.
	 * @throws IOException if an error occurs during reading/writing the produced fragments.
	 */
    public void fragmentContent(float[] percents, String destFolder) throws IOException {
    	if (this.fileLocation.size() != 1)
    		throw new IllegalArgumentException("Cannot fragment the fLocat.");
    	// check the sum
    	double sum = 0;
    	for (int i=0; i<percents.length; i++)
    		sum += percents[i];
    	// Percents may add up to anywhere between 99 and 101, because the last fragment absorbs
    	// the difference.
    	if ((sum < 99) | (sum > 101))
    		throw new IllegalArgumentException("Invalid percents, sum of percents must likely be equal to 100.");
    	
    	// create the fragments sizes
    	long[] sizes = new long[percents.length];
    	File file = this.fileLocation.iterator().next().getReference().getFile();
    	// create the fragments
    	sum = 0;
    	for (int i=0; i<percents.length; i++) {
    		// The last fragment takes whatever is left, so the sizes always add up to the file
    		// length despite truncation and the 99..101 slack. For 1001 bytes and {25, 25, 50}:
    		// 250, 250, then 1001 - 500 = 501.
    		if (i == percents.length - 1)
    			sizes[i] = (long) (file.length() - sum);
    		else {
				sizes[i] = (long) (file.length() * percents[i] / 100);
				sum += sizes[i];
    		}
    	}
    	
    	this.fragmentContent(sizes, destFolder);
	}
    
	/**
	 * Fragments the fLocat pointing to a file into pieces which sizes are defined by an array of sizes.
	 * @param sizes is an array of long values that define the sizes of fragments to create.
	 * @param destFolder is the directory, relative to the file path, where the fragments are written.
	 * @throws IOException if an error occurs during reading/writing the produced fragments.
	 */
    public void fragmentContent(long[] sizes, String destFolder) throws IOException {
    	// process the fragmentation
    	if (this.fileLocation.size() != 1)
    		throw new IllegalArgumentException("Cannot fragment the fLocat.");

    	// check arguments' validity, must check the whole file length
    	File file = this.fileLocation.iterator().next().getReference().getFile();
    	double sum = 0;
    	for (int i=0; i<sizes.length; i++)
    		sum += sizes[i];
    	
    	// The sizes must cover the whole file exactly. Any bytes left over or missing are rejected
    	// before a single fragment is written.
    	if (sum != file.length())
    		throw new IllegalArgumentException("Invalid fragments sizes, sum of sizes must be equal to the file length.");

    	FLocat fileLocation = new FLocat(this.fileLocation.iterator().next().getReference());
    	FLocat[] fileLocations = ByteStream.fragmentStream(
    			fileLocation, sizes, fileLocation.getReference().getFilePath(), destFolder);

    	// The single location is replaced by the fragments in order. The source file is only read,
    	// never removed.
    	this.fileLocation.clear();
    	for (int i=0; i<fileLocations.length; i++)
    		this.addFLocat(fileLocations[i]);
    }
    
    /**
     * Writes one file per size, named <path><destFolder>/<name>_<i>.dat. path is concatenated
     * directly, so it must end with a separator, and destFolder must already exist. Example: path
     * "/data/", destFolder "frag" and file "img.bin" give "/data/frag/img.bin_0.dat" with href
     * "frag/img.bin_0.dat".
     */
    public static FLocat[] fragmentStream(FLocat fileLocation,
			long[] sizes, String path, String destFolder) throws IOException {
    	FLocat[] fragments = new FLocat[sizes.length];
    	
    	File file = fileLocation.getReference().getFile();
    	Reference ref = fileLocation.getReference();
    	Xlink link = ref.getXlink();
    	
    	// One input stream is shared by all fragments, so fragment i holds the bytes that follow
    	// fragment i-1, in the order given by sizes.
    	BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
    	BufferedOutputStream out = null;
    	String filePath = "";
    	
    	long bytesToRead = 4096;
    	long nbRead = 0;
    	long nbWrite = 0;
    	byte[] buffer = new byte[(int) bytesToRead];

    	// read the file
    	try {
    	for (int i=0; i<sizes.length; i++) {
    		filePath = path + destFolder + File.separatorChar + file.getName() + "_" + i + ".dat";
    		out = new BufferedOutputStream(new FileOutputStream(filePath));
    		
			nbWrite = 0;
    		// Each read is capped at 4096 bytes and clipped to what this fragment still needs, so
    		// no bytes spill into the next fragment.
    		bytesToRead = (sizes[i] < 4096) ? sizes[i] : 4096;
    		while (nbWrite < sizes[i]) {
    			if (nbWrite + 4096 > sizes[i]) {
    				bytesToRead = sizes[i] - nbWrite;
    			}
    			else
    				bytesToRead = 4096;
    			nbRead = in.read(buffer, 0, (int)bytesToRead);
    			nbWrite += nbRead;
    			// write
    			out.write(buffer, 0, (int)nbRead);
    		}
    		// a failed flush on close means a truncated fragment, so it is not caught
    		out.close();
    		
    		// create a fLocat for each fragment
    		Xlink xlink = new Xlink(destFolder + File.separatorChar + file.getName() + "_" + i + ".dat",link.getRole(),link.getShow(),link.getTitle(),
    				link.getActuate(),link.getArcrole(),link.getType());
    		// The href is relative to path, which becomes the fragment's file path. The other
    		// reference fields are copied from the source, so all fragments share its identifier
    		// and locator type.
    		Reference fragmentRef = new Reference(xlink, ref.getIdentifier(), ref.getLocType(), ref.getLocator(), ref.getOtherLocType(), ref.getTextInfo(), path);
    		
    		fragments[i] = new FLocat(fragmentRef);
    	}
    	} finally {
    		// closes the input and, after an error, the fragment left open; closing again does nothing
    		try {
    			in.close();
    			if (out != null)
    				out.close();
    		} catch (IOException e) {
    		}
    	}

    	return fragments;
    }
    
    /**
     * Method to merge fragments of a fLocat into one file.
     * @param destFolder the directory where the merged file is written.
     * @throws IOException if an error occurs while reading the fragments or writing the merged file.
     */
    public void merge(String destFolder) throws IOException {
    	// a starting fLocator and his counterparts is necessary to merge
    	if (this.fileLocation.size() < 2)
    		throw new IllegalArgumentException("Cannot merge fragments.");

    	// get the starting fragment and his file relative to his path
    	Reference ref = this.fileLocation.iterator().next().getReference();
    	Xlink xlink = ref.getXlink();
    	if (xlink == null)
    		throw new NullPointerException("Cannot merge fragments : Invalid HREF");

    	File srcFile = resolveFragmentFile(ref.getFilePath(), xlink.getHref());
    	// The first location is the starting fragment. Its name up to the last '_' becomes the
    	// merged name, e.g. "img.bin_0.dat" gives "img.bin". A name without '_' makes substring
    	// throw.
    	if (!srcFile.exists())
    		throw new IllegalArgumentException("Cannot merge fragments, starting fragment does not exist.");

    	// creates the destination file
    	String destFile = destFolder + File.separatorChar + srcFile.getName().substring(0, srcFile.getName().lastIndexOf('_'));
    	
    	int nbRead=-1;
        int BUFFER_SIZE=4096;
        byte[] buffer=new byte[BUFFER_SIZE];

        BufferedInputStream in = null;
    	BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destFile));

    	// Fragments are concatenated in collection order, and every href is resolved against the
    	// starting fragment's file path rather than its own.
    	Iterator<FileLocation> it = this.fileLocation.iterator();
    	try {
    	while(it.hasNext()) {
    		xlink = it.next().getReference().getXlink();
    		srcFile = resolveFragmentFile(ref.getFilePath(), xlink.getHref());
    		
        	in = new BufferedInputStream(new FileInputStream(srcFile));
    		while((nbRead = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
    		    out.write(buffer, 0, nbRead);
    		}
        	try {
				in.close();
			} catch (IOException e) {
			}
    	}

    	// a failed flush on close means a truncated merged file, so it is not caught
    	out.close();
    	} finally {
    		// after an error, closes the streams left open; closing again does nothing
    		try {
    			if (in != null)
    				in.close();
    			out.close();
    		} catch (IOException e) {
    		}
    	}
    	
    	// modify the starting fLocat to point to the new file
		xlink = new Xlink(destFile.substring(ref.getFilePath().length()), xlink.getRole(),xlink.getShow(),xlink.getTitle(),
				xlink.getActuate(),xlink.getArcrole(),xlink.getType());
		// The new href is destFile with the leading file path cut off by length, so destFolder is
		// expected to begin with that path: "/data/" and "/data/out" give "out/img.bin". The xlink
		// attributes come from the last fragment visited.
		Reference mergedRef = new Reference(xlink, ref.getIdentifier(), ref.getLocType(), ref.getLocator(), ref.getOtherLocType(), ref.getTextInfo(), ref.getFilePath());

		FLocat fileLocation = new FLocat(mergedRef);
		// All fragment locations collapse into one. The fragment files are left on disk.
		this.fileLocation.clear();
		this.fileLocation.add(fileLocation);
    }

    /**
     * Resolves a fragment href against the given file path, ensuring that
     * the resulting file remains within the directory of that path.
     */
    private static File resolveFragmentFile(String basePath, String href) throws IOException {
    	String base = String.valueOf(basePath);
    	// An empty base means the current directory. A base ending in a separator is itself the
    	// directory. Any other base is taken as a file, and its parent is the directory that
    	// fragments must stay within.
    	File baseDir;
    	if (base.isEmpty())
    		baseDir = new File(".");
    	else if (base.endsWith("/") || base.endsWith(File.separator))
    		baseDir = new File(base);
    	else {
    		File parentDir = new File(base).getParentFile();
    		baseDir = (parentDir != null) ? parentDir : new File(".");
    	}
    	// The href is appended to the raw base string, not to baseDir. With base "/data/" and href
    	// "frag/a_0.dat" this gives "/data/frag/a_0.dat", while "../etc/x" resolves outside
    	// "/data" and is rejected.
    	File target = new File(base + href);
    	// Canonical paths resolve ".." and symbolic links before the check, and Path.startsWith
    	// compares whole name elements, so "/data2/x" is not taken as lying under "/data".
    	if (!target.getCanonicalFile().toPath().startsWith(baseDir.getCanonicalFile().toPath()))
    		throw new IllegalArgumentException("Cannot merge fragments : HREF outside of the file path: " + href);
    	return target;
    }

    /**
     * C'tor to retrieve an XMLConvertible instance from DRB node instance.
     * 
     * @param node
     *            The DRB node to be converted to an XMLConvertible instance.
     */
    public ByteStream(DrbNode node, String path)
    {
        if (node == null)
        {
            logger.error("Null node");
            throw new NullPointerException("Null node");
        }
        // attributes queries
        // identifier
        Query query = null;
        // Queries run in a fixed order, and each early return leaves the remaining fields at their
        // defaults (size -1, no content, no locations).
        if ((query = new Query("@ID")) == null)
        {
            logger.error("Cannot create query instance");
            return;
        }

        DrbSequence sequence = null;
        if ((sequence = query.evaluate(node)) == null)
        {
            logger.error("Cannot retrieve query result");
            return;
        }

        // Exactly one match sets the field. Zero matches keep the default, and more than one is
        // logged and ignored.
        if (sequence.getLength() == 1)
        {
            this.setIdentifier("" + sequence.getItem(0).getValue());
        }
        else if (sequence.getLength() > 1)
        {
            logger.error("Unconsistent query length result: " + sequence.getLength());
        }

        // checksum
        if ((query = new Query("checksum, @checksum")) == null)
        {
            logger.error("Cannot create query instance");
            return;
        }

        if ((sequence = query.evaluate(node)) == null)
        {
            logger.error("Cannot retrieve query result");
            return;
        }

        if (sequence.getLength() == 1)
        {
            if (sequence.getItem(0).getValue() != null)
                this.setChecksum("" + sequence.getItem(0).getValue());
        }
        else if (sequence.getLength() > 1)
        {
            logger.error("Unconsistent query length result: " + sequence.getLength());
        }

        // checksum type
        if ((query = new Query("checksum/@checksumName, @checksumType")) == null)
        {
            logger.error("Cannot create query instance");
            return;
        }

        if ((sequence = query.evaluate(node)) == null)
        {
            logger.error("Cannot retrieve query result");
            return;
        }

        if (sequence.getLength() == 1)
        {
            if (sequence.getItem(0).getValue() != null)
                this.setChecksumType("" + sequence.getItem(0).getValue());
        }
        else if (sequence.getLength() > 1)
        {
            logger.error("Unconsistent query length result: " + sequence.getLength());
        }

        // mimeType
        if ((query = new Query("@mimeType")) == null)
        {
            logger.error("Cannot create query instance");
            return;
        }

        if ((sequence = query.evaluate(node)) == null)
        {
            logger.error("Cannot retrieve query result");
            return;
        }
        if (sequence.getLength() == 1)
        {
            this.setMimeType("" + sequence.getItem(0).getValue());

        }
        else if (sequence.getLength() > 1)
        {
            logger.error("Unconsistent query length result: " + sequence.getLength());

        }

        // size
        if ((query = new Query("@size")) == null)
        {
            logger.error("Cannot create query instance");
            return;
        }

        if ((sequence = query.evaluate(node)) == null)
        {
            logger.error("Cannot retrieve query result");
            return;
        }
        if (sequence.getLength() == 1)
        {
            // A non-numeric size makes Long.parseLong throw NumberFormatException out of the
            // constructor.
            this.setSize(Long.parseLong("" + sequence.getItem(0).getValue()));
        }
        else if (sequence.getLength() > 1)
        {
            logger.error("Unconsistent query length result: " + sequence.getLength());
        }
        // Children queries    
        // file content query
        if ((query = new Query("fileContent")) == null)
        {
            logger.error("Cannot create query instance");
            return;
        }

        if ((sequence = query.evaluate(node)) == null)
        {
            logger.error("Cannot retrieve query result");
            return;
        }
        if (sequence.getLength() == 1)
        {
            this.setFileContent(new FileContent((DrbNode) sequence.getItem(0)));
        }
        else if (sequence.getLength() > 1)
        {
            logger.error("Unconsistent query length result: " + sequence.getLength());
        }

        // file location queries
        if ((query = new Query("fileLocation")) == null)
        {
            logger.error("Cannot create query instance");
            return;
        }

        if ((sequence = query.evaluate(node)) == null)
        {
            logger.error("Cannot retrieve query result");
            return;
        }

        // Every fileLocation child is added in document order, each resolved against path.
        for (int iflo = 0; iflo < sequence.getLength(); iflo++)
        {
            this.addFileLocation(new FileLocation(new Reference((DrbNode) sequence.getItem(iflo), path)));
        }
        
        // XXX: qFDescription query not supported.
        // XXX: qAuxInfo query not supported.
    }

    /**
     * Adds a file location to this byte stream.
     * 
     * @param locat
     *            Location of the stream.
     */
    public void addFLocat(FLocat locat)
    {
        // FLocat instances go into the same FileLocation collection, so both add methods share one
        // list.
        this.fileLocation.add(locat);
    }

    /**
     * Adds a file location to this byte stream.
     * 
     * @param locat
     *            Location of the stream.
     */
    public void addFileLocation(FileLocation locat)
    {
        this.fileLocation.add(locat);
    }


    // /////////////////////  protected methods  ///////////////////////
    /**
     * Generates a new Checksum according to the checksum type (MD5 by default).
     */
    private String generateChecksum() throws FileNotFoundException, IOException 
    {
        // A missing type is stored as MD5, so later getChecksumType() calls and the node written
        // by toNode report MD5.
        if (this.getChecksumType() == null) {
            logger.info("Checksum type not defined: defaulting to MD5.");
            this.setChecksumType("MD5");
            return this.generateMD5Checksum();
        }
        if ("MD5".equals(this.getChecksumType()))
            return this.generateMD5Checksum();
        // Only the exact, case-sensitive names "MD5" and "CRC32" are accepted.
        if ("CRC32".equals(this.getChecksumType())) 
            return this.generateCRC32Checksum();
        // else
        throw new UnsupportedOperationException("Unsupported checksum type \"" + getChecksumType() +
                "\" of byteStream: " + getIdentifier());
    }

    /**
     * Generates an MD5 checksum
     *  - in the case of a single file location the MD5sum command is run.
     *  - in case of more than one file location (multi-part ?) or a file content only local MessageDigest
     *  calculation is performed. 
     */
    private String generateMD5Checksum()  throws FileNotFoundException, IOException
    {
        logger.debug("Generating MD5 Checksum...");
        String checksum_string = null;
        String checksum_type = this.getChecksumType();

        // (1) try to compute the MD5 adapted checksum if the file is local
        if (fileLocation.size() == 1)
        {  
            // A location without a file path borrows the parent's path. This requires setParent to
            // have been called, otherwise a NullPointerException is thrown.
            FileLocation flo = fileLocation.iterator().next();

            if (flo.getReference() == null) {
                logger.warn("A file locator has no reference!");
                throw new NullPointerException("A file locator has no reference!");
            }
            if (flo.getReference().getFilePath() == null) {
                if (parent == null || parent.getInstance() == null) {
                    logger.warn("Cannot resolve file path from file locator.");
                    throw new NullPointerException("Cannot resolve file path from file locator.");
                }
                                
                flo.getReference().setFilePath (parent.getInstance().getFilePath());
            }
            File file = flo.getReference().getFile();

            if (file == null) {
                logger.warn("Cannot compute checksum because correspong file has not been found.");
                throw new FileNotFoundException("Cannot compute checksum because correspong file has not been found.");
            }
            logger.debug ("Generating checksum of: " + file.getPath() + " " + flo.getReference().getFilePath());
            // quote the path so that the shell does not interpret it
            String command = "md5sum '" + file.getPath().replace("'", "'\\''") + "' | cut -d \" \" -f1";
            logger.debug ("Excuting:" + command);
            // The command output ends with a newline, which is stripped so the value compares
            // equal to a stored checksum.
            return (AbstractDataObject.exec(command, parent == null ? null : parent.getInstance())).replaceAll("\n","");
        }
        
        if (fileLocation.size() > 0) 
        {
            if (fileLocation.size() > 1)
                logger.warn("Multi-file location checksum not supported: computing first file occurence checksum");
            
            MessageDigest md = null;
            
            // sanity check
            if (!checksum_type.matches("SHA|MD5"))
            {
                logger.error("Not supported checksum type: " + checksum_type);
                return null;
            }

            try
            {
                md = MessageDigest.getInstance(checksum_type);
            }
            catch (NoSuchAlgorithmException nsae)
            {
                logger.error("Exception: " + nsae.getMessage());
                if (logger.isDebugEnabled())
                    nsae.printStackTrace();
                return null;
            }

            Iterator<FileLocation> it = fileLocation.iterator();

            while (it.hasNext())
            {
                File file = null;
                if ((file = it.next().getReference().getFile()) == null)
                {
                    logger.error("Cannot retrieve file");
                    return null;
                }

                try
                {
                    // open and init
                    FileInputStream freader = new FileInputStream(file);
                    int nb_read_bytes = 0;
                    byte[] buf = new byte[4096];
                    // execute
                    while (nb_read_bytes != -1)
                    {
                        nb_read_bytes = freader.read(buf);
                        if (nb_read_bytes != -1)
                        {
                            md.update(buf, 0, nb_read_bytes);
                        }
                    }
                    freader.close();

                }
                catch (IOException ioe)
                {
                    logger.error("Exception: " + ioe.getMessage());
                    return null;
                }
            }

            // compute digest and return a hex string of it
            try
            {
                byte[] digest = md.digest();
                checksum_string = Convert.toHexString(digest);

            }
            catch (Exception e)
            {
                logger.error("Exception: " + e.getMessage());
                if (logger.isDebugEnabled())
                    e.printStackTrace();
                return null;
            }
        }

        // compute FileContent checksum(if exist): not yet supported
        if (fileContent != null)
        {
            logger.warn("FileContent's are not supported yet.");
            return null;
        }
        return checksum_string;
    }
    
    /**
     * Generates a CRC-32 Checksum
     */

    private String generateCRC32Checksum()  throws FileNotFoundException, IOException
    {
        logger.debug("Generating CRC32 Checksum...");
        // only a single file location is supported
        if (fileLocation.size() == 1)
        {
            FileLocation flo = fileLocation.iterator().next();

            if (flo.getReference() == null) {
                logger.warn("A file locator has no reference!");
                throw new NullPointerException("A file locator has no reference!");
            }
            if (flo.getReference().getFilePath() == null) {
                if (parent == null || parent.getInstance() == null) {
                    logger.warn("Cannot resolve file path from file locator.");
                    throw new NullPointerException("Cannot resolve file path from file locator.");
                }
                                
                flo.getReference().setFilePath (parent.getInstance().getFilePath());
            }
            File file = flo.getReference().getFile();
            
            FileInputStream freader = new FileInputStream (file);
            CRC32 crc_digest = new CRC32 ();
            
            int nb_read_bytes = 0;
            byte[] buf = new byte[4096];
            while ((nb_read_bytes = freader.read(buf)) != -1) {
                crc_digest.update (buf,0,nb_read_bytes);
            }
            freader.close();
            // %x gives lowercase hex with no leading zeros, e.g. 0x0a1b2c3d becomes "a1b2c3d". A
            // stored checksum written with padding or in uppercase will not compare equal.
            return String.format("%x",crc_digest.getValue());
        }
        else
            throw new UnsupportedOperationException ("Cannot compute checksum of multi-part objects.");
    }

    /**
     * Returns a collection of the file locators associated with this byte stream.
     * 
     * @return A collection of the file locators associated with this byte stream.
     */
    public Collection<FLocat> getFileLocations()
    {
        // The caller receives new FLocat wrappers around the same references. Changing the
        // returned collection does not affect this stream.
        Vector<FLocat> tmp = new Vector<FLocat>();

        Iterator<FileLocation> ifl = this.fileLocation.iterator();
        while (ifl.hasNext())
            tmp.add(new FLocat(ifl.next().getReference()));
        return tmp;
    }

    /**
     * Updates the file location associated with this byte stream.
     * @param locations
     */
    public void setFileLocation(Collection<FLocat> locations)
    {
    	// The elements are copied into a new Vector, so later changes to the caller's collection
    	// are not seen here.
    	this.fileLocation= new Vector<FileLocation>();

        Iterator<FLocat> ifl = locations.iterator();
        while (ifl.hasNext())
            this.fileLocation.add(ifl.next());
    }

    /**
     * Returns a collection of the file locators associated with this byte stream.
     * 
     * @return A collection of the file locators associated with this byte stream.
     */
    public Collection<FileLocation> getFileLocations2()
    {
        // A new Vector holds the same elements. Adding to or removing from it leaves this stream
        // unchanged.
        return new Vector<FileLocation>(this.fileLocation);
    }

    /**
     * Updates the file location associated with this byte stream.
     * @param locations
     */
    public void setFileLocation2(Collection<FileLocation> locations)
    {
    	// The caller's collection is stored itself, so later changes to it alter this stream's
    	// locations.
    	this.fileLocation= locations;
    }

    /**
     * Verifies the checksum of the byte stream.
     * 
     * @return True if byte stream verifies checksum, false otherwise.
     * @throws IOException 
     * @throws FileNotFoundException 
     * @throws NullPointerException
     *             if checksum or checksum type was not set.
     */
    public boolean verifyChecksum() throws FileNotFoundException, IOException
    {
        // no checksum set
        if (this.getChecksum() == null)
        {
            // getChecksum() generates a checksum when none is stored, so this branch is reached
            // only when generation itself yields null.
            logger.info("No checksum to be verified for byteStream: " + this.getIdentifier());
            return true;
        }
        // type not set
        if (this.getChecksumType() == null)
        {
            throw new NullPointerException("No checksum type provided for byteStream: " + this.getIdentifier());
        }
        else
        {
            // The checksum is regenerated from the data and compared to the stored value by exact
            // string equality.
            String _checksum = this.generateChecksum();
            if (_checksum == null)
            {
                throw new NullPointerException("Returned checksum is null for byteStream: " + this.getIdentifier());
            }
            if (_checksum.equals(this.getChecksum()))
            {
                logger.debug("byteStream: " + this.getIdentifier() + " verifies the checksum (type: " + this.getChecksumType() + ")");
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Updates the file path of every file locator of this byte stream.
     * 
     * @param home the new home directory.
     */
    public void updateFilepath (File home)
    {
        // Each reference updates its own file path against the new home directory.
        if (this.fileLocation.size() > 0) {
            Iterator<FileLocation> flocat_iterator = this.fileLocation.iterator();
            while (flocat_iterator.hasNext()) {
                flocat_iterator.next().getReference().updateFilepath (home);
            }
        }
    }
    
    /**
     * Used only to supply a file path for locations that lack one. It stays null until setParent
     * is called.
     */
    private AbstractDataObject parent = null;
    protected void setParent (AbstractDataObject ado) {
    	parent = ado;
    }
    
    private FileContent fileContent;
}
