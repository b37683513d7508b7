/*
 * Builds a data object description either from explicit values or by reading a DRB node, storing
 * each result through setters inherited from AbstractDataObject. The node constructor runs its
 * queries in a fixed order: identifier, checksum, checksum type, representation ID, size, MIME
 * type, then byte streams. A null query result stops it at that step and leaves every later field
 * unset. A query returning several items logs an error and leaves only that field unset, and an
 * empty result leaves it unset silently.
 */
package esa.xfdu.object.data;

import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.query.Query;

import org.apache.log4j.Logger;

public class DefaultDataObject
	extends AbstractDataObject
{
	private static Logger logger = Logger.getLogger(DefaultDataObject.class);

	/**
	 * Each argument is applied only when present: null strings are skipped, and a size of zero or
	 * less leaves the size unset, so the inherited default stays.
	 */
	public DefaultDataObject(String identifier, String checksum, String repID, long size, String mime_type,
				String checksum_type)
	{
		if(identifier != null)
			setIdentifier(identifier);
		if(checksum != null)
			setChecksum(checksum);
		if(repID != null)
			setRepID(repID);
		if(size > 0)
			setSize(size);
		if(mime_type != null)
			setMimeType(mime_type);
		if(checksum_type != null) {
			setChecksumType(checksum_type);
		}
	}

	/**
	 * file_path is not stored on this object; it is handed to each ByteStream built from the
	 * node's byteStream children.
	 */
	public DefaultDataObject(DrbNode node, String file_path)
	{
		if(node == null)
		{
			getLogger().error("Null node");
			throw new NullPointerException("Null node");
		}

		Query query=null;
		if((query = new Query("@ID")) == null)
		{
			getLogger().error("Cannot create query instance");
			return;
		}

		DrbSequence sequence=null;
		if((sequence = query.evaluate(node)) == null)
		{
			getLogger().error("Cannot retrieve query result");
			return;
		}
		else
		{
			if(sequence.getLength() == 1)
				setIdentifier("" + sequence.getItem(0).getValue());
			else if(sequence.getLength() > 1)
				getLogger().error("Unconsistent query length result: " + sequence.getLength());
		}

		// The query unions a checksum child element and a checksum attribute, so a node carrying
		// both yields two items, takes the error branch and leaves the checksum unset.
		if((query = new Query("checksum, @checksum")) == null)
		{
			getLogger().error("Cannot create query instance");
			return;
		}

		if((sequence = query.evaluate(node)) == null)
		{
			getLogger().error("Cannot retrieve query result");
			return;
		}
		else
		{
			if(sequence.getLength() == 1)
				setChecksum("" + sequence.getItem(0).getValue());
			else if(sequence.getLength() > 1)
				getLogger().error("Unconsistent query length result: " + sequence.getLength());
		}


		// Same union rule: either the checksumName attribute of the checksum child or a
		// checksumType attribute on the node itself, but not both.
		if((query = new Query("checksum/@checksumName, @checksumType")) == null)
		{
			getLogger().error("Cannot create query instance");
			return;
		}

		if((sequence = query.evaluate(node)) == null)
		{
			getLogger().error("Cannot retrieve query result");
			return;
		}
		else
		{
			if(sequence.getLength() == 1)
				setChecksumType("" + sequence.getItem(0).getValue());
			else if(sequence.getLength() > 1)
				getLogger().error("Unconsistent query length result: " + sequence.getLength());
		}


		if((query = new Query("@repID")) == null)
		{
			getLogger().error("Cannot create query instance");
			return;
		}

		if((sequence = query.evaluate(node)) == null)
		{
			getLogger().error("Cannot retrieve query result");
			return;
		}
		else
		{
			if(sequence.getLength() == 1)
				setRepID("" + sequence.getItem(0).getValue());
			else if(sequence.getLength() > 1)
				getLogger().error("Unconsistent query length result: " + sequence.getLength());
		}

		if((query = new Query("@size")) == null)
		{
			getLogger().error("Cannot create query instance");
			return;
		}

		if((sequence = query.evaluate(node)) == null)
		{
			getLogger().error("Cannot retrieve query result");
			return;
		}
		else
		{
			// Long.parseLong throws NumberFormatException on a non-numeric size such as "12kB",
			// and nothing here catches it, so construction fails.
			if(sequence.getLength() == 1)
				setSize(Long.parseLong("" + sequence.getItem(0).getValue()));
			else if(sequence.getLength() > 1)
				getLogger().error("Unconsistent query length result: " + sequence.getLength());
		}

		if((query = new Query("@mimeType")) == null)
		{
			getLogger().error("Cannot create query instance");
			return;
		}

		if((sequence = query.evaluate(node)) == null)
		{
			getLogger().error("Cannot retrieve query result");
			return;
		}
		else
		{
			if(sequence.getLength() == 1)
				setMimeType(sequence.getItem(0).getValue().toString());
			else if(sequence.getLength() > 1)
				getLogger().error("Unconsistent query length result: " + sequence.getLength());
		}

		if((query = new Query("byteStream")) == null)
		{
			getLogger().info("Cannot create query instance");
			return;
		}

		if((sequence = query.evaluate(node)) == null)
		{
			getLogger().info("Cannot retrieve query result");
			return;
		}
		else
		{
			int ibs=0;
			// Every byteStream child becomes one ByteStream, parented to this object and appended
			// in sequence order; with no such child the list is left as it was.
			for(ibs=0 ; ibs<sequence.getLength() ; ibs++)
			{
				ByteStream bs = new ByteStream((DrbNode)sequence.getItem(ibs),file_path);
				bs.setParent(this);
				getByteStreams().add(bs);
			}
		}
	}

	/**
	 * Static, so the calls in the constructors bind to this class's logger.
	 */
	protected static Logger getLogger()
	{
		return logger;
	}
}
