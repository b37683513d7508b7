/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: the ordered attributes of a node.
 */
package fr.gael.drb;

import java.util.ArrayList;
import java.util.List;

public class DrbDefaultAttributeList
{
	private final List<DrbAttribute> items = new ArrayList<DrbAttribute>();

	public void addItem(DrbAttribute attribute)
	{
		items.add(attribute);
	}

	public int getLength()
	{
		return items.size();
	}

	public DrbAttribute item(int index)
	{
		return items.get(index);
	}
}
