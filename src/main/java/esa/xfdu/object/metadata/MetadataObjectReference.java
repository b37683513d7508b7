package esa.xfdu.object.metadata;

/**
 * Pairs a metadata object with one of the four role codes below. Both are checked in the
 * constructor, and the role has no public setter, so it cannot change after construction.
 */
public class MetadataObjectReference
{

    private int role;

    /**
     * Descriptive information on the source or original metadata object included or pointed to by an XFDU
     * instance
     */
    public static final int DESCRIPTIVE_INFORMATION = 0;

    /**
     * Representation information that defines the structure and other characteristics of the product
     */
    public static final int REPRESENTATION_INFORMATION = 1;

    /**
     * Preservation Description Information(PDI or as a collection, PDI Package) for the product being
     * referenced
     */
    public static final int PRESERVATION_DESCRIPTION_INFORMATION = 2;

    /** Other type of metadata object */
    public static final int OTHER_INFORMATION = 3;

    public MetadataObject object;

    public MetadataObjectReference(int role, MetadataObject obj)
    {
        // First check that metadata object is not null
        if(obj == null)
        {
            throw new NullPointerException("Null metadata object");
        }
        // Check that role is valid
        if(role < DESCRIPTIVE_INFORMATION || role > OTHER_INFORMATION)
        {
            // Accepted roles are 0 to 3, the values of DESCRIPTIVE_INFORMATION through
            // OTHER_INFORMATION. A new role constant needs this bound widened.
            throw new IllegalArgumentException("Invalid role: " + role);
        }

        this.setRole(role);
        this.object = obj;
    }

    public int getRole()
    {
        return role;
    }

    private void setRole(int _role)
    {
        this.role = _role;
    }

    public MetadataObject getObject()
    {
        return this.object;
    }

}
