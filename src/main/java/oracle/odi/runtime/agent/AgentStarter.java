/*
 * Sets up and runs a local agent process for tests. getInstance builds or reuses a single shared
 * instance and re-initializes it on each call. init derives script paths under the distribution's
 * agent bin directory, writes test copies of the odiparams, agent and agentstop scripts with the
 * given repository settings, and records the agent in the topology. startup then launches the
 * command captured in agent_start_cmd and blocks until its output goes quiet. shutdown destroys
 * that process, and cleanup deletes the generated files and clears the shared instance.
 */
package oracle.odi.runtime.agent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualAgentMapping;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiContextualAgentMappingFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalAgentFinder;
import oracle.odi.domain.topology.finder.IOdiPhysicalAgentFinder;
import oracle.odi.domain.util.ObfuscatedString;

public final class AgentStarter
{
	private static final boolean DEBUG = false;
	/**
	 * Shared instance; set by getInstance and reset to null only by cleanup.
	 */
	private static AgentStarter m_instance = null;
	
	private String AGENT_DIST_DIR = null;
	private String AGENT_BIN_DIR = null;
	
	private String ODIPARAMS_SH = null;
	private String ODIPARAMS_TEST_SH = null;
	
	private String AGENT_SH = null;
	private String AGENT_TEST_SH = null;
	/**
	 * File that the agent_test script fills with the agent's Java start command; startup reads it.
	 */
	private String AGENT_START_CMD = null;
	
	private String AGENTSTOP_SH = null;
	private String AGENTSTOP_TEST_SH = null;
	
	/**
	 * Seconds; waitForAgent multiplies by 1000, giving 120000 ms.
	 */
	private static final long STARTUP_TIMEOUT = 2*60;
	private static final String SEP = File.separator;
	
	private OdiInstance m_odiInstance = null;
	private IOdiPhysicalAgentFinder m_agentFinder = null;
	
	private String m_agentName = null;
	private String m_port = null;
	private String m_masterDriver = null;
	private String m_masterUrl = null;
	private String m_masterUserName = null;
	private String m_masterPassword = null;
	private String m_workRepositoryName = null;
	private String m_odiUserName = null;
	private String m_odiPassword = null;
	
	/**
	 * Handle of the agent started by startup; shutdown destroys it.
	 */
	private Process m_p = null;
	
	private BufferedWriter m_logWriter = null;
		
	public static AgentStarter getInstance(String basedir,						   
										   OdiInstance odiInstance,
                         IOdiPhysicalAgentFinder agentFinder,
                         String agentName,
                         String testPort,
						      			 String masterDriver,
										   String masterUrl,
										   String masterUserName,
										   String masterPassword,
										   String workRepositoryName,
										   String odiUserName,
                         String odiPassword
                         ) throws Exception
	{
		// Every call re-runs init, even on an existing instance, so scripts are regenerated and
		// topology entries looked up again with the latest arguments.
		if (m_instance == null)
			m_instance = new AgentStarter();
		
		m_instance.init(basedir, 
						odiInstance, 
						agentFinder, 
						agentName, 
						testPort, 
						masterDriver,
						masterUrl, 
						masterUserName,
						masterPassword,
						workRepositoryName,
						odiUserName,
						odiPassword);		
		return m_instance;
	}
	
	public Process startup() throws Exception {
		System.out.println("****************** Starting up agent");
		// use Process builder to invoke the agent 	
		
		// 1. read the command 
		File cmdFile = new File(AGENT_START_CMD);
		// Only the first line is used; an empty file gives null and the exception below.
		BufferedReader rd = new BufferedReader(new FileReader(cmdFile));
		String line = rd.readLine();
		rd.close();
		if (line == null) {
			throw new Exception("Fail to startup agent: command to startup agent is null");
		}
		// Splitting on spaces makes each space-separated token one argument; quotes in the line
		// are not interpreted.
		StringTokenizer st = new StringTokenizer(line, " ");
		ArrayList<String> args = new ArrayList<String>();
		while (st.hasMoreTokens()) {
			args.add(st.nextToken());
		}	
		
		// 2. start the agent as process
		m_p = invokeAsProcess(args.toArray(new String[0]));
		
		// 3. wait until the agent gets started
		try {
			// If the wait fails, the started process is destroyed before the exception propagates.
			waitForAgent(m_p);
		} catch (Exception e) {
			if (m_p != null)
				m_p.destroy();
			throw e;
		}
		
		return m_p; // return the handle of the process
	}
	
	public void shutdown() throws Exception {
		System.out.println("************** Shutting down agent");
		if (m_p != null)
			m_p.destroy();
	}
	
	/**
	 * startup re-reads agent_start_cmd, so restart needs that file, which cleanup deletes.
	 */
	public void restart() throws Exception {
		shutdown();
		startup();
	}
	
	/**
	 * Deletes the generated scripts and start command and drops the shared instance; the next
	 * getInstance builds and initializes a new one.
	 */
	public void cleanup() throws Exception {		
		new File(AGENT_TEST_SH).delete();
		new File(AGENTSTOP_TEST_SH).delete();
		new File(ODIPARAMS_TEST_SH).delete();
		new File(AGENT_START_CMD).delete();
		m_instance = null;
	}

	private void init(String basedir, 
					  OdiInstance odiInstance, 
					  IOdiPhysicalAgentFinder agentFinder, 
					  String agentName, 
					  String testPort, 
					  String masterDriver,
					  String masterUrl, 
					  String masterUserName,
					  String masterPassword,
					  String workRepositoryName,
					  String odiUserName,
					  String odiPassword) throws Exception {
		
		// init shell scripts
	    AGENT_DIST_DIR = basedir+SEP+".."+SEP+".."+SEP+".."+SEP+"dist"+SEP+"oracle.odi.agent";
	    // Example: basedir /w/a/b/c gives
	    // /w/a/b/c/../../../dist/oracle.odi.agent/oracledi/agent/bin, which is also the working
	    // directory of every process started here.
	    AGENT_BIN_DIR = AGENT_DIST_DIR+SEP+"oracledi"+SEP+"agent"+SEP+"bin";
	    
	    // isUnix picks .sh, otherwise .bat; the generated copies sit beside the originals with a
	    // _test suffix.
	    ODIPARAMS_SH = AGENT_BIN_DIR+SEP+"odiparams"+(isUnix() ? ".sh" : ".bat");
	    ODIPARAMS_TEST_SH = AGENT_BIN_DIR+SEP+"odiparams_test"+(isUnix() ? ".sh" : ".bat");
	    
	    AGENT_SH = AGENT_BIN_DIR+SEP+"agent"+(isUnix() ? ".sh" : ".bat");
	    AGENT_TEST_SH = AGENT_BIN_DIR+SEP+"agent_test"+(isUnix() ? ".sh" : ".bat");
	    AGENT_START_CMD = AGENT_BIN_DIR+SEP+"agent_start_cmd";
	    
	    AGENTSTOP_SH = AGENT_BIN_DIR+SEP+"agentstop"+(isUnix() ? ".sh" : ".bat");
	    AGENTSTOP_TEST_SH = AGENT_BIN_DIR+SEP+"agentstop_test"+(isUnix() ? ".sh" : ".bat");
	    
	    m_odiInstance = odiInstance;
	    m_agentFinder = agentFinder;
	    m_agentName = agentName;
	    m_port = testPort;
	    m_masterDriver = masterDriver;
	    m_masterUrl = masterUrl;
	    m_masterUserName = masterUserName;
	    m_masterPassword = masterPassword;
	    m_workRepositoryName = workRepositoryName;
	    m_odiUserName = odiUserName;
	    m_odiPassword = odiPassword;
	    
	    // Scripts are prepared first: running the agent_test script there writes agent_start_cmd,
	    // which startup depends on.
	    prepareAgentSh();
	    prepareTopology();
	}

	/**
	 * Persists the physical agent, the logical agent and their default-context mapping inside one
	 * TransactionTemplate callback, in that order, so the mapping refers to both.
	 */
	private void prepareTopology() throws Exception {
			TransactionTemplate template=new TransactionTemplate(m_odiInstance.getTransactionManager());
			template.execute(new ITransactionCallback(){
					@Override
					public Object doInTransaction(ITransactionStatus pStatus) {
					OdiPhysicalAgent pAgent = createPhysicalAgent(m_agentName);
					m_odiInstance.getTransactionalEntityManager().persist(pAgent);
					
					OdiLogicalAgent lAgent = createLogicalAgent(m_agentName);
					m_odiInstance.getTransactionalEntityManager().persist(lAgent);
	
					OdiContextualAgentMapping mapping = createAgentMapping(lAgent, pAgent);
					m_odiInstance.getTransactionalEntityManager().persist(mapping);
					return null;
					}
			});
	}

	private OdiContextualAgentMapping createAgentMapping(OdiLogicalAgent lAgent, OdiPhysicalAgent pAgent) {
		IOdiContextFinder ctxFinder = (IOdiContextFinder)m_odiInstance.getTransactionalEntityManager().getFinder(OdiContext.class);
		OdiContext defContext = ctxFinder.findDefaultContext();
		// An existing mapping for this logical agent name in the default context is returned as
		// is, even if it points to another physical agent.
		OdiContextualAgentMapping existing = ((IOdiContextualAgentMappingFinder)m_odiInstance.getTransactionalEntityManager().getFinder(OdiContextualAgentMapping.class)).findByLogicalAgent(lAgent.getName(), defContext.getCode());
		if (existing != null)
			return existing;
		OdiContextualAgentMapping agentMap = new OdiContextualAgentMapping(defContext, lAgent, pAgent);
		return agentMap;
	}

	private OdiLogicalAgent createLogicalAgent(String pName) {
		IOdiLogicalAgentFinder finder = (IOdiLogicalAgentFinder)m_odiInstance.getTransactionalEntityManager().getFinder(OdiLogicalAgent.class);
		OdiLogicalAgent agent = finder.findByName(pName);
		// Find-or-create by name; an existing logical agent is reused unchanged.
		if (agent==null) {
			agent = new OdiLogicalAgent(pName);
		}
		return agent;
	}

	private OdiPhysicalAgent createPhysicalAgent(String pName) {
		IOdiPhysicalAgentFinder finder = (IOdiPhysicalAgentFinder)m_odiInstance.getTransactionalEntityManager().getFinder(OdiPhysicalAgent.class);
		OdiPhysicalAgent agent = finder.findByName(pName);
		// Only a newly created physical agent gets these settings; an existing one keeps its host
		// and port. m_port must parse as an int or NumberFormatException is thrown.
		if (agent==null) {
			agent = new OdiPhysicalAgent(pName);
			agent.setApplicationName("oraclediagent");
			agent.setHostName ("localhost");
			agent.setHostPort (Integer.parseInt(m_port));
			agent.setProtocol("HTTP");
		}
		return agent;
	}

	private Process invokeAsProcess(String... script) throws Exception 
	{
		ProcessBuilder pb = new ProcessBuilder(script);
		// Merging stderr into stdout lets waitForAgent read all agent output, including exception
		// lines, from one stream.
		pb.redirectErrorStream(true);
		pb.directory(new File(AGENT_BIN_DIR));
		return pb.start();
	}

	private void waitForAgent(Process p) throws Exception
	{
		String error = null;
		String currentLine = null;
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		long startTime = System.currentTimeMillis();
		// The timeout is tested only after a line is read; the loop ends when the stream closes,
		// the 120 s limit passes, or output pauses.
		while (((currentLine = in.readLine()) != null) && (System.currentTimeMillis() - startTime) < (1000 * STARTUP_TIMEOUT))
		{
			debug(currentLine);
			// A line containing Exception is echoed to stderr. If it also contains WARNING in any
			// case it is just printed; otherwise it is kept in error and every later line is
			// echoed too.
			if (currentLine.contains("Exception")) {
				if (!currentLine.toUpperCase().contains("WARNING"))
					error = currentLine;
				else
					System.err.println(currentLine); //just write the warning
			}
			if (error != null)								
				System.err.println(currentLine);
			//--- Check the logs
			
			// After all the output wait for max 10 seconds 
			if (!in.ready()) {
				// When no more output is buffered, poll once a second for up to 10 seconds; if
				// nothing arrives, startup is taken as complete and the loop stops.
				long verifyTime = System.currentTimeMillis();
				boolean verifyWait = true;
				while (((System.currentTimeMillis() - verifyTime) < 10000) && verifyWait) {
					Thread.sleep(1000);
					if (in.ready())
						verifyWait = false;
				}
				if (verifyWait) { // we did not find any new log lines
					break; // this indicates that no more logs will be generated and startup is complete
				}
			}
		}
		in.close();
	}

	private void debug(String message) throws Exception
	{
		System.out.println(message);
	}

	private void prepareAgentSh() throws Exception
	{	
		// Order matters: createAgentTestSh runs its script, which refers to odiparams_test, so
		// that file is written first.
		createOdiparamsTestSh();
		
		// -- create agent_test.sh
		createAgentTestSh(AGENT_SH, AGENT_TEST_SH);        
	
	    // -- create agentstop_test.sh
		createSimpleTestSh(AGENTSTOP_SH, AGENTSTOP_TEST_SH);
	}

	private static boolean isUnix() {
		String os = System.getProperty("os.name").toLowerCase();
		// Only OS names containing nix or nux count as Unix; any other OS, including Windows, gets
		// .bat scripts.
		return (os.indexOf( "nix") >= 0 || os.indexOf( "nux") >= 0);										   
	}
	
	private static void createSimpleTestSh(String in, String out) throws IOException
	{
		File inFile = new File(in);
		File outFile = new File(out);
		
		if (outFile.exists())
			outFile.delete();		
		outFile.createNewFile();
		// The executable bit is set so the copy can be run directly by ProcessBuilder.
		outFile.setExecutable(true);		
		BufferedReader rd = new BufferedReader(new FileReader(inFile));
		BufferedWriter wr = new BufferedWriter(new FileWriter(outFile));
		String line = null;
		while ((line = rd.readLine()) != null) 
		{
		    // replaceFirst changes just the first odiparams on each line, e.g. ". ./odiparams.sh"
		    // becomes ". ./odiparams_test.sh".
		    line = line.replaceFirst("odiparams", "odiparams_test");
		    wr.write(line);
		    wr.newLine();
		}
		rd.close();
		wr.close();
        
	}
	
	private void createAgentTestSh(String in, String out) throws Exception
	{
		File inFile = new File(in);
		File outFile = new File(out);
		
		if (outFile.exists())
			outFile.delete();		
		outFile.createNewFile();
		outFile.setExecutable(true);		
		BufferedReader rd = new BufferedReader(new FileReader(inFile));
		BufferedWriter wr = new BufferedWriter(new FileWriter(outFile));
		String line = null;
		while ((line = rd.readLine()) != null) 
		{
		    line = line.replaceFirst("odiparams", "odiparams_test");
		    // A line of optional whitespace followed by $ODI_JAVA_START is wrapped in echo and
		    // redirected to AGENT_START_CMD, so running the script records the start command
		    // instead of launching Java.
		    Pattern p = Pattern.compile("\\s*\\$ODI_JAVA_START.*");
		    Matcher m = p.matcher(line);
		    if (m.matches()) {
		    	// it is the command to execute, echo it to the file
		    	line = "echo "+line+" > "+ AGENT_START_CMD;
		    }
		    wr.write(line);
		    wr.newLine();
		}
		rd.close();
		wr.close();	
		
		// Running the rewritten script here with the test port and name fills agent_start_cmd;
		// waitFor blocks until it exits.
		Process p = invokeAsProcess(out, "-PORT="+m_port, "-NAME="+m_agentName);
		p.waitFor();
	}
	
	private void createOdiparamsTestSh() throws IOException
	{
		File odiparamsSh = new File(ODIPARAMS_SH);
        File odiparamsTestSh = new File(ODIPARAMS_TEST_SH);	
        
		if (odiparamsTestSh.exists())
			odiparamsTestSh.delete();
		odiparamsTestSh.createNewFile();
		odiparamsTestSh.setExecutable(true);
		
        BufferedReader rd = new BufferedReader(new FileReader(odiparamsSh));
        BufferedWriter wr = new BufferedWriter(new FileWriter(odiparamsTestSh));
        String line = null;
        
        // -- reading from the odiparams script
        while ((line = rd.readLine()) != null) 
        {
        	// apply some changes
        	boolean hasMatch = false;
        	// The || chain stops at the first key that matches, so each input line yields at most
        	// one replacement and the later matchAndSet calls, and the encode of their values, are
        	// skipped.
        	hasMatch = hasMatch || matchAndSet(line,"ODI_MASTER_DRIVER", m_masterDriver,wr);
        	hasMatch = hasMatch || matchAndSet(line,"ODI_MASTER_URL", m_masterUrl,wr);
        	hasMatch = hasMatch || matchAndSet(line,"ODI_MASTER_USER", m_masterUserName,wr);
        	hasMatch = hasMatch || matchAndSet(line,"ODI_MASTER_ENCODED_PASS", encode(m_masterPassword),wr);
        	hasMatch = hasMatch || matchAndSet(line,"ODI_SECU_WORK_REP", m_workRepositoryName,wr);        	
        	hasMatch = hasMatch || matchAndSet(line,"ODI_SUPERVISOR", m_odiUserName,wr);
        	hasMatch = hasMatch || matchAndSet(line,"ODI_SUPERVISOR_ENCODED_PASS", encode(m_odiPassword),wr);
            
        	// Lines matching no key are copied unchanged.
        	if (!hasMatch) {
        		wr.write(line);
            	wr.newLine();
        	}
        }
        rd.close();
        wr.close();
    }
	
	/**
	 * matches the pattern specified by key against the line, ignoring the value
	 * in the line
	 * 
	 * @param line - line on which matching will be done
	 * @param key - the pattern used for matching
	 * @param value - the value that will be set for key. 
	 * @param wr - writer to write the value to
	 * @return true if the line matched and the new value was written
	 */
	private static boolean matchAndSet(String line, String key, String value, BufferedWriter wr) throws IOException
	{
		// Anchoring with ^ and requiring = right after the key keeps ODI_SUPERVISOR from matching
		// ODI_SUPERVISOR_ENCODED_PASS=...; the keys passed here hold only letters and underscores,
		// so no regex escaping is involved.
		Pattern p = Pattern.compile("^" + key + "=.*");
		Matcher m = p.matcher(line);
        if (m.matches()) {
        	// The old value is dropped entirely, e.g. ODI_MASTER_URL=old becomes ODI_MASTER_URL=
        	// plus m_masterUrl; a null value is written as the text null.
        	line = key + "="+ value; 
        	wr.write(line);
        	wr.newLine();
        	return true;
        }		
		return false;
	}
	
	private static String encode(String in)
	{
		return ObfuscatedString.obfuscate(in).toString();
	}
}
