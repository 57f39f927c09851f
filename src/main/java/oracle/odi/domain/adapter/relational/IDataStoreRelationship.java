package oracle.odi.domain.adapter.relational;

import java.util.Collection;

import oracle.odi.domain.adapter.AdapterException;

/**
 * Represents a Relationship.
 * This Relationship concept is defined by the user in the 2 following ways:
 * 1) A simple reference with Primary and Foreign Keys
 * 2) A complex reference defining joins manually
 */
public interface IDataStoreRelationship
{
    // Return the SqlExpression for a complex reference
    String getComplexSqlExpression();
        
    // Returns the name of the reference
    String getName();
    
    /**
     * Represents the type of the relationship
     */
    public enum RelationshipType 
    {
        /**
         * A simple reference is built from primary and foreign key columns.
         */
        SIMPLE_REFERENCE,
        /**
         * A complex reference uses getComplexSqlExpression, so its column relationships may have a
         * null foreign key column.
         */
        COMPLEX_REFERENCE
    }
    
    /**
     * Get the type of this relationship
     */
    RelationshipType getType();
    
    // Get the foreign data store
    public IDataStore getForeignDataStore () throws AdapterException;

    // Get the primary data store. 
    // Warning! May return unresolved DataStore (name-based DataStore). 
    public IDataStore getPrimaryDataStore () throws AdapterException;
    /**
     * Alias of the primary datastore, which may be unresolved and name-based.
     */
    public String getPrimaryDataStoreAlias ();
    
    /**
     * Return true if relationship is active
     */  
    boolean isActive ();
    
    /**
     * Return true if is flow check enabled
     */  
    boolean isFlowCheckEnabled ();
    
    /**
     * Return static check
     */  
    boolean isStaticCheckEnabled ();
    
    /**
     * Return the map columnRelationship collection
     */  
    Collection<IColumnRelationship> getColumnRelationships () throws AdapterException;
    
    /**
     * Name parts that stay usable even when getPrimaryDataStore returns an unresolved datastore.
     */
    public String getPrimaryDataStoreName();
    public String getPrimaryDataStoreCatalogName();
    public String getPrimaryDataStoreSchemaName();
    
    /**
     * Returns the (complex) object id as a string
     * @return
     */
    String getGlobalId(); 
    
    /**
     * Underlying repository object, exposed without a type.
     */
    Object getNativeModelObject () throws AdapterException;
    
}
