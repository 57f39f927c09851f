/*
 * Runs command-line tools through their main methods, then checks what they wrote. The login test
 * seeds a login XML file with one entry and runs the login utility twice, each time with a
 * properties file naming a new login. It then parses the file back to check the ids, the names in
 * order and the exact field lines. The agent tests run odiConfigAgent with positional arguments on
 * a fixture master and read the agent back through the API finder or by counting rows. The last
 * test inserts a scheduler row by JDBC, runs oesConfigProviderUrl and reads back the provider URL.
 */
package oracle.odi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrorix.dwg.dbobj.SnpLogin;
import com.torrorix.dwg.xml.DwgXmlObjectParser;
import com.torrorix.security.InternalSecurityManager;
import com.torrorix.tools.xml.SnpsXmlObjectParser;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.regex.Pattern;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.finder.IOdiPhysicalAgentFinder;
import oracle.odi.setup.TestRepositories;
import oracle.odi.setup.util.OdiRepoLoginUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Command-line tools run as a user runs them: the login file utility and a plain-JDBC config tool.
 */
public class CommandLineToolsTest {

  /**
   * JUnit creates a new temporary folder for each test and deletes it afterwards.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * One field line with name, type and value. It is used both to write the seed file and to search
   * the utility's output, so those checks depend on the utility writing the same tabs, quotes and
   * newline.
   */
  private static final String FIELD = "\t<Field name=\"%s\" type=\"%s\">%s</Field>\n";

  @Test
  public void loginUtilityAddsALoginWithItsOwnIdRunAfterRun() throws Exception {
    // a login file as odiConfigLoginName writes it
    File logins = tmp.newFile("snps_login_work_12.xml");
    FileWriter w = new FileWriter(logins);
    // The seed login has id 0, and its FirstIUser and LastDate are written as bare null rather
    // than inside CDATA.
    w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SnpsLogin>\n<Object class=\"com.torrorix.dwg.dbobj.SnpLogin\">\n"
        + String.format(FIELD, "ILogin", "com.torrorix.sql.DbInt", "<![CDATA[0]]>")
        + String.format(FIELD, "LoginName", "java.lang.String", "<![CDATA[FIRST]]>")
        + String.format(FIELD, "LoginType", "java.lang.String", "<![CDATA[1]]>")
        + String.format(FIELD, "LoginWorkRepository", "java.lang.String", "<![CDATA[WORKREP]]>")
        + String.format(FIELD, "FirstIUser", "com.torrorix.sql.DbInt", "null")
        + String.format(FIELD, "LastDate", "java.sql.Timestamp", "null")
        + "</Object>\n</SnpsLogin>\n");
    w.close();
    // The utility finds its settings through the repo.props system property. The previous value is
    // restored in the finally block so later tests see it unchanged.
    File props = tmp.newFile("repo.properties");
    String oldProps = System.getProperty("repo.props");
    System.setProperty("repo.props", props.getPath());
    try {
      // Each pass rewrites the properties with a new login name and runs the utility again, so the
      // file goes from one login to three.
      for (String name : new String[] { "SECOND", "THIRD" }) {
        w = new FileWriter(props);
        // Backslashes become slashes because a backslash is an escape character in a properties
        // file, which would break a Windows path.
        w.write("loginFilePath=" + logins.getPath().replace('\\', '/') + "\nsMasterDBUrl=jdbc:hsqldb:mem:m\n"
            + "sMasterDBDriver=org.hsqldb.jdbc.JDBCDriver\nodiSupervisorUser=SUPERVISOR\nodiSupervisorPassword=pw\n"
            + "sWorkRepositoryName=WORKREP\ndbaUserName=SA\ndbaPassord=\nodiLoginName=" + name + "\n");
        w.close();
        OdiRepoLoginUtility.main(new String[0]);
      }
    } finally {
      if (oldProps == null) System.clearProperty("repo.props"); else System.setProperty("repo.props", oldProps);
    }
    // Reads the file back with the object parser, keeping only login objects.
    DwgXmlObjectParser<SnpLogin> parser = new DwgXmlObjectParser<SnpLogin>(new InternalSecurityManager());
    parser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_SNPS_LOGIN);
    parser.addClassNameFilter(SnpLogin.class.getName());
    parser.parseXmlFile(logins.toURI().toURL());
    List<SnpLogin> read = parser.getObjectList();
    assertEquals(3, read.size());
    String[] names = { "FIRST", "SECOND", "THIRD" };
    for (int i = 0; i < 3; i++) {
      // Ids follow the order of the entries: 0 for the seed, then 1 and 2 for the two runs, each
      // taking the next id.
      assertEquals(i, read.get(i).getILogin().getLongValue());
      assertTrue(read.get(i).toString(), read.get(i).toString().contains("LoginName:" + names[i] + "\n"));
    }
    // each login carries the fields odiConfigLoginName writes: the first keeps its nulls, every one has its type
    String xml = new String(Files.readAllBytes(logins.toPath()), "UTF-8");
    // No null may be written as a CDATA value.
    assertFalse(xml, xml.contains("<![CDATA[null]]>"));
    // With limit -1, trailing empty parts are kept, so the part count minus one is the number of
    // matches. A count of 3 means every login has a LoginType line of type 1.
    assertEquals(xml, 3, xml.split(Pattern.quote(String.format(FIELD, "LoginType", "java.lang.String", "<![CDATA[1]]>")), -1).length - 1);
    assertTrue(xml, xml.contains(String.format(FIELD, "FirstIUser", "com.torrorix.sql.DbInt", "null")));
  }

  /** An agent that odiConfigAgent writes by plain JDBC is read back through the API's finder. */
  @Test
  public void agentWrittenByTheConfigToolIsReadThroughTheFinder() throws Exception {
    TestRepositories repositories = TestRepositories.create("configagent");
    // Arguments are user, password and master URL, then the agent's current name, host, port,
    // application and protocol, and last the name it is to have. Here that name equals the current
    // one.
    odiConfigAgent.main(new String[] { "SA", "", repositories.getMasterInfo().getJdbcUrl(), "AG1", "host1", "21030",
        "oraclediagent", "HTTP", "AG1" });
    OdiInstance instance = repositories.open();
    try {
      OdiPhysicalAgent agent = ((IOdiPhysicalAgentFinder) instance.getTransactionalEntityManager()
          .getFinder(OdiPhysicalAgent.class)).findByName("AG1");
      assertEquals("host1", agent.getHostName());
      assertEquals(21030, agent.getHostPort());
    } finally {
      instance.close();
    }
  }

  /** Running a rename again, once the old name is gone, updates the renamed agent instead of adding one. */
  @Test
  public void renamingAnAgentTwiceLeavesOneAgentWithTheNewName() throws Exception {
    String url = TestRepositories.create("renameagent").getMasterInfo().getJdbcUrl();
    odiConfigAgent.main(new String[] { "SA", "", url, "AG1", "host1", "21030", "oraclediagent", "HTTP", "AG1" });
    // The first pass renames AG1 to AG2. The second finds no AG1, so it must update AG2 instead of
    // inserting another row.
    for (int run = 0; run < 2; run++) {
      odiConfigAgent.main(new String[] { "SA", "", url, "AG1", "h2", "21031", "oraclediagent", "HTTPS", "AG2" });
    }
    Connection c = DriverManager.getConnection(url, "SA", "");
    try {
      // Counting rows by name with plain SQL catches a duplicate that a finder returning one agent
      // would not show.
      ResultSet rs = c.createStatement().executeQuery("select count(*) from SNP_AGENT where AGENT_NAME = 'AG2'");
      assertTrue(rs.next());
      assertEquals(1, rs.getInt(1));
    } finally {
      c.close();
    }
  }

  @Test
  public void providerUrlToolUpdatesTheSchedulerRowThroughTheRepositoryDriver() throws Exception {
    String url = TestRepositories.create("oesurl").getMasterInfo().getJdbcUrl();
    Connection c = DriverManager.getConnection(url, "SA", "");
    try {
      // The row name is mixed case while the tool is given ESSONE, so the test expects the tool to
      // match the name regardless of case.
      PreparedStatement insert = c.prepareStatement("insert into SNP_ESS (I_ESS, ESS_NAME, PROVIDER_URL) values (?, ?, ?)");
      insert.setInt(1, 1);
      insert.setString(2, "EssOne");
      insert.setString(3, "t3://old:7001");
      insert.executeUpdate();
      oesConfigProviderUrl.main(new String[] { "SA", "", url, "t3://new:8001", "ESSONE" });
      ResultSet rs = c.createStatement().executeQuery("select PROVIDER_URL from SNP_ESS where I_ESS = 1");
      assertTrue(rs.next());
      assertEquals("t3://new:8001", rs.getString(1));
    } finally {
      c.close();
    }
  }
}
