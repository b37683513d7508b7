/*
 * Checks validation through the --validate option, through validate() with the default schema or
 * an explicit schema path, and through the validating constructor. One sample manifest is valid.
 * Two edited copies, one with an unknown element and one with a dataObject lacking its ID, must
 * fail in each of these ways.
 */
package esa.xfdu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XfduValidateTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void validManifestsPassAndInvalidOnesFail() throws Exception {
		File manifest = Packages.sample(folder.getRoot(), "");
		assertTrue(Packages.run("-f", manifest.getPath(), "--validate").contains("The input package is valid."));
		// The true flag validates while loading. For the invalid copies below, the same
		// constructor is expected to throw IllegalArgumentException.
		Xfdu xfdu = new Xfdu(manifest.getPath(), true);
		assertTrue(xfdu.save(true));
		// getSchemaLocation gives a URL. It is turned into a file path so validate can be called
		// with an explicit schema.
		assertTrue(xfdu.validate(new File(new URL(xfdu.getSchemaLocation()).toURI()).getPath()));

		String text = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
		for (String bad : new String[] {
				text.replace("<dataObjectSection>", "<dataObjectSection><unknown/>"),
				text.replace("<dataObject ID=\"dataB\"", "<dataObject") }) {
			// Each bad variant overwrites the manifest in place. Both are made from the original
			// text, so each carries only one fault.
			Packages.write(manifest, bad.getBytes(StandardCharsets.UTF_8));
			assertTrue(Packages.run("-f", manifest.getPath(), "--validate").contains("The input package is not valid."));
			assertFalse(new Xfdu(manifest.getPath()).validate());
			try {
				new Xfdu(manifest.getPath(), true);
				fail("An invalid package was accepted.");
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
