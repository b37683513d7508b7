/*
 * Builds packages either in code or from the sample manifest, saves them, and checks what a fresh
 * Xfdu reads back from disk. One test assembles every part of a package through the object API,
 * round-trips it, then removes content units and saves again. The others check that behavior
 * objects survive a load and save unchanged, and that saving under another folder rebases relative
 * file and metadata references.
 */
package esa.xfdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import esa.xfdu.header.EnvironmentInfo;
import esa.xfdu.header.Extension;
import esa.xfdu.header.PackageHeader;
import esa.xfdu.header.SequenceInformation;
import esa.xfdu.header.VolumeInfo;
import esa.xfdu.header.XmlData;
import esa.xfdu.map.ContentUnit;
import esa.xfdu.object.behavior.BehaviorObject;
import esa.xfdu.object.data.ByteStream;
import esa.xfdu.object.data.DataObject;
import esa.xfdu.object.data.DefaultDataObject;
import esa.xfdu.object.data.FileContent;
import esa.xfdu.object.data.FileLocation;
import esa.xfdu.object.metadata.DefaultMetadataObject;
import esa.xfdu.object.metadata.MetadataObject;
import esa.xfdu.object.metadata.MetadataReference;
import esa.xfdu.object.metadata.MetadataWrap;
import esa.xfdu.object.metadata.Reference;
import esa.xfdu.object.metadata.Xlink;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test works in its own TemporaryFolder, so relative hrefs such as data/a.bin resolve inside
 * that folder.
 */
public class SaveTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Reference reference(String href, String id) {
		// Only href is set on the Xlink. The Reference takes id as its identifier and "URL" as its
		// locator type, matching the fileLocation and metadataReference elements of the sample
		// manifest.
		return new Reference(new Xlink(href, null, null, null, null, null, null), id, "URL", null, null, null, null);
	}

	@Test
	public void aPackageBuiltInCodeIsSavedAndReadBack() throws Exception {
		File dir = folder.getRoot();
		// Only data/a.bin is written, because dataA is the only object here backed by a file.
		// dataC carries its content inline.
		File a = Packages.write(new File(dir, "data/a.bin"), Packages.bytes(1001, 1));
		String name = new File(dir, "xfdumanifest.xml").getPath();

		// Arguments are the manifest path, package ID, objID, textInfo and version, as the
		// getIdentifier and getObjectIdentifier checks after reading back confirm.
		Xfdu xfdu = new Xfdu(name, "pkg", "obj", "Built", "1.0");
		xfdu.setPackageHeader(new PackageHeader("hdr",
				new VolumeInfo("1.0", new SequenceInformation("seq", BigInteger.ONE, BigInteger.valueOf(2))),
				Arrays.asList(new EnvironmentInfo(Arrays.asList(new XmlData("<platform name=\"linux\"/>")),
						new Extension("<ext value=\"1\"/>")))));

		DefaultDataObject file_object = new DefaultDataObject("dataA", null, null, 1001, "application/octet-stream", null);
		// No checksum value is given, only the type "MD5". The read-back later expects the MD5 of
		// data/a.bin, so save(true) is relied on to compute it from the file.
		ByteStream stream = new ByteStream((FileContent) null, "bsA", "application/octet-stream", 1001, null, "MD5");
		stream.addFileLocation(new FileLocation(reference("data/a.bin", "flA")));
		// The stream is added through the list that getByteStreams returns. The read-back reaches
		// the same stream through getByteStream.
		file_object.getByteStreams().add(stream);
		xfdu.addDataObject(file_object);
		DefaultDataObject inline_object = new DefaultDataObject("dataC", null, null, -1, "text/plain", null);
		// The inline stream gets its size and checksum value directly, since there is no file to
		// measure or hash.
		inline_object.getByteStreams().add(new ByteStream(new FileContent("fc", FileContent.BINARY_CONTENT_ID, "aGVsbG8="),
				"bsC", "text/plain", 5, "5d41402abc4b2a76b9719d911017c592", "MD5"));
		xfdu.addDataObject(inline_object);

		DefaultMetadataObject referenced = new DefaultMetadataObject("DMD", "dmd1", MetadataObject.CLASSIFICATION_DESCRIPTION, null, null, null);
		referenced.addMetadataReference(new MetadataReference("ISO", null, "text/xml", dir.getPath(), reference("meta.xml", "ref1")));
		// "dop3" becomes the ID of the dataObjectPointer that links dmd1 to dataA. The read-back
		// checks that the pointer resolves to dataA.
		referenced.addDataObject(file_object, "dop3");
		xfdu.addMetadataObject(referenced);
		DefaultMetadataObject wrapped = new DefaultMetadataObject("PDI", "pdi1", MetadataObject.CLASSIFICATION_PROVENANCE, null, null, null);
		MetadataWrap wrap = new MetadataWrap("wrap1", "text/xml", "Wrapped", MetadataWrap.XML_DATA_TYPE, "DC", null, null);
		// The wrapped data is raw XML text. The read-back only checks that the event element is
		// contained in it, so surrounding whitespace or wrapping may differ.
		wrap.setData("<xmlData><history><event>created</event></history></xmlData>");
		wrapped.addMetadataWrap(wrap);
		xfdu.addMetadataObject(wrapped);
		DefaultMetadataObject binary = new DefaultMetadataObject("REP", "rep1", -1, null, null, null);
		MetadataWrap binary_wrap = new MetadataWrap("wrap2", "application/octet-stream", null, MetadataWrap.BIN_DATA_TYPE, -1, null, null);
		// A BIN_DATA_TYPE wrap stores its text as given. The read-back expects the same string and
		// the same data type.
		binary_wrap.setData("AAECAw==");
		binary.addMetadataWrap(binary_wrap);
		xfdu.addMetadataObject(binary);

		// The arguments mirror the cu1 attributes of the sample manifest: type, textInfo, order,
		// dmdID and pdiID, with repID and anyMdID left null.
		ContentUnit unit = new ContentUnit("cu1", "product", "Top", "1", "dmd1", "pdi1", null, null);
		unit.addDataObject(file_object, "dop1");
		ContentUnit child = new ContentUnit("cu2", "part", null, null, null, null, null, null);
		child.addDataObject(inline_object, "dop2");
		// Nesting goes through the children list of cu1, so cu2 is written inside cu1 rather than
		// as a second top-level unit.
		unit.getChildren().add(child);
		xfdu.add(unit);
		// cu3 has no attributes or pointers. It exists so the removal step can take out a unit by
		// object as well as cu1 by ID.
		xfdu.add(new ContentUnit("cu3", null, null, null, null, null, null, null));
		// save(true) has to report success before the file is parsed again by a new Xfdu.
		assertTrue(xfdu.save(true));

		Xfdu read = new Xfdu(name);
		assertEquals("pkg", read.getIdentifier());
		assertEquals("obj", read.getObjectIdentifier());
		VolumeInfo volume = read.getPackageHeader().getVolumeInfo();
		assertEquals("1.0", volume.getSpecificationVersion());
		assertEquals("seq", volume.getSequenceInformation().getValue());
		assertEquals(BigInteger.valueOf(2), volume.getSequenceInformation().getSequenceSize());
		EnvironmentInfo environment = read.getPackageHeader().getEnvironmentInfo().get(0);
		assertEquals("<platform name=\"linux\"/>", environment.getXmlData().get(0).getAny());
		assertEquals("<ext value=\"1\"/>", environment.getExtension().getAny());

		ContentUnit read_unit = read.getContentUnit("cu1");
		assertEquals("product", read_unit.getType());
		assertEquals("pdi1", read_unit.getPdiID());
		// A pointer read back has to resolve to the same object that getDataObject returns for its
		// ID, not a separate copy.
		assertEquals(read.getDataObject("dataA"), read_unit.getDataObjects().iterator().next());
		ContentUnit read_child = read_unit.getChildren().iterator().next();
		assertEquals("cu2", read_child.getIdentifier());
		assertEquals(read.getDataObject("dataC"), read_child.getDataObjects().iterator().next());

		assertEquals("meta.xml", read.getMetadataObject("dmd1").getMetadataReference().getReference().getHref());
		assertEquals("dataA", read.getMetadataObject("dmd1").getDataObject().iterator().next().getIdentifier());
		assertEquals("PROVENANCE", read.getMetadataObject("pdi1").getClassification());
		assertTrue(read.getMetadataObject("pdi1").getMetadataWrap().iterator().next().getData().contains("<event>created</event>"));
		MetadataWrap read_binary = read.getMetadataObject("rep1").getMetadataWrap().iterator().next();
		assertEquals(MetadataWrap.BIN_DATA_TYPE, read_binary.getDataType());
		assertEquals("AAECAw==", read_binary.getData());

		ByteStream read_stream = read.getDataObject("dataA").getByteStream();
		assertEquals(Packages.md5(a), read_stream.getChecksum(false));
		assertEquals("data/a.bin", read_stream.getFileLocations2().iterator().next().getReference().getHref());
		FileContent content = read.getDataObject("dataC").getByteStream().getFileContent();
		assertEquals(FileContent.BINARY_CONTENT_ID, content.getContentType());
		assertEquals("aGVsbG8=", content.getData());
		// The dump tool run on the saved file labels the inline content of dataC as binary data
		// under its ID "fc".
		assertTrue(Packages.run("-f", name).contains("File Content: \"fc\" (Binary Data)"));

		assertTrue(read.removeContentUnit("cu1"));
		// The unit is fetched first and then removed by object, after cu1 was removed by ID. This
		// covers both removal paths.
		assertTrue(read.remove(read.getContentUnit("cu3")));
		// save() with no name writes back to the file the package was read from, which the new
		// Xfdu on the next line reads.
		read.save();
		assertTrue(new Xfdu(name).getContentUnits().isEmpty());
	}

	@Test
	public void behaviorObjectsSurviveASave() throws Exception {
		File manifest = Packages.sample(folder.getRoot(), "  <behaviorObject ID=\"beh2\" behaviorType=\"run\" created=\"2026-01-01\">"
				+ "<interfaceDef ID=\"if1\" href=\"run.xml\"><inputParameter name=\"mode\" value=\"fast\"/>"
				+ "<inputParameter name=\"input\"><dataObjectPointer ID=\"dop9\" dataObjectID=\"dataA\"/></inputParameter></interfaceDef>"
				+ "<javaMechanism ID=\"java1\" href=\"run.jar\"/>"
				+ "<behaviorObject ID=\"beh3\"><webServiceMechanism ID=\"ws1\" href=\"http://localhost/ws\"/></behaviorObject>"
				+ "</behaviorObject>\n");
		// Loads and saves in place without changes, so every assertion below checks what the
		// writer emits for elements it parsed.
		new Xfdu(manifest.getPath()).save();

		Xfdu read = new Xfdu(manifest.getPath());
		String text = read.toString();
		// The checks compare exact XML text from toString, so attribute order and the self-closing
		// form of empty elements must come out as they were written.
		assertTrue(text.contains("<behaviorObject ID=\"beh2\" behaviorType=\"run\" created=\"2026-01-01\">"));
		assertTrue(text.contains("<interfaceDef ID=\"if1\" href=\"run.xml\">"));
		assertTrue(text.contains("<inputParameter name=\"mode\" value=\"fast\"/>"));
		assertTrue(text.contains("<dataObjectPointer ID=\"dop9\" dataObjectID=\"dataA\"/>"));
		assertTrue(text.contains("<webServiceMechanism ID=\"ws1\" href=\"http://localhost/ws\"/>"));
		// Index 1 is beh2, because beh1 from the sample comes first. This relies on
		// getBehaviorObjects keeping document order.
		BehaviorObject behavior = read.getBehaviorObjects().toArray(new BehaviorObject[0])[1];
		assertEquals("run.jar", behavior.getMechanism().getLink());
		assertEquals("run.xml", behavior.getInterfaceDef().getHref());
		// The rewritten manifest, including the nested behavior object and the input parameters,
		// has to pass validation too.
		assertTrue(read.validate());
	}

	@Test
	public void savingUnderANewNameRebasesTheReferences() throws Exception {
		Xfdu xfdu = new Xfdu(Packages.sample(folder.getRoot(), "").getPath());
		File other = folder.newFolder("other");
		for (String data : new String[] { "data/a.bin", "data/b.bin" }) {
			// Only the data files are copied into the new folder, so checksums can be verified
			// there. meta.xml is not copied.
			new File(other, "data").mkdirs();
			Files.copy(new File(folder.getRoot(), data).toPath(), new File(other, data).toPath());
		}
		String name = new File(other, "m.xml").getPath();
		// Saving under a path in another folder makes that folder the base for every relative
		// href.
		xfdu.save(name);

		DataObject data = xfdu.getDataObject("dataA");
		// getFile now resolves data/a.bin against the new folder, while the href itself stays
		// relative.
		assertEquals(new File(other, "data/a.bin").getPath(), data.getByteStream().getFileLocations2().iterator().next().getReference().getFile().getPath());
		// The metadata reference's file path becomes the new folder with a trailing separator
		// appended.
		assertEquals(other.getPath() + File.separator, xfdu.getMetadataObject("dmd1").getMetadataReference().getReference().getFilePath());
		assertTrue(new Xfdu(name).verifyChecksum());
		// The --checksum run must print no "NOK" line, so every checksum holds against the copied
		// files.
		assertFalse(Packages.run("-f", name, "--checksum").contains("NOK"));
	}
}
