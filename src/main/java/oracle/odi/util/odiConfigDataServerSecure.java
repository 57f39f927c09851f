/*
 * Command-line tool that rewrites a data server's stored JDBC URL, user name and encrypted
 * password in the repository tables. main gathers the repository login and the new values, either
 * from arguments or by prompting, and opens the connection through the inherited doConnect. It
 * then calls performUtility, which checks that each target row exists before updating it. The two
 * updates share one connection and are committed together by commitAndCloseConnection.
 */
package oracle.odi.util;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.odi.core.security.cryptography.CipherFactory;

public class odiConfigDataServerSecure extends odiConfigUtilities{

  /**
   * Set by main before performUtility runs. dataServerId is the I_CONNECT key bound into all four
   * statements.
   */
  String dataServerURL = null;
  String dataServerId = null;
  String username = null;
  String password = null;

  /**
   * Updates the URL text row found indirectly: SNP_CONNECT.I_TXT_JAVA_URL points at the SNP_MTXT
   * row for the given I_CONNECT.
   */
  static final String dataServerURLSqlStmt = "UPDATE SNP_MTXT " +
              " SET FULL_TXT = ? " +
              " WHERE I_TXT = (SELECT I_TXT_JAVA_URL " +
              " FROM SNP_CONNECT " +
              " WHERE I_CONNECT=?) ";

  /**
   * Returns zero when either the SNP_CONNECT row is missing or its I_TXT_JAVA_URL matches no
   * SNP_MTXT row, because a missing or null subquery value matches nothing.
   */
  static final String existMtxt =  "select count(*) from SNP_MTXT where I_TXT = " +
              "(select I_TXT_JAVA_URL from SNP_CONNECT where I_CONNECT= ?)";


  static final String dataServerUserDetailsSqlStmt = "UPDATE SNP_CONNECT " +
              " SET USER_NAME=?, PASS=? " + 
              "  WHERE I_CONNECT=? ";

  static final String existConn = "select count(*) from SNP_CONNECT where I_CONNECT = ? ";


  /**
   * Argument order for 7 arguments is repoUser, repoPassword, repoConnectString, dataServerId,
   * url, dataServerUser, dataServerPassword; with 5 arguments both passwords are removed from the
   * list and read interactively, repository password first.
   */
  public static void main (String args[])  {

    odiConfigDataServerSecure config = new odiConfigDataServerSecure();
    
    if (config.validateArguments(args)) {
      if (args.length == 7) {
          config.doConnect(args[0], args[1], args[2]);
          config.dataServerId = args[3];
          config.dataServerURL = args[4];
          config.username = args[5];
          config.password = args[6]; //openned data server password in clear text
      }else {
          config.dataServerId = args[2];
          config.dataServerURL = args[3];
          config.username = args[4];

          // System.console() is null when there is no interactive terminal, for example when input
          // is piped; the fallback reads plain lines from standard input.
          Console console = System.console();
          char[] reposDBpassword = null;
          char[] dataServerPassword = null;
          if (console != null) {
             System.out.print("Please Input Repos Schema Password:");
             reposDBpassword = console.readPassword();
             System.out.print("Please Input Data Server Password:");
             dataServerPassword = console.readPassword();
             // The connection is opened only after both passwords have been read, so both prompts
             // appear before any connection message.
             config.doConnect(args[0], new String(reposDBpassword), args[1]);
             config.password = new String(dataServerPassword);
          } else {
             //console object is not available, read the passwords from standard input
             try {
                 System.out.print("Please Input Repos Schema Password:");
                 reposDBpassword = config.readinPassword();
                 System.out.print("Please Input Data Server Password:");
                 dataServerPassword = config.readinPassword();
             } catch (Exception ioe) {
                 ioe.printStackTrace();
                 throw new RuntimeException(ioe);
             }
             config.doConnect(args[0], new String(reposDBpassword), args[1]);
             config.password = new String(dataServerPassword);
          }
      }
      // performUtility runs only when doConnect left an open connection.
      if( config.getConnection() != null ) {
        config.performUtility();
      }
    } else {
      throw new RuntimeException("Invalid number of arguments...should be 5 or 7.\n"+
                                 " If the # of argument is 5 they should be in this order: <reposDbUsername> <reposConnectionString> <dataServerId> <dataServerURL> <dataServerUsername>, then you will be prompted for <reposDbPassword> and <dataServerPassword>\n"+
                                 " If the # of argument is 7 they should be in this order: <reposDbUsername> <reposDbPassword> <reposConnectionString> <dataServerId> <dataServerURL> <dataServerUsername> <dataServerPassword>\n");
    }
  }

  /**
   * Reads one line byte by byte until end of stream, a zero byte or a newline, then drops one
   * trailing carriage return. For example, the input bytes a, b, c, \r, \n give "abc\r", which is
   * trimmed to "abc". The bytes are decoded with the platform default charset.
   */
  @Override
  public char[] readinPassword() throws java.lang.Exception{
     ByteArrayOutputStream sb = new ByteArrayOutputStream();
     while(true){
          int i = System.in.read();
          if (i < 1) break;
          if(i == '\n') break;
          sb.write(i);
     }
     String line = sb.toString();
     if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
     return line.toCharArray();

   }


  /**
   * Accepts only the two supported argument counts. Any other count makes main throw with a usage
   * message.
   */
  public boolean validateArguments(String[] args) {
    return (args.length == 7 || args.length == 5) ;
  }

  

  @Override
  public void performUtility() {
    int cnt;
    PreparedStatement est;

    try {
          est = getConnection().prepareStatement(existMtxt);
          est.setString(1, dataServerId);
          ResultSet rset = est.executeQuery();
          // A count(*) query always yields exactly one row, so next() is not checked.
          rset.next();
          cnt = rset.getInt(1);
          // This RuntimeException is caught by the catch (Exception) below, printed, and wrapped
          // again in a new RuntimeException.
          if(cnt ==0) {
            //if no record, throw exception message and exit
            throw new RuntimeException("Data server url for " +  dataServerId + " does not exist.");
          }

          est.close();
          setQueryString(dataServerURLSqlStmt);
          stmt = getConnection().prepareStatement(getQueryString());
		  stmt.setString(1, dataServerURL);
          stmt.setString(2, dataServerId);
          stmt.execute();

          // Once the first count is nonzero, a matching SNP_CONNECT row exists. This second check
          // therefore only guards the case where that row changed in between. The URL update has
          // already executed at this point, and it stays uncommitted only when auto-commit is off.
          est = getConnection().prepareStatement(existConn);
          est.setString(1, dataServerId);
          rset = est.executeQuery();
          rset.next();
          cnt = rset.getInt(1);
          if(cnt ==0) {
            //if no record, throw exception message and exit
            throw new RuntimeException("Data server " + dataServerId + " does not exist.");
          }
          est.close();

          setQueryString(dataServerUserDetailsSqlStmt);
          stmt = getConnection().prepareStatement(getQueryString());
          stmt.setString(1, username);
          // The cipher is obtained from the open repository connection. Its char[] result is
          // turned into a String, so PASS receives the encrypted text, never the plain password.
          String pwdCipher = new String(CipherFactory.getOdiCipherWithoutOdiInstance(getConnection(), true).encryptPassword(password.toCharArray()));
          stmt.setString(2, pwdCipher );
          stmt.setString(3, dataServerId);

          stmt.execute();

         // Commits both updates when auto-commit is off, then closes the connection. It is reached
         // only when every statement succeeded.
         commitAndCloseConnection();
    } catch(SQLException sql) {
        sql.printStackTrace();
        throw new RuntimeException(sql);
    }catch ( Exception e) {
        e.printStackTrace();
        throw new RuntimeException(e);

    }
}

}
