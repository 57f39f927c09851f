package oracle.odi.core.security;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.cryptography.CryptoUtil;
import oracle.odi.core.security.cryptography.IOdiCipher;

/**
 * Part of the password reset solution: updates the stored password of a repository user
 * directly in the master repository.
 */
public abstract class UpdateUserPassword
{
    /**
     * This method will update table snp_user for update password of specified user.
     * @throws Exception if the user does not exist or the update fails.
     */
    public static void doUpdate(String url, String driverClass, String repos_db_schema, char[] repos_db_pwd,
        String username_to_be_updated, char[] user_new_password) throws Exception
    {
        // The repository schema login is used only to reach the master repository; it is not the
        // user whose password changes.
        OdiInstanceConfig config = createInstanceConfig(url, driverClass, repos_db_schema, repos_db_pwd);
        OdiInstance instance = OdiInstance.createInstance(config);
        DataSource masterDS = instance.getMasterRepository().getDataSource();
        Connection conn = masterDS.getConnection();
        // Auto-commit is off so the password update is applied by the explicit commit below.
        conn.setAutoCommit(false);

        // Checking that user id specified by arguments exist
        String sql = "select wuser_name from snp_user where wuser_name = ?";
        // The lookup is parameterised, so the user name is never spliced into the SQL text.
        PreparedStatement stmt = conn.prepareStatement(sql);
        stmt.setString(1, username_to_be_updated);
        ResultSet rset = stmt.executeQuery();

        // Any number of matching rows counts as existing; with duplicate names the update below
        // changes every one of them.
        boolean existinguser = false;
        while (rset.next())
        {
            existinguser = true;
        }

        // The message is a resource key, not user text; callers are expected to translate it.
        if (!existinguser) throw new Exception("UpdatePwdTool.userNotExist");

        // generate hashed password
        IOdiCipher encoder = CipherFactory.getOdiCipherWithoutOdiInstance(conn, true);
        // Only the hash is stored, never the clear password; the same cipher settings the
        // repository uses are obtained from this connection.
        char[] hash = CryptoUtil.hashPassword(user_new_password, encoder);
        // generate update statement
        sql = "update snp_user set pass = ?" + " where wuser_name = ?";
        stmt = conn.prepareStatement(sql);
        // The hash is written as a string, so the pass column holds its character form.
        stmt.setString(1, new String(hash));
        stmt.setString(2, username_to_be_updated);
        stmt.execute();
        // Commit must come before close; closing first could discard the uncommitted update
        // depending on the driver.
        conn.commit();
        conn.close();
    }

    /**
     * Builds an instance configuration for the master repository from the given connection parameters.
     * 
     * @return the instance configuration.
     * @throws Exception if the configuration cannot be built.
     */
    private static OdiInstanceConfig createInstanceConfig(String db_url, String db_driver, String db_user,
        char[] db_pwd) throws Exception
    {
        // Timeout of 30 is passed to the instance config; the pool has a minimum of 0 and a
        // maximum of Integer.MAX_VALUE, so it grows on demand.
        int timeout = 30;
        int cacheSize = 0;
        PoolingAttributes pa = new PoolingAttributes(0, Integer.MAX_VALUE, 0, 120, cacheSize);

        // construct masterInfo
        MasterRepositoryDbInfo master = new MasterRepositoryDbInfo(db_url, db_driver, db_user, db_pwd, pa);

        // now we can construct instance config object
        return new OdiInstanceConfig(master, null, timeout);
    }
}
