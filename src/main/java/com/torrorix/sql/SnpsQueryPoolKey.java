package com.torrorix.sql;

import com.torrorix.core.StringTools;

/**
 * This class specifies all the parameters that will be needed in order to get
 * a SnpsQuery.
 *
 */
public class SnpsQueryPoolKey {

    /**
     * These fields make up the key's equality and hash, so changing one through a setter while the
     * key sits in a hash map makes it unreachable there.
     */
    SnpsConnection DbConnection;
    String SqlText;
    String ThreadName;

    /**
     * Construct a new instance of SnpsQueryPoolKey
     *
     * @param pDbConnection the SnpsConnection when the query is executed
     * @param pSqlText the SQL statement
     * @param pThreadName the name of the thread
     *
     */
    public SnpsQueryPoolKey(
        SnpsConnection pDbConnection,
        String pSqlText,
        String pThreadName) {
        super();
        this.DbConnection = pDbConnection;
        this.SqlText = pSqlText;
        this.ThreadName=pThreadName;
    }

    /**
     * True if the two SnpsQueryPool keys are equal
     *
     * @param pObject the SnpsQueryPool key to be compared to the current one
     *
     * @return true if the two SnpsQueryPool keys are equal
     *
     */
    @Override
    public boolean equals(Object pObject) {
        if (pObject instanceof SnpsQueryPoolKey) {
            SnpsQueryPoolKey other = (SnpsQueryPoolKey) pObject;
			
            // DbConnection must be non-null here and in hashCode, or both throw
            // NullPointerException.
            if (!getDbConnection().equals(other.getDbConnection())) {
                return false;
            } else if (
                !StringTools.replaceNVL(getSqlText()).equals(
                    StringTools.replaceNVL(other.getSqlText()))) {
                return false;
            } 
			else if (
                !StringTools.replaceNVL(getThreadName()).equals(
                    StringTools.replaceNVL(other.getThreadName()))) {
                return false;
		    } else {
                return true;
            }
            
        } else {
            return false;
        } 
    }

    /**
     * Gets the value of the DbConnection property (the SnpsConnection when 
     * the query is executed).
     *
     * @return the value of the DbConnection property
     *
     */
    public SnpsConnection getDbConnection() {
        return DbConnection;
    }

    /**
     * Gets the value of the SqlText property (the SQL statement).
     *
     * @return the value of the SqlText property
     *
     */
    public String getSqlText() {
        return SqlText;
    }

    /**
     *  Gets a hash code
     *
     * @return A hash code
     *
     */
    @Override
    public int hashCode() {
        // The hash is the sum of the three parts, matching the three fields equals compares.
        return getDbConnection().hashCode()
            + StringTools.replaceNVL(getSqlText()).hashCode()
			+ StringTools.replaceNVL(getThreadName()).hashCode();
    }

    /**
     * Sets the value of the DbConnection property (the SnpsConnection when
     * the query is executed).
     *
     * @param newDbConnection the new value of the DbConnection property
     *
     */
    public void setDbConnection(SnpsConnection newDbConnection) {
        DbConnection = newDbConnection;
    }

    /**
     * Sets the value of the SqlText property (the SQL statement).
     *
     * @param newSqlText the new value of the SqlText property
     *
     */
    public void setSqlText(String newSqlText) {
        SqlText = newSqlText;
    }

    @Override
    public String toString() {
        // The thread name is left out, so two unequal keys can print the same.
        return DbConnection+SqlText;
    }
	/**
	 * @return the name of the thread
	 */
	public String getThreadName() {
		return ThreadName;
	}

	/**
	 * @param pThreadName the new name of the thread
	 */
	public void setThreadName(String pThreadName) {
		ThreadName = pThreadName;
	}

}
