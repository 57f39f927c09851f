/*
 * Holds one load plan run in memory: global fields plus, per step, status, return code, error
 * message, session counters, executed keywords and variable values. Top-level steps (negative
 * excId) are keyed by id in one map. Steps inside an exception group go into an inner map keyed by
 * id, under that group's id. So one step id can appear once at top level and once in each group.
 * Reads go through getStep and yield null when the step or field is absent. Updates go through
 * getStepCreateAsNeeded, which registers a missing step first, but addVarValue never creates one.
 */
package oracle.odi.runtime.agent.loadplan;

import com.torrorix.res.SnpResObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.odi.agent.logging.resources.AgentExceptionKey;

/**
 * DTO for a LoadPlan run which contains the status and variable changes and
 * value information about a LoadPlan execution.
 */
public class LoadPlanRun
{
    /*
     * Each task of the LoadPlan maps to a single step.
     * 
     * A LoadPlan instance run may contain multiple steps with the same step
     * Ids: they can only be member of different exception step groups or the
     * top level. This is why we need two Maps (stepMap, excStepMap) to manage
     * them.
     * 
     * Step lookup thus becomes up to two map accesses: first to determine the
     * exception step group, second to find the step inside it.
     */
    private Map<Long, Step> stepMap = new LinkedHashMap<Long, Step>();           // map of top level steps (not inside an exception step group)
    /**
     * Inner maps are created lazily by addStep. Linked maps keep insertion order for iteration,
     * and toString re-sorts by id anyway.
     */
    private Map<Long, Map<Long, Step>> excStepMap = new LinkedHashMap<Long, Map<Long, Step>>(); // map of exception step id to map of steps inside that handler
    
    /*
     * The global part of a LoadPlan run information.
     */
    String loadplanName;
    String physicalAgent;
    String contextCode;
    Timestamp startDate;
    long cacheSeqId;
    Status status;
    String returnCode;
    String userName;
    Integer execMode;
    
    /**
     * True only when the run's return code equals the stopped-load-plan error code.
     */
    boolean isStopped()
    {
        return AgentExceptionKey.LOADPLAN_STOPPED_ERROR.getStringErrorCode().equals(returnCode);
    }
    
    /**
     * The assert is checked only when assertions are enabled. A step whose id already exists in
     * the chosen map replaces the earlier step.
     */
    void addStep(Step step)
    {
        assert (step.id > 0);
        
        if (step.excId < 0)
        {
            stepMap.put(step.id, step);
        }
        else
        {
            Map<Long, Step> m = excStepMap.get(step.excId);
            if (m==null)
            {
                m = new LinkedHashMap<Long, Step>();
                
                excStepMap.put(step.excId, m);
            }
            m.put(step.id, step);
        } 
    }

    /**
     * A null result does not tell a missing step from a step whose status was never set.
     */
    Status getStatus(long sid, long exsid)
    {
        Step s = getStep(sid, exsid);
        return s==null ? null : s.status;
    }
    
    Step.SessionInfo getSessionInfo(long sid, long exsid)
    {
        Step s = getStep(sid, exsid);
        return s==null ? null : s.sessionInfo;
    }
    
    String getReturnCode(long sid, long exsid)
    {
        Step s = getStep(sid, exsid);
        return s==null ? null : s.returnCode;
    }
    
    String getErrorMessage(long sid, long exsid)
    {
        Step s = getStep(sid, exsid);
        return s==null ? null : s.errorMessage;
    }

    /**
     * The argument is looked up as an exception group key. The result becomes true once any step
     * with that excId has been added.
     */
    boolean hasExceptionHandler(long sid)
    {
        return excStepMap.get(sid)!=null;
    }
    
    String getExecutedSessKeywords(long sid, long exsid)
    {
        Step s = getStep(sid, exsid);
        return s==null ? null : s.executedSessKeywords;
    }
    
    /**
     * Creates the step if needed, so keywords can be recorded before any status exists.
     */
    void updateExecutedSessKeywords(long sid, long exsid, String executedSessKeywords)
    {
        Step s = getStepCreateAsNeeded(sid, exsid);
        s.executedSessKeywords = executedSessKeywords;
    }
    
    /**
     * For example, updateStatus(5, -1, Status.R) on an empty run creates top-level step 5 with
     * status R and all other fields null.
     */
    void updateStatus(long sid, long exsid, Status status)
    {
        Step s = getStepCreateAsNeeded(sid, exsid);
        s.status = status;
    }

    
    /**
     * The SessionInfo holder is allocated on the first call; each call overwrites all six
     * counters.
     */
    void updateStepSessionInfo(long sid, long exsid, long sessNo, long nbRow, long nbIns, long nbUpd, long nbDel, long nbErr)
    {
        Step s = getStepCreateAsNeeded(sid, exsid);
        if (s.sessionInfo==null)
        {
            s.sessionInfo = new Step.SessionInfo();
        }
        s.sessionInfo.sessNo = sessNo;
        s.sessionInfo.nbRow = nbRow;
        s.sessionInfo.nbIns = nbIns;
        s.sessionInfo.nbUpd = nbUpd;
        s.sessionInfo.nbDel = nbDel;
        s.sessionInfo.nbErr = nbErr;
    }

    void updateStepStatusReturnMsg(long sid, long exsid, Status status, String returnCode, String errorMessage)
    {
        Step s = getStepCreateAsNeeded(sid, exsid);
        s.status = status;
        s.returnCode = returnCode;
        s.errorMessage = errorMessage;
    }
    
    /**
     * Unlike the update methods, this never creates the step; it returns false when the step is
     * absent. A variable with the same name replaces the earlier value.
     */
    boolean addVarValue(long sid, long exId, VarValue var)
    {
        Step s = getStep(sid, exId);
        if (s==null) return false;
        
        s.addVarValue(var.name, var);
        return true;
    }
    
    /**
     * Null when the step is missing, has no variables yet, or has no variable of that name.
     */
    VarValue getVarValue(long sid, long exId, String varName)
    {
        Step s = getStep(sid, exId);
        return s==null ? null : s.varValues==null?null:s.varValues.get(varName);
    }
    
    Timestamp getStartTime(long sid, long exId)
    {
        Step s = getStep(sid, exId);
        return s==null ? null : s.startDate;
    }
    
    /**
     * A created step carries only id and excId; status, dates, codes and session info start null.
     */
    private Step getStepCreateAsNeeded(long sid, long exsid)
    {
        Step s = getStep(sid, exsid);
        if (s==null)
        {
            s = new Step();
            s.id = sid;
            s.excId = exsid;
            addStep(s);
        }
        return s;
    }

    /**
     * Any negative exsid selects the top-level map; zero or more selects an exception group.
     */
    private Step getStep(long sid, long exsid)
    {
        Step s;
        if (exsid<0)
        {
            s = stepMap.get(sid);
        }
        else
        {
            Map<Long, Step> m = excStepMap.get(exsid);
            s = m==null?null:m.get(sid);
        }
        return s;
    }
    
    @Override
    public String toString()
    {
        // Top-level steps print in id order, each followed by the group stored under its id. For
        // example, top-level 1:E and 2:D, with group 1 holding step 3:W, give "[ 1:E (1,3:W ) 2:D
        // ]". Groups whose key matches no top-level step id are not printed.
        StringBuilder result = new StringBuilder();
        result.append('[').append(' ');
        ArrayList<Step> allSteps = new ArrayList<Step>(stepMap.values());
        
        // put the steps in id order
        Collections.sort(allSteps, new Step.IdComparator());
        for (Step s: allSteps)
        {
            result.append(s.toString()).append(' ');
            Map<Long, Step> exPath = excStepMap.get(s.id);
            if (exPath!=null)
            {
                ArrayList<Step> allExSteps = new ArrayList<Step>(exPath.values());
                Collections.sort(allExSteps, new Step.IdComparator());
                result.append('(');
                for (Step ss: allExSteps)
                {
                    result.append(ss.toString()).append(' ');
                }
                result.append(')').append(' ');
            }
        }
        result.append(']');
        return result.toString();
    }
    
    /**
     * Holds one variable's name, value and status for a step; txtValue is held beside value.
     */
    static class VarValue
    {
        VarValue()
        {
        }
        VarValue(String varName, String varValue, Status status)
        {
            this.name = varName;
            this.value = varValue;
            this.status = status;
        }
        boolean isOk()
        {
            // A value counts as usable only with status D or M.
            return status==Status.D || status==Status.M;
        }
        void setValue(String value)
        {
            this.value = value;
            // Clearing txtValue drops any text held for the previous value.
            this.txtValue = null;
        }
        String name;
        Status status;
        String value;
        String txtValue;
        
        @Override
        public String toString()
        {
            return name+'='+value;
        }
    }
    
    static class Step
    {
        long id;
        Status status;
        long excId;                 // >= 0 if inside an exception step group
        Timestamp startDate;
        /**
         * Null until the first variable is added; then a small linked map in insertion order.
         */
        Map<String, VarValue> varValues;

        String returnCode;
        String errorMessage;
        String executedSessKeywords;
        SessionInfo sessionInfo;
        
        void addVarValue(String varName, VarValue value)
        {
            if (varValues==null)
            {
                varValues = new LinkedHashMap<String, VarValue>(3);
            }
            varValues.put(varName, value);
        }
        
        @Override
        public String toString()
        {
            if (excId<0)
            {
                return String.valueOf(id)+':'+status;
            }
            else
            {
                return String.valueOf(excId) +','+ String.valueOf(id) +':'+status;
            }
        }
        static class IdComparator implements Comparator<Step>
        {
            public int compare(Step o1, Step o2)
            {
                // Explicit comparison avoids the overflow that subtracting two long ids could
                // produce.
                return o1.id<o2.id?-1:o1.id==o2.id?0:1;
            }
        }
        
        static class SessionInfo
        {
            long sessNo;
            long nbRow;
            long nbIns;
            long nbUpd;
            long nbDel;
            long nbErr;
        }
        
    }

    /**
     * Statuses for LoadPlan steps and (scenario) sessions.
     */
    public static enum Status
    {
        /**
         * Single-letter codes, matched exactly by forString.
         */
        D, E, M, R, W, A;

        /**
         * Case-sensitive. Null, lower case or any other string throws IllegalArgumentException.
         */
        public static Status forString(String s)
        {
            if ("D".equals(s) )
            {
                return D;
            }
            else if ("E".equals(s) )
            {
                return E;
            }
            else if ("M".equals(s) )
            {
                return M;
            }
            else if ("R".equals(s) )
            {
                return R;
            }
            else if ("W".equals(s) )
            {
                return W;
            }
            else if ("A".equals(s) )
            {
                return A;
            }
            else
            {
                throw new IllegalArgumentException("No constant defined for value: "+s);
            }
        }
        
        public String getDisplayText()
        {
            // Looks up the resource key "LpiRun.Status." plus the code, for example
            // "LpiRun.Status.W".
            return SnpResObject.getString("LpiRun.Status."+this.toString());
        }
        /**
         * Unknown codes fall back to the raw input. For example, "X" returns "X" and null returns
         * null, because forString throws and the catch keeps the input.
         */
        public static String getDisplayText(String statusCode)
        {
            String statusText;
            try
            {
                statusText = forString(statusCode).getDisplayText();
            }
            catch (IllegalArgumentException ex)
            {
                // no status code defined for input value <statusCode>, just use statusCode as status text
                statusText = statusCode;
            }
            return statusText;
        }
    }

}
