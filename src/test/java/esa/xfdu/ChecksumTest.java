/*
 * Checks checksums of byte streams from three sides: the command-line report and
 * Xfdu.verifyChecksum on a sample package before and after one data file is altered, recomputation
 * of MD5 and CRC32 from the files, and MD5 over two file locations or over a stream read by HTTP
 * from a local server. A last test renames a checksum type and expects it to be refused. Each test
 * builds its package under its own temporary folder, so files can be altered without touching
 * other tests.
 */
package esa.xfdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import esa.xfdu.object.data.ByteStream;
import esa.xfdu.object.data.FileContent;
import esa.xfdu.object.data.FileLocation;
import esa.xfdu.object.metadata.Reference;
import esa.xfdu.object.metadata.Xlink;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class ChecksumTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Flips the first byte of the file. */
	private static void change(File file) throws Exception {
		// XOR with 0xff changes every bit of the first byte, so the content always differs while
		// the length stays the same, e.g. 0x41 becomes 0xbe.
		RandomAccessFile data = new RandomAccessFile(file, "rw");
		int first = data.read();
		data.seek(0);
		data.write(first ^ 0xff);
		data.close();
	}

	@Test
	public void checksumOptionReportsEachByteStream() throws Exception {
		File manifest = Packages.sample(folder.getRoot(), "");
		String output = Packages.run("-f", manifest.getPath(), "--checksum");
		assertTrue(output.contains("(MD5) (OK)"));
		assertTrue(output.contains("(CRC32) (OK)"));
		assertTrue(new Xfdu(manifest.getPath()).verifyChecksum());

		// Only a.bin is altered, so only the MD5 line turns NOK and the CRC32 line stays OK; dataA
		// holds the MD5 stream and dataB the CRC32 one, as the next test also relies on.
		change(new File(folder.getRoot(), "data/a.bin"));
		output = Packages.run("-f", manifest.getPath(), "--checksum");
		assertTrue(output.contains("(MD5) (NOK)"));
		assertTrue(output.contains("(CRC32) (OK)"));
		assertFalse(new Xfdu(manifest.getPath()).verifyChecksum());
	}

	@Test
	public void md5AndCrc32AreComputedFromTheFiles() throws Exception {
		Xfdu xfdu = new Xfdu(Packages.sample(folder.getRoot(), "").getPath());
		ByteStream md5 = xfdu.getDataObject("dataA").getByteStream();
		ByteStream crc32 = xfdu.getDataObject("dataB").getByteStream();
		File b = new File(folder.getRoot(), "data/b.bin");
		// The value is read before b.bin is altered; the assertion at the end requires that
		// computing with true replaces what a later call with false returns.
		String stored = crc32.getChecksum(false);

		assertEquals(Packages.md5(new File(folder.getRoot(), "data/a.bin")), md5.getChecksum(true));
		change(b);
		assertFalse(crc32.verifyChecksum());
		assertEquals(Packages.crc32(b), crc32.getChecksum(true));
		assertFalse(stored.equals(crc32.getChecksum(false)));
	}

	@Test
	public void severalFileLocationsGiveTheMd5OfTheWholeFile() throws Exception {
		File manifest = Packages.sample(folder.getRoot(), "");
		// 5000 bytes split at 1234 give fragments of 1234 and 3766 bytes; the manifest stores the
		// MD5 of the whole file, so it only verifies if the digest runs over both locations in
		// order.
		byte[] whole = Packages.bytes(5000, 3);
		File original = Packages.write(folder.newFile("whole.bin"), whole);
		Packages.write(new File(folder.getRoot(), "data/c_0.dat"), Arrays.copyOfRange(whole, 0, 1234));
		Packages.write(new File(folder.getRoot(), "data/c_1.dat"), Arrays.copyOfRange(whole, 1234, 5000));
		String text = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
		// The new data object is inserted just before the closing tag so that it joins the
		// existing data object section.
		Packages.write(manifest, text.replace("</dataObjectSection>",
				"<dataObject ID=\"dataC\"><byteStream ID=\"bsC\"><fileLocation href=\"data/c_0.dat\"/>"
				+ "<fileLocation href=\"data/c_1.dat\"/><checksum checksumName=\"MD5\">" + Packages.md5(original)
				+ "</checksum></byteStream></dataObject></dataObjectSection>").getBytes(StandardCharsets.UTF_8));

		ByteStream stream = new Xfdu(manifest.getPath()).getDataObject("dataC").getByteStream();
		assertTrue(stream.verifyChecksum());
		assertEquals(Packages.md5(original), stream.getChecksum(true));
	}

	@Test
	public void aRemoteFileIsCheckedByteForByte() throws Exception {
		byte[] content = Packages.bytes(3000, 4);
		HttpServer server = Packages.serve(content);
		try {
			// a stream built in code, with no data object as its parent
			ByteStream remote = new ByteStream((FileContent) null, "bs", null, -1, null, "MD5");
			remote.addFileLocation(new FileLocation(new Reference(new Xlink("http://127.0.0.1:" + server.getAddress().getPort() + "/c.bin",
					null, null, null, null, null, null), null, null, null, null, null, folder.getRoot().getPath())));
			// The same bytes are written to a local file only to get the expected MD5 to compare
			// with.
			assertEquals(Packages.md5(Packages.write(folder.newFile("c.bin"), content)), remote.getChecksum(true));
		} finally {
			// Stopping in finally with no delay releases the server's port even when the assertion
			// fails.
			server.stop(0);
		}
	}

	@Test
	public void anUnsupportedChecksumTypeIsRefused() throws Exception {
		File manifest = Packages.sample(folder.getRoot(), "");
		String text = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
		// Replacing the quoted "CRC32" token renames dataB's checksum type; verifyChecksum must
		// throw UnsupportedOperationException rather than just return false.
		Packages.write(manifest, text.replace("\"CRC32\"", "\"SHA-1\"").getBytes(StandardCharsets.UTF_8));
		try {
			new Xfdu(manifest.getPath()).getDataObject("dataB").verifyChecksum();
			fail("An unsupported checksum type was accepted.");
		} catch (UnsupportedOperationException expected) {
		}
	}
}
