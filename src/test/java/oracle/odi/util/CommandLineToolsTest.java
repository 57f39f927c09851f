package oracle.odi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrorix.dwg.dbobj.SnpLogin;
import com.torrorix.dwg.xml.DwgXmlObjectParser;
import com.torrorix.security.InternalSecurityManager;
import com.torrorix.tools.xml.SnpsXmlObjectParser;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import oracle.odi.setup.TestRepositories;
import oracle.odi.setup.util.OdiRepoLoginUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Command-line tools run as a user runs them: the login file utility and a plain-JDBC config tool.
 */
public class CommandLineToolsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static final String FIELD = "\t<Field name=\"%s\" type=\"%s\">%s</Field>\n";

  @Test
  public void loginUtilityAddsALoginWithItsOwnIdRunAfterRun() throws Exception {
    // a login file as odiConfigLoginName writes it
    File logins = tmp.newFile("snps_login_work_12.xml");
    FileWriter w = new FileWriter(logins);
    w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SnpsLogin>\n<Object class=\"com.torrorix.dwg.dbobj.SnpLogin\">\n"
        + String.format(FIELD, "ILogin", "com.torrorix.sql.DbInt", "<![CDATA[0]]>")
        + String.format(FIELD, "LoginName", "java.lang.String", "<![CDATA[FIRST]]>")
        + String.format(FIELD, "LoginType", "java.lang.String", "<![CDATA[1]]>")
        + String.format(FIELD, "LoginWorkRepository", "java.lang.String", "<![CDATA[WORKREP]]>")
        + String.format(FIELD, "FirstIUser", "com.torrorix.sql.DbInt", "null")
        + String.format(FIELD, "LastDate", "java.sql.Timestamp", "null")
        + "</Object>\n</SnpsLogin>\n");
    w.close();
    File props = tmp.newFile("repo.properties");
    String oldProps = System.getProperty("repo.props");
    System.setProperty("repo.props", props.getPath());
    try {
      for (String name : new String[] { "SECOND", "THIRD" }) {
        w = new FileWriter(props);
        w.write("loginFilePath=" + logins.getPath().replace('\\', '/') + "\nsMasterDBUrl=jdbc:hsqldb:mem:m\n"
            + "sMasterDBDriver=org.hsqldb.jdbc.JDBCDriver\nodiSupervisorUser=SUPERVISOR\nodiSupervisorPassword=pw\n"
            + "sWorkRepositoryName=WORKREP\ndbaUserName=SA\ndbaPassord=\nodiLoginName=" + name + "\n");
        w.close();
        OdiRepoLoginUtility.main(new String[0]);
      }
    } finally {
      if (oldProps == null) System.clearProperty("repo.props"); else System.setProperty("repo.props", oldProps);
    }
    DwgXmlObjectParser<SnpLogin> parser = new DwgXmlObjectParser<SnpLogin>(new InternalSecurityManager());
    parser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_SNPS_LOGIN);
    parser.addClassNameFilter(SnpLogin.class.getName());
    parser.parseXmlFile(logins.toURI().toURL());
    List<SnpLogin> read = parser.getObjectList();
    assertEquals(3, read.size());
    String[] names = { "FIRST", "SECOND", "THIRD" };
    for (int i = 0; i < 3; i++) {
      assertEquals(i, read.get(i).getILogin().getLongValue());
      assertTrue(read.get(i).toString(), read.get(i).toString().contains("LoginName:" + names[i] + "\n"));
    }
  }

  @Test
  public void providerUrlToolUpdatesTheSchedulerRowThroughTheRepositoryDriver() throws Exception {
    String url = TestRepositories.create("oesurl").getMasterInfo().getJdbcUrl();
    Connection c = DriverManager.getConnection(url, "SA", "");
    try {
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
