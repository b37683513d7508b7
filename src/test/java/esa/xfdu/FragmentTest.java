/*
 * Checks how a byte stream is split into fragment files and merged back. A sample package's
 * 1001-byte data file is cut by percentages, the joined fragments must equal the original, and
 * after saving, the manifest lists the fragments and still passes its checksum. Bad percentages or
 * sizes, bad merges and a missing folder must be refused without changing the stream. A last test
 * runs a separate program that opens the manifest by a bare file name.
 */
package esa.xfdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import esa.xfdu.object.data.ByteStream;
import esa.xfdu.object.data.FileContent;
import esa.xfdu.object.data.FileLocation;
import esa.xfdu.object.metadata.Reference;
import esa.xfdu.object.metadata.Xlink;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FragmentTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Collects the hrefs of the stream's file locations in order, so tests can compare them with
	 * the text of an expected list.
	 */
	private static List<String> hrefs(ByteStream stream) {
		List<String> hrefs = new ArrayList<String>();
		for (FileLocation location : stream.getFileLocations2())
			hrefs.add(location.getReference().getHref());
		return hrefs;
	}

	@Test
	public void splitsAByteStreamAndMergesItBack() throws Exception {
		File dir = folder.getRoot();
		File manifest = Packages.sample(dir, "");
		byte[] original = Files.readAllBytes(new File(dir, "data/a.bin").toPath());
		Xfdu xfdu = new Xfdu(manifest.getPath());
		ByteStream stream = xfdu.getDataObject("dataA").getByteStream();
		new File(dir, "frag").mkdirs();

		// The percentages are applied to the 1001-byte file: 25% gives 250 bytes twice, rounded
		// down, and the last fragment takes the remainder, 1001 - 500 = 501. Each file is named
		// after the source file with its index and ".dat".
		stream.fragmentContent(new float[] { 25, 25, 50 }, "frag");

		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		int[] sizes = { 250, 250, 501 };
		for (int i = 0; i < 3; i++) {
			byte[] fragment = Files.readAllBytes(new File(dir, "frag/a.bin_" + i + ".dat").toPath());
			assertEquals(sizes[i], fragment.length);
			joined.write(fragment);
		}
		assertArrayEquals(original, joined.toByteArray());
		// Saving writes the new locations into the manifest, so a fresh Xfdu read from disk lists
		// the three fragments relative to the package folder.
		xfdu.save();
		assertEquals("[frag/a.bin_0.dat, frag/a.bin_1.dat, frag/a.bin_2.dat]",
				hrefs(new Xfdu(manifest.getPath()).getDataObject("dataA").getByteStream()).toString());
		String output = Packages.run("-f", manifest.getPath(), "--checksum");
		assertTrue(output.contains("(MD5) (OK)"));
		assertFalse(output.contains("NOK"));

		new File(dir, "out").mkdirs();
		// Merging writes the whole content again as out/a.bin and leaves that file as the stream's
		// only location.
		stream.merge(dir.getPath() + File.separator + "out");
		assertArrayEquals(original, Files.readAllBytes(new File(dir, "out/a.bin").toPath()));
		assertEquals("[out/a.bin]", hrefs(stream).toString());
	}

	@Test
	public void badFragmentsAreRefused() throws Exception {
		File dir = folder.getRoot();
		Xfdu xfdu = new Xfdu(Packages.sample(dir, "").getPath());
		final ByteStream stream = xfdu.getDataObject("dataA").getByteStream();
		final ByteStream outside = new ByteStream((FileContent) null, "bs", null, -1, null, null);
		Packages.write(new File(dir, "c_0.dat"), new byte[1]);
		for (String href : new String[] { "c_0.dat", "../x_1.dat" })
			outside.addFileLocation(new FileLocation(new Reference(new Xlink(href, null, null, null, null, null, null),
					null, null, null, null, null, dir.getPath() + File.separator)));
		new File(dir, "frag").mkdirs();
		new File(dir, "out").mkdirs();
		// a file over 2 GiB (sparse) keeps its sizes: the missing folder is what stops it
		RandomAccessFile big = new RandomAccessFile(new File(dir, "big.bin"), "rw");
		// 3L << 30 is 3221225472 bytes, more than an int can hold, so the sizes have to stay long
		// all the way to the missing folder check.
		big.setLength(3L << 30);
		big.close();
		ByteStream large = new ByteStream((FileContent) null, "big", null, -1, null, null);
		large.addFileLocation(new FileLocation(new Reference(new Xlink("big.bin", null, null, null, null, null, null),
				null, null, null, null, null, dir.getPath() + File.separator)));
		try {
			large.fragmentContent(new float[] { 100 }, "missing");
			fail("A missing folder was accepted.");
		} catch (FileNotFoundException expected) {
		}

		// Each call must throw IllegalArgumentException: percentages summing to 80, sizes 10 + 20
		// = 30 for a 1001-byte file, a merge of a stream with a single location, and a merge of a
		// stream whose second href points above the folder.
		Runnable[] calls = {
			() -> fragment(stream, new float[] { 50, 30 }),
			() -> fragment(stream, new long[] { 10, 20 }),
			() -> merge(stream, dir),
			() -> merge(outside, dir) };
		for (Runnable call : calls) {
			try {
				call.run();
				fail("Bad fragments were accepted.");
			} catch (IllegalArgumentException expected) {
			}
		}
		// The refused calls must leave the stream's single location as it was.
		assertEquals("[data/a.bin]", hrefs(stream).toString());
	}

	@Test
	public void fragmentsAPackageOpenedByABareName() throws Exception {
		File dir = folder.getRoot();
		Packages.sample(dir, "");
		new File(dir, "frag").mkdirs();
		// The program opens the manifest by a bare relative name and cuts the file in halves; 50%
		// of 1001 bytes rounds down to 500 for the first fragment.
		Packages.write(new File(dir, "Bare.java"), ("public class Bare { public static void main(String[] a) throws Exception {"
				+ " new esa.xfdu.Xfdu(\"xfdumanifest.xml\").getDataObject(\"dataA\").getByteStream()"
				+ ".fragmentContent(new float[] { 50, 50 }, \"frag\"); } }").getBytes());
		Packages.java(dir, "-cp", System.getProperty("java.class.path"), "Bare.java");
		assertEquals(500, new File(dir, "frag/a.bin_0.dat").length());
	}

	/**
	 * Sizes come in as Object so one helper can call either overload of fragmentContent; an
	 * IOException is wrapped because Runnable cannot throw it, and it then fails the test instead
	 * of being taken for the expected IllegalArgumentException.
	 */
	private static void fragment(ByteStream stream, Object sizes) {
		try {
			if (sizes instanceof float[])
				stream.fragmentContent((float[]) sizes, "frag");
			else
				stream.fragmentContent((long[]) sizes, "frag");
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void merge(ByteStream stream, File dir) {
		try {
			// The merge target is given as an absolute path built from the test folder; the
			// checked exception is wrapped as in the helper above.
			stream.merge(dir.getPath() + File.separator + "out");
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}
}
