package oracle.odi.runtime.hadoop.audit.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import oracle.odi.internal.util.ErrorMessageUtils;

import org.apache.hadoop.mapreduce.JobStatus;

/**
 * This class defines the entity AuditObject.
 * AuditObject is used to represent an object of the job being audited.
 * It contains a status, name, logfile location...
 */
public class AuditObject {
  private static final String AUDIT_MESSAGES_BUNDLE_NAME =
    "oracle/odi/agent/logging/agent_logging";

  
  protected static final String PIG   = "pig";
  protected static final String HIVE  = "hive";
  protected static final String JAVA  = "java";
  

  public static final long LONG_NOT_SET = -1;
  
  protected static final String DEFAULT_ERROR_CODE = "0";

  /** Object name. */
  protected String m_name;

  /** Retrieval time. */
  Date m_retrievalTime;

  /** The date and time the task was started. */
  Date m_startTime;

  /** The date and time the task was finished. */
  Date m_endTime;

  /**
   * Negative one marks the duration as never set, so getDuration derives it from start and end
   * times instead; a caller that sets -1 explicitly gets the same derived result.
   */
  long m_duration = LONG_NOT_SET;

  /** The configuration options. */
  String m_conf;


  /** The job ID. */
  String m_externalId;

  /** The internal ID. */
  String m_Id;

  /** The current status. */
  String m_status;

  /** The error code. */
  String m_errorCode = "0";

  /** The error message. */
  String m_errorMessage = null;

  /** Display the Job Tracker URL. */
  String m_consoleURL;

  /**
   * For some tasks such as Pig job it is possible to know where the
   * tracking URL is.  For others, it may be set to null.
   */
  private String m_TrackingURL = null;


  /**
   * The pattern parses only English day and month names, hence the US locale below; a lowercase
   * 'z' also reads the zone name, so "GMT" in the input fixes the instant regardless of the JVM
   * default zone.
   */
  private static final String GMT_DATE_FORMAT = "EEE, d MMM yyyy HH:mm:ss z";

  /** Formats date such as "Tue, 8 Jan 2013 02:51:27 GMT". */
  private static final SimpleDateFormat s_GMTDateFormatter =
    new SimpleDateFormat(GMT_DATE_FORMAT, new Locale("en", "US"));
    

  /** Action END time. */
  private Date m_ActionEndTime = null;

  /** Map referencing Oozie Status. Mapped to ODI Status. */
  private static HashMap<String, String>  s_OozieStatusMap = null;


  /**
   * Creates a new instance of class.
   */
  public AuditObject() { 
    super();
  }

  public void setName(String pName) {
    m_name = pName;
  }

  public String getName() {
    return m_name;
  }

  public void setStatus(String pStatus) {
    m_status = pStatus;
  }

  public String getStatus() {
    return m_status;
  }

  /**
   * Convert Oozie Status to ODI Status...
   * 
   * @return ODI status, "E" when the status is unknown
   */
  public String getStatusAsODI() {
    // retrieve map of status
    if (s_OozieStatusMap == null) {
      // The map is built lazily with no locking, so two threads can each build one; the contents
      // are identical, so the last assignment wins harmlessly.
      s_OozieStatusMap = getStatusAsODIMap();
    }

    // get odi corresponding status
    String OdiStatus = s_OozieStatusMap.get(m_status);

    // Any status missing from the map, null included, falls through to "E", so an unknown status
    // counts as an error rather than success.
    if (OdiStatus != null) {
    	return OdiStatus;
    }else{	
    	AuditSession.getLogger().info("Odi Status was calculated as NULL when using a status="+m_status);
    	return "E";
    }
  }

  public void setExternalId(String pExternalId) {
    m_externalId = pExternalId;
  }

  public String getExternalId() {
    return m_externalId;
  }

  public void setId(String pId) {
    m_Id = pId;
  }

  public String getId() {
    return m_Id;
  }

  public void setConsoleURL(String pConsoleURL) {
    m_consoleURL = pConsoleURL;
  }

  public String getConsoleURL() {
    return m_consoleURL;
  }

  public void setErrorMessage(String pErrorMsg) {
    m_errorMessage = pErrorMsg;
  }

  public String getErrorMessage() {
    return m_errorMessage;
  }


  public void setErrorCode(String pErrorCode) {
    m_errorCode = pErrorCode;
  }

  public String getErrorCode() {
    return m_errorCode;
  }

  public void setInError(String pCode, String pMessage) {
    setErrorCode(pCode);
    setErrorMessage(pMessage);
  }

  public void setConf(String pConf) {
    m_conf = pConf;
  }

  public String getConf() {
    return m_conf;
  }

  public void setRetrievalTime(Date pTime) {
    m_retrievalTime = pTime;
  }

  public Date getRetrievalTime() {
    return m_retrievalTime;
  }

  public void setStartTime(Date pTime) {
    m_startTime = pTime;
  }

  /**
   * Saves start time, when time is in GMT as follows.<br><br>
   * Tue, 8 Jan 2013 02:51:27 GMT
   * 
   * @param pTime Time.
   */
  public void setStartTime(String pTime) {
    try {
      if (pTime != null) {
    	  // A null string leaves the current start time as it was instead of clearing it; a string
    	  // that fails to parse is logged and also leaves it unchanged.
    	  setStartTime(parseTime(pTime));
      }
    }
    catch (ParseException pex) {
      AuditSession.s_logger.warning("setStartTime() failed to parse ["+pTime+"] "+pex);
    }
  }





  public Date getStartTime() {
    return m_startTime;
  }

  public void setEndTime(Date pTime) {
    m_endTime = pTime;
  }


  /** Saves end time, when time is in GMT. */
  public void setEndTime(String pTime) {
    try {
      if (pTime != null) {
        // Same contract as setStartTime(String): null and unparseable input keep the previous end
        // time.
        setEndTime(parseTime(pTime));
      }
    }
    catch (ParseException pex) {
      AuditSession.s_logger.warning("setEndTime() failed to parse [" + pTime + "] " + pex);
    }
  }


  protected Date getActionEndTime() {
    return m_ActionEndTime;
  }

  protected void setActionEndTime(Date pTime) {
    m_ActionEndTime = pTime;
  }


  /** Saves action end time, when time is in GMT. */
  public void setActionEndTime(String pTime) {
    try {
      if (pTime != null) {
        setActionEndTime(parseTime(pTime));
      }
    }
    catch (ParseException pex) {
      AuditSession.s_logger.warning("setActionEndTime() failed to parse [" + pTime + "] " + pex);
    }
  }


  /** Parses the passed in GMT time and returns the equivalent Java Date. */
  private Date parseTime(String pGMTTime) throws ParseException {
    // SimpleDateFormat is not thread-safe and this instance is shared across all objects, so
    // parsing is synchronized on it.
    synchronized (s_GMTDateFormatter) {
      return s_GMTDateFormatter.parse(pGMTTime);
    }
  }


  public Date getEndTime() {
    return m_endTime;
  }

  public void setTrackingURL(String pUrl) {
    m_TrackingURL = pUrl;
  }

  public String getTrackingURL() {
    return m_TrackingURL;
  }


  public void setDuration(long pDur) {
    m_duration = pDur;
  }

  public long getDuration() {
    // The derived value is truncated, not rounded: a start and end 2,999 ms apart give 2 seconds.
    if (m_duration == LONG_NOT_SET) {

      if (getStartTime() != null && getEndTime() != null) {
    	  // A missing start or end time yields 0 rather than an error.
    	  return (getEndTime().getTime() - getStartTime().getTime()) / 1000;
      }
      else {
        return 0;
      }

    }
    else {
      // report whole seconds, rounded to the nearest
      return (m_duration + 500) / 1000;
    }
  }






  protected String inBold(String pStr) {
    return getHtmlTag("B", pStr);
  }


  /** Proceeds through and adds the HTML prologue such as &lt;http://&gt; if needed. */
  protected String getHRef(String pTarget, String pText) {
    String target = pTarget;
    String htpPrefix = "http://";

    // A null target is left as is and renders as HREF="null"; a target with another scheme, such
    // as https, still gets the http prefix.
    if (target != null && !target.startsWith(htpPrefix)) {
      target = htpPrefix + target;
    }

    return "<A HREF=\"" + target + "\">" + pText + "</A>";
  }



  protected String getHtmlBody(String pHtmlText) {
    return getHtmlTag("html", getHtmlTag("BODY", pHtmlText));
  }




  protected String getHtmlTag(String pTag, String pText) {
    return "<" + pTag + ">" + pText + "</" + pTag + ">";
  }


  /** Construct a row with one cell per passed in value. */
  protected static String tableRow(String... cellValues) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<TR>");

    for (int i = 0; i < cellValues.length; i++) {
      buffer.append(tableCell(cellValues[i]));
    }

    buffer.append("</TR>");
    return buffer.toString();
  }

  /** Construct rows by using the passed in pTableCells. */
  protected static String tableRowCells(String... pTableCells) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<TR>");

    for (int i = 0; i < pTableCells.length; i++) {
      buffer.append(pTableCells[i]);
    }

    buffer.append("</TR>");
    return buffer.toString();
  }


  /** Construct a cell without any cell specification. */
  protected static String tableCell(String cellValue) {
    return tableCell(cellValue, null);
  }

  /** Construct a cell, adding the cell specification to the tag if given. */
  protected static String tableCell(String cellValue, String cellSpec) {
    StringBuffer buffer = new StringBuffer();

    if (cellSpec == null) {
      buffer.append("<TD>");
    }
    else {
      buffer.append("<TD " + cellSpec + ">");
    }

    // The cell value is appended as raw HTML with no escaping, and a null value renders as "null".
    buffer.append(cellValue).append("</TD>");
    return buffer.toString();
  }



  /** Construct a header row from the passed in cells. */
  protected static String tableHeader(String... cells) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<TR>");

    for (int i = 0; i < cells.length; i++) {
      buffer.append("<TH>").append(cells[i]).append("</TH>");
    }

    buffer.append("</TR>");

    return buffer.toString();
  }



  /**
   * Retrieves a resource from Message Resource Bundle.
   *
   * @param pMessageKey Message Key
   * @param pArgs Arguments
   * @return String
   */
  protected static String getResource(
    String pMessageKey,
    Object... pArgs) {
    return ErrorMessageUtils
    .buildErrorMessageNoPrefix(
                               AuditObject.AUDIT_MESSAGES_BUNDLE_NAME,
                               pMessageKey, pArgs);
  }


  /**
   * Retrieves a resource from Message Resource Bundle with prefix.
   *
   * @param pMessageKey  Message Key
   * @param pArgs Arguments
   * @return  String
   */
  protected static String getResourcePrefix(
    String pMessageKey,
    Object... pArgs) {
    return ErrorMessageUtils.buildErrorMessage(
                                               AuditObject.AUDIT_MESSAGES_BUNDLE_NAME,
                                               pMessageKey, pArgs);
  }



  /** Passed in value or some other value if not set. */
  protected String handleNull(String pText, String pIfNull) {
    return pText != null ? pText : pIfNull;
  }




  /**
   * Based on OOZIE workflow status, gets the corresponding ODI
   * status. ODI statuses are :<br>
   *
   * <ul><li>D-Done/R-Running/W-Waiting/E-Error/Q-Queued/M-Mixed</li></ul>
   *
   * @return map Map of status
   */
  private static HashMap<String, String> getStatusAsODIMap() {
    // Keys come from Hadoop job states, Oozie workflow and action states, and ODI's own codes, so
    // a value already in ODI form maps to itself.
    HashMap<String, String> oozieStatusMap = new HashMap<String, String>();

    // From Hadoop job status Constant
    oozieStatusMap.put(JobStatus.State.FAILED.toString(), "E");
    oozieStatusMap.put(JobStatus.State.KILLED.toString(), "E");
    oozieStatusMap.put(JobStatus.State.PREP.toString(), "W");
    oozieStatusMap.put(JobStatus.State.RUNNING.toString(), "R");
    oozieStatusMap.put(JobStatus.State.SUCCEEDED.toString(), "D");

    // From Oozie WFJob Constant
    oozieStatusMap.put("DONEWITHERROR", "E");
    oozieStatusMap.put("PAUSED", "E");
    oozieStatusMap.put("PAUSEDWITHERROR", "E");
    oozieStatusMap.put("PREMATER", "R");
    oozieStatusMap.put("PREPPAUSED", "E");
    oozieStatusMap.put("PREPSUSPENDED", "E");
    oozieStatusMap.put("RUNNINGWITHERROR", "E");
    oozieStatusMap.put("SUSPENDED", "E");
    oozieStatusMap.put("SUSPENDEDWITHERROR", "E");

    // From Oozie Action Constant
    oozieStatusMap.put("DONE", "D");
    oozieStatusMap.put("END_MANUAL", "D");
    oozieStatusMap.put("END_RETRY", "D");
    oozieStatusMap.put("ERROR", "E");
    oozieStatusMap.put("OK", "D");
    oozieStatusMap.put("START_MANUAL", "E");
    oozieStatusMap.put("START_RETRY", "E");
    oozieStatusMap.put("USER_RETRY", "E");


    oozieStatusMap.put("COMPLETED", "D");

    // ODI Status
    oozieStatusMap.put("D", "D");
    oozieStatusMap.put("E", "E");
    oozieStatusMap.put("R", "R");
    oozieStatusMap.put("Q", "Q");
    oozieStatusMap.put("W", "W");
    oozieStatusMap.put("M", "M");

    return oozieStatusMap;
  }





}
