/*
 * Command-line tool that switches the external-authentication flag in SNP_LOC_REP on or off. main
 * connects to the repository, taking the password from arguments or a prompt, and stores the
 * switch text. performUtility then checks that the table has at least one row, writes the flag as
 * 1 or 0, and commits and closes the connection.
 */
package oracle.odi.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

//Note: externalAuthenticationOnOff should be ON or OFF.
public class odiConfigExternalAuthentication extends odiConfigUtilities{
  String extAuthSwitch = "OFF";

  /**
   * Has no WHERE clause, so every row of SNP_LOC_REP receives the same flag value.
   */
  static final String sqlStmt = "UPDATE SNP_LOC_REP " +
              "set IND_EXTERNAL_AUTH = ?";

  static final String existStmt = "select count(*) from SNP_LOC_REP ";
  static final String dbInputMessage ="Please Input  Repos DB Password:";

  public static void main (String args[]) {
    odiConfigExternalAuthentication config = new odiConfigExternalAuthentication();
    if (config.validateArguments(args)) {
      // With 4 arguments the switch is the fourth. With 3 it is the third, and the repository
      // password is prompted for.
      if (args.length == 4) {
          config.doConnect(args[0], args[1], args[2]);
          config.extAuthSwitch = args[3];
       } else {  
           config.extAuthSwitch = args[2];
           char[] masterRepDbPassword = config.getPassword(dbInputMessage);           
           config.doConnect(args[0], new String(masterRepDbPassword), args[1]);
       }
      if( config.getConnection() != null ) {
        config.performUtility();
      }
     } else {
      throw new RuntimeException("Invalid number of arguments... should be 3 or 4 \n"+ 
                                 " If the # of argument is 3 they should be in this order: <reposDbUsername> <reposConnectionString> <extAuthSwitch>, then you will be prompted for <reposDbPassword>\n"+ 
                                 " If the # of argument is 4 they should be in this order:<reposDbUsername> <reposDbPassword> <reposConnectionString> <extAuthSwitch> \n");
    }
  }

  public boolean validateArguments(String[] args) {
    return (args.length == 4 || args.length == 3) ;
  }

  @Override
  public void performUtility() {
      PreparedStatement est;
    try {
          int cnt;
          est = getConnection().prepareStatement(existStmt);
          ResultSet rset = est.executeQuery();
          rset.next();
          cnt = rset.getInt(1);
          est.close();
          // An empty SNP_LOC_REP table is reported as a missing repository instead of running an
          // update that would change nothing.
          if(cnt == 0 ) {
              throw new RuntimeException("Repository does not exist.");
          }

          setQueryString(sqlStmt);
          stmt = getConnection().prepareStatement(getQueryString());
          // Only "ON", in any letter case, stores 1. Any other text stores 0, so "on" gives 1
          // while "yes" or "OFF" gives 0.
          stmt.setInt(1, (extAuthSwitch.equalsIgnoreCase("ON")?1:0));
          stmt.executeUpdate();
          commitAndCloseConnection();
    } catch (SQLException e) {
      throw new  RuntimeException(e.getMessage());
    }
  }

}
