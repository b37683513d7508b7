/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: the ordered result of a query.
 */
package fr.gael.drb;

import java.util.ArrayList;
import java.util.List;

public class DrbSequence
{
	private final List<DrbItem> items;

	public DrbSequence(List<DrbItem> items)
	{
		this.items = new ArrayList<DrbItem>(items);
	}

	public int getLength()
	{
		return items.size();
	}

	/** Returns the item at index (0-based), or null when out of range. */
	public DrbItem getItem(int index)
	{
		return (index >= 0 && index < items.size()) ? items.get(index) : null;
	}
}
