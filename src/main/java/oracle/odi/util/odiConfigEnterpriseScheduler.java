/*
 * Command-line tool that sets the provider URL, and optionally the asynchronous JNDI name, of a
 * named enterprise scheduler row in SNP_ESS. main takes the repository login from arguments or a
 * prompt and connects first. performUtility then checks that the name exists and runs one or two
 * updates on the shared connection before committing and closing it.
 */
package oracle.odi.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class odiConfigEnterpriseScheduler extends odiConfigUtilities{
  String providerUrl;
  String enterpriseSchedulerName;
  String jndiName = null;

  /**
   * ESS_NAME is compared in upper case on both sides, so "myEss" and "MYESS" match the same row.
   * The same rule applies in the two statements below.
   */
  static final String providerUrlSqlStmt = "UPDATE SNP_ESS " +
              "set PROVIDER_URL = ? " +
              " WHERE upper(ESS_NAME) = upper(?)" ;

  static final String jndiNameSqlStmt = "UPDATE SNP_ESS " +
              "set  ASYNC_JNDI_NAME = ? " +
              "WHERE upper(ESS_NAME) = upper(?)" ;

  static final String existStmt = "select count(*) from SNP_ESS where upper(ESS_NAME) = upper(?)";
  static final String dbInputMessage ="Please Input  Repos DB Password:";

  public static void main (String args[]) {
    odiConfigEnterpriseScheduler config = new odiConfigEnterpriseScheduler();
    if (config.validateArguments(args)) {
      // With 6 arguments the repository password is the second argument. With 5 it is removed from
      // the list and prompted for after the other values are stored.
      if (args.length == 6) {
          config.doConnect(args[0], args[1], args[2]); 
          config.providerUrl=args[3];
          config.enterpriseSchedulerName=args[4];
          config.jndiName=args[5];
       } else {  
           config.providerUrl = args[2];
           config.enterpriseSchedulerName = args[3];
           config.jndiName = args[4];          
           char[] masterRepDbPassword = config.getPassword(dbInputMessage);           
           config.doConnect(args[0], new String(masterRepDbPassword), args[1]);
       }
      if( config.getConnection() != null ) {
        config.performUtility();
      }
    } else {
      throw new RuntimeException("Invalid number of arguments...should be 5 or 6.\n"+ 
                                 " If the # of argument is 5 they should be in this order: <reposDbUsername> <reposConnectionString> <providerUrl> <enterpriseSchedulerName> <jndiName>, then you will be prompted for <reposDbPassword>\n"+ 
                                 " If the # of argument is 6 they should be in this order: <reposDbUsername> <reposDbPassword> <reposConnectionString> <providerUrl> <enterpriseSchedulerName> <jndiName> \n");
    }

  }

  public boolean validateArguments(String[] args) {
    return (args.length == 5 || args.length == 6) ;
  }

  @Override
  public void performUtility() {
    PreparedStatement est;
    int cnt;

    try {
        est = getConnection().prepareStatement(existStmt);
        est.setString(1, enterpriseSchedulerName);
        ResultSet rset = est.executeQuery();
        // A count(*) query always returns one row, so the result of next() is not checked.
        rset.next();
        cnt = rset.getInt(1);
        if(cnt == 0) {
            throw new RuntimeException("Enterprise scheduler " + enterpriseSchedulerName + " does not exist.");
        }
        est.close();
        setQueryString(providerUrlSqlStmt);

        stmt = getConnection().prepareStatement(getQueryString());
        stmt.setString(1, providerUrl);
        stmt.setString(2, enterpriseSchedulerName);
        stmt.execute();
        stmt.close();

        // The JNDI update is skipped when jndiName is null. main sets it from the arguments in
        // both branches.
        if(jndiName != null) {
            setQueryString(jndiNameSqlStmt);
            stmt = getConnection().prepareStatement(getQueryString());
            stmt.setString(1, jndiName);
            stmt.setString(2, enterpriseSchedulerName);
            stmt.execute();
            stmt.close();
        }

        commitAndCloseConnection();
    } catch (SQLException e) {
      // Only the message text of the SQLException is kept in the new exception. The
      // existence-check RuntimeException is not caught here and propagates unchanged.
      throw new  RuntimeException(e.getMessage());
    }
  }

}
