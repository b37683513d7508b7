/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: opens a path or "file:" URI as XML. A file gives its document
 * node, "<archive>.zip/<entry>" gives that entry of the ZIP; anything that cannot
 * be opened or parsed as XML gives null. Data is read as XML only.
 */
package fr.gael.drb;

import fr.gael.drb.impl.xml.XmlDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.InputSource;

public class DrbFactory
{
	public static DrbNode openURI(String uri)
	{
		try
		{
			String path = uri.startsWith("file:") ? new File(new URI(uri)).getPath() : uri;
			File file = new File(path);
			if (file.isFile())
			{
				try (InputStream input = new FileInputStream(file))
				{
					InputSource source = new InputSource(input);
					source.setSystemId(file.toURI().toString());
					return new XmlDocument(source);
				}
			}
			int archive_end = path.toLowerCase().indexOf(".zip" + File.separator) + 4;
			if (archive_end > 3)
			{
				try (ZipFile archive = new ZipFile(path.substring(0, archive_end)))
				{
					ZipEntry entry = archive.getEntry(path.substring(archive_end + 1));
					if (entry != null)
						try (InputStream input = archive.getInputStream(entry))
						{
							return new XmlDocument(new InputSource(input));
						}
				}
			}
		}
		catch (Exception exception)
		{
			// Not a file, not an archive entry or not XML: nothing to open.
		}
		return null;
	}
}
