/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: gives the XML view of a node. The stand-in's nodes are XML
 * already, so a document gives its root element and an element gives itself.
 */
package fr.gael.drb.impl.xml;

import fr.gael.drb.DrbNode;

public class XmlFactory
{
	public DrbNode open(DrbNode node)
	{
		if (node != null && node.getName() == null)
			return node.getFirstChild();
		return node;
	}
}
