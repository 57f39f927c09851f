package oracle.odi.domain.adapter.property;

/**
 * An attribute set on an object instance.
 */
public interface IProperty
{
    /**
     * Gets the display name of this property.
     * @return the name of this property
     */
    String		getName			();

    /**
     * Gets the fully-qualified name of this property.
     * 
     * A node name followed by a colon followed by the name of the property
     * @return the qualified name of this property, eg "myLocation:hostname"
     */
    String		getQualifiedName			();

}
