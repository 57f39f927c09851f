/*
 * Builds the audit record of one MapReduce job that belongs to a session step, either on its own
 * or as a child listed under a parent job task, and renders it as HTML. processRunningJob first
 * parses the XML configuration of the task or its parent step to decide whether to contact the job
 * tracker. If it should, it opens a JobClient, looks the job up by external id, copies times,
 * tracking URL, name, run state and counters, turns every task completion event into an attempt
 * record, then reads map and reduce progress and drops the client. Status, error and row-count
 * getters defer first to a successor task, then combine the child jobs, then fall back to the
 * superclass. The summary methods build HTML tables from these values, the child job rows and the
 * task log summary.
 */
package oracle.odi.runtime.hadoop.audit.model;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.generation.workflow.WorkflowActionIdArg;

import org.apache.hadoop.mapred.JobClient;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.JobID;
import org.apache.hadoop.mapred.JobStatus;
import org.apache.hadoop.mapred.RunningJob;
import org.apache.hadoop.mapreduce.TaskCompletionEvent;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * A Pig Job Task consist of one or  more child LocalMapReduce Tasks (or Sub PigJobs)
 * 
 */
public class AuditMRJobTask extends AuditSessionTask
{
    /**
     * Client and job handle live only inside processRunningJob: setRunningJob sets them and the
     * end of processRunningJob resets both to null.
     */
    private JobClient m_jobClient = null;
    private RunningJob m_runningJob = null;
    /**
     * Fractions from the last job read, passed through decodeProgress; they stay 0 until a job is
     * read and feed getProgress and getProgressInfo.
     */
    private float m_mapProgress = 0.0f;
    private float m_reduceProgress =0.0f;
    
    /**
     * One record per distinct attempt id seen in completion events; the map and reduce counts are
     * derived from this list.
     */
    protected List<AuditMRTaskAttempt> m_childTaskAttempts = new ArrayList<AuditMRTaskAttempt>();
    protected List<AuditMRJobTask>     m_childMRJobs = new ArrayList<AuditMRJobTask>();
    /**
     * Set on the child by addChildMRJob; getActionEndTime then follows this link upward.
     */
    protected AuditMRJobTask           m_parentMRJob = null;   // will set if child task

    /**
     * Copies name, status, error, console URL and transition from the step, so the task shows the
     * step's values until job data is loaded.
     */
    public AuditMRJobTask(AuditSessionStep   pSessionStep, String pExternalId)
    {
     super(pSessionStep);
     setName(pSessionStep.getName());
     setExternalId(pExternalId);
     setStatus(pSessionStep.getStatus());
     setErrorCode(pSessionStep.getErrorCode());
     setErrorMessage(pSessionStep.getErrorMessage());
     setTrackingURL(pSessionStep.getConsoleURL());
     setTransition(pSessionStep.getTransition());
    }

 
 
// This is called when the Task is a child of the Pig Action 
    public AuditMRJobTask(AuditSessionStep   pSessionStep, AuditMRJobTask pPigJobTask, String pExternalId)
    {
     // Registers this task under the given parent job and removes it from the step's own child
     // session tasks, so it is listed only under the parent.
     super(pSessionStep);
     setName(pSessionStep.getName());
     setExternalId(pExternalId);
     setStatus(pSessionStep.getStatus());
     setErrorCode(pSessionStep.getErrorCode());
     setErrorMessage(pSessionStep.getErrorMessage());
     setTrackingURL(pSessionStep.getConsoleURL());
     pPigJobTask.addChildMRJob(this);
     pSessionStep.removeChildSessionTask(this);
    }

    
// even if this Step is visible in the Audit GUI, it can have a successorTask 
// The STATUS must come from the successor, if it exists.
    public String getStatusAsODI()
    {
    	// Precedence is successor task first, then the combined status of child jobs, then the
    	// superclass.
    	if (getSuccessorTask()!=null) return getSuccessorTask().getStatusAsODI();
    	if (m_childMRJobs.size()>0)
    	{
//    	 The status of Pig Task is EXPECTED TO BE determined by merge of children Task statuses. 
//    	 Pig tags don't display a status
            int n_warning = 0;
            int n_error = 0;
            int n_done = 0;
            int n_running =0;
            // A child status other than "M", "E" or "D", including null, counts as running. For
            // example, children D, E, M give "E", while D and R give "R".
            for(AuditSessionTask task: m_childMRJobs) 
            {
         	   String taskOdiStatus = task.getStatusAsODI();
         	   if ("M".equals(taskOdiStatus)) n_warning++;
         	   else
         	   if ("E".equals(taskOdiStatus)) n_error++;
         	   else
         	   if ("D".equals(taskOdiStatus)) n_done++;
         	   else 
         		   n_running++;
            }

//     If ANY task is not-done, then R ELSE IF Any error, Then E ELSE IF any warning THEN M else D         
            if (n_running >0)return "R";
            if (n_error > 0) return "E";
            if (n_warning > 0) return "M";
            return "D";
    	}
// default action
    	return super.getStatusAsODI();
    }
  
    public String getErrorMessage()
    {
    	if (getSuccessorTask()!=null) return getSuccessorTask().getErrorMessage();
        if (m_childMRJobs.size() >0)
        {
	//   persist the first error message from any child...
	    for(AuditMRJobTask task: m_childMRJobs) 
	    {
	     // Returns the first non-null child message in the order children were added; if every
	     // child returns null, the superclass value is used.
	     String errorMsg = task.getErrorMessage();
	     if (errorMsg != null) return errorMsg;
	    }
        }
 //default action	    
        return super.getErrorMessage();
    }  
    
    public String getErrorCode()
    {
    	if (getSuccessorTask()!=null) return getSuccessorTask().getErrorCode();
        if (m_childMRJobs.size() >0)
        {
	//   persist the first error code from any child...
	    for(AuditMRJobTask task: m_childMRJobs) 
	    {
	     String errorCode = task.getErrorCode();
	     // Any value other than "0" counts, including null, so a child returning null ends the
	     // search and null is returned.
	     if (!"0".equals(errorCode)) return errorCode;
	    }
   
        }
	 //default action	    
	    return super.getErrorCode();
    }

    public long getNbIns()
    {
    	if (getSuccessorTask()!=null) return getSuccessorTask().getNbIns();
    	if (m_childMRJobs.size()>0)
    	{
    		long count = 0;
           for(AuditMRJobTask task: m_childMRJobs) 
           {
        	   // A parent's inserted rows are the sum of its children's output rows, e.g. children
        	   // with 100 and 250 give 350.
        	   count += task.getNOutputRows();
           }
    	   return count;
    	}
// default action
    	return super.getNbIns();
    }

    public long getNbRow()
    {
    	// With a successor, the successor's count is added to this task's own superclass count
    	// rather than replacing it.
    	if (getSuccessorTask()!=null) return  getSuccessorTask().getNbRow() + super.getNbRow();
	   if (m_childMRJobs.size()>0)
	   {
	   		long count = 0;
	          for(AuditMRJobTask task: m_childMRJobs) 
	          {
	       	   // Children contribute their input rows here, whereas getNbIns sums output rows.
	       	   count += task.getNInputRows();
	          }
	   	   return count;
	   	}
// default action
       return super.getNbRow();
    }

    protected void addChildMRJob(AuditMRJobTask  pChildJob)
    {
      m_childMRJobs.add(pChildJob);
      // Links both directions so the child can reach the parent's end time and counters.
      pChildJob.m_parentMRJob = this;
    }
    protected List<AuditMRJobTask> getChildMRJobs()
    {
    	// Returns the live list, so changes through it alter the aggregation above.
    	return m_childMRJobs;
    }
    
    protected void processRunningJob(String pTrackerURI) throws IOException, Exception
    {
        // Runs even when pTrackerURI is null, since it can merge this task into another step or
        // start task-log handling; a false result skips the tracker entirely.
        boolean doContinue = processConfiguration();
        
        getLogger().info("  processRunningJob() step="+ getName()+
        		              " type="+getTaskType()+
        		              " status="+getStatusAsODI()+
        		              " trackerURI="+pTrackerURI+
        		              " ExtId="+ m_externalId+
        		              " processConfiguration returns "+doContinue);
        if ((pTrackerURI != null) && (doContinue))
        {
//      This would refer to a Hadoop job like the main-class ...   
        	try
        	{
        	 // Any failure while connecting, including a non-numeric port, is logged at INFO and
        	 // swallowed; m_runningJob then stays null unless the lookup had already succeeded.
        	 setRunningJob(pTrackerURI);
        	}
        	catch (Exception ee)
        	{
        	  getLogger().log(Level.INFO, "  setRuningJob raised ",ee); 	
        	}
// get the status and counters from the Job ...
            if (m_runningJob != null)
            {
              // Events must be read before the progress figures, since getProgress reports 0
              // until they produce task counts.
              initFromJob();
              processTaskCompletionEvents();
          
              m_mapProgress = decodeProgress(m_runningJob.mapProgress());
              m_reduceProgress = decodeProgress(m_runningJob.reduceProgress());
           

              // After closing, a later call builds a new client; getProgress keeps using the
              // stored progress values.
              m_jobClient.close();
         
              m_jobClient= null;
              m_runningJob = null;
            }
        }
    }

    private float decodeProgress(float pValue)
    {
    	// NaN becomes 0 and either infinity becomes 1, so percentages and the average in
    	// getProgress stay finite.
    	if (Float.isNaN(pValue)) return 0f;
    	if (Float.isInfinite(pValue)) return 1f;
    	return pValue;
    } 
 

    
    public String getExecutionSummary()
   {
       return getHtmlBody(getExecutionSummaryContent());
    }
    
/*
 *  A child job reports the end time of its parent job
 */
        @Override
	protected Date  getActionEndTime()
        {
          // Recurses up the parent chain, so every nested child reports the end time of the
          // top-level job.
          if (m_parentMRJob != null) 
          {
        	  return m_parentMRJob.getActionEndTime();
          }
          return super.getActionEndTime();
       }
    protected String getExecutionSummarySimple()
    {
      // A job without external id yields an empty string instead of a row.
      if (getExternalId()==null) return "";
        return tableRow(handleNull(getName(),""),
 	                    getHRef(getTrackingURL(),getExternalId()),
	                    getStatus(),
	                    getStartTime()!=null?getStartTime().toString():"",
	                    getEndTime()!=null?getEndTime().toString():""
	                   );
    }
       
    private String getChildExecutionSummary()
    {
      // The first row spans six columns to match the six headers written by getChildJobsInfo; the
      // second row leaves the first cell empty under the link.
      String[] row1cells = { tableCell(getHRef(getTrackingURL(),getExternalId())+"/"+inBold(getName()),"colspan=6") };
      String[] row2cells = { tableCell(""), 
    		                 tableCell(getStatus()),
    		                 tableCell(getStartTime() != null ? getStartTime().toString():""),
    		                 tableCell(getEndTime()     != null ? getEndTime().toString():""),
    		                 tableCell(Long.toString(getNInputRows())), 
    		                 tableCell(Long.toString(getNOutputRows()))
    		                 };
      return ((getExternalId()!=null)?
    		       tableRowCells(row1cells) + tableRowCells(row2cells):""
    		       );
    }


    
    private String getActionType()
    {
       // Only the exact values "pig" and "hive" get their own labels; any other type, including
       // null, uses the generic job label.
       if ("pig".equals(getTaskType())) return  getResource("agent.hadoop.audit.job_pig_action");
       if ("hive".equals(getTaskType())) return  getResource("agent.hadoop.audit.job_hive_action");
       return  getResource("agent.hadoop.audit.job_action");
    }
     
    protected String getExecutionSummaryContent()
    {
    	String result = "";
    	// With a successor, its content and that of each of its child tasks come first, followed
    	// by a heading for this job as the pre-action; otherwise the heading uses the action type
    	// label.
    	if (getSuccessorTask() != null)
    	{
    	  result += getSuccessorTask().getExecutionSummaryContent();
    	  List<AuditSessionTask> tasks = getSuccessorTask().getChildSessionTasks();
    	  for(AuditSessionTask task: tasks) result += task.getExecutionSummaryContent()+"<br>\n";
    	  result += getHtmlTag("H2", 
    	           getResource("agent.hadoop.audit.pre_action") + " " +
    			  (handleNull(getExternalId(),""))
       	          ) +"\n";    		 
   	    } else
    	{
    	  result +=  getHtmlTag("H2", 
    			    		getActionType() + " " +
        			       (handleNull(getExternalId(),""))
        			       ); 
    	}
    	return  result + 
    	   "<table>"+
    	   (getTrackingURL()!=null?tableRow(getHRef(getTrackingURL(),getResource("agent.hadoop.audit.job_tracker"))):"")+
           tableRow(inBold(getResource("agent.hadoop.audit.status")),
        		   getStatus())+
           ("ERROR".equals(getStatus())?
            (tableRow(inBold(getResource("agent.hadoop.audit.job_error_code")),
            		   getErrorCode())+
          	tableRow(inBold(getResource("agent.hadoop.audit.job_error_message")),
                   (handleNull(getErrorMessage(),"")).replaceAll("\n", "<br>"))
                   ):""
           ) +       
          tableRow(inBold(getResource("agent.hadoop.audit.action_name")),
        		   handleNull(getName(),"")
        		   )+
          tableRow(inBold(getResource("agent.hadoop.audit.job_type")),			                            
               handleNull(getTaskType(),"")
               )+
           tableRow(inBold(getResource("agent.hadoop.audit.job_started")),
			        getStartTime()!=null?getStartTime().toString():""
			        )+
           tableRow(inBold(getResource("agent.hadoop.audit.job_finished")),
                    getEndTime()  !=null?getEndTime().toString()  :""
                    )+
           tableRow(inBold(getResource("agent.hadoop.audit.job_elapsed")),
        		    (getEndTime()!=null && getStartTime()!=null)?
        		    (String.format("%d (%s)",
        		    		(getEndTime().getTime() - getStartTime().getTime())/1000,
        		    		getResource("agent.hadoop.audit.job_seconds")
        		    		)
        		    ):""
                    )+
          tableRow(inBold(getResource("agent.hadoop.audit.job_transition")),			                            
                    handleNull(getTransition(),"")
                    )+
           getProgressInfo() +
           getMapsInfoSummary() +        
           getReducesInfoSummary() +
           "</table><br>" + 
          (!(m_childMRJobs.size()>0)?"":(getChildJobsInfo()+"<br>\n"))+
           ((getOdiTaskLog()==null||SnpsStringTools.isEmpty(getOdiTaskLog().getExecutionSummary()))? "":
        	  ( getOdiTaskLog().getExecutionSummary().replaceAll("\n", "<br>\n"))
           )
    	      ;
    }

    private  String getChildJobsInfo()
    {
    	StringBuffer sb = new StringBuffer();
    	sb.append(getHtmlTag("H2", getResource("agent.hadoop.audit.child_jobs")));
    	sb.append("<table border=\"1\">");
    	sb.append(tableHeader(
    			getResource("agent.hadoop.audit.job_tracker"),
    			getResource("agent.hadoop.audit.status"),
    			getResource("agent.hadoop.audit.job_started"),
    			getResource("agent.hadoop.audit.job_finished"),
    			getResource("agent.hadoop.audit.pig.inputs"),
    			getResource("agent.hadoop.audit.pig.outputs")
    			));
    	// Each child contributes its two-row block, or nothing when it has no external id.
    	for(AuditMRJobTask childJob: m_childMRJobs)
    	{
    		sb.append(childJob.getChildExecutionSummary());
    	}
    	sb.append("</table>");
    	
    	return sb.toString();
    }

    private String getMapsInfoSummary()
    {
    	return tableRow(inBold(getResource("agent.hadoop.audit.job_maps")),
                       Integer.toString(countMapTasks()));
    } 
    
    private String getReducesInfoSummary()
    {
    	return tableRow(inBold(getResource("agent.hadoop.audit.job_reduces")),
                          Integer.toString(countReduceTasks()));
    } 


@Override
public float getProgress() 
{
	// Reports 0 before any task attempt has been seen.
	if ((countMapTasks()+countReduceTasks())==0) return 0f; 
 	// Averages the two fractions. For example, map 1.0 and reduce 0.5 give 0.75.
 	return (m_mapProgress + m_reduceProgress)/
 	            2f;
}
    private String getProgressInfo()
    {
    	// Fractions are shown as percentages with one decimal, e.g. 0.456 shows 45.6%.
    	return tableRow(inBold(getResource("agent.hadoop.audit.job_progress")),
	                      String.format("%s=%.1f%%, %s=%.1f%%",
	                                     getResource("agent.hadoop.audit.map"),
	                                     m_mapProgress*100,
	                                     getResource("agent.hadoop.audit.reduce"),
	                                     m_reduceProgress*100)
                           );
     }

    private int countMapTasks()
    {
    	int c = 0;
    	// Counts attempts flagged as map by a completion event.
    	for(AuditMRTaskAttempt task: m_childTaskAttempts) if (task.isMapTask()) c++;
    	return c;
    }
    
    private int countReduceTasks()
    {
    	// Every attempt not flagged as map counts as a reduce.
    	return m_childTaskAttempts.size() - countMapTasks();
    }
    
    private void initFromJob() throws IOException
    {
        // Start time is always overwritten; end time is set only when the finish time is positive,
        // so a running job keeps its earlier end time.
        setStartTime(new Date(m_runningJob.getJobStatus().getStartTime())); 			    	
        if (m_runningJob.getJobStatus().getFinishTime() > 0) 
        	setEndTime(new Date(m_runningJob.getJobStatus().getFinishTime())); 

        String url = m_runningJob.getTrackingURL();
// correct if local job ...     	    
        if (!(url.toLowerCase().startsWith("http://"))) url = "http://"+url;
        setTrackingURL(url);

        setName(m_runningJob.getJobName());
 
//   if ODI killed - do not reset status 
        if (!"E".equals(getStatusAsODI())) setStatus(JobStatus.getJobRunState(m_runningJob.getJobStatus().getRunState()));
        
//    attributes only available on RUNNING Job
        getLogger().info("   initFromJob() is "+m_runningJob.getJobName()+
             " externalId="+m_runningJob.getID()+
             " TrackingURL="+m_runningJob.getTrackingURL()+
             " jobStatus.getFinishTime()="+m_runningJob.getJobStatus().getFinishTime()+
             " getFailureInfo="+m_runningJob.getFailureInfo()+
             " getHistoryUrl="+m_runningJob.getHistoryUrl() );
        
        // Counters are stored with the parent job passed along.
        setCounters(m_runningJob.getCounters(),m_parentMRJob);
	   }
    
    private RunningJob setRunningJob(String pTrackerURI) throws IOException
    {
        JobConf jobConf = new JobConf();
        // Splits "host:port" at the first colon, e.g. "tracker:8021" gives host "tracker" and port
        // 8021; without a colon the client uses the defaults of a fresh JobConf.
        if ((pTrackerURI!=null)&&(pTrackerURI.indexOf(":") != -1))
        {
          String trackerHost = 	pTrackerURI.substring(0,pTrackerURI.indexOf(":"));
          int    trackerPort = Integer.parseInt(pTrackerURI.substring(trackerHost.length()+1));
          m_jobClient = new JobClient(new InetSocketAddress(trackerHost,trackerPort),jobConf);
	      }
        else 
          m_jobClient = new JobClient(jobConf);

        m_jobClient.setConf(jobConf);
        AgentLogger.log(Level.FINE,"  Create a StepJob using jobClient "+m_jobClient);
        if (m_externalId != null)
        {
         // The job is found by parsing the external id as a JobID; with no external id
         // m_runningJob keeps its current value.
         m_runningJob = m_jobClient.getJob(JobID.forName(m_externalId));
        }
        AgentLogger.log(Level.FINE,"  StepJob NAME is="+(m_runningJob!=null?m_runningJob.getJobName():"null")+
                                             "  m_runningJob is="+m_runningJob);
	return m_runningJob;
    }

    private boolean processConfiguration() throws Exception
    {
    	boolean doContinue = false; 
    	AgentLogger.log(Level.FINE,
    			        "processConfiguration ownConf=" + getConf() +
    			        " parentConf=" + getParentStep().getConf());
    	// The task's own configuration wins over the parent step's; when both are null, nothing is
    	// parsed and false keeps the tracker from being contacted.
    	String conf = getConf() != null ? getConf() : getParentStep().getConf();
    	
    	if (conf == null) return doContinue;
    	DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities of the action configuration
		docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docFactory.setXIncludeAware(false);
		docFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(new ByteArrayInputStream(conf.getBytes("UTF-8")));
		
		doc.getDocumentElement().normalize();
		
        // Only direct children of the document's first node are scanned; for repeated main-class
        // or java-opts the last one wins, while arg values accumulate in order.
        Node c1 = doc.getFirstChild();
        
        NodeList childNodes = c1.getChildNodes();
        String mainClass = null;
        String javaOpts = null;
        ArrayList<String> args = new ArrayList<String>();
        for (int n=0;n<childNodes.getLength();n++)
        {
        	Node childNode = childNodes.item(n);
        	if ("main-class".equals(childNode.getNodeName()))
        		mainClass = childNode.getTextContent();
        	else
        	if ("arg".equals(childNode.getNodeName()))
        		args.add(childNode.getTextContent());
        	else 
        	if ("java-opts".equals(childNode.getNodeName()))
        	{ 
        		javaOpts = childNode.getTextContent();
        	}
        }
        
        // Only the bootstrap main class named here goes through processOdiJavaTask; any other main
        // class returns true so the job is read from the tracker.
        if ("oracle_odi_OozieOdiBootstrap".equals(mainClass))
        {
        	doContinue = processOdiJavaTask(args, javaOpts);
        }
        else
        {
        	doContinue = true;
        }
            
        return doContinue;
    }
    
    private boolean processOdiJavaTask(ArrayList<String> pArgs, String pJavaOpts) throws IOException
    {
        AgentLogger.log(Level.FINE,"processOdiJavaTask : pJavaOpts="+pJavaOpts);
    	if (pArgs.size() > 0)
    	{
    		// The first argument selects the action; the second is parsed by WorkflowActionIdArg
    		// for step, task and log settings.
    		if (("SbWorkflowExec".equals(pArgs.get(0)))||
    			("ResolveOdiScript".equals(pArgs.get(0))))
    		{
    		    WorkflowActionIdArg actionArgs = new WorkflowActionIdArg(getName(), pArgs.get(1));
    		    // In session execution mode the session-based action runs and false is returned,
    		    // so processRunningJob does not contact the tracker.
    		    if (actionArgs.isSessExecMode())
    		    {
    		    	AuditTaskLogTask.performSessionBasedAction(this,pJavaOpts);
    		    	return false;
    		    }
    		    setStepLogLevel(actionArgs.getStepLog());
                setTaskLogLevel(actionArgs.getTasklog());
                setTaskLogInd(actionArgs.getTasklogInd());
                setScenTaskNo(Long.parseLong(actionArgs.getTaskId()));
		    
// we can get more details from the step hierarchy
    		    AuditSessionStep otherParent = getSession().getStep(Long.parseLong(actionArgs.getStepId()),getNbRun());
      		    if (otherParent!=null)
      		    {
      		    	otherParent.mergeChildTask(this);
      		    }
      		    else getParentStep().setNNO(Long.parseLong(actionArgs.getStepId()));
                AgentLogger.log(Level.FINE,"processOdiJavaTask : NNo,ScenTaskNo="+getNNO()+","+getScenTaskNo());
      		    processTaskHierarchy(actionArgs);
		    
//    	this is where the Child (Pig,Hive, .. MR) Jobs must be handled and the connection to the IO must be completed.
      		    AuditTaskLogTask.performTaskBasedAction(this,pJavaOpts,actionArgs);
    		    // Task-based actions return true so the tracker is still read afterward.
    		    return true;
    		    
    		}
    		else 
    		if (("SessionInit".equals(pArgs.get(0)))&&("ERROR".equals(this.getStatus())))
    		{
    			// A "SessionInit" action whose status is "ERROR" copies a formatted message with
    			// name, id, code and message onto the session; the method still returns true.
    			getParentStep().getSession().setErrorMessage(
    					         (getResourcePrefix("agent.oozie.execution.action.error",
	    			                                getName(),
	    			                                getExternalId(),
	    			                                getErrorCode(),
	    			                                getErrorMessage()
	    			                                )
					          ));
    		}
 
    	}
    	return true;
    }
       
  private void processTaskCompletionEvents() throws IOException
  {
   // All events are fetched before any is applied, so the attempt list reflects the whole job.
   TaskCompletionEvent[] evs = getTaskCompletionEvents();
   AuditMRTaskAttempt taskAttempt;
   String logIndent ="   ";
   for (int eI=0;eI<evs.length;eI++)
   {
     TaskCompletionEvent ev = evs[eI];
     getLogger().fine(logIndent+eI+" attemptId=" + ev.getTaskAttemptId()+
                                 " tracker="+ev.getTaskTrackerHttp()+
                                 " duration="+ev.getTaskRunTime()+
                                 " isMap="+ev.isMapTask()+
                                 " status="+ev.getStatus()+
                                 " id=" +ev.idWithinJob());
     // Repeated events for one attempt id update the same record: the later event overwrites
     // duration and status, and the map flag only ever turns on.
     taskAttempt = getChildTaskAttempt(ev.getTaskAttemptId().toString());
     taskAttempt.setDuration(ev.getTaskRunTime());
     taskAttempt.setStatus(ev.getStatus().toString());
     if (ev.isMapTask())
      {
       taskAttempt.setIsMap();
      } 
   } 
  }

	@Override
	public long getSessNo() {
		// The session number is always taken from the parent step's session.
		return getParentStep().getSession().getSessNo();
	}
	
  private AuditMRTaskAttempt getChildTaskAttempt(String pAttemptId)
  {
    for(AuditMRTaskAttempt attempt: m_childTaskAttempts)
    {
       // Linear search by exact attempt id; when nothing matches, a new record is created and
       // added.
       if (attempt.hasName(pAttemptId)) return attempt; 
    } 
    return createTaskAttempt(pAttemptId); 
  }
  
  
  private  AuditMRTaskAttempt createTaskAttempt(String pAttemptId)
  {
    getLogger().fine("createTask for attempt="+pAttemptId+
                      " under " + getExternalId()+":"+getName());
 // register Task with MAP or REDUCE
   AuditMRTaskAttempt attempt = new AuditMRTaskAttempt(this,pAttemptId);
   m_childTaskAttempts.add(attempt);
   return attempt; 
  }
  
  
  private TaskCompletionEvent[] getTaskCompletionEvents() throws IOException
  {
	    List<TaskCompletionEvent> events = new LinkedList<TaskCompletionEvent>();
	    while (true)
	    {
	      // The offset is the number of events gathered so far, and the loop stops on a null or
	      // empty batch. For example, batches of 10, 10 and 3 are read at offsets 0, 10 and 20,
	      // then offset 23 returns none.
	      org.apache.hadoop.mapred.TaskCompletionEvent[] taskCompletionEvents = m_runningJob.getTaskCompletionEvents(events.size());
	      if ((taskCompletionEvents == null) || (taskCompletionEvents.length == 0)) {
	        break;
	      }
	      events.addAll(Arrays.asList(taskCompletionEvents));
	    }
	    getLogger().fine("Returning from getTaskCompletionEVents() of size " + events.size());
	    TaskCompletionEvent[] allEvents = new TaskCompletionEvent[events.size()];
	    return events.toArray(allEvents);
  }
  
  protected String dumpChildJobs(String pIndent)
  {
    StringBuffer result = new StringBuffer();
    // Each child dump is indented three spaces deeper than the caller's indent.
    for(AuditMRJobTask   task: m_childMRJobs) result.append(task.dump(pIndent+"   "));
    return result.toString();
  }
}
