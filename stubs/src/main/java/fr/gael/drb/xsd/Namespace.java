/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: prefix to namespace URI bindings.
 */
package fr.gael.drb.xsd;

import java.util.LinkedHashMap;
import java.util.Map;

public class Namespace
{
	private final Map<String, String> bindings = new LinkedHashMap<String, String>();

	public void bind(String prefix, String uri)
	{
		bindings.put(prefix, uri);
	}

	/** Returns the URI bound to prefix, or null. */
	public String resolveNamespace(String prefix)
	{
		return bindings.get(prefix);
	}

	/** Returns the prefix bound to uri, or null. */
	public String resolvePrefix(String uri)
	{
		for (Map.Entry<String, String> binding : bindings.entrySet())
			if (binding.getValue().equals(uri))
				return binding.getKey();
		return null;
	}

	public Map<String, String> getBindings()
	{
		return bindings;
	}
}
