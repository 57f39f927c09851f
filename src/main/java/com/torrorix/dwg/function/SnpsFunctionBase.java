package com.torrorix.dwg.function;

import com.torrorix.core.SnpsObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.res.SnpResObject;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsMissingParametersException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.List;
import java.util.Vector;

import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.sdk.opentools.IOpenTool;

/**
 * Base of the tools run by a command such as <code>OdiDataQuality -BATCH_FILE=run.bat</code>.
 * <p>
 * The core tools are the classes of {@value #CORE_TOOLS_PACKAGE}; their commands are the class
 * name with a reserved prefix ("Odi" or "Snps"), for example OdiDataQuality for DataQuality. Any
 * other command names an open tool registered in the master repository (SNP_OPEN_TOOL), by the
 * simple name of its class.
 * <p>
 * A tool takes its parameters through actionSetProperty, checks them in verifyProperty and runs
 * in actionExecute.
 */
public abstract class SnpsFunctionBase implements SnpsFunction {

    /** Prefix of the messages naming a mandatory parameter that was not given. */
    public static final String MSG_OBLIGATORY_PARAMETER = "Missing mandatory parameter: ";

    /** Message telling that a command is not a known tool ({0} is the tool name). */
    public static final String MSG_ERR_IFCT_DETECT = "{0} is not a known ODI tool.";

    /**
     * {0} is the parameter name as given, and {1} is the command name of the tool.
     */
    private static final String MSG_ERR_UNKNOWN_PARAMETER = "Unknown parameter {0} for tool {1}.";

    /** Package of the core tools. */
    public static final String CORE_TOOLS_PACKAGE = "com.torrorix.dwg.tools";

    /**
     * The order matters: "Odi" is the prefix the constructor adds to a class name without one, and
     * getCoreToolClass tries the prefixes in this order.
     */
    private static final String[] RESERVED_PREFIXES = { "Odi", "Snps" };

    /**
     * Reads every registered open tool class. The match on the simple name is made in Java, in
     * getOpenToolApi.
     */
    private static final String SQL_OPEN_TOOL_CLASSES = "SELECT T.FULL_TXT FROM SNP_OPEN_TOOL O, SNP_MTXT T "
            + "WHERE T.I_TXT = O.I_TXT_CLASS_NAME";

    /**
     * Static, so it is shared by all tools. Null means the class loader of this class.
     */
    private static ClassLoader mOpenToolClassLoader;

    private String mFunctionAPIName;

    private DwgConnectConnection mRepositoryConnection;

    private DwgConnectConnection mSecurityConnection;

    private DwgSecurityManager mSecurityToken;

    /** The thread running actionExecute, interrupted by stop. */
    private Thread mExecutingThread;

    public SnpsFunctionBase() {
        String name = getClass().getSimpleName();
        // Class DataQuality gives OdiDataQuality. A class already named SnpsX or OdiX keeps its
        // own name.
        mFunctionAPIName = hasReservedPrefix(name) ? name : RESERVED_PREFIXES[0] + name;
    }

    // ********************************************************************************************
    // What each tool does
    // ********************************************************************************************

    /**
     * Sets a parameter of the tool.
     * @return false if the tool has no such parameter.
     */
    public abstract boolean actionSetProperty(String pName, String pValue) throws SnpsFunctionBaseException;

    /**
     * @return the value of a parameter of the tool, or null if there is no such parameter.
     */
    public abstract Object actionGetProperty(String pName) throws Exception;

    /**
     * Checks that the mandatory parameters were given, and fills in the defaults.
     */
    public abstract void verifyProperty() throws SnpsMissingParametersException;

    /**
     * Runs the tool.
     */
    public abstract void actionExecute() throws Exception;

    /**
     * Hands over the result of the run.
     */
    public abstract void actionGetResult() throws Exception;

    /**
     * @return the {@link SnpsFunctionParam} of the tool.
     */
    public abstract List getFunctionParams();

    // ********************************************************************************************
    // Running
    // ********************************************************************************************

    /**
     * Sets the parameters of the tool.
     * @param pParameters the pairs {name, value}, as read by treatCommandLine.
     * @throws SnpsFunctionBaseException if the tool has no parameter of one of the names.
     */
    public void setParameters(Vector<String[]> pParameters) throws Exception {
        // Applied in order. The first unknown name stops the loop, and the parameters before it
        // stay set. Each array needs at least two elements.
        for (String[] parameter : pParameters) {
            if (!actionSetProperty(parameter[0], parameter[1])) {
                throw new SnpsFunctionBaseException(MessageFormat.format(MSG_ERR_UNKNOWN_PARAMETER,
                        parameter[0], getFunctionAPIName()));
            }
        }
    }

    /**
     * Checks the parameters, runs the tool and hands over its result.
     */
    public void execute() throws Exception {
        // Checked before the thread is recorded, so a stop during the check does nothing.
        verifyProperty();
        mExecutingThread = Thread.currentThread();
        try {
            actionExecute();
        } finally {
            // Cleared even when actionExecute throws, so a later stop cannot interrupt this thread
            // after the tool has ended.
            mExecutingThread = null;
        }
        // Runs only when actionExecute returned normally, and outside the window that stop can
        // interrupt.
        actionGetResult();
    }

    /**
     * Interrupts the thread running the tool.
     */
    public void stop(StopType pStopType, String pUser) {
        // Read once into a local, so the null check and the interrupt see the same thread while
        // execute may clear the field. The stop type and user are not used here.
        Thread thread = mExecutingThread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * @return the command name of the tool, for example OdiDataQuality.
     */
    public String getFunctionAPIName() {
        return mFunctionAPIName;
    }

    public DwgConnectConnection getRepositoryConnection() {
        return mRepositoryConnection;
    }

    public void setRepositoryConnection(DwgConnectConnection pRepositoryConnection) {
        mRepositoryConnection = pRepositoryConnection;
    }

    public DwgConnectConnection getSecurityConnection() {
        return mSecurityConnection;
    }

    public void setSecurityConnection(DwgConnectConnection pSecurityConnection) {
        mSecurityConnection = pSecurityConnection;
    }

    public DwgSecurityManager getSecurityToken() {
        return mSecurityToken;
    }

    public void setSecurityToken(DwgSecurityManager pSecurityToken) {
        mSecurityToken = pSecurityToken;
    }

    // ********************************************************************************************
    // Finding the tool of a command
    // ********************************************************************************************

    /**
     * @return the first word of the command (the tool name).
     */
    private static String getToolName(String pCommand) {
        // A blank command gives "". For example, "  OdiFoo -A=1" gives "OdiFoo".
        String command = pCommand.trim();
        int end = 0;
        while (end < command.length() && !Character.isWhitespace(command.charAt(end))) {
            end++;
        }
        return command.substring(0, end);
    }

    /**
     * @return the command without its tool name.
     */
    private static String getParametersText(String pCommand) {
        String command = pCommand.trim();
        // The rest keeps its leading whitespace, for example " -A=1".
        return command.substring(getToolName(command).length());
    }

    private static boolean hasReservedPrefix(String pName) {
        for (int i = 0; i < RESERVED_PREFIXES.length; i++) {
            // The test is case-sensitive, so "odiFoo" is not reserved and is looked up as an open
            // tool.
            if (pName.startsWith(RESERVED_PREFIXES[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the command names a core tool (its name has a reserved prefix).
     */
    public static boolean useReservedPrefix(String pCommand) {
        return pCommand != null && hasReservedPrefix(getToolName(pCommand));
    }

    /**
     * @return true if the command names a core tool that exists, or could name an open tool.
     */
    public static boolean isAnOdiTool(String pCommand) {
        if (pCommand == null) {
            return false;
        }
        String name = getToolName(pCommand);
        // A reserved name is a core tool only if its class loads.
        if (hasReservedPrefix(name)) {
            return getCoreToolClass(name) != null;
        }
        // Any other name only has to be a Java identifier. The repository is not queried, so true
        // does not mean such an open tool is registered.
        if (name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            if (!Character.isJavaIdentifierPart(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the class of the core tool of a name, or null: the class named without its prefix
     *         is tried first (OdiDataQuality gives DataQuality), then the class of the full name.
     */
    private static Class getCoreToolClass(String pName) {
        // OdiDataQuality tries DataQuality first, then OdiDataQuality at the end. Only one prefix
        // can match a given name.
        for (int i = 0; i < RESERVED_PREFIXES.length; i++) {
            if (pName.startsWith(RESERVED_PREFIXES[i])) {
                Class toolClass = loadToolClass(pName.substring(RESERVED_PREFIXES[i].length()));
                if (toolClass != null) {
                    return toolClass;
                }
            }
        }
        return loadToolClass(pName);
    }

    private static Class loadToolClass(String pSimpleName) {
        // A bare prefix, such as the command "Odi", gives an empty name, and null is returned
        // without any class lookup.
        if (pSimpleName.length() == 0) {
            return null;
        }
        try {
            Class toolClass = Class.forName(CORE_TOOLS_PACKAGE + "." + pSimpleName);
            // Only concrete subclasses of this class count. Other classes of the package give
            // null.
            if (SnpsFunctionBase.class.isAssignableFrom(toolClass)
                    && !java.lang.reflect.Modifier.isAbstract(toolClass.getModifiers())) {
                return toolClass;
            }
        } catch (ClassNotFoundException e) {
            // not a core tool
        }
        return null;
    }

    /**
     * @return a new instance of the core tool named by the command, without its parameters.
     * @throws SnpsFunctionBaseException if the command names no core tool.
     */
    public static SnpsFunctionBase getCoreOdiAPI(String pCommand) throws Exception {
        String name = getToolName(pCommand);
        // A name without a reserved prefix is never looked up as a core tool here.
        Class toolClass = hasReservedPrefix(name) ? getCoreToolClass(name) : null;
        if (toolClass == null) {
            throw new SnpsFunctionBaseException(MessageFormat.format(MSG_ERR_IFCT_DETECT, name));
        }
        // The tool class needs a public no-argument constructor.
        SnpsFunctionBase tool = (SnpsFunctionBase) toolClass.newInstance();
        // Keeps the name as written in the command, so SnpsDataQuality stays SnpsDataQuality
        // instead of the constructor's OdiDataQuality.
        tool.mFunctionAPIName = name;
        return tool;
    }

    /**
     * Sets on a tool the parameters written in the command.
     */
    public static void setCoreOdiAPIParameters(SnpsFunctionBase pTool, String pCommand) throws Exception {
        pTool.setParameters(SnpsObject.extractParametersLine(getParametersText(pCommand)));
    }

    /**
     * @return the tool of the command (core or open tool), with its connections and parameters
     *         set.
     */
    public static SnpsFunctionBase getTorrorixApi(String pCommand, DwgConnectConnection pRepositoryConnection,
            DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception {
        if (!useReservedPrefix(pCommand)) {
            return getOpenToolApi(pCommand, pRepositoryConnection, pSecurityConnection, pSecurityToken);
        }
        SnpsFunctionBase tool = getCoreOdiAPI(pCommand);
        tool.setRepositoryConnection(pRepositoryConnection);
        tool.setSecurityConnection(pSecurityConnection);
        tool.setSecurityToken(pSecurityToken);
        // Parameters are set last. An unknown one throws after the connections were set, and no
        // tool is returned.
        setCoreOdiAPIParameters(tool, pCommand);
        return tool;
    }

    /**
     * @return the open tool of the command, found among the open tools registered in the master
     *         repository by the simple name of its class, with its parameters set.
     */
    public static SnpsFunctionBase getOpenToolApi(String pCommand, DwgConnectConnection pRepositoryConnection,
            DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception {
        String name = getToolName(pCommand);
        String className = null;
        // The open tool registry is read through the security connection.
        PreparedStatement statement = pSecurityConnection.getConnectConnection().getdBConnection()
                .prepareStatement(SQL_OPEN_TOOL_CLASSES);
        try {
            ResultSet rs = statement.executeQuery();
            // Stops at the first match. The query has no ORDER BY, so when two registered classes
            // share a simple name, which one wins is not fixed.
            while (className == null && rs.next()) {
                String registered = rs.getString(1).trim();
                // With no dot, lastIndexOf gives -1 and the whole name is compared. "com.x.MyTool"
                // matches "MyTool", with case significant.
                if (registered.substring(registered.lastIndexOf('.') + 1).equals(name)) {
                    className = registered;
                }
            }
        } finally {
            // Closing the statement also closes its result set.
            statement.close();
        }
        if (className == null) {
            throw new SnpsFunctionBaseException(MessageFormat.format(MSG_ERR_IFCT_DETECT, name));
        }
        ClassLoader loader = mOpenToolClassLoader != null ? mOpenToolClassLoader
                : SnpsFunctionBase.class.getClassLoader();
        SnpsOpenToolFunction tool = new SnpsOpenToolFunction(
                (IOpenTool) Class.forName(className, true, loader).newInstance(), name);
        tool.setRepositoryConnection(pRepositoryConnection);
        tool.setSecurityConnection(pSecurityConnection);
        tool.setSecurityToken(pSecurityToken);
        setCoreOdiAPIParameters(tool, pCommand);
        return tool;
    }

    /**
     * @param pClassLoader the class loader of the open tool classes.
     */
    public static void setOpenToolClassLoader(ClassLoader pClassLoader) {
        // Static, so it affects every later open tool lookup in this JVM.
        mOpenToolClassLoader = pClassLoader;
    }

    // ********************************************************************************************
    // Helpers
    // ********************************************************************************************

    /**
     * @return the pairs {name, value} of command line arguments written name=value.
     */
    public static Vector<String[]> treatCommandLine(String[] pArguments, char pSeparator) {
        return SnpsObject.treatCommandLine(pArguments, pSeparator);
    }

    /**
     * @return the message of a key of the resources, with the arguments put in its {0}, {1} ...
     */
    public static String buildErrorMessage(String pKey, Object... pArguments) {
        return MessageFormat.format(SnpResObject.getString(pKey), pArguments);
    }

    /**
     * @return true for "1", "true", "yes" or "y" (in any case).
     */
    public static boolean booleanValueOf(String pValue) {
        if (pValue == null) {
            return false;
        }
        String value = pValue.trim();
        // Trimmed first, so " Yes " is true. Null, "0", "on" or any other text gives false.
        return value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")
                || value.equalsIgnoreCase("y");
    }

    /**
     * Lets SnpsOpenToolFunction carry the command's tool name. Without it, the name would be
     * SnpsOpenToolFunction.
     */
    void setFunctionAPIName(String pFunctionAPIName) {
        mFunctionAPIName = pFunctionAPIName;
    }
}
