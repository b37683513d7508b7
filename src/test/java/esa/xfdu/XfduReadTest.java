/*
 * Reads the sample package and checks each header, map, metadata, data and behavior value against
 * what Packages.sample wrote. It also checks that a folder, a zip holding only the manifest, and a
 * parsed node all give the same package, and that a file that is not an XFDU manifest or is
 * missing gives an empty one. The command-line tests check the dump text, that -f and --filename
 * behave the same, exit codes with the usage text, and running the tool from a shallow class
 * folder.
 */
package esa.xfdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import esa.xfdu.header.PackageHeader;
import esa.xfdu.map.ContentUnit;
import esa.xfdu.object.data.DataObject;
import esa.xfdu.object.metadata.MetadataObject;

import fr.gael.drb.DrbFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XfduReadTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsEveryPartOfAManifest() throws Exception {
		Xfdu xfdu = new Xfdu(Packages.sample(folder.getRoot(), "").getPath());

		assertEquals("pkg1", xfdu.getIdentifier());
		assertEquals("obj1", xfdu.getObjectIdentifier());
		assertEquals("Sample", xfdu.getTextInfo());
		assertEquals("1.0", xfdu.getVersion());

		PackageHeader header = xfdu.getPackageHeader();
		assertEquals("hdr", header.getID());
		assertEquals("1.0", header.getVolumeInfo().getSpecificationVersion());
		assertEquals("seq", header.getVolumeInfo().getSequenceInformation().getValue());
		assertEquals(2, header.getVolumeInfo().getSequenceInformation().getSequenceSize().intValue());
		assertTrue(header.getEnvironmentInfo().get(0).getXmlData().get(0).getAny().contains("platform"));
		assertTrue(header.getEnvironmentInfo().get(0).getExtension().getAny().contains("ext"));

		assertEquals("map", xfdu.getInformationPackageMap().getID());
		ContentUnit unit = xfdu.getContentUnit("cu1");
		assertEquals("product", unit.getType());
		assertEquals("Top", unit.getTextInfo());
		assertEquals("1", unit.getOrder());
		assertEquals("dmd1", unit.getDmdID());
		assertEquals("pdi1", unit.getPdiID());
		assertEquals("rep1", unit.getRepID());
		assertEquals("any1", unit.getAnyMdID());
		// A pointer in the map resolves to the same object that getDataObject returns by ID.
		assertEquals(xfdu.getDataObject("dataA"), unit.getDataObjects().iterator().next());
		ContentUnit child = unit.getChildren().iterator().next();
		assertEquals("cu2", child.getIdentifier());
		assertEquals(xfdu.getDataObject("dataB"), child.getDataObjects().iterator().next());

		MetadataObject reference = xfdu.getMetadataObject("dmd1");
		assertEquals("DESCRIPTION", reference.getClassification());
		assertEquals("DMD", reference.getCategory());
		assertEquals("meta.xml", reference.getMetadataReference().getReference().getHref());
		assertEquals("ISO", reference.getMetadataReference().getVocabularyName());
		assertEquals("dataA", reference.getDataObject().iterator().next().getIdentifier());
		MetadataObject wrap = xfdu.getMetadataObject("pdi1");
		assertTrue(wrap.getMetadataWrap().iterator().next().getData().contains("<event>created</event>"));

		DataObject data = xfdu.getDataObject("dataA");
		assertEquals(1001, data.getSize());
		assertEquals("MD5", data.getByteStream().getChecksumType());
		assertEquals(Packages.md5(new File(folder.getRoot(), "data/a.bin")), data.getByteStream().getChecksum(false));
		assertEquals("data/a.bin", data.getByteStream().getFileLocations2().iterator().next().getReference().getHref());

		// The sample has one behavior object, beh1, whose ant mechanism link is build.xml.
		assertEquals("build.xml", xfdu.getBehaviorObjects().iterator().next().getMechanism().getLink());
	}

	@Test
	public void opensAFolderAZipAndANode() throws Exception {
		File manifest = Packages.sample(folder.getRoot(), "");
		File zip = new File(folder.getRoot(), "pkg.zip");
		ZipOutputStream output = new ZipOutputStream(new FileOutputStream(zip));
		output.putNextEntry(new ZipEntry("xfdumanifest.xml"));
		output.write(Files.readAllBytes(manifest.toPath()));
		// The zip holds only the manifest and none of the data files, so the checks below cover
		// what reading the manifest alone gives.
		output.close();

		for (Xfdu xfdu : new Xfdu[] {
				new Xfdu(folder.getRoot().getPath()),
				new Xfdu(zip.getPath()),
				new Xfdu(DrbFactory.openURI(manifest.getPath()), manifest.getPath()) }) {
			assertEquals("pkg1", xfdu.getIdentifier());
			assertEquals("cu1", xfdu.getContentUnits().iterator().next().getIdentifier());
			// Counts come from the sample: dmd1 and pdi1 as metadata, dataA and dataB as data, and
			// beh1 as behavior.
			assertEquals(2, xfdu.getMetadataObjects().size());
			assertEquals(2, xfdu.getDataObjects().size());
			assertEquals(1, xfdu.getBehaviorObjects().size());
		}
	}

	@Test
	public void anythingElseGivesAnEmptyPackage() throws Exception {
		// An XFDU element that is not the root does not count as a manifest. Like a missing file,
		// it gives a package with no ID and empty collections instead of an exception.
		File other = Packages.write(folder.newFile("other.xml"), "<a><XFDU/></a>".getBytes());
		for (String name : new String[] { other.getPath(), new File(folder.getRoot(), "missing.xml").getPath() }) {
			Xfdu xfdu = new Xfdu(name);
			assertNull(xfdu.getIdentifier());
			assertTrue(xfdu.getContentUnits().isEmpty());
			assertTrue(xfdu.getDataObjects().isEmpty());
		}
	}

	@Test
	public void dumpPrintsTheCategoryAndPointedObjects() throws Exception {
		String manifest = Packages.sample(folder.getRoot(), "").getPath();
		String output = Packages.run("-f", manifest);
		// The execution date differs between the two runs, so its line is blanked before the
		// outputs are compared.
		String date = "Execution date: .*";
		assertEquals(output.replaceAll(date, ""), Packages.run("--filename", manifest).replaceAll(date, ""));

		assertTrue(output.contains("XFDU Package: \"pkg1\""));
		assertTrue(output.contains("Category: \"DMD\""));
		assertTrue(output.contains("Other Category: \"oc\""));
		assertTrue(output.contains("Data Object Pointer: \"dataB\""));
		assertTrue(output.contains("Hyperlink Reference: \"data/b.bin\""));
	}

	@Test
	public void runsFromAFolderFewerThanSixLevelsDeep() throws Exception {
		File root = folder.getRoot();
		// A copy of Xfdu.class goes into the temp root under its package folders, and the root
		// comes first on the class path. The main class is therefore loaded from this shallow
		// folder, while every other class still comes from the normal class path.
		Packages.write(new File(root, "esa/xfdu/Xfdu.class"), Xfdu.class.getResourceAsStream("Xfdu.class").readAllBytes());
		File manifest = Packages.sample(folder.newFolder("pkg"), "");
		String classpath = root.getPath() + File.pathSeparator + System.getProperty("java.class.path");
		// The child JVM starts in the temp root and must still dump the package it is given.
		assertTrue(Packages.java(root, "-cp", classpath, "esa.xfdu.Xfdu", "-f", manifest.getPath()).contains("Content Unit: \"cu1\""));
	}

	@Test
	public void argumentErrorsExitWithTheUsage() throws Exception {
		for (String[] args : new String[][] { {}, { "-f", "a.xml", "-f", "b.xml" }, { "-f" },
				{ "--filename", "a.xml", "-f", "b.xml" }, { "-f", "a.xml", "--filename" }, { "-help" } }) {
			List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
					"-cp", System.getProperty("java.class.path"), "esa.xfdu.Xfdu"));
			command.addAll(Arrays.asList(args));
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes());
			// -help has to exit with 0 and every error with 1, and all of them must print the
			// usage text.
			assertEquals(Arrays.asList(args).contains("-help") ? 0 : 1, process.waitFor());
			assertTrue(output.contains("Usage:"));
		}
	}
}
