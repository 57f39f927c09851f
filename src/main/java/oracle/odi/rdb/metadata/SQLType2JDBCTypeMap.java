package oracle.odi.rdb.metadata;

import java.sql.Types;

/**
 * Utilities for mapping SQL types as indicated by the user
 * to JDBC type.
 */
public class SQLType2JDBCTypeMap {
    
    /**
     * String representing SQLType to its JDBC format.
     */
    public static enum SQLType2JDBCType {
        /**
         * Several names share a JDBC code, so reverse lookup returns the first one listed. For
         * example, Types.CLOB gives CLOB, not TEXT, and Types.VARCHAR gives VARCHAR.
         */
        BLOB("BLOB", Types.BLOB),
        CLOB("CLOB", Types.CLOB),
        NCLOB("NCLOB", Types.NCLOB),
        TEXT("TEXT", Types.CLOB),
        CHAR("CHAR", Types.CHAR),
        NCHAR("NCHAR", Types.NCHAR),
        VARCHAR("VARCHAR", Types.VARCHAR),
        VARCHAR2("VARCHAR2", Types.VARCHAR),
        NVARCHAR2("NVARCHAR2", Types.VARCHAR),
        DECIMAL("DECIMAL", Types.DECIMAL),
        DOUBLE("DOUBLE", Types.DOUBLE),
        FLOAT("FLOAT", Types.FLOAT),
        INTEGER("INTEGER", Types.INTEGER),
        NUMERIC("NUMERIC", Types.NUMERIC),
        NUMBER("NUMBER", Types.NUMERIC),
        REAL("REAL", Types.REAL),
        SMALLINT("SMALLINT", Types.SMALLINT),
        DATE("DATE", Types.DATE),
        TIME("TIME", Types.TIME),
        TIMESTAMP("TIMESTAMP", Types.TIMESTAMP);
        
        private String mSQLType;
        private int  mJDBCType;
        
        SQLType2JDBCType(final String pSQLType, final int pJDBCType) {
            mSQLType  = pSQLType;
            mJDBCType = pJDBCType;
        }
        
        /** Method gets the SQL Type
         * @return the SQL type
         */
        public String getSQLType() {
            return mSQLType;
        }
        
        /** Method gets the JDBC type
         * @return the JDBC Type
         */
        public int getJDBCType() {
            return mJDBCType;
        }
    }

    /** Means that we don't know how to map this type yet */
    public static int UNKNOWN = Integer.MIN_VALUE;

    /** Method used to get JDBC Type for a SQL Type.
     * @param pSQLType the input SQL type
     * @return the conversion JDBC Type
     */
    public static int getJDBCType(final String pSQLType) {
        for (SQLType2JDBCType map : SQLType2JDBCType.values()) {
            // The match ignores case, so varchar2 maps to Types.VARCHAR. A null argument finds no
            // match and yields UNKNOWN.
            if (map.mSQLType.equalsIgnoreCase(pSQLType)) {
                return map.mJDBCType;
            }
        }
        
        return UNKNOWN;
    }
    
    /** Method used to get SQL Type for a given JDBC Type.
     * @param pJDBCType the input JDBC type
     * @return the conversion SQL Type
     */
    public static String getSQLType(final int pJDBCType) {
        for (SQLType2JDBCType map : SQLType2JDBCType.values()) {
            if (map.mJDBCType== pJDBCType) {
                return map.mSQLType;
            }
        }
        // Returns null when no enum entry has this code, for example Types.BIGINT.
        return null;
    }

}
