package oracle.odi.scripting;
import com.torrorix.sql.DbInt;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.mapping.TestUtils;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.StepInterface;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.finder.IOdiSessionFinder;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.generation.OdiScenarioGeneratorException;
import oracle.odi.jdbc.datasource.DriverManagerDataSource;
import oracle.odi.runtime.agent.InternalRuntimeAgent;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.support.InternalRemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.support.InternalAgentUtils;

/**
 * Some helpful methods when testing with ODI
 */
public class ETLHelper
{
    public static Logger JAVA_LOGGER = Logger.getLogger(ETLHelper.class.getName());
    
    public static class ConnectionInfo
    {
        public ConnectionInfo()
        {
        }
    
        public ConnectionInfo(String jdbcdriver, String url, String user, String password)
        {
            mJdbcDriver = jdbcdriver;
            mUrl = url;
            mUser = user;
            mPassword = password;
        }

        public boolean isComplete()
        {
            // All four fields must be non-null and non-empty; an empty password counts as
            // incomplete.
            return mJdbcDriver != null && mJdbcDriver.length() > 0
                && mUrl != null && mUrl.length() > 0
                && mUser != null && (mUser.length() > 0)
                && mPassword != null && (mPassword.length() > 0);
        }

        @Override
        public String toString()
        {
            // The password is masked so this text can go into log and exception messages.
            return mUser + "/******@" + mUrl;
        }

        public String mJdbcDriver = null, mUrl = null, mUser = null, mPassword = null;
    }

    
    public static class AgentInfo
    {
        public AgentInfo(String name) { m_name = name; }

        public AgentInfo(String name, String odiUser, String odiPassword)
        {
            m_name = name;
            m_odiUser = odiUser;
            m_odiPassword = odiPassword;
        }
        public AgentInfo(String name, String url, int port, String odiUser, String odiPassword)
        {
            m_name = name;
            m_url = url;
            m_port = port;
            m_odiUser = odiUser;
            m_odiPassword = odiPassword;
        }
        public void setPath(String path) { m_path = path; }
        public void setMasterRepoSignature(String masterRepoSignature) { m_masterRepoSignature = masterRepoSignature;}

        public String m_name;
        public String m_url;
        public int m_port;
        public String m_odiUser;
        public String m_odiPassword;
        /** Agent path in the topology **/
        public String       m_path  = null;
        public String       m_masterRepoSignature  = null;
    }
    
    /**
     * The name of the odi work repository
     */
    protected String workRepositoryName = null;
    
    /**
     * Map from session Identifier Code to session number
     */
    private Map<String,Number>m_sessionIdMap  = new LinkedHashMap<String, Number>();
        
    /**
     * Flag showing DONE status of executed sessions, keyed by session Identifier Code.
     */
    private Map<String,String>m_sessionDoneMap  = new LinkedHashMap<String, String>();

    public void executeSession(BigInteger sessionId, 
                                  HashMap<String,String> executionParams,
                                  AgentInfo agentInfo, 
                                  String sessionIdCode,
                                  final boolean continueOnError) throws Exception
    {
        String contextcode = executionParams.get("contextcode");
        // A missing "contextcode" fails before any agent is contacted.
        if (contextcode==null)
            throw new OdiRuntimeException("No 'contextcode' key found in execution parameters.");
        contextcode = contextcode.toUpperCase();

        String synchronousStr = executionParams.get("synchronous");
        // Only the exact, case-sensitive value "true" makes the run synchronous; any other value
        // or a missing key runs asynchronously.
        final boolean synchronous = synchronousStr != null && synchronousStr.equals("true");

        final long sessionid = sessionId.longValue();
        final String lWorkReposName = workRepositoryName;
        
        // Without a caller-supplied code, one is built as "<sessionid>_<current millis>", e.g. 42
        // gives "42_" followed by the millisecond clock.
        if (sessionIdCode == null)
        {
            Long sessionIdLong = Long.valueOf(sessionid);
            sessionIdCode = sessionIdLong.toString() + "_" + System.currentTimeMillis();
        }
        
        if (sessionIdCode != null)
            JAVA_LOGGER.log(Level.INFO, "Executing session with id: " + sessionIdCode);

        // The agent name "local" runs the session in this process through RuntimeAgent. Any other
        // name goes to a remote agent through the invoker.
        if (!"local".equals(agentInfo.m_name))
        {
            // Both calls run before getAgentInvoker, which reads m_url and m_masterRepoSignature
            // from agentInfo when building the invoker.
            getAgentUrl(agentInfo);
            agentInfo.setMasterRepoSignature(getOdiInstance().getMasterRepository().getRepositorySignature()); 
            final InternalRemoteRuntimeAgentInvoker invoker = getAgentInvoker(agentInfo);
            
            // start the session on the agent
            final ExecutionInfo exInfo = invoker.invokeStartSession(
                    sessionid, 
                    null,
                    synchronous, 
                    lWorkReposName, 
                    Integer.valueOf(5)
            );
            
            // Only a non-empty code is recorded, so a caller passing "" gets no entry in either
            // map. Both maps keep insertion order.
            if (sessionIdCode != null && sessionIdCode.length() > 0)
            {
                // remember the session id
                Long sessId = exInfo.getSessionId();
                m_sessionIdMap.put(sessionIdCode, sessId);
                m_sessionDoneMap.put(sessionIdCode, "false");
            }
            
            // For an asynchronous remote start no status is checked here. The caller can only
            // follow the session through m_sessionIdMap and m_sessionDoneMap.
            if (synchronous)
            {
                final String sessionIdCode2 = sessionIdCode;
                final boolean continueOnError2 = continueOnError;
                TransactionTemplate txnTemplate = new TransactionTemplate(getOdiInstance().getTransactionManager());
                ITransactionCallback callback = new ITransactionCallback()
                {
                    @Override
                    public Object doInTransaction(ITransactionStatus pStatus)
                    {
                        // The done flag is set before the status check, so a session that ended in
                        // error is still marked "true" even when the exception below is thrown.
                        m_sessionDoneMap.put(sessionIdCode2, "true");

                        long sessId = exInfo.getSessionId();
                        DbInt sessNo = new DbInt(sessId);
                        String sessStatus = 
                            InternalAgentUtils.getCurrentSessionStatus(getOdiInstance(), sessNo);
                        // Status "E" is treated as an error. Without continueOnError the exception
                        // leaves the callback and therefore txnTemplate.execute and
                        // executeSession; with it, the error is only logged.
                        if ("E".equals(sessStatus))
                        {
                            JAVA_LOGGER.log(Level.SEVERE, "Session with id {0} completed with errors.", new Object[]{ sessNo });
                            if (!continueOnError2)
                            {
                                throw new OdiRuntimeException("Session with id " + sessNo + " terminated with errors.");
                            }
                        }
                        return null;
                    }
                };
                txnTemplate.execute(callback);
            }
        }
        else
        {
            // m_odiPassword must be non-null here, and so must it in getAgentInvoker, because
            // toCharArray is called on it.
            RuntimeAgent agt = new RuntimeAgent(
                    getOdiInstance(), 
                    agentInfo.m_odiUser, 
                    agentInfo.m_odiPassword.toCharArray());
            ExecutionInfo info = InternalRuntimeAgent.startSession(agt, sessionid, null, synchronous);
            ExecutionInfo.SessionStatus stat = info.getSessionStatus();
            // With continueOnError an ERROR status in the local branch is neither logged nor
            // thrown.
            if (stat==ExecutionInfo.SessionStatus.ERROR && !continueOnError)
            {
                // Retrieve the error message
                IOdiSessionFinder finder = (IOdiSessionFinder) getAdapter().getEntityManager().getFinder(OdiSession.class);
                OdiSession sess = finder.findBySessionId(sessionid);
                String errMsg = "Session error message not available";
                // A null session or a failing getter lands in the catch, so the default message is
                // used and the session failure is still reported.
                try
                {
                    errMsg = sess.getErrorMessage() + " (" + sess.getReturnCode() + ")";
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                throw new OdiRuntimeException("Session execution failed: " + sessionid + ":\n" + errMsg);
            }
        }
    }

    public InternalRemoteRuntimeAgentInvoker getAgentInvoker(AgentInfo pAgentInfo)
    {
		final InternalRemoteRuntimeAgentInvoker invoker = new InternalRemoteRuntimeAgentInvoker(
		        pAgentInfo.m_url, pAgentInfo.m_odiUser, pAgentInfo.m_odiPassword.toCharArray(),
		        pAgentInfo.m_name, pAgentInfo.m_masterRepoSignature);
		return invoker;
	}
    
    public void executeSession(DbInt sessionId, 
                                  HashMap<String,String> executionParams, 
                                  AgentInfo agentInfo, 
                                  String sessionIdCode,
                                  boolean continueOnError) throws Exception
    {
        // The session number is carried through long, so only values that fit in a long are passed
        // on.
        BigInteger sessionIdInt = BigInteger.valueOf(sessionId.getLongValue());
        executeSession(sessionIdInt, executionParams, agentInfo, sessionIdCode, continueOnError);
    }

    /**
     * Runs the results query, saves its results to a file and compares that file with the gold file.
     * @param connInfo
     * @param checkResultsQuery - the query to run to get the results
     * @param goldDir - name of the dir containing the gold results file
     * @param tempDir - the name of the directory containing the results file to be checked
     * @param goldResultsFileName - name of the file containing the gold results
     * @param tempResultsFileName - name of the file to be checked (not necessarily gold)
     */
    public String checkResults(ConnectionInfo connInfo,
            String checkResultsQuery, // the query to run to get the results
            String goldDir, String tempDir, // save the results file here
            String goldResultsFileName, // gold results file to compare results with
            String tempResultsFileName) // results file to save into
    {
        // A null or empty directory leaves the bare file name, which resolves against the working
        // directory. For example, tempDir "out" and "r.csv" give "out" + File.separator + "r.csv".
        String tempResultsFilePathName = (tempDir!=null && tempDir.length()>0 ? tempDir + File.separator : "") + tempResultsFileName;
        String goldResultsFilePathName = (goldDir!=null && goldDir.length()>0 ? goldDir + File.separator : "") + goldResultsFileName;

        // Create a results file
        boolean OK;
        OK = saveResultsToCsvFile(connInfo, checkResultsQuery, tempResultsFilePathName);
        if (!OK)
        {
            throw new OdiRuntimeException("Unable to save results to file: " + tempResultsFilePathName);
        }

        // Compare the results file with the gold results
        try
        {
            // Any comparison failure is rethrown unchecked, so a normal return always yields "".
            TestUtils.checkResults("NAME", tempResultsFilePathName, goldResultsFilePathName, true);
            return "";
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * @throws OdiRuntimeException if the code generation results cannot be saved
     */
    public void checkCodegenTaskResults(OdiInterface pIface, 
    		OdiContext pContext, 
    		String taskName, 
    		String goldDir, 
    		String tempDir,
            String goldResultsFileName, 
            String tempResultsFileName) throws OdiScenarioGeneratorException
    {
    	List<RootIssue> issues = new ArrayList<RootIssue>();
        Object o = generateInterface(pIface, pContext, "SIMULATION_WITH_XML_RESULTS", 5, issues);

        // Substitute the SESSION_GUID in the results
	    String result = (String)o;
	    Map<String,String> substitutionMap = new LinkedHashMap<String, String>();
	    
	    String sessionGuid = null;
	    // If several SESSION_GUID issues are reported, the last one wins.
	    for(RootIssue issue : issues)
	    {
	    	if("SESSION_GUID".equals(issue.getMessageKey()))
	    	{
	    		sessionGuid = (String)issue.getErrorObject();
	    	}
	    }
	    // The placeholder on the left is mapped to the session GUID of this generation run, so it
	    // can be matched against the stored gold text.
	    if(sessionGuid!=null)
	    	substitutionMap.put("~~~~~~~~-~~~~-~~~~-~~~~-~~~~~~~~~~~~",sessionGuid);
	    
	    // With a task name only that task's fragment is written, and the POP_GLOBAL_ID and IPOP
	    // substitutions are not added to the map.
	    if(taskName!=null)
    	    result = filterXMLCodeGenResults(result, taskName);
	    else
	    {
	        // Retrieve the pop global id
		    String popGlobalIdStr = pIface.getGlobalId().toString();
		    substitutionMap.put("[POP_GLOBAL_ID]", popGlobalIdStr);

	        // Retrieve the IPOP
		    String ipopStr = pIface.getInterfaceId().toString();
		    substitutionMap.put("[IPOP]", ipopStr);
	    }
        
        String tempResultsFilePathName = (tempDir!=null && tempDir.length()>0 ? 
                tempDir + File.separator : "") + tempResultsFileName;
        String goldResultsFilePathName = (goldDir!=null && goldDir.length()>0 ? 
                goldDir + File.separator : "") + goldResultsFileName;

        try
        {
            JAVA_LOGGER.log(Level.INFO, "Writing code generation results for interface '" + pIface.getName() + "' to: " + tempResultsFilePathName);
            writeStringToFile(result, tempResultsFilePathName);
        }
        catch (IOException ioEx)
        {
            throw new OdiRuntimeException("Unable to save code generation results to file: " + tempResultsFilePathName, ioEx);
        }

        // Compare the results file with the gold results
        try
        {
            TestUtils.checkResults(pIface.getName(), 
                    tempResultsFilePathName, 
                    goldResultsFilePathName, true, 
                    substitutionMap);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
    
    public String filterXMLCodeGenResults(String result, String taskName)
    {
	    String[] tasks = result.split("<SessTaskLog>");
	    if(tasks==null)
	    	return "";
	    
	    String fullTaskName = taskName;
	    // The first fragment whose text contains taskName anywhere is returned. That includes the
	    // text before the first tag, and a name such as "Load" also matches "Load2". "" is
	    // returned when nothing matches.
	    for(String task : tasks)
	    {
	    	if(task.indexOf(fullTaskName)>=0)
	    	{
	    		// put the tag back
	    		return "<SessTaskLog>" + task;
	    	}
	    }
        return "";
    }
    
    /**
     * ODI generates results file including the 'run' information (e.g. sess no, mapping name, task name, step name, ipop etc)
     * @param pInterface
     * @param pContext
     * @param pTestDir
     * @param pTestName
     * @throws OdiScenarioGeneratorException
     */
    public void checkCodegenResults(OdiInterface pInterface, OdiContext pContext, String pTestDir, String pTestName)
			throws OdiScenarioGeneratorException
	{
        String goldDir = pTestDir;
        String goldFile = pTestName + "_CodegenGold" + ".xml";
        String resultsDir = System.getProperty("java.io.tmpdir");
        String resultsFile = pTestName + "_CodegenResults" + ".xml";
        
        checkCodegenTaskResults(pInterface, pContext, null, goldDir, resultsDir, goldFile, resultsFile);
	}

    /**
     * ODI generates results file including the 'run' information (e.g. sess no, mapping name, task name, step name, ipop etc)
     * Pass in the name of the task to check.
     * @param pInterface
     * @param pContext
     * @param pTaskName
     * @param pTestDir
     * @param pTestName
     * @throws OdiScenarioGeneratorException
     */
    public void checkCodegenTaskResults(OdiInterface pInterface, OdiContext pContext, 
            String pTaskName, String pTestDir, String pTestName)
            throws OdiScenarioGeneratorException
    {
        String goldDir = pTestDir;
        // In redirect mode both gold and results names get the suffix. For example, "T1" gives
        // "T1_for12c_CodegenGold.xml" and "T1_for12c_CodegenResults.xml".
        if (OdiInterface.isRedirectMode())
            pTestName += "_for12c";
        String goldFile = pTestName + "_CodegenGold" + ".xml";
        // Results always go to java.io.tmpdir, so runs sharing a test name overwrite each other's
        // results file.
        String resultsDir = System.getProperty("java.io.tmpdir");
        String resultsFile = pTestName + "_CodegenResults" + ".xml";

        checkCodegenTaskResults(pInterface, pContext, 
                pTaskName, goldDir, resultsDir, goldFile, resultsFile);
    }

    public void checkCodegenResults(OdiPackage pPackage, 
    		OdiContext pContext, 
    		String pTestDir, 
    		String pTestName)
    {
        String goldDir = pTestDir;
        String goldFile = pTestName + "_CodegenGold" + ".xml";
        String resultsDir = System.getProperty("java.io.tmpdir");
        String resultsFile = pTestName + "_CodegenResults" + ".xml";
        
        try
        {
			checkCodegenResults(pPackage, pContext, goldDir, resultsDir, goldFile, resultsFile);
		}
        catch (OdiScenarioGeneratorException e)
        {
			throw new RuntimeException(e);
		}
	}

    /**
     * @throws OdiRuntimeException if the code generation results check failed
     */
    public void checkCodegenResults(OdiPackage pPackage, 
            OdiContext pContext, 
            String goldDir, 
            String tempDir,
            String goldResultsFileName, 
            String tempResultsFileName) throws OdiScenarioGeneratorException
    {
        Object o = generatePackage(pPackage, pContext, "SIMULATION_WITH_XML_RESULTS", 5);

        // Replace the package id in the results
        String result = (String)o;
        
        // get the Ipackage
	    String ipackageStr = pPackage.getPackageId().toString();
        // replaceAll treats the id as a regular expression and rewrites every occurrence in the
        // generated text.
        result = result.replaceAll(ipackageStr, "[IPACKAGE]");
        
        Collection<Step> steps = pPackage.getSteps();
        for(Step aStep : steps)
        {
			// Only interface steps contribute substitutions; other step kinds leave their ids in
			// the results.
			if(aStep instanceof StepInterface)
			{
				StepInterface aStepInterface = (StepInterface)aStep;
				// Retrieve the interface id
	    	    String iInterfaceStr = aStepInterface.getOdiInterface().getInterfaceId().toString();
	    	    result = result.replaceAll("("+iInterfaceStr+")", "([IPOP])");
			}
        }
        
        String tempResultsFilePathName = (tempDir!=null && tempDir.length()>0 ? 
                tempDir + File.separator : "") + tempResultsFileName;
        String goldResultsFilePathName = (goldDir!=null && goldDir.length()>0 ? 
                goldDir + File.separator : "") + goldResultsFileName;

        try
        {
            JAVA_LOGGER.log(Level.INFO, "Writing code generation results for interface '" + 
                    pPackage.getName() + "' to: " + tempResultsFilePathName);
            writeStringToFile(result, tempResultsFilePathName);
        }
        catch (IOException ioEx)
        {
            throw new OdiRuntimeException("Unable to save code generation results to file: " + tempResultsFilePathName, ioEx);
        }

        try
		{
			result = diffFiles(goldResultsFilePathName, tempResultsFilePathName);
		}
        catch (FileNotFoundException ex)
        {
            throw new OdiRuntimeException("File not found when checking code generation results: " + ex.getMessage());
		}
            
        if (result != null)
        {
            // The diff is cut to 5000 characters before the file paths are prefixed, so the paths
            // always appear in the message.
            if(result.length() > 5000)
                result = result.substring(0, 5000);
            result = "Code generation results check diff failed:\ngoldfile: " + goldResultsFilePathName + 
                "\nresultsfile: " + tempResultsFilePathName + "\n" + result;
        }
        
        // A null diff means the files matched; any non-empty message fails the check.
        if (result != null && result.length() > 0)
        {
            JAVA_LOGGER.log(Level.INFO, result);
            throw new OdiRuntimeException("Check code generation results failed:\n" + result);
        }
        else
        {
            JAVA_LOGGER.log(Level.INFO, "Check code generation results is successful!!!");
        }
	}

    /**
     * @param connInfo
     * @return
     */
    private DataSource createResultsCheckDataSource(ConnectionInfo connInfo)
    {
        DriverManagerDataSource ds = new DriverManagerDataSource();
        ds.setDriverClassName(connInfo.mJdbcDriver);
        ds.setUrl(connInfo.mUrl);
        ds.setUsername(connInfo.mUser);
        // A null password is passed as null rather than an empty array.
        ds.setPasswordAsCharArray(connInfo.mPassword!=null ? connInfo.mPassword.toCharArray():null);
        return ds;
    }

    protected boolean saveResultsToCsvFile(ConnectionInfo connInfo,
            String resultsCheckQuery, String filePath)
    {
        DataSource checkResultsDataSource = 
             createResultsCheckDataSource(connInfo);
        // Query and write failures return false, while connection and file-open failures throw
        // OdiRuntimeException, so callers must handle both.
        if (checkResultsDataSource == null)
        {
            JAVA_LOGGER.log(Level.SEVERE, "Cannot create results checking data source.");
            return false;
        }
        Connection conn = null;
        try
        {
            conn = checkResultsDataSource.getConnection(connInfo.mUser, connInfo.mPassword);
        }
        catch (SQLException sqlEx)
        {
            throw new OdiRuntimeException("Cannot connect to " + connInfo.toString(), sqlEx);
        }
        if (conn == null)
        {
            throw new OdiRuntimeException("Cannot connect to " + connInfo.toString());
        }
        
        PrintStream ps = null;
        try
        {
            ps = new PrintStream(filePath);
        }
        catch (IOException ioEx)
        {
            throw new OdiRuntimeException("Cannot create/open temp file " + filePath, ioEx);
        }
        if (ps == null)
        {
            throw new OdiRuntimeException("Cannot create/open temp file " + filePath);
        }

        try
        {
            Statement stmt = conn.createStatement();
            
            ResultSet rSet = stmt.executeQuery(resultsCheckQuery);
            ResultSetMetaData metaData = rSet.getMetaData();
            int columnCount = metaData.getColumnCount();
            
            String rowString = new String();

            // Column names
            rowString = "^^^"; // to make sure it's at the top of the file
            rowString += ": ";
            for (int il = columnCount, i = 1; i <= il; i ++)
            {
                // Column names
                String colString = metaData.getColumnName(i);
                if (i > 1)
                    rowString += ",";
                rowString += colString;
            }
            try
            {
                ps.println(rowString);
            }
            catch (Exception ioEx)
            {
                JAVA_LOGGER.log(Level.SEVERE, "Cannot write to temp file " + filePath, ioEx);
                return false;
            }

            while (rSet.next())
            {
                // Data
                rowString = "";
                // Values are joined with commas exactly as returned, and a SQL NULL is written as
                // the text "null" by string concatenation.
                for (int colIdx = 1; colIdx <= columnCount; colIdx++)
                {
                    String colString = rSet.getString(colIdx);
                    rowString += colString;
                    if (colIdx < columnCount)
                        rowString += ",";
                }
                try
                {
                    ps.println(rowString);
                }
                catch (Exception ioEx)
                {
                    JAVA_LOGGER.log(Level.SEVERE, "Cannot write to temp file " + filePath, ioEx);
                    return false;
                }
            }
        }
        catch (SQLException sqlEx)
        {
            String errMsg = "Cannot execute results check query: '" + resultsCheckQuery 
                + "'\nConnection: " + connInfo.toString() + "\n" + sqlEx.getMessage(); 
            JAVA_LOGGER.log(Level.SEVERE, errMsg);
            return false;
        }
        
        JAVA_LOGGER.log(Level.INFO, "Query: '" + resultsCheckQuery + "'" + "\nResults written to: " + filePath);
        
        return true;
    }
    
    public String diffFiles(String path1, String path2) throws FileNotFoundException
	{
		StringBuilder result = new StringBuilder();
        String[] x = readFullFile(path1).split("\\n");
        String[] y = readFullFile(path2).split("\\n");
        
        // skip over the column header row if it is only found in the second file
        int yStart = 0;
        // The header row is skipped only when the results file starts with "^^^" and the gold file
        // does not, so gold files may be stored with or without the column-name row. Neither file
        // can yield an empty array here, since an empty file reads as "" and splits to one empty
        // line.
        if (y[0].startsWith("^^^") && !x[0].startsWith("^^^"))
            yStart = 1;

        int M = x.length;
        int N = y.length;

        // opt[i][j] = length of LCS of x[i..M] and y[j..N]
        int[][] opt = new int[M+1][N+1];

        // compute length of LCS and all subproblems via dynamic programming
        for (int i = M-1; i >= 0; i--)
        {
            // Columns below yStart are never filled and stay 0. The walk below also starts at
            // yStart, so it never reads them.
            for (int j = N-1; j >= yStart; j--)
            {
                if (x[i].equals(y[j]))
                    opt[i][j] = opt[i+1][j+1] + 1;
                else
                    opt[i][j] = Math.max(opt[i+1][j], opt[i][j+1]);
            }
        }

        // walk the LCS table and record the differing lines
        int i = 0, j = yStart;
        // Lines are reported as "< " when only in path1 and "> " when only in path2. For example,
        // x = a,b,c and y = a,c,d gives "< b" then "> d".
        while(i < M && j < N)
        {
            if (x[i].equals(y[j]))
            {
                i++;
                j++;
            }
            else if (opt[i+1][j] >= opt[i][j+1])
            {
                result.append("< " + x[i++] + "\n");
            }
            else
            {
                result.append("> " + y[j++] + "\n");
            }
        }

        // dump out one remainder of one string if the other is exhausted
        while(i < M || j < N)
        {
            if (i == M)
                result.append("> " + y[j++] + "\n");
            else if (j == N)
                result.append("< " + x[i++] + "\n");
        }
        // A null return means the files matched line for line. Callers test for null, not for an
        // empty string.
        if (result.length() == 0)
            return null;
        return result.toString();
	}
    
    private String readFullFile(String pathName) throws FileNotFoundException
    {
		Scanner scanner = new Scanner(new FileInputStream(pathName));
		if(!scanner.hasNextLine())
		{
			return "";
		}
		else
		{
			// The "\\A" delimiter makes next() return the whole remaining input as one token. The
			// hasNextLine guard is needed because next() throws on an empty file rather than
			// returning "".
			return scanner.useDelimiter("\\A").next();
		}
    }
    
    private void writeStringToFile(String theString, String pathName) throws IOException
    {    	
    	// Create file
    	BufferedWriter out = new BufferedWriter(new FileWriter(pathName));
    	out.write(theString);
    	out.close();
    }
	
	/**
	 * @return the projectFinder
	 */
	public IOdiProjectFinder getProjectFinder() {
		return (IOdiProjectFinder) getAdapter().getEntityManager().getFinder(
				OdiProject.class);
	}
}
