package com.torrorix.dwg.tools;

import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.function.SnpsFunctionBaseException;
import com.torrorix.sql.SnpsMissingParametersException;
import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.runtime.agent.invocation.ExecutionInfo;

/**
 * Core tool OdiStartOwbJob: starts a job of an OWB runtime, synchronously (-SYNC_MODE=1, the
 * default) or not (-SYNC_MODE=2). The tool takes its parameters as given; running it fails, see
 * {@link OwbJob}.
 */
public class StartOwbJob extends OwbJob {

    private static final String PARAM_SYNC_MODE = "-SYNC_MODE";

    private Map<String, String> mParameters = new LinkedHashMap<String, String>();

    private String mCurrentSessionContext;

    private SnpSession mParentSession;

    private String mWorkRepositoryName;

    private ExecutionInfo mExecInfo;

    @Override
    public boolean actionSetProperty(String pName, String pValue) throws SnpsFunctionBaseException {
        // Any name that starts with a dash is taken, upper-cased and trimmed, and a later value
        // replaces an earlier one.
        if (!pName.trim().startsWith("-")) {
            return false;
        }
        mParameters.put(pName.toUpperCase().trim(), pValue);
        return true;
    }

    @Override
    public Object actionGetProperty(String pName) throws Exception {
        // Unknown names give null.
        return mParameters.get(pName.toUpperCase().trim());
    }

    @Override
    public void verifyProperty() throws SnpsMissingParametersException {
        // the parameters are checked by the OWB runtime
    }

    @Override
    public void actionExecute() throws Exception {
        // Every run fails, so mExecInfo stays null.
        throw new SnpsFunctionBaseException(getFunctionAPIName() + ": " + MSG_NO_OWB_RUNTIME);
    }

    @Override
    public void actionGetResult() throws Exception {
        // the result is the execution info, see getExecInfo
    }

    @Override
    public List getFunctionParams() {
        // No declared parameters: any dash-named parameter is accepted as given.
        return new ArrayList();
    }

    /**
     * @return "1" for a synchronous run (the default), "2" for an asynchronous one.
     */
    public String getSyncMode() {
        // A null or blank value means synchronous; for example, an unset mode gives "1". Any other
        // value is returned trimmed and is not checked.
        String syncMode = SnpsStringTools.replaceNVL(mParameters.get(PARAM_SYNC_MODE)).trim();
        return syncMode.equals("") ? "1" : syncMode;
    }

    /**
     * @return the execution info of the OWB job (null before it ran).
     */
    public ExecutionInfo getExecInfo() {
        return mExecInfo;
    }

    public void setCurrentSessionContext(String pCurrentSessionContext) {
        mCurrentSessionContext = pCurrentSessionContext;
    }

    public void setParentSession(SnpSession pParentSession) {
        mParentSession = pParentSession;
    }

    public void setWorkRepositoryName(String pWorkRepositoryName) {
        mWorkRepositoryName = pWorkRepositoryName;
    }
}
