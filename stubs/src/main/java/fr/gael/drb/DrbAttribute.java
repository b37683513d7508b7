/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: an attribute, known by its local name.
 */
package fr.gael.drb;

public interface DrbAttribute extends DrbItem
{
	public String getName();
}
