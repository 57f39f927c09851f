package oracle.odi.runtime.hadoop.audit.model;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.odi.core.OdiInstance;
import oracle.odi.hdfs.client.api.IOdiHDFSClient;
import oracle.odi.oozie.util.OdiOozieProperties;
import oracle.odi.runtime.hadoop.audit.load.ReposAuditLoader;
import oracle.odi.runtime.hadoop.audit.retrieve.RetrieveAudit;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class defines the audit for the Session entity.
 */
public class AuditSession extends AuditObject {


  /** Application path. */
  String m_appPath;

  /** The application path absolute HDFS path for ODI HDFS Root. */
  String m_appOdiHdfsRootPath;

  /** Run number. */
  long m_run = 0;

  /** Execution User. */
  String m_user;

  /** The log level. */
  int     m_ExecLogLevel;


  /** The name of the engine .. ODI HDFS agent name. */
  String m_EngineName;

  /** Holds the most current TASK to which the current Stat applies to. */
  AuditSessionStep m_CurrSessionStep = null;


  /**
   * An new step may refer to a pre-action when we run it for the first
   * time.  On a subsequent level of retrieving Audit information we realize
   * that is is a pre-action.  m_NoPreActions gives a shortcut for finding
   * pre-action tasks.  The pre-actions are hooked to the original ones and only
   * those actions are left here.
   */
  ArrayList<AuditSessionTask> m_noPreActions = null;


  private long m_SessNo;
  private long m_SBNo;

  /**
   * K_SESS_TASK.LAST_DATE is used to indicate the date
   * of the last audit sent in order to chop off everything that exists.
   */
  private Timestamp m_LastDate = null;

  /**
   * To keep track of steps (ex merges)
   * and tasks ( including tasks from the child session).
   */
  List<AuditSessionStep>  m_childSessionSteps = new ArrayList<AuditSessionStep>();


  public static Logger s_logger = Logger.getLogger(AuditSession.class.getName());




  /**
   * Creates a new instance of class.
   */
  public AuditSession(long pSessNo, long pSBNo, Timestamp pLastDate,
    String pJobId, int pLogLevel, String pEngineName) {
    // The job id serves as both the internal and external id, and the id also names this job's
    // logs directory when cleanup runs.
    m_SessNo    = pSessNo;
    m_SBNo      = pSBNo;
    m_LastDate  = pLastDate;

    setId(pJobId);
    setExternalId(pJobId);

    m_ExecLogLevel = pLogLevel;

    m_EngineName = pEngineName;
  }


  public long getSessNo() {
    return m_SessNo;
  }

  public long getSBNo() {
    return m_SBNo;
  }



  public int getLogLevel() {
    return m_ExecLogLevel;
  }


  public void setUser(String pUser) {
    m_user = pUser;
  }

  public String getUser() {
    return m_user;
  }

  public void setRun(long pRun) {
    m_run = pRun;
  }

  public long getRun() {
    return m_run;
  }


  public boolean isLoggable() {
    return getLogLevel() > 0;
  }


  protected AuditSessionStep getStep(long pNNO, long pNbRun) {
    for (AuditSessionStep step: m_childSessionSteps) {
      // A step is identified by its number together with its run count, so the same step rerun is
      // a separate entry; this returns the first match or null.
      if (step.getNNO() == pNNO && step.getNbRun() == pNbRun) {
        return step;
      }
    }

    return null;
  }




  /** This is used to know to which "last_date" should we store the information. */
  public Timestamp getLastDate() {
    return m_LastDate;
  }




  /**
   * Gets the Execution Summary.
   *
   * @return Summary
   */
  public String getExecutionSummary() {
    return getHtmlBody
      ("<table>"
       + tableRow(
         inBold(getResource("agent.hadoop.audit.status")),
         getStatus()
       )
       + tableRow(
         getHRef(
           getConsoleURL(), getResource("agent.hadoop.audit.job_console")),
         ""
       )
       + "</table>");
  }



  public long getNBChildRun() {
    long ct = 0;
    for (AuditSessionStep step: m_childSessionSteps) {
      String stepStatus = step.getStatusAsODI();
      // Waiting steps are counted as running, and steps mapped to "Q" or "M" fall into none of the
      // three counts.
      if ("R".equals(stepStatus) || "W".equals(stepStatus)) {
        ct++;
      }
    }
    return ct;
  }

  public long getNBChildOk() {
    long ct = 0;
    for (AuditSessionStep step: m_childSessionSteps) {
      if ("D".equals(step.getStatusAsODI())) {
        ct++;
      }
    }
    return ct;
  }

  public long getNBChildKo() {
    long ct = 0;
    for (AuditSessionStep step: m_childSessionSteps) {
      if ("E".equals(step.getStatusAsODI())) {
        ct++;
      }
    }
    return ct;
  }

  /**
   * Set the application path.
   *
   * @param pPath Path.
   */
  public void setAppPath(String pPath) {
    m_appPath = pPath;
  }

  @Override
  public void setConf(String pConf) {
    super.setConf(pConf);

    try {
      // The HDFS root is read from the configuration XML each time the configuration is set; a
      // parse failure is only logged and leaves the previous root value in place.
      m_appOdiHdfsRootPath = getConfProp("odiHdfsRoot");
    }
    catch (Exception e) {
      getLogger().log(Level.WARNING, "setConf " + pConf, e);
    }

    getLogger().log(Level.FINE,
      "m_appOdiHdfsRootPath=" + m_appOdiHdfsRootPath + "  pConf=" + pConf);
  }


  /**
   * From the configuration, look for the propKey from the name tag the
   * standard deployment manager would build.  Ensure that the propKey is
   * trailed by the expected value tag.
   *
   * @param propKey Key to look for odiHdfsRoot
   * @return Property value, if found
   * @throws ParserConfigurationException Parse error when processing Config.
   * @throws UnsupportedEncodingException Parse error when processing Config.
   * @throws SAXException Parse error when processing Config.
   * @throws IOException Parse error when processing Config.
   */
  private String getConfProp(String propKey) throws ParserConfigurationException,
      UnsupportedEncodingException, SAXException, IOException {
    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    // Entity expansion is turned off and secure processing is on, so a configuration document
    // cannot pull in external content or blow up during parsing.
    docFactory.setExpandEntityReferences(false);
    docFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);

    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
    // The configuration must be non-null well-formed XML; a null value throws here and is caught
    // by setConf.
    Document doc =
      docBuilder.parse(new ByteArrayInputStream(this.getConf().getBytes("UTF-8")));

    doc.getDocumentElement().normalize();

    // The first child of the document is expected to be the root element; a leading comment or
    // processing instruction would make this search find nothing.
    Node c1 = doc.getFirstChild();                    // configuration
    NodeList childNodes = c1.getChildNodes();         // property

    for (int n = 0; n < childNodes.getLength(); n++) {
      Node childNode = childNodes.item(n);

      if ("property".equals(childNode.getNodeName())) {
        boolean keyfound = false;

        for (Node node = childNode.getFirstChild(); node != null; node = node.getNextSibling()) {
          // Within one property, only a "value" element that comes after the matching "name" is
          // returned, and the first property that matches wins; null means the key was not found.
          if (!keyfound) {
            if ("name".equals(node.getNodeName())) {
              if (propKey.equals(node.getTextContent())) {
                  keyfound = true;
              }
            }
          }
          else {
            if ("value".equals(node.getNodeName())) {
              return node.getTextContent();
            }
          }
        }
      }
    }

    return null;
  }

  /**
   * Do whatever needs to be done once the job has ended, such as removing its logs directory.
   *
   * @param pFs Hadoop object for removing files
   */
  public void performPostLoad(IOdiHDFSClient pFs) {

    // Cleanup runs only once the job has reached a final state, done or error, so logs from
    // running jobs are kept.
    if ("E".equals(getStatusAsODI()) || "D".equals(getStatusAsODI())) {
    	performCompletedTasks(pFs);
    }
  }



  /**
   * In case the job has completed, removes its logs directory.
   *
   * @param pFs The Hadoop object used to work with the file system.
   */
  private void performCompletedTasks(IOdiHDFSClient pFs) {

    String appPathNoScheme = OdiOozieProperties.getAppPathNoScheme(m_appPath,
                                                                   getAppOdiHdfsRootPath());

    // The directory is built as <app path>/logs/<job id>, matching one job's logs.
    String logsDir = appPathNoScheme + "/" + "logs" + "/"
            + this.getId();


    getLogger().fine("performCompletedTasks " + logsDir);

    if (pFs != null) {
      try {
        // Removal is recursive; failures are only logged at fine level so audit loading carries
        // on, and a null client skips cleanup.
        if (pFs.checkIfHDFSPathExists(logsDir)) {
        	pFs.removeRemoteDir(logsDir, true);
        }
      }
      catch (Exception ee) {
        getLogger().log(Level.FINE, "performCompletedTasks " + logsDir, ee);
      }
    }

  }


  /**
   * Retrieves the status for child job.
   *
   * @param pDoLoad Do we need to call the loader and load immediately?
   * @param pOozieHost Oozie host.
   * @param pOoziePort Oozie port.
   * @param pOozieWebContext Oozie web context.
   * @throws Exception When retrieving or loading the audit fails.
   */
  public void retrieveAudit(
          boolean           pDoLoad,
          OdiInstance       pOdiInstance,
          DwgConnectConnection   pWorkRepository,
          String                 pOozieHost,
          int                    pOoziePort,
          String                 pOozieWebContext,
          long                   pTimeOffset) throws Exception {

    RetrieveAudit retriever = new RetrieveAudit (pOozieHost, pOoziePort, pOozieWebContext,
      getId(), "GMT");
    // The audit is retrieved before any load, so the loader always sees the state just fetched.
    retriever.perform(this);

    if (pDoLoad) {
    	ReposAuditLoader loader = new ReposAuditLoader(pOdiInstance, pWorkRepository, pTimeOffset);
        loader.load(this);
    }
  }








  public String getAppPath() {
    return m_appPath;
  }

  public String getAppOdiHdfsRootPath() {
    return m_appOdiHdfsRootPath;
  }

  public String getEngineName() {
    return m_EngineName;
  }


  /** The child session step indicate the steps it goes through, not the current one being performed. */
  protected void addChildSessionStep(AuditSessionStep pStep) {
    m_childSessionSteps.add(pStep);
    // Adding a step also points it back at this session; removing it does not clear that link.
    pStep.setSession(this);
  }


  public void removeChildSessionStep(AuditSessionStep pStep) {
    m_childSessionSteps.remove(pStep);
  }



  /** Returns the audit logger. */
  public static Logger getLogger() {
    return s_logger;
  }



  @Override
  public String toString() {
    // A null external id is passed through replaceNVL before it is joined into the text.
    return concat(":"
      , getName()
      , getSessNo()
      , getId()
      , SnpsStringTools.replaceNVL(getExternalId()));
  }



    /** Concatenates passed in values but use the passed in delimitor. */
    private String concat(String pDelim, Object ... pArray) {
        return SnpsStringTools.arrayToDelimitedString(pArray, pDelim);
    }


  public void load(ReposAuditLoader pLoader, boolean pTryUpdate) throws Exception {
    getLogger().info("AuditSession.load() " + toString() + " using steps " + m_childSessionSteps.size());
    for (AuditSessionStep step: m_childSessionSteps) {
      pLoader.load(step, pTryUpdate);
    }
  }


  /** Recursively dispatch calls for dumping purpose. */
  public String dump(String pIndent) {
    String result =
      pIndent + "AuditSession.dump() " + toString() + " using steps " + m_childSessionSteps.size() + "\n";
    for (AuditSessionStep step: m_childSessionSteps) {
      result += step.dump(pIndent + " ");
    }

    return result;
  }


  protected AuditSessionTask findPreActionTask(AuditSessionTask pTask) {
    for (AuditSessionStep step: m_childSessionSteps) {
      AuditSessionTask task = step.findPreActionTask(pTask);
      if (task != null) {
        return task;
      }
    }
    return null;
  }


    /** Checks if the logging level is at least 6.  Returns TRUE or FALSE. */
    public boolean isTrackingEnabled() {
        // Tracking needs log level 6 or higher, while isLoggable needs only a level above 0.
        return (getLogLevel() >= 6);
    }


    /**
     * Once a task is encountered, its key is cached in this map and rapidly found
     * when a new task is about to be created.
     */
    private HashMap<String, AuditSessionTask> m_taskLogCache = new HashMap<String, AuditSessionTask>();

    /** Returns the cached Task or null if not in cache. */
    protected AuditSessionTask taskIsCached(String pTaskKey) {
        return m_taskLogCache.get(pTaskKey);
    }

    /** Overwrite cache with key. */
    protected void cacheTask(String pTaskKey, AuditSessionTask pTask) {
        // A later task with the same key replaces the earlier one in the cache.
        m_taskLogCache.put(pTaskKey, pTask);
    }

    /** Store the task to be hooked up to its pre-action later on. */
    protected void addNoPreAction(AuditSessionTask pTaskNoPreAction) {
        if (m_noPreActions == null) {
            m_noPreActions = new ArrayList<AuditSessionTask>();
        }
        m_noPreActions.add(pTaskNoPreAction);
    }

    
    /** Performs the hook up of each pre-action and its corresponding task. */
    public void hookUpPreActions() {
        if (m_noPreActions == null) {
          return;
        }

        for (AuditSessionTask task : m_noPreActions) {
            // Each task is searched for across every child step, and the first step that returns a
            // pre-action wins.
            AuditSessionTask preAction = findPreActionTask(task);
            if (preAction != null) {
                preAction.mergeTaskWithPreAction(task);
            }
            else {
              getLogger().info("hookUpPreActions.PreAction for " + task.getName() + " was not found.");
            }
        }

        // The pending list is cleared even when some pre-actions were not found, so unmatched
        // tasks are not retried on later calls.
        m_noPreActions = null;
    }

    
}
