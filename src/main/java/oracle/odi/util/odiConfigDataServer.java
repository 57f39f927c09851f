/*
 * Updates one data server, identified by its ID: the JDBC URL text it points to in SNP_MTXT, and
 * its user name and encrypted password in SNP_CONNECT. main requires exactly seven arguments,
 * connects using the first three and runs performUtility. performUtility checks each target row
 * exists before updating it and commits once at the end.
 */
package oracle.odi.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.odi.core.security.cryptography.CipherFactory;

public class odiConfigDataServer extends  odiConfigUtilities {

	String dataServerURL=null;
	String dataServerId=null;
	String username = null;
	String password = null;
	/**
	 * The URL is not stored on SNP_CONNECT itself. The subquery maps the server ID through
	 * I_TXT_JAVA_URL to the SNP_MTXT row that holds the text.
	 */
	final static String dataServerURLSqlStmt="UPDATE SNP_MTXT  SET FULL_TXT = ?  WHERE I_TXT = (SELECT I_TXT_JAVA_URL  FROM SNP_CONNECT  WHERE I_CONNECT=?) ";
	final static String existMtxt="select count(*) from SNP_MTXT where I_TXT = (select I_TXT_JAVA_URL from SNP_CONNECT where I_CONNECT= ?)";
	final static String dataServerUserDetailsSqlStmt="UPDATE SNP_CONNECT  SET USER_NAME=?, PASS=?   WHERE I_CONNECT=? ";
	final static String existConn="select count(*) from SNP_CONNECT where I_CONNECT = ? ";

	public static void main(String[] args){
	
		odiConfigDataServer dataServerUtility = new odiConfigDataServer(); //creating an object of the utility 
		
		if(dataServerUtility.validateArguments(args)){ //validating the number of input arguments
			
		// Argument order: DB user, DB password, connection string, data server ID, URL, server
		// user name, server password. No value is read interactively here.
		dataServerUtility.doConnect(args[0],args[1],args[2]); //auto-generating connection with password as the argument
		dataServerUtility.dataServerId=args[3];
		dataServerUtility.dataServerURL=args[4];
		dataServerUtility.username=args[5];
		dataServerUtility.password=args[6];
		
				
		if(dataServerUtility.getConnection()!= null){
			dataServerUtility.performUtility(); //performing the main task
		}
		
		}else{
			throw new RuntimeException("Invalid number of arguments...should be 7");
		}

	}
	
	public boolean validateArguments(String[] args){
		return (args.length == 7)?true:false; //validating the number of input arguments should be 7
	}
	
	/* Main Task */
	
	public void performUtility(){
		
		try {
			
			PreparedStatement est;
			est = this.getConnection().prepareStatement(this.existMtxt);
			est.setString(1,dataServerId);
			ResultSet rset = est.executeQuery();
			rset.next();
			int cnt = rset.getInt(1);
			// An unknown data server ID also ends here, because the subquery then matches no text
			// row.
			if (cnt == 0) {
				throw new RuntimeException("Data server url for "+dataServerId+" does not exist.");
			}
			est.close();
				
			this.setQueryString(this.dataServerURLSqlStmt);
			stmt = this.getConnection().prepareStatement(this.getQueryString());
			stmt.setString(1,this.dataServerURL);
			stmt.setString(2, this.dataServerId);
			
			stmt.execute();
			
			
			est = this.getConnection().prepareStatement(this.existConn);
			est.setString(1,dataServerId);
			rset = est.executeQuery();
			rset.next();
			 cnt = rset.getInt(1);
			if (cnt == 0) {
				throw new RuntimeException("Data server "+dataServerId+" does not exist.");
			}
			est.close();
			
			
			
			this.setQueryString(this.dataServerUserDetailsSqlStmt);
			stmt = this.getConnection().prepareStatement(this.getQueryString());
			stmt.setString(1, this.username);
			// Encrypts the password with a cipher obtained from this repository connection; only
			// the resulting text is written to PASS.
			String pwdCipher = new String(CipherFactory.getOdiCipherWithoutOdiInstance(this.getConnection(), true).encryptPassword(this.password.toCharArray()));
		    stmt.setString(2, pwdCipher);
			stmt.setString(3, this.dataServerId);
			
			stmt.execute();
			
			// The URL update and the user-details update are committed by this single call.
			this.commitAndCloseConnection();
			
			
		} catch (SQLException e) {
			// Any failure is rethrown with its message and cause, so the reason is reported.
			throw new RuntimeException(e.getMessage(), e);
		}catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	 }
}
