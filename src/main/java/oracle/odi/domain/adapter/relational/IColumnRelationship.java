package oracle.odi.domain.adapter.relational;

/**
 * Represents a Column Relationship
 * A ColumnRelationship is seen as a junction object and enables
 * to build the relationship with the same 'columns':
 * primaryKeyColumn -> foreignKeyColumn
 */
public interface IColumnRelationship  
{   
    /**
     * Get the primary Key column 
     * @return
     */
    public IColumn getPrimaryKeyColumn();
    
    /**
     * Get the foreign Key column, NULL is possible because it can be a complex Sql Expression
     * 
     * @return IColumn
     */
    public IColumn getForeignKeyColumn();
    
    /**
     * Get the relationship that contains this column relationship
     * @return IDataStoreRelationship
     */
    public IDataStoreRelationship getParentRelationship();
    
}
