/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: a named attribute value.
 */
package fr.gael.drb;

import fr.gael.drb.value.Value;

public class DrbDefaultAttribute implements DrbAttribute
{
	private final String name;
	private final Value value;

	public DrbDefaultAttribute(String name, Value value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public Value getValue()
	{
		return value;
	}
}
