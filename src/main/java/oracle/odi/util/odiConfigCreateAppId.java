/*
 * Inserts a new supervisor user named appIdName into SNP_USER over JDBC unless that name already
 * exists, then commits. The new row's I_WUSER joins the next value of the SNP_USER counter row in
 * SNP_ENT_ID with the repository short ID from SNP_LOC_REP. The counter row is created when
 * missing and incremented after each read. If the resulting ID is already taken, createAppIdUser
 * draws another counter value and retries recursively. A random UUID string fills GLOBAL_ID.
 */
package oracle.odi.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

public class odiConfigCreateAppId extends  odiConfigUtilities{
	
	String appIdName;
	/**
	 * Written as the string "1" into AUT_SUPERVISOR for every user this tool creates.
	 */
	String autSupervisor = "1"; //Supervisor User
	/**
	 * max over no rows is null, and nvl turns it into 0, which getSequenceForAppIdUser takes as
	 * the cue to create the counter row.
	 */
	final static String sequenceExistsSqlStmt = "select nvl(max(id_next),0) from SNP_ENT_ID where ID_TBL = 'SNP_USER'";
	final static String appIdExistsSqlStmt = "select count(1) from SNP_USER where WUSER_NAME = ?";
	/**
	 * Seeds the counter at 2. The read that follows returns 2 and leaves 3 stored.
	 */
	final static String createSequenceSqlStmt = "insert into SNP_ENT_ID (ID_SEQ,ID_TBL,ID_NEXT) values (1,'SNP_USER',2)";
	final static String createAppIdUserSqlStmt = " insert into SNP_USER (I_WUSER,WUSER_NAME,AUT_SUPERVISOR,GLOBAL_ID) values (?,?,?,?)";
	final static String updateSequenceForAppIdSqlStmt = "update SNP_ENT_ID set ID_NEXT = ID_NEXT+1 where ID_TBL = 'SNP_USER'";
	final static String selectRepIdForSequenceSqlStmt = "select REP_SHORT_ID from SNP_LOC_REP";
	final static String selectSequenceIdForUserSqlStmt = "select count(1) from SNP_USER where I_WUSER = ?";
	final static String dbInputMessage="Please Input  Repos DB Password:";
	
	public static void main(String[] args){
	
		odiConfigCreateAppId appIdUtility = new odiConfigCreateAppId(); //creating an object of the utility 
		
		if(appIdUtility.validateArguments(args)){ //validating the number of input arguments
			
		// With 4 arguments, args[1] is the DB password and args[2] the connection string. With 3,
		// the connection string is args[1], the name is args[2], and the password is read through
		// getPassword.
		if (args.length == 4){
			appIdUtility.doConnect(args[0],args[1],args[2]); //auto-generating connection with password as the argument
			appIdUtility.appIdName=args[3]; 
		}else{
			appIdUtility.appIdName=args[2];
			
			char[] masterRepDbPassword = appIdUtility.getPassword(dbInputMessage);
			appIdUtility.doConnect(args[0],new String(masterRepDbPassword),args[1]);
		}
		
		
		if(appIdUtility.getConnection()!= null){
			 appIdUtility.performUtility(); //performing the main task
		}
		
		}else{
			throw new RuntimeException("Invalid number of arguments... should be 3 or 4 \n " +
					"If the # of argument is 3 they should be in this order: " +
					"<reposDbUsername> <reposConnectionString> <appIdName>, then you will be prompted for <reposDbPassword>\n" +
					" If the # of argument is 4 they should be in this order:<reposDbUsername> <reposDbPassword> <reposConnectionString> <appIdName>," +
					" then you will be prompted for \n");
		}

	}
	
	public boolean validateArguments(String[] args){
		return (args.length == 4|| args.length == 3 )?true:false; //validating the number of input arguments should be 3 or 4
	}
	
	/**
	 * True only when exactly one row has the name. A count of 0 or more than 1, or any error,
	 * which is printed rather than rethrown, gives false, and performUtility then tries the
	 * insert.
	 */
	public boolean checkIfUserExists(){
		
		try{
			this.setQueryString(appIdExistsSqlStmt);
			stmt = this.getConnection().prepareStatement(this.getQueryString());
			stmt.setString(1,appIdName);
			ResultSet rs = stmt.executeQuery();
			int appIdUser = 0;
			while (rs.next()) {
				appIdUser = rs.getInt(1);
			}
			stmt.close();
			if (appIdUser != 1){
				return false;
			}else{
				return true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}

	}
	
	/**
	 * Hands out the current counter value and then increments the stored one, so each call yields
	 * a new number: a stored 7 returns 7 and leaves 8. When the row is missing, it is created and
	 * this method is re-entered through createSequenceForAppIdUser. Errors are printed and return
	 * 0.
	 */
	public int getSequenceForAppIdUser(){
		try{
			this.setQueryString(sequenceExistsSqlStmt);
			stmt = this.getConnection().prepareStatement(this.getQueryString());
			ResultSet rs = stmt.executeQuery();
			int sequenceValue = 0;
			while (rs.next()) {
				sequenceValue = rs.getInt(1);
			}
			stmt.close();
			if (sequenceValue == 0){
				return this.createSequenceForAppIdUser(); 
			}else{
				this.updateSequenceForAppId();
				return sequenceValue;
			}
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
		
	}
	
	public void updateSequenceForAppId(){
		try{
			this.setQueryString(updateSequenceForAppIdSqlStmt);
			stmt = this.getConnection().prepareStatement(this.getQueryString());
			stmt.execute();
			stmt.close();
		}catch(Exception e){
			throw new RuntimeException(e.getMessage());
		}
		
	}
	
	/**
	 * Recursive with getSequenceForAppIdUser; the second pass sees the non-zero seed and stops.
	 */
	public int createSequenceForAppIdUser(){
		try{
			this.setQueryString(createSequenceSqlStmt);
			stmt = this.getConnection().prepareStatement(this.getQueryString());
			stmt.execute();
			stmt.close();
			return this.getSequenceForAppIdUser();
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
		
	}
	
	/**
	 * If SNP_LOC_REP has several rows, the last one read wins. No rows or an error gives 0.
	 */
	public int getRepositoryId(){
		try{
			this.setQueryString(selectRepIdForSequenceSqlStmt);
			stmt = this.getConnection().prepareStatement(this.getQueryString());
			ResultSet rs = stmt.executeQuery();
			int repositoryId = 0;
			while (rs.next()) {
				repositoryId = rs.getInt(1);
			}
			stmt.close();
			return repositoryId;
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
		
	}
	
	/**
	 * Any count above zero means the ID is taken. Errors are printed and reported as not taken, so
	 * the insert is then attempted.
	 */
	public boolean isUserExistsForSequenceId(int idSequence){
		try{
			this.setQueryString(selectSequenceIdForUserSqlStmt);
			stmt = this.getConnection().prepareStatement(this.getQueryString());
			stmt.setInt(1,idSequence);
			ResultSet rs = stmt.executeQuery();
			int existingUserCount = 0;
			while (rs.next()) {
				existingUserCount = rs.getInt(1);
			}
			stmt.close();
			if (existingUserCount != 0){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * Each retry takes a fresh counter value, so the method keeps drawing values until it reaches
	 * an unused ID. Errors are rethrown as RuntimeException carrying only the message.
	 */
	public void createAppIdUser(int idSequence){
		
		try {
			if (this.isUserExistsForSequenceId(idSequence)){
				this.createAppIdUser(this.getConcatenatedSequence(this.getSequenceForAppIdUser(), this.getRepositoryId()));
			}else{
				this.setQueryString(createAppIdUserSqlStmt);
				stmt = this.getConnection().prepareStatement(this.getQueryString());
				stmt.setInt(1, idSequence);
				stmt.setString(2, this.appIdName);
				stmt.setString(3, this.autSupervisor);
				stmt.setString(4, UUID.randomUUID().toString());
				stmt.execute();
				stmt.close();
			}
			
			
			
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	 }
	
	/**
	 * Joins the two numbers as decimal text: sequence 5 with repository 12 pads to "012" and gives
	 * 5012, while repository 123 gives 5123. The joined text must fit in an int, or parseInt
	 * throws NumberFormatException.
	 */
	public int getConcatenatedSequence(int sequenceForAppId, int repositoryId){
		String sequenceIdString = Integer.toString(sequenceForAppId);
		String repositoryIdString = Integer.toString(repositoryId);
		if (repositoryIdString.length()==1){
			repositoryIdString+=repositoryIdString+repositoryIdString;
		}else if(repositoryIdString.length()==2){
			repositoryIdString="0"+repositoryIdString;
		}
		
		return Integer.parseInt(sequenceIdString+repositoryIdString);
	}
	
	
	/* Main Task */
	
	public void performUtility(){
		
		try {
			
			int sequenceForAppId=0,repositoryId=0;
			boolean doesUserExist = this.checkIfUserExists();
			
			// An existing name skips the insert, but commitAndCloseConnection still runs.
			if(!doesUserExist){
				sequenceForAppId =  this.getSequenceForAppIdUser();
				repositoryId = this.getRepositoryId();
				this.createAppIdUser(this.getConcatenatedSequence(sequenceForAppId, repositoryId));
			
			}
			this.commitAndCloseConnection();
			
			
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage());
		}
	 }
	
}
