/*
 * Implements the internal side of PasswordAccesor against one password column of the master
 * repository table. Writes encrypt each password with the master cipher from CipherFactory and run
 * as a JDBC batch, with one UPDATE per id. Reads scan the table and decrypt each password into a
 * map from id to clear password. Deletes blank the column through the same kind of batch, and the
 * rows themselves stay in place.
 */
package oracle.odi.core.security.support.csf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.core.security.cryptography.CipherFactory;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * <p/>
 * Category: OracleDI Core
 */
public class StoredInMasterPasswordAccesor extends PasswordAccesor
{
    /**
     * Holds the encrypted password text; a null column value means no password.
     */
    private String mPassColumn;

    /**
     * @param pCsfPrefix The prefix to use in the CSF entries
     * @param pTable The password table
     * @param pIdColumn The column name containing the object (dataserver,
     *        context, etc) internal identifier
     * @param pPassColumn The column name containing the password
     */
    public StoredInMasterPasswordAccesor(JdbcTemplate pMasterJdbcTemplate, String pCsfPrefix, String pTable,
                                         String pIdColumn, String pPassColumn)
    {
        super(pMasterJdbcTemplate, pCsfPrefix, pTable, pIdColumn);
        mPassColumn = pPassColumn;
    }

    @Override public void writePasswordsToInternal(final Map<Long, char[]> pIdPasswordsMap)
    {
        // The keys are copied into a list so that each batch index pI maps to a fixed id, and
        // getBatchSize matches the list size.
        final List<Long> ids = new ArrayList<Long>(pIdPasswordsMap.keySet());

        String updateSql =
            "UPDATE " + mTable +
            " SET " + mPassColumn + " = ? WHERE " + mIdColumn + "=?";

        // batchUpdate calls setValues once for each index from 0 to ids.size() - 1 and sends all
        // the updates as one batch.
        mMasterJdbcTemplate.batchUpdate(updateSql, new BatchPreparedStatementSetter()
        {
            @Override public int getBatchSize()
            {
                return ids.size();
            }

            @Override public void setValues(PreparedStatement pPs, int pI) throws SQLException
            {
                Connection conn = null;
                try
                {
                    Long id = ids.get(pI);
                    char[] pwd = pIdPasswordsMap.get(id);
                    // a missing password is written as null
                    String password = null;
                    if (pwd != null)
                    {
                        // A separate connection is opened only to obtain the cipher, once per
                        // non-null password, and is closed in the finally block.
                        conn = mMasterJdbcTemplate.getDataSource().getConnection();
                        password = new String(CipherFactory.getOdiCipherWithoutOdiInstance(conn, true).encryptPassword(pwd));
                    }
                    pPs.setString(1, password);
                    pPs.setLong(2, id);

                }
                catch (Exception e)
                {
                    // Any failure in lookup or encryption is wrapped in a SecurityException, which
                    // stops the batch.
                    throw new SecurityException(e);
                }
                finally
                {
                    if (conn != null)
                    {
                        conn.close();
                    }
                }
            }
        });
    }

    @Override public Map<Long, char[]> readPasswordsFromInternal()
    {
        final Map<Long, char[]> idPasswordMap = new LinkedHashMap<Long, char[]>();

        String readSql = "select " + mIdColumn + ", " + mPassColumn +
                         " from " + mTable;

        // Uses the same SNP_CONNECT exclusion as listIds, so the internal and CSF sides cover the
        // same ids.
        if(mTable.equalsIgnoreCase("SNP_CONNECT"))
       {
            readSql = "select " + mIdColumn + ", " + mPassColumn +
               " from " + mTable + " where CON_NAME NOT IN ('Security Connection', 'MEMORY_ENGINE', 'TORRORIX_MEMORY_ENGINE', 'FILE_GENERIC')";
       }


        mMasterJdbcTemplate.query(readSql, new RowCallbackHandler()
        {
            public void processRow(ResultSet pRs) throws SQLException
            {
                Connection conn = null;
                try
                {
                    String pwd = pRs.getString(2);
                    char[] password = null;

                    // A null column gives a null password entry rather than skipping the row, so
                    // every selected row appears in the map.
                    if (pwd != null)
                    {
                        conn = mMasterJdbcTemplate.getDataSource().getConnection();
                        password =
                            CipherFactory.getOdiCipherWithoutOdiInstance(conn, true).decryptPassword(pRs.getString(2).toCharArray());

                    }

                    // If an id appears in more than one row, the later row overwrites the value,
                    // while the key keeps the position of its first insertion.
                    idPasswordMap.put(pRs.getLong(1), password);
                }
                catch (Exception e)
                {
                    throw new SecurityException(e);
                }
                finally
                {
                    if (conn != null)
                    {
                        conn.close();
                    }
                }
            }
        });

        return idPasswordMap;
    }

    /**
     * Only the map's keys are used; each listed id gets its password column set to null.
     */
    @Override public void deletePasswordsFromInternal(final Map<Long, char[]> pIdPasswordsMap)
    {
        final List<Long> ids = new ArrayList<Long>(pIdPasswordsMap.keySet());

        String updateSql = "update " + mTable +
                           " set " + mPassColumn + " = ? WHERE " +
                           mIdColumn + " = ?";

        mMasterJdbcTemplate.batchUpdate(updateSql, new BatchPreparedStatementSetter()
        {
            @Override public int getBatchSize()
            {
                return ids.size();
            }

            @Override public void setValues(PreparedStatement pPs, int pI) throws SQLException
            {
                Long id = ids.get(pI);
                pPs.setString(1, null);
                pPs.setLong(2, id);
            }
        });
    }
}
