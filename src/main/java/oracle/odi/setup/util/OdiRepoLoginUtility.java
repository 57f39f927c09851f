/*
 * Appends one login entry to an ODI login XML file. The file is taken from
 * <ide.user.dir>/oracledi/snps_login_work_12.xml when that system property is set, otherwise from
 * loginFilePath in the repo.props file. Existing SnpLogin entries are parsed into a sorted vector.
 * A new entry takes the next index and the master URL, driver, supervisor, DBA user and work
 * repository name from the properties. The whole list, old entries plus the new one, is then
 * rewritten to the same file.
 */
package oracle.odi.setup.util;

import com.torrorix.dwg.dbobj.SnpLogin;
import com.torrorix.dwg.xml.DwgXmlObjectParser;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.security.InternalSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.tools.core.SnpsSortedVector;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.xml.SnpsXmlObjectParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;
import java.util.Properties;

public class OdiRepoLoginUtility {


  public OdiRepoLoginUtility() {
    super();
  }

  public static void main(String[] args) {

    try {

      // Name of the system property checked to pick the login file location.
      String JDEV_USER_DIR_KEY = "ide.user.dir";

      Properties prop = new Properties();
      prop.load(new FileInputStream(System.getProperty("repo.props")));

      String loginDataFile;
      // The system property takes precedence over the properties file. For example,
      // ide.user.dir=/home/u/jdev gives /home/u/jdev/oracledi/snps_login_work_12.xml.
      if (System.getProperty(JDEV_USER_DIR_KEY) != null) {
        loginDataFile =
            System.getProperty(JDEV_USER_DIR_KEY) + "/oracledi/snps_login_work_12.xml";
      } else {
        loginDataFile = prop.getProperty("loginFilePath");
      }
      String masterRepositoryJdbcUrl =
        prop.getProperty("sMasterDBUrl");
      String masterRepositoryJdbcDriver =
        prop.getProperty("sMasterDBDriver");
      String odiSupervisorUser =
        prop.getProperty("odiSupervisorUser");
      String odiSupervisorPassword =
        prop.getProperty("odiSupervisorPassword");
      String workRepositoryName =
        prop.getProperty("sWorkRepositoryName");

      String dbaUserName =
        prop.getProperty("dbaUserName");
      // A missing dbaPassord key throws NullPointerException here. The catch below only prints it,
      // and the file is left untouched.
      char[] dbaPassord =
        prop.getProperty("dbaPassord").toCharArray();
      String odiLoginName =
        prop.getProperty("odiLoginName");


      System.out.println(" 1 loginFilePath :        " + loginDataFile);
      System.out.println(" 2 odiLoginName  :        " + odiLoginName);
      // One security manager is shared by the parser, the prototype login and the new entry.
      DwgSecurityManager mSecurityToken =
        new InternalSecurityManager();
      SnpsSortedVector<SnpLogin> mLoginLst =
        new SnpsSortedVector<SnpLogin>(new SnpLogin(mSecurityToken));
      DwgXmlObjectParser resParser = new DwgXmlObjectParser(mSecurityToken);
      // The schema and the class-name filter are set before parsing, so getObjectList holds only
      // SnpLogin objects. Without the filter, the List<SnpLogin> would not be reliable.
      resParser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_SNPS_LOGIN);
      // The login file must already exist and parse. Otherwise the exception is caught in main and
      // nothing is written.
      URL refurl = (new File(loginDataFile)).toURI().toURL();
      resParser.addClassNameFilter(SnpLogin.class.getName());
      resParser.parseXmlFile(refurl);

      List<SnpLogin> loginLst = resParser.getObjectList();

      for (SnpLogin login : loginLst) {
        mLoginLst.add(login);
      }

      SnpLogin newLogin = new SnpLogin(mSecurityToken);
      long indexILogin = 0;
      // The new index is one more than the ILogin of the last element after sorting. An empty list
      // gives 0, and a last index of 4 gives 5.
      mLoginLst.sort();
      if (mLoginLst.size() > 0) {
        indexILogin =
            mLoginLst.elementAt(mLoginLst.size() - 1).getILogin().getLongValue() +
            1;
      }

      newLogin.setILogin(new DbInt(indexILogin));
      newLogin.setLoginName(odiLoginName);
      // The encoding is computed up to twice, and a null result is stored as the empty string.
      newLogin.setLoginDbpass((SnpsStringTools.snpsEncode_backward_support(dbaPassord,
                                                                           null) ==
                               null) ? "" :
                              SnpsStringTools.snpsEncode_backward_support(dbaPassord,
                                                                          null));
      newLogin.setLoginPass((SnpsStringTools.snpsEncode_backward_support(odiSupervisorPassword.toCharArray(),
                                                                         null) ==
                             null) ? "" :
                            SnpsStringTools.snpsEncode_backward_support(odiSupervisorPassword.toCharArray(),
                                                                        null));
      newLogin.setLoginDbdriver((masterRepositoryJdbcDriver));
      newLogin.setLoginDburl((masterRepositoryJdbcUrl));
      newLogin.setLoginUser((odiSupervisorUser));
      newLogin.setLoginDbuser((dbaUserName));
      newLogin.setLoginDef("1");
      newLogin.setLoginWorkRepository(workRepositoryName);
      newLogin.setLoginType("1");

      // The new entry is appended after sorting, so it is written last.
      mLoginLst.addElement(newLogin);


      // All entries are written back, so existing logins survive only because they were parsed
      // into mLoginLst first.
      saveLoginsIntoXmlFile(loginDataFile, mLoginLst);

    } catch (Exception e) {
      e.printStackTrace();
    }


  }


  /**
   * Opening with append set to false truncates the file before anything is written. The file
   * receives a UTF-8 XML header and a SnpsLogin root element wrapping each login's own toXml
   * output in list order. The finally block closes the writer even when a write fails.
   */
  private static void saveLoginsIntoXmlFile(final String loginDataFile,
                                            final SnpsSortedVector<SnpLogin> mLoginLst) throws IOException {
    final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    final String XML_LOGIN_TAG = "SnpsLogin";
    BufferedWriter bwriter =
      new BufferedWriter(new OutputStreamWriter(
                           (new FileOutputStream(loginDataFile,/*append*/
                                                 false)), "UTF-8"));
    try {
      bwriter.write(XML_HEADER + "\n");
      bwriter.write("<" + XML_LOGIN_TAG + ">" + "\n");
      for (int i = 0; i < mLoginLst.size(); i++) {
        bwriter.write(mLoginLst.elementAt(i).toXml());
      }
      bwriter.write("</" + XML_LOGIN_TAG + ">" + "\n");
    } finally {
      bwriter.close();
    }
  }
}
