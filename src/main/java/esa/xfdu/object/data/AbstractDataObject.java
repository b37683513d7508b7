/*
 * Base for the data objects of a package: it holds a data object's attributes and its list of byte
 * streams, writes them out as a DRB node tree, deletes or moves the files those streams locate,
 * and checks their checksums stream by stream. getDataNode resolves the first repID token to a
 * metadata object whose href names a schema, parses the first byte stream's file through that
 * schema with the DRB query engine and caches the node; the xpath and occurrence lookups and
 * getReferencedFilePath rely on that call. setInstance must have supplied the Xfdu first, because
 * every lookup goes through it. exec runs a command as a temporary shell script and returns its
 * standard output.
 */
package esa.xfdu.object.data;

import esa.xfdu.Xfdu;
import esa.xfdu.object.AbstractObject;
import esa.xfdu.object.metadata.MetadataObject;

import fr.gael.drb.DrbDefaultAttribute;
import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbItem;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.query.Environment;
import fr.gael.drb.query.Query;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public abstract class AbstractDataObject extends AbstractObject implements DataObject {
	private static Logger logger = Logger.getLogger(AbstractDataObject.class);
	private String checkSum; 
	private String identifier;
	private String repID;
	/**
	 * -1 marks an unset size; toNode leaves the size attribute out both for -1 and for 0.
	 */
	private long size = -1;
	private String mimeType;
	private String checksumType;
	/**
	 * Cache filled by getDataNode; once it is non-null, later calls return it without querying
	 * again, even if repID or the byte streams change afterwards.
	 */
	private DrbNode dataNode = null; // the data node represented by this object
	/**
	 * Set by getDataNode to the URI string of the file location whose parsed node was kept.
	 */
	private String filePath = null; // file path represented by this object
	/**
	 * Package this object resolves representation identifiers, other data objects and relative
	 * hrefs against; it stays null until setInstance is called with a non-null value.
	 */
	protected Xfdu xfduInstance;
	/**
	 * Created lazily by setByteStream or getByteStreams, so it is null only while neither has been
	 * called.
	 */
	private List<ByteStream> byteStream;

	
    public void delete() {
        // Deletes the files located by the byte streams; a file already gone is logged.
        for (ByteStream stream : getByteStreams()) {
            for (FileLocation location : stream.getFileLocations2()) {
                try {
                    // A false return from delete is only logged; the loop goes on, so one file
                    // that cannot be removed does not stop the others.
                    if (!location.getReference().getFile().delete())
                        logger.warn("Cannot delete: " + location.getReference().getHref());
                } catch (FileNotFoundException e) {
                    logger.warn(e.getMessage());
                }
            }
        }
    }

    /**
     * The result is true only when every rename succeeded, and also true when there are no byte
     * streams or locations.
     */
    public boolean moveTo(String dest) {
        // Each file keeps its href, now relative to dest, which becomes its reference's file path.
        boolean moved = true;
        for (ByteStream stream : getByteStreams()) {
            for (FileLocation location : stream.getFileLocations2()) {
                File target = new File(dest, location.getReference().getHref());
                try {
                    // The href may contain subdirectories, e.g. dest "/out" and href "data/a.dat"
                    // give /out/data/a.dat, which needs /out/data to exist before renaming.
                    target.getParentFile().mkdirs();
                    // The &= keeps moved false after the first failed rename while the remaining
                    // files are still attempted.
                    moved &= location.getReference().getFile().renameTo(target);
                } catch (FileNotFoundException e) {
                    logger.error(e.getMessage());
                    moved = false;
                }
                // Runs whether or not the rename succeeded, so the reference points under dest
                // either way.
                location.getReference().updateFilepath(new File(dest));
            }
        }
        return moved;
    }

    

	/**
	 * Each attribute is written only when it has a real value: null or empty strings are skipped,
	 * and a size of -1 or 0 is omitted.
	 */
	public DrbNode toNode() {
    	DrbDefaultMutableNode data_object = new DrbDefaultMutableNode(ELEMENT_NAME);
    	DrbDefaultAttributeList attr_list = new DrbDefaultAttributeList();
    	if(getIdentifier()!= null && !getIdentifier().equals("")) {
        	attr_list.addItem(new DrbDefaultAttribute("ID", new fr.gael.drb.value.String(getIdentifier())));
        }
		
		if(getMimeType()!= null && !getMimeType().equals("")) {
			attr_list.addItem(new DrbDefaultAttribute("mimeType", new fr.gael.drb.value.String(getMimeType())));
		}
		if(getRepID()!= null && !getRepID().equals("")) {
	        attr_list.addItem(new DrbDefaultAttribute("repID", new fr.gael.drb.value.String(getRepID())));
		} 	   	
		if(getSize() != -1 && getSize() != 0) {
			attr_list.addItem(new DrbDefaultAttribute("size", new fr.gael.drb.value.Long(getSize())));
		} 	   
    	    	
    	data_object.setAttributes(attr_list);
    	
    	if(byteStream != null) {
    		Iterator<ByteStream> it = byteStream.iterator();
    		while(it.hasNext()) {
    			// A stream added through getByteStreams() gets its parent here, which its checksum needs.
    			ByteStream stream = it.next();
    			stream.setParent(this);
    			data_object.appendChild(stream.toNode());
    		}
    	}
    
        // The checksum element is appended after the byte streams, so it follows them in child
        // order; the ""+ turns a null checksum type into the text "null".
        if(getChecksum() != null) {
        	DrbDefaultMutableNode checksum_node = new DrbDefaultMutableNode("checksum");
           	DrbDefaultAttributeList checksum_attr_list = new DrbDefaultAttributeList();
        	checksum_attr_list.addItem(new DrbDefaultAttribute("checksumName", new fr.gael.drb.value.String(""+getChecksumType())));
        	checksum_node.setAttributes(checksum_attr_list);
        	checksum_node.setValue(new fr.gael.drb.value.String(""+getChecksum()));
        	data_object.appendChild(checksum_node);
        }
    	
    	return data_object;
    }
    
	//
    // GETTERS
    //
    public String getChecksumType() {
		return checksumType;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}
	
	/**
	 * Returns only the first stream; if getByteStreams created the list but nothing was added,
	 * get(0) throws IndexOutOfBoundsException instead of returning null.
	 */
	public ByteStream getByteStream() {
		if (byteStream != null)
			return byteStream.get(0);
		else
			return null;
	}
	
	public String getRepID() {
		return repID;
	}

	public String getMimeType() {
		return mimeType;
	}
	
	public long getSize() {
		return size;
	}
	
	public String getChecksum() {
		return checkSum;
	}


	//
    // SETTERS
    //
    protected void setChecksum(String _checkSum) {
		this.checkSum = _checkSum;
	}
    
    @Override
    protected void setIdentifier(String _identifier) {
        this.identifier = _identifier;
    }
    
    protected void setRepID(String _repID) {
    	this.repID = _repID;
    }

	protected void setSize(long _size) {
		this.size = _size;
	}
	
	protected void setMimeType(String _mimeType) {
		this.mimeType = _mimeType;
	}
	
	protected void setChecksumType(String _checksumType) {
		this.checksumType = _checksumType;
	}

	
	/**
	 * Appends rather than replaces, so repeated calls build a list of streams, each given this
	 * object as parent.
	 */
	protected void setByteStream(ByteStream stream) {
		if (byteStream == null)
			byteStream = new ArrayList<ByteStream>();
		stream.setParent(this);
		byteStream.add(stream);
	}
	
	/**
	 * Returns the live list, so callers can add streams through it; those get their parent set
	 * later in toNode.
	 */
	public List<ByteStream> getByteStreams() {
		if (byteStream == null)
			byteStream = new ArrayList<ByteStream>();
			
		return byteStream;
	}
	
    /*
     * 
     * 	verify the checksum of the byteStream
     * 
     */
    
    public boolean verifyChecksum() throws FileNotFoundException, IOException {
    	// Stops at the first stream whose check fails; with no streams the result is true.
    	if(byteStream != null) {
    		for (int ibs=0; ibs < byteStream.size(); ibs++) {
    			ByteStream bs = byteStream.get(ibs);
        		// The stream's own verifyChecksum does the work and may throw the declared I/O
        		// exceptions, which propagate to the caller.
        		if (!bs.verifyChecksum()) {
        			logger.error("Checksum verification failure ByteStream: " + bs.getIdentifier());
        			return false;
        		}        			
    		}
    	}
    	return true;
    }
    
    
    
    public DrbNode getDataNode() {
    	
    	
    	// check if the node was already built
    	if (dataNode != null)
    		return dataNode;
    	
    	// Each step below returns null and logs the reason, leaving dataNode null so a later call
    	// tries again.
    	String representation_identifiers = null;
    	if ( (representation_identifiers = getRepID() ) == null) {
    		logger.info("No representation information for this data object.");
    		return null;
    	}
    	// Only the first space-separated token is used, e.g. repID "schemaA schemaB" selects the
    	// metadata object "schemaA".
    	StringTokenizer st = new StringTokenizer(representation_identifiers," ");
    	String representation_identifier = null;
    	if (!st.hasMoreTokens() || (representation_identifier = st.nextToken()) == null) {
    		logger.info("No representation information for this data object");
    		return null;
    	}
    	
    	MetadataObject mo = null;
    	// Needs xfduInstance set by setInstance; a null instance makes this line throw
    	// NullPointerException.
    	if ( (mo = xfduInstance.getMetadataObject(representation_identifier)) == null) {
			logger.info("No MetadataObject for this representation identifier: " + representation_identifier);
  	      	return null;					
    	}
    	
        String location = null;		
        if ( (location = mo.getMetadataReference().getReference().getHref()) == null) {
      	  	logger.error("Cannot retrieve metadata reference");
  	      	return null;					
        }
		// The package file path and the href are concatenated with no separator inserted, e.g.
		// "/pkg/" + "schema/a.xsd".
		location = xfduInstance.getFilePath() + location;
		logger.debug("Schema location: " + location);
			    		       		        
	       		        		        
		Collection<FileLocation> flocat = null;
		// only the first byteStream is treated
		// TODO : check if there are several byteStreams ?
		if (getByteStreams().isEmpty() || (flocat = getByteStreams().get(0).getFileLocations2()) == null ) {
		    logger.error("Cannot retrieve metadata reference");
	      	return null;				
		}
		
		DrbNode node = null;
		
		// The schema path is turned into a file URI so it can be embedded in a doc() call inside
		// the query text.
		String tmp_file = new File(location).toURI().toString();
	    String schema_query = "doc('" + tmp_file + "')";
		Iterator<FileLocation> it = flocat.iterator();
		while(it.hasNext()) {
			FileLocation locat = it.next();
			String reference = xfduInstance.getFilePath() + locat.getReference().getHref();
			reference = new File(reference).toURI().toString();
			logger.info("File path: " + reference);
			// For href "data/a.dat" the query reads doc('file:/pkg/data/a.dat')/(doc('<schema
			// URI>'))*, applying the schema document to the data file.
			String node_query = "doc('" + reference + "')/("+ schema_query + ")*";
			
			logger.info("Query: " + node_query);
	        Environment environment   = new Environment();
	        // Relative references in the query resolve against the directory holding the manifest
	        // file.
	        environment.setBaseURI(new File(xfduInstance.getFilename()).getAbsoluteFile().getParentFile().toURI().toString());
		    Query query = new Query(node_query, environment);
		   
	        // Evaluated with no context node; only the first item of the result is taken.
	        DrbNode parsed_file_node = (DrbNode) query.evaluate(null).getItem(0);
		    
		    // the concatenation of the results is not implemented: only the first node is kept
		    if (node != null) {
		    	// Later locations are still queried, but their results are dropped, so filePath
		    	// and the node always come from the first location.
		    	logger.warn("Multiple FileLocation in same DataObject not supported (first returned only)");
		    	continue;
		    }
		    filePath = reference;
		    node = parsed_file_node;
		}
		// When every location was skipped the cache stays null and the next call repeats the whole
		// lookup.
		dataNode = node;
		return dataNode;
    }
    
    /*
     * 
     * 		set the XFDU instance.
     */
    public void setInstance(Xfdu instance) {  
    	// A null argument is ignored, so an instance once set cannot be cleared through this
    	// method.
    	if(instance != null) 
    		this.xfduInstance = instance;
    }
    
    /*
     * 
     *  retrieve the child at a given occurence
     */
    public DrbNode getDataNode(int occurence) {
    	
		// A negative occurrence is rejected; otherwise it becomes a predicate, e.g. 2 builds
		// "*[2]" and the first item of that result is returned.
		if(occurence < 0) {
			logger.error("Invalid occurence number: "+occurence);
			return null;
		}
		DrbNode node = getDataNode();
		
		// not possible to build a node
		if(node == null) {
			logger.error("Null data node");
			return null;
		}
		// getDataNode2 calls getDataNode again, which now returns the cached node.
		DrbSequence list = getDataNode2("*["+occurence+"]");
		if(list == null || list.getLength() <= 0) {
			logger.warn("No child found");
			return null;
		}
		return (DrbNode)list.getItem(0);
    }
    
    
    /*
     * 
     *  retrieve child(ren) with a specific xpath
     */
    public DrbSequence getDataNode2(String xpath) {
    	
    	if(xpath == null) {
			logger.error("Invalid xpath null");
			return null;
    	}
    	
		// check if such node is already built
		DrbNode node = getDataNode();
		
		// not possible to build a node
		if(node == null) {
			logger.error("Null data node");
			return null;
		}
		Query query = new Query(xpath);
		DrbSequence list = query.evaluate(node);
		// An empty result is reported as null, not as an empty sequence, so callers test for null
		// only.
		if(list == null || list.getLength() <= 0) {
			logger.warn("No child found");
			return null;
		}
		return list;
    }
    
    /*
     * 
     *  retrieve the first child with a specific xpath
     */
    public DrbNode getDataNode(String xpath) {
    	
    	// Same lookup as getDataNode2 but returns just the first matching node.
    	if(xpath == null) {
			logger.error("Invalid xpath null");
			return null;
    	}
    	
		// check if such node is already built
		DrbNode node = getDataNode();
		
		// not possible to build a node
		if(node == null) {
			logger.error("Null data node");
			return null;
		}
		Query query = new Query(xpath);
		DrbSequence list = query.evaluate(node);
		if(list == null || list.getLength() <= 0) {
			logger.warn("No child found");
			return null;
		}
		return (DrbNode)list.getItem(0);
    }
    
    /**
     * Before getDataNode has kept a node, filePath is null and the ""+ turns it into the text
     * "null".
     */
    public String getReferencedFilePath() {
    	return ""+filePath;
    }
    
    public int getOffset(DrbNode node) {
    	if(node == null) {
    		logger.error("Null node");
			return -1;
    	}
    	logger.debug("Offset: "+node.getAttribute("offset").getValue());
		// The offset attribute's value is parsed as text, e.g. offset="512" gives 512; non-numeric
		// text throws NumberFormatException.
		return Integer.parseInt(""+node.getAttribute("offset").getValue());
    }
    
    /**
     * Looks up the index data object "measurementIndexData" and returns the byteOffset of the
     * first block whose dateAndTime is greater than date_time, or -1 when any lookup fails.
     */
    public long getIndexedDataNodeOffset(String date_time) {
    	
    	// ensure measurementIndexData is built
    	getDataNode();
    	DataObject index_data_object = null;
    	// The index is always read from that package-level data object, not from this one's own
    	// streams.
    	if ( (index_data_object = xfduInstance.getDataObject("measurementIndexData")) == null) {
    		logger.info("No index information for this package.");
    		return -1;
    	}
    	
    	
    	String representation_identifiers = null;
    	if ( (representation_identifiers = index_data_object.getRepID() ) == null) {
    		logger.info("No representation information for this data object.");
    		return -1;
    	}
    	StringTokenizer st = new StringTokenizer(representation_identifiers," ");
    	String representation_identifier = null;
    	if (!st.hasMoreTokens() || (representation_identifier = st.nextToken()) == null) {
    		logger.info("No representation information for this data object");
    		return -1;
    	}
    	
    	MetadataObject mo = null;
    	if ( (mo = xfduInstance.getMetadataObject(representation_identifier)) == null) {
			logger.info("No MetadataObject for this representation identifier: " + representation_identifier);
  	      	return -1;					
    	}
    	
        String location = null;		
        if ( (location = mo.getMetadataReference().getReference().getHref()) == null) {
      	  	logger.error("Cannot retrieve metadata reference");
  	      	return -1;					
        }
		location = xfduInstance.getFilePath() + location;
		logger.debug("Index schema location: " + location);
			    		       		        
	       		        		        
		Collection<FileLocation> flocat = null;
		if (index_data_object.getByteStreams().isEmpty() || (flocat = index_data_object.getByteStreams().get(0).getFileLocations2()) == null ) {
		    logger.error("Cannot retrieve metadata reference");
	      	return -1;				
		}
				
	    long offset = -1;
	    // Unlike getDataNode, the schema location is embedded as a plain path here, not converted
	    // to a URI.
	    String schema_query = "doc('" + location + "')";
		Iterator<FileLocation> it = flocat.iterator();
		while(it.hasNext()) {
			FileLocation locat = it.next();
			String reference = xfduInstance.getFilePath() + locat.getReference().getHref();
			logger.info("File path: " + reference);
			// date_time is spliced into the query text unquoted, so it is compared as whatever
			// expression its text forms.
			String node_query = "data(doc('" + reference + "')/("+ schema_query + ")*/block[ data(./dateAndTime) > "+date_time+"]/byteOffset)[1]";

			logger.info("Query: " + node_query);
	        
		    Query query = new Query(node_query);
		    DrbItem item = query.evaluate(null).getItem(0);
		    try {
		    	// Each location overwrites offset, so the last parsable result wins; a parse
		    	// failure keeps the earlier value, or -1.
		    	offset = Long.parseLong(""+item);
		    } catch(Exception e) {
		    	logger.error("Problem parsing value: "+e.getMessage());
				if(logger.isDebugEnabled()) {
					e.printStackTrace();
				}
		    } 
		}
        logger.info("Output offset: " + offset);
		return offset;
    }

    
    
    /**
     * Static and synchronized, so only one script runs at a time across all instances; any
     * failure, including an unsupported OS, ends in a null return.
     */
    protected static synchronized String exec(String system_command, Xfdu instance) {
        if (system_command == null) {
            logger.error("Invalid parameters");
            return null;
        }
        String outputText = null;

        try {
            // Only OS names starting with "Linux" run the script; any other OS throws
            // UnsupportedOperationException, which the generic catch below turns into null.
            String os_name = System.getProperty("os.name");
            if (os_name.startsWith("Linux")) {
               
                // The JVM temporary directory is used unless the instance provides a working
                // directory.
                String wd = System.getProperty("java.io.tmpdir");
                if (instance != null && instance.getWorkingDirectory() != null) {
                    wd = instance.getWorkingDirectory();
                }
                else {
                    logger.warn("Working directory not set using default: " + wd);
                }

                if (!wd.endsWith(File.separator)) {
                    wd += File.separator;
                }

                File script = File.createTempFile("doscript", ".sh", new File(wd));
                PrintWriter writer = new PrintWriter(new FileWriter(script, false));
                writer.println(system_command);
                writer.close();

                /* setting executable flag, for the owner only, to the temporary script file */
                Process chmodProcess = Runtime.getRuntime().exec(new String[] {"chmod", "700", script.getAbsolutePath()});
                chmodProcess.waitFor();

                // Standard error is discarded, so only standard output reaches the returned text.
                Process p = new ProcessBuilder(script.getAbsolutePath()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
                InputStream reader = new BufferedInputStream(p.getInputStream());

                StringBuffer buffer = new StringBuffer();
                int c;
                // Bytes are read one at a time and each is cast to a char, so multi-byte
                // characters are not decoded as such.
                while ((c = reader.read()) != -1) {
                    buffer.append((char) c);
                }
                outputText = buffer.toString();
                reader.close();
                // Waits for the process after its output is fully read; the exit code is not
                // checked, so a failing command still returns whatever it printed.
                p.waitFor();

                /* removing script file */
                script.delete();

            }
            else {
                throw new UnsupportedOperationException("This method has not been implemented for this operating system.");
            }
        }
        catch (IOException ioe) {
            // An I/O failure while writing, starting or reading the script gives null.
            ioe.printStackTrace();
            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return outputText;
    }
    
    protected Xfdu getInstance() {
    	return xfduInstance;
    }
    
}
