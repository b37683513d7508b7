/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: the one node class of the stand-in. A node with a null name
 * is a document node, whose only child is its root element.
 */
package fr.gael.drb;

import fr.gael.drb.impl.xml.XmlWriter;
import fr.gael.drb.value.Value;
import fr.gael.drb.xsd.Namespace;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DrbDefaultMutableNode implements DrbNode
{
	private final String name;
	private String namespaceURI;
	private String prefix;
	private Namespace namespaceBindings;
	private DrbDefaultAttributeList attributes = new DrbDefaultAttributeList();
	private final List<DrbNode> children = new ArrayList<DrbNode>();
	private DrbNode parent;
	private String text;

	public DrbDefaultMutableNode(String name)
	{
		this.name = name;
	}

	/** Builds a node that takes over the contents of model (used for parsed roots). */
	protected DrbDefaultMutableNode(DrbDefaultMutableNode model)
	{
		this(model.name);
		namespaceURI = model.namespaceURI;
		prefix = model.prefix;
		attributes = model.attributes;
		text = model.text;
		for (DrbNode child : new ArrayList<DrbNode>(model.children))
			appendChild(child);
	}

	public String getName()
	{
		return name;
	}

	public String getNamespaceURI()
	{
		return namespaceURI;
	}

	public void setNamespaceURI(String uri)
	{
		namespaceURI = uri;
	}

	/** Prefix the element had where it was parsed, kept for writing. */
	public String getPrefix()
	{
		return prefix;
	}

	public void setPrefix(String _prefix)
	{
		prefix = _prefix;
	}

	/** Bindings to declare on this element when written. */
	public void setNamespaceBindings(Namespace namespace)
	{
		namespaceBindings = namespace;
	}

	public Namespace getNamespaceBindings()
	{
		return namespaceBindings;
	}

	public DrbNode getParent()
	{
		return parent;
	}

	/** Appends child, taking it out of its former parent if any. */
	public void appendChild(DrbNode child)
	{
		DrbDefaultMutableNode node = (DrbDefaultMutableNode) child;
		if (node.parent != null)
			((DrbDefaultMutableNode) node.parent).children.remove(node);
		node.parent = this;
		children.add(node);
	}

	public int getChildrenCount()
	{
		return children.size();
	}

	public DrbNode getChildAt(int index)
	{
		return children.get(index);
	}

	public DrbNode getFirstChild()
	{
		return children.isEmpty() ? null : children.get(0);
	}

	public DrbNode getNamedChild(String child_name, int occurrence)
	{
		for (DrbNode child : children)
			if (child_name.equals(child.getName()) && --occurrence == 0)
				return child;
		return null;
	}

	public DrbAttribute getAttribute(String attribute_name)
	{
		for (int i = 0; i < attributes.getLength(); i++)
			if (attributes.item(i).getName().equals(attribute_name))
				return attributes.item(i);
		return null;
	}

	public void setAttributes(DrbDefaultAttributeList list)
	{
		attributes = (list == null) ? new DrbDefaultAttributeList() : list;
	}

	public DrbDefaultAttributeList getAttributes()
	{
		return attributes;
	}

	/** Own text of this node, without its children's. */
	public String getText()
	{
		return text;
	}

	public void setValue(Value value)
	{
		text = (value == null) ? null : value.toString();
	}

	/** The text of this node followed by its children's, in order. */
	public Value getValue()
	{
		StringBuilder builder = new StringBuilder(text == null ? "" : text);
		for (DrbNode child : children)
			builder.append(child.getValue());
		return new fr.gael.drb.value.String(builder.toString());
	}

	/** The node as XML, with the namespace declarations it needs. */
	@Override
	public String toString()
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		XmlWriter.writeXML(this, new PrintStream(buffer), new XmlWriter.Context(new Namespace(), null), false);
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}
}
