/*
 * Command-line tool that creates or updates an agent row in the SNP_AGENT repository table over
 * plain JDBC. main accepts 8 or 9 arguments. With 9, the password is the second argument; with 8,
 * it is prompted for after the other fields are stored. In both cases the inherited doConnect
 * opens the connection before performUtility runs. performUtility counts rows under the old agent
 * name, falls back to the new name, then runs either the insert or the update statement and
 * commits. The package-private fields also feed OdiConfigAgentClosure, which applies the same
 * change through an ODI instance instead of SQL.
 */
package oracle.odi.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.finder.IOdiPhysicalAgentFinder;

public class odiConfigAgent extends odiConfigUtilities {
	/**
	 * Package-private so OdiConfigAgentClosure can read these values directly.
	 */
	String oldAgentName = null;
	String hostName = null;
	/**
	 * Kept as text: performUtility binds it with setString, while OdiConfigAgentClosure parses it
	 * as an integer.
	 */
	String hostPort = null;
	String applicationName= null;
	String protocol = null;
	String newAgentName = null;
	OdiInstance odiInstance = null;
	/**
	 * Written by both the insert and the update, so rerunning the tool resets these limits on an
	 * existing agent.
	 */
	static int MAX_THREAD = 1000;
	static int MAX_SESS= 1000;
	static int MAX_THREADS_SESS= 0;
	
	
	private static String dbInputMessage = "Please Input " + " Repos DB Password:";
	/**
	 * The last placeholder is the current name and the first is the new one, so the update renames
	 * the agent when the two differ.
	 */
	final static String updSqlQuery="UPDATE SNP_AGENT set AGENT_NAME = ? ,  HOST_NAME = ? ,  HOST_PORT = ? ,  APPLICATION_NAME = ? ,  PROTOCOL = ? ,  MAX_THREAD = ? ,  MAX_SESS = ? , MAX_THREADS_SESS = ?  WHERE AGENT_NAME = ? ";
	/**
	 * I_AGENT is filled from lastAgentIdQuery plus one, and GLOBAL_ID from a random UUID.
	 */
	final static String insSqlQuery="INSERT INTO SNP_AGENT(AGENT_NAME,HOST_NAME,HOST_PORT,APPLICATION_NAME,PROTOCOL,I_AGENT,GLOBAL_ID, MAX_THREAD, MAX_SESS, MAX_THREADS_SESS)VALUES (?,?,?,?,?,?,?,?, ?, ?) ";
	final static String existQuery ="select count(*) from SNP_AGENT where AGENT_NAME = ?";
	final static String lastAgentIdQuery = "select max(I_AGENT) from SNP_AGENT";

	public static void main(String[] args) {
		odiConfigAgent agent = new odiConfigAgent();
		if(agent.validateArguments(args)){
			// Argument positions differ: with 9 arguments the password sits between the username
			// and the connection string.
			if(args.length == 9){
				agent.doConnect(args[0], args[1],args[2]);
				agent.oldAgentName = args[3];
				agent.hostName=args[4];
				agent.hostPort=args[5];
				agent.applicationName = args[6];
				agent.protocol=args[7];
				agent.newAgentName = args[8];
				
			}else{
				agent.oldAgentName = args[2];
				agent.hostName=args[3];
				agent.hostPort=args[4];
				agent.applicationName = args[5];
				agent.protocol=args[6];
				agent.newAgentName = args[7];
				char[] masterRepDbPassword = agent.getPassword(dbInputMessage);
				// doConnect takes username, password and connection string in that order, so
				// args[1] is the connection string here.
				agent.doConnect(args[0], new String(masterRepDbPassword), args[1]);
			}
			// If no connection was obtained, main returns without running the update and without
			// reporting an error.
			if(agent.getConnection()!=null)
		    	agent.performUtility();
		    return;
			 
		}else
			throw new RuntimeException("Invalid number of arguments... should be 8 or 9 \n " +
					"If the # of argument is 8 they should be in this order: <reposDbUsername> <reposConnectionString> " +
					"<oldAgentName> <hostName> <hostPort> <applicationName> <protocol> <newAgentName>, then you will be prompted " +
					"for <reposDbPassword>\n " +
					"If the # of argument is 9 they should be in this order:" +
					"<reposDbUsername> <reposDbPassword> <reposConnectionString> " +
					"<oldAgentName> <hostName> <hostPort> <applicationName> <protocol> <newAgentName>\n");	
		
		
	}
	
	public boolean validateArguments(String[] _args) {
		return (_args.length == 9 || _args.length == 8);
	}

	@Override
	public void performUtility() {	
		try{
			PreparedStatement est=getConnection().prepareStatement(existQuery);
			est.setString(1,this.oldAgentName);
	        ResultSet rset=est.executeQuery();
	        // count(*) returns exactly one row, so the result of next() is not checked.
	        rset.next();
	        int cnt=rset.getInt(1);
	        // Example: old name A, new name B, with A absent but B present. cnt becomes 1 and
	        // oldAgentName becomes B, so the update matches B, and repeating the same command
	        // updates instead of inserting a duplicate.
	        if(cnt==0 && !this.oldAgentName.equals(this.newAgentName))
	        {
	            // an earlier run may already have renamed the agent; update it in place
	            est.setString(1,this.newAgentName);
	            rset=est.executeQuery();
	            rset.next();
	            if(rset.getInt(1)>0)
	            {
	                this.oldAgentName=this.newAgentName;
	                cnt=1;
	            }
	        }
	        est.close();
	        
	        if(cnt==0)
	        {
	            System.out.println("Agent " + oldAgentName + " configuration does not exist in the repository. Hence creating...");
	            
	    		PreparedStatement lastAgentIdStmt=getConnection().prepareStatement(lastAgentIdQuery);
	            ResultSet rsetCnt=lastAgentIdStmt.executeQuery();
	            rsetCnt.next();
	            // max over an empty table is NULL, which getInt reports as 0, so the first agent
	            // gets id 1.
	            int lastAgentId=rsetCnt.getInt(1);
	            lastAgentIdStmt.close();
	            setQueryString(insSqlQuery);
	    		// stmt is the inherited statement field; the branch taken here decides which SQL
	    		// it holds when executed below.
	    		stmt = getConnection().prepareStatement(getQueryString());
	    		stmt.setString(1,this.newAgentName);
	    		stmt.setString(2,this.hostName);
	    		stmt.setString(3,this.hostPort);
	    		stmt.setString(4,this.applicationName);
	    		stmt.setString(5,this.protocol);
	    		// new agent id is one above the current maximum
			    stmt.setInt(6, lastAgentId + 1);
			    stmt.setString(7, UUID.randomUUID().toString());
	    		
			    stmt.setInt(8,MAX_THREAD);
			    stmt.setInt(9,MAX_SESS);
			    stmt.setInt(10,MAX_THREADS_SESS);
	    		}
	        else
	        {
	            System.out.println("Agent " + oldAgentName + " configuration exists in the repository. Hence updating...");
	            setQueryString(updSqlQuery);
				stmt = getConnection().prepareStatement(getQueryString());
				stmt.setString(1,this.newAgentName);
				stmt.setString(2,this.hostName);
				stmt.setString(3,this.hostPort);
				stmt.setString(4,this.applicationName);
				stmt.setString(5,this.protocol);
				stmt.setInt(6,MAX_THREAD);
				stmt.setInt(7,MAX_SESS);
				stmt.setInt(8,MAX_THREADS_SESS);
				// Matches the row by the old name, which may have been switched to the new name
				// above.
				stmt.setString(9,this.oldAgentName);
				
	        }
	       
	        stmt.execute();
	        System.out.println("Agent Configuration Completed Successfully");
			// The commit happens only after execute succeeds; a SQLException skips it.
			commitAndCloseConnection();
               }
		catch (SQLException e) {			
			// Only the message is kept; the original exception is not attached as the cause.
			throw new RuntimeException(e.getMessage());
		}
	}

	IOdiPhysicalAgentFinder getAgentFinder() {
		// Requires odiInstance to be set; OdiConfigAgentClosure uses this finder for its lookups
		// by name.
		return (IOdiPhysicalAgentFinder) this.odiInstance.getTransactionalEntityManager().getFinder(OdiPhysicalAgent.class);
	}

}
