/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: the root element of XML text.
 */
package fr.gael.drb.impl.xml;

import fr.gael.drb.DrbDefaultMutableNode;

public class XmlNode extends DrbDefaultMutableNode
{
	public XmlNode(String xml)
	{
		super((DrbDefaultMutableNode) new XmlDocument(xml).getFirstChild());
	}
}
