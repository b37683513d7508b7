/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: a value of type int.
 */
package fr.gael.drb.value;

public class Int extends Value
{
	public Int(int value)
	{
		super(java.lang.String.valueOf(value));
	}
}
