package oracle.odi.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class will update the database for ess provider url
 * Below are usages.
 * Usage:
 * <user> <pwd> <srcurl> <provider URL> <name of the ESS>
 */
public class oesConfigProviderUrl extends odiConfigUtilities {
	String providerUrl;
	String essName;

	/**
	 * The name match is case-insensitive, so it is consistent with the existence check in
	 * existStmt.
	 */
	final static String sqlStmt =  "UPDATE SNP_ESS set PROVIDER_URL = ? WHERE upper(ESS_NAME) = upper(?)"; 
	final static String existStmt = "select count(*) from SNP_ESS where upper(ESS_NAME) = upper(?)"; 
   
	/**
	 * Main entry point
	 */
	public static void main(String[] args) {
		oesConfigProviderUrl utility = new oesConfigProviderUrl();

		// With the wrong argument count, main returns silently and gives no usage message.
		if(utility.validateArguments(args)){
			utility.doConnect(args[0],args[1],args[2]);
			utility.providerUrl = args[3];
			utility.essName = args[4];

			if(utility.getConnection() != null)
				utility.performUtility();
		}
	}
	
	/**
	 * This method validates the arguement passed
	 */
	public boolean validateArguments(
		String[] args) 
	{
		return (args.length == 5 ? true : false);
	}
	
	
	/**
	 * This method updates the provider url of the given ESS
	 * stored in snp_ess table
	 */ 
	public void performUtility() {
		try {
			PreparedStatement est = getConnection().prepareStatement(existStmt);
			est.setString(1, essName);
			ResultSet rset = est.executeQuery();
			
			// count(*) always returns exactly one row, so next() needs no check.
			rset.next();
			int cnt = rset.getInt(1);
			// Thrown before est is closed, and it is not a SQLException, so it passes the catch
			// block below.
			if (cnt == 0) 
				throw new RuntimeException("ESS " + essName + " does not exist.");
			est.close();

			this.setQueryString(sqlStmt);
			stmt = getConnection().prepareStatement(getQueryString());
			stmt.setString(1, providerUrl);
			stmt.setString(2, essName);
			stmt.executeUpdate();
			
			this.commitAndCloseConnection();
		} catch (SQLException sqe) {
			sqe.printStackTrace();
			throw new RuntimeException(sqe);
		}
	}
}
