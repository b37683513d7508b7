/*
 * Implemented by XFDU parts that can turn themselves into DRB node trees.
 */
package esa.xfdu;

import fr.gael.drb.DrbNode;

/**
 * XFDU Segment.
 */
public interface XfduNode {
	
	public DrbNode toNode();

}
