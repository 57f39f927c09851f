package oracle.odi.util;

import java.io.Console;
import java.sql.SQLException;

import oracle.odi.core.security.cryptography.CipherFactory;

/**
 * This class will update the database for jdbc url and login
 * info stored in snp_connect table. Below are usages.
 * Usage:
 * 1.  If # of argument is 4: the args should be:
 * 		<masterReposDbUser>  <masterReposDbURL> <workReposURL> <workReposDbUser> 
 *           then you will be prompt for <masterReposDbPwd> and <workReposDbPwd>
 *      
 * 2.  If # of argument is 6: the args should be:
 * 		<masterReposDbUser>  <masterReposDbPwd> <masterReposDbURL> <workReposURL> <workReposDbUer> <workReposDbPwd>   
 */
public class odiConfigWorkRepositorySecure extends odiConfigUtilities {
	/**
	 * With four arguments, these are read from the command line or prompted for before the
	 * connection exists.
	 */
	String workRepositoryURL = null;
	String user_name = null;
	String password = null;

	final static String sqlStmt = " UPDATE SNP_MTXT "
		+ "SET FULL_TXT = ? "
		+ " WHERE I_TXT = (SELECT i_txt_java_url " 
		+ " FROM SNP_CONNECT , SNP_REM_REP "
		+ " WHERE SNP_REM_REP.I_CONNECT = SNP_CONNECT.I_CONNECT)"; 
	final static String updateLoginInfoForWorkRepository = "UPDATE SNP_CONNECT " +
	"SET USER_NAME = ?,PASS = ? " +
	" WHERE i_connect IN (SELECT i_connect FROM SNP_REM_REP)"; 
   
	/**
	 * Main entry point
	 */
	public static void main(String[] args) {

		odiConfigWorkRepositorySecure utility = new odiConfigWorkRepositorySecure();

		if(utility.validateArguments(args)){
			// With six arguments, the order is the same as in odiConfigWorkRepository. With four,
			// the master password is missing, so the URL and user shift down by one.
			if(args.length == 6){
				utility.doConnect(args[0],args[1],args[2]);
				utility.workRepositoryURL = args[3];
				utility.user_name = args[4];
				utility.password = args[5];
			}else{
				utility.workRepositoryURL = args[2];
				utility.user_name = args[3];  
				// System.console() returns null when input or output is redirected, which leads to
				// the readinPassword fallback.
				Console console = System.console();  
				char[] masterReposDbPassword=null;
				char[] workReposDbPassword=null;
				if(console != null){
					System.out.print("Please Input Master Repos DB Password:");
					masterReposDbPassword = console.readPassword();
					System.out.print("Please Input Work Repos DB Password:");  
					workReposDbPassword = console.readPassword();
					// The connection is opened only after both passwords are read, so the prompts
					// come before any database work.
					utility.doConnect(args[0], new String(masterReposDbPassword), args[1]);
					utility.password = new String(workReposDbPassword);
				}else{// no console available, fall back to readinPassword
					try {
						System.out.print("Please Input Master Repos DB Password:");  
						masterReposDbPassword = utility.readinPassword();
						System.out.print("Please Input Work Repos DB Password:");  
						workReposDbPassword = utility.readinPassword();
						utility.doConnect(args[0], new String(masterReposDbPassword), args[1]);
						utility.password = new String(workReposDbPassword);
					}catch (Exception e) {
						e.printStackTrace();
						throw new RuntimeException(e);
					}
				}
			}		
			if(utility.getConnection() != null)
				utility.performUtility();
		}else 
			throw new RuntimeException("Invalid number of arguments...should be 4 or 6.\nIf # of argument is 4: the args should be: <masterReposDbUser>  <masterReposDbURL> <workReposURL> <workReposDbUser>, then you will be prompt for <masterReposDbPwd> and <workReposDbPwd>\nIf # of argument is 6: the args should be: <masterReposDbUser>  <masterReposDbPwd> <masterReposDbURL> <workReposURL> <workReposDbUer> <workReposDbPwd>\n");
	}
	
	/**
	 * This method validates the arguement passed
	 */
	public boolean validateArguments(
		String[] args) 
	{
		// Unlike odiConfigWorkRepository, only four or six arguments are accepted, because the
		// argument positions depend on the count.
		return (args.length == 4 || args.length == 6 ? true : false);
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
	        // Encryption uses the master connection, so it has to happen before
	        // commitAndCloseConnection.
	        String pwdCipher = new String(CipherFactory.getOdiCipherWithoutOdiInstance(this.getConnection(), true)
                   .encryptPassword(password.toCharArray()));
			stmt.setString(2, pwdCipher);
			stmt.execute();			
			stmt.close();
	
			this.commitAndCloseConnection();
		}
		catch(SQLException sqe){
			// The stack trace is printed here because the rethrown exception carries only the
			// message.
			sqe.printStackTrace();
			throw new RuntimeException(sqe.getMessage());
		}
		catch(Exception ex){
			ex.printStackTrace();
			throw new RuntimeException(ex.getMessage());
		}
	}
}
