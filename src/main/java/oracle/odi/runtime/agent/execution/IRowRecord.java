package oracle.odi.runtime.agent.execution;

/**
 * Row record used for row based read and write operations
 */
public interface IRowRecord<T> {

    /**
     * This method returns the value for a particular column in the row record.
     * @param pIndex The column index.
     * @return The method returns either an object or a null.
     */
    Object getDataValue(int pIndex);
    
    /**
     * This method returns the String value for a particular column in the row record.
     * @param pIndex The column index.
     * @return The method returns a string representation of the field.
     */ 
    String getDataValueAsString(int pIndex);
    
    /**
     * This method returns the value for a particular column in a row record based on the 
     * name of the field.
     * @param pColumnName Name of the column
     * @return The method returns either an object or a null.  
     */
    Object getDataValue(String pColumnName);

    /**
     * This method returns the String value for a particular column in the row record.
     * @param pColumnName Name of the column  
     * @return The method returns a string representation of the field.
     */ 
    String getDataValueAsString(String pColumnName);

    
    /**
     * Method to get the name of a column
     * @param pIndex
     * @return The method returns a string representation of the column name.
     */
    String findDataName(int pIndex);

    /**
     * This method returns the number of fields in the row.
     * @return The method returns a number representing the number of fields in the 
     * row. 
     */
    int size();

    /**
     * This method returns the row's datatype for a given field.
     * @param index
     * @return
     */
    T getDataType(int index);

}
