package esa.xfdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import esa.xfdu.object.behavior.impl.ZipTransformer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipTransformerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void packsTheManifestAndTheFilesItRefersTo() throws Exception {
		File dir = folder.newFolder("pkg");
		Packages.write(new File(folder.getRoot(), "outside.xml"), "<outside/>".getBytes());
		File manifest = Packages.sample(dir, "  <behaviorObject ID=\"beh2\"><antMechanism href=\"../outside.xml\"/></behaviorObject>\n");
		Xfdu xfdu = new Xfdu(manifest.getPath());
		File out = folder.newFolder("out");

		File[] zip = new ZipTransformer().inverse(xfdu, out.getPath() + File.separator);

		Map<String, byte[]> entries = new TreeMap<String, byte[]>();
		ZipFile archive = new ZipFile(zip[0]);
		for (ZipEntry entry : Collections.list(archive.entries())) {
			InputStream input = archive.getInputStream(entry);
			entries.put(entry.getName(), input.readAllBytes());
			input.close();
		}
		archive.close();
		assertEquals("[build.xml, data/a.bin, data/b.bin, meta.xml, xfdumanifest.xml]", entries.keySet().toString());
		for (String name : entries.keySet())
			assertArrayEquals(name, Files.readAllBytes(new File(dir, name).toPath()), entries.get(name));

		Xfdu packed = new Xfdu(zip[0].getPath());
		assertEquals("pkg1", packed.getIdentifier());
		assertEquals(2, packed.getDataObjects().size());
		assertTrue(Packages.run("-f", zip[0].getPath()).contains("Content Unit: \"cu1\""));
	}
}
