/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: a document node parsed from XML text with the JDK's
 * namespace-aware parser. Element prefixes are kept for writing; attributes are
 * known by their local names; whitespace-only text is dropped.
 */
package fr.gael.drb.impl.xml;

import fr.gael.drb.DrbDefaultAttribute;
import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XmlDocument extends DrbDefaultMutableNode
{
	public XmlDocument(String xml)
	{
		this(new InputSource(new StringReader(xml)));
	}

	/**
	 * @throws IllegalArgumentException if the source is not well-formed XML.
	 */
	public XmlDocument(InputSource source)
	{
		super((String) null);
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(source, new TreeBuilder());
		}
		catch (Exception exception)
		{
			throw new IllegalArgumentException("Cannot parse XML: " + exception.getMessage(), exception);
		}
	}

	private class TreeBuilder extends DefaultHandler
	{
		private DrbDefaultMutableNode current = XmlDocument.this;
		private final Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();

		@Override
		public void startElement(String uri, String local_name, String qname, Attributes attributes)
		{
			DrbDefaultMutableNode element = new DrbDefaultMutableNode(local_name);
			if (uri.length() > 0)
			{
				element.setNamespaceURI(uri);
				element.setPrefix(qname.indexOf(':') < 0 ? "" : qname.substring(0, qname.indexOf(':')));
			}
			DrbDefaultAttributeList list = new DrbDefaultAttributeList();
			for (int i = 0; i < attributes.getLength(); i++)
				list.addItem(new DrbDefaultAttribute(attributes.getLocalName(i),
						new fr.gael.drb.value.String(attributes.getValue(i))));
			element.setAttributes(list);
			current.appendChild(element);
			current = element;
			texts.push(new StringBuilder());
		}

		@Override
		public void characters(char[] characters, int start, int length)
		{
			if (!texts.isEmpty())
				texts.peek().append(characters, start, length);
		}

		@Override
		public void endElement(String uri, String local_name, String qname)
		{
			String text = texts.pop().toString();
			if (text.trim().length() > 0)
				current.setValue(new fr.gael.drb.value.String(text));
			current = (DrbDefaultMutableNode) current.getParent();
		}
	}
}
