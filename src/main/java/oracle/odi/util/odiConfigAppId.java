/*
 * Sets the external GUID and supervisor flag of one existing SNP_USER row through plain JDBC on
 * the connection opened by doConnect. main takes 5 or 6 arguments, reading the repository password
 * through getPassword when only 5 are given. It runs performUtility only if a connection was
 * obtained, and performUtility checks that the user exists, updates the row and commits.
 */
package oracle.odi.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class odiConfigAppId extends  odiConfigUtilities{
	
	String appId = null;
	String supervisor="FALSE";
	String wUserName=null;
	final static String sqlStmt="update SNP_USER set GUID_EXTERNAL = ? ,  AUT_SUPERVISOR = ? where WUSER_NAME = ?";
	final static String existStmt="select count(*) from SNP_USER where WUSER_NAME = ?";
	final static String dbInputMessage="Please Input  Repos DB Password:";
	public static void main(String[] args){
	
		odiConfigAppId appIdUtility = new odiConfigAppId(); //creating an object of the utility 
		
		if(appIdUtility.validateArguments(args)){ //validating the number of input arguments
			
		// With 6 arguments, args[1] is the DB password and args[2] the connection string. With 5,
		// the connection string is args[1] and every later value shifts down by one slot.
		if (args.length == 6){
			appIdUtility.doConnect(args[0],args[1],args[2]); //auto-generating connection with password as the argument
			appIdUtility.appId=args[3];
			appIdUtility.supervisor=args[4];
			appIdUtility.wUserName=args[5];
		}else{
			appIdUtility.appId=args[2];
			appIdUtility.supervisor=args[3];
			appIdUtility.wUserName=args[4];
			
			char[] masterRepDbPassword = appIdUtility.getPassword(dbInputMessage);
			appIdUtility.doConnect(args[0],new String(masterRepDbPassword),args[1]);
		}
		
		
		if(appIdUtility.getConnection()!= null){
			 appIdUtility.performUtility(); //performing the main task
		}
		
		}else{
			throw new RuntimeException("Invalid number of arguments... should be 5 or 6 \n " +
					"If the # of argument is 5 they should be in this order: " +
					"<reposDbUsername> <reposConnectionString> <appId> <supervisor> <wUserName>, then you will be prompted for <reposDbPassword>\n" +
					" If the # of argument is 6 they should be in this order:<reposDbUsername> <reposDbPassword> <reposConnectionString> <appId> <supervisor> <wUserName> \n");
		}

	}
	
	public boolean validateArguments(String[] args){
		return (args.length == 6 || args.length == 5 )?true:false; //validating the number of input arguments should be 5 or 6
	}
	
	/* Main Task */
	
	public void performUtility(){
		
		try {
			
			
			PreparedStatement est = this.getConnection().prepareStatement(existStmt);
			est.setString(1,wUserName);
			ResultSet rset = est.executeQuery();
			rset.next();
			int cnt = rset.getInt(1);
			// A missing user throws here, before the update statement is prepared, so nothing is
			// written for an unknown name.
			if (cnt == 0) {
				throw new RuntimeException("User "+wUserName+" does not exist.");
			}
			est.close();

			this.setQueryString(sqlStmt);
			stmt = this.getConnection().prepareStatement(this.getQueryString());
			stmt.setString(1,this.appId);
			// Only "TRUE" in any letter case gives 1; any other value, such as "yes" or "1", gives
			// 2.
			stmt.setInt(2,(supervisor.equalsIgnoreCase("TRUE"))?1:2);
			stmt.setString(3, this.wUserName);
			
			stmt.executeUpdate();
			
			this.commitAndCloseConnection();
			
			
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage());
		}
	 }
	
}
