/*
 * Checks whether ODI interfaces are invalid, with an interface counted as invalid only if it has
 * issues above WARNING severity. getOdiInstance lazily creates one static OdiInstance from the
 * master connection fields and work repository name, and authenticates the configured user on the
 * calling thread. isInvalid11Interface loads an interface inside a new rollback-only transaction
 * and collects its current issues. main checks the comma-separated ids given as its first
 * argument, or, with no arguments, every I_POP id read from SNP_POP in the work repository.
 */
package oracle.odi.setup.util;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.Iterator;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.Authentication;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.setup.JdbcProperties;

/*
 * This utility is used for validating interfaces in ODI 11
 */
public class Validate11Interface {

  //master rep password req!
  String masterRepositoryJdbcUrl = "jdbc:oracle:thin:@<host:port:sid>";
  /**
   * Read only by the field initializer below and, through it, by getOdiInstance.
   */
  String masterRepositoryJdbcDriver = "oracle.jdbc.OracleDriver";
  String masterRepositoryJdbcUser = "<master user name>";
  String masterRepositoryJdbcPassword = "<master user password>";

  /**
   * Field initializers run in textual order, so this must stay below the four strings it reads.
   * Moved above them, it would receive nulls.
   */
  JdbcProperties mMasterRepositoryJdbcProperties =
    new JdbcProperties(masterRepositoryJdbcUrl, masterRepositoryJdbcDriver,
                       masterRepositoryJdbcUser, masterRepositoryJdbcPassword);

  String mWorkRepoName = "<work repository name>";

  //work user name and password req!
  String odiUserName = "<repository user name>";
  String odiUserPassword = "<repository user password>";

  /**
   * Static, so it is shared by every Validate11Interface. The settings of whichever object calls
   * getOdiInstance first decide the connection.
   */
  static OdiInstance mOdiInstance = null;

  /**
   * The master entry uses fresh PoolingAttributes, and the String password is converted to the
   * char array MasterRepositoryDbInfo takes.
   */
  protected OdiInstanceConfig createOdiInstanceConfig(JdbcProperties masterDBJdbcProperties,
                                                      String workRepositoryName) {
    MasterRepositoryDbInfo masterInfo =
      new MasterRepositoryDbInfo(masterDBJdbcProperties.getUrl(),
                                 masterDBJdbcProperties.getDriver(),
                                 masterDBJdbcProperties.getUsername(),
                                 masterDBJdbcProperties.getPassword().toCharArray(),
                                 new PoolingAttributes());
    WorkRepositoryDbInfo workInfo = null;
    workInfo = new WorkRepositoryDbInfo(workRepositoryName, new PoolingAttributes());
    return new OdiInstanceConfig(masterInfo, workInfo);
  }


  /**
   * The instance is created once. Thread authentication is set only on the thread that makes the
   * first call, and later calls return the cached instance without re-authenticating.
   */
  public OdiInstance getOdiInstance() {
    if (mOdiInstance == null) {
      mOdiInstance =
          OdiInstance.createInstance(createOdiInstanceConfig(mMasterRepositoryJdbcProperties,
                                                             mWorkRepoName));
      try {
        Authentication auth =
          mOdiInstance.getSecurityManager().createAuthentication(odiUserName,
                                                                 odiUserPassword.toCharArray());

        mOdiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);

      } catch (RuntimeException e) {
        System.out.println("Error while creating authentication for ODI instance.");
        mOdiInstance.close();
        throw e;
      }
    }
    return mOdiInstance;
  }

  /**
   * If no entity has that id, clazz.cast(null) returns null, which the caller treats as "not
   * found".
   */
  @SuppressWarnings("unchecked")
  protected static <T> T findOdiEntityById(OdiInstance odiInstance, Class<T> clazz,
                                           Long id) {
    IOdiEntity entity =
      odiInstance.getTransactionalEntityManager().findById(clazz,
                                                           id);
    return clazz.cast(entity);
  }


  /**
   * Returns true only when the callback returns a non-null issue collection, which happens only
   * when at least one ERROR-or-higher issue remains. A missing interface, a shortcut, no remaining
   * issues or any exception all yield false.
   */
  public static boolean isInvalid11Interface(final OdiInstance odiInstance,
                                             final Long interfaceId) {
    Object issues = null;

    // REQUIRES_NEW runs each check in its own transaction, even when called from testAll's outer
    // transaction.
    issues =
        new TransactionTemplate(odiInstance.getTransactionManager(), new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW)).execute(new ITransactionCallback() {

      @SuppressWarnings("unchecked")
      public Object doInTransaction(ITransactionStatus pStatus) {
        // Marked rollback-only up front, so nothing the helper changes while computing issues is
        // committed.
        pStatus.setRollbackOnly();
        try {
          OdiInterface intf =
            findOdiEntityById(odiInstance, OdiInterface.class, interfaceId);
          if (intf == null) {
            System.out.println("==== Interface (" + interfaceId +
              ") not found.");
            return null;
          }

          // Shortcuts are not validated and are reported as valid.
          if (intf.isShortcut()) {
            // intf is a shortcut
            return null;
          }

          InteractiveInterfaceHelperWithActions helper =
            new InteractiveInterfaceHelperWithActions(intf, odiInstance,
                                                      odiInstance.getTransactionalEntityManager());
          Collection<IInterfaceIssue> issues =
            helper.getCurrentIssues(intf);

          // Remove info and warning from validation issues
          Iterator<IInterfaceIssue> iter = issues.iterator();
          while (iter.hasNext()) {
            IInterfaceIssue issue = iter.next();
            if (issue.getSeverity() == IInterfaceIssue.Severity.INFORMATION ||
                issue.getSeverity() == IInterfaceIssue.Severity.WARNING) {
              iter.remove();
            }
          }

          // An interface with only warnings or information ends up empty here and is reported
          // valid.
          if (issues == null || issues.size() <= 0) {
            return null;
          }
          return issues;
        } catch (Exception e) {
          // Any failure during loading or validation is swallowed and counts as valid.
          return null; // to indicate the interface is ok to skip
        }
      }

    });

    if (issues != null) {
      return true;
    } else {
      return false;
    }
  }


  /**
   * Prints one Valid or Invalid line per id, using the shared instance.
   */
  public void testEach(long infid) {
    boolean isInvalid = isInvalid11Interface(getOdiInstance(), infid);
    if (isInvalid) {
      System.out.println("Interface id: " + infid + " Status: Invalid");
    } else {
      System.out.println("Interface id: " + infid + " Status: Valid");
    }
  }

  public void testAll() {
    System.out.println("== Validate all interfaces ==");
    // The outer transaction uses the default definition. Each testEach call inside it opens its
    // own separate transaction.
    new TransactionTemplate(getOdiInstance().getTransactionManager()).execute(new ITransactionCallback() {
      public Object doInTransaction(ITransactionStatus pStatus) {
        DwgObjectTemplate template =
          new DwgObjectTemplate(getOdiInstance());
        // The template passes the callback the live master and work repository connections. The
        // query uses only the work one.
        Object mobj =
          template.execute(new IWorkRepositoryDwgObjectCallback() {
          public Object doAction(DwgSecurityManager pSecurityToken,
                                 DwgConnectConnection pMasterRepository,
                                 DwgConnectConnection pWorkRepository) throws SQLWorkReposException,
                                                                              SQLMasterReposException {
            try {
              // Every I_POP value in SNP_POP is treated as an interface id and checked in turn.
              String popSql = "SELECT I_POP FROM SNP_POP";
              SnpsQuery query = new SnpsQuery();
              query.setDbConnection(pWorkRepository.getConnectConnection());
              query.setSqlTxt(popSql);

              try {

                // Each id is checked while the result set is still open. The query is closed in
                // the finally block even if a check throws.
                ResultSet rs = query.executeQuery();
                while (rs.next()) {
                  testEach(rs.getLong(1));
                }
              } finally {
                query.close();
              }
              return null;
            } catch (Exception e) {
              // A failure stops the remaining ids. It is printed, and the method still returns
              // normally.
              e.printStackTrace();
              return null;
            }
          }
        });
        return mobj;
      }
    });
  }

  /**
   * A null array is ignored. Long.parseLong throws NumberFormatException for blank or non-numeric
   * parts such as " 13" from "12, 13", which ends the loop with that exception.
   */
  public void testList(String[] ids) {
    if (ids == null) {
      return;
    }
    for (int i = 0; i < ids.length; i++) {
      testEach(Long.parseLong(ids[i]));
    }
  }

  /**
   * Only the first argument is read. "-h" prints usage, "101,102" checks those two ids, and no
   * argument checks all of SNP_POP.
   */
  public static void main(String[] args) {
    Validate11Interface vi = new Validate11Interface();
    if (args.length > 0) {
      if ("-h".equals(args[0])) {
        System.out.println("Usage: Validate11Interface [<id1>,<id2>]");
      } else {
        String[] ids = args[0].split(",");
        vi.testList(ids);
      }
    } else {
      vi.testAll();
    }

  }
}
