package esa.xfdu.object.metadata;

import esa.xfdu.XfduNode;

/**
 * Interface defining objects that can be included into metadata wrap
 */
public interface MetadataWrappedObject extends XfduNode
{

}
