package esa.xfdu.object.behavior;

import esa.xfdu.Xfdu;

import java.io.File;

/**
 * Transformation of an XFDU package to and from another form
 * (e.g. a ZIP archive).
 *
 */
public interface Transformer {

	/**
	 * Packs the given package into files of the output directory.
	 * @param xfdu package to pack.
	 * @param outputDirectory directory where the files are written.
	 * @return the written files, or null if the package cannot be packed.
	 */
	public File [] inverse(Xfdu xfdu, String outputDirectory);

	/**
	 * Returns the name of this transformation.
	 * @return the transformation name.
	 */
	public String getName();

	/**
	 * Transforms the given package into an XFDU package of the output directory.
	 */
	public Xfdu transform(Xfdu xfdu, String outputDirectory);

	/**
	 * Transforms the given file into an XFDU package of the output directory.
	 */
	public Xfdu transform(File xfdu, String outputDirectory);

	/**
	 * Transforms the given files into an XFDU package of the output directory.
	 */
	public Xfdu transform(File [] xfdu, String outputDirectory);

	/**
	 * Sets the working directory of the transformation.
	 * @param workingDirectory working directory.
	 */
	public void setWorkingDirectory(String workingDirectory);
}
