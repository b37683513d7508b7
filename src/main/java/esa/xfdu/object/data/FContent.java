/*
 * Short-named subclass that passes both forms of construction straight to FileContent and adds no
 * behavior.
 */
package esa.xfdu.object.data;

import fr.gael.drb.DrbNode;

public class FContent
	extends FileContent
{
	public FContent(String identifier, int content_type, String data)
	{
		super(identifier, content_type, data);
	}

	public FContent(DrbNode node)
	{
		super(node);
	}
}
