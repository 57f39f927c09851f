/*
 * Translates repository configuration failures into localized agent exceptions. Each failure is
 * classified twice: by exact class as master or work, which picks an "M:" or "W:" prefix, and by
 * instanceof into one of the mapping tables. The prefix plus the agent state then selects the
 * AgentExceptionKey. The tables are filled once in the static initializers and only read
 * afterwards. createAgentException is the entry point and chooses the message arguments for each
 * exception type; any failure inside it is turned into an internal-error exception that wraps the
 * original.
 */
package oracle.odi.agent.logging.logFramework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.config.IllegalMasterRepositoryStatusException;
import oracle.odi.core.config.IllegalRepositoryStatusException;
import oracle.odi.core.config.IllegalWorkRepositoryStatusException;
import oracle.odi.core.config.MasterRepositoryDriverClassNotFoundException;
import oracle.odi.core.config.MasterRepositoryResourceFailureException;
import oracle.odi.core.config.MasterRepositoryVersionMismatchException;
import oracle.odi.core.config.NotMasterRepositorySchemaException;
import oracle.odi.core.config.NotRepositorySchemaException;
import oracle.odi.core.config.NotWorkRepositorySchemaException;
import oracle.odi.core.config.OdiConfigurationException;
import oracle.odi.core.config.RepositoriesNotBoundException;
import oracle.odi.core.config.RepositoryResourceFailureException;
import oracle.odi.core.config.RepositoryVersionMismatchException;
import oracle.odi.core.config.WorkRepositoryDriverClassNotFoundException;
import oracle.odi.core.config.WorkRepositoryNotFoundException;
import oracle.odi.core.config.WorkRepositoryResourceFailureException;
import oracle.odi.core.config.WorkRepositoryVersionMismatchException;

public class OdiAgentExceptionUtils
{
    /**
     * Prefixes for lookup keys. Joined with an AgentState, whose default toString is its name,
     * they form keys such as "M:START" or "W:SESSION".
     */
    private static String MASTER = "M:";
    private static String WORK = "W:";

    /**
     * Phase in which the failure occurred; its name forms the second half of each lookup key.
     */
    public enum AgentState
    {
        START, REQUEST, SESSION};

    /**
     * Five master classes, compared by exact class through contains, so a subclass of a listed
     * type, like every other configuration exception, counts as work.
     */
    private static List<Class> sMasterRepositoryExceptions =
        new ArrayList<Class>();

    static
    {
        sMasterRepositoryExceptions.add(IllegalMasterRepositoryStatusException.class);
        sMasterRepositoryExceptions.add(NotMasterRepositorySchemaException.class);
        sMasterRepositoryExceptions.add(MasterRepositoryResourceFailureException.class);
        sMasterRepositoryExceptions.add(MasterRepositoryDriverClassNotFoundException.class);
        sMasterRepositoryExceptions.add(MasterRepositoryVersionMismatchException.class);
    }

    /**
     * One table per failure family, each holding up to six prefix-plus-state keys; LinkedHashMap
     * keeps insertion order, though lookups use only get.
     */
    private static HashMap<String, AgentExceptionKey> sAgentNotFoundMappings;
    private static HashMap<String, AgentExceptionKey> sRepositoryFailureExceptionMappings;
    private static HashMap<String, AgentExceptionKey> sIllegalRepositoryStatusMappings;
    private static HashMap<String, AgentExceptionKey> sNotRepositorySchemaMappings;
    private static HashMap<String, AgentExceptionKey> sRepositoryVersionMismatchMappings;
    private static HashMap<String, AgentExceptionKey> sRepositoryNotBoundMappings;
    private static HashMap<String, AgentExceptionKey> sWorkRepositoryNotFoundMappings;

    /**
     * All seven tables are created before any put, because putMaster and putWork write into them
     * directly.
     */
    static
    {
        sAgentNotFoundMappings = new LinkedHashMap<String, AgentExceptionKey>();
        sRepositoryFailureExceptionMappings = new LinkedHashMap<String, AgentExceptionKey>();
        sIllegalRepositoryStatusMappings =
            new LinkedHashMap<String, AgentExceptionKey>();
        sNotRepositorySchemaMappings =
            new LinkedHashMap<String, AgentExceptionKey>();
        sRepositoryVersionMismatchMappings =
            new LinkedHashMap<String, AgentExceptionKey>();
        sRepositoryNotBoundMappings = new LinkedHashMap<String, AgentExceptionKey>();
        sWorkRepositoryNotFoundMappings =  new LinkedHashMap<String, AgentExceptionKey>();
        // Agent Not Found
        putWork(sAgentNotFoundMappings, AgentState.START,
            AgentExceptionKey.AGENT_START_NOT_FOUND_IN_MASTER);
        putWork(sAgentNotFoundMappings, AgentState.REQUEST,
            AgentExceptionKey.AGENT_NOT_FOUND_IN_MASTER);
        putWork(sAgentNotFoundMappings, AgentState.SESSION,
            AgentExceptionKey.SESSION_NOT_FOUND_IN_MASTER);

        // Repository Resource Failure
        putMaster(sRepositoryFailureExceptionMappings, AgentState.START,
            AgentExceptionKey.AGENT_START_MASTER_JDBC_ERROR);
        putMaster(sRepositoryFailureExceptionMappings, AgentState.REQUEST,
            AgentExceptionKey.AGENT_MASTER_JDBC_ERROR);
        putMaster(sRepositoryFailureExceptionMappings, AgentState.SESSION,
            AgentExceptionKey.SESSION_MASTER_JDBC_ERROR);
        putWork(sRepositoryFailureExceptionMappings, AgentState.START,
            AgentExceptionKey.AGENT_START_WORK_JDBC_ERROR);
        putWork(sRepositoryFailureExceptionMappings, AgentState.REQUEST,
            AgentExceptionKey.AGENT_WORK_JDBC_ERROR);
        putWork(sRepositoryFailureExceptionMappings, AgentState.SESSION,
            AgentExceptionKey.SESSION_WORK_JDBC_ERROR);

        // Illegal Repository Status
        putMaster(sIllegalRepositoryStatusMappings, AgentState.START,
            AgentExceptionKey.AGENT_START_INVALID_MASTER_STATE);
        putMaster(sIllegalRepositoryStatusMappings, AgentState.REQUEST,
            AgentExceptionKey.AGENT_INVALID_MASTER_STATE);
        putMaster(sIllegalRepositoryStatusMappings, AgentState.SESSION,
            AgentExceptionKey.SESSION_INVALID_MASTER_STATE);
        putWork(sIllegalRepositoryStatusMappings, AgentState.START,
            AgentExceptionKey.AGENT_START_INVALID_WORK_STATE);
        putWork(sIllegalRepositoryStatusMappings, AgentState.REQUEST,
            AgentExceptionKey.AGENT_INVALID_WORK_STATE);
        putWork(sIllegalRepositoryStatusMappings, AgentState.SESSION,
            AgentExceptionKey.SESSION_INVALID_WORK_STATE);

        // Not a repository
        putMaster(sNotRepositorySchemaMappings, AgentState.START,
            AgentExceptionKey.AGENT_START_NOT_A_MASTER_REPO);
        putMaster(sNotRepositorySchemaMappings, AgentState.REQUEST,
            AgentExceptionKey.AGENT_NOT_A_MASTER_REPO);
        putMaster(sNotRepositorySchemaMappings, AgentState.SESSION,
            AgentExceptionKey.SESSION_NOT_A_MASTER_REPO);
        putWork(sNotRepositorySchemaMappings, AgentState.START,
            AgentExceptionKey.AGENT_START_NOT_A_WORK_REPO);
        putWork(sNotRepositorySchemaMappings, AgentState.REQUEST,
            AgentExceptionKey.AGENT_NOT_A_WORK_REPO);
        putWork(sNotRepositorySchemaMappings, AgentState.SESSION,
            AgentExceptionKey.SESSION_NOT_A_WORK_REPO);

        // Repository version mismatch
        putMaster(sRepositoryVersionMismatchMappings, AgentState.START,
            AgentExceptionKey.AGENT_START_BAD_MASTER_VERSION);
        putMaster(sRepositoryVersionMismatchMappings, AgentState.REQUEST,
            AgentExceptionKey.AGENT_BAD_MASTER_VERSION);
        putMaster(sRepositoryVersionMismatchMappings, AgentState.SESSION,
            AgentExceptionKey.SESSION_BAD_MASTER_VERSION);
        putWork(sRepositoryVersionMismatchMappings, AgentState.START,
            AgentExceptionKey.AGENT_START_BAD_WORK_VERSION);
        putWork(sRepositoryVersionMismatchMappings, AgentState.REQUEST,
            AgentExceptionKey.AGENT_BAD_WORK_VERSION);
        putWork(sRepositoryVersionMismatchMappings, AgentState.SESSION,
            AgentExceptionKey.SESSION_BAD_WORK_VERSION);

        // Work Repository not bound to master
        putWork(sRepositoryNotBoundMappings, AgentState.START,
            AgentExceptionKey.AGENT_START_WORK_NOT_BOUND_TO_MASTER);
        // The not-bound table, like the work-not-found table below, holds only W: entries.
        putWork(sRepositoryNotBoundMappings, AgentState.REQUEST,
            AgentExceptionKey.AGENT_WORK_NOT_BOUND_TO_MASTER);
        putWork(sRepositoryNotBoundMappings, AgentState.SESSION,
            AgentExceptionKey.SESSION_WORK_NOT_BOUND_TO_MASTER);
        
        // Work Repository name not known to master
        putWork(sWorkRepositoryNotFoundMappings, AgentState.START,
            AgentExceptionKey.AGENT_START_WORK_NOT_BOUND_TO_MASTER);
        // Reuses the not-bound keys for START and REQUEST, while SESSION maps to the work JDBC
        // error key.
        putWork(sWorkRepositoryNotFoundMappings, AgentState.REQUEST,
            AgentExceptionKey.AGENT_WORK_NOT_BOUND_TO_MASTER);
        putWork(sWorkRepositoryNotFoundMappings, AgentState.SESSION,
            AgentExceptionKey.SESSION_WORK_JDBC_ERROR);        
        
    }

    public static OdiAgentException createAgentException(
        OdiConfigurationException pException, AgentState pState,
        String pAgentName, String pWorkRepositoryName)
    {

        try
        {
            // Get key based on master/work exception, start/request & exception type
            boolean masterException = isMasterException(pException);
            // Throws UnsupportedOperationException for a type that no table covers; the catch
            // below turns that into the internal-error exception.
            AgentExceptionKey key = getAgentKey(pState, pException);
            // A null agent name becomes an empty string, so the first message argument is never
            // null; the repository name is passed through unchanged.
            pAgentName =  (pAgentName != null ?  pAgentName : "");
            // Construct actual exception
            OdiAgentException except = (masterException
                ? getMasterException(pException, key, pAgentName)
                : getWorkException(pException, key, pAgentName, pWorkRepositoryName));
            return except;
        }
        catch (Exception e)
        {
            // Any exception during classification or construction, including the one a null
            // pException causes, is replaced by INTERNAL_UNEXPECTED_ERROR with pException as cause
            // and no message arguments.
            return new OdiAgentException(
                AgentExceptionKey.INTERNAL_UNEXPECTED_ERROR, pException);
        }

    }

    /**
     * Exact-class test against the master list; createAgentException and getAgentKey both use it,
     * so they always agree on the prefix.
     */
    public static boolean isMasterException(OdiConfigurationException pException)
    {
        return sMasterRepositoryExceptions.contains(pException.getClass());
    }

    private static OdiAgentException getMasterException(
        OdiConfigurationException pException, AgentExceptionKey key,
        String agentName)
    {
        // A version mismatch carries three arguments: agent name, then current version, then
        // required version. Every other master failure carries only the agent name.
        if (pException instanceof MasterRepositoryVersionMismatchException)
            return new OdiAgentException(key, pException, agentName,
                ((MasterRepositoryVersionMismatchException)pException).getCurrentVersion(),
                ((MasterRepositoryVersionMismatchException)pException).getRequiredVersion());

        return new OdiAgentException(key, pException, agentName);
    }

    private static OdiAgentException getWorkException(
        OdiConfigurationException pException, AgentExceptionKey key,
        String agentName, String pRepositoryName)
    {
        // The first matching instanceof test wins. Each listed work type adds the repository name
        // as the second argument, and a version mismatch also adds current and required versions,
        // giving agent, repository, current, required.
        if (pException instanceof WorkRepositoryResourceFailureException)
        {
            return new OdiAgentException(key, pException, agentName,
                    pRepositoryName);            
        }else        if (pException instanceof IllegalWorkRepositoryStatusException)
            return new OdiAgentException(key, pException, agentName,
                    pRepositoryName);

        else if (pException instanceof NotWorkRepositorySchemaException)
            return new OdiAgentException(key, pException, agentName,
                    pRepositoryName);

        else if (pException instanceof WorkRepositoryVersionMismatchException)
            return new OdiAgentException(key, pException, agentName,
                    pRepositoryName,
                ((WorkRepositoryVersionMismatchException)pException).getCurrentVersion(),
                ((WorkRepositoryVersionMismatchException)pException).getRequiredVersion());

        else if (pException instanceof RepositoriesNotBoundException)
            return new OdiAgentException(key, pException, agentName,
                    pRepositoryName);

        else if (pException instanceof WorkRepositoryNotFoundException)
            return new OdiAgentException(key, pException, agentName,
                    pRepositoryName);

        else if (pException instanceof WorkRepositoryDriverClassNotFoundException)
            return new OdiAgentException(key, pException, agentName,
                    pRepositoryName);

        // Any other exception gets only the agent name, so a pattern that refers to {1} would show
        // it literally.
        return new OdiAgentException(key, pException, agentName);
    }

    private static AgentExceptionKey getAgentKey(AgentState state,
        OdiConfigurationException pException)
    {
        // Example: a MasterRepositoryDriverClassNotFoundException at START is in the master list,
        // so the lookup key is "M:START". If it reaches the driver-class test in getStateMappings,
        // the key found is AGENT_START_MASTER_JDBC_ERROR. A table with no entry for the key gives
        // null.
        if (isMasterException(pException))
            return getStateMappings(pException).get(MASTER + state);
        else
            return getStateMappings(pException).get(WORK + state);
    }

    private static HashMap<String, AgentExceptionKey> getStateMappings(
        OdiConfigurationException pException)
    {
        // Checks run in this order and the first match wins, which matters for an exception that
        // belongs to more than one family; resource failures and both driver-class errors share
        // one table.
        if (pException instanceof IllegalRepositoryStatusException)
            return sIllegalRepositoryStatusMappings;
        if (pException instanceof NotRepositorySchemaException)
            return sNotRepositorySchemaMappings;
        if (pException instanceof RepositoriesNotBoundException)
            return sRepositoryNotBoundMappings;

        if (pException instanceof RepositoryResourceFailureException
            || pException instanceof MasterRepositoryDriverClassNotFoundException
            || pException instanceof WorkRepositoryDriverClassNotFoundException)
            return sRepositoryFailureExceptionMappings;

        if (pException instanceof RepositoryVersionMismatchException)
            return sRepositoryVersionMismatchMappings;
        
        if (pException instanceof WorkRepositoryNotFoundException)
            return sWorkRepositoryNotFoundMappings;
        
        // Reached for any type outside these families; createAgentException catches it.
        throw new UnsupportedOperationException("Exception not supported.");
    }

    protected static void putMaster(
        HashMap<String, AgentExceptionKey> stateKeyMappings,
        AgentState state, AgentExceptionKey key)
    {
        // A second put for the same prefix and state replaces the earlier key.
        stateKeyMappings.put(MASTER + state, key);
    }

    protected static void putWork(
        HashMap<String, AgentExceptionKey> stateKeyMappings,
        AgentState state, AgentExceptionKey key)
    {
        stateKeyMappings.put(WORK + state, key);
    }

}
