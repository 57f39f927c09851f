/*
 * Holds the settings of a cyclical schedule run and builds a fresh SnpsCyclicalTask from them on
 * every createTask call, passing all ten constructor values straight through. Its identity comes
 * from the wrapped sub-task factory: getID delegates to it, and equals and hashCode combine that
 * ID with the five repetition, duration, retry, interval and timeout limits. Two factories built
 * for different plan agents, schedule executions, instances or credential providers therefore
 * still compare equal when those values match. The getters return the stored values unchanged, and
 * no member reassigns a field after construction.
 */
package oracle.odi.runtime.agent.scheduler.timer;

import com.torrorix.dwg.dbobj.SnpPlanAgent;
import com.torrorix.sql.DbInt;
import com.torrorix.timer.ISnpsTask;
import com.torrorix.timer.ITaskFactory;
import com.torrorix.tools.core.exception.SnpsRuntimeException;

import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.IAgentCredentialProvider;

public class SnpsCyclicalTaskFactory implements ITaskFactory
{
    
    // ~ Instance fields ------------------------------------------------------
    private ITaskFactory mSubTaskFactory;
    private SnpPlanAgent mPlanAgent;
    private int mMaxRepetCount;
    private long mMaxCycleDuration;
    private long mRepetitionInterval;
    private int mMaxRetryCount;
    private long mExecutionTimeout;
    private OdiInstance mOdiInstance;
    private IAgentCredentialProvider mCredProvider;
    private DbInt mScheduleExecId;

    // ~ Constructors ---------------------------------------------------------    
    public SnpsCyclicalTaskFactory(OdiInstance pOdiInstance,
                                   IAgentCredentialProvider pCredProvider,
                                   DbInt pScheduleExecId,
                                   SnpPlanAgent pPlanAgent,
                                   ITaskFactory pSubTaskFactory,
                                   int pMaxRepetCount,
                                   long pMaxCycleDuration,
                                   long pRepetitionInterval,
                                   int pMaxRetryCount,
                                   long pExecutionTimeout)
    {
        // No argument is checked here, so a null sub factory fails only later, when getID, equals
        // or hashCode call into it.
        mScheduleExecId = pScheduleExecId;
        mPlanAgent = pPlanAgent;
        mSubTaskFactory = pSubTaskFactory;
        mMaxRepetCount = pMaxRepetCount;
        mMaxCycleDuration = pMaxCycleDuration;
        mRepetitionInterval = pRepetitionInterval;
        mMaxRetryCount = pMaxRetryCount;
        mExecutionTimeout = pExecutionTimeout;
        mOdiInstance = pOdiInstance;
        mCredProvider = pCredProvider;
    }

    // ~ Methods --------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.torrorix.timer.ITaskFactory#createTask()
     */
    public ISnpsTask createTask()
    {
            try {
                // Each call constructs a new task. Because createTask declares no checked
                // exceptions, anything the SnpsCyclicalTask constructor throws, checked or
                // unchecked, is rethrown wrapped in SnpsRuntimeException.
                return new SnpsCyclicalTask(mOdiInstance, mCredProvider, mScheduleExecId,
                        mPlanAgent, mSubTaskFactory, mMaxRepetCount, mMaxCycleDuration,
                        mRepetitionInterval, mMaxRetryCount, mExecutionTimeout);
            } catch (Exception e)
            {
                throw new SnpsRuntimeException(e);
            }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torrorix.timer.ITaskFactory#getID()
     */
    public String getID()
    {
        // The cyclical wrapper reports the same ID as the factory it wraps.
        return mSubTaskFactory.getID();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object pObject)
    {
        if (pObject instanceof SnpsCyclicalTaskFactory)
        {
            SnpsCyclicalTaskFactory other = (SnpsCyclicalTaskFactory) pObject;
            // Compares the IDs first, which calls each side's sub factory, then requires equal sub
            // factories and exact matches on all five numeric limits. Plan agent, schedule
            // execution ID, ODI instance and credential provider are ignored, and a subclass
            // instance also passes the instanceof test.
            return other.getID().equals(getID())
                    && mSubTaskFactory.equals(other.getSubTaskFactory())
                    && other.mExecutionTimeout == mExecutionTimeout
                    && other.mMaxCycleDuration == mMaxCycleDuration
                    && other.mMaxRepetCount == mMaxRepetCount
                    && other.mMaxRetryCount == mMaxRetryCount 
                    && other.mRepetitionInterval == mRepetitionInterval;
        }
        // A null argument or any object that is not a SnpsCyclicalTaskFactory is unequal.
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Chains the ID and the same five limits that equals compares with multiplier 31, so
        // factories that are equal always hash equally.
        int result = getID().hashCode();
        // Folds each long into an int by XOR-ing its high and low 32-bit halves: 5 gives 5, while
        // 4294967297 (2^32 + 1) gives 4294967297 ^ 1 = 4294967296, which truncates to 0.
        result = 31 * result + (int) (mExecutionTimeout ^ (mExecutionTimeout >>> 32));
        result = 31 * result + (int) (mMaxCycleDuration ^ (mMaxCycleDuration >>> 32));
        result = 31 * result + mMaxRepetCount;
        result = 31 * result + mMaxRetryCount;
        result = 31 * result + (int) (mRepetitionInterval ^ (mRepetitionInterval >>> 32));
        return result;
    }

    /**
    * retourne les différentes valeurs
    * 
    */
    public long getExecutionTimeout()
    {
        return mExecutionTimeout;
    }

    public long getMaxCycleDuration()
    {
        return mMaxCycleDuration;
    }

    /**
     * Despite the name, this returns the maximum repetition count, not a time.
     */
    public int getMaxRepetTime()
    {
        return mMaxRepetCount;
    }

    public int getMaxRetryCount()
    {
        return mMaxRetryCount;
    }

    public long getRepetitionInterval()
    {
        return mRepetitionInterval;
    }
    
    public ITaskFactory getSubTaskFactory()
    {
    	return mSubTaskFactory;
    }
    
    public SnpPlanAgent getPlanAgent()
    {
        return mPlanAgent;
    }
    
    public DbInt getScheduleExecId()
    {
        return mScheduleExecId;
    }
    
    public OdiInstance getOdiInstance()
    {
        return mOdiInstance;
    }
    
    public IAgentCredentialProvider getAgentCredentialProvider()
    {
        return mCredProvider;
    }
}
