package oracle.odi.runtime.agent.execution;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.tools.core.SnpsStringTools;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.runtime.agent.execution.job.IOdiJobManager;
import oracle.odi.runtime.agent.execution.job.OdiJobUtil;
import oracle.odi.runtime.agent.execution.sql.concurrent.TargetParallelConfiguration;

/**
 * This class represents the performance statistics that are encapsulated
 * for later tracing
 */
public class PerformanceStatistic
{
    // Resource bundle holding the agent messages
    private static final String AGENT_MESSAGES_BUNDLE_NAME = "oracle/odi/agent/logging/agent_logging";
    
    /**
     * Time of day only, no date. SS prints milliseconds padded to at least two digits: 5 ms gives
     * "05", 123 ms gives "123".
     */
    private static final String COMMON_DATE_FORMAT = "HH:mm:ss.SS";
    
    // Log level at which the statistics are enabled and logged
    private static final Level s_LOG_LEVEL = Level.CONFIG;  
    
    // Used to convert numbers to floating point fractional seconds
    private static float ONEBILLION = 1000000000.0f;
    /**
     * Converts milliseconds to seconds for display, e.g. 1534 ms is formatted as "1.534".
     */
    private static float ONETHOUSAND = 1000.0f;
    
    // These are used to collect the times of many and varied elements
    ThreadMXBean m_ThreadBean = null;
    MemoryMXBean m_MemoryBean = null;
    
    /**
     * Captured once in the constructor. Changing the logger level later does not affect an
     * existing instance.
     */
    private boolean m_IsEnabled = false;            // If the statistics were enabled when this instance was constructed (this will impact generation of messages)
    
    
    private long m_Cpu = 0;    
    private long m_StartTime = 0;               // Time that this instance was initialized
    private Date m_StartDate = new Date();      // For descriptive purpose
    private static Logger s_logger = Logger.getLogger("oracle.odi.runtime.agent.execution.performance");
    private MemoryUsage m_Heap;
    private MemoryUsage m_NonHeap;
    
    private long m_freeMemory = 0;
    private long m_maxMemory = 0;
    private long m_maxFreeMemory = 0;
    private long m_minFreeMemory = 0;
    private long m_maxTotalMemory = 0;
    private long m_minTotalMemory = 0;
    private long m_maxHeap = 0;
    private long m_maxNonHeap = 0;
    private long m_maxUsedMemory = 0;
    private long m_minUsedMemory = 0;
    
    /**
     * countWait is not gated by m_IsEnabled, so waits are always counted.
     */
    private int m_NWaits = 0;                   // All waits for the entire fetch   
    private int n_ConsumeIters = 0;             // Number of times a consume loop was started
    /**
     * Only incremented when enabled, so getConsumerDequeued returns 0 while statistics are off.
     */
    private int m_RowsDequeued = 0;             // Total rows dequeued for this fetch

    
    private TimeRecord m_LoopStartTime = new TimeRecord(); 
    private TimeRecord m_NextRecordTime = new TimeRecord(); 
    private TimeRecord m_PreProcessTime = new TimeRecord(); 
    private TimeRecord m_PreExecuteTime = new TimeRecord(); 
    private TimeRecord m_PostExecuteTime = new TimeRecord(); 
    
    private TimeRecord m_ProviderLoopStartTime = new TimeRecord(); 
    private TimeRecord m_BeforeEnqueue = new TimeRecord();
    private TimeRecord m_ProviderLoopEndTime = new TimeRecord(); 
    
    private TimeStatistic m_NextRecordStatistic = new TimeStatistic();
    private TimeStatistic m_ProcessRecordStatistic = new TimeStatistic(); 
    private TimeStatistic m_ExecuteRecordStatistic = new TimeStatistic(); 
    
    private TimeStatistic m_ProcessSourceRecordStatistic = new TimeStatistic(); 
    private TimeStatistic m_EnqueueRecordStatistic = new TimeStatistic(); 
    
    private String m_ID;
    
    /**
     * Constructor that initializes the object to be the beginning of the measurements
     * This sets the base parameters
     */
    public PerformanceStatistic(String pID)
    {
        m_ID = pID;
        m_IsEnabled = statsEnabled();
        
        m_ThreadBean = ManagementFactory.getThreadMXBean();
        m_MemoryBean = ManagementFactory.getMemoryMXBean();
        m_StartTime = System.currentTimeMillis();
        // CPU time of the constructing thread. getCurrentThreadCpuTime returns -1 when thread CPU
        // measurement is disabled.
        m_Cpu = m_ThreadBean.getCurrentThreadCpuTime();
        m_Heap = m_MemoryBean.getHeapMemoryUsage();
        m_NonHeap = m_MemoryBean.getNonHeapMemoryUsage();
        
        m_freeMemory = Runtime.getRuntime().freeMemory();
        m_maxMemory = Runtime.getRuntime().maxMemory();
        m_maxFreeMemory = m_freeMemory;
        m_minFreeMemory = m_freeMemory;
        m_maxTotalMemory = m_maxMemory;
        m_minTotalMemory = m_maxMemory;
        // MemoryUsage.getMax() is -1 when undefined, so these maxima may start at -1.
        m_maxHeap = m_Heap.getMax();
        m_maxNonHeap = m_NonHeap.getMax();
        // Used memory is committed minus free, e.g. 512 MB total and 200 MB free gives 312 MB
        // used.
        m_maxUsedMemory = Runtime.getRuntime().totalMemory() - m_freeMemory;  // Assumption is that memory has not been increased
        m_minUsedMemory = m_maxUsedMemory;
    }
    
    
    /**
     * Checks whether the statistics logger is enabled at the statistics log level
     */
    private static boolean statsEnabled()
    {
        return s_logger.isLoggable(s_LOG_LEVEL);
    }

    /**
     * Get a new instance recorder for this timer.  This is for a particular path but does not hold a collection of paths. 
     * It is NOT thread safe since it holds data between paths
     * @param pID The index ID for this instance
     * @return A new instance recorder
     */
    static public PerformanceStatistic getStatisticsRecorder( String pID )
    {        
        PerformanceStatistic newInstance;
        newInstance = new PerformanceStatistic( pID );
        return newInstance;
    }
    
    /**
     * Marks the start of an iteration of a consume loop
     */
    public void startLoop()
    {
        if ( !m_IsEnabled )
            return;
        // Each iteration must call this before postNextRecord, which measures from this mark.
        m_LoopStartTime.init( m_ThreadBean );
        n_ConsumeIters++;
    }
    
    /**
     * This is called to indicate that the row has been dequeued
     * @param pNrowsDequeued Number of rows returned from this call
     */
    public void postNextRecord( int pNrowsDequeued )
    {
        if ( !m_IsEnabled )
            return;
        
        m_RowsDequeued += pNrowsDequeued;
        m_NextRecordTime.init( m_ThreadBean );
        // Adds the time between the loop start and this dequeue to the next-record statistic.
        m_NextRecordStatistic.incrementTimes( m_LoopStartTime, m_NextRecordTime);
    }
    
    /**
     * Return number of rows that have been dequeued      
     * @return Number of rows dequeued by the consumer
     */
    public int getConsumerDequeued()
    {
        return ( m_RowsDequeued );
    }
    
    /**
     * This is called immediately before processing a row received from the provider
     * @param pNRowsConsumed
     */
    public void preProcessRecord( int pNRowsConsumed )
    {
        if ( !m_IsEnabled )
            return;
        
        // Samples memory only on every 100th row (0, 100, 200...) to keep polling cheap. A count
        // of 0 also triggers a sample.
        if ( pNRowsConsumed % 100 == 0 )
            pollMemory(); 
        m_PreProcessTime.init( m_ThreadBean );
    }
    
    
    /**
     * This is called after processing the row received from the provider and is
     * called immediately before executing the target update
     */
    public void preExecute()
    {
        // Not gated by m_IsEnabled, so the execute time reported by getConsumerInfo is gathered
        // even when logging is off.
        m_PreExecuteTime.init( m_ThreadBean );
        // Must follow preProcessRecord; postExecute then measures from the mark set here.
        m_ProcessRecordStatistic.incrementTimes( m_PreProcessTime, m_PreExecuteTime);
    }
    
    /**
     * This is called after the target update has been performed
     */
    public void postExecute()
    {
        m_PostExecuteTime.init( m_ThreadBean );
        m_ExecuteRecordStatistic.incrementTimes( m_PreExecuteTime, m_PostExecuteTime);
    }

    /**
     * A wait for the next target value to be received from the provider has occurred
     */
    public void countWait()
    {
        m_NWaits++;
    }
    
    /**
     * Get number of waits
     * @return Number of times a wait has been encountered
     */
    public int getNWaits()
    {
        return ( m_NWaits );
    }


    /**
     * Start of the provider logic for a single row to be passed to the consumer 
     */
    public void startProviderLoop()
    {
        if ( !m_IsEnabled )
            return;
        m_ProviderLoopStartTime.init( m_ThreadBean );
    }

    /**
     * This is used to accumulate the costs associated with the preparation of the record 
     */
    public void beforeProviderEnqueue()
    {
        if ( !m_IsEnabled )
            return;
        m_BeforeEnqueue.init( m_ThreadBean );
        // Requires startProviderLoop first in the same iteration; afterProviderEnqueue then
        // measures from this mark.
        m_ProcessSourceRecordStatistic.incrementTimes( m_ProviderLoopStartTime, m_BeforeEnqueue);
    }

    /**
     * This is used to accumulate the costs associated with the enqueue of the record 
     */
    public void afterProviderEnqueue()
    {
        if ( !m_IsEnabled )
            return;
        m_ProviderLoopEndTime.init( m_ThreadBean );
        m_EnqueueRecordStatistic.incrementTimes( m_BeforeEnqueue, m_ProviderLoopEndTime);
    }
    
    
    /**
     * Get the recorded information for the consumer
     */
    public String getConsumerInfo( long pNRowsConsumed, long pWaitDelayMilliSecs)
    {
        // SimpleDateFormat is not thread-safe, so a fresh instance is built per call instead of
        // sharing one.
        SimpleDateFormat dateFormat = new SimpleDateFormat(COMMON_DATE_FORMAT);
        String consumerMsg = ErrorMessageUtils.buildErrorMessageNoPrefix(AGENT_MESSAGES_BUNDLE_NAME, "agent.execution.summary.Target", 
                m_ID,
                dateFormat.format(m_StartDate),
                String.format("%d", pNRowsConsumed), 
                String.format("%.3f",  ((System.currentTimeMillis() - m_StartTime) / ONETHOUSAND)),
                m_ExecuteRecordStatistic,
                String.format("%.3f", (pWaitDelayMilliSecs * 1.0 / ONETHOUSAND))
           );      
         return( consumerMsg );
    }
    
    /**
     * This indicates that the consumer never started
     * @param pID ID of the recorder tending to the consumer
     * @return A string indicating that the consumer never started
     */
    public static String getConsumerNotStarted(String pID)
    {
        return( ErrorMessageUtils.buildErrorMessageNoPrefix(AGENT_MESSAGES_BUNDLE_NAME, "agent.execution.summary.Target.NotStarted", pID) );
    }
    
    /**
     * This indicates that the consumer is in error
     * @param pID ID of the recorder tending to the consumer 
     * @param pExcept Reported exception for the errored consumer
     * @return A string holding information on the failed process
     */
    public static String getConsumerError(String pID, Exception pExcept)
    {
        return( ErrorMessageUtils.buildErrorMessageNoPrefix(AGENT_MESSAGES_BUNDLE_NAME, "agent.execution.summary.Target.NotStarted.Error", pID, pExcept) );
    }
    
    
    /**
     * Builds a message for describing the thread pool 
     * @return Thread pool message
     */
    public static String getThreadPoolInfo()
    {
        IOdiJobManager jobMgr = AgentContext.getInstance().getJobManager();
        // Without a job manager an empty string is returned, and getCompleteExecutionSummary then
        // omits the thread pool section.
        if (jobMgr != null)
        {
            String consumerMsg = ErrorMessageUtils.buildErrorMessageNoPrefix(AGENT_MESSAGES_BUNDLE_NAME, "agent.execution.summary.ThreadPool", 
                                                                 String.format("%d", OdiJobUtil.getMaxThreads(jobMgr)), 
                                                                 String.format("%d", OdiJobUtil.getMaxThreadsPerSession(jobMgr)) 
                    );
            return(consumerMsg);
        }
        else
        {
            return("");
        }
    }
    
    /**
     * Get the recorded information for the provider  
     */
    public String getProviderInfo( long pNRows, long pNFulls, long pFullMilliSecs)  
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(COMMON_DATE_FORMAT);

        String providerMsg = ErrorMessageUtils.buildErrorMessageNoPrefix(AGENT_MESSAGES_BUNDLE_NAME, "agent.execution.summary.Source", 
                             m_ID,
                             dateFormat.format(m_StartDate),
                             String.format("%d", pNRows), 
                             String.format("%.3f",  ((System.currentTimeMillis() - m_StartTime) / ONETHOUSAND)),
                             String.format("%.3f",  (pFullMilliSecs * 1.0 / ONETHOUSAND))
           );      
         return( providerMsg );
    }
    
    /**
     * The connection metrics for the target and source
     * @param pFetchSize Source session fetch size
     * @param pTgtConnection
     * @param pBatchSize Target batch size (used when there is a target connection)
     * @param pConfig Thread parallelization
     * @return Connection metrics
     */
    public static String getConnectionInfo( int pFetchSize, 
            DwgConnectConnection pTgtConnection, int pBatchSize, TargetParallelConfiguration pConfig )  
    {
        String notApplicable = ErrorMessageUtils.buildErrorMessageNoPrefix(AGENT_MESSAGES_BUNDLE_NAME, 
                "agent.execution.summary.NotApplicable"); 
        String consumerMsg = ErrorMessageUtils.buildErrorMessageNoPrefix(AGENT_MESSAGES_BUNDLE_NAME, 
                                    "agent.execution.summary.ConnectionMetrics", 
                                    String.format("%d", pFetchSize),
                                    pTgtConnection != null ? String.format("%d", pBatchSize) : notApplicable , 
                                    pConfig.getConfigDetails()
                              );
        return( consumerMsg );
    }
        
    /**
     * This provides the final summary of the entire flow
     */
    public String getCompleteExecutionSummary( IRecordSet pRecordSet, String pMainExecutorSummary, String pChildSummary )
    {
        String recordSetMsg = "";
        // instanceof is false for null, so a null record set adds no section.
        if (pRecordSet instanceof IExecutionSummary)
        {
            recordSetMsg = ((IExecutionSummary) pRecordSet).getExecutionSummary() + "\n\n";
        }
        
        String threadPool = getThreadPoolInfo();
        
        String msg = ErrorMessageUtils.buildErrorMessage(AGENT_MESSAGES_BUNDLE_NAME, 
                Locale.getDefault(), "agent.execution.summary") + "\n" + getEnvironmentDetails() +
                "\n\n" + (SnpsStringTools.isEmpty(threadPool) ? "" : threadPool + "\n\n") + recordSetMsg + pMainExecutorSummary + "\n" + pChildSummary;
        
        // The summary is always returned. It is written to the log, with memory figures appended,
        // only when statistics were enabled at construction.
        if ( m_IsEnabled )
        {
            log( msg + "\n" + memoryToString() );
        }
        
        return msg;
    }
    
    /**
     * This logs the information using the statistics log level
     * @param pMsg The message to be logged
     */
    private static void log( String pMsg )
    {
        s_logger.log( s_LOG_LEVEL, pMsg );
    }
    
    /**
     * Describes the environment of the Java Runtime Environment leg of this process
     * @return A string describing the environment
     */
    private static String getEnvironmentDetails()
    {
        String environmentMessage = ErrorMessageUtils.buildErrorMessageNoPrefix(AGENT_MESSAGES_BUNDLE_NAME, 
                "agent.execution.summary.Environment",
                String.format("%d",  Runtime.getRuntime().availableProcessors() ),
                String.format("%d",  Runtime.getRuntime().maxMemory() ) );
       return( environmentMessage );
    }
    
    
    /**
     * Records the minimum and maximum memory measurements
     */
    private void pollMemory()
    {
        // These Runtime figures cover the whole JVM, not just this thread.
        long totalMemory = Runtime.getRuntime().totalMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        long usedMemory = totalMemory - freeMemory;
        
        MemoryUsage heap = m_MemoryBean.getHeapMemoryUsage();
        MemoryUsage nonheap = m_MemoryBean.getNonHeapMemoryUsage();
        
        // Each bound only widens, so after any number of polls the ranges hold the extremes seen
        // so far, including the constructor's reading.
        if ( freeMemory > m_maxFreeMemory )
        {
            m_maxFreeMemory = freeMemory;
        }
        
        if ( freeMemory < m_minFreeMemory )
        {
            m_minFreeMemory = freeMemory;
        }
        
        if ( totalMemory > m_maxTotalMemory )
        {
            m_maxTotalMemory = totalMemory;
        }
        
        if ( totalMemory < m_minTotalMemory )
        {
            m_minTotalMemory = totalMemory;
        }
        
        if ( usedMemory > m_maxUsedMemory )
        {
            m_maxUsedMemory = usedMemory;
        }
        
        if ( usedMemory < m_minUsedMemory )
        {
            m_minUsedMemory = usedMemory;
        }

        // Max heap and non-heap sizes are kept only as a running maximum, with no minimum.
        if ( heap.getMax() > m_maxHeap )
        {
            m_maxHeap = heap.getMax();
        }

        if ( nonheap.getMax() > m_maxNonHeap )
        {
            m_maxNonHeap = nonheap.getMax();
        }

    }
    
    
    /**
     * Returns the memory data
     * @return memory utilization
     */
    public String memoryToString()
    {
        // Output looks like "Free=[min,max], Total=[min,max] UsedMem=[min,max], ThreadHeap=[max],
        // ThreadNonHeap=[max]", all in bytes.
        return( "Free=[" + m_minFreeMemory + "," + m_maxFreeMemory + "], Total=[" + m_minTotalMemory + "," + m_maxTotalMemory + 
                "] UsedMem=[" + m_minUsedMemory + "," + m_maxUsedMemory + "]" +
                ", ThreadHeap=[" + m_maxHeap + "], ThreadNonHeap=[" + m_maxNonHeap + "]"
        );
    }

    //**********************************     HELPERS   ***********************************
    
    /**
     * Collects the momentary metric in the Time and CPU.
     *
     */
    private class TimeRecord
    {
        long m_ElapsedTime = 0;
        long m_CpuTime = 0;
        
        public TimeRecord()
        {
        }
        
        public void init( ThreadMXBean pThreadBean )
        {
            m_ElapsedTime = System.currentTimeMillis();
            m_CpuTime = pThreadBean.getCurrentThreadCpuTime();
        }
        
        /**
         * Get the recorded wall clock time in mSec
         * @return recorded time in mSec
         */
        public long getElapsedTime()
        {
            return( m_ElapsedTime );
        }
        
        /**
         * Get the recorded thread CPU time in nSec
         * @return
         */
        public long getCpuTime()
        {
            return( m_CpuTime );
        }
    }
    
    /**
     * Represents the accumulated times for the durations
     *
     */
    private class TimeStatistic
    {
        long m_ElapsedTime = 0;
        long m_CpuTime = 0;
        
        public TimeStatistic()
        {
        }
        
        /**
         * Increments the time for the invocation
         * @param pStart Initial temporal mark
         * @param pEnd Concluding temporal mark
         */
        public void incrementTimes( TimeRecord pStart, TimeRecord pEnd )
        {
            // Durations accumulate across calls. A TimeRecord that was never initialised still
            // reads 0, so it contributes its partner's absolute value.
            m_ElapsedTime += ( pEnd.getElapsedTime() - pStart.getElapsedTime() );
            m_CpuTime += ( pEnd.getCpuTime() - pStart.getCpuTime() );
        }
        
        @Override
        public String toString()
        {
            // Only accumulated wall time is printed, in seconds. The accumulated CPU nanoseconds
            // are not shown.
            return  String.format("%.3f", (m_ElapsedTime / ONETHOUSAND));
        }
    }
    
}
