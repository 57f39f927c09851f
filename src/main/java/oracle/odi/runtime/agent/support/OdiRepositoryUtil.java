/*
 * Gives the agent runtime one place to reach an ODI master and work repository, either through
 * connections and a security token set on an instance, or through an OdiInstance whose transaction
 * templates supply them. Instance methods resolve repository objects such as agents, data servers,
 * sessions and scenarios and read the date SQL of each repository's technology. Static methods
 * send start, restart and stop requests to a remote agent, compute new ids, schedule load plan
 * step timeouts, and write lock rows and run parameters. The longest path,
 * createInstanceForOdiLoadPlan, copies a load plan's design rows into instance tables inside the
 * caller's transaction.
 */
package oracle.odi.runtime.agent.support;

import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.core.SnpsInexistantScenarioException;
import com.torrorix.core.SnpsInexistantScenarioVersionException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpAllocAgent;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpExpTxtHeader;
import com.torrorix.dwg.dbobj.SnpLagent;
import com.torrorix.dwg.dbobj.SnpLoadPlan;
import com.torrorix.dwg.dbobj.SnpLpInst;
import com.torrorix.dwg.dbobj.SnpLpStep;
import com.torrorix.dwg.dbobj.SnpLpStepVar;
import com.torrorix.dwg.dbobj.SnpLpVar;
import com.torrorix.dwg.dbobj.SnpParamLpiRun;
import com.torrorix.dwg.dbobj.SnpPschema;
import com.torrorix.dwg.dbobj.SnpPschemaCont;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.dbobj.generated.GeneratedSnpParamLpiRun;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbITxt;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;
import com.torrorix.timer.IMigratableLightTaskFactory;
import com.torrorix.timer.filterbased.SingleDateSchedule;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import javax.sql.DataSource;

import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.datasource.dwgobject.support.DwgConnectConnectionCreatorImpl;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.query.InputVariables;
import oracle.odi.query.JDBCTemplate;
import oracle.odi.query.OdiSQLTranslator;
import oracle.odi.query.VariableValueImpl;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.invocation.IRuntimeEngineInvoker;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.StartupParams;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.invocation.support.InternalRemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.loadplan.RepositoryAccessException;
import oracle.odi.runtime.agent.scheduler.AgentScheduleManager;

import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Instance methods read the fields below, so setDwgMasterRepConnection, setDwgWorkRepConnection
 * and setSecurityToken must be called first. Until then the fields are null and lookups fail;
 * depending on the method, that means a wrapped exception or a null result. Static methods ignore
 * these fields and get their connections from the OdiInstance they are given.
 */
public class OdiRepositoryUtil {
  private DwgSecurityManager mSecurityToken;
  private DwgConnectConnection mDwgMasterRepository;
  /**
   * Captured from the wrapper when the setter runs. getMasterRepConnection returns this captured
   * object even if the wrapper later exposes a different JDBC connection.
   */
  private Connection mMasterRepository;
  private DwgConnectConnection mDwgWorkRepository;
  private Connection mWorkRepository;
  /**
   * Only used as an argument of the RepositoryAccessException messages in getScenByCodeAndVersion.
   */
  private String mWorkRepName;
  /**
   * Where clause for getAgent; its named placeholders must match the names given to the two
   * SnpsParam binds there.
   */
  private final static String QUERY_GET_ALLOC_AGENT =
    "I_LAGENT=:I_LAGENT AND I_CONTEXT=:I_CONTEXT";

  /**
   * Only stores the work repository name; connections and token stay null until their setters run.
   */
  public OdiRepositoryUtil(String pWorkRepName) {
    mWorkRepName = pWorkRepName;
  }

  /**
   * The argument is dereferenced at once, so passing null throws NullPointerException and leaves
   * mDwgMasterRepository already set to null.
   */
  public void setDwgMasterRepConnection(DwgConnectConnection pMasterConnection) {
    mDwgMasterRepository = pMasterConnection;
    mMasterRepository = pMasterConnection.getConnectConnection().getdBConnection();
  }

  /**
   * Same contract as the master setter: a null argument throws after mDwgWorkRepository has been
   * overwritten.
   */
  public void setDwgWorkRepConnection(DwgConnectConnection pWorkConnection) {
    mDwgWorkRepository = pWorkConnection;
    mWorkRepository = pWorkConnection.getConnectConnection().getdBConnection();
  }

  public void setSecurityToken(DwgSecurityManager pSecurityToken) {
    mSecurityToken = pSecurityToken;
  }

  public DwgSecurityManager getSecurityToken() {
    return mSecurityToken;
  }

  /**
   * @return the mDwgMasterRepository
   */
  public DwgConnectConnection getDwgMasterRepConnection() {
    return mDwgMasterRepository;
  }

  /**
   * @return the mDwgWorkRepository
   */
  public DwgConnectConnection getDwgWorkRepConnection() {
    return mDwgWorkRepository;
  }

  public Connection getMasterRepConnection() {
    return mMasterRepository;
  }

  public Connection getWorkRepConnection() {
    return mWorkRepository;
  }

  /**
   * Looks up the physical agent by name in the master repository, which is passed both as the
   * repository and as the security connection. Any failure, including an unknown name, is wrapped
   * in an unchecked RuntimeException instead of returning null.
   */
  public String getAgentUrl(String pPhysicalAgentName) {
    try {
      SnpAgent agent =
        SnpAgent.getAgentByName(pPhysicalAgentName, mDwgMasterRepository,
                                mDwgMasterRepository, mSecurityToken);
      return agent.getAgentUrl();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Maps a logical agent and a context to the physical agent allocated for that pair. Both codes
   * are resolved to their numeric ids, then the allocation row matching both ids is read and its
   * link followed. Any exception gives null. For example, if no allocation exists for the pair,
   * the empty list's iterator().next() throws and the caller gets null, exactly as for an unknown
   * code.
   */
  public SnpAgent getAgent(String pLogicalAgentName, String pContextCode) {
    try {
      SnpLagent logicalAgent =
        SnpLagent.getLogicalAgentByCode(pLogicalAgentName, mDwgMasterRepository,
                                        mDwgMasterRepository, mSecurityToken);
      SnpContext context =
        SnpContext.getContextByCode(pContextCode, mDwgMasterRepository,
                                    mDwgMasterRepository, mSecurityToken);

      // When more than one allocation row matches, the first one the iterator yields is used.
      SnpAllocAgent allocAgent =
        (SnpAllocAgent)SnpAllocAgent.getObjectLst(new SnpsParam[] { new SnpsParam(logicalAgent.getILagent(),
                                                                                  Types.NUMERIC,
                                                                                  "I_LAGENT"),
                                                                    new SnpsParam(context.getIContext(),
                                                                                  Types.NUMERIC,
                                                                                  "I_CONTEXT") },
                                                  mDwgMasterRepository,
                                                  mDwgMasterRepository,
                                                  mSecurityToken,
                                                  QUERY_GET_ALLOC_AGENT).iterator().next();
      // Follows the allocation's link to the physical agent object it points at.
      SnpAgent agent = (SnpAgent)allocAgent.getLinkAllocAgentAgent().getInstance();
      return agent;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Mutable holder for the arguments of invokeStartScenarioRequestOnAgent, which passes each field
   * unchanged, nulls included. The caller fills it in; nothing here checks the values.
   */
  public static final class ScenarioInvocationArgs {
    public String scenName;
    public String scenVersion;
    public StartupParams variables;
    public String keywords;
    public String contextCode;
    public IRuntimeEngineInvoker.IndLogMethod sessLogMethod;
    public IRuntimeEngineInvoker.IndLogMethod stepLogMethod;
    public Integer logLevel;
    public boolean synchronous;
    public String workRepName;
    public Properties invocationProperties;
  }

  /**
   * Builds a remote invoker for the physical agent URL and asks it to start a scenario. The
   * connection credentials come from pCredProvider. The run-as user is the user name of the
   * OdiInstance's current authentication, and the master repository signature is passed along. The
   * return value is whatever invokeStartScenario returns.
   */
  public static Object invokeStartScenarioRequestOnAgent(ScenarioInvocationArgs pScenArgs,
                                                         String pPhysicalAgentUrl,
                                                         OdiInstance pInstance,
                                                         IAgentCredentialProvider pCredProvider,
                                                         String pAgentName) throws InvocationException {

    // Credentials are fetched on every call; the three invoke methods repeat this setup, so a
    // change to how invokers are built must be made in all three.
    IAgentCredential cred = pCredProvider.getCredential();
    String user = cred.getOdiUser();
    char[] password = cred.getOdiPassword();
    String runAsUser =
      pInstance.getSecurityManager().getCurrentAuthentication().getUserName();

    InternalRemoteRuntimeAgentInvoker invoker =
      new InternalRemoteRuntimeAgentInvoker(pPhysicalAgentUrl, runAsUser,
                                            user, password, pAgentName,
                                            pInstance.getMasterRepository().getRepositorySignature());
    // The three literal nulls are arguments this helper never sets; ScenarioInvocationArgs has no
    // fields for them.
    return invoker.invokeStartScenario(pScenArgs.scenName, pScenArgs.scenVersion,
                                       pScenArgs.variables, pScenArgs.keywords,
                                       pScenArgs.contextCode, pScenArgs.sessLogMethod,
                                       pScenArgs.stepLogMethod, pScenArgs.logLevel,
                                       null, pScenArgs.synchronous,
                                       pScenArgs.workRepName,
                                       pScenArgs.invocationProperties,
                                       null,null);
  }

  /**
   * Same invoker setup as the start request, then asks the agent to restart session pSessNo with
   * the given variables and log level.
   */
  public static Object invokeRestartSessionRequestOnAgent(long pSessNo,
                                                          String pPhysicalAgentUrl,
                                                          StartupParams pVariables,
                                                          boolean pSynchronous,
                                                          String pWorkRepName,
                                                          Properties pInvocationProperties,
                                                          OdiInstance pInstance,
                                                          IAgentCredentialProvider pCredProvider,
                                                          Integer pLogLevel,
                                                          String pAgentName) throws InvocationException {
    IAgentCredential cred = pCredProvider.getCredential();
    String user = cred.getOdiUser();
    char[] password = cred.getOdiPassword();
    String runAsUser =
      pInstance.getSecurityManager().getCurrentAuthentication().getUserName();
    InternalRemoteRuntimeAgentInvoker invoker =
      new InternalRemoteRuntimeAgentInvoker(pPhysicalAgentUrl, runAsUser,
                                            user, password, pAgentName,
                                            pInstance.getMasterRepository().getRepositorySignature());
    // Passed as the keepSessionParams argument of invokeRestartSession; this helper never lets
    // callers change it.
    final boolean keepSessionParams = true;
    return invoker.invokeRestartSession(pSessNo, pVariables, pSynchronous,
                                        pWorkRepName, pInvocationProperties,
                                        keepSessionParams, pLogLevel);
  }

  /**
   * Sends a stop request of the given StopType for session pSessNo; returns nothing and reports
   * failure only through InvocationException.
   */
  public static void invokeStopRequestOnAgent(long pSessNo,
                                              String pPhysicalAgentUrl,
                                              StopType pStopType,
                                              String pWorkRepName,
                                              OdiInstance pInstance,
                                              IAgentCredentialProvider pCredProvider,
                                              String pAgentName) throws InvocationException {
    IAgentCredential cred = pCredProvider.getCredential();
    String user = cred.getOdiUser();
    char[] password = cred.getOdiPassword();
    String runAsUser =
      pInstance.getSecurityManager().getCurrentAuthentication().getUserName();
    InternalRemoteRuntimeAgentInvoker invoker =
      new InternalRemoteRuntimeAgentInvoker(pPhysicalAgentUrl, runAsUser,
                                            user, password, pAgentName,
                                            pInstance.getMasterRepository().getRepositorySignature());
    invoker.invokeStopSession(pSessNo, pStopType, pWorkRepName);
  }

  /**
   * Resolves a logical schema in a context to a DataSource. The path goes from the schema-context
   * row to its physical schema, then to that schema's data server definition, and then through a
   * new connection wrapper. Any failure, including an unmapped schema or context, returns null.
   */
  public DataSource getDataSource(OdiInstance pInstance, String pLogicalSchema,
                                  String pContextCode) {
    try {
      SnpPschemaCont schemaCont =
        SnpPschemaCont.getSnpPSchemaCont(pLogicalSchema, pContextCode, mDwgMasterRepository,
                                         mDwgMasterRepository, mSecurityToken);
      SnpPschema physicalSchema =
        (SnpPschema)schemaCont.getLinkPschemaContPschema().getInstance();
      SnpConnect connect = (SnpConnect)physicalSchema.getLinkPschemaConnect().getInstance();
      // A new connection wrapper is created on every call; nothing here caches or closes it.
      return new DwgConnectConnectionCreatorImpl(pInstance).createDwgConnectConnection(connect).getDataSource();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns the master technology's SQL text for reading the current date, not a date value.
   * PROPAGATION_REQUIRED lets the template take part in an existing transaction or start its own.
   */
  public static String getSQLCurrentDateOnMaster(OdiInstance pInstance) {
    return (String)new TransactionalDwgObjectTemplate(pInstance,
                                                      new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRED)).execute(new IMasterRepositoryDwgObjectCallback() {
        public Object doAction(DwgSecurityManager pSecurityToken,
                               DwgConnectConnection pMasterRepository) {
          try {
            return pMasterRepository.getConnectionTechno().getGetDateRequest();
          } catch (Exception e) {
            throw new OdiRuntimeException("Unable to get SQL request",e);
          }
        }
      });
  }

  /**
   * Work-repository counterpart of getSQLCurrentDateOnMaster. The callback parameter named
   * pMasterRepository is unused; the text comes from pWorkRepository's technology.
   */
  public static String getSQLCurrentDateOnWork(OdiInstance pInstance) {
    return (String)new TransactionalDwgObjectTemplate(pInstance,
                                                      new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRED)).execute(new IWorkRepositoryDwgObjectCallback() {
        public Object doAction(DwgSecurityManager pSecurityToken,
                               DwgConnectConnection pMasterRepository,
                               DwgConnectConnection pWorkRepository) {
          try {
            return pWorkRepository.getConnectionTechno().getGetDateRequest();
          } catch (Exception e) {
            throw new OdiRuntimeException("Unable to get SQL request",e);
          }
        }
      });
  }

  /**
   * Returns the work technology's date function expression (getDateFct) rather than the full date
   * request text returned by getSQLCurrentDateOnWork.
   */
  public static String getCurrentDateFunctionOnWork(OdiInstance pInstance) {
    return (String)new TransactionalDwgObjectTemplate(pInstance,
                                                      new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRED)).execute(new IWorkRepositoryDwgObjectCallback() {
        public Object doAction(DwgSecurityManager pSecurityToken,
                               DwgConnectConnection pMasterRepository,
                               DwgConnectConnection pWorkRepository) {
          try {
            return pWorkRepository.getConnectionTechno().getDateFct();
          } catch (Exception e) {
            throw new OdiRuntimeException("Unable to get SQL request",e);
          }
        }
      });
  }

  /**
   * Instance version of the static method; reads the connection set through
   * setDwgWorkRepConnection instead of opening a transaction template.
   */
  public String getSQLCurrentDateOnWork() {
    try {
      return mDwgWorkRepository.getConnectionTechno().getGetDateRequest();
    } catch (Exception e) {
      throw new OdiRuntimeException("Unable to get SQL request", e);
    }
  }

  /**
   * Instance counterpart of getCurrentDateFunctionOnWork, using the stored work connection.
   */
  public String getCurrentDateFunctionOnWork() {
    try {
      return mDwgWorkRepository.getConnectionTechno().getDateFct();
    } catch (Exception e) {
      throw new OdiRuntimeException("Unable to get SQL request", e);
    }
  }

  /**
   * Reads the date function of the master technology through the stored master connection; fails
   * with OdiRuntimeException if that connection was never set.
   */
  public String getCurrentDateFunctionOnMaster() {
    try {
      return mDwgMasterRepository.getConnectionTechno().getDateFct();
    } catch (Exception e) {
      throw new OdiRuntimeException("Unable to get SQL request", e);
    }
  }

  /**
   * Schedules one run of pTaskFactory's task pTimeoutValue seconds from now, under the given work
   * repository name, with an empty list passed as the third argument.
   */
  public static void addTimerForLPStep(AgentScheduleManager pScheduler,
                                       String pWorkRepName,
                                       IMigratableLightTaskFactory pTaskFactory,
                                       long pTimeoutValue) {
    Calendar cal = Calendar.getInstance();
    // Calendar.add takes an int, so larger timeouts are clamped. For example, 3000000000 seconds
    // becomes 2147483647 seconds, about 68 years, rather than wrapping to a negative number.
    int timeoutI =
      pTimeoutValue > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)pTimeoutValue;
    cal.add(Calendar.SECOND, timeoutI);
    pScheduler.addLightTaskScheduleDefinition(pWorkRepName,
                                              new SingleDateSchedule(cal),
                                              Collections.EMPTY_LIST,
                                              pTaskFactory);
  }

  /**
   * Creates a throwaway instance of the given repository class by reflection and asks it for the
   * next id. The class must have a public constructor taking a DwgSecurityManager. Reflection and
   * id failures alike are wrapped in OdiRuntimeException.
   */
  public static long computeNextId(OdiInstance pInstance,
                                   final Class pLegacyDwgObjectClass) {
    return (Long)new TransactionalDwgObjectTemplate(pInstance,
                                                    new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRED)).execute(new IWorkRepositoryDwgObjectCallback() {
        public Object doAction(DwgSecurityManager pSecurityToken,
                               DwgConnectConnection pMasterRepository,
                               DwgConnectConnection pWorkRepository) {
          try {
            Constructor constructor =
              pLegacyDwgObjectClass.getConstructor(new Class[] { DwgSecurityManager.class });
            DwgObject object =
              (DwgObject)constructor.newInstance(new Object[] { pSecurityToken });
            // Master-persisted entities take their id from the master repository, used as both
            // repository and security connection. All other classes use the work repository, with
            // the master as the security connection.
            if (object instanceof IDwgMasterPersistableEntity)
              return object.computeNextId(pMasterRepository,
                                          pMasterRepository, pSecurityToken).getLongValue();
            else
              return object.computeNextId(pWorkRepository, pMasterRepository,
                                          pSecurityToken).getLongValue();
          } catch (Exception e) {
            throw new OdiRuntimeException("Unable to compute next id ",e);
          }
        }
      });
  }

  /**
   * Inserts one SNP_LOCK row named 'LoadPlan' for load plan instance pInstId, with a random UUID
   * as GLOBAL_ID. It uses the OdiInstance's transactional work connection, so the row commits or
   * rolls back with the surrounding transaction.
   */
  public static void createLockEntry(final OdiInstance pInstance,
                                     final long pInstId) {
    TransactionTemplate template =
      new TransactionTemplate(pInstance.getTransactionManager(),
                              new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRED));
    template.execute(new ITransactionCallback() {
        @Override
        public Object doInTransaction(ITransactionStatus tx) {
          PreparedStatement stmt = null;

          try {
            // The statement text carries named placeholders. The JDBC form from getJdbcSql is
            // prepared below, and the translator plus the named values are handed to
            // executeUpdate, so the names here must match the VariableValueImpl names.
            OdiSQLTranslator query = new OdiSQLTranslator("INSERT " + "INTO" +
                                                          " SNP_LOCK " +
                                                          "(GLOBAL_ID, LOCK_ID, LOCK_NAME) VALUES(" +
                                                          ":GLOBAL_ID, " +
                                                          ":I_LP_INST," +
                                                          " 'LoadPlan')");
            Connection conn = pInstance.getTransactionalWorkConnection();
            stmt = conn.prepareStatement(query.getJdbcSql());

            InputVariables params = new InputVariables();
            params.addVariable(new VariableValueImpl("GLOBAL_ID",
                                                     Types.VARCHAR,
                                                     UUID.randomUUID().toString()));
            // The instance id is sent as its decimal string; for example, 42 is bound as "42".
            params.addVariable(new VariableValueImpl("I_LP_INST",
                                                     Types.VARCHAR,
                                                     Long.toString(pInstId)));

            JDBCTemplate jdbcTemplate =
              JDBCTemplate.createJDBCTemplate(conn);
            jdbcTemplate.executeUpdate(query, params, stmt);
            return null;
          } catch (SQLException e) {
            throw new OdiRuntimeException(e);
          } finally {
            // A close failure is also wrapped. Because it is thrown from finally, it replaces any
            // exception already propagating from the try block.
            if (stmt != null) {
              try {
                stmt.close();
              } catch (SQLException e) {
                throw new OdiRuntimeException(e);
              }
            }
          }
        }
      });
  }

  /**
   * Stores each entry of pParams as a run parameter for load plan instance pLpId and run
   * pRunCount. A null or empty map does nothing and opens no transaction. For each name, an
   * existing row is updated with the new value; if none exists, a new row is inserted.
   */
  public static void saveInvocationParams(final long pLpId,
                                          final long pRunCount,
                                          final Map<String, String> pParams,
                                          OdiInstance pOdiInstance) {
    if (pParams != null && pParams.size() > 0) {
      new TransactionalDwgObjectTemplate(pOdiInstance,
                                         new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRED)).execute(new IWorkRepositoryDwgObjectCallback() {
          // An anonymous class cannot take constructor arguments, so setArgs copies the values
          // into these fields and returns this. The callback is therefore filled in before execute
          // runs it.
          long loadPlanInstanceId;
          long runCount;
          Map<String, String> params;

          IWorkRepositoryDwgObjectCallback setArgs(long lpid, long rc,
                                                   Map<String, String> p) {
            loadPlanInstanceId = lpid;
            runCount = rc;
            params = p;
            return this;
          }

          public Object doAction(DwgSecurityManager pSecurityToken,
                                 DwgConnectConnection pMasterRepository,
                                 DwgConnectConnection pWorkRepository) {
            // Never reassigned, so the callback always returns null; saveInvocationParams ignores
            // the template's result anyway.
            String defaultContextCode = null;
            try {
              for (Iterator<String> it = params.keySet().iterator();
                   it.hasNext(); ) {
                String paramName = it.next();
                String paramValue = params.get(paramName);
                // A fresh object is built for every entry. Its identifiers are used for the
                // lookup, and the object itself is kept for the insert path.
                SnpParamLpiRun paramLpiRun =
                  new SnpParamLpiRun(pSecurityToken);
                paramLpiRun.setParamName(paramName);
                paramLpiRun.setParamValue(paramValue);
                paramLpiRun.setNbRun(new DbInt(runCount));
                paramLpiRun.setILpInst(new DbInt(loadPlanInstanceId));
                try {
                  // The lookup uses the identifiers of the unsaved object. A match means a row
                  // already exists for this parameter, so only its value is changed.
                  SnpParamLpiRun existingParamLpiRun =
                    (SnpParamLpiRun)GeneratedSnpParamLpiRun.getObjectByIdent(paramLpiRun.getObjectIdentfiers(),
                                                                              pWorkRepository,
                                                                              pMasterRepository,
                                                                              pSecurityToken);
                  existingParamLpiRun.setParamValue(paramValue);
                  existingParamLpiRun.update();
                } catch (SnpsInexistantObjectException e) {
                  paramLpiRun.setRepositoryConnection(pWorkRepository);
                  paramLpiRun.setSecurityConnection(pMasterRepository);
                  paramLpiRun.insert();
                }
              }
            } catch (Exception e) {
              throw new OdiRuntimeException(e);
            }

            return defaultContextCode;
          }
        }.setArgs(pLpId, pRunCount, pParams));
    }
  }

  /**
   * Reads a session by its numeric id from the work repository. Both a missing session and any
   * other exception give null, so callers cannot tell "not found" from a failed read.
   */
  public SnpSession getSession(final long sessionId) {
    SnpSession session = null;
    try {
      session =
          (SnpSession)SnpSession.getObjectByIdent(new SnpsParam[]{new SnpsParam(sessionId,
                                                                                Types.NUMERIC)}, mDwgWorkRepository,
                                                  mDwgMasterRepository,
                                                  mSecurityToken);
    } catch (SnpsInexistantObjectException e) {
    } catch (Exception e) {
    }

    return session;
  }

  /**
   * Returns the code of the master repository's default context. MANDATORY propagation means the
   * caller must already be inside a transaction. Any failure, including no default context,
   * becomes OdiRuntimeException.
   */
  public static String getDefaultContext(OdiInstance pOdiInstance) {
    String contextCode =
      (String)new TransactionalDwgObjectTemplate(pOdiInstance,
                                                 new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY)).execute(new IMasterRepositoryDwgObjectCallback() {
          public Object doAction(DwgSecurityManager pSecurityToken,
                                 DwgConnectConnection pMasterRepository) {
            String defaultContextCode = null;
            try {
              defaultContextCode =
                  SnpContext.getDefaultContext(pMasterRepository, pMasterRepository,
                                               pSecurityToken).getContextCode();
              return defaultContextCode;
            } catch (Exception e) {
              throw new OdiRuntimeException(e);
            }
          }
        });
    return contextCode;
  }

  /**
   * Looks up a scenario by name and version in the work repository. lpId and runNo are used only
   * in the error messages. A missing name, a missing version, an SQL error and any other failure
   * each map to a RepositoryAccessException with its own key.
   */
  public SnpScen getScenByCodeAndVersion(long lpId, long runNo,
                                         String scenName, String scenVersion) {
    try {
      return SnpScen.getScenarionByCodeAndVersion(scenName, scenVersion,
                                                       mDwgWorkRepository,
                                                       mDwgMasterRepository,
                                                       mSecurityToken);
    } catch (SnpsInexistantScenarioException e) {
      // The ids are turned into strings by concatenation with the empty string; for example, lpId
      // 7 becomes "7".
      throw new RepositoryAccessException(AgentExceptionKey.LOADPLAN_RUN_SCENARIO_SCEN_NAME_NOT_FOUND, e, lpId +
                                          "", runNo + "", scenName, mWorkRepName);
    } catch (SnpsInexistantScenarioVersionException e) {
      throw new RepositoryAccessException(AgentExceptionKey.LOADPLAN_RUN_SCENARIO_SCEN_VERSION_NOT_FOUND, e, lpId +
                                          "", runNo + "", scenName, scenVersion, mWorkRepName);
    } catch (SQLException e) {
      throw new RepositoryAccessException(AgentExceptionKey.AGENT_LOADPLAN_SQL_EXCEPTION, e, mWorkRepName, lpId + "",
                                          runNo + "");
    } catch (Exception e) {
      throw new RepositoryAccessException(AgentExceptionKey.LOADPLAN_UNKNOWN_EXCEPTION, e, lpId + "", runNo + "");
    }
  }

  /**
   * Copies the design-time variable overrides of each step, and recursively of its child steps,
   * into SNP_LPI_STEP_VAR for instance lpInstNo. It does this with one INSERT ... SELECT per step
   * variable over the shared Qry_work. Child steps are handled before the step's own variables, so
   * the tree is walked depth-first.
   */
  private static void createLpiStepVar(Collection<SnpLpStep> lpStepList,
                                       SnpsQuery Qry_work, Long lpInstNo,
                                       String pLpName,
                                       DwgSecurityManager pSecurityToken,
                                       DwgConnectConnection pMasterRepository,
                                       DwgConnectConnection pWorkRepository) throws OdiRuntimeException {
    try {
      Iterator<SnpLpStep> lpStepArray = lpStepList.iterator();
      while (lpStepArray.hasNext()) {
        SnpLpStep lpStep = lpStepArray.next();
        lpStep.getObjectInstanceName();

        // The recursion ends at steps whose child list is empty.
        Collection lpChildStepList = lpStep.getSnpLinkLpSubLpStep().getInstanceLst();
        createLpiStepVar(lpChildStepList, Qry_work, lpInstNo, pLpName,
                         pSecurityToken, pMasterRepository, pWorkRepository);

        Collection lpStepVarList =
          lpStep.getSnpLinkLpStepLpStepVar().getInstanceLst();
        Iterator<SnpLpStepVar> lpStepVarArray = lpStepVarList.iterator();
        while (lpStepVarArray.hasNext()) {
          SnpLpStepVar lpStepVar = lpStepVarArray.next();
          String lpStepVarName = lpStepVar.getVarName();

          // The column order of this insert list must match the select list built next, position
          // by position.
          StringBuffer insertReq = new StringBuffer("insert into SNP_LPI_STEP_VAR (");
          insertReq.append("GLOBAL_ID, ")
                      .append("I_LP_INST, ")
                      .append("I_LP_STEP, ")
                      .append("VAR_NAME, ")
                      .append("VAR_VALUE, ")
                      .append("IND_REFRESH, ")
                      .append("VAR_LONG_VALUE")
                      .append(")");
          StringBuffer selectReq = new StringBuffer("select ");
          // The new GLOBAL_ID and the instance number are written into the SELECT as literals;
          // only the three filters below are bound.
          selectReq.append("'")
                      .append(UUID.randomUUID().toString())
                      .append("', ")
                      .append(lpInstNo.toString())
                      .append(", ")
                      .append("LPSV.I_LP_STEP, ")
                      .append("LPSV.VAR_NAME, ")
                      .append("LPSV.VAR_VALUE, ")
                      .append("LPSV.IND_REFRESH, ")
                      .append("LPSV.VAR_LONG_VALUE");
          // The design rows are found by joining on the plan name, not on its id, and are narrowed
          // to one step and one variable name.
          selectReq.append(" from SNP_LP_STEP_VAR LPSV, SNP_LOAD_PLAN LP " +
                              "where LPSV.I_LOAD_PLAN = LP.I_LOAD_PLAN and LP.LOAD_PLAN_NAME = :LOAD_PLAN_NAME " +
                              "and LPSV.I_LP_STEP = :I_LP_STEP and LPSV.VAR_NAME = :VAR_NAME");

          String request = insertReq.append(" ").append(selectReq.toString()).toString();

          // Each iteration replaces the statement text on the shared query, and the three named
          // binds are then added for that text.
          Qry_work.setSqlTxt(request);

          Qry_work.addParam(pLpName, Types.VARCHAR, "LOAD_PLAN_NAME");
          Qry_work.addParam(lpStepVar.getILpStep(), Types.NUMERIC, "I_LP_STEP");
          Qry_work.addParam(lpStepVarName, Types.VARCHAR, "VAR_NAME");

          Qry_work.executeUpdate();
        }
      }
    } catch (SnpsQueryException qe) {
      throw new OdiRuntimeException(qe);
    } catch (Exception e) {
      throw new OdiRuntimeException(e);
    }
  }

  /**
   * Creates a load plan instance from the plan named pLpName and returns its new number, or null
   * if the instance row was not inserted. Steps: compute the id, insert the SNP_LP_INST row, one
   * SNP_LPI_VAR row per plan variable, then the step rows with fresh GLOBAL_IDs, then the step
   * variables of the normal and exception step trees. It needs an existing transaction
   * (MANDATORY). static synchronized allows only one call at a time per JVM.
   */
  public static synchronized Long createInstanceForOdiLoadPlan(final String pLpName,
                                                               final String pUserName,
                                                               final String keywords,
                                                               final OdiInstance pOdiInstance) {
    ITransactionDefinition defaultTransactionDefinition =
      new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
    TransactionalDwgObjectTemplate template =
      new TransactionalDwgObjectTemplate(pOdiInstance, defaultTransactionDefinition);

    try {
      return (Long)template.execute(new IWorkRepositoryDwgObjectCallback() {
          public Object doAction(DwgSecurityManager pSecurityToken,
                                 DwgConnectConnection pMasterRepository,
                                 DwgConnectConnection pWorkRepository) {
            SnpsQuery Qry_work = new SnpsQuery();
            try {
              // computeNextId opens its own template with REQUIRED propagation, so here it takes
              // part in the transaction this method requires.
              Long lpInstNo =
                new Long(OdiRepositoryUtil.computeNextId(pOdiInstance, SnpLpInst.class));

              Qry_work.setDbConnection(pWorkRepository.getConnectConnection());
              SnpLoadPlan lp =
                SnpLoadPlan.getLoadplanByName(pLpName, pWorkRepository,
                                              pMasterRepository,
                                              pSecurityToken);

              // A non-null description is first stored in the text tables, and the resulting text
              // reference is bound as I_TXT_DESC; a plan without one binds null.
              DbITxt lpITxtDesc = null;
              if ((lp.getTxtDesc() != null)) {
                lpITxtDesc =
                    SnpExpTxtHeader.setString(null, lp.getTxtDesc(), pWorkRepository,
                                              pMasterRepository,
                                              pSecurityToken);
              }

              String request =
                "insert into SNP_LP_INST (GLOBAL_ID, I_LP_INST, I_LOAD_PLAN, LOAD_PLAN_NAME, KEEP_LOG_HDAYS, IND_SESS_LOG, " +
                "IND_STEP_LOG, TASK_LOG_LEVEL, SESS_KEYWORDS, I_TXT_DESC, FIRST_USER, MAX_CEC_LPR, CEC_LPR_BEHAVIOR, " +
                "CEC_LPR_POLL_INTV) " +
                " values (:GLOBAL_ID,:I_LP_INST,:I_LOAD_PLAN,:LOAD_PLAN_NAME,:KEEP_LOG_HDAYS,:IND_SESS_LOG,:IND_STEP_LOG,:TASK_LOG_LEVEL,:SESS_KEYWORDS," +
                ":I_TXT_DESC,:FIRST_USER,:MAX_CEC_LPR,:CEC_LPR_BEHAVIOR,:CEC_LPR_POLL_INTV) ";
              Qry_work.setSqlTxt(request);

              Qry_work.addParam(UUID.randomUUID().toString(),
                                Types.VARCHAR, "GLOBAL_ID");
              Qry_work.addParam(lpInstNo, Types.NUMERIC,
                                "I_LP_INST");
              Qry_work.addParam(lp.getILoadPlan(), Types.NUMERIC,
                                "I_LOAD_PLAN");
              Qry_work.addParam(lp.getLoadPlanName(),
                                Types.VARCHAR, "LOAD_PLAN_NAME");
              Qry_work.addParam(lp.getKeepLogHdays(),
                                Types.NUMERIC, "KEEP_LOG_HDAYS");
              Qry_work.addParam(lp.getIndSessLog(),
                                Types.VARCHAR, "IND_SESS_LOG");
              Qry_work.addParam(lp.getIndStepLog(),
                                Types.VARCHAR, "IND_STEP_LOG");
              Qry_work.addParam(lp.getTaskLogLevel(),
                                Types.NUMERIC, "TASK_LOG_LEVEL");
              // Explicit keywords win; with null keywords the plan's own session keywords are
              // copied.
              Qry_work.addParam(keywords != null ? keywords :
                                lp.getSessKeywords(), Types.VARCHAR,
                                "SESS_KEYWORDS");
              Qry_work.addParam(lpITxtDesc, Types.NUMERIC,
                                "I_TXT_DESC");
              Qry_work.addParam(pUserName, Types.VARCHAR,
                                "FIRST_USER");
              Qry_work.addParam(lp.getMaxCecLpr(),
                                Types.NUMERIC, "MAX_CEC_LPR");
              Qry_work.addParam(lp.getCecLprBehavior(),
                                Types.VARCHAR, "CEC_LPR_BEHAVIOR");
              Qry_work.addParam(lp.getCecLprPollIntv(),
                                Types.NUMERIC, "CEC_LPR_POLL_INTV");

              int rows = Qry_work.executeUpdate();

              // If no row was written, nothing else is copied and the caller gets null.
              if (rows < 1) {
                return null;
              }


              // One SNP_LPI_VAR row per plan variable, each with its own GLOBAL_ID and copied
              // description text.
              Collection lpVarList =
                lp.getLinkLoadPlanLpVar().getInstanceLst();
              Iterator<SnpLpVar> varArray = lpVarList.iterator();
              while (varArray.hasNext()) {
                SnpLpVar lpVar = varArray.next();
                String lpVarTxtDesc = lpVar.getTxtDesc();
                DbITxt lpVarITxtDesc = null;
                if ((lpVarTxtDesc != null)) {
                  lpVarITxtDesc =
                      SnpExpTxtHeader.setString(null, lpVarTxtDesc, pWorkRepository,
                                                pMasterRepository,
                                                pSecurityToken);
                }
                request =
                    "insert into SNP_LPI_VAR (GLOBAL_ID, I_LP_INST, VAR_NAME, VAR_DATATYPE, LSCHEMA_NAME, " +
                    "I_TXT_DESC, REFRESH_SQL, VAR_VALUE) " +
                    " values (:GLOBAL_ID, :I_LP_INST,:VAR_NAME,:VAR_DATATYPE,:LSCHEMA_NAME,:I_TXT_DESC,:REFRESH_SQL,:VAR_VALUE) ";
                Qry_work.setSqlTxt(request);


                Qry_work.addParam(UUID.randomUUID().toString(),
                                  Types.VARCHAR, "GLOBAL_ID");
                Qry_work.addParam(lpInstNo, Types.NUMERIC,
                                  "I_LP_INST");
                Qry_work.addParam(lpVar.getVarName(), Types.VARCHAR,
                                  "VAR_NAME");
                Qry_work.addParam(lpVar.getVarDatatype(),
                                  Types.VARCHAR, "VAR_DATATYPE");
                Qry_work.addParam(lpVar.getLschemaName(),
                                  Types.VARCHAR, "LSCHEMA_NAME");
                Qry_work.addParam(lpVarITxtDesc, Types.NUMERIC,
                                  "I_TXT_DESC");
                Qry_work.addParam(lpVar.getRefreshSql(),
                                  Types.CLOB, "REFRESH_SQL");
                // Variables whose datatype is "N" start with the value "0"; every other datatype
                // starts with null.
                Qry_work.addParam("N".equals(lpVar.getVarDatatype()) ?
                                  "0" : null, Types.VARCHAR,
                                  "VAR_VALUE");

                Qry_work.executeUpdate();

              }

              // Foreign key checks are disabled (MySQL only) while the steps are copied,
              // and enabled again afterwards.
              try {
                setForeignKeyChecksEnabled(false, Qry_work, pWorkRepository.getConnectionTechno());

                // The replace prefixes every copied column with the design table. For example,
                // ",I_LP_STEP,LP_STEP_NAME" becomes ", SNP_LP_STEP.I_LP_STEP,
                // SNP_LP_STEP.LP_STEP_NAME". GLOBAL_ID and I_LP_INST are written out in full
                // before it, so the column lists on both sides keep the same order.
                request =
                    "insert into SNP_LPI_STEP (GLOBAL_ID,I_LP_INST,I_LP_STEP,LP_STEP_NAME,LP_STEP_TYPE" +
                    ",PAR_I_LP_STEP,IND_ENABLED,LAGENT_NAME,CONTEXT_CODE,RESTART_TYPE,STEP_ORDER,STEP_PRIORITY,STEP_TIMEOUT,MAX_PAR_ERROR," +
                    "SCEN_NO,SCEN_NAME,SCEN_VERSION,VAR_NAME,VAR_OP,VAR_VALUE,I_LP_STEP_EXCEPT,EXCEPT_BEHAVIOR,SESS_KEYWORDS,VAR_LONG_VALUE)" +
                    " select SNP_LP_STEP.GLOBAL_ID,SNP_LP_INST.I_LP_INST" +
                    (",I_LP_STEP,LP_STEP_NAME,LP_STEP_TYPE,PAR_I_LP_STEP,IND_ENABLED,LAGENT_NAME,CONTEXT_CODE,RESTART_TYPE,STEP_ORDER,STEP_PRIORITY,STEP_TIMEOUT,MAX_PAR_ERROR,"
                    +
                    "SCEN_NO,SCEN_NAME,SCEN_VERSION,VAR_NAME,VAR_OP,VAR_VALUE,I_LP_STEP_EXCEPT,EXCEPT_BEHAVIOR,SESS_KEYWORDS,VAR_LONG_VALUE").replace(",",
                                                                                                                                                    ", SNP_LP_STEP.")
                    + " " + "from " + "SNP_LP_INST" +
                    ", " + "SNP_LP_STEP" + " where " + "SNP_LP_STEP" + ".";

                // Completes the join "SNP_LP_STEP.I_LOAD_PLAN = SNP_LP_INST.I_LOAD_PLAN and
                // SNP_LP_INST.I_LP_INST = :I_LP_INST". It relies on the instance row inserted
                // above being visible in the same transaction.
                request += "I_LOAD_PLAN";
                request += " = " + "SNP_LP_INST" + ".";
                request += "I_LOAD_PLAN";
                request += " and  " + "SNP_LP_INST" + ".";
                request += "I_LP_INST";
                request += " = :" + "I_LP_INST";

                Qry_work.setSqlTxt(request);

                // The instance number is bound as its decimal string with Types.NUMERIC, unlike the
                // other binds in this method, which pass the Long itself.
                Qry_work.addParam(lpInstNo.toString(),
                                  Types.NUMERIC, "I_LP_INST");


                // At this point each instance step carries its design step's GLOBAL_ID; the pass
                // below gives each one a new UUID.
                Qry_work.executeUpdate();


                // Reads back every step row just written for this instance so that each can get
                // its own identifier.
                request =
                    "select I_LP_INST, I_LP_STEP from SNP_LPI_STEP where I_LP_INST = :I_LP_INST";

                final Vector<SnpsParam> qParams = new Vector<SnpsParam>();

                qParams.add(new SnpsParam(new DbInt(lpInstNo.longValue()),
                                          Types.NUMERIC,
                                          "I_LP_INST"));

                final String updateLpiStepSQL =
                  "update SNP_LPI_STEP set GLOBAL_ID=:GLOBAL_ID where I_LP_INST=:I_LP_INST and I_LP_STEP=:I_LP_STEP";

                // Each row's update runs on a separate query created by executeUpdate over the
                // same work connection, while this result set is still being read.
                executeQuery(pWorkRepository, request, qParams,
                             new RowCallbackHandler() {

                    // processRow may only throw SQLException, so repository query errors are
                    // wrapped as SQLException and anything else as RuntimeException.
                    public void processRow(ResultSet rs) throws SQLException {
                      try {
                        long lpi = rs.getLong("I_LP_INST");
                        long step = rs.getLong("I_LP_STEP");
                        Vector<SnpsParam> params = new Vector<SnpsParam>();
                        params.add(new SnpsParam(UUID.randomUUID().toString(),
                                                 Types.VARCHAR,
                                                 "GLOBAL_ID"));
                        params.add(new SnpsParam(new DbInt(lpi),
                                                 Types.NUMERIC,
                                                 "I_LP_INST"));
                        params.add(new SnpsParam(new DbInt(step),
                                                 Types.NUMERIC,
                                                 "I_LP_STEP"));

                        executeUpdate(pWorkRepository, updateLpiStepSQL, params);
                      } catch (SnpsQueryException e) {
                        throw new SQLException(e);
                      } catch (Exception e) {
                        throw new RuntimeException(e);
                      }
                    }
                  });
              } finally {
                // Runs even when the step copy fails, so MySQL sessions do not stay with foreign
                // key checks off.
                setForeignKeyChecksEnabled(true, Qry_work, pWorkRepository.getConnectionTechno());
              }

              // Step variables are copied from both the normal root steps and the exception root
              // steps; createLpiStepVar reaches the nested steps itself.
              Collection lpStepList =
                lp.getLinkLoadPlanRootLpStep().getInstanceLst();
              OdiRepositoryUtil.createLpiStepVar(lpStepList, Qry_work,
                                                 lpInstNo, pLpName,
                                                 pSecurityToken,
                                                 pMasterRepository,
                                                 pWorkRepository);
              Collection lpExStepList =
                lp.getLinkLoadPlanExceptionRootLpStep().getInstanceLst();
              OdiRepositoryUtil.createLpiStepVar(lpExStepList, Qry_work,
                                                 lpInstNo, pLpName,
                                                 pSecurityToken,
                                                 pMasterRepository,
                                                 pWorkRepository);
              Qry_work.close();
              return lpInstNo;
            } catch (SQLException sqle) {
              throw new OdiRuntimeException(sqle);
            } catch (SnpsQueryException qe) {
              throw new OdiRuntimeException(qe);
            } catch (Exception e) {
              throw new OdiRuntimeException(e);
            }
          }
        });
    } catch (OdiRuntimeException e) {
      throw e;
    }
  }

  /**
   * Does anything only when the technology's internal name is exactly "MYSQL". It then sets
   * foreign_key_checks to 1 or 0 for the session of Qry_work's connection, so it affects later
   * statements on that connection only.
   */
  private static void setForeignKeyChecksEnabled(boolean enable, SnpsQuery qry_wrk, SnpTechno techno) throws Exception {
    // Non-portable SQL, only run on MySQL.
    if("MYSQL".equals(techno.getTechIntName())) {
      final String sql = "SET SESSION foreign_key_checks="+(enable?"1":"0");
      qry_wrk.setSqlTxt(sql);
      qry_wrk.execute();
    }
  }

  /**
   * Runs a select on its own SnpsQuery over the given connection and hands each row, in result
   * order, to the callback. A null pParams runs the statement with no binds. The query is closed
   * in finally even when a callback throws.
   */
  private static void executeQuery(DwgConnectConnection pDesignRepoConnection,
                                   String pSqlQuery,
                                   Vector<SnpsParam> pParams,
                                   RowCallbackHandler pRowCallbackHandler) throws SQLException,
                                                                                  SnpsQueryException {

    SnpsQuery query = new SnpsQuery();
    query.setDbConnection(pDesignRepoConnection.getConnectConnection());
    query.setSqlTxt(pSqlQuery);
    if (pParams != null) {
      query.setParams(pParams);
    }
    try {
      ResultSet rs = query.executeQuery();
      while (rs.next())
        pRowCallbackHandler.processRow(rs);
    } finally {
      query.close();
    }

  }

  /**
   * Runs one insert, update or delete on its own SnpsQuery over the given connection and returns
   * the affected row count. It closes the query before returning or rethrowing.
   */
  protected static int executeUpdate(DwgConnectConnection pDesignRepoConnection,
                                     String pSqlQuery,
                                     Vector<SnpsParam> pParams) throws SQLException,
                                                                       SnpsQueryException {

    SnpsQuery query = new SnpsQuery();
    query.setDbConnection(pDesignRepoConnection.getConnectConnection());
    query.setSqlTxt(pSqlQuery);
    if (pParams != null) {
      query.setParams(pParams);
    }
    try {
      return query.executeUpdate();
    } finally {
      query.close();
    }
  }

}
