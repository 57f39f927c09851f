package oracle.odi.setup;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A utility implementation of {@link IRepositoryUpgradeCallback}.
 * It gathers information on the entire upgrade process of the master and work repositories;
 * a summary is available through {@link #toString()}.
 */
public class RepositoryUpgradeReport implements IRepositoryUpgradeCallback
{
  /**
   * Information Holder containing Info about a repository which undergoes upgrade.
   *
   */
  class UpgradeInfo
  {
    /**
     * Intializes the info about a repository undergoing upgrade.
     * @param pRepositoryName the name of repository.
     */
    UpgradeInfo(String pRepositoryName)
    {
      mRepositoryName = pRepositoryName;
    }
    
    /**
     * Returns the repositoryName assigned to this UpgradeInfo object.
     * @return the repositoryName.
     */
    public String getRepositoryName()
    {
      return mRepositoryName;
    }

    /**
     * Sets the repository name into this information holder.
     * @param pRepositoryName
     */
    void setRepositoryName(String pRepositoryName)
    {
      this.mRepositoryName = pRepositoryName;
    }

    /**
     * Sets the upgrade status for the repository represented by this UpgradeInfo.
     * @param pUpgradeStatus the upgrade status of the repository.
     */
    void setUpgradeStatus(UpgradeStatus pUpgradeStatus)
    {
      this.mUpgradeStatus = pUpgradeStatus;
    }

    /**
     * Sets the exception encountered while upgrading this repository.
     * @param pEncounteredException
     */
    void setEncounteredException(Throwable pEncounteredException)
    {
      this.mEncounteredException = pEncounteredException;
    }

     /**
      * Returns the upgrade status.
      * @return the upgrade status.
      */
    public UpgradeStatus getUpgradeStatus()
    {
      return mUpgradeStatus;
    }

    /**
     * Returns the exception {@link Throwable } encountered while upgrading the repository represented
     * by this Upgrade Info.
     * @return the exception encountered, null if none was set.
     */
    public Throwable getEncounteredException()
    {
      return mEncounteredException;
    }

    /**
     * Stores all interfaces to be upgraded.
     * <p />
     * Key contains a long ID of interface, value contains a String arrays
     * with String[0] a interface name and String[1] belonged folder name.
     *
     */
    private Map<Long, String[]> mAllInterfaceMap;
    
    /**
     * Store the MAP of the successfully upgraded interfaces.
     * <p />
     * Key contains a long ID of interface, value contains a mapping ID.
     *
     */
    private Map<Long, Long> mSuccessInterfaceMap;
    
    /**
     * Store the MAP of the interfaces upgraded with errors.
     * <p />
     * Key contains a long ID of interface, value contains a mapping ID.
     *
     */
    private Map<Long, Long> mErrorsInterfaceMap;

    /**
     * Store the MAP of the fail upgraded interfaces.
     * <p />
     * Key contains a long ID of interface, value contains an exception.
     *
     */
    private Map<Long, Exception> mFailInterfaceMap;

    
    /**
     * Upgrade status for Topology update.
     */
    private UpgradeStatus mTopologyUpgradeStatus;

    /**
     * The exception occurred during Topology update, null if none was set.
     */
    private Throwable  mTopologyUpgradeException;

    /**
     * Name of the repository which is undergoing upgrade.
     */
    private String mRepositoryName;
    
    /**
     * Upgrade status for the repository represented by this Upgrade Info.
     */
    private UpgradeStatus mUpgradeStatus;

    /**
     * The exception occurred during upgrade of a repository, null if none was set.
     */
    private Throwable  mEncounteredException;
    
    /**
     * Returns the upgrade status of the topology phase of master repository upgrade
     * @return the upgrade status.
     */
    public UpgradeStatus getTopologyUpgradeStatus()
    {
      return mTopologyUpgradeStatus;
    }

    /**
     * Sets the upgrade status of the topology phase of upgrade of master repository upgrade.
     *
     * @param pUpgradeStatus the status of upgrade.
     */
    void setTopologyUpgradeStatus(UpgradeStatus pUpgradeStatus)
    {
      this.mTopologyUpgradeStatus = pUpgradeStatus;
    }

    /**
     * Returns the Exception occured during the topology update of master repository upgrade.
     * @return the exception occured during topology update. Null if no exception occured.
     */
    public Throwable getTopologyUpgradeException()
    {
      return mTopologyUpgradeException;
    }

    /**
     * Sets the Exception occured during the topology update of master repository upgrade.
     * @param pEncounteredException the exception occured during topology update.
     */
    void setTopologyUpgradeException(Throwable pEncounteredException)
    {
      this.mTopologyUpgradeException = pEncounteredException;
    }

    /**
     * Get all interfaces to be upgraded.
     * <br> Key contains a long ID of interface, value contains a String arrays
     * with String[0] a interface name and String[1] belonged folder name. 
     * @return the Map of interfaces to be upgraded for this repository
     */
    public Map<Long, String[]> getAllInterfaceMap()
    {
      return mAllInterfaceMap;
    }

    /**
     * Sets All interfaces to be upgraded
     *
     * @param pMap interfaces to be upgraded
     */
    public void setAllInterfaceMap(Map<Long, String[]> pMap)
    {
      mAllInterfaceMap = pMap;
    }

    /**
     * Get successfuly upgraded interfaces
     * @return the Map of interfaces successfuly upgraded for this (current) repository
     */
    public Map<Long, Long> getSuccessInterfaceMap()
    {
      return mSuccessInterfaceMap;
    }

    /**
     * Sets successfuly upgraded interfaces
     *
     * @param pMap successfuly upgraded interfaces
     */
    public void setSuccessInterfaceMap(Map<Long, Long> pMap)
    {
      mSuccessInterfaceMap = pMap;
    }

    /**
     * Get interfaces upgraded with errors
     * @return the Map of interfaces upgraded with errors for this (current) repository
     */
    public Map<Long, Long> getErrorsInterfaceMap()
    {
      return mErrorsInterfaceMap;
    }

    /**
     * sets interfaces upgraded with errors
     *
     * @param pMap interfaces upgraded with errors
     */
    public void setErrorsInterfaceMap(Map<Long, Long> pMap)
    {
      mErrorsInterfaceMap = pMap;
    }

    /**
     * Get failed upgraded interfaces
     * @return the Map of interfaces failed upgraded for this (current) repository
     */
    public Map<Long, Exception> getFailInterfaceMap()
    {
      return mFailInterfaceMap;
    }

    /**
     * sets failed upgraded interfaces
     *
     * @param pMap failed upgraded interfaces
     */
    public void setFailInterfaceMap(Map<Long, Exception> pMap)
    {
      mFailInterfaceMap = pMap;
    }
  }

  
  /**
  * Master Repository Upgrade Information.
  */
  private UpgradeInfo             mMasterUpgradeInfo;
 
  /**
  * Work Repositories Upgrade Info as a Map.
  * The Key of the Map is a {@link String} representing the name of the work repository.
  * The Map Value is an UpgradeInfo containing information about upgrade of the work repository.
  */
  private Map<String, UpgradeInfo> mWorksUpgradeInfo = new LinkedHashMap<String, UpgradeInfo>();
  private int percentageCompleted;
  private String progressText ;
  private boolean canceled; 
  private boolean complete;
  /**
   * Identifies the work repositories which undergo upgrade.
   * @param pWorkRepositories  names of work repositories which undergo upgrade.
   */
  public void foundWorkrepositoryToProcess(List<String> pWorkRepositories)
  {
    // Clearing first makes each call replace the whole set of known work repositories; only names
    // in this list can later be looked up by the finished callbacks.
    mWorksUpgradeInfo.clear();

    for (String pName : pWorkRepositories)
    {
      // A name given twice keeps a single entry, since the second put replaces the first with a
      // fresh UpgradeInfo at the original insertion position.
      mWorksUpgradeInfo.put(pName, new UpgradeInfo(pName));
    }
  }

  /**
   * Called by ODI Repository Upgrade Utility on completion of master repository upgrade.
   * @param pUpgradeStatus SUCCESS, SUCCESS_WITH_WARNINGS or FAILURE
   * @param pDetailedErrorForFailures the error encountered during the upgrade, if any.
   */
  public void masterRepositoryUpgradeFinished(UpgradeStatus pUpgradeStatus, 
                                              Throwable pDetailedErrorForFailures)
  {
      // masterRepositoryUpgradeStarted must run before this, because mMasterUpgradeInfo is only
      // created there and stays null until then.
      mMasterUpgradeInfo.setUpgradeStatus(pUpgradeStatus);
      mMasterUpgradeInfo.setEncounteredException(pDetailedErrorForFailures);
  }

  /**
   * Called by ODI  upgrade Utility when it starts the upgrade of master repository.
   */
  public void masterRepositoryUpgradeStarted()
  {
    // Starting the master upgrade resets the whole report: master info is replaced and any work
    // repositories registered earlier are dropped.
    mMasterUpgradeInfo = new UpgradeInfo("MASTER");
    // Because of this clear, foundWorkrepositoryToProcess has to be called after
    // masterRepositoryUpgradeStarted, or the work entries are lost.
    mWorksUpgradeInfo.clear();
  }

  /**
   * Called by ODI Repository Upgrade Utility on completion of work repository upgrade.
   * @param pWorkRepositoryName name of work repository whose upgrade is completed.
   * @param pUpgradeStatus SUCCESS, SUCCESS_WITH_WARNINGS or FAILURE
   * @param pDetailedErrorForFailures the error encountered during the upgrade, if any.
   */
  public void workRepositoryUpgradeFinished(String pWorkRepositoryName, 
                                            UpgradeStatus pUpgradeStatus,
                                            Throwable pDetailedErrorForFailures)
  {
    // The name must have been registered through foundWorkrepositoryToProcess; an unknown name
    // makes get return null and this line throws NullPointerException.
    mWorksUpgradeInfo.get(pWorkRepositoryName).setUpgradeStatus(pUpgradeStatus);
    mWorksUpgradeInfo.get(pWorkRepositoryName).setEncounteredException(pDetailedErrorForFailures);
  }

  /**
   * Called by ODI  upgrade Utility when attempting upgrade of original interfaces to mappings.
   * <br> pSuccessMap contains interfaces id which converted successfuly.
   * <br> pFailMap contains interface id  which convert with failed result.
   *
   * @param pAllInterfaceMap    Key contains a long ID of interface, value contains a String arrays
   * with String[0] a interface name and String[1] belonged folder name.
   * @param pWorkRepositoryName Name of work repository whose interface to mapping is done.
   * @param pSuccessMap MAP of the successfully upgraded interfaces.
   * <p/>
   * Key contains a long ID of interface, value contains a mapping ID.
   * @param pFailMap    MAP of the fail upgraded interfaces.
   * <p/>
   * Key contains a long ID of interface, value contains an exception.
   */
  public void workRepositoryInterfaceToMappingFinished(String pWorkRepositoryName, Map<Long, String[]> pAllInterfaceMap, Map<Long, Long> pSuccessMap, Map<Long, Exception> pFailMap)
  {
    // An unregistered name gives a null uinfo here, so the next line throws NullPointerException.
    UpgradeInfo uinfo = mWorksUpgradeInfo.get(pWorkRepositoryName);
    
    // The maps are stored as passed, not copied, so later changes by the caller show up in the
    // report. The errors map is left untouched, so a value set by the five-argument overload stays
    // in place.
    uinfo.setAllInterfaceMap(pAllInterfaceMap);
    uinfo.setSuccessInterfaceMap(pSuccessMap);
    uinfo.setFailInterfaceMap(pFailMap);
  }

  /**
   * Intentionally empty: nothing is recorded when the conversion starts, only when it finishes.
   */
  public void workRepositoryInterfaceToMappingStarted(String pWorkRepositoryName) {
    
  }

  /**
   * Returns the stack trace of the passed Throwable as a String.
   * @param t Throwable
   * @return java.lang.String containing the stack trace result.
   */
  private static String getStackTrace(Throwable t)
  {
    StringWriter s = new StringWriter();
    // Autoflush is on, and flush is also called explicitly, so the StringWriter holds the whole
    // trace before it is read.
    PrintWriter p = new PrintWriter(s, true);
    t.printStackTrace(p);
    p.flush();
    s.flush();
    return s.toString();
  }

  /**
   * helper method for toString to append information related to Interface
   * @param pUpgradeInfo
   * @param pBuffcator
   */
  private void printInterfaceToMapping(UpgradeInfo pUpgradeInfo, StringBuilder pBuffcator)
  {
    Map<Long, String[]> allInterfaceMap = pUpgradeInfo.getAllInterfaceMap();

    // Nothing is printed for a repository without interface data, even when success or fail maps
    // were set.
    if (allInterfaceMap == null)
    {
      return;
    }

    int size = allInterfaceMap.size();
    
    if (size == 0)
    {
      return;
    }
    
    // Each count falls back to 0 when its map was never set, so a missing map reads as zero
    // interfaces rather than failing.
    Map<Long, Long> successInterfaceMap = pUpgradeInfo.getSuccessInterfaceMap();
    int sucsize = 0;
    
    if (successInterfaceMap != null)
    {
      sucsize = successInterfaceMap.size();
    }
    
    Map<Long, Long> errorsInterfaceMap = pUpgradeInfo.getErrorsInterfaceMap();
    int errorsize = 0;
    
    if (errorsInterfaceMap != null)
    {
      errorsize = errorsInterfaceMap.size();
    }
    
    Map<Long, Exception> failInterfaceMap = pUpgradeInfo.getFailInterfaceMap();
    int fsize = 0;
    
    if (failInterfaceMap != null)
    {
      fsize = failInterfaceMap.size();
    }
    
    pBuffcator.append( "  o " + sucsize + " interfaces are upgraded to mappings.\n");
    pBuffcator.append( "  o " + errorsize + " interfaces are converted with errors.\n");
    
    // The failure section appears only when at least one interface failed, and the wording is
    // singular for exactly one.
    if (fsize != 0)
    {
      if (fsize == 1)
      {
        pBuffcator.append( "  o " + fsize + " interface cannot be upgraded to mapping with the " +
                      "following information.\n");
      }
      else
      {
        pBuffcator.append( "  o " + fsize + " interfaces cannot be upgraded to mappings with the " +
                      "following information.\n");
      }
      Set<Long> failInterfaceSet = failInterfaceMap.keySet();
      long count = 0;
      for (Long id : failInterfaceSet)
      {
        count++;
        // A failed id that has no entry in the all-interfaces map still gets a line, with the name
        // printed as "null".
        String[] namepath = allInterfaceMap.get(id);
        String path = null;
        if (namepath != null)
        {
          // The entry is written as folder then name, e.g. {"LOAD_CUST", "SALES"} gives
          // "SALES.LOAD_CUST".
          path = namepath[1] + "." + namepath[0];
        }
        
        pBuffcator.append( "  ooo " + count + ": interface id = " + id + ", name = " + path + "\n");
        Exception ex = failInterfaceMap.get(id);
        // A null exception value leaves only the summary line for that interface, with no stack
        // trace.
        if (ex != null)
        {
          pBuffcator.append( getStackTrace(ex) );
          pBuffcator.append("\n");
        }
      }
      pBuffcator.append( "\n");
    }
  }

  /**
   * Returns a summary of information gathered through callback methods.
   * @return a String Summary of master repository upgrade status,work repository upgrade status and Exceptions.
   */
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append("Master Repository:\n");
    // This throws NullPointerException if masterRepositoryUpgradeStarted was never called. The
    // status prints as "null" before masterRepositoryUpgradeFinished has run.
    builder.append(mMasterUpgradeInfo.getUpgradeStatus()).append("\n");
    Collection<UpgradeInfo> workUpgradeInfos = mWorksUpgradeInfo.values();
    builder.append("Work Repositories:\n");
    // Entries come out in LinkedHashMap order, which is the order the work repository names were
    // registered.
    for (UpgradeInfo upgradeInfo : workUpgradeInfos)
    {
      builder.append(upgradeInfo.mRepositoryName).append("\t").append(upgradeInfo.mUpgradeStatus).append("\n");
      printInterfaceToMapping(upgradeInfo, builder);
    }
    builder.append("Errors details:\n");
    if (mMasterUpgradeInfo.getEncounteredException() != null)
    {
      builder.append("MASTER:\n");
      appendStackTrace(builder, mMasterUpgradeInfo.getEncounteredException());
    }
    // Error details are listed after all statuses, so this is a second pass over the same
    // collection.
    for (UpgradeInfo upgradeInfo : workUpgradeInfos)
    {
      if (upgradeInfo.getEncounteredException() != null)
      {
        builder.append(upgradeInfo.mRepositoryName).append("\n");
        appendStackTrace(builder, upgradeInfo.getEncounteredException());
      }
    }
    return builder.toString();
    
  }
  
  private void appendStackTrace(StringBuilder pBuilder, Throwable pEncounteredException)
  {
    StringWriter writer = new StringWriter();
    pEncounteredException.printStackTrace(new PrintWriter(writer));
    pBuilder.append(writer.getBuffer());
  }
  
  /**
   * Sets the upgrade status of topology update of master repository.
   * @param pUpgradeStatus status of topology update of master repository upgrade.
   * @param pDetailedErrorForFailures any Exception encountered during the topology update of master repository.
   */
  public void topologyUpgradeFinished(UpgradeStatus pUpgradeStatus, Throwable pDetailedErrorForFailures)
  {
    mMasterUpgradeInfo.setTopologyUpgradeStatus(pUpgradeStatus);
    mMasterUpgradeInfo.setTopologyUpgradeException(pDetailedErrorForFailures);
  }

  /**
   * Returns the names of work repositories whose upgrade is performed.
   * @return Set of Strings representing names of work repositories.
   */
  public Set<String> getWorkRepositoryNames()
  {
    // This returns the live key set of the internal map, not a copy; removing from it removes the
    // repository from the report.
    return mWorksUpgradeInfo.keySet();
  }

  /**
   * returns upgrade status for master repository.
   * @return the upgrade status.
   */
  public UpgradeStatus getMasterUpgradeStatus()
  {
    return mMasterUpgradeInfo.getUpgradeStatus();
  }

  /**
   * @return Exception occured during master repository upgrade
   */
  public Throwable getMasterUpgradeException()
  {
    return mMasterUpgradeInfo.getEncounteredException();
  }

  /**
   * Returns the upgrade status of a work repository upgrade.
   * @param pName name of work repository.
   * @return upgrade status of work repository upgrade.
   */
  public UpgradeStatus getWorkUpgradeStatus(String pName)
  {
    // This throws NullPointerException for a name that was never registered, rather than returning
    // null.
    return mWorksUpgradeInfo.get(pName).getUpgradeStatus();
  }

  /**
   * @param pName name of work repository
   * @return the Exception occured during the upgrade of work repository.
   */
  public Throwable getWorkUpgradeException(String pName)
  {
    return mWorksUpgradeInfo.get(pName).getEncounteredException();
  }

  /**
     * Called by ODI  upgrade Utility when upgrade on work repository starts.
     */
    public void workRepositoryUpgradeStarted(String pWorkRepositoryName)
    {
      
    }

    public  void topologyUpgradeStarted()
    {
      
    }

    public int getPercentage()
    {
      return percentageCompleted;
    }

    public void setPercentage(int percentage)
    {
      percentageCompleted = percentage;
    }

    public String getMessage()
    {
      return progressText;
    }

    public void setMessage(String progressText)
    {
      this.progressText = progressText;
    }

    public boolean isCanceled()
    {
      return canceled;
    }

    public void setCanceled(boolean canceled)
    {
      this.canceled = canceled;
    }
  
    /**
     * Only records the flag; nothing else in this class reads it apart from isComplete.
     */
    public void completed(boolean complete)
    {
      this.complete = complete;
    }

    public boolean isComplete()
    {
      return complete;
    }

  public void addDataMigrationErrorCount(int count) {    
  }

  /**
   * No breakdown is computed, so callers receive null.
   */
  public PercentageAllocation calculatePercentageBreakDown(JdbcProperties pMasterDBSchemaJdbcProperties) {    
    return null;
  }

    /**
     * Sets the Map of {interface to Mapping translations}.
     * @param pWorkRepositoryName name of work repository whose interface to mapping is done.
     * @param pAllInterfaceMap contains all interfaces to be upgraded.
     * @param pSuccessMap contains interfaces which converted successfuly
     * @param pFailMap contains interfaces which failed conversion.
     * @param pErrorsMap Map of the error upgraded interfaces.
     *
     * Key contains a long ID of interface, value contains a mapping ID.
     */
  public void workRepositoryInterfaceToMappingFinished(String pWorkRepositoryName, Map<Long, String[]> pAllInterfaceMap, Map<Long, Long> pSuccessMap, Map<Long, Exception> pFailMap, Map<Long, Long> pErrorsMap)
  {
    // This is the same as the four-argument overload, but it also records interfaces converted
    // with errors, so toString reports a non-zero error count.
    UpgradeInfo uinfo = mWorksUpgradeInfo.get(pWorkRepositoryName);
    uinfo.setAllInterfaceMap(pAllInterfaceMap);
    uinfo.setSuccessInterfaceMap(pSuccessMap);
    uinfo.setErrorsInterfaceMap(pErrorsMap);
    uinfo.setFailInterfaceMap(pFailMap);
  }

}
