package oracle.odi.util;

import java.sql.SQLException;

import oracle.odi.core.security.cryptography.CipherFactory;

/**
 * This class will update the database for jdbc url and login
 * info stored in snp_connect table. Below are usages.
 * Usage:
 * 1.  If # of argument is 4 or 5: the args should be:
 * 		<masterReposDbUser> <masterReposDbPwd> <masterReposDbURL> <workReposURL>
 * 		  such that the master repository login is also used for the work repository
 * 2.  If # of argument is 6: the args should be:
 * 		<masterReposDbUser> <masterReposDbPwd> <masterReposDbURL> <workReposURL>  <workReposDbUser> <workReposDbPwd>
 */
public class odiConfigWorkRepository extends odiConfigUtilities {
	/**
	 * Set from the command line before performUtility runs; the update statements bind these three
	 * values as they are.
	 */
	String workRepositoryURL = null;
	String user_name = null;
	String password = null;

	/**
	 * Rewrites the text row that the work repository connection uses for its JDBC URL. The
	 * subquery must return at most one row, so one work repository is assumed.
	 */
	final static String sqlStmt = " UPDATE SNP_MTXT "
		+ "SET FULL_TXT = ? "
		+ " WHERE I_TXT = (SELECT i_txt_java_url " 
		+ " FROM SNP_CONNECT , SNP_REM_REP "
		+ " WHERE SNP_REM_REP.I_CONNECT = SNP_CONNECT.I_CONNECT)"; 
	/**
	 * Applies to every connection referenced from SNP_REM_REP, so all work repositories get the
	 * same login.
	 */
	final static String updateLoginInfoForWorkRepository = "UPDATE SNP_CONNECT " +
	"SET USER_NAME = ?,PASS = ? " +
	" WHERE i_connect IN (SELECT i_connect FROM SNP_REM_REP)"; 
   
	/**
	 * Main entry point
	 */
	public static void main(String[] args) {

		odiConfigWorkRepository utility = new odiConfigWorkRepository();

		if(utility.validateArguments(args)){
			utility.doConnect(args[0],args[1],args[2]);
			utility.workRepositoryURL = args[3];
			// Exactly six arguments supply a separate work repository login. With four, five or
			// more than six arguments, the master login is reused and the extra arguments are
			// ignored.
			if(args.length == 6){
				utility.user_name = args[4];
				utility.password = args[5];
			} else {
				utility.user_name = args[0];
				utility.password = args[1];				
			}
			if(utility.getConnection() != null)
				utility.performUtility();
		}else 
			throw new RuntimeException("Invalid number of arguments...should be 4 or more");
	}
	
	/**
	 * This method validates the arguement passed
	 */
	public boolean validateArguments(
		String[] args) 
	{
		// Only the lower bound is checked; every count of four or more is accepted.
		return (args.length >= 4 ? true : false);
	}
	
	
	/**
	 * This method updates rows for jdbc url and login
	 * info stored in snp_connect table
	 */ 
	public void performUtility(){
		try{			
			this.setQueryString(sqlStmt);
			stmt = getConnection().prepareStatement(getQueryString());
			stmt.setString(1, workRepositoryURL);
			stmt.execute();
			stmt.close();
	
			this.setQueryString(updateLoginInfoForWorkRepository);
			stmt = getConnection().prepareStatement(getQueryString());
			stmt.setString(1, user_name);
	        // The cipher is built from the open master connection, so the password must be
	        // encrypted before the connection is committed and closed.
	        String pwdCipher = new String(CipherFactory.getOdiCipherWithoutOdiInstance(this.getConnection(), true)
                   .encryptPassword(password.toCharArray()));
			stmt.setString(2, pwdCipher);
			stmt.execute();			
			stmt.close();
	
			this.commitAndCloseConnection();
		}
		catch(SQLException sqe){
			// Only the message is kept, so the cause and stack trace of the SQL failure are lost.
			throw new RuntimeException(sqe.getMessage());
		}
		catch(Exception ex){
			throw new RuntimeException(ex.getMessage());
		}
	}
}
