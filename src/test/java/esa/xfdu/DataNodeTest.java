/*
 * Writes a small package by hand, two empty schemas, an annotation document with a header and two
 * blocks, and an index whose blocks pair a dateAndTime with a byte offset, then reads the
 * annotation data object through AbstractDataObject. The test checks the root node, a node by
 * position and by name, every node of a name, and an offset looked up in the index.
 */
package esa.xfdu;

import static org.junit.Assert.assertEquals;

import esa.xfdu.object.data.AbstractDataObject;

import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataNodeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		return Packages.write(new File(folder.getRoot(), name), text.getBytes("UTF-8"));
	}

	@Test
	public void readsDataThroughItsRepresentationAndIndex() throws Exception {
		write("annotation.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>");
		write("index.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>");
		write("annotation.xml", "<product><header/><block>first</block><block>second</block></product>");
		write("index.xml", "<index><block><dateAndTime>10</dateAndTime><byteOffset>0</byteOffset></block>"
				+ "<block><dateAndTime>20</dateAndTime><byteOffset>100</byteOffset></block>"
				+ "<block><dateAndTime>30</dateAndTime><byteOffset>200</byteOffset></block></index>");
		File manifest = write("xfdumanifest.xml", "<xfdu:XFDU xmlns:xfdu=\"urn:ccsds:schema:xfdu:1\"><metadataSection>"
				+ "<metadataObject ID=\"annotationSchema\"><metadataReference href=\"annotation.xsd\"/></metadataObject>"
				+ "<metadataObject ID=\"indexSchema\"><metadataReference href=\"index.xsd\"/></metadataObject>"
				+ "</metadataSection><dataObjectSection>"
				+ "<dataObject ID=\"annotation\" repID=\"annotationSchema\"><byteStream><fileLocation href=\"annotation.xml\"/></byteStream></dataObject>"
				+ "<dataObject ID=\"measurementIndexData\" repID=\"indexSchema\"><byteStream><fileLocation href=\"index.xml\"/></byteStream></dataObject>"
				+ "</dataObjectSection></xfdu:XFDU>");

		AbstractDataObject annotation = (AbstractDataObject) new Xfdu(manifest.getPath()).getDataObject("annotation");

		assertEquals("product", annotation.getDataNode().getName());
		// Position 2 gives the first block, not the header, so positions count from 1 among the
		// children of product: header is 1, the two blocks are 2 and 3.
		DrbNode first = annotation.getDataNode(2);
		assertEquals("block", first.getName());
		assertEquals("first", first.getValue().toString());
		assertEquals(first, annotation.getDataNode("block"));
		// The plural lookup returns both blocks in document order, so item 1 is the second one.
		DrbSequence blocks = annotation.getDataNode2("block");
		assertEquals(2, blocks.getLength());
		assertEquals("second", blocks.getItem(1).getValue().toString());
		// Key 15 lies between the entries 10 (offset 0) and 20 (offset 100) and yields 100; key 35
		// lies past the last entry, 30, so no block matches and -1 comes back.
		assertEquals(100, annotation.getIndexedDataNodeOffset("15"));
		assertEquals(-1, annotation.getIndexedDataNodeOffset("35"));
	}
}
