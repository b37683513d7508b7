/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: a node of a tree (a document or an element) with a local
 * name, a namespace URI, attributes, element children, a parent and a text value.
 */
package fr.gael.drb;

import fr.gael.drb.value.Value;

public interface DrbNode extends DrbItem
{
	/** Local name (null for a document node). */
	public String getName();

	public String getNamespaceURI();

	public DrbNode getParent();

	public int getChildrenCount();

	public DrbNode getChildAt(int index);

	public DrbNode getFirstChild();

	/** Returns the occurrence-th (1-based) child of that local name, or null. */
	public DrbNode getNamedChild(String name, int occurrence);

	/** Returns the attribute of that local name, or null. */
	public DrbAttribute getAttribute(String name);

	public void setValue(Value value);

	/** Appends child, taking it out of its former parent if any. */
	public void appendChild(DrbNode child);
}
