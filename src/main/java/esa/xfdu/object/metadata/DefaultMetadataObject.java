/*
 * Builds metadata objects either from explicit values or by reading a DRB node, storing results
 * through AbstractMetadataObject's setters and public fields plus its own file path. The node
 * constructor reads attributes first (ID, category, otherCategory, classification, otherClass),
 * then the metadataReference and metadataWrap children, records the file path, and finally reads
 * the dataObjectPointer children. A null query result stops it at that step, leaving every later
 * part unset, including the file path when the stop comes before it. Classification names map to
 * CLASSIFICATION constants, and unknown names leave the classification unset.
 */
package esa.xfdu.object.metadata;

import esa.xfdu.map.DataObjectPointer;

import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.query.Query;

import org.apache.log4j.Logger;

/**
 * Implementation of default Metadata Object.
 */
public class DefaultMetadataObject
	extends AbstractMetadataObject
{
	private static Logger logger = Logger.getLogger(DefaultMetadataObject.class);

	/**
	 * Create a new MetadataObject
	 * @param identifier unique identifier of this new instance
	 */
	public DefaultMetadataObject(String identifier)
	{
		if(identifier != null)
			setIdentifier(identifier);
	}

	/**
	 * Every argument is optional: null strings are skipped, keeping the inherited defaults.
	 */
	public DefaultMetadataObject(String category, String identifier, int classification, String other_category,
			String other_class, String file_path)
	{
		if(category != null)
			setCategory(category);
		if(identifier != null)
			setIdentifier(identifier);
		// -1 means no classification was given; any other int, even one no constant matches, is
		// stored as it is.
		if(classification != -1)
			setClassification(classification);
		if(other_category != null)
			setOtherCategory(other_category);
		if(other_class != null)
			setOtherClass(other_class);
		if(file_path != null)
			setFilePath(file_path);
	}

	/**
	 * Parses a node's attributes and children into this object; file_path is both stored and
	 * passed to the MetadataReference built from the node.
	 */
	public DefaultMetadataObject(DrbNode node, String file_path)
	{
		if(node == null)
		{
			logger.error("Null node");
			throw new NullPointerException("Null node");
		}

		Query query=null;
		if((query = new Query("@ID")) == null)
		{
			logger.error("Cannot create query instance");
			return;
		}

		DrbSequence sequence=null;
		if((sequence = query.evaluate(node)) == null)
		{
			logger.error("Cannot retrieve query result");
			return;
		}
		else
		{
			if(sequence.getLength() == 1)
				setIdentifier("" + sequence.getItem(0).getValue());
			else if(sequence.getLength() > 1)
				logger.error("Unconsistent query length result: " + sequence.getLength());
		}

		if((query = new Query("@category")) == null)
		{
			logger.error("Cannot create query instance");
			return;
		}

		if((sequence = query.evaluate(node)) == null)
		{
			logger.error("Cannot retrieve query result");
			return;
		}
		else
		{
			if(sequence.getLength() == 1)
				setCategory("" + sequence.getItem(0).getValue());
			else if(sequence.getLength() > 1)
				logger.error("Unconsistent query length result: " + sequence.getLength());
		}


		if((query = new Query("@otherCategory")) == null)
		{
			logger.error("Cannot create query instance");
			return;
		}

		if((sequence = query.evaluate(node)) == null)
		{
			logger.error("Cannot retrieve query result");
			return;
		}
		else
		{
			if(sequence.getLength() == 1)
				setOtherCategory("" + sequence.getItem(0).getValue());
			else if(sequence.getLength() > 1)
				logger.error("Unconsistent query length result: " + sequence.getLength());
		}

		if((query = new Query("@classification")) == null)
		{
			logger.error("Cannot create query instance");
			return;
		}

		if((sequence = query.evaluate(node)) == null)
		{
			logger.error("Cannot retrieve query result");
			return;
		}
		else
		{
			// Only an exact, case-sensitive match sets the code: "CONTEXT" maps to
			// CLASSIFICATION_CONTEXT, while "context" or an unknown name leaves the classification
			// at -1, which getClassification reports as null.
			if(sequence.getLength() == 1)
			{
				String classif = "" + sequence.getItem(0).getValue();

				if(classif.equals("CONTEXT"))
					setClassification(CLASSIFICATION_CONTEXT);
				else if(classif.equals("DED"))
					setClassification(CLASSIFICATION_DED);
				else if(classif.equals("DESCRIPTION"))
					setClassification(CLASSIFICATION_DESCRIPTION);
				else if(classif.equals("FIXITY"))
					setClassification(CLASSIFICATION_FIXITY);
				else if(classif.equals("OTHER"))
					setClassification(CLASSIFICATION_OTHER);
				else if(classif.equals("PROVENANCE"))
					setClassification(CLASSIFICATION_PROVENANCE);
				else if(classif.equals("REFERENCE"))
					setClassification(CLASSIFICATION_REFERENCE);
				else if(classif.equals("SYNTAX"))
					setClassification(CLASSIFICATION_SYNTAX);
			}
			else if(sequence.getLength() > 1)
				logger.error("Unconsistent query length result: " + sequence.getLength());
		}

		if((query = new Query("@otherClass")) == null)
		{
			logger.error("Cannot create query instance");
			return;
		}

		if((sequence = query.evaluate(node)) == null)
		{
			logger.error("Cannot retrieve query result");
			return;
		}
		else
		{
			if(sequence.getLength() == 1)
				setOtherClass("" + sequence.getItem(0).getValue());
			else if(sequence.getLength() > 1)
				logger.error("Unconsistent query length result: " + sequence.getLength());
		}

		// Metadata Reference
		if((query = new Query("metadataReference")) == null)
		{
			logger.error("Cannot create query instance");
			return;
		}

		if((sequence = query.evaluate(node)) == null)
		{
			logger.error("Cannot retrieve query result");
			return;
		}
		else
		{
			// At most one reference is accepted; two or more log an error and leave
			// metadataReference null.
			if(sequence.getLength() == 1)
			{
				metadataReference = new MetadataReference((DrbNode)sequence.getItem(0),file_path);
			}
			else if(sequence.getLength() > 1)
				logger.error("Unconsistent query length result: " + sequence.getLength());
		}

		// Metadata Wrap

		if((query = new Query("metadataWrap")) == null)
		{
			logger.error("Cannot create query instance");
			return;
		}

		if((sequence = query.evaluate(node)) == null)
		{
			logger.error("Cannot retrieve query result");
			return;
		}
		else
		{
			if(sequence.getLength() == 1)
			{
				// Parsed independently of the reference, so a node may set both; toNode then
				// writes only the reference.
				metadataWrap = new MetadataWrap((DrbNode)sequence.getItem(0));
			}
			else if(sequence.getLength() > 1)
				logger.error("Unconsistent query length result: " + sequence.getLength());
		}

		// File Path
		setFilePath(file_path);


		// Data Object

		if((query = new Query("dataObjectPointer")) == null)
		{
			logger.error("Cannot create query instance");
			return;
		}

		if((sequence = query.evaluate(node)) == null)
		{
			logger.error("Cannot retrieve query result");
			return;
		}
		else
		{
			int ido;
			// Each pointer passes through addDataObject, which replaces the stored one, so with
			// several dataObjectPointer children only the last in sequence order remains.
			for(ido=0 ; ido<sequence.getLength() ; ido++)
				addDataObject(new DataObjectPointer((DrbNode)sequence.getItem(ido)));
		}
	}

	/**
	 * Path recorded by the constructors; the identifier-only constructor never sets it, so it
	 * stays null there.
	 */
	private String filePath;
	public String getFilePath()
	{
		return filePath;
	}

	private void setFilePath(String _filePath)
	{
		filePath = _filePath;
	}

	/**
	 * Same as the int-classification constructor, except the classification arrives as its schema
	 * name and is matched case-sensitively; a null or unknown name leaves it unset.
	 */
	public DefaultMetadataObject(String category, String identifier, String classification, String other_category,
			String other_class, String file_path)
	{
		if(category != null)
			setCategory(category);
		if(identifier != null)
			setIdentifier(identifier);
		if(classification != null)
		{
			if(classification.equals("CONTEXT"))
				setClassification(CLASSIFICATION_CONTEXT);
			else if(classification.equals("DED"))
				setClassification(CLASSIFICATION_DED);
			else if(classification.equals("DESCRIPTION"))
				setClassification(CLASSIFICATION_DESCRIPTION);
			else if(classification.equals("FIXITY"))
				setClassification(CLASSIFICATION_FIXITY);
			else if(classification.equals("OTHER"))
				setClassification(CLASSIFICATION_OTHER);
			else if(classification.equals("PROVENANCE"))
				setClassification(CLASSIFICATION_PROVENANCE);
			else if(classification.equals("REFERENCE"))
				setClassification(CLASSIFICATION_REFERENCE);
			else if(classification.equals("SYNTAX"))
				setClassification(CLASSIFICATION_SYNTAX);
		}
		if(other_category != null)
			setOtherCategory(other_category);
		if(other_class != null)
			setOtherClass(other_class);
		if(file_path != null)
			setFilePath(file_path);
	}

}
