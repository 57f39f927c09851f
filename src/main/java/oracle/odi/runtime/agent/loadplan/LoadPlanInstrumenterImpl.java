/*
 * Injects artificial database failures into load plan runs when a system property turns this on.
 * The constructor reads the enabled flag and loads a properties file from the JVM temp directory.
 * It then resolves the admin connection settings, where prefixed system properties override the
 * file, and builds an admin data source. Instrumentation stays on only if that data source and the
 * kill statement both exist. Each doInstrument call checks the first entry of a ';'-separated
 * counter string. When that entry's name matches the event type, it kills the given connection
 * through the admin data source and returns the string with that counter lowered or removed.
 */
package oracle.odi.runtime.agent.loadplan;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.jdbc.datasource.DriverManagerDataSource;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.support.InternalAgentUtils;

/**
 * This class provides the instrumentation implementation for ODI Load Plans. This leverage heavily injection of artificial DB failure for such tasks.
 */
public class LoadPlanInstrumenterImpl implements oracle.odi.runtime.agent.instrumentation.ILoadPlanInstrumenter
{
    /**
     * Both queries are passed unchanged to InternalAgentUtils.killConnection; only the kill
     * statement is required for instrumentation to stay enabled, so the info query may be null.
     */
    private String       mConnectionInfoQuery;
    private String       mKillConnectionDMLQuery;
    /**
     * Built once in the constructor from the admin.* settings; stays null if building threw before
     * assignment.
     */
    private DataSource   mAdminDataSource;
    /**
     * Holds the temp-directory file contents, or null when the flag is off or the file could not
     * be read; getStringParameterValue treats null as "no file".
     */
    private Properties   mParams;
    /**
     * Set true only after the system flag reads TRUE, then cleared by either admin setup failure,
     * so doInstrument acts only when both setup steps succeed.
     */
    private boolean      mInstrumentationEnabled       = false;
    private static final String INSTR_PROP_FILENAME = "odi_agent_loadplan_connection_retry_instrumentation.properties";

    /**
     * Load Plan Instrumentation will be triggered as per the configs specified in the property file obtained from system property java.io.tmpdir + file.separator + INSTR_PROP_FILENAME
     * @param driverClassName    //Driver class for the admin data source
     */
    public LoadPlanInstrumenterImpl(String driverClassName)
    {
        // The flag key uses the prefix inherited from the implemented interface; any value other
        // than TRUE (case ignored), including an absent property, skips all setup.
        String instrumentationEnabledStr = System.getProperty(INSTR_LP_RETRY_PREFIX+"instrumentation_enabled"); 
        if("TRUE".equalsIgnoreCase(instrumentationEnabledStr)) {
            mInstrumentationEnabled = true;
            FileInputStream in = null;
            try
            {
                String tmpDir = System.getProperty("java.io.tmpdir");
                String fileSep = System.getProperty("file.separator");
                // For example, with a temp dir of /tmp and separator /, the file read is
                // /tmp/odi_agent_loadplan_connection_retry_instrumentation.properties.
                String propFileName = tmpDir + fileSep + INSTR_PROP_FILENAME; 
                mParams = new Properties();
                in = new FileInputStream(propFileName);
                mParams.load(in);
                AgentLogger.log(OdiLevels.FINE,"Agent Loadplan connection retry instrumentation property file found: "+propFileName);
            }
            catch (Exception e)
            {
                AgentLogger.log(OdiLevels.FINE, "Agent Loadplan connection retry instrumentation property file not found.");
                // Reset to null rather than left half-loaded, so admin settings then come only
                // from system properties; a missing file does not by itself disable
                // instrumentation.
                mParams = null;
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
            // Must run after the file load above, because getStringParameterValue reads mParams.
            try
            {
                String url = getStringParameterValue("admin.url");
                String username = getStringParameterValue("admin.username");
                String password = getStringParameterValue("admin.password");
                // A null password makes createDataSource throw, which the catch below turns into
                // disabled instrumentation.
                mAdminDataSource = createDataSource(driverClassName, url, username, password);
                mConnectionInfoQuery = getStringParameterValue("admin.connection_info_query");
                mKillConnectionDMLQuery = getStringParameterValue("admin.kill_connection_statement");
            }
            catch (Exception e)
            {
                AgentLogger.log(OdiLevels.FINE, "Agent LoadPlan connection adminDataSource not initialized.");
                mInstrumentationEnabled = false;
            }
            // Instrumentation needs both the admin data source and the kill connection statement
            if (mAdminDataSource == null || mKillConnectionDMLQuery == null)
            {
                // Reached when the kill statement is absent even though the data source was built,
                // or when the catch left the data source null; a missing info query alone does not
                // land here.
                AgentLogger.log(OdiLevels.WARNING, "Agent LoadPlan connection retry instrumentation initialization failed, instrumentation will be disabled");
                mInstrumentationEnabled = false;
            }
        }
        else
        {
            AgentLogger.log(OdiLevels.FINE, "Instrumentation is disabled at the Agent configuration level");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String doInstrument(Connection pConnection, String instrType, String instrProps)
    {
        // Every path ends at the single return, so when disabled or on any mismatch the caller
        // gets its input back unchanged.
        if (mInstrumentationEnabled)
        {
            if (instrProps != null)
            {
                StringTokenizer tokenizer = new StringTokenizer(instrProps, ";");    //These are the properties passed to the Instrumentation, separated by ;
                if (tokenizer.countTokens() > 0)
                {
                    // Only the first ';' token is examined, so a counter fires only while it leads
                    // the string; later entries wait until earlier ones are removed.
                    String instrPropNameVal = tokenizer.nextToken();
                    StringTokenizer tokenizer1 = new StringTokenizer(instrPropNameVal, "=");    //This is a single property name value pair
                    // Entries such as "A=1=2" (three tokens) or "A=" (one token, since
                    // StringTokenizer skips empty tokens) are ignored.
                    if (tokenizer1.countTokens() == 2) //The only valid number of parameters can be 2, Parameter Name and Parameter Value.
                    {
                        String localInstrType = tokenizer1.nextToken();
                        String failCountStr = tokenizer1.nextToken();
                        if (localInstrType != null && localInstrType.equals(instrType))
                        {
                            int failCount = 0;
                            try
                            {
                                failCount = Integer.parseInt(failCountStr);
                            }
                            catch (NumberFormatException e)
                            {
                                // failCount stays 0, so a non-numeric count, like a zero or
                                // negative one, leaves both the connection and the string
                                // untouched.
                                AgentLogger.log(OdiLevels.WARNING, "Non-numeric value specified for load plan instrumentation failure Count, setting it to default value of zero");
                            }
                            if (failCount > 0)
                            {
                                // Called before the counter is rewritten, with the admin data
                                // source and both admin queries.
                                InternalAgentUtils.killConnection(mAdminDataSource, pConnection, mConnectionInfoQuery, mKillConnectionDMLQuery);
                                // Trace: "INSTR_BEFORE_RS_STEP_VAR_LOG=2;INSTR_AFTER_CS_LOGGED=1"
                                // with that type becomes "...=1;INSTR_AFTER_CS_LOGGED=1". A second
                                // call removes the entry, leaving ";INSTR_AFTER_CS_LOGGED=1",
                                // whose empty leading token is skipped next time.
                                if (failCount == 1)
                                    instrProps = instrProps.replaceAll(localInstrType + "=" + failCountStr,"");
                                else
                                {
                                    failCount = failCount - 1;
                                    // The original text of the count is what gets replaced, so
                                    // "X=02" becomes "X=1".
                                    instrProps = instrProps.replace(localInstrType + "=" + failCountStr,localInstrType + "=" + failCount);
                                }
                            }
                        }
                    }
                }
            }
        }
        return instrProps;
    }

    private String getStringParameterValue(String key)
    {
        // A prefixed system property wins over the file; admin.url, for instance, is first looked
        // up as the prefix followed by admin.url.
        String sysPropertyValue = System.getProperty(INSTR_LP_RETRY_PREFIX + key);
        if (sysPropertyValue != null)
        {
            return sysPropertyValue;
        }
        // Null when the file was missing or unreadable, so the key counts as unset.
        if (mParams == null)
        {
            return null;
        }
        String value = null;
        try
        {
            value = mParams.getProperty(key);
        }
        catch (Exception e)
        {
        }
        return value;
    }

    /**
     * Create a driver manager data source
     */
    private static DataSource createDataSource(String driverClassName, String url, String userName, String password)
    {
        // Throws on a null password before any data source exists.
        DataSource ds = new DriverManagerDataSource(driverClassName, url, userName, password.toCharArray());
        return ds;
    }

    /**
     * Reports the final state left by the constructor checks; doInstrument gates on the same
     * field.
     */
    @Override
    public boolean isInstrumentationEnabled()
    {
        return mInstrumentationEnabled;
    }
}
