package oracle.odi.generation;

/**
 * Represents metadata about the differences between the repository
 * and the structure of a database / data store as per the physical schema.
 * Multiple DDLDiff objects actually come
 * under a given DDLDifferences object.
 */
public abstract class DDLDiff {

	/**
	 * Tells whether the object was added, removed or changed when the repository is compared with
	 * the data store.
	 */
	public enum DiffType {
		NEW, DROPPED, MODIFIED
	}

	/**
	 * The kind of database object a single difference applies to; for example, a modified column
	 * reports COLUMN.
	 */
	public enum ObjectType {
		TABLE, COLUMN, PRIMARY_KEY, ALTERNATE_KEY, NON_UNIQUE_INDEX, FOREIGN_KEY, CHECK_CONSTRAINT, TABLE_COMMENT, COLUMN_COMMENT
	}

	protected DDLDiff() {
	}

	/**
	 * Tells whether this object should be generated or not.
	 * 
	 * @return boolean value.
	 */
	abstract public boolean isToGenerate();
	

	/**
	 * Sets the <code>isToGenerate</code> value.
	 * 
	 * @param pIsToGenerate
	 *            Set to true if the data object is to be generated.
	 */
	abstract public void setToGenerate(boolean pIsToGenerate);

	/**
	 * Returns the name of the table for which this difference has been
	 * detected.
	 * 
	 * @return table name.
	 */
	abstract public String getTableName();

	/**
	 * Returns the type of the DDLDiff. A
	 * DDLDiff represent NEW, DROPPED or MODIFIED OBjects
	 * 
	 * @return The type as defined in the {@code DiffType} enumeration.
	 */
	abstract public DiffType getDiffType();
	
	/**
	 * returns the exact object name.
	 * For a column, returns the Column name
	 * @return object name
	 */
	abstract public String getObjectName();

	/**
	 * returns the object type.
	 * For a modified column, returns COLUMN
	 * @return object type
	 */
	abstract public ObjectType getObjectType();
}
