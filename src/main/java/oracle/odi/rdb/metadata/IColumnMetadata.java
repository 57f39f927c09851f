package oracle.odi.rdb.metadata;

/**
 * ColumnMetadata is an extension of <code>IXmlEntityMetadata</code>.           <br/>
 * <br/>
 * This class qualifies Column with additional attributes. These attributes are: <br/>
 * <ul>
 *      <li> the column type defined in the database by the user.  </li>
 *      <li> the column length defined in the database.            </li>
 *      <li> the column type scale defined in the database.        </li>
 * </ul>
 * <br/>
 * It provides getters to take the above mentioned attributes as parameter and 
 * return corresponding value.
 * 
 */
public interface IColumnMetadata extends IXmlEntityMetadata {
    
    /**
     * Gets the column type defined in the database by the user.  
     * @return the column type
     */
    public SQLType2JDBCTypeMap.SQLType2JDBCType getDBColumnDataType ();
    
    /**
     *  Gets the column length defined in the database.            
     * @return the length of the column type defined in the database.
     */
    public int getColumnLength ();
    
    /**
     *  Gets the scale defined in the database.            
     * @return the scale of the colum type defined in the database.
     */
    public int getColumnScale ();
}
