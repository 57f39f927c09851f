/*
 * Runs one ODI tool command line, choosing between core tools, recognized by a reserved prefix,
 * and open tools looked up in the master repository. Subclasses supply the repository session
 * through initInstance, uninitInstance and setConnectionParamsFromEnv. mOdiInstance is the state
 * those hooks manage, and each DwgObjectTemplate wraps it. Open tools initialize the instance, are
 * resolved and run, and the instance is then released. Connected core tools first bind parameters
 * in a master repository callback, then initialize the instance, then execute inside a master or
 * work repository callback. A StartScen tool that finishes is then checked for a failed session.
 */
package oracle.odi.oditools;

import com.torrorix.core.SnpsUtils;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.function.SnpsFunctionBase;
import com.torrorix.dwg.function.SnpsFunctionBaseRepositoryConnected;
import com.torrorix.dwg.tools.ISupportsAsyncExecution;
import com.torrorix.dwg.tools.StartScen;
import com.torrorix.security.DwgSecurityManager;

import java.text.MessageFormat;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;

public abstract class OdiAbstractToolRunner {
    /**
     * Repository instance managed by the subclass hooks; each DwgObjectTemplate built here wraps
     * whatever value it holds at that moment.
     */
    protected OdiInstance mOdiInstance;
    
    protected OdiAbstractToolRunner() {

    }

    /**
     * Entry point for a raw command. The command is logged only when FINER is enabled, with its
     * -ODI_PASS= value masked, and is then dispatched by prefix.
     */
    public void executeTool(final String pOdiCommand) throws Exception {
        if (AgentLogger.isLoggable(OdiLevels.FINER))
            AgentLogger.log(OdiLevels.FINER, "Executing: {0}", SnpsUtils.maskPasswordForLogging(pOdiCommand, "-ODI_PASS="));

        // First check if it's a Core Tool
        if (SnpsFunctionBase.useReservedPrefix(pOdiCommand)) {    
            executeCoreTool(pOdiCommand);
        } else {
            executeOpenTool(pOdiCommand);
        }
    }

    /**
     * Open tools need the repository even to be identified, so the instance is initialized first
     * without requiring a work repository name; if that fails, it is released before the error is
     * raised. The tool object is resolved inside a master repository callback and then run.
     * OdiToolException passes through unchanged, any other exception is wrapped, and the finally
     * block releases the instance on every path.
     */
    private void executeOpenTool(final String pOdiCommand) throws OdiToolException {
        try {
            initInstance(false);
        } catch (Throwable e) {
            uninitInstance();
            throw new OdiToolException("Command is not a Core ODI Tool and it can't be validated as an open tool because connection to repostiory failed", e);
        }
        try {
            DwgObjectTemplate template = getDwgObjectTemplate();
            SnpsFunctionBase openTool = (SnpsFunctionBase)template.execute(new IMasterRepositoryDwgObjectCallback() {
                @Override
                public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) {
                    try {
                        return SnpsFunctionBase.getOpenToolApi(pOdiCommand, pMasterRepository, pMasterRepository, pSecurityToken);
                    } catch (Exception e) {
                        // doAction declares no checked exceptions, so lookup failures travel out
                        // as RuntimeException and are rewrapped by the outer catch.
                        throw new RuntimeException(e);
                    }
                }
            });
            executeTool(openTool);
        } catch (OdiToolException e) {
            throw e;
        } catch (Exception e) {
            throw new OdiToolException(e);
        } finally {
            uninitInstance();
        }
    }

    /**
     * A fresh template is built per call so that it sees the current mOdiInstance, including after
     * initInstance has replaced it.
     */
    private DwgObjectTemplate getDwgObjectTemplate() {
        return new DwgObjectTemplate(mOdiInstance);
    }

    /**
     * Must prepare mOdiInstance; the flag says whether a work repository name is required, which
     * open tools never ask for.
     */
    protected abstract void initInstance(boolean pWorkRepoNameMandatory) throws Exception;
    /**
     * Releases the instance; called after a failed init, after each open tool run and after
     * synchronous connected core tools.
     */
    protected abstract void uninitInstance();
    protected abstract void setConnectionParamsFromEnv(SnpsFunctionBase pTool) throws Exception;

    /**
     * The core tool is instantiated from the command and given connection parameters from the
     * environment. Tools that declare a repository connection requirement go through
     * executeConnectedCoreTool; the others get their parameters bound and run with no repository
     * at all.
     */
    private void executeCoreTool(final String pOdiCommand) throws Exception {
        SnpsFunctionBase tool = SnpsFunctionBase.getCoreOdiAPI(pOdiCommand);
        setConnectionParamsFromEnv(tool);

        if (tool instanceof SnpsFunctionBaseRepositoryConnected && ((SnpsFunctionBaseRepositoryConnected)tool).isRepositoryConnectionRequired()) {
            final SnpsFunctionBaseRepositoryConnected connectedTool = (SnpsFunctionBaseRepositoryConnected) tool;
            Exception ee = null;
            try {
                executeConnectedCoreTool(connectedTool, pOdiCommand);
            } catch (Exception e) {
                String pOdiCommand1=SnpsUtils.maskPasswordForLogging(pOdiCommand, "-ODI_PASS=");
                AgentLogger.log(OdiLevels.ERROR, e, "Executing:::: {0}", pOdiCommand1);
                System.out.println("pOdiCommand1:::::::::::::::::::"+pOdiCommand1);

                AgentLogger.log(OdiLevels.ERROR, e, "Executing: {0}", SnpsUtils.maskPasswordForLogging(pOdiCommand, "-ODI_PASS="));
                // Remember the failure so that an error raised by the cleanup below cannot replace
                // it.
                ee = e;
                throw e;
            } finally {
                // Asynchronous tools keep the instance open because their work continues after
                // this method returns. A cleanup failure is rethrown only when the tool itself
                // succeeded; otherwise the original exception propagates.
                try {
                    if (!(connectedTool instanceof ISupportsAsyncExecution) ||
                            !((ISupportsAsyncExecution)connectedTool).isAsyncExecution()) {
                        uninitInstance();   
                    }
                } catch (Exception e) {
                    if (ee == null)
                        throw e;
                }
            }
        } else {
            SnpsFunctionBase.setCoreOdiAPIParameters(tool, pOdiCommand);
            executeTool(tool);
        }

        // StartScen reports its session outcome through execInfo, so a missing result or an ERROR
        // status becomes an OdiToolException even though execute returned normally.
        if (tool instanceof StartScen) {
            checkSessionReturnCode(((StartScen)tool).getExecInfo());
        }
    }

    private int checkSessionReturnCode(ExecutionInfo execInfo) throws Exception {
        if (execInfo == null) {
            throw new OdiToolException("Execution info status cannot be determined for this session.");
        }
        if (execInfo.getSessionStatus() == ExecutionInfo.SessionStatus.ERROR) {
            throw new OdiToolException(execInfo.getStatusMessage());
        }
        
        // A session without a return code yields 0.
        return (execInfo.getReturnCode()!=null)?execInfo.getReturnCode():0;        
    }
    
    /**
     * Every Throwable from the tool, Errors included, is wrapped with the tool's API name in the
     * message.
     */
    private void executeTool(SnpsFunctionBase pTool) throws OdiToolException {
        try {            
            pTool.execute();
        } catch (Throwable e) {
            throw new OdiToolException(MessageFormat.format("Error while running ODI Tool {0}", pTool.getFunctionAPIName()), e);
        }
    }

    /**
     * Three phases in a fixed order: bind command parameters while holding the master repository
     * token, initialize the instance with the tool's work repository requirement, then run inside
     * a callback that supplies the connections. When no work repository is required, the master
     * connection doubles as the repository connection. Failures inside callbacks leave as
     * RuntimeException because doAction declares none.
     */
    private void executeConnectedCoreTool(final SnpsFunctionBaseRepositoryConnected connectedTool, final String pCommand) {
        DwgObjectTemplate template = getDwgObjectTemplate();
        template.execute(new IMasterRepositoryDwgObjectCallback() {
            @Override
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) {
                connectedTool.setSecurityToken(pSecurityToken);
                connectedTool.setSecurityConnection(pMasterRepository);
                try {
                    SnpsFunctionBase.setCoreOdiAPIParameters(connectedTool, pCommand);
                    return null;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        
        try {
            initInstance(connectedTool.isWorkRepositoryNameMandatory());
        } catch (Throwable e) {
            // Release whatever was partly opened before reporting the failure.
            uninitInstance();
            throw new RuntimeException("This ODI Tool needs to be connected to the repository but repository connection failed", e);
        }
        
        if (connectedTool.isWorkRepositoryNameMandatory()) {
            getDwgObjectTemplate().execute(new IWorkRepositoryDwgObjectCallback() {
                @Override
                public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
                    connectedTool.setSecurityToken(pSecurityToken);
                    connectedTool.setSecurityConnection(pMasterRepository);
                    connectedTool.setRepositoryConnection(pWorkRepository);
                    try {
                        executeTool(connectedTool);
                        return null;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } else {
            getDwgObjectTemplate().execute(new IMasterRepositoryDwgObjectCallback() {
                @Override
                public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) {
                    connectedTool.setSecurityToken(pSecurityToken);
                    connectedTool.setSecurityConnection(pMasterRepository);
                    connectedTool.setRepositoryConnection(pMasterRepository);
                    try {
                        executeTool(connectedTool);
                        return null;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    }
}
