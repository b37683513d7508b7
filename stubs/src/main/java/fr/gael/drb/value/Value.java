/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: an atomic value, whose text is its string form.
 */
package fr.gael.drb.value;

import fr.gael.drb.DrbItem;

public class Value implements DrbItem
{
	private final java.lang.String text;

	public Value(java.lang.String text)
	{
		this.text = text;
	}

	public Value getValue()
	{
		return this;
	}

	@Override
	public java.lang.String toString()
	{
		return text;
	}
}
