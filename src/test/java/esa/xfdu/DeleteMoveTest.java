/*
 * Checks that a package can be deleted and moved as a whole with Xfdu.delete and moveTo, both with
 * the data files included and with the manifest alone.
 */
package esa.xfdu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeleteMoveTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void deletesAndMovesAPackageWithItsFiles() throws Exception {
		File dir = folder.newFolder("pkg");
		// With true the manifest, both data files and build.xml go, yet meta.xml remains, so some
		// files of the sample package are left out of the deletion.
		new Xfdu(Packages.sample(dir, "").getPath()).delete(true);
		for (String name : new String[] { "xfdumanifest.xml", "data/a.bin", "data/b.bin", "build.xml" })
			assertFalse(name, new File(dir, name).exists());
		assertTrue(new File(dir, "meta.xml").exists());

		File source = folder.newFolder("source");
		File destination = folder.newFolder("destination");
		assertTrue(new Xfdu(Packages.sample(source, "").getPath()).moveTo(destination.getPath(), true));
		for (String name : new String[] { "xfdumanifest.xml", "data/a.bin", "data/b.bin" }) {
			assertTrue(name, new File(destination, name).exists());
			assertFalse(name, new File(source, name).exists());
		}
		File manifest = new File(destination, "xfdumanifest.xml");
		assertTrue(new Xfdu(manifest.getPath()).verifyChecksum());

		File alone = folder.newFolder("alone");
		Xfdu moved = new Xfdu(manifest.getPath());
		// Without the flag only the manifest is moved; the data files stay in destination, which
		// the last check confirms after delete.
		assertTrue(moved.moveTo(alone.getPath()));
		assertTrue(new File(alone, "xfdumanifest.xml").exists());
		moved.save();
		// Once the moved package is saved, the manifest at its previous place no longer exists.
		assertFalse(manifest.exists());
		assertTrue(moved.delete());
		assertTrue(new File(destination, "data/a.bin").exists());
	}
}
