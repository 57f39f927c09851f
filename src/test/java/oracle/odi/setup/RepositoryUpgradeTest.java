/*
 * Tests the repository upgrade service on HSQLDB fixtures built by TestRepositories. An older
 * version is simulated by rewriting REP_VERSION over plain JDBC in the master's SNP_LOC_REP and
 * the work repository's SNP_LOC_REPW. The upgrade is then run from the master's connection
 * properties, and both tables must read the current version afterwards. The work repository's URL
 * is looked up in the master's connection tables, since the fixture keeps only the master's info.
 * A second test upgrades an untouched master and expects the report to say it was already up to
 * date.
 */
package oracle.odi.setup;

import static org.junit.Assert.assertEquals;

import com.torrorix.repository.manager.RepositoryVersions;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;

import org.junit.Test;

/**
 * Upgrades a master and a work repository set back to an older version through the upgrade service as the
 * upgrade samples do: both are at the current version afterwards and an instance opens and logs in on them. A
 * master repository already current is reported as such and not upgraded.
 */
public class RepositoryUpgradeTest {

    @Test
    public void upgradeOlderRepositories() throws Exception {
        TestRepositories repositories = TestRepositories.create("upgrade");
        MasterRepositoryDbInfo master = repositories.getMasterInfo();
        String workUrl = workUrl(master);
        // Only the version column is changed; the tables themselves are left as created.
        setVersion(master.getJdbcUrl(), "SNP_LOC_REP", RepositoryVersions.V05_02_02_08);
        setVersion(workUrl, "SNP_LOC_REPW", RepositoryVersions.V05_02_02_08);

        RepositoryUpgradeReport report = new RepositoryUpgradeReport();
        // The report's text is used as the message of the version assertions below, so a failure
        // shows what the upgrade did.
        new RepositoryUpgradeServiceImpl().upgradeRepositories(new JdbcProperties(master.getJdbcUrl(),
                TestRepositories.DRIVER, "SA", new char[0]), report, false, false);

        assertEquals(report.toString(), RepositoryVersions.CURRENT, version(master.getJdbcUrl(), "SNP_LOC_REP"));
        assertEquals(report.toString(), RepositoryVersions.CURRENT, version(workUrl, "SNP_LOC_REPW"));
        // Opening through the fixture also logs in as the supervisor, so this checks that the
        // upgraded repositories still accept the login and find WORKREP.
        OdiInstance instance = repositories.open();
        try {
            assertEquals("WORKREP", instance.getWorkRepository().getName());
        } finally {
            instance.close();
        }
    }

    @Test
    public void currentMasterIsNotUpgraded() throws Exception {
        TestRepositories repositories = TestRepositories.create("current");
        RepositoryUpgradeReport report = new RepositoryUpgradeReport();
        new RepositoryUpgradeServiceImpl().upgradeRepositories(new JdbcProperties(repositories.getMasterInfo()
                .getJdbcUrl(), TestRepositories.DRIVER, "SA", new char[0]), report);
        assertEquals(IRepositoryUpgradeCallback.UpgradeStatus.ALREADY_UPTODATE, report.getMasterUpgradeStatus());
    }

    /**
     * Joins connection, remote repository and text tables to get the JDBC URL stored for the work
     * repository. It reads the first row, which is the fixture's only work repository.
     */
    private static String workUrl(MasterRepositoryDbInfo pMaster) throws Exception {
        Connection connection = DriverManager.getConnection(pMaster.getJdbcUrl(), "SA", "");
        try {
            ResultSet rs = connection.createStatement().executeQuery("select T.FULL_TXT from SNP_CONNECT C, "
                    + "SNP_REM_REP R, SNP_MTXT T where C.I_CONNECT = R.I_CONNECT and T.I_TXT = C.I_TXT_JAVA_URL");
            rs.next();
            return rs.getString(1);
        } finally {
            connection.close();
        }
    }

    /**
     * Each of these tables holds one row, so the update must change exactly one.
     */
    private static void setVersion(String pUrl, String pTable, String pVersion) throws Exception {
        Connection connection = DriverManager.getConnection(pUrl, "SA", "");
        try {
            PreparedStatement update = connection.prepareStatement("update " + pTable + " set REP_VERSION = ?");
            update.setString(1, pVersion);
            assertEquals(1, update.executeUpdate());
        } finally {
            connection.close();
        }
    }

    /**
     * Returns the version from the first row of the table.
     */
    private static String version(String pUrl, String pTable) throws Exception {
        Connection connection = DriverManager.getConnection(pUrl, "SA", "");
        try {
            ResultSet rs = connection.createStatement().executeQuery("select REP_VERSION from " + pTable);
            rs.next();
            return rs.getString(1);
        } finally {
            connection.close();
        }
    }
}
