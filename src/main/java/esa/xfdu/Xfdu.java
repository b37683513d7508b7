package esa.xfdu;

import esa.xfdu.header.PackageHeader;
import esa.xfdu.map.ContentUnit;
import esa.xfdu.map.InformationPackageMap;
import esa.xfdu.object.behavior.BehaviorObject;
import esa.xfdu.object.behavior.DefaultBehaviorObject;
import esa.xfdu.object.data.AbstractDataObject;
import esa.xfdu.object.data.ByteStream;
import esa.xfdu.object.data.DataObject;
import esa.xfdu.object.data.DefaultDataObject;
import esa.xfdu.object.data.FileContent;
import esa.xfdu.object.data.FileLocation;
import esa.xfdu.object.metadata.AbstractMetadataObject;
import esa.xfdu.object.metadata.DefaultMetadataObject;
import esa.xfdu.object.metadata.MetadataObject;
import esa.xfdu.object.metadata.MetadataReference;
import esa.xfdu.object.metadata.MetadataWrap;
import esa.xfdu.object.metadata.Reference;

import fr.gael.drb.DrbAttribute;
import fr.gael.drb.DrbDefaultAttribute;
import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbFactory;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.impl.xml.XmlFactory;
import fr.gael.drb.impl.xml.XmlWriter;
import fr.gael.drb.query.Query;
import fr.gael.drb.value.Value;
import fr.gael.drb.xsd.Namespace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class opens a XFDU manifest file and provides all necessary methods
 * to retrieve XFDU objects:
 * <ul>
 *   <li> Package header,
 *   <li> Package Map,
 *   <li> Content Units,
 *   <li> Metadata Objects,
 *   <li> Data Objects,
 *   <li> ...
 * </ul>
 *
 *
 */
public class Xfdu implements XfduNode{

	private static Logger logger = Logger.getLogger(Xfdu.class);

	/**
	 * Filename of the opened XFDU manifest file.
	 */
	private String filename ;

	/**
	 * Namespace URI/prefix pair associations that are present in the
	 * opened XFDU manifest file and which are to be used when saving
	 * the manifest file on the file system.
	 */
	private Namespace namespace = new Namespace ();

	/**
	 * XFDU root XML block name maintained as a constant in other places.
	 */
	public static String ELEMENT_NAME = "XFDU";

	/**
	 * XFDU official namespace URI.
	 */
	public static final String NAMESPACE_URI = "urn:ccsds:schema:xfdu:1";

	/**
	 * Relative location of the official XFDU XML Schema.
	 */
	public static final String XFDU_SCHEMA_RELATIVE_LOCATION = "org/ccsds/xfdu/xfdu.xsd";

	/**
	 * Relative location of the former (Issue -1.4) XFDU XML Schema.
	 */
	public static final String XFDU_SCHEMA_1_4_RELATIVE_LOCATION = "org/ccsds/xfdu/xfdu-1-4.xsd";

	/**
	 * Namespace URI of the former (Issue -1.4) of the XFDU XML Schema.
	 */
	public static final String NAMESPACE_URI_1_4 = "http://www.ccsds.org/xfdu/2004";

	/**
	 * Prefix to be bound to the XFDU namespace URI.
	 */
	public static final String NAMESPACE_PREFIX = "xfdu";

	/**
	 * Namespace URI of the XLINK namespace.
	 */
	public static final String XLINK_NAMESPACE_URI = "http://www.w3.org/1999/xlink";

	/**
	 * Runtime environment base directory - guessed from the location of the
	 * esa.xfdu.Xfdu class:
	 * <ul>
	 *   <li> Searches for the URL of the esa.xfdu.Xfdu class
	 *   through the system class loader, using the
	 *   "esa/xfdu/Xfdu.class" pattern.
	 *   <li> Goes six levels up from that location.
	 *   <li> Strips a leading "jar:file:" prefix if present.
	 * </ul>
	 */
	public static String distributionHome = null;

	/**
	 * Location of the XFDU XML Schema for the present object.
	 * This initialised to null for historical reasons:
	 * <ul>
	 *   <li> The XFDU library used to provide a stand-alone XFDU
	 *   XML Schema.
	 *   <li> It is now possible to resolve location from the
	 *   library JAR file.
	 *   <li> setSchemaLocation()/getSchemaLocation() functions
	 *   are preserved to avoid breaking the API.
	 * </ul>
	 * The actual schema validator is the esa.xfdu.XercesSchemaValidator.
	 */
	private String schemaLocation = null;

	/**
	 * Schema validator instance responsible for validating the XFDU
	 * against relevant XML Schema.
	 */
	private SchemaValidator schemaValidator = new XercesSchemaValidator();

	/**
	 * Identifier for the XFDU package (i.e. XFDU/@ID).
	 */
	private String identifier = null;

	/**
	 * About the package data (i.e. XFDU/@textInfo).
	 */
	private String textInfo = null;

	/**
	 * Version of the XFDU Schema package (i.e. XFDU/@version).
	 */
	private String version = null;

	/**
	 * Identifier for the object/data product which is represented by
	 * the XFDU package.
	 */
	private String objectIdentifier = null;

	/**
	 * Information Package Map - see (i.e. XFDU/informationPackageMap/).
	 */
	private InformationPackageMap informationPackageMap = new InformationPackageMap();

	/**
	 * Collection of MetadataObject - see (i.e. /XFDU/metadataSection/metadataObject).
	 */
	private Collection<MetadataObject> metadataObject = new Vector<MetadataObject>();

	/**
	 * Collection of DataObject - see (i.e. /XFDU/dataObjectSection/dataObject).
	 */
	private Collection<DataObject> dataObject = new Vector<DataObject>();

	/**
	 * Collection of BehaviorObject - see (i.e. /XFDU/behaviorSection/behaviorObject)
	 */
	private Collection<BehaviorObject> behaviorObject = new Vector<BehaviorObject>();

	/**
	 * Working directory, if specified in packageHeader.
	 */
	private String workingDirectory = null;

	/**
	 * packageHeader for this xfdu manifest file.
	 */
	private PackageHeader packageHeader = null;

	/**
	 * Builds an interface object to open an existing
	 * XFDU Manifest. This interface is impliciting open
	 * all embedded XFDU objects (i.e. MetadataObject,
	 * DataObject and BehaviorObject).
	 *
	 * @param filename File name of the XFDU Manifest to be opened.
	 *        filename may not be null or empty.
	 */
	public Xfdu (String filename) {
        setFilename (filename);

        // Computed once per JVM and stored in a static field. Every later instance reuses the
        // first result, whatever file it opens.
        if (distributionHome == null) {
            URL class_url = ClassLoader.getSystemResource ("esa/xfdu/Xfdu.class");
            //
            // Checks the supplied class URL value:
            //
            if (class_url == null)
                throw new RuntimeException ("Cannot get Xfdu class path (null)");
            // Worked example with the URL
            // "jar:file:/opt/dist/home/lib/xfdu.jar!/esa/xfdu/Xfdu.class". Six parents up gives
            // "jar:file:/opt/dist", and removing the prefix below leaves "/opt/dist". If the URL
            // has fewer than six levels, the loop stops at its top level.
            File current_file = new File (class_url.toString ());
            if (current_file == null)
                throw new RuntimeException ("Cannot retrieve installation base directory.");
            //
            // Goes up six levels from the class location, at most up to its top level:
            //
            for (int ifile = 0 ; ifile < 6 && current_file.getParentFile () != null ; ifile++)
                current_file = current_file.getParentFile ();
            //
            // Sets the desired installation base directory:
            //
            String distribution_home = current_file.getPath ();
            //
            // Checks the JAR file format possibility:
            //
            if (distribution_home.startsWith ("jar:file:"))
                distribution_home = distribution_home.replaceFirst ("jar:file:", "");
            distributionHome = distribution_home;
        }

		//
		// Tries to decode a file opened by the DrbFactory.openURI():
		//
        logger.debug ("Tryin package detection with DrbFactory.open()...");

        DrbNode input_node = DrbFactory.openURI (getFilename ());

        if (input_node != null) {
          // A false result means nothing was read, because readManifest() returns false before
          // touching any field. Dropping the node lets the next detection strategy start from a
          // clean instance.
          if (readManifest (input_node) == false) {
            input_node = null;
          }
        }

		//
		// Tries to decode a file opened by the DrbFactory.openURI() and converted to
		// an XML file:
		//
		if (input_node == null) {
          logger.debug ("Trying package detection with DrbFactory.openURI()...");

          input_node = DrbFactory.openURI(getFilename());
          if (input_node != null) {
            if (readManifest (input_node) == false) {
               logger.debug ("Tryin package detection as an XML file...");
               // If the raw node is not recognised, it is wrapped as XML. The parent of the
               // wrapped node is then passed on, because readManifest() expects a node whose
               // single child is the XFDU root.
               input_node = new XmlFactory().open(input_node);
               if (input_node != null) {
                  input_node = input_node.getParent();
                  if (readManifest(input_node) == false) {
                    input_node = null;
                  }
               }
            }
          }
        }

		//
		// Tries to read the manifest from within a container:
		//
		if (input_node == null) {
          logger.debug ("Trying package detection within a container...");

          // Container case: the manifest is looked for under a fixed name inside the given path.
          // For example, "pkg.zip" becomes "pkg.zip/xfdumanifest.xml".
          input_node = DrbFactory.openURI (getFilename () + "/xfdumanifest.xml");
          if (input_node != null) {
            if (readManifest(input_node) == false) {
               input_node = null;
           }
        }
      }

		// An unrecognised input raises no exception. The instance stays empty, with null
		// attributes, an empty map and empty sections, so callers cannot tell "not found" from
		// "empty package" except by inspecting it.
		if (input_node != null)
			logger.debug ("Package succesfully recognized.");
        else
			logger.debug ("Package not recognized (consider creation).");

	}


	/**
	 * Validation runs only after the one-argument constructor has finished reading. If no manifest
	 * was recognised, schemaLocation is still null and validate() throws NullPointerException, not
	 * IllegalArgumentException.
	 */
	public Xfdu (String filename, boolean validate){
	    this(filename);

	    if (validate){
	        if (validate() == false){
	            throw new IllegalArgumentException ("The input XFDU package is not valid.");
	        }
	    }
	}

	/**
	 * Builds an interface object to create or open an existing
	 * XFDU Manifest. No XFDU Objects are impliciting open if they
	 * happen to exist. In order to open embedded XFDU Objects one
	 * shall rather use the alternative constructor which takes an
	 * XFDU Manifest file name as single input argument.
	 * If the specified file already exists, it is deleted by
	 * the constructor.
	 *
	 * @param filename File name of the XFDU Manifest.
	 *        filename may not be null or empty.
	 * @param identifier Identifier of the XFDU package to be created.
	 * @param object_identifier Identifier of the object represented by
	 *        the XFDU package to be created.
	 * @param text_info Textual short description of the XFDU package to
	 *        be created.
	 * @param version Version of the XFDU package to be created.
	 */
	public Xfdu (String filename, String identifier, String object_identifier, String text_info, String version) {
		logger.debug ("Creating XFDU package: \"" + filename + "\".");

		setFilename (filename);

		//
		// Tries to decode a file opened by the DrbFactory.openURI():
		//
		DrbNode input_node = DrbFactory.openURI (getFilename ());
		if (getFilename ().endsWith ("xml") == false) {
			input_node = new XmlFactory().open(input_node);
			if (input_node != null)
				input_node = input_node.getParent();
		}
		//
		// Removes the older Manifest file if it exists:
		//
		try {
			// Any existing file at this path is deleted. A failed delete or an exception is only
			// logged, so construction always continues.
			File file = new File (getFilename ());
			if (file.exists ()) {
				if (file.delete () == true)
					logger.warn ("File: " + getFilename () + " removed.");
				else
					logger.error ("Cannot delete: " + getFilename ());
			}
		}
		catch (Exception e) {
			logger.error ("Exception: " + e.getMessage ());
			if (logger.isDebugEnabled () == true) {
				e.printStackTrace ();
			}
		}

		logger.debug ("Initialisation...");
		// Null arguments are skipped because the setters reject null. The matching attributes then
		// stay null and are left out by toNode().
		if (identifier != null)
			setIdentifier (identifier);
		if (object_identifier != null)
			setObjectIdentifier (object_identifier);
		if (text_info != null)
			setTextInfo (text_info);
		if (version != null)
			setVersion (version);

        //
        // Adds namespace specific to XFDU:
        //
        Namespace namespace = new Namespace ();
        namespace.bind (NAMESPACE_PREFIX, NAMESPACE_URI);
        setNamespace (namespace);
        setSchemaLocation (ClassLoader.getSystemResource ("xsd/"+XFDU_SCHEMA_RELATIVE_LOCATION) +"");

	}


	/**
	 *
	 * @param node fr.gael.drb.DrbNode representing the contents
	 * of the XFDU manifest file.
	 * @param filename File name of the XFDU manifest file being
	 * open.
	 */
	public Xfdu (DrbNode node, String filename) {
	    logger.debug ("Creating XFDU package: \"" + filename + "\".");

	    // readManifest()'s result is ignored. A node that does not hold a manifest gives an empty
	    // package, not an error.
	    if (node == null)
	        throw new IllegalArgumentException ("Invalid null input node");

	    setFilename (filename);

	    //
	    // Reads manifest contents:
	    //
	    readManifest (node);

        //
        // Adds namespace specific to XFDU:
        //
        Namespace namespace = new Namespace ();
        namespace.bind (NAMESPACE_PREFIX, NAMESPACE_URI);
        // The namespace is replaced after readManifest(), which drops the binding readManifest()
        // made. Here the xfdu prefix always resolves to NAMESPACE_URI, even for a 1.4 manifest
        // whose schemaLocation points at the 1.4 schema.
        setNamespace (namespace);
	}



	/**
	 * Recognizes the XFDU Manifest contained in the input DRB Node.
	 *
	 * @param node DRB node containing the XFDU Manifest object.
	 * @return true if the input node is recognized to contain an
	 * XFDU Manifest, false otherwise.
	 */
	private boolean readManifest (DrbNode node) {

		if (node == null)
			throw new NullPointerException ("Cannot read Manifest content from a null node.");

		//
		//  Checks first the whole document contains a single root node.
		//
		if (node.getChildrenCount () < 1) {
			logger.debug ("Provided document has no root node.");
			return false;
		}
		if (node.getChildrenCount () > 1) {
			logger.debug ("Provided document has multiple root nodes (="+node.getChildrenCount ()+")");
			return false;
		}

		//
		// Checks for the root node:
		//
		DrbNode root_node = node.getNamedChild ("XFDU", 1);
	  	if (root_node == null) {
  			logger.debug("Provided document has no XFDU root node.");
	  		return false;
  		}

		//
		// Checks XFDU namespace and sets associated relevant schema:
		// The schema shall correspond to the XFDU namespace,
		// it may not be arbitrary!
		//
	    String root_namespace = root_node.getNamespaceURI();

	    // Only the 1.4 namespace selects the older schema. A missing or unknown namespace falls
	    // back to the current schema and URI, so reading goes on with a warning instead of
	    // failing.
	    if (root_namespace == null) {
	      logger.warn ("XFDU Manifest root has no namespace.");
		  logger.warn ("Assuming CCSDS 661.0xB-1 ruling version: \""+NAMESPACE_URI+"\"");
		  // Concatenating with "" turns a missing resource (null URL) into the four-character
		  // string "null", not null. validate() then receives that string as the schema path.
		  setSchemaLocation (ClassLoader.getSystemResource ("xsd/"+XFDU_SCHEMA_RELATIVE_LOCATION) +"");

		  getNamespace ().bind (NAMESPACE_PREFIX, NAMESPACE_URI);
	    }
	    else if (root_namespace.equals (NAMESPACE_URI_1_4) == true) {
		  logger.warn ("Detected former version of XFDU Manifest (aka XSD 1.4)");
		  logger.warn ("This version is supported only for reading.");
		  setSchemaLocation (ClassLoader.getSystemResource ("xsd/"+XFDU_SCHEMA_1_4_RELATIVE_LOCATION)+"");
		  getNamespace ().bind (NAMESPACE_PREFIX, NAMESPACE_URI_1_4);
	    }
	    else if (root_namespace.equals (NAMESPACE_URI) == true) {
		  setSchemaLocation (ClassLoader.getSystemResource ("xsd/"+XFDU_SCHEMA_RELATIVE_LOCATION) +"");
		  getNamespace ().bind (NAMESPACE_PREFIX, NAMESPACE_URI);
		}
	    else {
		  logger.warn ("Unsupported XFDU namespace: \""+ root_namespace + "\"");
		  logger.warn ("Assuming CCSDS 661.0xB-1 ruling version: \""+NAMESPACE_URI+"\"");
		  setSchemaLocation (ClassLoader.getSystemResource ("xsd/"+XFDU_SCHEMA_RELATIVE_LOCATION)+"");
		  getNamespace ().bind (NAMESPACE_PREFIX, NAMESPACE_URI);
  		}

		//
		// XFDU informationPackageMap section:
		//
		Query query = new Query ("XFDU/informationPackageMap");
		// Queries run against the document node, so every path starts with "XFDU". A missing
		// section leaves the default empty map in place.
		DrbSequence sequence = query.evaluate (node);
		DrbNode ipmap_node = (DrbNode) sequence.getItem (0);
		if (ipmap_node != null)
			informationPackageMap = new InformationPackageMap (ipmap_node, this);

	    //
	    // XFDU/@version attribute:
	    //
	    DrbAttribute attribute = node.getFirstChild ().getAttribute ("version");
	    Value attribute_value = null;

	    if (attribute != null) {
		  attribute_value = attribute.getValue ();
		  if (attribute_value != null)
		    setVersion ( attribute_value.toString () );
		}

	    //
	    // XFDU/@textInfo attribute:
	    //
	    attribute = node.getFirstChild ().getAttribute ("textInfo");
	    if (attribute != null) {
		  attribute_value = attribute.getValue ();
		  if (attribute_value != null)
		  	setTextInfo( attribute_value.toString () );
		}

	    //
	    // XFDU/@ID and XFDU/@objID attributes:
	    //
	    attribute = node.getFirstChild ().getAttribute ("ID");
	    if (attribute != null) {
		  attribute_value = attribute.getValue ();
		  if (attribute_value != null)
		  	setIdentifier( attribute_value.toString () );
		}
	    attribute = node.getFirstChild ().getAttribute ("objID");
	    if (attribute != null) {
		  attribute_value = attribute.getValue ();
		  if (attribute_value != null)
		  	setObjectIdentifier( attribute_value.toString () );
		}

		//
		// XFDU packageHeader section:
		//
		query = new Query ("XFDU/packageHeader");
		sequence = query.evaluate (node);
		DrbNode header = (DrbNode) sequence.getItem (0);
		if (header != null) {
		    setPackageHeader(new PackageHeader(header));
		}

		//
		// XFDU metadataSection section:
		//
		query = new Query ("XFDU/metadataSection/metadataObject");
		sequence = query.evaluate (node);
		// Objects are appended to the existing collections, which are never cleared. The
		// constructor's retries add no duplicates only because every false return in this method
		// comes before any state is changed.
		for (int imdo = 0 ; imdo < sequence.getLength () ; imdo++) {
			// getFilePath() gives the manifest directory with a trailing separator. Each object
			// resolves its relative references against that directory.
			MetadataObject tmp_mo = new DefaultMetadataObject ((DrbNode)sequence.getItem (imdo), getFilePath ());
			((AbstractMetadataObject) tmp_mo).setInstance(this);
			metadataObject.add (tmp_mo);
		}

		//
		// XFDU dataObjectSection section:
		//
		query = new Query ("XFDU/dataObjectSection/dataObject");
		sequence = query.evaluate (node);
		for (int ido = 0 ; ido < sequence.getLength() ; ido++) {
			DataObject tmp_do = new DefaultDataObject ((DrbNode)sequence.getItem (ido), getFilePath ());
			((AbstractDataObject) tmp_do).setInstance(this);
			dataObject.add (tmp_do);
		}

		//
		// XFDU/behaviorSection section:
		//
		query = new Query ("XFDU/behaviorSection/behaviorObject");
		sequence = query.evaluate (node);
		for (int ibo = 0 ; ibo < sequence.getLength () ; ibo++)
			behaviorObject.add (new DefaultBehaviorObject ((DrbNode)sequence.getItem (ibo), getFilePath ()));

	    return true;
	}


	/**
	 * Returns the the file name of the opened XFDU manifest file.
	 *
	 * @return name of the XFDU Manifest file that has been open
	 *         by the current class instance.
	 */
	public String getFilename () {
		return this.filename;
	}

	/**
	 * Rejects null and whitespace-only names, for example "   ". Every constructor and
	 * save(String) go through this check.
	 */
	private void setFilename (String filename) {

		if (filename == null)
			throw new IllegalArgumentException ("Cannot handle XFDU package with a null filename.");
		if (filename.trim ().length () == 0)
			throw new IllegalArgumentException ("Cannot handle XFDU package with an empty string as filename.");

		this.filename = filename;
	}

	/**
	 * Returns the set of naemspace [prefix, URI] associations that occured in
	 * the XFDU manifest file opened by the present object.
	 * The returned namespace set is to be used when saving the manifest file
	 * onto the file system.
	 *
	 * @return Namespace list of URI/Prefix pairs.
	 */
	public Namespace getNamespace () {
		return namespace;
	}
	
	/**
	 * Set the namespace.
	 * @param _namespace the namespace to set.
	 * @throws IllegalArgumentException if namespace is null.
	 */
	private void setNamespace (Namespace _namespace) {
		if (_namespace == null)
			throw new IllegalArgumentException ("Null namespace");
		namespace = _namespace;
	}

	/**
	 * Transforms this XFDU interface instance into a DRB node for
	 * alternative write by the DRB framework e.g. write its XML
	 * serialization for instance.
	 *
 	 * @return the DRB Node representing this XFDU interface.
	 */
	public DrbNode toNode () {

		// Sections are appended in the order header, map, metadata, data, behavior. This is the
		// element order save() writes. Empty collections produce no section element.
		DrbDefaultMutableNode root = new DrbDefaultMutableNode ("XFDU");
		root.setNamespaceBindings (getNamespace ());
		root.setNamespaceURI (NAMESPACE_URI);

		//
		// Attaches the packageHeader if relevant:
		//
		if (this.packageHeader != null)
		    root.appendChild (this.packageHeader.toNode());

		//
		// Attaches Infomation Package Map:
		//
		if (this.informationPackageMap != null) {
			DrbNode info_pkg_map = this.informationPackageMap.toNode ();
			root.appendChild (info_pkg_map);
		}

		//
		// Attaching Metadata Section:
		//
		if (metadataObject.size () > 0) {
			DrbDefaultMutableNode metadata_section = new DrbDefaultMutableNode ("metadataSection");

			Iterator<MetadataObject> metadata_object_iterator = metadataObject.iterator ();
			MetadataObject mdo = null;
			while (metadata_object_iterator.hasNext ()) {
			    // Null metadata entries are logged and skipped. Data and behavior entries are
			    // serialised without a null check.
			    if ((mdo = metadata_object_iterator.next ()) == null){
			        logger.error ("List contains a null reference");
			        continue;
			    }
				metadata_section.appendChild (mdo.toNode ());
			}

			root.appendChild (metadata_section);
		}

		//
		// Attaching Data Object Section:
		//
		if (dataObject.size () > 0)  {
			DrbDefaultMutableNode data_object_section = new DrbDefaultMutableNode ("dataObjectSection");

			Iterator<DataObject> data_object_iterator = dataObject.iterator ();
			while (data_object_iterator.hasNext ()) {
				data_object_section.appendChild (data_object_iterator.next ().toNode ());
			}

			root.appendChild (data_object_section);
		}

		//
		// Attaches Behavior Section:
		//
		if (behaviorObject.size () > 0) {
		    DrbDefaultMutableNode behavior_object_section = new DrbDefaultMutableNode ("behaviorSection");

			Iterator<BehaviorObject> behavior_object_iterator = behaviorObject.iterator ();
			while (behavior_object_iterator.hasNext ()) {
				behavior_object_section.appendChild (behavior_object_iterator.next ().toNode ());
			}

			root.appendChild (behavior_object_section);
		}

		//
		// Adds XFDU/@attributes:
		//
		DrbDefaultAttributeList attr_list = new DrbDefaultAttributeList ();

		// Only non-null attributes are written. A freshly created package with all-null fields
		// gets a bare XFDU element.
		if (this.getIdentifier () != null)
			attr_list.addItem (new DrbDefaultAttribute ("ID", new fr.gael.drb.value.String (getIdentifier ())));
		if (this.getObjectIdentifier () != null)
			attr_list.addItem (new DrbDefaultAttribute ("objID", new fr.gael.drb.value.String (getObjectIdentifier ())));
	    if (this.getTextInfo () != null)
			attr_list.addItem (new DrbDefaultAttribute ("textInfo", new fr.gael.drb.value.String (getTextInfo ())));
		if (this.getVersion () != null)
			attr_list.addItem (new DrbDefaultAttribute ("version", new fr.gael.drb.value.String (getVersion ())));

		root.setAttributes (attr_list);

		return root;
	}

	/**
	 * Adds the supplied Content Unit and any Child Content
	 * Unit to the present XFDU package Information Package Map.
	 * If a Content Unit having the same identifier as the provided
	 * one is already present in the Information Package Map,
	 * then it shall be removed before by the remove() method.
	 *
	 *	@param content_unit Instance of the Content Unit to add
	 *	to the present package Information Package Map.
	 */
	public void add (ContentUnit content_unit)  {

	    if (content_unit == null)
	        throw new IllegalArgumentException ("Null content unit");

		// No identifier check is made. To replace a unit with the same identifier, the caller must
		// call remove() first.
		informationPackageMap.getContentUnits().add (content_unit);

		logger.debug ("Content unit added");
	}

	/**
	 * Returns the Content Units of the Information Package Map.
	 *
	 * @return the Content Units of the Information Package Map.
	 */
	public Collection<ContentUnit> getContentUnits () {
		return informationPackageMap.getContentUnits();
	}


	/**
	 * Removes the supplied Content Unit and any Child Content
	 * Unit from the present XFDU package Information Package Map.
	 *
	 * @param content_unit the Content Unit to be removed.
	 * @return true if the content unit was found ant thus removed.
	 * @throws IllegalArgumentException if the supplied content
	 * unit is null.
	 */
	public boolean remove (ContentUnit content_unit)  {

        if (content_unit == null)
            throw new IllegalArgumentException ("Null Content Unit");

		return informationPackageMap.getContentUnits().remove (content_unit);
	}

	/**
	 * Removes the Content Unit which has the supplied identifier.
	 *
	 * @param content_unit_id identifier of the Content Unit to
	 * be removed.
	 * @return true if the content unit was found ant thus removed.
	 */
	public boolean removeContentUnit (String content_unit_id)  {

        if (content_unit_id == null)
            throw new IllegalArgumentException ("Null Content Unit Identifier");

		//
		// Gets the Content Unit by iterating over all.
		//
		ContentUnit to_be_removed = null;
		if ((to_be_removed = informationPackageMap.getContentUnit(content_unit_id)) == null) {
		    logger.warn ("Content unit: \""+ content_unit_id +"\" not found ");
		    return false;
		}

		// Removal goes through the top-level collection. The unit found by the lookup is removed
		// only if it is held there directly.
		return informationPackageMap.getContentUnits().remove(to_be_removed);
	}

	/**
	 * Deletes the XFDU Manifest from the file system.
	 *
	 * @return true if and only if the manifest file is successfully
	 * deleted.
	 */
	public boolean delete () throws SecurityException {

	    File manifest = null;

	    if ((manifest = new File(getFilename())) == null){
	        logger.error ("Cannot create file instance for: " + getFilename ());
	        return false;
	    }

	    return manifest.delete();
	}

	/**
	 * Deletes the XFDU Manifest as well as all files,
	 * an object of this class refers to.
	 *
	 * @param cascade Specifies if deletes all files the Objects
	 * of this Class refers to. If true is set then the method tries to
	 * delete all files to be deleted.
	 */
	public void delete (boolean cascade) throws SecurityException {

	    // Deletion order is content units, data objects, behavior objects, then the manifest. A
	    // null entry aborts the cascade: earlier items stay deleted and the manifest is kept.
	    // Metadata objects are not deleted.
	    if (cascade){

	        Iterator<ContentUnit> it = informationPackageMap.getContentUnits().iterator();
	        ContentUnit tmp = null;

	        while (it.hasNext()){
	            if ((tmp = it.next()) == null){
	                logger.error ("Content unit list contains a null reference: operation aborted");
	                return;
	            }

	            tmp.delete();
	        }

	        Iterator<DataObject> it1 = dataObject.iterator();
	        DataObject tmp1 = null;

	        while (it1.hasNext()){
	           if ((tmp1 = it1.next()) == null){
	              logger.error ("Data Object list contains a null reference: operation aborted");
	              return;
	           }

	           tmp1.delete();
	        }

            Iterator<BehaviorObject> it2 = behaviorObject.iterator();
            BehaviorObject tmp2 = null;

            while (it2.hasNext()){
               if ((tmp2 = it2.next()) == null){
                  logger.error ("Behavior Object list contains a null reference: operation aborted");
                  return;
               }

               tmp2.delete();
            }
	    }

	    if (!delete()){
	        logger.error ("Cannot delete manifest file");
	    }
	}

	/**
	 * Moves the XFDU manifest from its current location
	 * to the supplied location.
	 *
	 * @param destination_directory directory where the
	 * XFDU Manifest is to be moved. Please note that the
	 * relative paths are not allows for the moment.
	 * @return true if the XFDU manifest file has been
	 * correctly moved to the supplied destination.
	 * @throws IllegalArgumentException if the destination
	 * directory is null.
	 */
	public boolean moveTo (String destination_directory) {

	    if (destination_directory == null)
	        throw new IllegalArgumentException ("Null destination directory");

	    File manifest = null;

	    if ((manifest = new File(getFilename())) == null){
	        logger.error ("Cannot create file instance for: " + getFilename ());
	        return false;
	    }

	    //
	    // Getting filename (without path):
	    //
	    String separator = System.getProperties().get("file.separator")+"";
	    StringTokenizer stokenizer = new StringTokenizer(getFilename(), separator);

	    String filename = null;

	    while (stokenizer.hasMoreTokens()){
	        filename = stokenizer.nextToken();
	    }

	    if (filename == null || filename.equals("")){
	        logger.error ("Cannot retrieve filename from :" +getFilename ());
	        return false;
	    }

	    //
	    // Adding file separator if needed:
	    //
	    if (!destination_directory.endsWith(separator)){
	        destination_directory = destination_directory + separator;
	    }

	    //
	    // Building the target file (object):
	    //
	    File target = null;

	    if ((target = new File(destination_directory + filename)) == null){
	        logger.error ("Cannot create file instance for: " + destination_directory + filename);
	        return false;
	    }

	    //
	    // Moving the XFDU manifest file:
	    //
	    if (manifest.renameTo(target) == false){
	        logger.error ("Error while moving manifest file to " + destination_directory + filename);
	        return false;
	    }
	    setFilename (target.getPath ());

	    logger.warn ("Reference updates not yet implemented");

	    // TODO update "href" of metadataReference contained in MetadataObjects, DataObjects, BehaviorObjects
	    //      + reset filepath in Metadata Objects, DataObjects, BehaviorObjects.

	    return true;
	}


	/**
	 * Moves the XFDU Manifest to the supplied location.
	 * This method also moves the Content Units and Data
	 * Objects to the supplied destination_directory.
	 * !! Links to referred objects (MetadataObjects) in the
	 * same package are not updated.
	 *
	 *
	 * @param destination_directory Directory in which the
	 * XFDU Manifest should be moved.
	 * @param cascade If set to true; then this method
	 * moves the objects referred by the XFDU Manifest to
	 * the supplied destination_directory.
	 * @return true if the XFDU manifest file has been
	 * correctly moved to the supplied destination.
	 * @throws IllegalArgumentException if the destination
	 * directory is null.
	 */
	public boolean moveTo (String destination_directory, boolean cascade){

	    if (destination_directory == null)
	        throw new IllegalArgumentException ("Null destination directory");

        // Without cascade, only the manifest is moved.
        if (!cascade){
            return moveTo(destination_directory);
        }

        //
        // Moves the XFDU Manifest file:
        //
	    File manifest = null;

        if ((manifest = new File(getFilename())) == null){
            logger.error ("Cannot create file instance for: " + getFilename ());
            return false;
        }

        //
        // Getting filename (without path):
        //
        String separator = System.getProperties().get("file.separator")+"";
        StringTokenizer stokenizer = new StringTokenizer(getFilename(), separator);

        String filename = null;

        while (stokenizer.hasMoreTokens()){
            filename = stokenizer.nextToken();
        }

        if (filename == null || filename.equals("")){
            logger.error ("Cannot retrieve filename from :" +getFilename ());
            return false;
        }

        //
        // Adding file separator if needed:
        //
        if (!destination_directory.endsWith(separator)){
            destination_directory = destination_directory + separator;
        }

        //
        // Building the target file (object):
        //
        File target = null;

        if ((target = new File(destination_directory + filename)) == null){
            logger.error ("Cannot create file instance for: " + destination_directory + filename);
            return false;
        }

        //
        // Moving the XFDU manifest file:
        //
        if (manifest.renameTo(target) == false){
            logger.error ("Error while moving manifest file to " + destination_directory + filename);
            return false;
        }
        setFilename (target.getPath ());

        //
        // Moves Content Units and Data Objects:
        //
        Iterator<ContentUnit> it = informationPackageMap.getContentUnits().iterator();
        ContentUnit tmp = null;

        while (it.hasNext()){
            if ((tmp = it.next()) == null){
                logger.error ("Content unit list contains a null reference: operation aborted");
                return false;
            }

            tmp.moveTo(destination_directory);
        }

        Iterator<DataObject> it1 = dataObject.iterator();
        DataObject tmp1 = null;

        while (it1.hasNext()){
           if ((tmp1 = it1.next()) == null){
              logger.error ("Data Object list contains a null reference: operation aborted");
              return false;
           }

           tmp1.moveTo(destination_directory);
        }

        // TODO Metadata Objects and Behavior Objects are also to be moved
        //      if cascade=true

        return true;
	}

	/**
	 * Validates the XFDU Manifest contents against the
	 * supplied XFDU XML Schema.
	 *
	 * @param schema_location XML Schema location against
	 * which the present XFDU has to be verified.
	 */
	public boolean validate(String schema_location){
		// When no manifest was recognised, schemaLocation is null. Calling validate() there throws
		// this exception.
		if (schema_location == null)
			throw new NullPointerException ("Invalid null schema location.");

		// A URL, such as the "file:" or "jar:file:" one readManifest() stores, is kept as it is. A
		// file path is made absolute against the working directory. The target namespace is taken
		// from the current xfdu prefix binding.
		String location = schema_location.matches ("[a-z]{2,}:.*") ? schema_location : new File(schema_location).toURI ().getPath();
		return getSchemaValidator().validateSchema (getNamespace ().resolveNamespace (NAMESPACE_PREFIX), location, getFilename (), "      ");
	}

	/**
	 * Saves the XFDU Manifest to the file system at the
	 * location represented by the value of getFilename().
	 *
	 * @throws IOException if the managed output stream
	 * cannot be opened on the represented manifest file.
	 */
	public void save() throws IOException{
		if (getFilename () == null)
			throw new NullPointerException ("Cannot save unamed XFDU Manifest.");

		File file = new File (getFilename());
		if (file.exists () == false){
			// FileOutputStream creates or truncates the file anyway, so this step only adds the
			// debug log.
			file.createNewFile();
			logger.debug ("File \"" + file + "\" created successfuly.");
		}

		PrintStream output_stream = new PrintStream (new FileOutputStream (file));

		try {
		DrbNode root_node = toNode();

		// Prefixes in the written XML come from the current namespace bindings. This is why
		// readManifest() and the constructors keep them up to date.
		XmlWriter.Context context = new XmlWriter.Context(getNamespace(), null);
		XmlWriter.writeXML(root_node, output_stream, context, true);
		}
		finally {
			output_stream.close();
		}

		logger.debug ("Manifest file \"" + getFilename () + "\" saved.");
	}

	/**
	 * Saves the XFDU Manifest to the file system at the
	 * location represented by the value of getFilename().
	 *
	 * @param validate Specifies if the XFDU Manifest is to
	 * be validated (true) or not (false) against the
	 * current XFDU Schema.
	 * @return true if the supplied validate argument is
	 * false (no validation made) or if it is true (validation
	 * made) and the validation succed. Otherwise a false
	 * value is returned.
	 * @throws IOException if the managed output stream
	 * cannot be opened on the represented manifest file.
	 */
	public boolean save(boolean validate) throws IOException{
		//
		// Saves the XFDU Manifest to the file system:
		//
		save();
		//
		// Validates it if needed:
		//
		if (validate)
			return validate();
		//
		// Returns true if the validation is not specified:
		//
		return true;
	}

	/**
	 * Saves the XFDU Manifest to the file system at the
	 * supplied location.
	 *
	 * @param new_file_name Location at which the XFDU
	 * Manifest is to be saved.
	 * NOTA: the <code>new_file_name</code> shall be either
	 * a relative path to the current XFDU Manifest file name
	 * or a full path (the current XFDU Manifest file name
	 * enters it).
	 * @throws IOException if the managed output stream
	 * cannot be opened on the represented manifest file.
	 */
	public void save(String new_file_name) throws IOException{

		// The new name is set first. Every reference below is rebased onto the new manifest
		// directory, and then save() writes to the new path.
		setFilename (new_file_name);

		//
		// For each data object the filepath attributes is updated:
		//
		if(dataObject.isEmpty() == false){
			Iterator<DataObject> data_object_iterator = dataObject.iterator();
			DataObject dobject = null;
			while(data_object_iterator.hasNext() ){
				dobject = data_object_iterator.next();
				//
				// Update each bytestream must be done !
				//
				Iterator<ByteStream> it = dobject.getByteStreams().iterator();
				ByteStream byte_stream;
				while (it.hasNext()){
					byte_stream = it.next();

					// For a bare name such as "out.xml", getParentFile() is null and null is
					// passed on.
					byte_stream.updateFilepath(new File (getFilename()).getParentFile());
				}
			}
		}
		//
		// For each metadata object (with metadata reference) the name of the represented metadata file is updated:
		//
		if(metadataObject.isEmpty() == false){
			Iterator<MetadataObject> metadata_object_iterator = metadataObject.iterator();
			MetadataObject mobject = null;
			while(metadata_object_iterator.hasNext() ){
				mobject = metadata_object_iterator.next();
				//
				// Updates the reference object(s) (must be done):
				//
				if (mobject.getMetadataReference() != null){
				    mobject.getMetadataReference().getReference().updateFilepath(new File (getFilename()).getParentFile());
				}
			}
		}
		//
		// For each behavior object the filepath(s) is(are) updated:
		//
		if(behaviorObject.isEmpty() == false){
			Iterator<BehaviorObject> behavior_object_iterator = behaviorObject.iterator();
			BehaviorObject bobject = null;
			while(behavior_object_iterator.hasNext() ){
				bobject = behavior_object_iterator.next();
				//
				// Updates the reference filepath:
				//
				bobject.getMechanism ().updateFilePath (new File (getFilename ()).getParentFile ());
			}
		}

		save();
	}

	/**
	 * Returns the contents of the XFDU Manifest file as a
	 * single String instance.
	 *
	 * @return the contents of the XFDU Manifest file, or null
	 * if the file cannot be read.
	 */
	@Override
	public String toString () {
        // Reads the manifest file on disk, not the in-memory state, so unsaved changes do not
        // appear. A missing or unreadable file gives null.
        File manifest = null;
        if ((manifest = new File (getFilename ())) == null) {
            logger.error ("Cannot create file instance for: " + getFilename ());
            return null;
        }
        // FileReader decodes with the platform default charset.
        try (FileReader freader = new FileReader(manifest)) {
			StringWriter swriter = new StringWriter ();
			int nb_read_bytes = 0;
			char buf[] = new char[4096];
			while (nb_read_bytes != -1) {
				nb_read_bytes = freader.read (buf);
				if (nb_read_bytes != -1)
					swriter.write (buf, 0, nb_read_bytes);
			}
			return swriter.toString ();
        }
		catch (FileNotFoundException fnfe) {
			logger.error ("File not found: " + getFilename () + " " + fnfe.getMessage ());
			if (logger.isDebugEnabled () == true)
				fnfe.printStackTrace ();
			return null;
		}
		catch (IOException ioe) {
			logger.error ("IO Error: " + getFilename () + " " + ioe.getMessage ());
			if (logger.isDebugEnabled () == true)
				ioe.printStackTrace ();
			return null;
		}
    }

	/**
     * Performs a basic exercise of the XFDU API:
     *   - opens an XFDU package,
     *   - displays the header of the XFDU package,
     *   - displays the contents of the Package Map (recursively),
     *   - displays XFDU Objects,
     *   - optionally verifies checksums and validates the manifest.
	 *
	 * @param args Arguments of the XFDU/Package recognizer, namely:
	 *        --filename | -f <xfdu_manifest_file>:File name of the XFDU manifest
	 *             to be tested (printed out and verified against
	 *             the relevant XFDU schema).
	 *             If not provided, the program will not execute and
	 *             exit with an error code (1).
	 *             Only one instance o this argument is admitted.
	 *        --validate: validate against relevant XML Schema.
	 *             If not provided, no validation is applied.
	 *        --checksum: verify checksum of Data Objects and contained
	 *             bytestreams.
	 *             If not provided, no verification is done.
	 *        -help | --help | -h: prints out usage information.
	 *        -v | --version: prints out the version.
	 *
	 * Argument errors cause the program to exit with an error code 1.
     */
    public static void main (String[] args) throws FileNotFoundException, IOException {

        boolean argument_error = false;
        boolean display_usage = false;
        String filename = null;
        boolean validate = false;
        boolean checksum = false;

        //
        // Decodes input arguments:
        //
        // Prints out help message if needed (i.e. "-help", "--help" or "-h"):
        //
        for (int iarg = 0 ; iarg < args.length ; iarg++)
          if (args[iarg].equals ("-help") == true || args[iarg].equals ("--help") == true || args[iarg].equals ("-h") == true) {
            logger.info (usage ());
            return;
          }

        //
        // For option -v or --version to print the version number:
        //
        for (int iarg = 0 ; iarg < args.length ; iarg++)
          if (args[iarg].equals ("-v") == true || args[iarg].equals ("--version") == true) {
            Package xfdu_package = Xfdu.class.getPackage ();
            logger.info (xfdu_package.getImplementationTitle () + " - " + xfdu_package.getImplementationVersion () + " (" + xfdu_package.getImplementationVendor ()+")");
            return;
        }

        for (int iarg = 0 ; iarg < args.length ; iarg++) {

          if (args[iarg].equals ("-f") == true || args[iarg].equals ("--filename") == true) {

            // A second "-f" or "--filename" is an argument error and the first name is kept. A trailing "-f"
            // without a value is also an error.
            if (filename != null) {
              logger.error ("The file name \"" + filename + "\" has already been provided as input XFDU Manifest.");

              argument_error = true;
              display_usage = true;

            }
            else if (iarg < (args.length-1)) {
              filename = args[++iarg];
            }
            else {
              logger.error ("The \"-f\" option shall be followed by an XFDU Manifest file name.");

              display_usage = true;
              argument_error = true;
            }

          }
          // "--validate" check:
          else if (args[iarg].equals ("--validate") == true) {

            if (validate == true)
              logger.warn ("Multiple use of validation switch.");
            else
              validate = true;
          }
          // "--checksum" check:
          else if (args[iarg].equals ("--checksum") == true) {

            if (checksum == true)
              logger.warn ("Multiple use of checksum switch.");
            else
              checksum = true;
          }
          else {
            logger.warn ("Unsupported argument \"" + args[iarg] + "\" (Ignored).");
          }
        }

        if (filename == null || filename.length () == 0) {
          logger.error ("At least a non-null XFDU Manifest file name shall be provided.");

          argument_error = true;
          display_usage = true;
        }

        if (display_usage == true) {
          logger.error (usage ());
        }
        if (argument_error == true) {
          // Argument errors end the process with exit code 1 before any file is opened.
          Runtime.getRuntime ().exit (1);
        }

        //
        // Opens the XFDU package:
        //
        Xfdu xfdu = null;

        try {
          // Only setup and filename errors throw here. An unrecognised file gives an empty
          // package, which is still printed.
          xfdu = new Xfdu (filename);
        }
        catch(Exception exception) {
          logger.error ("Cannot read XFDU package: " + filename);
          logger.error ("Error message: \"" + exception.getMessage () + "\"");

          StackTraceElement element[] = exception.getStackTrace ();
          for (int ielement = 0 ; ielement < element.length ; ielement++) {
            logger.error (element[ielement].getClassName () + "." + element[ielement].getMethodName () + " (" + element[ielement].getLineNumber () + ")");
          }

          Runtime.getRuntime ().exit (1);
        }

        //
        // Displays the header of the XFDU Package:
        //
        logger.info ("ESA XFDU Java I/O library");
        Package xfdu_package = Xfdu.class.getPackage ();
        logger.info ("   Version: " + xfdu_package.getImplementationTitle () + " - " + xfdu_package.getImplementationVersion () + " (" + xfdu_package.getImplementationVendor () + ")");
        logger.info ("   Execution date: " + new Date ());

        logger.info ("");
        logger.info ("XFDU Package: \"" + xfdu.getIdentifier () + "\"");
        logger.info ("   File: \"" + xfdu.getFilename () + "\"");
        logger.info ("   Namespace: \"" + xfdu.getNamespace ().resolveNamespace (NAMESPACE_PREFIX) + "\"");
        logger.info ("   Object Identifier: \"" + xfdu.getObjectIdentifier () + "\"");
        logger.info ("   Textual Information: \"" + xfdu.getTextInfo () + "\"");
        logger.info ("   Version: \"" + xfdu.getVersion () + "\"");

        //
        // Loops over XFDU Objects:
        //

        logger.info ("Information Package Map:");
        Collection<ContentUnit> content_units = xfdu.getContentUnits ();
        if (content_units != null && content_units.isEmpty () == false) {
          ContentUnit content_unit = null;
          Iterator<ContentUnit> iterator = content_units.iterator ();

          while(iterator.hasNext ()){
            content_unit = iterator.next();
            printContentUnit (content_unit, 1, 3);
          }
        }
        else {
          logger.info ("   Empty Package Map");
        }

        logger.info ("Metadata Objects:");
        Collection<MetadataObject> metadata_objects = xfdu.getMetadataObjects ();
        if (metadata_objects != null && metadata_objects.isEmpty () == false) {
          Iterator<MetadataObject> itmobjects = metadata_objects.iterator ();

          while (itmobjects.hasNext ()) {
            MetadataObject metadata_object = itmobjects.next ();

            logger.info ("   Metadata Object: \"" + metadata_object.getIdentifier () + "\"");
            logger.info ("      Classification: \"" + metadata_object.getClassification () + "\"");
            logger.info ("      Other Classification: \"" + metadata_object.getOtherClass () + "\"");
            logger.info ("      Category: \"" + metadata_object.getCategory () + "\"");
            logger.info ("      Other Category: \"" + metadata_object.getOtherCategory () + "\"");

            MetadataReference metadata_reference = metadata_object.getMetadataReference ();
            if (metadata_reference != null) {
              Reference reference = metadata_reference.getReference ();
              if (reference != null) {
                logger.info ("      Reference: \"" + reference.getIdentifier () + "\"");
                logger.info ("         Textual Information: \"" + reference.getTextInfo () + "\"");
              }
              else {
                logger.info ("      Reference: broken!");
              }
              logger.info ("         Vocabulary Name: \"" + metadata_reference.getVocabularyName () + "\"");
              logger.info ("         MIME Type: \"" + metadata_reference.getMimeType () + "\"");
              if (reference != null) {
                logger.info ("         Locator Type: \"" + reference.getLocType () + "\"");
                logger.info ("         Other Locator Type: \"" + reference.getOtherLocType () + "\"");
                logger.info ("         Hyperlink Reference: \"" + reference.getHref () + "\"");
              }
            }

            Iterator<MetadataWrap> itwraps = metadata_object.getMetadataWrap ().iterator ();
            while (itwraps.hasNext ()) {
              MetadataWrap metadata_wrapper = itwraps.next ();
              // A data type of 1 is shown as binary. Any other value is shown as XML.
              if (metadata_wrapper.getDataType () == MetadataWrap.BIN_DATA_TYPE)
                logger.info ("      Wrapped Data: \"" + metadata_wrapper.getIdentifier () + "\" (Binary)");
              else
                logger.info ("      Wrapped Data: \"" + metadata_wrapper.getIdentifier () + "\" (XML)");
              logger.info ("         Textual Information: \"" + metadata_wrapper.getTextInfo () + "\"");
              logger.info ("         Vocabulary Name: \"" + metadata_wrapper.getVocabularyName () + "\"");
              logger.info ("         MIME Type: \"" + metadata_wrapper.getMimeType () + "\"");
              String wrapped_data = metadata_wrapper.getData ();
              // Only the first 25 characters of the wrapped data are printed. Shorter data is
              // printed whole.
              logger.info ("         Data: \"" + wrapped_data.substring (0, Math.min (25, wrapped_data.length ())) + "...\"");
            }

            Iterator<DataObject> itdobjects = metadata_object.getDataObject ().iterator ();
            while (itdobjects.hasNext ()) {
              DataObject data_object = itdobjects.next ();
              logger.info ("      Pointed Data Object: \"" + data_object.getIdentifier () + "\"");
            }
          }
        }
        else {
          logger.info ("   Empty Metadata Object Section");
        }

        logger.info ("Data Objects:");
        Collection<DataObject> data_objects = xfdu.getDataObjects ();
        if (data_objects != null && data_objects.isEmpty () == false) {

          DataObject data_object = null;
          FileLocation flocat = null;
          FileContent fcontent = null;

          Iterator<DataObject> itdobjects = data_objects.iterator ();

          while (itdobjects.hasNext ()) {
            data_object = itdobjects.next ();
            logger.info ("   Data Object: \"" + data_object.getIdentifier () + "\"");

            logger.info ("      MIME: \"" + data_object.getMimeType () + "\"");
            // "" + value turns null into "null", and the regex collapses runs of spaces. For
            // example, "a   b" prints as "a b".
            logger.info ("      Representation Information: \"" + ("" + data_object.getRepID ()).replaceAll (" +", " ") + "\"");
            // A size of -1 means the size is unspecified.
            if (data_object.getSize () != -1) {
              logger.info ("      Size: "+ data_object.getSize() + " byte(s)");
            } else {
              logger.info ("      Size: (unspecified)");
            }

            String checksum_message = "" + data_object.getChecksum ();
            if (data_object.getChecksumType () != null) {
              checksum_message += " (" + data_object.getChecksumType () + ")";
            }
            else {
              checksum_message += " (unspecified)";
            }

            // Checksums are verified only when requested and when both the value and its type are
            // present. Otherwise no OK/NOK suffix is added.
            if (checksum == true && (data_object.getChecksum () != null && data_object.getChecksumType () != null)) {
              if (data_object.verifyChecksum () == true) {
                checksum_message += " (OK)";
              }
              else {
                checksum_message += " (NOK)";
              }
            }

              logger.info ("      Checksum: " + checksum_message);

            // Only the first byte stream of each data object is printed. An empty list throws
            // IndexOutOfBoundsException from get(0), not a null.
            ByteStream bytestream = data_object.getByteStreams ().get (0);
            if (bytestream == null) {
                logger.info ("      No Bytestream !!!");
                continue;
            }


            logger.info ("      Bytestream: \"" + bytestream.getIdentifier () + "\"");

            logger.info ("         MIME: \"" + bytestream.getMimeType () + "\"");
            if (bytestream.getSize () != -1) {
              logger.info ("         Size: "+ bytestream.getSize() + " byte(s)");
            }
            else {
              logger.info ("         Size: (unspecified)");
            }

            checksum_message = "" + bytestream.getChecksum (false);
            if (bytestream.getChecksumType () != null) {
              checksum_message += " (" + bytestream.getChecksumType () + ")";
            }
            else {
              checksum_message += " (unspecified)";
            }
            if (checksum == true && (bytestream.getChecksum (false) != null && bytestream.getChecksumType () != null)) {

            if (bytestream.verifyChecksum () == true) {
                checksum_message += " (OK)";
              }
              else {
                checksum_message += " (NOK)";
              }
            }

            logger.info ("         Checksum: " + checksum_message);

            fcontent = bytestream.getFileContent ();
            if (fcontent == null) {
                logger.info ("         File Content: None");
            } else if (fcontent.getContentType() == FileContent.BINARY_CONTENT_ID){
                logger.info ("         File Content: \"" + fcontent.getIdentifier() + "\" (Binary Data)");
            } else {
                logger.info ("         File Content: \"" + fcontent.getIdentifier() + "\" (XML Data)");
            }

            Collection<FileLocation> file_locations = bytestream.getFileLocations2 ();

            Iterator<FileLocation> flocat_iterator = file_locations.iterator();
            while (flocat_iterator.hasNext()) {
                flocat = flocat_iterator.next();
                if (flocat.getReference() == null) {
                  logger.info ("         File Locator: Broken reference !!!");

                  continue;
                }

                Reference reference = flocat.getReference();

                logger.info ("         File Locator: \"" + reference.getIdentifier() + "\"");
                logger.info ("            Textual Information: \"" + reference.getTextInfo() + "\"");

                // For the OTHER locator type, the free-form type from getOtherLocType() is printed
                // instead.
                if (reference.getLocType() != null && reference.getLocType ().equals ("OTHER")) {
                    logger.info ("            Locator Type: \"" + reference.getOtherLocType() + "\" (OTHER)");
                }
                else {
                    logger.info ("            Locator Type: \"" + reference.getLocType() + "\"");
                }

                logger.info ("            Hyperlink Reference: \"" + reference.getHref() + "\"");
                logger.info ("            Finer Locator: \"" + reference.getLocator() + "\"");
            }
          }
        }
        else {
            logger.info ("   Empty Data Object Section");
        }

        logger.info ("Behavior Objects:");
        Collection<BehaviorObject> behavior_objects = xfdu.getBehaviorObjects ();
        if (behavior_objects != null && behavior_objects.isEmpty () == false) {

          BehaviorObject behavior_object = null;
          Iterator<BehaviorObject> iterator = behavior_objects.iterator ();

          while(iterator.hasNext ()) {
            behavior_object = iterator.next ();
            logger.info ("   Behavior Object: \"" + behavior_object.getIdentifier () + "\"");
          }
        }
        else {
          logger.info ("   Empty Behavior Object Section");
        }

        //
        // XML Schema Validation:
        //
        if (validate == true) {
          logger.info ("Validation:");
          logger.info ("   Validator: \"" + xfdu.getSchemaValidator().getClass().getName() + "\"");
          logger.info ("   XML Schema Location: \"" + xfdu.getSchemaLocation() + "\"");

          try {
            if (xfdu.validate() == true) {
              logger.info ("   The input package is valid.");
            } else {
              logger.error ("   The input package is not valid.");
            }
          }
          catch (Exception exception) {
            logger.error ("Error message: \"" + exception.getMessage () + "\"");
            StackTraceElement element[] = exception.getStackTrace ();

            for (int ielement = 0 ; ielement < element.length ; ielement++) {
              logger.error (element[ielement].getClassName () + "." + element[ielement].getMethodName () + " (" + element[ielement].getLineNumber () + ")");
            }

            // A validation exception ends the process with code 1. A plain invalid result only
            // logs an error.
            Runtime.getRuntime ().exit (1);
          }
        }
    }


    /**
	 * Returns the usage message which explain how to run the
	 * present command line utility.
	 *
	 * @return String message to be printed out when usage necessary.
	 */
	private static String usage () {

    String message =
"Usage:\n" +
"\n" +
"java esa.xfdu.Xfdu [options]\n" +
"\n" +
"OPTIONS:\n" +
"\n" +
"[ --filename | -f <xfdu_manifest_file> ]\n" +
"   Opens the input file and dumps an overview of the recognized\n" +
"   contents e.g. package header, content units, metadata, data \n" +
"   and behavior objects.\n" +
"\n" +
"[ --validate ]\n" +
"   Validate the input file against the relevant XFDU XML Schema\n" +
"   issued by the CCSDS. The validation is performed after the\n" +
"   printout of the XFDU package content. If not provided, no \n" +
"   no validation is applied.\n" +
"   Warning: validation is enabled only for the latest supported\n" +
"   verion of XFDU XML Schema.\n" +
"\n" +
"[ --checksum ]\n" +
"   Verify checksum while looping and displaying Data Objects and\n" +
"   the bytestreams they contain. The checksum verification\n" +
"   status is reported in the Data Object print outs.\n" +
"\n" +
"[ -help | --help | -h ]\n" +
"  Prints out the present help message. This parameter overides\n" +
"  all others.\n" +
"\n" +
"[ -v | --version ]\n" +
"\n" +
"   Prints out the current version of the Xfdu API. This \n" +
"   parameter overides all others apart the help option.\n";
      return message;
    }

    /**
     * This method does a basic XFDU Content Units printout.
     * It calls itself recursively for each child content unit
     * and indents each print out with an indentation string
     * which is bulid upon an indent width character and
     * indent level multiplication.
     *
	 * @param content_unit (XFDU) ContentUnit to print out.
	 */
     public static void printContentUnit (ContentUnit content_unit, int indent_level, int indent_width) {
       if (content_unit == null)
         throw new NullPointerException ("Cannot print out null Content Unit.");

       // Negative width or level is rejected. Zero for either gives lines with no indentation.
       if (indent_width < 0)
         throw new IndexOutOfBoundsException ("Invalid negative indentation width.");
       if (indent_level < 0)
         throw new IndexOutOfBoundsException ("Invalid negative indentation level.");


       // Indentation is width spaces repeated level times. For example, level 2 with width 3 gives
       // 6 spaces, and detail lines get one more pattern, 9 spaces. Recursion depth follows the
       // content-unit tree depth.
       String indentation_pattern = "";
       for (int ichar = 0 ; ichar < indent_width ; ichar++)
       indentation_pattern += " ";

       String indentation_string = "";
       for (int ichar = 0 ; ichar < indent_level ; ichar++)
         indentation_string += indentation_pattern;

       logger.info (indentation_string + "Content Unit: \"" + content_unit.getIdentifier () + "\"");
       logger.info (indentation_string + indentation_pattern + "Textual Information: \"" + content_unit.getTextInfo () + "\"");
       logger.info (indentation_string + indentation_pattern + "Content Unit Type: \"" + content_unit.getType () + "\"");
       logger.info (indentation_string + indentation_pattern + "Order Information: \"" + content_unit.getOrder () + "\"");
       logger.info (indentation_string + indentation_pattern + "Descriptive Metadata: \"" + ("" + content_unit.getDmdID ()).replaceAll (" +", " ") + "\"");
       logger.info (indentation_string + indentation_pattern + "Preservation Descriptive Metadata: \"" + ("" + content_unit.getPdiID ()).replaceAll (" +", " ") + "\"");
       logger.info (indentation_string + indentation_pattern + "Representation Information Metadata: \"" + ("" + content_unit.getRepID ()).replaceAll (" +", " ") + "\"");
       logger.info (indentation_string + indentation_pattern + "Other Metadata: \"" + ("" + content_unit.getAnyMdID ()).replaceAll (" +", " ") + "\"");

       DataObject data_object = null;
       Collection<DataObject> data_object_pointers = content_unit.getDataObjects ();
       if (data_object_pointers != null && data_object_pointers.isEmpty () == false) {
         Iterator<DataObject> iterator = data_object_pointers.iterator ();
         while(iterator.hasNext ()){
           data_object = iterator.next ();
           logger.info (indentation_string + indentation_pattern + "Data Object Pointer: \"" + data_object.getIdentifier () + "\"");
         }
       }

       Collection<ContentUnit> children = content_unit.getChildren ();
       if (children != null && children.isEmpty () == false) {
         ContentUnit child = null;
         Iterator<ContentUnit> iterator = children.iterator ();
         while (iterator.hasNext ()) {
           child = iterator.next ();
           printContentUnit (child, indent_level + 1 , indent_width);
         }
       }
     }

     /**
      * Returns the top-level <code>ContentUnit</code> object referred
      * to by the <code>content_unit_id</code> identifier.
      * @param content_unit_id ContentUnit identifier.
      * @return the wanted ContentUnit object, or null if not found.
      * @throws IllegalArgumentException if content_unit_id is null.
      */
     public ContentUnit getContentUnit(String content_unit_id){

        if (content_unit_id == null)
            throw new IllegalArgumentException("Null Content Unit Identifier");

        // Searches only top-level units. A null entry or a null identifier stops the search with
        // null, even if a later unit would match.
        Iterator <ContentUnit> it = informationPackageMap.getContentUnits().iterator();
        ContentUnit tmp = null;

        while (it.hasNext()){
            if ((tmp = it.next()) == null){
                logger.error ("Content unit list contains a null reference");
                return null;
            }

            String tmp_id = null;

            if ((tmp_id = tmp.getIdentifier ()) == null){
                logger.error ("Cannot get content unit identifier");
                return null;
            }

            if (tmp_id.equals(content_unit_id)){
                return tmp;
            }

            logger.debug ("Trying next content unit (current: \"" + tmp_id + "\")");
        }

        logger.warn("Content unit \"" + content_unit_id + "\" not found");
        return null;
     }


     /**
      * Return the current <embedded>SchemaValidator</embedded> object,
      * which is used for performing schema validation.
      * @return current instance of the <embedded>SchemaValidator</embedded> object.
      */
     public SchemaValidator getSchemaValidator(){
    	 return schemaValidator;
     }

     /**
      * Sets another implementation of the <embedded>SchemaValidator</embedded>
      * interface to be declared to perform the schema validation logic.
      * Please note that a default implementation already exists and is
      * set at the present class instanciation.
      * @param validator instance o the <embedded>SchemaValidator</embedded>
      * implementation object.
      * @throws IllegalArgumentException if <code>validator</code> is null.
      */
     public void setSchemaValidator(SchemaValidator validator) throws IllegalArgumentException{
    	 // The validator is never null, so validate() can always dereference it.
    	 if (validator == null){
    		 logger.error ("Cannot set a null Schema Validator.");
    		 throw new IllegalArgumentException("Cannot set a null Schema Validator.");
    	 }
    	 schemaValidator = validator;
     }

     /**
      * Returns the value of the XFDU package identifier,
      * i.e. the value of the /XFDU/@ID attribute.
      *
      * @return Identifier of the XFDU package.
      */
     public String getIdentifier () {
    	 return identifier;
     }

     /**
      * Sets the value of the identifier of the XFDU package.
      *
      * @param _identifier of the XFDU package to be set as /XFDU/@ID
      * @throws IllegalArgumentException if identifier is null.
      */
     private void setIdentifier (String _identifier){
    	 if (_identifier == null)
    		 throw new IllegalArgumentException("Null identifier");
    	 identifier = _identifier;
     }

     /**
      * Returns the textual description of the XFDU package,
      * i.e. the value of the /XFDU/@textInfo attribute.
      *
      * @return Textual description of the XFDU package.
      */
     public String getTextInfo () {
    	 return textInfo;
     }

     /**
      * Sets the value of the textual description of the XFDU package.
      *
      * @param _textInfo of the XFDU package to be set as /XFDU/@textInfo
      * @throws IllegalArgumentException if textInfo is null.
      */
     private void setTextInfo (String _textInfo){
    	 if (_textInfo == null)
    		 throw new IllegalArgumentException("Null textInfo");
    	 textInfo = _textInfo;
     }

     /**
      * Returns the value of the XFDU schema version,
      * i.e. the value of the /XFDU/@version attribute.
      *
      * @return the XFDU schema version.
      */
     public String getVersion () {
    	 return version;
     }

     /**
      * Sets the value of the XFDU schema version.
      *
      * @param _version of the XFDU schema to be set as /XFDU/@version
      * @throws IllegalArgumentException if version is null.
      */
     private void setVersion (String _version){
    	 if (_version == null)
    		 throw new IllegalArgumentException("Null version");
    	 version = _version;
     }

     /**
      * Returns the value of the object identifier,
      * i.e. the value of the /XFDU/@objID attribute.
      *
      * @return Identifier of the object represented by the XFDU package.
      */
     public String getObjectIdentifier () {
    	 return objectIdentifier;
     }

     /**
      * Sets the value of the identifier of the data store object reprsented
      * by the XFDU package.
      *
      * @param _objectIdentifier of the data store object reprsented
      *        by the XFDU package to be set as /XFDU/@objID
      * @throws IllegalArgumentException if objectIdentifier is null.
      */
     private void setObjectIdentifier (String _objectIdentifier){
    	 if (_objectIdentifier == null)
    		 throw new IllegalArgumentException("Null objectIdentifier");
    	 objectIdentifier = _objectIdentifier;
     }


     /**
      * Adds a DataObject to the current XFDU instance.
      *
      * @param data_object data object to be added at the write process.
      * @throws IllegalArgumentException if the supplied data object is null.
      */
     public void addDataObject (DataObject data_object){
    	 if (data_object == null)
    		 throw new IllegalArgumentException("Null data object");

    	 ((AbstractDataObject) data_object).setInstance(this);
    	 dataObject.add(data_object);
     }

     /**
      * Lists all existing Data Objects dectected by the
      * current XFDU instance,
      *
      * @return data object collection.
      */
     public Collection<DataObject> getDataObjects (){
    	 return dataObject;
     }

     /**
      * Lists all existing Behavior Objects dectected by the
      * current XFDU instance,
      *
      * @return Behavior object collection.
      */
     public Collection<BehaviorObject> getBehaviorObjects (){
         return behaviorObject;
     }

     /**
      * Adds a BehaviorObject to the current XFDU instance,
      *
      * @param behavior_object behavior Object to be added at the write process.
      * @throws IllegalArgumentException if the supplied BehaviorObject is null.
      */
     public void addBehaviorObject (BehaviorObject behavior_object){
    	 if (behavior_object == null)
    		 throw new IllegalArgumentException("Null behavior object.");
    	 // Unlike addDataObject(), no back-link to this package is set. The same holds for
    	 // addMetadataObject().
    	 behaviorObject.add(behavior_object);
     }

     /**
      * Lists all existing MetadataObjects dectected by the
      * current XFDU instance,
      *
      * @return a collection containing the list of
      * <code>MetadataObject</code> objects.
      */
     public Collection<MetadataObject> getMetadataObjects (){
    	 return this.metadataObject;
     }

     /**
      * Adds a MetadataObject to the current XFDU instance,
      *
      * @param metadata_object metadata object to be added at the write process.
      * @throws IllegalArgumentException if the supplied metadata object is null.
      */
     public void addMetadataObject (MetadataObject metadata_object){
    	 if (metadata_object == null)
    		 throw new IllegalArgumentException("Null metadata object");
    	 metadataObject.add(metadata_object);
     }

     /**
      * Gets the location of the XFDU Schema as resolved by
      * the file setup code.
      * This function is defined for backward compatibility.
      *
	  * @return The string representation of the XML Schema location
	  * against which the present XFDU Manifest has to be validated.
	  */
	 public String getSchemaLocation () {
	    	return schemaLocation;
	 }

	 /**
	  * Sets the current XML Schema (a.k.a XSD) location.
	  * @param _schemaLocation XML Schema location against
      * which the present XFDU Manifest has to be validated.
	  */
	 public void setSchemaLocation (String _schemaLocation) {
		 schemaLocation = _schemaLocation;
	 }


	/**
	 * Returns the validation of the XFDU Manifest against the XML
	 * Schema returned by getSchemaLocation ().
	 *
	 * @return if validation has been successful or not.
	 */
	public boolean validate () {
		 return validate (getSchemaLocation ());
	}

	/**
	 * Returns the path to the XFDU manifest.
	 * Deprecated, use getFilePath () !
	 *
	 * @return path to the XFDU manifest.
	 */
	public String getFilepath(){
	    return getFilePath();
	}

	/**
	 * Worked example: "/data/pkg/xfdumanifest.xml" gives "/data/pkg/". For a bare name such as
	 * "m.xml", getParent() is null and the result is "", the current directory.
	 */
	public String getFilePath () {
	    String path = new File(filename).getParent();
	    path = (path == null) ? "" : path + File.separator;
	    return path;
	}

	/**
	 * Verifies checksum of all Data Objects of this package.
	 * @return true if the checksum of every Data Object has
	 * been verified.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
    public boolean verifyChecksum() throws FileNotFoundException, IOException{

        boolean ret = true;

        if (dataObject.size() > 0) {

            Iterator<DataObject> data_object_iterator = dataObject.iterator();
            DataObject dobject = null;

            // Does not stop at the first failure, so every failing data object gets logged. An
            // empty section returns true.
            while (data_object_iterator.hasNext()) {
                dobject = data_object_iterator.next();

                if (dobject.verifyChecksum() == false){
                    logger.info("Data Object: " + dobject.getIdentifier() + " does not verify checksum");
                    ret = false;
                }
                else {
                    logger.debug("Data Object: " + dobject.getIdentifier() + " verifies checksum");
                }
            }
        }

        return ret;
    }

    /**
     *
     * @param metadata_object_id metadata object identifer.
     * @return the metadata object referenced by metadata_object_id,
     * or null if the metadata object is not found (a warning is then
     * logged).
     * @throws IllegalArgumentException if metadata_object_id is null.
     */
    public MetadataObject getMetadataObject (String metadata_object_id){

        if (metadata_object_id == null)
            throw new IllegalArgumentException("Null MetadataObject Identifier");

        Iterator <MetadataObject> it = metadataObject.iterator();
        MetadataObject tmp = null;

        // Same search rules as getContentUnit(): the first null entry or null identifier ends the
        // search with null.
        while (it.hasNext()){
            if ((tmp = it.next()) == null){
                logger.error ("MetadataObject list contains a null reference");
                return null;
            }

            String tmp_id = null;

            if ((tmp_id = tmp.getIdentifier ()) == null){
                logger.error ("Cannot get MetadataObject identifier");
                return null;
            }

            if (tmp_id.equals (metadata_object_id)){
                return tmp;
            }

            logger.debug ("Trying next metadata object (current: \"" + tmp_id + "\")");
        }

        logger.warn("Metadata Object \"" + metadata_object_id + "\" not found");
        return null;
    }


    /**
     *
     * @param identifier data object identifer.
     * @return the data object referenced by identifier, or null
     * if the data object is not found (a warning is then logged).
     * @throws IllegalArgumentException if identifier is null.
     */
    public DataObject getDataObject (String identifier){

        if (identifier == null)
            throw new IllegalArgumentException("Null DataObject Identifier");

        Iterator <DataObject> it = dataObject.iterator();
        DataObject tmp = null;

        // Same search rules as getMetadataObject().
        while (it.hasNext()){
            if ((tmp = it.next()) == null){
                logger.error ("DataObject list contains a null reference");
                return null;
            }

            String tmp_id = null;

            if ((tmp_id = tmp.getIdentifier()) == null){
                logger.error ("Cannot get DataObject identifier");
                return null;
            }

            if (tmp_id.equals(identifier)){
                return tmp;
            }

            logger.debug ("Trying next metadata object (current: \"" + tmp_id + "\")");
        }

        logger.warn("Metadata Object \"" + identifier + "\" not found");
        return null;
    }

    /**
     * Sets the working directory for this xfdu archive
     * @param dir absolute filesystem path to the working directory.
     */
    public void setWorkingDirectory(String dir)
    {
        this.workingDirectory = dir;
    }

    /**
     * gets the working directory for this xfdu archive.
     * @return absolute filesystem path to the working directory.
     */
    public String getWorkingDirectory()
    {
        return this.workingDirectory;
    }
    
    /**
     * Returns the PackageHeader of this <code>Xfdu</code> object.
     * @return xfdu package header.
     */
    public PackageHeader getPackageHeader(){
    	return packageHeader;
    }

    /**
     * Sets the PackageHeader of this <code>Xfdu</code> object (overwriting
     * the current one if needed).
     * @param packageHeader xfdu package header to set at write process.
     */
	public void setPackageHeader(PackageHeader packageHeader) {
		// null is accepted. toNode() then leaves out the header.
		this.packageHeader = packageHeader;
	}

	/**
	 * Gets the XFDU Information Package Map.
	 * @return XFDU Information Package Map.
	 */
	public InformationPackageMap getInformationPackageMap() {
		return informationPackageMap;
	}

	/**
	 * Sets the XFDU Information Package Map (overwriting the current one).
	 * @param informationPackageMap XFDU Information Package Map.
	 */
	public void setInformationPackageMap( InformationPackageMap informationPackageMap ) {
		// null is accepted. toNode() then leaves out the map, while add(), remove() and
		// getContentUnits() dereference it.
		this.informationPackageMap = informationPackageMap;
	}
}
