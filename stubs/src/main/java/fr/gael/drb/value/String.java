/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: a value of type java.lang.String.
 */
package fr.gael.drb.value;

public class String extends Value
{
	public String(java.lang.String value)
	{
		super(value);
	}
}
