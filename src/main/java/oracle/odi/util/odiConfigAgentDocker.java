/*
 * Command-line tool that creates or updates an ODI physical agent's host, port, application name
 * and protocol in the master repository. main fills the instance fields from 9, 10 or 11 arguments
 * and reads any password left off through getPassword. getOdiInstance then builds a logged-in
 * OdiInstance and stores it in odiInstance. performUtility depends on that stored instance: inside
 * one transaction it looks the agent up by its old and new names, then either persists a new agent
 * or renames and merges the existing one.
 */
package oracle.odi.util;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.Authentication;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.finder.IOdiPhysicalAgentFinder;

public class odiConfigAgentDocker extends odiConfigUtilities {
	String dbUsername=null;
	String dbUrl=null;
	String dbPassword = null;
	/**
	 * Both oldAgentName and newAgentName are looked up, and the agent always ends up named
	 * newAgentName, whether it is created or updated.
	 */
	String oldAgentName =null;
	String hostName = null;
	/**
	 * hostPort stays text until performUtility parses it, so a non-numeric port only fails inside
	 * the transaction.
	 */
	String hostPort = null;
	String applicationName = null;
	String protocol = null;
	String newAgentName=null;
	String odiUsername = null;
	String odiPassword = null;
	/**
	 * Set only by getOdiInstance; performUtility and getAgentFinder dereference it, so calling
	 * them first throws NullPointerException.
	 */
	OdiInstance odiInstance=null;
	final static String dbPasswordMessage="Please Input  Repos DB Password:";
	final static String odiPasswordMessage="Please Input  ODI user Password:";
	/**
	 * With includeWorkRepo false, workInfo stays null and only the master repository is
	 * configured. Both password strings must be non-null because toCharArray is called on them.
	 */
	private static OdiInstance createOdiInstance(String masterUrl, String masterDriver, String masterUserName, 
			String masterPassword, String odiUserName, String odiPassword, 
			boolean includeWorkRepo, String workRepoName) {
		System.out.println("OdiTestUtils.createOdiInstance(): creating OdiInstance with ODI user: " + odiUserName + ", Master User: " + masterUserName);

		/* Initialize the master repository DataSource */
		MasterRepositoryDbInfo masterInfo = new MasterRepositoryDbInfo(masterUrl, masterDriver, masterUserName, masterPassword.toCharArray(), new PoolingAttributes());

		/* Initialize the work repository DataSource */
		WorkRepositoryDbInfo workInfo = null;
		if (includeWorkRepo) {
			workInfo = new WorkRepositoryDbInfo(workRepoName, new PoolingAttributes());
		}

		/* Create the config */
		OdiInstanceConfig odiInstanceConf = new OdiInstanceConfig(masterInfo, workInfo);

		/* Create the instance */
		OdiInstance odiInstance = OdiInstance.createInstance(odiInstanceConf);

		/* Log In ODI USER */
		Authentication auth = odiInstance.getSecurityManager().createAuthentication(odiUserName, odiPassword.toCharArray());
		// The login is set for the current thread, so the repository work in performUtility has to
		// run on the thread that called this, as main does.
		odiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);

		return odiInstance;
	}
	
	/**
	 * Reads the connection values from the passed object rather than from this, though main passes
	 * the same instance. driverClass comes from odiConfigUtilities, and no work repository is
	 * attached.
	 */
	private OdiInstance getOdiInstance(odiConfigAgentDocker odiConfAgent){
		
		odiInstance = createOdiInstance(odiConfAgent.dbUrl, driverClass, odiConfAgent.dbUsername, odiConfAgent.dbPassword, odiConfAgent.odiUsername, odiConfAgent.odiPassword,false,null);
		return this.odiInstance;
		
	}
	
	
	/**
	 * The layout depends on the count: 11 supplies both passwords, 9 reads both through
	 * getPassword, and 10 is ambiguous, so args[1] decides which password is missing.
	 */
	public static void main(String[] args){
		
		odiConfigAgentDocker docker =  new odiConfigAgentDocker();
		if(docker.validateArguments(args)){
			//retrieve the command line arguments
			if (args.length==11){
				docker.dbUsername=args[0];
				docker.dbPassword=args[1];
				docker.dbUrl=args[2] ;
				docker.oldAgentName=args[3];
				docker.hostName=args[4];
				docker.hostPort=args[5]; 
				docker.applicationName=args[6];
				docker.protocol=args[7]; 
				docker.newAgentName=args[8];
				docker.odiUsername=args[9];
				docker.odiPassword=args[10];
				
			}else if (args.length==10){
				docker.dbUsername=args[0];
				// If args[1] contains "jdbc:", the DB password was left out and is read here, and
				// every later value sits one slot lower. Any other args[1] is taken as the DB
				// password, and the ODI password is read instead.
				if(docker.isConnectionString(args[1])){
					docker.dbUrl=args[1];
					char[] masterRepDbPassword = docker.getPassword(dbPasswordMessage);
					docker.dbPassword = new String(masterRepDbPassword);
					docker.oldAgentName=args[2];
					docker.hostName=args[3];
					docker.hostPort=args[4]; 
					docker.applicationName=args[5];
					docker.protocol=args[6]; 
					docker.newAgentName=args[7];
					docker.odiUsername=args[8];
					docker.odiPassword=args[9];
				}else{
					docker.dbPassword=args[1];
					docker.dbUrl=args[2] ;
					docker.oldAgentName=args[3];
					docker.hostName=args[4];
					docker.hostPort=args[5]; 
					docker.applicationName=args[6];
					docker.protocol=args[7]; 
					docker.newAgentName=args[8];
					docker.odiUsername=args[9];
					char[] odiUserPassword = docker.getPassword(odiPasswordMessage);
					docker.odiPassword = new String(odiUserPassword);
				}
			}else if(args.length==9){
				docker.dbUsername=args[0];
				docker.dbUrl=args[1] ;
				docker.oldAgentName=args[2];
				docker.hostName=args[3];
				docker.hostPort=args[4]; 
				docker.applicationName=args[5];
				docker.protocol=args[6]; 
				docker.newAgentName=args[7];
				docker.odiUsername=args[8];
				char[] masterRepDbPassword = docker.getPassword(dbPasswordMessage);
				docker.dbPassword = new String(masterRepDbPassword);
				char[] odiUserPassword = docker.getPassword(odiPasswordMessage);
				docker.odiPassword = new String(odiUserPassword);
			}
			
			// Order matters: performUtility uses odiInstance, which only this call sets.
			docker.getOdiInstance(docker); //creating ODI Instance
			docker.performUtility();    //performing the main task
		}else{
			throw new RuntimeException("Invalid number of arguments... should be 9,10 or 11 \n If the # of argument is 9 they should be in this order: <reposDbUsername> <reposConnectionString> <oldAgentName> <hostName> <hostPort> <applicationName> <protocol> <newAgentName> <odiUsername>, then you will be prompted for <reposDbPassword> <odiPassword>\n If the # of argument is 10 they should be in this order: <reposDbUsername> <reposConnectionString> <oldAgentName> <hostName> <hostPort> <applicationName> <protocol> <newAgentName> <odiUsername> <odiPassword>, then you will be prompted for <reposDbPassword>\n If the # of argument is 10 they should be in this order: <reposDbUsername> <reposDbPassword> <reposConnectionString> <oldAgentName> <hostName> <hostPort> <applicationName> <protocol> <newAgentName> <odiUsername>, then you will be prompted for <odiPassword>\n If the # of argument is 11 they should be in this order:<reposDbUsername> <reposDbPassword> <reposConnectionString> <oldAgentName> <hostName> <hostPort> <applicationName> <protocol> <newAgentName> <odiUsername> <odiPassword>\n");
		}
	}
	
	/**
	 * Only the argument count is checked; the values themselves are not validated.
	 */
	public boolean validateArguments(String[] args){
		return (args.length == 11 || args.length == 10 || args.length == 9)?true:false;
	}
	
	public void performUtility(){
		TransactionTemplate template = new TransactionTemplate(odiInstance.getTransactionManager(), new DefaultTransactionDefinition());
		
		 template.execute(new ITransactionCallback() {
	            public Object doInTransaction(ITransactionStatus pStatus) {
	            	// A new agent is created only when neither name exists. A rerun with the same
	            	// arguments therefore finds newAgentName and updates that agent instead of
	            	// creating a second one.
	            	if ((getAgentFinder().findByName(oldAgentName)==null)&&(getAgentFinder().findByName(newAgentName)==null)){
	            		System.out.println("Agent "+oldAgentName+" configuration does not exist in the repository. Hence creating...");
	    				OdiPhysicalAgent agent = new OdiPhysicalAgent(newAgentName);
	    				  agent.setHostName(hostName);
	    				  // Integer.parseInt throws NumberFormatException on a non-numeric port,
	    				  // which leaves doInTransaction before persist is reached.
	    				  agent.setHostPort(Integer.parseInt(hostPort));
	    				  agent.setApplicationName(applicationName);
	    				  agent.setProtocol(protocol);
	    				  odiInstance.getTransactionalEntityManager().persist(agent);
	    				  System.out.println("Agent creation successful");
	            		
	            	}else{
	            		// The old name takes precedence: if both names exist, the agent found
	            		// under oldAgentName is the one renamed to newAgentName.
	            		OdiPhysicalAgent agent = getAgentFinder().findByName(oldAgentName);
	            		if (agent == null) {
	            			// only the new name is present, so update that agent
	            			agent = getAgentFinder().findByName(newAgentName);
	            		}
	    				System.out.println("Agent "+oldAgentName+" configuration exists in the repository. Hence updating...");
	    				  agent.setName(newAgentName);
	    				  agent.setHostName(hostName);
	    				  agent.setHostPort(Integer.parseInt(hostPort));
	    				  agent.setApplicationName(applicationName);
	    				  agent.setProtocol(protocol);
	    				  odiInstance.getTransactionalEntityManager().merge(agent);
	    				  System.out.println("Agent successfully updated"); 
	            	}
	            	return null;
			}
	 });
	}
	
	/**
	 * Fetches the finder from odiInstance's transactional entity manager on every call.
	 * performUtility calls it up to four times in one run, depending on which names are found.
	 */
	private IOdiPhysicalAgentFinder getAgentFinder() {
        return (IOdiPhysicalAgentFinder) this.odiInstance.getTransactionalEntityManager().getFinder(OdiPhysicalAgent.class);
    }
	
	/**
	 * True when "jdbc:" appears anywhere in the text, not only as a prefix. A null argument throws
	 * NullPointerException.
	 */
	public Boolean isConnectionString(String connStr){
		if (connStr.contains("jdbc:")){
			return true;
		}else{
			return false;
		}
	}

}
