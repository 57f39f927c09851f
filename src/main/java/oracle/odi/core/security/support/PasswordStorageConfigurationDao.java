package oracle.odi.core.security.support;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.odi.core.security.PasswordStorageConfiguration;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Reads and writes the password storage configuration of a master repository, kept in its
 * SNP_LOC_REP row: IND_CSF is 1 when the passwords are in the credential store of an application
 * server (CSF_SERVER, CSF_HOST, CSF_PORT, CSF_USER, and CSF_PASS encrypted with the master
 * cipher), 0 or null when they are stored in the repository.
 */
public class PasswordStorageConfigurationDao
{
    private final JdbcTemplate mJdbcTemplate;

    public PasswordStorageConfigurationDao(DataSource pMasterDataSource)
    {
        mJdbcTemplate = new JdbcTemplate(pMasterDataSource);
    }

    public PasswordStorageConfiguration getPasswordStorageConfiguration()
    {
        // queryForObject needs exactly one row; no row or several rows throw
        // IncorrectResultSizeDataAccessException.
        return mJdbcTemplate.queryForObject(
            "select IND_CSF, CSF_SERVER, CSF_HOST, CSF_PORT, CSF_USER, CSF_PASS from SNP_LOC_REP",
            new RowMapper<PasswordStorageConfiguration>()
            {
                @Override
                public PasswordStorageConfiguration mapRow(ResultSet pRs, int pRowNum) throws SQLException
                {
                    // getInt returns 0 for SQL null, so null, 0 and any value other than 1 all
                    // mean internal storage.
                    if (pRs.getInt("IND_CSF") != 1)
                    {
                        return new PasswordStorageConfiguration.InternalPasswordStorageConfiguration();
                    }
                    // A null CSF_SERVER or CSF_PORT is read as 0.
                    return new PasswordStorageConfiguration.CsfPasswordStorageConfiguration(pRs.getInt("CSF_SERVER"),
                        pRs.getString("CSF_HOST"), pRs.getInt("CSF_PORT"), pRs.getString("CSF_USER"),
                        pRs.getString("CSF_PASS"), null);
                }
            });
    }

    public void setPasswordStorageConfiguration(PasswordStorageConfiguration pConfiguration)
    {
        if (pConfiguration.isInternal())
        {
            // All CSF columns are cleared, so a later read finds no leftover server settings. The
            // update has no where clause and applies to every row.
            mJdbcTemplate.update("update SNP_LOC_REP set IND_CSF = 0, CSF_SERVER = null, CSF_HOST = null, "
                + "CSF_PORT = null, CSF_USER = null, CSF_PASS = null");
            return;
        }
        PasswordStorageConfiguration.CsfPasswordStorageConfiguration conf =
            (PasswordStorageConfiguration.CsfPasswordStorageConfiguration)pConfiguration;
        mJdbcTemplate.update("update SNP_LOC_REP set IND_CSF = 1, CSF_SERVER = ?, CSF_HOST = ?, CSF_PORT = ?, "
            + "CSF_USER = ?, CSF_PASS = ?", conf.getServer(), conf.getHost(), conf.getPort(), conf.getUsername(),
            conf.getPassword());
    }
}
