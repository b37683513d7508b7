/*
 * Writes a small XFDU package to disk, computes the checksums its manifest states, and drives the
 * tool under test in three ways: in this JVM with its log captured, in a child JVM, or against
 * files served over local HTTP. sample writes the data files first and then hashes them with md5
 * and crc32, so the manifest's checksums match the bytes on disk. run adds a log4j appender to the
 * root logger only while Xfdu.main runs. serve returns a started server that the caller must stop.
 */
package esa.xfdu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: writes small XFDU packages into a folder and runs the command-line tool.
 */
public class Packages {

	/**
	 * Writes a package into dir: xfdumanifest.xml, data/a.bin (1001 bytes, MD5), data/b.bin
	 * (3000 bytes, CRC32), meta.xml (metadata reference) and build.xml (ant mechanism).
	 * extra is inserted at the end of the behavior section.
	 * @return the manifest file.
	 */
	public static File sample(File dir, String extra) throws Exception {
		// The data files have to exist before the manifest text is built, because md5(a) and
		// crc32(b) read them back from disk to fill in the checksum elements.
		File a = write(new File(dir, "data/a.bin"), bytes(1001, 1));
		File b = write(new File(dir, "data/b.bin"), bytes(3000, 2));
		write(new File(dir, "meta.xml"), "<meta><title>T</title></meta>".getBytes(StandardCharsets.UTF_8));
		write(new File(dir, "build.xml"), "<project name=\"p\"/>".getBytes(StandardCharsets.UTF_8));
		// extra goes after beh1 and before the section closes. With an empty extra the package
		// holds exactly one behavior object, and with text it holds beh1 followed by whatever
		// extra declares.
		String manifest =
			"<xfdu:XFDU xmlns:xfdu=\"urn:ccsds:schema:xfdu:1\" ID=\"pkg1\" objID=\"obj1\" textInfo=\"Sample\" version=\"1.0\">\n"
			+ " <packageHeader ID=\"hdr\"><volumeInfo><specificationVersion>1.0</specificationVersion>"
			+ "<sequenceInformation sequencePosition=\"1\" sequenceSize=\"2\">seq</sequenceInformation></volumeInfo>"
			+ "<environmentInfo><xmlData><platform name=\"linux\"/></xmlData><extension><ext value=\"1\"/></extension></environmentInfo></packageHeader>\n"
			+ " <informationPackageMap ID=\"map\">\n"
			+ "  <xfdu:contentUnit ID=\"cu1\" unitType=\"product\" textInfo=\"Top\" order=\"1\" dmdID=\"dmd1\" pdiID=\"pdi1\" repID=\"rep1\" anyMdID=\"any1\">\n"
			+ "   <dataObjectPointer ID=\"dop1\" dataObjectID=\"dataA\"/>\n"
			+ "   <xfdu:contentUnit ID=\"cu2\" unitType=\"part\"><dataObjectPointer ID=\"dop2\" dataObjectID=\"dataB\"/></xfdu:contentUnit>\n"
			+ "  </xfdu:contentUnit>\n"
			+ " </informationPackageMap>\n"
			+ " <metadataSection>\n"
			+ "  <metadataObject ID=\"dmd1\" classification=\"DESCRIPTION\" category=\"DMD\" otherCategory=\"oc\">\n"
			+ "   <metadataReference ID=\"ref1\" textInfo=\"Meta\" locatorType=\"URL\" mimeType=\"text/xml\" vocabularyName=\"ISO\" href=\"meta.xml\"/>\n"
			+ "   <dataObjectPointer ID=\"dop3\" dataObjectID=\"dataA\"/>\n"
			+ "  </metadataObject>\n"
			+ "  <metadataObject ID=\"pdi1\" classification=\"PROVENANCE\" category=\"PDI\">\n"
			+ "   <metadataWrap ID=\"wrap1\" mimeType=\"text/xml\" textInfo=\"Wrapped\" vocabularyName=\"DC\"><xmlData><history><event>created</event></history></xmlData></metadataWrap>\n"
			+ "  </metadataObject>\n"
			+ " </metadataSection>\n"
			+ " <dataObjectSection>\n"
			+ "  <dataObject ID=\"dataA\" mimeType=\"application/octet-stream\" size=\"1001\"><byteStream ID=\"bsA\" size=\"1001\">"
			+ "<fileLocation ID=\"flA\" locatorType=\"URL\" href=\"data/a.bin\"/><checksum checksumName=\"MD5\">" + md5(a) + "</checksum></byteStream></dataObject>\n"
			+ "  <dataObject ID=\"dataB\" size=\"3000\"><byteStream ID=\"bsB\" size=\"3000\">"
			+ "<fileLocation ID=\"flB\" locatorType=\"URL\" href=\"data/b.bin\"/><checksum checksumName=\"CRC32\">" + crc32(b) + "</checksum></byteStream></dataObject>\n"
			+ " </dataObjectSection>\n"
			+ " <behaviorSection>\n"
			+ "  <behaviorObject ID=\"beh1\" behaviorType=\"build\"><antMechanism ID=\"ant1\" href=\"build.xml\"/></behaviorObject>\n"
			+ extra
			+ " </behaviorSection>\n"
			+ "</xfdu:XFDU>\n";
		// The manifest is written last, after every file it refers to, so a reader opening it
		// finds data/a.bin, data/b.bin, meta.xml and build.xml already in place.
		return write(new File(dir, "xfdumanifest.xml"), manifest.getBytes(StandardCharsets.UTF_8));
	}

	/** Repeatable binary content: every byte value occurs. */
	public static byte[] bytes(int length, long seed) {
		byte[] data = new byte[length];
		// A fixed seed gives the same bytes on every run, so checksums and byte-for-byte
		// comparisons stay stable between test runs.
		new Random(seed).nextBytes(data);
		return data;
	}

	public static File write(File file, byte[] content) throws IOException {
		// Creates missing folders such as data/ first. file needs a parent path here, since
		// getParentFile returns null for a bare name.
		file.getParentFile().mkdirs();
		FileOutputStream output = new FileOutputStream(file);
		output.write(content);
		output.close();
		return file;
	}

	public static String md5(File file) throws Exception {
		StringBuilder hex = new StringBuilder();
		// b & 0xff turns a negative byte into 0 to 255 before formatting, so -1 prints as "ff"
		// instead of a sign-extended value. The 16 digest bytes give 32 lowercase hex digits.
		for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	public static String crc32(File file) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(Files.readAllBytes(file.toPath()));
		// Long.toHexString drops leading zeros, so a CRC of 0x0000abcd is written as "abcd" rather
		// than eight digits. The manifest and any comparison therefore use this unpadded lowercase
		// form.
		return Long.toHexString(crc.getValue());
	}

	/** Runs the command-line tool and returns what it logged. */
	public static String run(String... args) throws Exception {
		StringWriter output = new StringWriter();
		// The "%m%n" layout writes only the message and a newline, with no level or timestamp, so
		// tests can match the tool's plain lines with contains.
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), output);
		Logger.getRootLogger().addAppender(appender);
		try {
			Xfdu.main(args);
		} finally {
			// Removing the appender in finally, even when main throws, keeps later runs from also
			// writing into this run's buffer.
			Logger.getRootLogger().removeAppender(appender);
		}
		return output.toString();
	}

	/** Runs a JVM with the given arguments in dir and returns what it printed. */
	public static String java(File dir, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		// Starts the same java binary that runs the tests, taken from java.home, so the child uses
		// the same runtime.
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout gives one stream, so a single read collects both the usage
		// text and any error output.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		// The output is read to its end before waitFor. Otherwise a child that fills the pipe
		// buffer could block and never exit.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return output;
	}

	/** Serves content at every path on a loopback port: http://127.0.0.1:port/... */
	public static HttpServer serve(byte[] content) throws IOException {
		// Port 0 lets the system pick a free loopback port, which callers read back through
		// getAddress().getPort(). A backlog of 0 asks for the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A fixed-length response of content.length bytes. An empty array would give 0, which
			// HttpExchange treats as a chunked body rather than an empty one.
			exchange.sendResponseHeaders(200, content.length);
			exchange.getResponseBody().write(content);
			// Closing the exchange ends the response. It is sent again for every request, whatever
			// the path.
			exchange.close();
		});
		server.start();
		return server;
	}
}
