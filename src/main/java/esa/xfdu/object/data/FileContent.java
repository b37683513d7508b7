/*
 * Holds one embedded content item, made of an identifier, a content type code and its data as
 * text, and converts it to and from a DRB node. Every setter is private, so values are set once,
 * by the explicit constructor or by reading a node, and toNode writes them back out as a
 * fileContent element.
 */
package esa.xfdu.object.data;

import fr.gael.drb.DrbDefaultAttribute;
import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.query.Query;
import fr.gael.drb.value.Value;

import org.apache.log4j.Logger;

public class FileContent
{
	public static String ELEMENT_NAME="fileContent";

	private String  identifier;

	/**
	 * Content type codes; the node constructor sets 1 when it finds a binaryData child and 0 when
	 * it finds an xmlData child.
	 */
	public  static final int BINARY_CONTENT_ID = 1;
	public  static final int XML_CONTENT_ID    = 0;

	private  int    contentType;

	private  String data;

	private static Logger logger = Logger.getLogger(FileContent.class);

	public String getIdentifier()
	{
		return identifier;
	}

	private void setIdentifier(String _Identifier)
	{
		identifier = _Identifier;
	}

	public int getContentType()
	{
		return contentType;
	}

	private void setContentType(int _contentType)
	{
		contentType = _contentType;
	}

	public String getData()
	{
		return data;
	}

	private void setData(String _data)
	{
		data = _data;
	}


	/**
	 * Generate a DRB Node corresponding to this instance
	 * @return a DRB version of this instance
	 */
	public DrbNode toNode()
	{
		DrbDefaultMutableNode fcontent = new DrbDefaultMutableNode("fileContent");
		String node_name= null;

		// Only BINARY_CONTENT_ID counts as binary: contentType 1 gives a fileContent element with
		// one binaryData child, while 0 or any other int such as 7 gives xmlData.
		if(getContentType() == BINARY_CONTENT_ID)
			node_name = "binaryData";
		else
			node_name = "xmlData";

		// Content
		DrbDefaultMutableNode data = new DrbDefaultMutableNode(node_name);
		Value val = new fr.gael.drb.value.String(getData());
		data.setValue(val);

		// Attributes
		DrbDefaultAttributeList attr_list = new DrbDefaultAttributeList();
		// The ID attribute is left out when no identifier was given or read, but the attribute
		// list is attached even when it is empty.
		if(getIdentifier() != null)
			attr_list.addItem(new DrbDefaultAttribute("ID",new fr.gael.drb.value.String(getIdentifier())));

		fcontent.setAttributes(attr_list);
		fcontent.appendChild(data);

		return fcontent;
	}

	/**
	 * Create a new default structure of fileContent
	 * @param identifier unique identifier of this fileContent
	 * @param content_type type of this fileContent (see constants)
	 * @param data content, depending of this content's type
	 */
	public FileContent(String identifier, int content_type, String data)
	{
		setIdentifier(identifier);
		setContentType(content_type);
		setData(data);
	}

	/**
	 * Reads the ID attribute, then looks for exactly one binaryData child and stops there if it
	 * finds one, so xmlData is consulted only when binaryData is absent or repeated. With neither
	 * child, data stays null and contentType keeps its int default 0, which equals XML_CONTENT_ID.
	 */
	public FileContent(DrbNode node)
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
		else
		{
			// Returning here skips the xmlData query, so a node holding one of each is read as
			// binary.
			if(sequence.getLength() == 1)
			{
				setData("" + sequence.getItem(0).getValue());
				setContentType(BINARY_CONTENT_ID);
				logger.debug("FContent completed");
				return;
			}
			else if(sequence.getLength() > 1)
				logger.error("Unconsistent query length result: " + sequence.getLength());
		}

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
		else
		{
			if(sequence.getLength() == 1)
			{
				setData("" + sequence.getItem(0).getValue());
				setContentType(XML_CONTENT_ID);
			}
			else if(sequence.getLength() > 1)
				logger.error("Unconsistent query length result: " + sequence.getLength());
		}

		logger.debug("FContent completed");
	}
}
