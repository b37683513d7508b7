/*
 * Holds one reference to a resource: an identifier, free text, locator fields and the seven xlink
 * values (href, role, arcrole, title, show, actuate, type). It is built either from given values,
 * optionally copied out of an Xlink, or from a DRB node by querying one attribute at a time.
 * toNode writes the non-null values back out as attributes under the same names. getFile turns
 * href into a local File, downloading http or ftp targets to a temporary file and resolving other
 * relative paths against filePath, which updateFilepath sets. getXlink builds an Xlink from the
 * current field values on first use and keeps it.
 */
package esa.xfdu.object.metadata;

import fr.gael.drb.DrbDefaultAttribute;
import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.query.Query;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.log4j.Logger;

public class Reference 
{
	/** Element identifier */
	private String identifier = null;
	/** A free text reference */
	private String textInfo = null;
	/** Contains the file path, the URL of the referenced documents... */
	private String locator = null;
	/** Type of locator */
	private String locType = null;
	/** Other type of locator */
	private String otherLocType = null;
	
	/**
	 * Base directory for relative hrefs in getFile; set through the constructors, setFilePath or
	 * updateFilepath, and null until then.
	 */
	private String filePath = null;
	
	/**
	 * This and the six fields below it hold the xlink values; getXlink, toNode and getFile all
	 * read these fields rather than the xlink object.
	 */
	private String href = null;

	private static Logger logger = Logger.getLogger(Reference.class);
	private String type=null;
	private String role=null;
	private String arcrole=null;
	private String title=null;
	private String show=null;
	private String actuate=null;
	/**
	 * Set by the first constructor or on the first getXlink call; the setters below change only
	 * the separate fields, so an Xlink already held keeps its earlier values.
	 */
	public Xlink xlink;
	
	public String getIdentifier() {
		return identifier;
	}

	private void setIdentifier(String _identifier) {
		this.identifier = _identifier;
	}

	/** Get content of the optional 'textInfo' field
	 */
	public String getTextInfo() {
		return textInfo;
	}

	private void setTextInfo(String _textInfo) {
		this.textInfo = _textInfo;
	}

	public String getLocator() {
		return locator;
	}

	private void setLocator(String _locator) {
		this.locator = _locator;
	}

	public String getLocType() {
		return locType;
	}

	private void setLocType(String _locType) {
		this.locType = _locType;
	}

	public String getOtherLocType() {
		return otherLocType;
	}

	private void setOtherLocType(String _otherLocType) {
		this.otherLocType = _otherLocType;
	}
	
	
	/**
	 * Copies all seven xlink values out of the given Xlink into the separate fields, then takes
	 * the other arguments; a null argument leaves its field at null, so every parameter is
	 * optional.
	 */
	public Reference(Xlink xlink,String identifier,String locType,String locator,String otherLocType,String textInfo,String file_path)
	{
		if(xlink!=null)
		{
			this.xlink=xlink;
			this.href=xlink.getHref();
			this.role=xlink.getRole();
			this.show=xlink.getShow();
			this.title=xlink.getTitle();
			this.actuate=xlink.getActuate();
			this.type=xlink.getType();
			this.arcrole=xlink.getArcrole();
		}	
		if (identifier != null) {
	    	this.identifier = identifier;
	    }
		if (locType != null) {
	    	this.locType = locType;
	    }
		if (locator != null) {
	    	this.locator = locator;
	    }
		if (otherLocType != null) {
	    	this.otherLocType = otherLocType;
	    }
		if (textInfo != null) {
	    	this.textInfo= textInfo;
	    }
		// Goes through setFilePath, so the path is stored as given, with no trailing separator
		// added the way updateFilepath adds one.
		if (file_path != null) {
	    	setFilePath(file_path);
	    }
	}
	
	
	
	
	/** Constructor for Reference.
	 * @param identifier The reference identifier.
	 * @param locType Type of locator
	 * @param locator value of the locator attribute
	 * @param otherLocType Other type of locator
	 * @param textInfo Free text comment on the reference
	 * @param file_path Path for the file.
	 */
	public Reference(String identifier,String locType,String locator,String otherLocType,String textInfo,String file_path)
	{
	    // Same rules as the Xlink constructor above, but the xlink fields and the xlink object
	    // stay null until set.
	    if (identifier != null) {
	    	this.identifier = identifier;
	    }
		if (locType != null) {
	    	this.locType = locType;
	    }
		if (locator != null) {
	    	this.locator = locator;
	    }
		if (otherLocType != null) {
	    	this.otherLocType = otherLocType;
	    }
		if (textInfo != null) {
	    	this.textInfo= textInfo;
	    }
		if (file_path != null) {
	    	setFilePath(file_path);
	    }
    }
	
	
	/**
	 * Reads a node with no base directory, so filePath stays null until setFilePath or
	 * updateFilepath is called.
	 */
	public Reference(DrbNode node) {
		this(node, null);
	}

	public Reference(DrbNode node, String file_path) {
		// A null node is logged and then rejected with NullPointerException before any query runs.
		if(node == null) {
			logger.error("Cannot instanciate Reference : Null node");	
		throw new NullPointerException("Cannot instanciate Reference : null node");
		}

		Query query = null;
		if( (query = new Query("@ID")) == null) { logger.error("Cannot create query instance"); return; }
		DrbSequence sequence = null;
		if( (sequence = query.evaluate(node)) == null) { logger.error("Cannot retrieve query result"); return; }
		if(sequence.getLength() == 1) { setIdentifier(sequence.getItem(0).getValue().toString()); } 
		else if(sequence.getLength() > 1) { 
			logger.error("Unconsistent query length result: " + sequence.getLength()); }
		
		if( (query = new Query("@textInfo")) == null) { logger.error("Cannot create query instance"); return; }
		if( (sequence = query.evaluate(node)) == null) { logger.error("Cannot retrieve query result"); return; }
		if(sequence.getLength() == 1) { setTextInfo(sequence.getItem(0).getValue().toString()); }
		else if(sequence.getLength() > 1) { 
			logger.error("Unconsistent query length result: " + sequence.getLength()); }
		
		if( (query = new Query("@locator")) == null) { logger.error("Cannot create query instance"); return; }
		if( (sequence = query.evaluate(node)) == null) { logger.error("Cannot retrieve query result"); return; }
		if(sequence.getLength() == 1) { setLocator(sequence.getItem(0).getValue().toString());} 
		else if(sequence.getLength() > 1) { 
			logger.error("Unconsistent query length result: " + sequence.getLength()); }
		
		if( (query = new Query("@locatorType")) == null) { logger.error("Cannot create query instance"); return; }
		if( (sequence = query.evaluate(node)) == null) { logger.error("Cannot retrieve query result"); return; }
		if(sequence.getLength() == 1) { setLocType(sequence.getItem(0).getValue().toString());} 
		else if(sequence.getLength() > 1) { 
			logger.error("Unconsistent query length result: " + sequence.getLength()); }
		
		if( (query = new Query("@otherLocatorType")) == null) { logger.error("Cannot create query instance"); return; }
		if( (sequence = query.evaluate(node)) == null) { logger.error("Cannot retrieve query result"); return; }
		if(sequence.getLength() == 1) { setOtherLocType(sequence.getItem(0).getValue().toString());} 
		else if(sequence.getLength() > 1) { 
			logger.error("Unconsistent query length result: " + sequence.getLength()); }
		
		
		// Read the xlink attributes
		
		String href=null;
		// The xlink values go into locals and reach the fields only at the end, so an early return
		// during these queries leaves all seven xlink fields null, even those already read.
		if( (query = new Query("@href")) == null) { logger.error("Cannot create query instance"); return; }
		if( (sequence = query.evaluate(node)) == null) { logger.error("Cannot retrieve query result"); return; }
		if(sequence.getLength() == 1) { href=sequence.getItem(0).getValue().toString(); }	
		else if(sequence.getLength() > 1) { logger.error("Unconsistent query length result: " + sequence.getLength()); }
		
		String arcrole=null;
		if( (query = new Query("@arcrole")) == null) { logger.error("Cannot create query instance"); return; }
		if( (sequence = query.evaluate(node)) == null) { logger.error("Cannot retrieve query result"); return; }
		if(sequence.getLength() == 1) { arcrole=sequence.getItem(0).getValue().toString(); }	
		else if(sequence.getLength() > 1) { logger.error("Unconsistent query length result: " + sequence.getLength()); }
		
		String actuate=null;
		if( (query = new Query("@actuate")) == null) { logger.error("Cannot create query instance"); return; }
		if( (sequence = query.evaluate(node)) == null) { logger.error("Cannot retrieve query result"); return; }
		if(sequence.getLength() == 1) { actuate=sequence.getItem(0).getValue().toString(); }	
		else if(sequence.getLength() > 1) { logger.error("Unconsistent query length result: " + sequence.getLength()); }
		
		String role=null;
		if( (query = new Query("@role")) == null) { logger.error("Cannot create query instance"); return; }
		if( (sequence = query.evaluate(node)) == null) { logger.error("Cannot retrieve query result"); return; }
		if(sequence.getLength() == 1) { role=sequence.getItem(0).getValue().toString(); }	
		else if(sequence.getLength() > 1) { logger.error("Unconsistent query length result: " + sequence.getLength()); }
		
		String show=null;
		if( (query = new Query("@show")) == null) { logger.error("Cannot create query instance"); return; }
		if( (sequence = query.evaluate(node)) == null) { logger.error("Cannot retrieve query result"); return; }
		if(sequence.getLength() == 1) { show=sequence.getItem(0).getValue().toString(); }	
		else if(sequence.getLength() > 1) { logger.error("Unconsistent query length result: " + sequence.getLength()); }

		String title=null;
		if( (query = new Query("@title")) == null) { logger.error("Cannot create query instance"); return; }
		if( (sequence = query.evaluate(node)) == null) { logger.error("Cannot retrieve query result"); return; }
		if(sequence.getLength() == 1) { title=sequence.getItem(0).getValue().toString(); }	
		else if(sequence.getLength() > 1) { logger.error("Unconsistent query length result: " + sequence.getLength()); }
		
		String type=null;
		if( (query = new Query("@type")) == null) { logger.error("Cannot create query instance"); return; }
		if( (sequence = query.evaluate(node)) == null) { logger.error("Cannot retrieve query result"); return; }
		if(sequence.getLength() == 1) { type=sequence.getItem(0).getValue().toString(); }	
		else if(sequence.getLength() > 1) { logger.error("Unconsistent query length result: " + sequence.getLength()); }
		
		this.href=href;
		this.role=role;
		this.show=show;
		this.title=title;
		this.actuate=actuate;
		this.type=type;
		this.arcrole=arcrole;
		
		// Stored as given, without the trailing separator updateFilepath would add.
		filePath = file_path;
	}
	
	
	/**
	 * Builds a new node with an empty name and adds one attribute per non-null field, using the
	 * names the node constructor queries (ID, textInfo, locator, locatorType, otherLocatorType,
	 * href and the six below). filePath and the xlink object are not written; only the separate
	 * xlink fields are.
	 */
	public DrbNode toNode() {
		DrbDefaultMutableNode reference = new DrbDefaultMutableNode("");

		DrbDefaultAttributeList attr_list = new DrbDefaultAttributeList();
		
		if (getIdentifier() != null) {
			attr_list.addItem(new DrbDefaultAttribute("ID",
					new fr.gael.drb.value.String(getIdentifier())));
		}
		
		if (getTextInfo() != null) {
			attr_list.addItem(new DrbDefaultAttribute("textInfo",
					new fr.gael.drb.value.String(getTextInfo())));
		}
		
		if (getLocator() != null) {
			attr_list.addItem(new DrbDefaultAttribute("locator",
					new fr.gael.drb.value.String(getLocator())));
		}
		if (getLocType() != null) {
			attr_list.addItem(new DrbDefaultAttribute("locatorType",
					new fr.gael.drb.value.String(getLocType())));
		}
		if (getOtherLocType() != null) {
			attr_list.addItem(new DrbDefaultAttribute("otherLocatorType",
					new fr.gael.drb.value.String(getOtherLocType())));
		}
		
		
		
		if (getHref() != null) {
			attr_list.addItem(new DrbDefaultAttribute("href",
					new fr.gael.drb.value.String(getHref())));
		}
		// the other xlink attributes read by the node constructor
		String[] names = { "role", "arcrole", "title", "show", "actuate", "type" };
		// Paired with names by index, so reordering one array means reordering the other the same
		// way.
		String[] values = { getRole(), getArcrole(), getTitle(), getShow(), getActuate(), getType() };
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null)
				attr_list.addItem(new DrbDefaultAttribute(names[i], new fr.gael.drb.value.String(values[i])));
		}

		reference.setAttributes(attr_list);
		return reference;
	}

	public void setFilePath(String _filePath) {
		filePath = _filePath;
	}

	public String getFilePath() {
		return filePath;
	}
	
	public File getFile() throws FileNotFoundException
    {
        File file = null, tmp;
        String href=null;
        
        if(getHref() != null)
        {
	        if((href = getHref())==null)
	        {
	            logger.error("Cannot retrieve reference.");
	        }
	        else if(href.matches("((ht)|(f))tp://.*"))
	        {
	            // Remote resource: copy it into a temporary file
	            try
	            {
	                URL url = null;
	            	if ((url = new URL(href)) == null)
		            {
		                logger.error("Cannot retrieve location.");
		            }
	                // the bytes are copied as they are; both streams are closed, also on error
	                tmp = File.createTempFile("remote_ressource", ".tmp");
	                try (InputStream reader = url.openStream(); OutputStream writer = new FileOutputStream(tmp))
	                {
	                byte buf[] = new byte[4096];
	                int nb_read_char = 0;
	                
	                // Copies up to 4096 bytes per read until read returns -1; only the count
	                // actually read is written, so a short final read adds no stray bytes.
	                while(nb_read_char != -1)
	                {
	                    nb_read_char = reader.read(buf);
	                    if(nb_read_char != -1)
	                    {
	                        writer.write(buf, 0, nb_read_char);
	                    }
	                }
	                }
	                
	                file = tmp;
	            }
	            catch(Exception e)
	            {
	                logger.error("Exception thrown: " + e.getMessage());
	                if(logger.isDebugEnabled())
	                {
	                    e.printStackTrace();
	                }
	                // initCause returns Throwable, hence the cast back to FileNotFoundException.
	                throw (FileNotFoundException) new FileNotFoundException("Cannot retrieve href=\"" + href + "\"").initCause(e);
	            }
	        }
	        else
	        {
	            // An href that already names an existing file, absolute or relative to the working
	            // directory, is returned at once without consulting filePath.
	            if((file = new File(href)).exists()) return file;
	            else file = null;
	            
	            file = new File(href);
	            // An absolute href reaches this point only when nothing exists there, so it skips
	            // the join and falls straight to the existence check below.
	            if (!file.isAbsolute()) 
	            {
	                String protocolless_path = null;
	                if(href.startsWith("file:"))
	                {
	                    // substring(5) drops exactly the five characters of "file:"; for example
	                    // "file:data/a.xml" becomes "data/a.xml".
	                    protocolless_path = href.substring(5);
	                }
	                else
	                {
	                    protocolless_path = href;
	                }
	                // With / as separator, filePath "/home/p" and href "data/a.xml" give
	                // "/home/p/data/a.xml".
	                file = new File(getFilePath() + File.separatorChar + protocolless_path);
	            }
	            if(!file.exists())
	            {
	                // The message shows the resolved path, not the raw href.
	                throw new FileNotFoundException("No file at href=\""+file+"\"");
	            }
	        }
        }
        
        return file;
    }
	
	/**
	 * A null home is ignored. The path is stored with a trailing separator, so home "/home/p"
	 * gives filePath "/home/p/", and getFile adds one more separator when joining.
	 */
	public void updateFilepath(File home)
    {
        if(home != null)
        {
            setFilePath(home.getPath()+File.separatorChar);
        }
    }

	/**
	 * The arguments go in the Xlink constructor's order (href, role, show, title, actuate,
	 * arcrole, type), which differs from the field order here; the object is built once and
	 * returned unchanged by later calls, even after the setters run.
	 */
	public Xlink getXlink() {
		if(this.xlink==null)
		{
			this.xlink=new Xlink(this.href, this.role, this.show, this.title, this.actuate, this.arcrole, this.type);
		}
		return xlink;
	}


	public String getHref() {
		return href;
	}


	/**
	 * Changes only this field; an Xlink already returned by getXlink keeps the old href.
	 */
	public void setHref(String href) {
		this.href = href;
	}


	public String getRole() {
		return role;
	}


	public void setRole(String role) {
		this.role = role;
	}


	public String getArcrole() {
		return arcrole;
	}


	public void setArcrole(String arcrole) {
		this.arcrole = arcrole;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getShow() {
		return show;
	}


	public void setShow(String show) {
		this.show = show;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getActuate() {
		return actuate;
	}


	public void setActuate(String actuate) {
		this.actuate = actuate;
	}
}
