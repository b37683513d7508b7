package esa.xfdu.object.behavior.impl;

import esa.xfdu.Xfdu;
import esa.xfdu.object.behavior.BehaviorObject;
import esa.xfdu.object.behavior.Transformer;
import esa.xfdu.object.data.ByteStream;
import esa.xfdu.object.data.DataObject;
import esa.xfdu.object.data.FLocat;
import esa.xfdu.object.metadata.MetadataObject;
import esa.xfdu.object.metadata.MetadataReference;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * 
 * 	Transformer packing an XFDU manifest and the files it references into a ZIP archive.
 *
 */

public class ZipTransformer implements Transformer {

    private static Logger logger = Logger.getLogger(ZipTransformer.class);
    private String transformationName = "Zip";
    private File [] file;
    private File rootDirectory;
    private ZipOutputStream zipFile = null;
    private DataOutputStream dataStream = null;
    private FileOutputStream stream = null;
    private CheckedOutputStream csum = null;
    private ArrayList uris = null;
    
    /* (non-Javadoc)
     * @see esa.xfdu.object.behavior.Transformer#inverse(esa.xfdu.Xfdu, java.lang.String)
     */
    public File [] inverse(Xfdu xfdu, String outputDirectory) {
    	
    	File outputDirectoryToCheck = new File(outputDirectory);
		
		// check output directory
		if(!outputDirectoryToCheck.exists()) {
			logger.info("Ouput directory does not exist : trying to create it.");
			if(!(new File(outputDirectory).mkdirs())) {
				throw new IllegalArgumentException("Cannot create output directory : "+outputDirectory+".");
			} 
		}
		if(!new File(outputDirectory).canWrite()) {
			logger.error("The output directory "+outputDirectory+" is read only.");
			throw new IllegalArgumentException("The output directory "+outputDirectory+" is read only.");				
		}
		
		this.file = new File [] {new File(outputDirectory, "test.zip")};
		
		Xfdu asicXfdu = null;
		
		try {
			asicXfdu = new Xfdu(xfdu.getFilename());
		} catch (Exception e1) {
			logger.error("Cannot read the package " + xfdu.getFilename() + ": " + e1.getMessage(), e1);
			return null;
		}
		
		if(file[0].exists()) {
			logger.warn("The archive "+file[0].getName()+" already exists.");
			file[0].delete(); // TODO XXX question : should it be deleted ? a better idea ? cancel ?
		}
		
		
		rootDirectory = new File(xfdu.getFilename()).getParentFile();
		
		uris = getURIsToZip(asicXfdu);
		
		// ZIP Entries
        // TODO : 
        // - deal with ZIP comment flag
		
        // set once the archive and the manifest are complete
        boolean complete = false;
        try {
        	
        	stream  = new FileOutputStream(file[0]);
    		csum = new CheckedOutputStream(stream, new Adler32());
    		zipFile = new ZipOutputStream(new BufferedOutputStream(csum));
    		zipFile.setMethod(ZipOutputStream.DEFLATED);
    		
    		// TODO adding firstly the package manifest file ? to the ZIP file
    		logger.info(xfdu.getFilename());
    		asicXfdu.save(); // save the manifest
    		
    		ZipEntry zipEntry = new ZipEntry(new File(xfdu.getFilename()).getName());
    		zipFile.putNextEntry(zipEntry);
			FileInputStream input = new FileInputStream(new File(xfdu.getFilename()));
			readWrite(input);

			// check if there are corresponding files locations to add
			for(int i=0;i<uris.size();i++) {
				try {
					compressURI((URI)uris.get(i));
				} catch(IOException ioe) {
					// a file left out makes the archive incomplete
					logger.error("Cannot add " + uris.get(i) + " to the archive.");
					throw ioe;
				}
			}
			zipFile.close(); // writes the archive's directory
			complete = true;
		} catch(Exception e) {
	    	logger.error(e.getCause(), e);
	    } finally {
	    	// save the manifest again, also when an error came after the rewritten one was saved
	    	try { xfdu.save(); } catch (IOException ioe) { logger.error(ioe.getMessage(), ioe); complete = false; }
	    	// TODO : to improve
	    	if (zipFile != null) try { zipFile.close(); } catch (IOException ioe) {}
	    	if (dataStream != null) try { dataStream.close(); } catch (IOException ioe) {}
	    	if (stream != null) try { stream.close(); } catch (IOException ioe) {}
	    }
        
        // a broken or partial archive is no result
        return complete ? file : null;
	} /* inverse() */
    private void compressURI(URI processingURI) throws IOException {
        String uriPath = processingURI.getPath();
        InputStream in = null;
        
        ZipEntry zipEntry = null;
        if(processingURI.getScheme() != null && processingURI.getScheme().matches("((http)|(ftp))")) {
            String urlPath = processingURI.toURL().toString();
            zipEntry = new ZipEntry(urlPath.substring(urlPath.indexOf("//")+2));
            zipFile.putNextEntry(zipEntry);
            in =  new BufferedInputStream(processingURI.toURL().openStream());
        }
        else {
        	File processingFile = new File(processingURI.getPath());

        	if (!processingURI.isAbsolute()) {
        		uriPath = rootDirectory.getAbsolutePath() + File.separatorChar + uriPath;
        		processingFile = new File(uriPath);
        	}

        	String rootPath = rootDirectory.getCanonicalPath();
        	String filePath = processingFile.getCanonicalPath();
        	if (!filePath.equals(rootPath) && !filePath.startsWith(rootPath + File.separator)) {
        		logger.warn("The file " + processingURI + " is outside the package directory.");
        		throw new IOException("File outside package directory: " + processingURI);
        	}

        	// Entry names are relative to the package directory, as the manifest's references are.
        	uriPath = uriPath.substring(rootDirectory.getAbsolutePath().length() + 1);
        	
        	if(processingFile.isDirectory()) {
        		File [] files = processingFile.listFiles();

        		for(int j=0;j<files.length;j++) {
        			uris.add(files[j].toURI());
        		}
        		zipEntry = new ZipEntry(uriPath+"/");
        		zipFile.putNextEntry(zipEntry);
        		zipFile.closeEntry();
        		return;
        	}
        	
        	zipEntry = new ZipEntry(uriPath);
        	zipFile.putNextEntry(zipEntry);
        	in = new FileInputStream(processingFile);
        }
        readWrite(in);
    }
    private void readWrite(InputStream in) throws IOException {
		int nb_read = -1;
		byte[] buffer = new byte[1024];
		int seek = 0;
		BufferedOutputStream outputBuffer = new BufferedOutputStream(zipFile);
		dataStream = new DataOutputStream(outputBuffer);
		try {
		do {
			nb_read = in.read(buffer,0,buffer.length);
			if (nb_read > 0) {
				dataStream.write(buffer,0,nb_read);
				dataStream.flush();
			}
			seek += nb_read;
		} while(nb_read != -1);
	    zipFile.closeEntry();
		} finally {
	    try {
	    	in.close();
	    } catch (IOException ioe) {}
		}
	    stream.flush();
    }
    
    private ArrayList getURIsToZip(Xfdu xfdu) {
    	ArrayList uris = new ArrayList();
    	Collection c = xfdu.getMetadataObjects();    	
    	// metadata objects processing
    	for(Iterator iterator = c.iterator();iterator.hasNext();) {
    		MetadataObject metadataObject = (MetadataObject) iterator.next();
    		MetadataReference metadataReference = metadataObject.getMetadataReference();
    		// test whether this metadata object contains an external file
    		if(metadataReference != null) {
    			try {
    				uris.add(new URI(metadataReference.getReference().getHref()));
    			} catch (Exception e) {
    				logger.error(e);
    			}
    			
    			// TODO XXX update the reference/@href attribute : check the URI exists ? is relative ? check it doesn't already exist ?
            	String href = metadataReference.getReference().getHref();
            	if(href.matches("((ht)|(f))tp://.*")) {
            		metadataReference.getReference().setHref(href.substring(href.indexOf("//")+2));
            	}
               	
    		}
    	}
    	c = xfdu.getDataObjects();
    	// data objects processing
    	for(Iterator iterator = c.iterator();iterator.hasNext();) {
    		DataObject dataObject = (DataObject) iterator.next();
    		// only the first byteStream is treated
    		// TODO : check if there are several byteStreams ?
    		ByteStream byteStream = dataObject.getByteStreams().get(0);
    		Collection fLocats = byteStream.getFileLocations();
    		Iterator iter = fLocats.iterator();
    		// deals with each file location per byteStream : each fLocat points to a part of a file
    		while(iter.hasNext()) {
    			FLocat fileLocation = (FLocat)iter.next(); 
    			try {
    				uris.add(new URI(fileLocation.getReference().getHref()));
    			} catch (Exception e) {
    				logger.error(e);
    			}
    			
    			// TODO XXX update the reference/@href attribute : check the URI exists ? is relative ? check it doesn't already exist ?
            	String href = fileLocation.getReference().getHref();
               	if(href.matches("((ht)|(f))tp://.*")) {
            		fileLocation.getReference().setHref(href.substring(href.indexOf("//")+2));
               	}
    		}
    	}
    	// behavior objects processing
    	c = xfdu.getBehaviorObjects();
    	for(Iterator iterator = c.iterator();iterator.hasNext();) {
    		BehaviorObject behaviorObject = (BehaviorObject) iterator.next();
    		try {
    			uris.add(new URI(behaviorObject.getMechanism().getLink()));
    		} catch (Exception e) {
    			logger.error(e);
    		}
    		
    		// TODO XXX update the reference/@href attribute : check the URI exists ? is relative ? check it doesn't already exist ?
        	String href = behaviorObject.getMechanism().getLink();
           	if(href.matches("((ht)|(f))tp://.*")) {
           	}
    	}
    	return uris;
    }

	public Xfdu transform(File [] xfdu, String outputDirectory) {
		throw new UnsupportedOperationException();
	}

	public Xfdu transform(Xfdu xfdu, String outputDirectory) {
		throw new UnsupportedOperationException();
	}

	public Xfdu transform(File xfdu, String outputDirectory) {
		logger.info("================> TRANSFORM TO XFDU");
		return null;
	}
	public String getName() {
		return transformationName;
	}


	public void setWorkingDirectory(String workingDirectory) {
		
	}
}
