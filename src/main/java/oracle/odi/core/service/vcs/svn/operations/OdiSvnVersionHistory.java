package oracle.odi.core.service.vcs.svn.operations;

import com.torrorix.dwg.DwgObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.OdiVcsFilterInfo;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsAdapterLocator;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.constants.OdiVcsConstants;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsOperation;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.core.service.vcs.svn.adapter.IOdiSvnAdapter;
import oracle.odi.core.service.vcs.svn.adapter.OdiSvnAdapterException;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnKitAdapter;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnVersionInfo;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnConnectionException;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnOperationException;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnUtils;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.internal.util.OdiLogger;

/**
 * SVN implementation of version-history operation.
 */
public class OdiSvnVersionHistory extends OdiVcsOperation {
    /**
     * Logger for the component.
     */
    OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

    /**
     * Last revision for a file.
     */
    private static final long HEAD_REVISION = -1L;

	private OdiSvnRepositoryInfo repoInfo;

	/**
	 * Cache of branch or tag creation revisions relative to trunk, shared across instances.
	 */
	private static final Map<String, Long> branchCreatFromTrunkVersionMap = new HashMap<>();
    /**
     * Constructor.
     * 
     * @param odiInstance ODI instance.
     * @param repoInfo SVN repository information.
     */
    public OdiSvnVersionHistory(OdiInstance odiInstance, OdiSvnRepositoryInfo repoInfo) {
        super(odiInstance);
        this.repoInfo =repoInfo;
    }
    
    /**
     * Updates the version information & its corresponding entry in repository
     * if checked-in but not updated.
     * 
     * @param versionInfo
     *            version information of the object.
     * @throws OdiSvnOperationException
     */
    private void updateVersionInfoIfNotUpdated(OdiVcsVersionInfo versionInfo)
          throws OdiSvnOperationException {
        
       if (versionInfo == null) {
          logger.error(Messages.ODI_VCS_VERSION_OPERATION_FAILED_NOT_FIRST_VERSION,
                (String) null);
          throw new OdiSvnOperationException(
                Messages.ODI_VCS_VERSION_OPERATION_FAILED_NOT_FIRST_VERSION,
                (String) null);
       }
       
       try {
			// Version information counts as not updated when the identifier is "NO_VERSION" or the
			// date holds the no-value placeholder. Only then is it filled from SVN and saved.
			if (versionInfo.getVersionIdentifier().equals("NO_VERSION") || 
			      versionInfo.getVersionDate().equals(OdiVcsConstants.VCS_VERSIONED_DATE_NO_VALUE))
			{
			   OdiSvnVersionHistory versionHistory = new OdiSvnVersionHistory(getOdiInstance(),repoInfo); 
			   
			    //Sync up the paths if not synced yet
			    if (versionInfo.isMoveSyncRequired()){  
			       versionInfo.setObjOriginalPath(versionInfo.getObjCurrentPath());
			       versionInfo.setInstanceOriginalName(versionInfo.getInstanceCurrentName());
			       versionInfo.setMoveSyncRequired("0");
			    }
			       
				OdiSvnVersionInfo svnVersionInfo = versionHistory.getLatestVersionInfo(versionInfo.getObjCurrentPath());
				versionInfo.setVersionDate(svnVersionInfo.getDate());
				versionInfo.setVersionIdentifier(String.valueOf(svnVersionInfo.getRevision()));
				// Persists the refreshed version information back to the repository.
				updateVersionInformation(Collections.singletonList(versionInfo));
			}
		} catch (Exception e) {
			throw new OdiSvnOperationException(e);
		}
    }

    /**
     * Returns the history for an ODI object applying the filters.
     * 
     * @param entity
     *            ODI Entity.
     * @param filterInfo
     *            Filter information to be applied.
     * 
     * @return Version history collection of Odi object.
     * @throws OdiSvnOperationException
     *             When any error occurs.
     */
    public Collection<OdiSvnVersionInfo> getVersionHistory(IOdiEntity entity, OdiVcsFilterInfo filterInfo)
        throws OdiSvnOperationException {
        
        logger.debug("getVersionHistory(entity: " + entity.getName() + ") invoked with "+
                filterInfo.toString());

        //Check for configuration is correct or not.
      try {
        checkOdiRepositoryConfiguration();
      } catch (OdiVcsOperationException e) {
        throw new OdiSvnOperationException(e);
      }
        
        String entityFilePath = null;
        OdiVcsVersionInfo versionInfo = getVersionInformation(entity);
        
        updateVersionInfoIfNotUpdated(versionInfo);
        // While a move sync is still pending, history lives under the original path.
        if(versionInfo.isMoveSyncRequired()){
           entityFilePath = versionInfo.getObjOriginalPath(); 
        }else{
           entityFilePath = versionInfo.getObjCurrentPath();
        }
        return applyAllFilters(entityFilePath, filterInfo);
    }

    /**
     * Returns the complete version history for the given IOdiEntity.
     * 
     * @param odiEntity
     *          The ODI object to get the history for.
     * 
     * @return The SVN history collection of the object, from the first
     *         revision up to the head revision.
     *          
     * @throws OdiSvnOperationException
     *          Thrown when any error occurs.
     */  
    public Collection<OdiSvnVersionInfo> getVersionHistory(IOdiEntity odiEntity)
        throws OdiSvnOperationException {

      try {
        checkOdiRepositoryConfiguration();
      } catch (OdiVcsOperationException e) {
        throw new OdiSvnOperationException(e);
      }

      OdiVcsVersionInfo versionInfo = getVersionInformation(odiEntity);
        
      updateVersionInfoIfNotUpdated(versionInfo);
     
      String entityFilePath = null;

      if(versionInfo.isMoveSyncRequired()){
         entityFilePath = versionInfo.getObjOriginalPath();
      }else{
         entityFilePath = versionInfo.getObjCurrentPath();
      }

      // Full history from revision 1 through head.
      return getVersionHistoryForFile(entityFilePath, 1, HEAD_REVISION);
    }
    /**
     * Returns the history for an ODI object applying the filters.
     * 
     * @param object
     *            Repository Object.
     * @param filterInfo
     *            Filter information to be applied.
     * 
     * @return Version history collection of Odi object.
     * @throws OdiSvnOperationException
     *             When any error occurs.
     */
    public Collection<OdiSvnVersionInfo> getVersionHistory(DwgObject object, OdiVcsFilterInfo filterInfo)
        throws OdiSvnOperationException {
        
        logger.debug("getVersionHistory(entity: " + object.getObjectInstanceName() + ") invoked with "+
                filterInfo.toString());
        //Check for configuration is correct or not.
        try {
          checkOdiRepositoryConfiguration();
        } catch (OdiVcsOperationException e) {
          throw new OdiSvnOperationException(e);
        }
        
        String objectFilePath = null;
        OdiVcsVersionInfo versionInfo = getVersionInformation(object);
        
        updateVersionInfoIfNotUpdated(versionInfo);
        if(versionInfo.isMoveSyncRequired()){
          objectFilePath = versionInfo.getObjOriginalPath(); 
        }else{
          objectFilePath = versionInfo.getObjCurrentPath();
        }
        return applyAllFilters(objectFilePath, filterInfo);
    }
    
    /**
     * Returns the complete version history for the given DwgObject.
     * 
     * @param dwgObject
     *          The DwgObject to get the history for.
     * 
     * @return The SVN history collection of the object, from the first
     *         revision up to the head revision.
     *          
     * @throws OdiSvnOperationException
     *          Thrown when any error occurs.
     */    
    public Collection<OdiSvnVersionInfo> getVersionHistory(DwgObject dwgObject)
        throws OdiSvnOperationException {

      try {
        checkOdiRepositoryConfiguration();
      } catch (OdiVcsOperationException e) {
        throw new OdiSvnOperationException(e);
      }
      String objectFilePath = null;
      OdiVcsVersionInfo versionInfo = getVersionInformation(dwgObject);
      
      updateVersionInfoIfNotUpdated(versionInfo);
      if(versionInfo.isMoveSyncRequired()){
        objectFilePath = versionInfo.getObjOriginalPath(); 
       }else{
        objectFilePath = versionInfo.getObjCurrentPath();
      }
     
      return getVersionHistoryForFile(objectFilePath, 1, HEAD_REVISION);
    }

    
    /**
     * Returns the whole repository history after applying the input filtering
     * criteria.
     * The filtering will happen according to the details provided by @link{OdiVcsFilterInfo} and root location
     * will be from root of the local repository.
     * @param filterInfo ODI-VCS filter information.
     * 
     * @return Odi version history within the repository 
     * 
     * @throws OdiSvnOperationException Thrown when any error occurs.
     * 
     * @deprecated Use getVersionHistory instead to get history of a particular Odi Object.
     */
    @Deprecated
    public Collection<OdiSvnVersionInfo> getVersionHistory(OdiVcsFilterInfo filterInfo)
        throws OdiSvnOperationException {
        //Check for configuration is correct or not.
        try {
          checkOdiRepositoryConfiguration();
        } catch (OdiVcsOperationException e) {
          throw new OdiSvnOperationException(e);
        }
        
        OdiVcsRepositoryConfiguration repoConfig = new OdiVcsRepositoryConfiguration(getOdiInstance());
        
        OdiSvnUtils.getPathPrefix(repoConfig);
        Collection<OdiSvnVersionInfo> allVersionInfos = new ArrayList<OdiSvnVersionInfo> ();
        
        Collection<OdiSvnVersionInfo> filteredVersionInfos = new ArrayList<OdiSvnVersionInfo> ();
        
        Iterator<OdiSvnVersionInfo> versionInfos = allVersionInfos.iterator();
        while(versionInfos.hasNext()) {
            filteredVersionInfos.addAll(applyAllFilters(versionInfos.next().getPath(), filterInfo));
        }
        
        return filteredVersionInfos;
    }

    private Collection<OdiSvnVersionInfo> applyAllFilters(String filePath, OdiVcsFilterInfo filterInfo) 
        throws OdiSvnOperationException {
        return applyAllFilters(filePath, filterInfo,null);
    }
    
    /**
     * Applies the active filters in a fixed order. When history is null, the revision filter
     * fetches only its range from SVN, and the other filters fetch the full history first. With a
     * null filterInfo the history is returned unchanged, which may be null.
     */
    private Collection<OdiSvnVersionInfo> applyAllFilters(String filePath, OdiVcsFilterInfo filterInfo,Collection<OdiSvnVersionInfo> history) 
            throws OdiSvnOperationException {
        if(filterInfo ==null){
            return history;
        }
        boolean isRevisionFilterOn = filterInfo.getStartRevision() != null || filterInfo.getEndRevision() != null;
        boolean isDateFilterOn = filterInfo.getStartDate() != null || filterInfo.getEndDate() != null;
        boolean isMsgFilterOn = filterInfo.getCommitMessage() != null && filterInfo.getCommitMessage().length() != 0;
        boolean isFilePathFilterOn = filterInfo.getPath() != null && filterInfo.getPath().length()!= 0;
        boolean isActionFilterOn = filterInfo.getAction() != null;
        // The VCS path filter is on when any branch or label list is set, even an empty one, or
        // when trunk is included.
        boolean isVcsPathFilterOn = filterInfo.getBranches() != null || filterInfo.getLabels() != null || filterInfo.isTrunkIncluded();
        boolean isNameFilterOn = filterInfo.getObjectName() != null && filterInfo.getObjectName().length() != 0;

        if(isRevisionFilterOn) {
            long startRev = 0;
            if (filterInfo.getStartRevision() != null) {
                // HEAD_REVISION (-1) is mapped to Long.MAX_VALUE so plain numeric comparisons
                // treat it as the newest revision. A missing start means 0 and a missing end means
                // Long.MAX_VALUE.
                startRev = (filterInfo.getStartRevision() == HEAD_REVISION)
                        ? Long.MAX_VALUE : filterInfo.getStartRevision();
            }
            long endRev = Long.MAX_VALUE;
            if (filterInfo.getEndRevision() != null) {
                endRev = (filterInfo.getEndRevision() == HEAD_REVISION)
                        ? Long.MAX_VALUE : filterInfo.getEndRevision();
            }
            if(history == null){
                history = applyRevisionFilter(filePath, startRev, endRev);
            }else{
                history = applyRevisionFilter(history,filePath, startRev, endRev);
            }
        }
        if(isDateFilterOn) {
            history = applyDateFilter(history,filePath, filterInfo.getStartDate(), filterInfo.getEndDate());
        }
        if(isMsgFilterOn) {
            history = applyCommitMessageFilter(history,filePath, filterInfo.getCommitMessage(),filterInfo.isExactMatch());
        }
        if(isFilePathFilterOn) {
            history = applyPathFilter(history,filePath, filterInfo.getPath(),filterInfo.isExactMatch());
        }
        if(isActionFilterOn) {
            history = applyActionFilter(history,filePath, filterInfo.getAction());
        }
        if(isVcsPathFilterOn) {
            history = applyVcsPathFilter(history,filePath, filterInfo);
        }
        // Guarantees a history before the name filter, even when no other filter is on.
        if (history == null) {
            history = getVersionHistoryForFile(filePath, 1, HEAD_REVISION);
        }
        if(isNameFilterOn) {
          history = applyObjectNameFilter(history,filePath,filterInfo.getObjectName(),filterInfo.isExactMatch());
        }
        return history;
    }

    /**
     * Applies the start & end revision filter. 
     * The revisions starting from startRevision (argument) & upto endRevision (argument) 
     * are returned as the results.
     * 
     * @param filePath
     * 
     * @param startRevision
     *            First revision to be searched.
     * @param endRevision
     *            Last revision to be searched.
     * @return
     * @throws OdiSvnOperationException
     */
    private Collection<OdiSvnVersionInfo> applyRevisionFilter(String filePath, long startRevision, long endRevision)
        throws OdiSvnOperationException {
        logger.debug("applyRevisionFilter(file: " + filePath + ") invoked with start revision [" + startRevision +
                "] & end revision [" + endRevision + "].");
        // Start after end is rejected only when end is an explicit revision. After the mapping in
        // applyAllFilters, end is never -1 here.
        if( startRevision  > endRevision && endRevision > HEAD_REVISION) {
            throw new OdiSvnOperationException(
                oracle.odi.core.service.vcs.svn.resources.Messages.SVN_HISTORY_PARAMETERS_ERR, filePath);
        }
        
        return getVersionHistoryForFile(filePath, startRevision, endRevision);
    }

    /**
     * Applies the start & end revision filter on the provided history. 
     * The revisions starting from startRevision (argument) & upto endRevision (argument) 
     * are returned as the results.
     * 
     * @param history
     * @param filePath
     * 
     * @param startRevision
     *            First revision to be kept.
     * @param endRevision
     *            Last revision to be kept.
     * @return
     * @throws OdiSvnOperationException
     */
    private Collection<OdiSvnVersionInfo> applyRevisionFilter(Collection<OdiSvnVersionInfo> history, String filePath, long startRevision, long endRevision)
        throws OdiSvnOperationException {
        logger.debug("applyRevisionFilter(file: " + filePath + ") invoked with start revision [" + startRevision +
                "] & end revision [" + endRevision + "].");
        if( startRevision  > endRevision && endRevision > HEAD_REVISION) {
            throw new OdiSvnOperationException(
                oracle.odi.core.service.vcs.svn.resources.Messages.SVN_HISTORY_PARAMETERS_ERR, filePath);
        }
        
        Iterator<OdiSvnVersionInfo> it = history.iterator();
        List<OdiSvnVersionInfo> list = new ArrayList<OdiSvnVersionInfo>();
        while(it.hasNext()) {
            OdiSvnVersionInfo svnVerInfo = it.next();
            long revision = svnVerInfo.getRevision();
            // Both bounds are inclusive.
            if(revision >= startRevision && revision <= endRevision) {
                list.add(svnVerInfo); 
            }
        }
        
        return list;
    }

    
    /**
     * Applies the date range <b>filter</b> on the input history collection.
     * Returns the elements satisfying this filter. 
     * This range can be of any size starting from one day to one year to &
     * above (many years).
     * 
     * @param history
     * @param targetFile
     * 
     * @param startDate
     *            filtering criterion.
     * @param endDate
     *            filtering criterion.
     * @return
     * @throws OdiSvnOperationException
     */
    private Collection<OdiSvnVersionInfo> applyDateFilter(Collection<OdiSvnVersionInfo> history, String targetFile, Date startDate, Date endDate) 
        throws OdiSvnOperationException {
        logger.debug("applyDateFilter(file: " + targetFile + ") invoked with start date ["+
                startDate + "] & end date [" + endDate + "].");
        // The date filter is turned on by either date; a missing bound leaves that side open.
        if((startDate == null && endDate == null) || (startDate != null && endDate != null && startDate.after(endDate)) ) {
            throw new OdiSvnOperationException(
                    oracle.odi.core.service.vcs.svn.resources.Messages.SVN_HISTORY_PARAMETERS_ERR, targetFile);
        }
        if (history == null) {
            history = getVersionHistoryForFile(targetFile, 1, HEAD_REVISION);
            if(history.size() == 0) {
                return history;
            }
        }
        Collection<OdiSvnVersionInfo> historyBetween = new ArrayList<OdiSvnVersionInfo>();
        Iterator<OdiSvnVersionInfo> iterator = history.iterator();
        while (iterator.hasNext()) {
            OdiSvnVersionInfo vInfo = iterator.next();
            Date date = vInfo.getDate();
            // Inclusive at both ends: a commit exactly at the start or end date is kept.
            if((startDate == null || !date.before(startDate)) && (endDate == null || !date.after(endDate))) {
                historyBetween.add(vInfo);
            }
        }
        logger.debug("applyDateFilter(date-filter) returning with elements: " + 
                historyBetween.size());
        return historyBetween;
    }

    
    /**
     * Applies <b>file path</b> filtering criterion on list of elements in history collection.
     * Searches for the elements whose ODI path matches the input pattern.
     * 
     * @param history
     * @param targetFile
     *  
     * @param path
     *            the pattern to be searched.
     * @return
     * @throws OdiSvnOperationException
     */
    private Collection<OdiSvnVersionInfo> applyPathFilter(Collection<OdiSvnVersionInfo> history, String targetFile,  String path, boolean exactMatch) 
        throws OdiSvnOperationException {
        if(path == null) {
            throw new OdiSvnOperationException(
                    oracle.odi.core.service.vcs.svn.resources.Messages.SVN_HISTORY_PARAMETERS_ERR, targetFile);
        }
        logger.debug("applyPathFilter(file: " + targetFile + ") invoked with path ('"+ path + "') filter.");
        if (history == null) {
            history = getVersionHistoryForFile(targetFile, 1, HEAD_REVISION);
            if(history.size() == 0) {
                return history;
            }
        }
        Collection<OdiSvnVersionInfo> historyWithPath = new ArrayList<OdiSvnVersionInfo>();
        Iterator<OdiSvnVersionInfo> iterator = history.iterator();
        // find() accepts a match anywhere in the ODI path. How strict exactMatch is depends on the
        // pattern OdiVcsUtils builds.
        Pattern pattern = OdiVcsUtils.getPatternForRegex(path, exactMatch);
        while (iterator.hasNext()) {
            OdiSvnVersionInfo vInfo = iterator.next();
            String completePath = vInfo.getOdiPath();
            Matcher m = pattern.matcher(completePath);
            if(m.find()) {
                historyWithPath.add(vInfo);
            }
        }
        logger.debug("applyPathFilter(path-filter) returning with elements: " + 
                historyWithPath.size());
        return historyWithPath;
    }
    
    
    /**
     * Applies <b>type</b> filtering criterion on list of elements in history collection.
     * Keeps the elements whose action type equals the input value, ignoring case.
     * 
     * @param history
     * @param targetFile
     * 
     * @param type
     *            action performed in the SVN Repository.
     * @return 
     * @throws OdiSvnOperationException
     */
    private Collection<OdiSvnVersionInfo> applyActionFilter(Collection<OdiSvnVersionInfo> history, String targetFile, String type) 
        throws OdiSvnOperationException {
        if(type == null) {
            throw new OdiSvnOperationException(
                    oracle.odi.core.service.vcs.svn.resources.Messages.SVN_HISTORY_PARAMETERS_ERR, targetFile);
        }
        logger.debug("applyTypeFilter(file: " + targetFile + ") invoked with path ('"+ type + "') filter.");
        if (history == null) {
            history = getVersionHistoryForFile(targetFile, 1, HEAD_REVISION);
            if(history.size() == 0) {
                return history;
            }
        }
        Collection<OdiSvnVersionInfo> historyWithType = new ArrayList<OdiSvnVersionInfo>();
        Iterator<OdiSvnVersionInfo> iterator = history.iterator();
        while (iterator.hasNext()) {
            OdiSvnVersionInfo vInfo = iterator.next();
            String returnedType = vInfo.getTypeAsString();
            // The action comparison ignores case.
            if(returnedType.equalsIgnoreCase(type)) {
                historyWithType.add(vInfo);
            }
        }
        logger.debug("applyTypeFilter(type-filter) returning with elements: " + 
                historyWithType.size());
        return historyWithType;
    }
    
    /**
     * Applies <b>commit message</b> criterion on history
     * Searches for the elements whose commit-message matches the input pattern.
     * 
     * @param history
     * @param targetFile
     * @param searchMsg 
     * @param exactMatch 
     * @return
     * @throws OdiSvnOperationException
     */
    private Collection<OdiSvnVersionInfo> applyCommitMessageFilter(Collection<OdiSvnVersionInfo> history, String targetFile,  String searchMsg, boolean exactMatch) 
        throws OdiSvnOperationException {
        if(searchMsg == null) {
            throw new OdiSvnOperationException(
                    oracle.odi.core.service.vcs.svn.resources.Messages.SVN_HISTORY_PARAMETERS_ERR, targetFile);
        }
        logger.debug("applyCommitMessageFilter(file: " + targetFile + ") invoked with commit-message ('"+ searchMsg + "') filter.");
        if (history == null) {
            history = getVersionHistoryForFile(targetFile, 1, HEAD_REVISION);
            if(history.size() == 0) {
                return history;
            }
        }
        Collection<OdiSvnVersionInfo> historyWithMsg = new ArrayList<OdiSvnVersionInfo>();
        Iterator<OdiSvnVersionInfo> iterator = history.iterator();
        Pattern pattern=OdiVcsUtils.getPatternForRegex(searchMsg, exactMatch);
    
        while (iterator.hasNext()) {
            OdiSvnVersionInfo vInfo = iterator.next();
            String commitMsg = vInfo.getMessage();
            // The message must be non-null for the matcher.
            Matcher m = pattern.matcher(commitMsg);
            if(m.find()) {
                historyWithMsg.add(vInfo);
            }
        }
        logger.debug("applyCommitMessageFilter(commit-message-filter) returning with elements: " +
                historyWithMsg.size());
        return historyWithMsg;
    }
    
    private Collection<OdiSvnVersionInfo> applyVcsPathFilter(Collection<OdiSvnVersionInfo> history, String targetFile, OdiVcsFilterInfo filterInfo)
            throws OdiSvnOperationException {
        logger.debug("applyVcsPathFilter(file: " + targetFile + ") invoked ...");

        if (history == null) {
            history = getVersionHistoryForFile(targetFile, 1, HEAD_REVISION);
            if (history.size() == 0) {
                return history;
            }
        }
        OdiVcsRepositoryConfiguration repoConfig = new OdiVcsRepositoryConfiguration(getOdiInstance());
        String vcsRepo = repoConfig.getConfiguredRepositoryName();
        String vcsProj = repoConfig.getConfiguredProjectName();
        List<String> vcsPaths = new ArrayList<String>();

        // Branch prefixes and tag prefixes are built the same way, differing only by the isTag
        // flag.
        populateVcsPaths(vcsRepo, vcsProj, filterInfo.getBranches(), vcsPaths, false);
        populateVcsPaths(vcsRepo, vcsProj, filterInfo.getLabels(), vcsPaths, true);
        if (filterInfo.isTrunkIncluded()) {
            vcsPaths.add(OdiSvnUtils.getPathPrefixForTrunk(vcsRepo, vcsProj));
        }
        Collection<OdiSvnVersionInfo> historyFiltered = new ArrayList<OdiSvnVersionInfo>();
        Iterator<OdiSvnVersionInfo> iterator = history.iterator();
        while (iterator.hasNext()) {
            OdiSvnVersionInfo vInfo = iterator.next();
            // A version is added once for every configured path its prefix contains, so
            // overlapping paths can add the same version more than once.
            String prefix = OdiSvnUtils.getPathPrefixFromOdiObjectPath(vInfo.getPath());
            for (String vcsPath : vcsPaths) {
                if (prefix.contains(vcsPath)) {
                    historyFiltered.add(vInfo);
                }
            }
        }
        return historyFiltered;
    }

    private void populateVcsPaths(String vcsRepo, String vcsProj, List<String> paths, List<String> vcsPaths,
            boolean isTag) {
        if (paths == null) {
            return;
        }
        Iterator<String> it = paths.iterator();
        while (it.hasNext()) {
            vcsPaths.add(OdiSvnUtils.getPathPrefix(vcsRepo, vcsProj, it.next(), isTag));
        }
    }

    
    /**
     * Fetches SVN history for a particular file with the provided revisions.
     * 
     * @param filePath
     * 
     * @param firstRV
     * @param lastRV
     * @return
     * @throws OdiSvnOperationException
     */
    private Collection<OdiSvnVersionInfo> getVersionHistoryForFile(String filePath, long firstRV, long lastRV) 
        throws OdiSvnOperationException {
        
        Collection<OdiSvnVersionInfo> history = new ArrayList<OdiSvnVersionInfo>();
        try {
            OdiVcsAdapterLocator adapterLocator = OdiVcsAdapterLocator.getInstance();
            IOdiSvnAdapter adapter = 
                (IOdiSvnAdapter) adapterLocator.getAdapter(OdiVcsAdapterLocator.ADAPTER_TYPE_SVN_SVNKIT);

            // Asks the SVNKit adapter for revisions firstRV through lastRV. -1 as lastRV means
            // head.
            history = adapter.getVersionHistory(this.repoInfo, filePath, 0, firstRV, lastRV);
            logger.debug("getVersionHistoryForFile(file: " + filePath + ") returning " +
                    "with elements (unfiltered): " +history.size());
            return history;
        } catch (Exception e) {
            logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.SVN_VERSION_HISTORY_ERR_COMMON);
            throw new OdiSvnOperationException(e, oracle.odi.core.service.vcs.svn.resources.Messages.SVN_VERSION_HISTORY_ERR_COMMON);
        }
    }

    /**
	 * Gets the last committed revision of the ODI Object.
	 * @param dwgObject
	 *            Odi Object.
	 * @return Revision no. of last commit of entry.
	 * @throws OdiSvnOperationException.
	 */
    public long getLatestRevision(DwgObject dwgObject) 
        throws OdiSvnOperationException {
        OdiVcsVersionInfo verInfo = OdiVcsUtils.getVersionInformation(dwgObject);
        return getLatestRevision(verInfo.getObjOriginalPath());
    }
	
    /**
	 * Gets the last committed revision of the ODI Object.
	 * @param odiEntity
	 *            Odi
	 * @return Revision no. of last commit of entry.
	 * @throws OdiSvnOperationException
	 */
	public long getLatestRevision(IOdiEntity odiEntity) 
	    throws OdiSvnOperationException {
        OdiVcsVersionInfo verInfo = OdiVcsUtils.getVersionInformation(odiEntity, getOdiInstance());
        return getLatestRevision(verInfo.getObjOriginalPath());
	}   

    /**
     * Gets the latest version info from the history of the given path.
     * The path is the actual repository location of the object.
     * @param filePath  Repository location of the object.
     * @return Latest version info availabe.
     * @throws OdiSvnOperationException
     */
	public OdiSvnVersionInfo getLatestVersionInfo(String filePath) throws OdiSvnOperationException {
		// If the path does not exist at its last revision, for example after deletion, the history
		// is read up to head instead. The last element is taken as the newest entry.
		long lastRevision = getLatestRevision(filePath);
		long endRevision = lastRevision;
		try {
			if (!OdiSvnUtils.getSvnAdapter().isExists(this.repoInfo,filePath,
					endRevision)) {
				endRevision = -1;
			}
			Collection<OdiSvnVersionInfo> versionInfo = getVersionHistoryForFile(
					filePath, lastRevision, endRevision);
			return new ArrayList<OdiSvnVersionInfo>(
					versionInfo).get(versionInfo.size() - 1);
		} catch (OdiSvnAdapterException e) {
			throw new OdiSvnOperationException(e);
		}
	}
		/**
	 * Gets the last committed revision of the ODI Object.
	 * @param filePath
	 *            Odi Object path.
	 * @return Revision no. of last commit of entry.
	 */
	private long getLatestRevision(String filePath) 
	    throws OdiSvnOperationException {
	    try {
	    	logger.debug("getLatestRevision(file: " + filePath + ") invoked ..."); 
			OdiVcsAdapterLocator adapterLocator = OdiVcsAdapterLocator
					.getInstance();
			IOdiSvnAdapter adapter = (IOdiSvnAdapter) adapterLocator
					.getAdapter(OdiVcsAdapterLocator.ADAPTER_TYPE_SVN_SVNKIT);
			long latestRev = adapter.getLastRevision(this.repoInfo,filePath);

			logger
					.debug("getLatestRevision(file: " + filePath
							+ ") invoked ... Returning: " + latestRev);
			return latestRev;
	    } catch (Exception e) {
	    	logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.SVN_VERSION_HISTORY_ERR_COMMON);
	    	throw new OdiSvnOperationException(e, oracle.odi.core.service.vcs.svn.resources.Messages.SVN_VERSION_HISTORY_ERR_COMMON);
	    }
	}

	/**
	 * Returns all the version-infos of deleted odi objects under current odi repository. The repository configuration
	 * should be done prior to calling this method.
	 * 
	 * @return all the version-infos of deleted odi objects.
	 * @throws OdiSvnOperationException
	 *             When any error occurs.
	 */

	public Collection<OdiSvnVersionInfo> getAllDeletedVersions()
			throws OdiSvnOperationException{
		try {
			String branchPath = OdiSvnUtils
					.getPathPrefix(new OdiVcsRepositoryConfiguration(
							getOdiInstance()));
			OdiVcsAdapterLocator adapterLocator = OdiVcsAdapterLocator.getInstance();
			IOdiSvnAdapter adapter = (IOdiSvnAdapter) adapterLocator.getAdapter(OdiVcsAdapterLocator.ADAPTER_TYPE_SVN_SVNKIT);
			return adapter.getDeletedEntriesVersionInfo(this.repoInfo,branchPath, null, null, null, null, null, null, null,false,true);
		} catch (Exception e) {
			logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.SVN_VERSION_HISTORY_ERR_COMMON);
			throw new OdiSvnOperationException(e, oracle.odi.core.service.vcs.svn.resources.Messages.SVN_VERSION_HISTORY_ERR_COMMON);
		}
	}

	
	/**
     * Returns all the version-infos of deleted odi objects under current repository. The repository configuration
     * should be done prior to calling this method.
     * @param filterInfo ODI-VCS filter information.
     * @return all the version-infos of deleted odi objects.
     * @throws OdiSvnOperationException
     *             When any error occurs.
     */
	
	public Collection<OdiSvnVersionInfo> getAllDeletedVersions(OdiVcsFilterInfo filterInfo)
			   throws OdiSvnOperationException{
	    
	    //validate filters
	    validateFilters(filterInfo);
	    try {
            String branchPath = OdiSvnUtils.getPathPrefix(new OdiVcsRepositoryConfiguration(getOdiInstance()));
            // Without a work repository, deleted entries are searched under the "Master
            // Repository" folder of the branch.
            branchPath = getOdiInstance().getWorkRepository() == null ?  branchPath +"/"+ "Master Repository" : branchPath;
            OdiVcsAdapterLocator adapterLocator = OdiVcsAdapterLocator.getInstance();
            IOdiSvnAdapter adapter = (IOdiSvnAdapter) adapterLocator.getAdapter(OdiVcsAdapterLocator.ADAPTER_TYPE_SVN_SVNKIT);
            return adapter.getDeletedEntriesVersionInfo(
                    this.repoInfo,branchPath, filterInfo.getPath(), filterInfo.getCommitMessage(),
                    filterInfo.getObjectName(),filterInfo.getStartRevision(), filterInfo.getEndRevision(),
                    filterInfo.getStartDate(), filterInfo.getEndDate(),filterInfo.isExactMatch(),filterInfo.isRetrieveAll());
        } catch (Exception e) {
            logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.SVN_VERSION_HISTORY_ERR_COMMON);
            throw new OdiSvnOperationException(e, oracle.odi.core.service.vcs.svn.resources.Messages.SVN_VERSION_HISTORY_ERR_COMMON);
        }
    
    }
	/**
	 * Returns the version tree for an ODI object applying the filters.
	 * 
	 * @param dwgObject Repository Object.
	 * @param filterInfo
	 * @throws OdiSvnOperationException
	 * @return Version tree Map of the odi object.
     */
	public Map<Long, OdiSvnVersionInfo> getVersionTree(DwgObject dwgObject, OdiVcsFilterInfo filterInfo)
			throws OdiSvnOperationException {

        //Check for configuration is correct or not and do permission check
        OdiVcsRepositoryConfiguration scmRepoConfig;
        try {
            checkOdiRepositoryConfiguration();
            scmRepoConfig = checkIfOdiConfiguredWithVcs();
            
            //do permission check whether versionTree is allowed or not
            if (!checkPermission(dwgObject, "vcsVersionTree")) {
                logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.SVN_VERSION_TREE_ERR_USER_LACKS_PERMISSION, dwgObject.getObjectInstanceName());
                throw new OdiSvnOperationException(oracle.odi.core.service.vcs.svn.resources.Messages.SVN_VERSION_TREE_ERR_USER_LACKS_PERMISSION, dwgObject.getObjectInstanceName()); 
            }
        } catch (OdiVcsOperationException ex) {
            throw new OdiSvnOperationException(ex);
        }
         
        //get change set
        Map<Long, OdiSvnVersionInfo> treeData = null;
        // NONE returns an empty tree, and no adapter call is made.
        HistoryComputationType computationType = getComputationType(scmRepoConfig,filterInfo);
        logger.debug("getVersionTree() : Computation Type: "+ computationType);
        if(computationType == HistoryComputationType.NONE){
            return new TreeMap<Long, OdiSvnVersionInfo>();
        }else if(computationType == HistoryComputationType.HISTORY){
            // HISTORY entries are keyed by revision. The TreeMap keeps them in ascending order and
            // keeps one entry per revision.
            Collection<OdiSvnVersionInfo> history = getVersionHistory(dwgObject,filterInfo);
            Iterator<OdiSvnVersionInfo> i = history.iterator();
            treeData = new TreeMap<Long, OdiSvnVersionInfo>();
            while(i.hasNext()) {
                OdiSvnVersionInfo  verInfo = i.next();
                treeData.put(verInfo.getRevision(), verInfo);
            }
            return treeData;
        }
		
        OdiVcsVersionInfo verInfo = OdiVcsUtils.getVersionInformation(dwgObject);
		try {
            updateVersionInfoIfNotUpdated(verInfo);
            IOdiSvnAdapter  svnAdapter = OdiSvnUtils.getSvnAdapter();
            // The tree is computed from the original path at the stored version, so the version
            // information is refreshed first.
            treeData = svnAdapter.getVersionTree(this.repoInfo,verInfo.getObjOriginalPath(),
                    Long.parseLong(verInfo.getVersionIdentifier()),scmRepoConfig.getConfiguredProjectName());
        } catch (OdiSvnAdapterException e) {
            throw new OdiSvnOperationException(e);
        }
        //apply all filters on the change set.
        Collection<OdiSvnVersionInfo> history = new ArrayList<OdiSvnVersionInfo>();
        history.addAll(treeData.values());
        // Filters are applied with the current path. The map is then rebuilt from the filtered
        // entries so it again holds one entry per revision.
        history = applyAllFilters(verInfo.getObjCurrentPath(),filterInfo,history);
        treeData.clear();
        Iterator<OdiSvnVersionInfo> it= history.iterator();
        while (it.hasNext()) {
            OdiSvnVersionInfo svnVerInfo = it.next();
            treeData.put(svnVerInfo.getRevision(), svnVerInfo);
        }
		return treeData;
	}
	
	/**
	 * How getVersionTree obtains its data for a given filter.
	 */
	enum HistoryComputationType{
        /** No history to be computed */
	    NONE,
	    /** History from get version history */
	    HISTORY,
	    /** History from version tree */
	    TREE;
	}
	/**
	 * Decides how the history has to be computed for the given filters.
	 * @param scmRepoConfig configured VCS repository.
	 * @param filterInfo filter information.
	 */
	private HistoryComputationType getComputationType(OdiVcsRepositoryConfiguration scmRepoConfig, OdiVcsFilterInfo filterInfo) {
	    
        // Chooses how a version tree is built. A null filter, any label, or a branch other than
        // the configured one needs the full tree. The configured branch alone, or trunk alone
        // while on trunk, uses the plain object history. Anything else yields NONE.
        if(filterInfo == null){
	        return HistoryComputationType.TREE;
	    }
	    List<String> labels = filterInfo.getLabels();
	    if(labels != null && labels.size()>0){
	        return HistoryComputationType.TREE;
	    }
	    String configuredBranch = scmRepoConfig.getConfiguredBranchName();
	    List<String> branches = filterInfo.getBranches();
	    // On trunk, any branch filter needs the tree. Including trunk with no branches uses plain
	    // history. Neither of these gives NONE.
	    if("trunk".equals(configuredBranch)){
	        if(branches!=null && branches.size()>0){ 
	            return  HistoryComputationType.TREE;
	        }
	        //combination of trunk.
            if(filterInfo.isTrunkIncluded()){
                return HistoryComputationType.HISTORY;
	        }
	    }else{
	        //trunk + any other branch
	        if(filterInfo.isTrunkIncluded() || (branches != null && branches.size()>1)){
	                return HistoryComputationType.TREE;
	        }
	        //just current branch
	        if(branches != null && branches.size() == 1){
	            if(configuredBranch.equals(branches.get(0))){
	                return HistoryComputationType.HISTORY;
	            }
	            //Branch other than current one
	            return HistoryComputationType.TREE;
	        }
	    }
	    //None of the bases matched return NONE
        return HistoryComputationType.NONE;
     }

    
    /**
     * Applies <b>odi object name</b> filtering criterion on list of elements in history collection.
     * Searches for the elements whose object instance name matches the input pattern.
     * 
     * @param history
     * @param targetFile
     *  
     * @param objectName
     *            the pattern to be searched.
     * @return
     * @throws OdiSvnOperationException
     */
    private Collection<OdiSvnVersionInfo> applyObjectNameFilter(Collection<OdiSvnVersionInfo> history,String targetFile, String objectName, boolean exactMatch) 
            throws OdiSvnOperationException{
        if(objectName == null) {
            throw new OdiSvnOperationException(
                    oracle.odi.core.service.vcs.svn.resources.Messages.SVN_HISTORY_PARAMETERS_ERR, targetFile);
        }
        logger.debug("applyObjectNameFilter(file: " + targetFile + ") invoked with object-name ('"+ objectName + "') filter.");
        if (history == null) {
            history = getVersionHistoryForFile(targetFile, 1, HEAD_REVISION);
            if(history.size() == 0) {
                return history;
            }
        }
        Collection<OdiSvnVersionInfo> historyWithName = new ArrayList<OdiSvnVersionInfo>();
        Iterator<OdiSvnVersionInfo> iterator = history.iterator();
        Pattern pattern=OdiVcsUtils.getPatternForRegex(objectName, exactMatch);
        while (iterator.hasNext()) {
            OdiSvnVersionInfo vInfo = iterator.next();
            String objName = OdiVcsUtils.getObjectInstanceName(vInfo.getName());
            Matcher m = pattern.matcher(objName);
            if(m.find()) {
                historyWithName.add(vInfo);
            }
        }
        logger.debug("applyObjectNameFilter(commit-message-filter) returning with elements: " +
                historyWithName.size());
        return historyWithName;
    }
	
    private void validateFilters(OdiVcsFilterInfo filterInfo) throws OdiSvnOperationException{
        long startRev = 0;
        if (filterInfo.getStartRevision() != null) {
            startRev = (filterInfo.getStartRevision() == HEAD_REVISION)
                    ? Long.MAX_VALUE : filterInfo.getStartRevision();
        }
        long endRev = Long.MAX_VALUE;
        if (filterInfo.getEndRevision() != null) {
            endRev = (filterInfo.getEndRevision() == HEAD_REVISION)
                    ? Long.MAX_VALUE : filterInfo.getEndRevision();
        }
        logger.debug("validateFilters(): start revision [" + startRev +
                "] & end revision [" + endRev + "].");
        // Accepts both revisions unset-as-zero, or both at least -1 with end not before start. For
        // example, start 5 with end -1 maps to 5 and Long.MAX_VALUE and passes. Start 9 with end 3
        // fails.
        if (!((startRev==0 && endRev==0) ||
                (startRev >= HEAD_REVISION && 
                endRev >= HEAD_REVISION && 
                endRev >= startRev))){
            logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.SVN_HISTORY_FILTER_ERR);
            throw new OdiSvnOperationException(oracle.odi.core.service.vcs.svn.resources.Messages.SVN_HISTORY_FILTER_ERR);
        }
            
        Date startDate = filterInfo.getStartDate();
        Date endDate = filterInfo.getEndDate();
        logger.debug("validateFilters(): start date [" + startDate +
                "] & end date [" + endDate + "].");
        // Dates are checked only when both are present.
        if ((startDate!= null && endDate != null) &&
                (startDate.after(endDate))){
            logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.SVN_HISTORY_FILTER_ERR);
            throw new OdiSvnOperationException(oracle.odi.core.service.vcs.svn.resources.Messages.SVN_HISTORY_FILTER_ERR);
        }
        
    }
	 
	  /**
     * Returns the base version Info of a source and a target object.
     * @param sourceName
     * @param sourceVcsPath
     * @param targetObject
     * @return
     */
    public OdiSvnVersionInfo getCommonAncestor(String sourceName, String sourceVcsPath, DwgObject targetObject)
        throws OdiSvnOperationException {
        logger.debug("getCommonAncestor is invoked for source "+sourceName+", "+
            "source vcs path ["+sourceVcsPath+"] and target object " + targetObject.getObjectInstanceName());
        OdiVcsRepositoryConfiguration vcsRepoConfig = new OdiVcsRepositoryConfiguration(getOdiInstance());
        try {
            String targetName = vcsRepoConfig.getConfiguredBranchName();
            String exportFileName = OdiVcsUtils.getExportFileName(targetObject);
            String targetVcsPath = OdiVcsUtils.getCompleteRepositoryFilePathWithBranchName(targetObject)
                + "/" + exportFileName;
            OdiSvnVersionInfo versionInfo=getCommonAncestor(sourceName, sourceVcsPath, vcsRepoConfig, targetName,
                      targetVcsPath);
            logger.debug("Common ancestor is:"+versionInfo);
            return versionInfo;
        } catch (Exception e) {
            throw new OdiSvnOperationException(e);
        }
    }

	/**
	 * Finds the base version for a merge between two branch, tag or trunk locations. It first
	 * tries the trunk revision each side was created from, then falls back to the shared history
	 * of both paths. It returns null when the target path does not exist.
	 */
	private OdiSvnVersionInfo getCommonAncestor(String sourceName, String sourceVcsPath, OdiVcsRepositoryConfiguration vcsRepoConfig,
			String targetName, String targetVcsPath)
			throws OdiVcsOperationException, OdiSvnConnectionException, OdiSvnAdapterException {
		OdiSvnKitAdapter adapter = null;
		try {
			adapter = (OdiSvnKitAdapter) OdiSvnUtils.getSvnAdapter();
		} catch (OdiSvnAdapterException e) {
			throw new OdiVcsOperationException(e);
		}
		if(!adapter.isExists(this.repoInfo,targetVcsPath)){
		    return null;
		}
		boolean isSourceTrunk = "trunk".equals(sourceName)? true:false;
		String svnRepositoryName = vcsRepoConfig.getConfiguredRepositoryName();
		String svnProjectName = vcsRepoConfig.getConfiguredProjectName();
		boolean isTargetTrunk = "trunk".equals(targetName)? true:false;
		// Long.MAX_VALUE stands for "is trunk, not created from trunk". It keeps a trunk side from
		// ever being chosen as the smaller creation revision in getBaseVersionInfo.
		long sourceCreatedFromTrunkVersion =Long.MAX_VALUE;
		long targetCreatedFromTrunkVersion = Long.MAX_VALUE;
        // The trunk counterpart is built from the target's object path when the target is trunk,
        // otherwise from the source's object path.
        String  pathInTrunk = OdiSvnUtils.getPathPrefixForTrunk(
		        svnRepositoryName, svnProjectName) + 
		        ( isTargetTrunk ? 
		                OdiSvnUtils.getOdiObjectPath(targetVcsPath, true):OdiSvnUtils.getOdiObjectPath(sourceVcsPath, true));	
		String tagPrefixDir = OdiSvnUtils.getParentDirForTag(svnRepositoryName, svnProjectName);
		if(!isSourceTrunk){
            // A location counts as a tag when its path contains the tag parent directory.
            boolean isTag = sourceVcsPath.contains(tagPrefixDir);
			sourceCreatedFromTrunkVersion = adapter.getCreateVersionWrtTrunk(this.repoInfo,svnRepositoryName, svnProjectName,
					sourceName, isTag,pathInTrunk);
		}
		if(!isTargetTrunk){
            boolean isTag = targetVcsPath.contains(tagPrefixDir);
			targetCreatedFromTrunkVersion = adapter.getCreateVersionWrtTrunk(this.repoInfo,svnRepositoryName, svnProjectName,
					targetName, isTag,pathInTrunk);
		}
		// The trunk lookup is tried when either side is trunk, or when the two branches were cut
		// at different trunk revisions. Branches cut at the same revision go straight to the
		// history comparison.
		if (isSourceTrunk || isTargetTrunk
				|| sourceCreatedFromTrunkVersion != targetCreatedFromTrunkVersion) {
			OdiSvnVersionInfo baseVersion = getBaseVersionInfo(adapter,sourceCreatedFromTrunkVersion,
					targetCreatedFromTrunkVersion,pathInTrunk);
			if (baseVersion != null) {
				return baseVersion;
			}
		}
		return getBaseVersionInfo(sourceVcsPath, targetVcsPath, adapter);
	}
	
	private OdiSvnVersionInfo getBaseVersionInfo(String sourceVcsPath, String targetVcsPath, OdiSvnKitAdapter adapter)
			throws OdiSvnAdapterException {
		// Both histories run from revision 1 to head. The last shared entry is returned as the
		// most recent common version, or null if none is shared.
		List<OdiSvnVersionInfo> sourceVersions = adapter.getVersionHistory(this.repoInfo,sourceVcsPath,0, 1, HEAD_REVISION);
		List<OdiSvnVersionInfo> targetVersions = adapter.getVersionHistory(this.repoInfo,targetVcsPath,0, 1, HEAD_REVISION);
		sourceVersions.retainAll(targetVersions);
		if (!sourceVersions.isEmpty()) {
			return sourceVersions.get(sourceVersions.size() - 1);
		}
		return null;
	}
	private OdiSvnVersionInfo getBaseVersionInfo(OdiSvnKitAdapter adapter,long sourceCreatedFromTrunkVersion, long targetCreatedFromTrunkVersion,String pathInTrunk) throws OdiSvnAdapterException {
		// Uses the trunk version at the earlier of the two creation revisions. For example,
		// creation points 30 and 45 give trunk at 30. On a tie, or when the source is trunk, the
		// target's value is used. Returns null if the trunk path did not exist at that revision.
		if(sourceCreatedFromTrunkVersion < targetCreatedFromTrunkVersion){
		    if(!adapter.isExists(this.repoInfo,pathInTrunk, sourceCreatedFromTrunkVersion)){
		        return null;
		    }
			return adapter.getVersionHistory(this.repoInfo,pathInTrunk,0, sourceCreatedFromTrunkVersion, sourceCreatedFromTrunkVersion).get(0);
		}else{
            if(!adapter.isExists(this.repoInfo,pathInTrunk, targetCreatedFromTrunkVersion)){
                return null;
            }
			return adapter.getVersionHistory(this.repoInfo,pathInTrunk,0, targetCreatedFromTrunkVersion, targetCreatedFromTrunkVersion).get(0);
		}
	}
	
	 /**
     * Returns the base version Info of two given objects.
     * @param version1
     * @param version2
     * @return OdiSvnVersionInfo
     */
    public OdiSvnVersionInfo getCommonAncestor(OdiSvnVersionInfo version1,OdiSvnVersionInfo version2)
        throws OdiSvnOperationException {
        logger.debug("getCommonAncestor is invoked for version1:["+version1+"] and version2:["+version2+"]");
        try {
            OdiVcsRepositoryConfiguration vcsRepoConfig = new OdiVcsRepositoryConfiguration(getOdiInstance());
            OdiSvnKitAdapter adapter =  (OdiSvnKitAdapter) OdiSvnUtils.getSvnAdapter();
            String sourceName = getBranchOrTrunkOrTagNameFromPath(version1.getPath(),vcsRepoConfig);
            String targetName = getBranchOrTrunkOrTagNameFromPath(version2.getPath(),vcsRepoConfig);
            logger.debug("sourceName:"+sourceName+",targetName:"+targetName);
            OdiSvnVersionInfo versionInfo;
            // Both versions on the same branch, trunk or tag: the ancestor is the version before
            // the older of the two.
            if(targetName.equals(sourceName)){
				versionInfo = version1.getRevision()  < version2.getRevision() ? version1:version2;
				return getAncestor(adapter, versionInfo);
            }
			versionInfo=getCommonAncestor(sourceName, version1.getPath(), vcsRepoConfig, targetName,
												  version2.getPath());
			// -1 marks "no common ancestor found", so the comparison below treats every real
			// revision as newer.
			long versionId = (versionInfo == null ? -1 : versionInfo.getRevision());
			// The branch-level base is used only if it is strictly older than both versions.
			// Otherwise one version is itself at or before the base, and the ancestor is taken
			// from the older version's own history.
			if (versionId  < version1.getRevision() && versionId  < version2.getRevision()) {
				return versionInfo;
			}
			// For example, with version1 at 12, version2 at 20 and a base at 15, version1 is
			// chosen and the ancestor is the entry before revision 12.
			versionInfo = (version1.getRevision() <= versionId) ? version1 : version2;
			return getAncestor(adapter, versionInfo);
        } catch (OdiSvnAdapterException | OdiSvnConnectionException |OdiVcsOperationException e) {
            throw new OdiSvnOperationException(e);
        }
    }

    /**
     * Returns the base version Info of odi object with specified version.
     * @param version1
     * @param dwgObject
     * @return OdiSvnVersionInfo
     */
    public OdiSvnVersionInfo getCommonAncestor(OdiSvnVersionInfo version1,DwgObject dwgObject)
        throws OdiSvnOperationException {
        logger.debug("getCommonAncestor is invoked for "+version1+" and repository object "+dwgObject.getObjectInstanceName());
        try {
            String exportFileName = OdiVcsUtils.getExportFileName(dwgObject);
            String vcsPath2 = OdiVcsUtils.getCompleteRepositoryFilePathWithBranchName(dwgObject)
                + "/" + exportFileName;
            OdiSvnVersionInfo version2 = new OdiSvnVersionInfo();
            version2.setPath(vcsPath2);
            // Long.MAX_VALUE marks the repository object as newer than any committed revision. The
            // object is replaced by its last committed version only when it has a change field and
            // no pending change.
            version2.setRevision(Long.MAX_VALUE);
            if(dwgObject.hasIndChangeField()) {
                if (dwgObject.getIndChange() == null) {
                    OdiSvnKitAdapter adapter =  (OdiSvnKitAdapter) OdiSvnUtils.getSvnAdapter();
                    version2 = adapter.getLastVersionInfo(this.repoInfo,vcsPath2);
                }
            }
            return getCommonAncestor(version1, version2);
        } catch (Exception e) {
            throw new OdiSvnOperationException(e);
        }   
    }
    
    /**
     * Returns the branch or trunk name or tag Name of the path.
     * @param vcsPath
     * @param vcsRepoConfig
     * @return branch or trunk name
     */
    private String getBranchOrTrunkOrTagNameFromPath(String vcsPath, OdiVcsRepositoryConfiguration vcsRepoConfig) {
    	// Strips the object path to leave the branch, tag or trunk location. For example, a tag
    	// path of prefix + "/REL1/x" gives "REL1/x" after skipping the separator; the next lines
    	// then cut it to "REL1" at the first "/".
    	String branchOrTrunkPath = vcsPath.substring(0, vcsPath.indexOf(OdiSvnUtils.getOdiObjectPath(vcsPath, true)));
    	String svnProjectName = vcsRepoConfig.getConfiguredProjectName();
        String svnRepositoryName = vcsRepoConfig.getConfiguredRepositoryName();
        String trunkPath = OdiSvnUtils.getPathPrefixForTrunk(svnRepositoryName, svnProjectName);
        String tagPrefix = OdiSvnUtils.getParentDirForTag(svnRepositoryName, svnProjectName);
        String branchPrefix = OdiSvnUtils.getParentDirForBranch(svnRepositoryName, svnProjectName);
        String name = null;
    	// Trunk is recognised first. Anything that is neither trunk nor under the tag parent is
    	// assumed to be under the branch parent.
    	if(branchOrTrunkPath.contains(trunkPath)){
    		return "trunk";
    	}else if(branchOrTrunkPath.contains(tagPrefix)){
			name = branchOrTrunkPath.substring(tagPrefix.length() + 1);
        } else {//Extract from branchPath
			name = branchOrTrunkPath.substring(branchPrefix.length() + 1);
        }
        int index = name.indexOf("/");
    	if(index > 0){
    		name = name.substring(0, index);
		}
        return name;
    }

	private OdiSvnVersionInfo getAncestor(OdiSvnKitAdapter adapter, OdiSvnVersionInfo versionInfo) throws OdiSvnAdapterException {
		logger.debug("getAncestor is invoked for "+versionInfo);
		// A path that did not exist at this revision, for example after a move, is read through
		// its copy source instead.
		String path = adapter.isExists(this.repoInfo,versionInfo.getPath(), versionInfo.getRevision()) ? versionInfo.getPath() : versionInfo.getCopyPath();
		List<OdiSvnVersionInfo> svnVersions = adapter.getVersionHistory(this.repoInfo,path, 0, 1, versionInfo.getRevision());
		// The history ends at the given revision, so the entry before the last one is its
		// predecessor. A single-entry history yields an ancestor only for a child FCO, which then
		// is its own base.
		if (svnVersions != null && svnVersions.size() > 1) {
			OdiSvnVersionInfo ancestorVersionInfo = svnVersions.get(svnVersions.size() - 2);
			logger.debug("ancestorVersionInfo is " + ancestorVersionInfo);
			return ancestorVersionInfo;
		}else if(svnVersions != null && svnVersions.size() ==1 && versionInfo.isChildFCO()) {
		    return svnVersions.get(0);
		}

		return null;
	}

	/**
	 * Returns the odi path version info from repository.
	 * 
	 * @param path
	 *            Path of object in repository.
	 * @param revision
	 *            revision of the object.
	 * @return OdiSvnVersionInfo.
	 * @throws OdiSvnOperationException.
	 */
	public OdiSvnVersionInfo getVersionInfoByPathAndRevision(String path, long revision) throws OdiSvnOperationException {
		try {
			OdiSvnKitAdapter adapter = (OdiSvnKitAdapter) OdiSvnUtils.getSvnAdapter();
			if (!adapter.isExists(this.repoInfo,path, revision)) {
				return null;
			}
			return adapter.getVersionHistory(this.repoInfo,path, 0, revision, revision).get(0);
		} catch (OdiSvnAdapterException e) {
			throw new OdiSvnOperationException(e);
		}
	}

	/**
	 * Identifes the changes for a given source & target object.
	 * @param sourceName Source branch name from where source has to be merged.
	 * @param sourceVcsPath Source's path in vcs repository.
	 * @param isSourceTag  TRUE if source is a tag.
	 * @param targetObject Repository object to which source has to be merged.
	 * @param sourceObjectLastMergeVersion  Last version for merge in source object. Null if no merge happened ever
	 * @param  targetObjectLastMergeVersion Last version for merge in target object. Null if no merge happened ever.
	 * @return OdiVcsUtils.CHANGE_TYPE
	 * @throws OdiSvnOperationException
	 */
	public OdiVcsUtils.CHANGE_TYPE getSourceTargetObjectChange(String sourceName, String sourceVcsPath, boolean isSourceTag, DwgObject targetObject,
			String sourceObjectLastMergeVersion, String targetObjectLastMergeVersion) throws OdiSvnOperationException {
		OdiVcsRepositoryConfiguration vcsRepoConfig = new OdiVcsRepositoryConfiguration(getOdiInstance());
		try {
			OdiSvnKitAdapter adapter = (OdiSvnKitAdapter) OdiSvnUtils.getSvnAdapter();
			String moveCommitMessage = VcsRes.getString("internalSyncUpMoveMsg");
			OdiSvnVersionInfo sourceLastVersionInfo = adapter.getLastModifiedRevision(this.repoInfo,sourceVcsPath);
			String sourceCommitMsg = sourceLastVersionInfo.getMessage();
			String sourceCopyPath = sourceLastVersionInfo.getCopyPath();
			long sourceLastVersion = sourceLastVersionInfo.getRevision();
			boolean isSourceChanged = false;
			boolean isTargetChanged = false;
			// A last commit whose message contains the internal move-sync text and that has a copy
			// path is only a relocation. Such a commit is never counted as a content change.
			boolean isSourceOnlyMoved = (sourceCommitMsg != null && sourceCommitMsg.contains(moveCommitMessage)
					&& sourceCopyPath != null) ? true : false;
			boolean isTargetOnlyMoved = false;
			String targetVcsPath = "";
			long targetLastVersion = 0;
			OdiVcsVersionInfo verInfo = OdiVcsUtils.getVersionInformation(targetObject);
			// With no version information the target path is left empty.
			// getBranchSourceTargetChange treats an empty path as a target with no history of its
			// own.
			targetVcsPath = (verInfo != null) ? verInfo.getObjOriginalPath() : "";
			// A target with a pending change flag, or with no version information at all, is
			// treated as changed. Its last version is set to Long.MAX_VALUE so it compares newer
			// than any real revision.
			if ((targetObject.hasIndChangeField() && targetObject.getIndChange() != null) || verInfo == null) {
				isTargetChanged = true;
				targetLastVersion = Long.MAX_VALUE;
			}
			if (!isTargetChanged) {
				OdiSvnVersionInfo targetLastVersionInfo = adapter.getLastModifiedRevision(this.repoInfo,targetVcsPath);
				String targetCommitMsg = targetLastVersionInfo.getMessage();
				String targetCopyPath = targetLastVersionInfo.getCopyPath();
				isTargetOnlyMoved = (targetCommitMsg != null && targetCommitMsg.contains(moveCommitMessage)
						&& targetCopyPath != null) ? true : false;
				targetLastVersion = targetLastVersionInfo.getRevision();
			}
			// Equal last revisions mean both sides point at the same commit, so nothing needs
			// merging. An uncommitted target has Long.MAX_VALUE and can never match here.
			if (targetLastVersion == sourceLastVersion) {
				return OdiVcsUtils.CHANGE_TYPE.NONE;
			}
			//Using lastMerge version from metadata
			if (sourceObjectLastMergeVersion != null && sourceObjectLastMergeVersion.length() > 0
					&& targetObjectLastMergeVersion != null && targetObjectLastMergeVersion.length() > 0) {
				return getSourceTargetObjectChange(sourceObjectLastMergeVersion, targetObjectLastMergeVersion,
						sourceLastVersion, targetLastVersion, isSourceOnlyMoved, isTargetOnlyMoved);
			}
			boolean isSourceTrunk = "trunk".equals(sourceName) ? true : false;
			String svnRepositoryName = vcsRepoConfig.getConfiguredRepositoryName();
			String svnProjectName = vcsRepoConfig.getConfiguredProjectName();
			String targetName = vcsRepoConfig.getConfiguredBranchName();
			boolean isTargetTrunk = "trunk".equals(targetName) ? true : false;
			Long sourceCreatedFromTrunkVersion, targetCreatedFromTrunkVersion;
			// Branch-creation revisions are cached in a static map shared by every instance. The
			// key is repository name, project name and branch name joined with no separator.
			// Entries are never removed in this class, so the creation revision is looked up at
			// most once per key. Trunk is never looked up or stored.
			sourceCreatedFromTrunkVersion = branchCreatFromTrunkVersionMap
					.get(svnRepositoryName + svnProjectName + sourceName);
			targetCreatedFromTrunkVersion = branchCreatFromTrunkVersionMap
					.get(svnRepositoryName + svnProjectName + targetName);
			// The source may be a tag, so isSourceTag is passed on. The target is always the
			// configured branch, so false is passed for it below.
			if (!isSourceTrunk && sourceCreatedFromTrunkVersion == null) {
				sourceCreatedFromTrunkVersion = adapter.getCreateVersionWrtTrunk(this.repoInfo,svnRepositoryName, svnProjectName,
						sourceName, isSourceTag);
				branchCreatFromTrunkVersionMap.put(svnRepositoryName + svnProjectName + sourceName,
						sourceCreatedFromTrunkVersion);
			}
			if (!isTargetTrunk && targetCreatedFromTrunkVersion == null) {
				targetCreatedFromTrunkVersion = adapter.getCreateVersionWrtTrunk(this.repoInfo,svnRepositoryName, svnProjectName,
						targetName, false);
				branchCreatFromTrunkVersionMap.put(svnRepositoryName + svnProjectName + targetName,
						targetCreatedFromTrunkVersion);
			}
			// A branch source changed if it was committed after its own branch was created from
			// trunk. A trunk source changed if it was committed after the target branch was cut
			// from trunk. Move-only commits are ignored in both cases.
			if (!isSourceTrunk && sourceLastVersion > sourceCreatedFromTrunkVersion && !isSourceOnlyMoved) {
				isSourceChanged = true;
			} else if (isSourceTrunk && sourceLastVersion > targetCreatedFromTrunkVersion && !isSourceOnlyMoved) {
				isSourceChanged = true;
			}
			// Returns early only when the target was already marked changed by the pending-change
			// check. The later checks can only set flags to true, so the result would be BOTH
			// anyway.
			if (isSourceChanged && isTargetChanged) {
				return OdiVcsUtils.CHANGE_TYPE.BOTH;
			}
			// Mirrors the source rules. A trunk target is compared with the source branch's
			// creation revision, and a branch target with its own creation revision.
			if (isTargetTrunk && targetLastVersion > sourceCreatedFromTrunkVersion && !isTargetOnlyMoved) {
				isTargetChanged = true;
			} else if (!isTargetTrunk && targetLastVersion > targetCreatedFromTrunkVersion && !isTargetOnlyMoved) {
				isTargetChanged = true;
			}
			// both are not trunks and its created out of the same revision.
			if (!isSourceTrunk && !isTargetTrunk) {
				if (Objects.equals(targetCreatedFromTrunkVersion, sourceCreatedFromTrunkVersion)) {
					return getBranchSourceTargetChange(adapter, sourceVcsPath, targetVcsPath, sourceLastVersion,
							targetLastVersion, isSourceOnlyMoved, isTargetOnlyMoved);
				}
				// For branches cut at different trunk revisions, each side is also compared with
				// the other branch's creation point. A commit after either creation point marks
				// that side changed.
				if (sourceLastVersion > targetCreatedFromTrunkVersion && !isSourceOnlyMoved) {
					isSourceChanged = true;
				}
				if (targetLastVersion > sourceCreatedFromTrunkVersion && !isTargetOnlyMoved) {
					isTargetChanged = true;
				}
			}
			return getChangeType(isSourceChanged, isTargetChanged);
		} catch (Exception e) {
			throw new OdiSvnOperationException(e);
		}
	}
	/**
	 * The base version is the newest entry present in both histories. This relies on the equality
	 * of OdiSvnVersionInfo entries as used by retainAll. If there is no shared entry, the base
	 * stays 0, so any committed revision counts as a change.
	 */
	private OdiVcsUtils.CHANGE_TYPE getBranchSourceTargetChange(OdiSvnKitAdapter adapter, String sourceVcsPath,
			String targetVcsPath, long sourceLastVersion, long targetLastVersion, boolean isSourceOnlyMoved,
			boolean isTargetOnlyMoved) throws OdiSvnAdapterException {
		boolean isSourceChanged = false;
		boolean isTargetChanged = false;
		long baseVersion = 0;
		List<OdiSvnVersionInfo> sourceVersions = adapter.getVersionHistory(this.repoInfo,sourceVcsPath, 0, 1, HEAD_REVISION);
		// An empty target path yields an empty history. The base then falls back to 0, and the
		// target is always reported as changed below.
		List<OdiSvnVersionInfo> targetVersions = (targetVcsPath == "") ? new ArrayList<OdiSvnVersionInfo>()
				: adapter.getVersionHistory(this.repoInfo,targetVcsPath, 0, 1, HEAD_REVISION);
		sourceVersions.retainAll(targetVersions);
		baseVersion = sourceVersions.isEmpty() ? baseVersion : sourceVersions.get(sourceVersions.size() - 1).getRevision();
		if (!isSourceOnlyMoved && sourceLastVersion > baseVersion) {
			isSourceChanged = true;
		}
		if (targetVcsPath == "" || (!isTargetOnlyMoved && targetLastVersion > baseVersion)) {
			isTargetChanged = true;
		}
		return getChangeType(isSourceChanged, isTargetChanged);
	}
	/**
	 * Maps the two flags to BOTH, SOURCE_ONLY, TARGET_ONLY or NONE.
	 */
	private OdiVcsUtils.CHANGE_TYPE getChangeType(boolean isSourceChanged, boolean isTargetChanged) {
		if (isSourceChanged && isTargetChanged) {
			return OdiVcsUtils.CHANGE_TYPE.BOTH;
		} else if (isSourceChanged && !isTargetChanged) {
			return OdiVcsUtils.CHANGE_TYPE.SOURCE_ONLY;
		} else if (!isSourceChanged && isTargetChanged) {
			return OdiVcsUtils.CHANGE_TYPE.TARGET_ONLY;
		}
		return OdiVcsUtils.CHANGE_TYPE.NONE;
	}
	
	/**
	 * Decides the change type from the last-merge revisions stored in metadata, with no
	 * branch-creation lookups. A side counts as changed when its last commit is newer than its
	 * recorded merge revision and that commit was not only a move. For example, source merged at
	 * 40 and last committed at 55 counts as changed. Target merged at 60 and last committed at 60
	 * does not.
	 */
	private OdiVcsUtils.CHANGE_TYPE getSourceTargetObjectChange(String sourceObjectLastMergeVersion,
			String targetObjectLastMergeVersion, long sourceLastVersion, long targetLastVersion, boolean isSourceOnlyMoved,
			boolean isTargetOnlyMoved) {
		boolean isSourceChanged = false;
		boolean isTargetChanged = false;
		// Both merge versions must be numeric strings. The caller only checks that they are
		// non-empty, so a non-numeric value raises NumberFormatException, which the caller wraps.
		long sourceMergeVersion = Long.parseLong(sourceObjectLastMergeVersion);
		long targetMergeVersion = Long.parseLong(targetObjectLastMergeVersion);
		if (!isSourceOnlyMoved && sourceLastVersion > sourceMergeVersion) {
			isSourceChanged = true;
		}
		// A target last revision of 0 means no committed version was found, so the target is not
		// marked changed here. Long.MAX_VALUE, used for an uncommitted target, always exceeds the
		// merge revision.
		if (!isTargetOnlyMoved && targetLastVersion > 0 && targetLastVersion > targetMergeVersion) {
			isTargetChanged = true;
		}
		return getChangeType(isSourceChanged, isTargetChanged);
	}

}
