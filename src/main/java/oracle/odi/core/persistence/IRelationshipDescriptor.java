package oracle.odi.core.persistence;

/**
 * Interface for describing properties whose values represent a relationship between Odi domain objects.  For example, a
 * getter/setter pair defines a property within the context of a class and, therefore, represents a relationship
 * between the source class and the Class associated with the return type of the getter.
 * 
 */
public interface IRelationshipDescriptor
{

    /**
     * Returns the Class of the source object in the relationship
     * 
     * @return the source Class of the relationship
     */
    Class getSourceClass();

    /**
     * Returns the Class of the target object in the relationship.
     * 
     * @return the target Class of the relationship
     */
    Class getTargetClass();

    /**
     * Returns the source object instance for this relationship.
     * 
     * @return the source object instance for this relationship
     */
    Object getSourceObject();

    /**
     * Returns the property name on the source class whose value is of the target class
     * 
     * @return the property name on the source class whose value is of the target class
     */
    String getPropertyName();

    /**
     * Returns true if the target is owned by the source in the context of the relationship.
     * 
     * @return true if the target of this relationship is owned by source
     */
    boolean isTargetOwnedBySource();
}
