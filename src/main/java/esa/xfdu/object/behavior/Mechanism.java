package esa.xfdu.object.behavior;

import esa.xfdu.XfduNode;

import java.io.File;

/**
 * XFDU BehaviorObject Mechanism: a reference to the code that
 * carries out a behavior.
 *
 */
public interface Mechanism extends XfduNode {

	/**
	 * Returns reference href value.
	 * @return reference's href value
	 */
	public String getLink();

	/**
	 * Updates reference file path value
	 * @param home new file path
	 */
	public void updateFilePath(File home);
}
