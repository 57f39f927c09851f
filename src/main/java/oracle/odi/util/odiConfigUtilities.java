/*
 * Base class for the repository command-line tools. It holds one JDBC connection, the current
 * prepared statement and a query string, and subclasses use these through the accessors. The
 * expected call order is doConnect, then the subclass's performUtility, then
 * commitAndCloseConnection. Password prompting is shared here too: it uses the console when
 * present and otherwise reads a line from standard input.
 */
package oracle.odi.util;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class odiConfigUtilities {
    // Create all the JDBC objects
    String driverClass="oracle.jdbc.driver.OracleDriver";

    /**
     * Default URL and credentials, replaced by doConnect before any connection is made.
     * driverClass is not changed by doConnect, so that class is always loaded.
     */
    String connectionURLThin = "jdbc:oracle:thin:@dbhost.example:1521:orcl"; 

    String userID = "scott";
    String userPassword ="tiger";

    /**
     * Assigned by subclasses when they prepare their update statements. closeConnection closes
     * only the connection, not this statement.
     */
    PreparedStatement stmt = null;
    
    Connection con = null;

    ResultSet rset = null;

    String queryString = "SELECT    ename   FROM EMP";
      
    
    /**
     * Sets the jdbc.drivers system property and loads driverClass before asking DriverManager for
     * a connection with the current URL and credentials. Any failure, such as a missing driver
     * class or a refused login, becomes a RuntimeException carrying only the message.
     */
    public void connectUsingJdbcDriversProperty()
    {
        
        System.out.print("\n");
        System.out.print("USING jdbc.drivers PROPERTY   \n");
        System.out.print("\n");
        System.out.print("  Loading JDBC Driver  :" + driverClass + "\n");
      	try
        {
	    System.setProperty("jdbc.drivers", driverClass);
	    Class.forName (driverClass);
	    System.out.print("  Connecting to :" +connectionURLThin +"\n");
	    con = DriverManager.getConnection ( connectionURLThin,userID,userPassword);
	    System.out.print("  Connected as :" + userID +"\n");
	} 
        catch(Exception e)
	{
            throw new  RuntimeException(e.getMessage());
   	}		
     }


  
  /**
   * Stores the three values in the fields and connects at once. The order of the parameters
   * differs from the command-line order, where the connection string comes after the password.
   */
  public void doConnect(String username, String password, String connectionString) {
  
    
      connectionURLThin = connectionString;
      userID = username;
      userPassword = password;
      connectUsingJdbcDriversProperty();
  }
  
  /**
   * Does nothing when no connection was opened. A close failure is rethrown unchecked.
   */
  public void closeConnection( )
        {
          if (con != null)
          {
             try
             {
          	System.out.print("  Closing down all connections.\n\n");
          	con.close();
	     }
             catch (SQLException e)
	     {
                 throw new  RuntimeException(e.getMessage());
             }
	  }
        }

        public Connection getConnection() {
            return con;
        }

        public void setQueryString(String queryString) {
            this.queryString = queryString;
        }

        public String getQueryString() {
            return queryString;
        }

        /**
         * Empty default. Each tool overrides it with its checks and updates, and calls it only
         * after a successful doConnect.
         */
        public  void performUtility()
        {
        }
    
    /**
     * Console input hides the typed password. Without a console, the prompt is printed and
     * readinPassword reads one line from standard input.
     */
    public char[] getPassword(String inputMessage){
        Console console = System.console();
		char[] masterReposDbPassword = null;
		if (console != null) {
		   System.out.print(inputMessage);
		   masterReposDbPassword = console.readPassword();

		} else {
		  try{
		    System.out.print(inputMessage);
		    masterReposDbPassword = readinPassword();
	    	} catch (Exception e) {
		      e.printStackTrace();
		      throw new RuntimeException(e);
		    }
		}
		return masterReposDbPassword;
    }
    
    public char[] readinPassword() throws java.lang.Exception{
	 ByteArrayOutputStream sb = new ByteArrayOutputStream();
	 while(true){
	      int i = System.in.read();
	      // -1 is end of stream; a zero byte also ends input. The bytes are decoded as a whole
	      // line, so multi-byte characters are kept, and a trailing carriage return is dropped.
	      if (i < 1) break;
	      if(i == '\n') break;
	      sb.write(i);
	 }
	 String line = sb.toString();
	 if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
	 return line.toCharArray();

   }
    
    
    
    /**
     * Commits only when auto-commit is off, because with auto-commit on each statement was already
     * committed as it ran. It then closes the connection, and getConnection() must not be null
     * here.
     */
    public void commitAndCloseConnection() throws SQLException
    {
        if(! getConnection().getAutoCommit()) {
            getConnection().commit();
        }
        closeConnection();        
    }

}
