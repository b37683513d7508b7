/*
 * Packs a sample package into a zip with ZipTransformer.inverse and reads the archive back, with
 * meta.xml served from a local HTTP server. A behavior mechanism pointing outside the package
 * makes inverse return null and leaves the manifest as it was. A normal run stores the manifest,
 * the local files and the fetched remote file, and rewrites the remote href only inside the
 * archive. A blocked archive path also gives null.
 */
package esa.xfdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import esa.xfdu.object.behavior.impl.ZipTransformer;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class ZipTransformerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The sample package, its metadata file referred to at remote. */
	private static File sample(File dir, String extra, String remote) throws Exception {
		File manifest = Packages.sample(dir, extra);
		// Rewrites only the metadataReference href. The data files and build.xml stay local.
		return Packages.write(manifest, text(manifest).replace("href=\"meta.xml\"", "href=\"" + remote + "\"").getBytes(StandardCharsets.UTF_8));
	}

	private static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void packsTheManifestAndTheFilesItRefersTo() throws Exception {
		// The server answers every path with "<meta/>", so whatever URL the transformer fetches,
		// its entry content is known.
		HttpServer server = Packages.serve("<meta/>".getBytes(StandardCharsets.UTF_8));
		try {
			String host = "127.0.0.1:" + server.getAddress().getPort() + "/";
			File dir = folder.newFolder("pkg");
			File out = folder.newFolder("out");
			Packages.write(new File(folder.getRoot(), "outside.xml"), "<outside/>".getBytes());

			// a file outside the package fails the archive, and the manifest is restored
			File manifest = sample(dir, "  <behaviorObject ID=\"beh2\"><antMechanism href=\"../outside.xml\"/></behaviorObject>\n", "http://" + host + "meta.xml");
			// "../outside.xml" resolves outside the package folder, so no archive is made. The
			// on-disk manifest must keep its original remote href afterwards.
			assertNull(new ZipTransformer().inverse(new Xfdu(manifest.getPath()), out.getPath()));
			assertTrue(text(manifest).contains("href=\"http://" + host + "meta.xml\""));

			// The same folder is rewritten with an empty extra, so the package no longer refers to
			// anything outside it.
			manifest = sample(dir, "", "http://" + host + "meta.xml");
			Xfdu xfdu = new Xfdu(manifest.getPath());
			File[] zip = new ZipTransformer().inverse(xfdu, out.getPath());
			assertEquals(out, zip[0].getParentFile());

			Map<String, byte[]> entries = new TreeMap<String, byte[]>();
			ZipFile archive = new ZipFile(zip[0]);
			for (ZipEntry entry : Collections.list(archive.entries())) {
				InputStream input = archive.getInputStream(entry);
				entries.put(entry.getName(), input.readAllBytes());
				input.close();
			}
			archive.close();
			assertEquals("[" + host + "meta.xml, build.xml, data/a.bin, data/b.bin, xfdumanifest.xml]", entries.keySet().toString());
			for (String name : new String[] { "build.xml", "data/a.bin", "data/b.bin" })
				assertArrayEquals(name, Files.readAllBytes(new File(dir, name).toPath()), entries.get(name));
			assertEquals("<meta/>", new String(entries.get(host + "meta.xml"), StandardCharsets.UTF_8));
			// Inside the archive the href points at the stored entry. The on-disk manifest checked
			// next still holds the full http URL.
			assertTrue(new String(entries.get("xfdumanifest.xml"), StandardCharsets.UTF_8).contains("href=\"" + host + "meta.xml\""));
			assertTrue(text(manifest).contains("href=\"http://" + host + "meta.xml\""));

			Xfdu packed = new Xfdu(zip[0].getPath());
			assertEquals("pkg1", packed.getIdentifier());
			assertEquals(2, packed.getDataObjects().size());
			assertTrue(Packages.run("-f", zip[0].getPath()).contains("Content Unit: \"cu1\""));

			// an archive that cannot be opened
			zip[0].delete();
			// A directory now takes the path out/test.zip, where the archive is expected to be
			// written, so writing it fails and inverse returns null.
			new File(out, "test.zip/taken").mkdirs();
			assertNull(new ZipTransformer().inverse(xfdu, out.getPath()));
		} finally {
			// Stopping in finally releases the port even when an assertion fails.
			server.stop(0);
		}
	}
}
