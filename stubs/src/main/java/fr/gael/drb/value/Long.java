/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: a value of type long.
 */
package fr.gael.drb.value;

public class Long extends Value
{
	public Long(long value)
	{
		super(java.lang.String.valueOf(value));
	}
}
