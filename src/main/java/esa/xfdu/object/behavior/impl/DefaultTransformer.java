/*
 * Implements the transformer contract as a no-op: inverse and all three transform overloads return
 * null without reading or changing their arguments, getName returns an empty name, and
 * setWorkingDirectory has no effect, so callers must null-check every result.
 */
package esa.xfdu.object.behavior.impl;

import esa.xfdu.Xfdu;
import esa.xfdu.object.behavior.Transformer;

import java.io.File;

/**
 * 
 * 	Default implementation of Transformer for NOP behavior.
 *
 */

public class DefaultTransformer implements Transformer {

    /* (non-Javadoc)
     * @see esa.xfdu.object.behavior.Transformer#inverse(esa.xfdu.Xfdu, java.lang.String)
     */
    public File [] inverse(Xfdu xfdu, String outputDirectory) {
		return null;
	} /* inverse() */
    
    public String getName() {
    	return "";
    }

    public Xfdu transform(Xfdu xfdu, String outputDirectory) {
    	
    	return null;
    }

	public Xfdu transform(File xfdu, String outputDirectory) {
		return null;
	}
	
	public Xfdu transform(File [] xfdu, String outputDirectory) {
		return null;
	}
	public void setWorkingDirectory(String workingDirectory) {
		
	}
}
