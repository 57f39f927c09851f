/*
 * Moves per-object passwords between a master repository table and a CSF accessor. Subclasses
 * supply the internal read, write and delete against the table, while this class supplies the CSF
 * side and the id listing. Each CSF method walks a set of ids and builds one credential key per
 * id. For data servers the key comes from CsfUtils.computeDataServerCredentialKey, which needs the
 * user name and the master signature; for every other prefix the key is simply the prefix followed
 * by the id.
 */
package oracle.odi.core.security.support.csf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * <p/>
 * Category: OracleDI Core
 */
public abstract class PasswordAccesor
{
    /**
     * Selects the key scheme: when it equals CsfUtils.DATA_SERVER_CSF_PREFIX, keys are built per
     * data server; otherwise keys are this prefix plus the id.
     */
    protected String mCsfPrefix;
    protected String mTable;
    protected String mIdColumn;
    protected JdbcTemplate mMasterJdbcTemplate;



    public PasswordAccesor(JdbcTemplate pMasterJdbcTemplate, String pCsfPrefix, String pTable, String pIdColumn)
    {
        this.mCsfPrefix = pCsfPrefix;
        this.mTable = pTable;
        this.mIdColumn = pIdColumn;
        this.mMasterJdbcTemplate = pMasterJdbcTemplate;

    }

    protected List<Long> listIds()
    {
        // Table and column names are concatenated straight into the SQL, so they must be plain
        // identifiers.
        String sqlstr = "select " + mIdColumn + " from " + mTable;
        // For SNP_CONNECT, rows whose CON_NAME is in the excluded list are skipped, so no key is
        // read for them.
        if (mTable.equalsIgnoreCase("SNP_CONNECT"))
        {
                sqlstr = sqlstr = "select " + mIdColumn + " from " +
                  mTable + " where CON_NAME NOT IN ('Security Connection', 'MEMORY_ENGINE', 'TORRORIX_MEMORY_ENGINE', 'FILE_GENERIC')";
        }
        return mMasterJdbcTemplate.queryForList(sqlstr , Long.class);
    }


    protected  String getDataServerUsername(Long dsId)
    {
        // Always queries snp_connect, whatever mTable is, and is only called on the data server
        // key path; Spring's queryForObject throws unless exactly one row matches.
        return mMasterJdbcTemplate.queryForObject("SELECT USER_NAME from snp_connect where i_connect="+dsId,String.class);
    }

    abstract public void writePasswordsToInternal(final Map<Long, char[]> pIdPasswordsMap);

    abstract public Map<Long, char[]> readPasswordsFromInternal();

    abstract public void deletePasswordsFromInternal(final Map<Long, char[]> pIdPasswordsMap);

    /**
     *          Read from the backed password storage
     *
     * @return the passwords by id
     */
    public Map<Long, char[]> readPasswordsFromCsf(CsfAccessor pCsfAccessor)
    {
        // Ids come from the table, not from the CSF store, so the result has one entry per listed
        // id, in query order, holding whatever the accessor returns for that key.
        List<Long> ids = listIds();
        final Map<Long, char[]> idsPasswordsMap = new LinkedHashMap<Long, char[]>();
        String dsPrefix = null;
        for (Long id: ids)
        {
            // its a dataserver
            if (CsfUtils.DATA_SERVER_CSF_PREFIX.equals(mCsfPrefix))
            {
                // Example: id 12 with user ADMIN gives "OdiDataServer@_12_ADMIN_" followed by the
                // repository timestamp, "_" and the repository short id.
                dsPrefix = CsfUtils.computeDataServerCredentialKey(id, getDataServerUsername(id),mMasterJdbcTemplate.getDataSource());
                char[] password = pCsfAccessor.getPassword(dsPrefix);
                idsPasswordsMap.put(id, password);
            }
            else
            {
                char[] password = pCsfAccessor.getPassword(mCsfPrefix + id);
                idsPasswordsMap.put(id, password);
            }
         }
         return idsPasswordsMap;
    }

    /**
     *           Delete from the backend passwords storage
     */
    public void deletePasswordsFromCsf(CsfAccessor pCsfAccessor, final Map<Long, char[]> pUserPasswords)
    {
        // Only the map's keys are used; the password values are ignored.
        for (Long id: pUserPasswords.keySet())
        {
            if (CsfUtils.DATA_SERVER_CSF_PREFIX.equals(mCsfPrefix))
            {
                String dsPrefix = CsfUtils.computeDataServerCredentialKey(id, getDataServerUsername(id),mMasterJdbcTemplate.getDataSource());
                pCsfAccessor.deletePassword(dsPrefix);
            }
            else
            {
                pCsfAccessor.deletePassword(mCsfPrefix + id);
            }
        }
    }

    /**
     * Writes the supplied data into the CSF provided csf account
     *
     * @param pNewCsfAccessor the CSF accesor to use
     * @param pIdPasswordMap  data   <id, password>
     */
    public void writePasswordsToCsf(CsfAccessor pNewCsfAccessor,
                                    Map<Long, char[]> pIdPasswordMap)
    {
        // Null passwords in the map are passed to setPassword unchanged.
        List<Long> ids = new ArrayList<Long>(pIdPasswordMap.keySet());

        for (Long id : ids)
        {
            if (CsfUtils.DATA_SERVER_CSF_PREFIX.equals(mCsfPrefix))
            {
                String dsPrefix = CsfUtils.computeDataServerCredentialKey(id, getDataServerUsername(id),mMasterJdbcTemplate.getDataSource());
                pNewCsfAccessor.setPassword(dsPrefix, pIdPasswordMap.get(id));
            }
            else
            {
               pNewCsfAccessor.setPassword(mCsfPrefix + id, pIdPasswordMap.get(id));
            }
        }
    }

}
