/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: writes a node tree as XML (UTF-8, no declaration). An element
 * with a namespace URI gets the prefix in scope for it, else the one the context
 * binds to it, else the one it was parsed with, else a new one; it is declared
 * where first needed. A document node writes its root element.
 */
package fr.gael.drb.impl.xml;

import fr.gael.drb.DrbAttribute;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;
import fr.gael.drb.xsd.Namespace;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class XmlWriter
{
	public static class Context
	{
		private final Namespace namespace;

		/**
		 * @param namespace prefixes to use for namespace URIs.
		 * @param encoding only UTF-8 is written; null stands for it.
		 */
		public Context(Namespace namespace, String encoding)
		{
			this.namespace = (namespace == null) ? new Namespace() : namespace;
		}
	}

	public static void writeXML(DrbNode node, PrintStream output, Context context, boolean indent)
	{
		StringBuilder builder = new StringBuilder();
		write((DrbDefaultMutableNode) node, builder, context.namespace, new HashMap<String, String>(), indent ? "\n" : null);
		String xml = builder.toString();
		if (indent)
			xml = xml.replaceFirst("^\n", "") + "\n";
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		output.write(bytes, 0, bytes.length);
		output.flush();
	}

	private static void write(DrbDefaultMutableNode node, StringBuilder out, Namespace namespace,
			Map<String, String> scope, String indentation)
	{
		if (node.getName() == null)
		{
			for (int i = 0; i < node.getChildrenCount(); i++)
				write((DrbDefaultMutableNode) node.getChildAt(i), out, namespace, scope, indentation);
			return;
		}
		Map<String, String> declarations = new LinkedHashMap<String, String>();
		Map<String, String> inner = new HashMap<String, String>(scope);
		if (node.getNamespaceBindings() != null)
			for (Map.Entry<String, String> binding : node.getNamespaceBindings().getBindings().entrySet())
				declare(binding.getKey(), binding.getValue(), declarations, inner);

		String qname = node.getName();
		String uri = node.getNamespaceURI();
		if (uri != null)
		{
			String prefix = null;
			for (Map.Entry<String, String> binding : inner.entrySet())
				if (binding.getValue().equals(uri))
					prefix = binding.getKey();
			if (prefix == null)
			{
				prefix = namespace.resolvePrefix(uri);
				if (prefix == null)
					prefix = node.getPrefix();
				for (int i = 0; prefix == null || (inner.containsKey(prefix) && !uri.equals(inner.get(prefix))); i++)
					prefix = "ns" + i;
				declare(prefix, uri, declarations, inner);
			}
			if (prefix.length() > 0)
				qname = prefix + ":" + qname;
		}
		else if (inner.containsKey("") && inner.get("").length() > 0)
			declare("", "", declarations, inner);

		if (indentation != null)
			out.append(indentation);
		out.append('<').append(qname);
		for (Map.Entry<String, String> declaration : declarations.entrySet())
			out.append(declaration.getKey().length() == 0 ? " xmlns" : " xmlns:" + declaration.getKey())
				.append("=\"").append(escape(declaration.getValue(), true)).append('"');
		for (int i = 0; i < node.getAttributes().getLength(); i++)
		{
			DrbAttribute attribute = node.getAttributes().item(i);
			if (attribute.getValue() != null)
				out.append(' ').append(attribute.getName()).append("=\"")
					.append(escape(attribute.getValue().toString(), true)).append('"');
		}
		if (node.getChildrenCount() == 0 && node.getText() == null)
		{
			out.append("/>");
			return;
		}
		out.append('>');
		if (node.getText() != null)
			out.append(escape(node.getText(), false));
		for (int i = 0; i < node.getChildrenCount(); i++)
			write((DrbDefaultMutableNode) node.getChildAt(i), out, namespace, inner,
					indentation == null ? null : indentation + "  ");
		if (indentation != null && node.getChildrenCount() > 0)
			out.append(indentation);
		out.append("</").append(qname).append('>');
	}

	private static void declare(String prefix, String uri, Map<String, String> declarations, Map<String, String> scope)
	{
		if (!uri.equals(scope.get(prefix)))
		{
			declarations.put(prefix, uri);
			scope.put(prefix, uri);
		}
	}

	private static String escape(String text, boolean attribute)
	{
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		if (attribute)
			escaped = escaped.replace("\"", "&quot;").replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
		return escaped;
	}
}
