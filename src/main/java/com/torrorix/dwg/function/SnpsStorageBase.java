package com.torrorix.dwg.function;

import com.torrorix.sql.SnpsMissingParametersException;
import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;

/**
 * Base of the tools that copy or delete files between a file logical schema and a cloud storage
 * logical schema (-SRC_LOGICAL_SCHEMA, -TRG_LOGICAL_SCHEMA, -FILE_FILTER ...). A subclass runs its
 * storage service operation, which answers a status per file; the files whose status is
 * {@link #FILE_STATUS_SUCCESS} are counted as inserted (or deleted, for a delete tool), the others
 * as errored. The execution info of the run is then "done" with these counts.
 */
public abstract class SnpsStorageBase extends SnpsFunctionBaseRepositoryConnected {

    public static final String PARAM_SRC_LOGICAL_SCHEMA = "-SRC_LOGICAL_SCHEMA";
    public static final String PARAM_TRG_LOGICAL_SCHEMA = "-TRG_LOGICAL_SCHEMA";
    public static final String PARAM_FILE_FILTER = "-FILE_FILTER";
    public static final String PARAM_OVERWRITE = "-OVERWRITE";
    public static final String PARAM_RETRY_ON_ERROR = "-RETRY_ON_ERROR";
    public static final String PARAM_RETRY_INTERVAL_SECONDS = "-RETRY_INTERVAL_SECONDS";

    /** The status of a file that the service handled. */
    public static final String FILE_STATUS_SUCCESS = "Success";

    /**
     * Keys are upper-cased and trimmed names, kept in the order they were first set.
     */
    private Map<String, String> mParameters = new LinkedHashMap<String, String>();

    private ExecutionInfo mExecInfo;

    private int mInsertedRecords;

    private int mDeletedRecords;

    private int mErroredRecords;

    /**
     * @return the parameter names of the tool, the first ones being mandatory.
     */
    protected abstract String[] getParameterNames();

    /**
     * @return the number of mandatory parameters among {@link #getParameterNames()}.
     */
    protected abstract int getMandatoryParameterCount();

    /**
     * Runs the storage operation.
     * @return the status of each file, by file name.
     */
    protected abstract Map<String, String> runStorageOperation(OdiInstance pOdiInstance) throws Exception;

    /**
     * @return true if the handled files are deleted ones.
     */
    protected boolean isDeleteOperation() {
        return false;
    }

    /**
     * @return the value of a parameter, or "" when not given.
     */
    protected String getParameter(String pName) {
        return SnpsStringTools.replaceNVL(mParameters.get(pName));
    }

    protected int getIntParameter(String pName) {
        // Blank or missing gives 0, and " 30 " gives 30. Text that is not a number throws
        // NumberFormatException.
        return getParameter(pName).trim().length() == 0 ? 0 : Integer.parseInt(getParameter(pName).trim());
    }

    @Override
    public boolean actionSetProperty(String pName, String pValue) throws SnpsFunctionBaseException {
        // "-file_filter " matches "-FILE_FILTER". The names from getParameterNames must be upper
        // case to match at all. The value is stored untrimmed.
        String name = pName.toUpperCase().trim();
        for (String parameter : getParameterNames()) {
            if (parameter.equals(name)) {
                mParameters.put(name, pValue);
                return true;
            }
        }
        return false;
    }

    @Override
    public Object actionGetProperty(String pName) throws Exception {
        return mParameters.get(pName.toUpperCase().trim());
    }

    @Override
    public void verifyProperty() throws SnpsMissingParametersException {
        // The count must not exceed the number of names. A value of only spaces passes, because
        // getParameter does not trim.
        for (int i = 0; i < getMandatoryParameterCount(); i++) {
            if (getParameter(getParameterNames()[i]).length() == 0) {
                throw new SnpsMissingParametersException(MSG_OBLIGATORY_PARAMETER + getParameterNames()[i]);
            }
        }
    }

    @Override
    public void actionExecute() throws Exception {
        // Needs the security token to be set. If the operation throws, the counts and execution
        // info of an earlier run are left as they were.
        Map<String, String> result = runStorageOperation(getSecurityToken().getOdiInstance());
        int handled = 0;
        mErroredRecords = 0;
        for (String status : result.values()) {
            // The comparison is exact and case-sensitive. A null or any other status counts as an
            // error.
            if (FILE_STATUS_SUCCESS.equals(status)) {
                handled++;
            } else {
                mErroredRecords++;
            }
        }
        // For a delete with 3 "Success" files and 1 other file: deleted 3, inserted 0, errored 1,
        // and the message is "3 file(s), 1 error(s)".
        mInsertedRecords = isDeleteOperation() ? 0 : handled;
        mDeletedRecords = isDeleteOperation() ? handled : 0;
        mExecInfo = new ExecutionInfo(0, 0, 0, 0, null, "D", handled + " file(s), " + mErroredRecords + " error(s)",
                Integer.valueOf(0));
    }

    @Override
    public void actionGetResult() throws Exception {
        // the result is the execution info, see getExecInfo
    }

    @Override
    public List getFunctionParams() {
        List params = new ArrayList();
        for (int i = 0; i < getParameterNames().length; i++) {
            String name = getParameterNames()[i];
            // The help text is the name without its leading dash, for example FILE_FILTER. Only
            // the first getMandatoryParameterCount names are mandatory.
            params.add(new SnpsFunctionParam(name, name, name.substring(1), 5, i < getMandatoryParameterCount()));
        }
        return params;
    }

    /**
     * @return the execution info of the run (null before it).
     */
    public ExecutionInfo getExecInfo() {
        return mExecInfo;
    }

    public int getInsertedRecords() {
        return mInsertedRecords;
    }

    public int getDeletedRecords() {
        return mDeletedRecords;
    }

    public int getErroredRecords() {
        return mErroredRecords;
    }
}
