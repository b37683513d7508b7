/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: an item of a query result or a node tree.
 */
package fr.gael.drb;

import fr.gael.drb.value.Value;

public interface DrbItem
{
	/** Returns the value of this item (an element's text, an attribute's value). */
	public Value getValue();
}
