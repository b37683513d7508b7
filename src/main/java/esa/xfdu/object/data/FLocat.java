/*
 * Short-named subclass that builds a FileLocation from a Reference and adds nothing.
 */
package esa.xfdu.object.data;

import esa.xfdu.object.metadata.Reference;

public class FLocat
	extends FileLocation
{
	public FLocat(Reference reference)
	{
		super(reference);
	}
}
