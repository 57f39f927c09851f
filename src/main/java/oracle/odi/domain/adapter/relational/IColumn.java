package oracle.odi.domain.adapter.relational;

import oracle.odi.domain.adapter.IModelObjectWithLocation;
import oracle.odi.domain.adapter.topology.IDataType;

/**
 * Defines a column.
 */
public interface IColumn extends IModelObjectWithLocation
{
	
	/**
	 * Returns the column's heading
	 * @return
     */
    String getHeading();
        
    /**
     * Returns parent table.
     * @return
     */
    IDataStore getTable();
        
    /**
     * Returns datatype object.
     * @return
     */
    IDataType getDataType();
      
    /**
     * Returns scale.
     * @return
     */
    Integer getScale();             
    
    /**
     * Returns raw scale
     * @return
     */
    Integer getRawScale();
    
    /**
     * Returns length.
     * @return
     */
    Integer getLength();
    
    /**
     * Returns raw length
     * @return
     */
    Integer getRawLength();
    
    /**
     * Returns the column's DDL datatype
     * @return
     */
    String getDdlDataType();

    /**
     * Indicates if the column is mandatory.
     * @return
     */
    boolean isMandatory();
    
    /**
     * Returns position.
     * @return
     */
    int getPosition();
    
    /**
     * Returns file field descriptor
     * @return
     */
    IFileFieldDescriptor getFileFieldDescriptor();
    
    /**
     * Indicates whether this column is virtual.
     * @return boolean
     */
    boolean isVirtual();   

    /**
     * Indicates whether this column is used by a partitioning technical specification for its datastore.
     * @return boolean
     */
    boolean isUsedForPartitioning();

    /**
     * Indicates whether this column has its static control enabled.
     * @return boolean
     */
    boolean isStaticCheckEnabled();
    
    /**
     * Indicates whether this column has its flow control enabled.
     * @return boolean
     */
    boolean isFlowCheckEnabled();
    
    /**
     * Returns the source column associated with this column (only for columns inserted in mappings)
     * in the case that we have a mapping attribute to virtual device
     * @return
     */
    IColumn getSourceColumn();    
    
    /**
     * Returns the data format for this column
     * Supported formats for Date: 
     * "JDBC Standard" or "" : uses default JDBC format
     * "CYYMMDD" : import from or export to system IBM i 
     * "MM_dd_yy"
     * "MM_dd_yyyy"
     * "dd_MM_yy"
     * "dd_MM_yyyy"
     * "MM_yy"
     * "MM_yyyy"
     * "yyMM"
     * "yyyyMM"
     */
    String getDataFormat();
    
    /**
     * Set the data format for this column
     * Supported formats for Date: 
     * "JDBC Standard" or "" : uses default JDBC format
     * "CYYMMDD" : import from or export to system IBM i 
     * "MM_dd_yy"
     * "MM_dd_yyyy"
     * "dd_MM_yy"
     * "dd_MM_yyyy"
     * "MM_yy"
     * "MM_yyyy"
     * "yyMM"
     * "yyyyMM"
     * @param format
     */
    void setDataFormat(String format);
}
