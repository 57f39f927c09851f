package oracle.odi.core.service.vcs.operations;

import com.torrorix.dwg.DwgObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.OdiVcsFilterInfo;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.operations.helper.OdiVcsSync;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.internal.util.OdiLogger;

/**
 * Base class used by adapters to carry out version history operation with a version control system.
 */
public abstract class OdiVcsVersionHistory extends OdiVcsOperation
{
    protected static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

    private OdiVcsRepositoryInfo vcsRepoInfo = null;
    private OdiVcsSync odiVcsSync = null;

    /**
     * The constructor for this class.  Used by VCS adapter-specific sub-class.
     * @param instance The ODI Instance.
     * @param vcsRepoInfo VCS Repository configuration information.
     */
    public OdiVcsVersionHistory(OdiInstance instance, OdiVcsRepositoryInfo vcsRepoInfo)
    {
        super(instance);
        this.vcsRepoInfo = vcsRepoInfo;
        // One sync helper is built per instance here, though updateVersionInfoIfNotUpdated builds
        // a fresh one on each call.
        this.odiVcsSync = new OdiVcsSync(instance, vcsRepoInfo);
    }

    /**
     * Validates the filters present in the OdiVcsFilterInfo.
     * @param filterInfo An OdiVcsFilterInfo instance.
     * @throws OdiVcsException Thrown in case of an error.
     */
    protected void validateFilters(OdiVcsFilterInfo filterInfo) throws OdiVcsException
    {
        //Adapters may reject filters without a specific version id
        validateVersionIdentified(filterInfo);

        Date startDate = filterInfo.getStartDate();
        Date endDate = filterInfo.getEndDate();

        logger.debug("validateFilters(): start date [" + startDate + "] & end date [" + endDate + "].");

        //start-date must not be after end-date
        if(startDate != null && endDate != null && startDate.after(endDate))
        {
            logger.error(Messages.VCS_HISTORY_PARAMETERS_ERR, VcsRes.getString("DeletedVersionHistory"));
            throw new OdiVcsException(Messages.VCS_HISTORY_PARAMETERS_ERR, VcsRes.getString("DeletedVersionHistory"));
        }
    }

    /**
     * Hook for VCS adapters to check that a specific version id (e.g. a version name or label name)
     * is given. Does nothing by default; adapters which provide such information override this method.
     * @param filterInfo An OdiVcsFilterInfo instance.
     * @throws OdiVcsException Thrown in case of an error.
     */
    protected void validateVersionIdentified(OdiVcsFilterInfo filterInfo) throws OdiVcsException {}

    /**
     * This API is used to retrieve version history for a given object.
     * @param object The DwgObject for which version history is required.
     * @param filterInfo The filters that have to be applied while retrieving version history.
     * @return A collection containing version-history.
     * @throws OdiVcsException If version-history cannot be retrieved.
     */
    public  Collection<? extends OdiVersionInfo> getVersionHistory(DwgObject object, OdiVcsFilterInfo filterInfo) throws OdiVcsException
    {
        logger.debug("getVersionHistory(entity: " + object.getObjectInstanceName() + ") invoked with " + filterInfo);

        String objectFilePath = null;

        OdiVcsVersionInfo versionInfo = getVersionInformation(object);

        /*
         * Bring VERSION_INFO up to date for this object before reading its history.
         */
        this.updateVersionInfoIfNotUpdated(versionInfo);

        // While a move is pending the VCS still holds the file at its original path, so history is
        // read from there rather than from the new current path.
        if (versionInfo.isMoveSyncRequired())
        {
            objectFilePath = versionInfo.getObjOriginalPath();
        }
        else
        {
            objectFilePath = versionInfo.getObjCurrentPath();
        }

        // With no filter the full history is returned straight from the adapter.
        if (filterInfo == null)
        {
            return getVersionHistoryForFile(objectFilePath, null, null);
        }
        else
        {
            return applyAllFilters(objectFilePath, filterInfo, null);
        }
    }


    /**
     * Updates the VERSION_INFO entry of the given version information through OdiVcsSync, if required.
     * @param versionInfo
     * @throws OdiVcsException
     */
    private void updateVersionInfoIfNotUpdated(OdiVcsVersionInfo versionInfo) throws OdiVcsException
    {
        // The VERSION_INFO row is refreshed before the path is chosen above, so the move flag read
        // afterwards reflects that refresh.
        OdiVcsSync vcsSync = new OdiVcsSync(getOdiInstance(), vcsRepoInfo);
        vcsSync.updateVersionInfoIfRequired(versionInfo, VcsRes.getString("versionHistory"));
    }


    ///////////////////////// Logic for performing various filtering( if any) comes after this line /////////////////////////

    /**
     * Applies one-by-one all the filters present in 'filterInfo'.
     * @param filePath The path of the file
     * @param filterInfo The filter object
     * @param history The version history to be filtered
     * @return A collection containing filtered version-history.
     * @throws OdiVcsException If version-history cannot be retrieved.
     */
    protected Collection<? extends OdiVersionInfo> applyAllFilters(String filePath, OdiVcsFilterInfo filterInfo, Collection<? extends OdiVersionInfo> history) throws OdiVcsException
    {
        // A null filter hands back whatever history was given, which may itself be null.
        if(filterInfo == null)
        {
            return history;
        }

        //start-revision or end-revision
        boolean isRevisionFilterOn = (filterInfo.getStartRevision() != null || filterInfo.getEndRevision() != null);
        //start-date-time and/or end-date_time
        boolean isDateFilterOn = (filterInfo.getStartDate() != null || filterInfo.getEndDate() != null);
        //commit-message
        boolean isMsgFilterOn = (filterInfo.getCommitMessage() != null && filterInfo.getCommitMessage().length() != 0);
        //path
        boolean isFilePathFilterOn = (filterInfo.getPath() != null && filterInfo.getPath().length() != 0);
        //action
        boolean isActionFilterOn= (filterInfo.getAction() != null);
        //branch
        boolean isVcsPathFilterOn = (filterInfo.getBranches() != null ||
                                    filterInfo.getLabels() != null || filterInfo.isTrunkIncluded());
        //object-name
        boolean isNameFilterOn = (filterInfo.getObjectName() != null && filterInfo.getObjectName().length() != 0);

        // Each filter narrows the result of the previous one; a null history means "not yet
        // fetched", and each filter fetches the full history itself when it receives null.
        if(isRevisionFilterOn)
        {
            // The revision step always yields null, so any history passed in is dropped and later
            // steps refetch from the adapter.
            history = applyRevisionFilter(filePath, filterInfo, history);
        }

        if(isDateFilterOn)
        {
            history = applyDateFilter(history, filePath, filterInfo.getStartDate(), filterInfo.getEndDate());
        }

        if(isMsgFilterOn)
        {
            history = applyCommitMessageFilter(history, filePath, filterInfo.getCommitMessage(), filterInfo.isExactMatch());
        }

        if(isFilePathFilterOn)
        {
            history = applyPathFilter(history, filePath, filterInfo.getPath(), filterInfo.isExactMatch());
        }

        if(isActionFilterOn)
        {
            history = applyActionFilter(history, filePath, filterInfo.getAction());
        }

        if(isVcsPathFilterOn)
        {
            history = applyVcsPathFilter(history, filePath, filterInfo);
        }

        // Ensures a concrete history exists before the name filter, e.g. when only the name filter
        // or only the revision filter is on.
        if(history == null)
        {
            history = getVersionHistoryForFile(filePath, null, null);
        }

        if(isNameFilterOn)
        {
            // The name filter runs last, on the already narrowed or freshly fetched history.
            history = applyObjectNameFilter(history, filePath, filterInfo.getObjectName(), filterInfo.isExactMatch());
        }

        return history;
    }

    /*
     * Revision filtering is not supported here; always returns null so that
     * the full history is fetched by the following steps.
     */
    private Collection<? extends OdiVersionInfo> applyRevisionFilter(String filePath, OdiVcsFilterInfo filterInfo, Collection<? extends OdiVersionInfo> history)
    {
        return null;
    }

    /**
     * This function returns the version-history between start and end dates.
     * @param history If history is passed as argument then filter has to be applied
     *                on that history.
     * @param targetFile The file for which version history is required.
     * @param startDate The date should be greater than or equal to startDate
     * @param endDate The date should be less than or equal to endDate
     * @return version history between a date range.
     */
    private Collection<? extends OdiVersionInfo> applyDateFilter(Collection<? extends OdiVersionInfo> history,
                                                                 String targetFile,
                                                                 Date startDate,
                                                                 Date endDate) throws OdiVcsException
    {
        logger.debug("applyDateFilter(file: " + targetFile + ") invoked with start date [" + startDate +
                         "] & end date [" + endDate + "].");

        // At least one bound is required here; a missing bound leaves that side open. The range is
        // inclusive: with start 10:00 and end 12:00 a version dated exactly 12:00 is kept.
        if((startDate == null && endDate == null) || (startDate != null && endDate != null && startDate.after(endDate)))
        {
            throw new OdiVcsException(Messages.VCS_HISTORY_PARAMETERS_ERR, VcsRes.getString("VersionHistoryFilter", targetFile));
        }

        if(history == null)
        {
            history = getVersionHistoryForFile(targetFile, null, null);
            // An empty fetch is returned as is, skipping the loop and log.
            if(history.size() == 0)
                return history;
        }

        Collection historyBetween = new ArrayList();
        Date date;

        for (OdiVersionInfo vInfo : history)
        {
            date = vInfo.getDate();

            // Each version must carry a date; a null date would fail at this comparison.
            if((startDate == null || !date.before(startDate)) && (endDate == null || !date.after(endDate)))
                historyBetween.add(vInfo);
        }

        logger.debug("applyDateFilter(date-filter) returning with elements: " + historyBetween.size());
        return (Collection<? extends OdiVersionInfo>)historyBetween;
    }


    /*
     * This API although generic , but different CVS' have their own implementation
     * Therefore abstract class is defined(.i.e. method signature) here
     * and each adapter have their own implementation.
     */
    protected abstract Collection<? extends OdiVersionInfo> getVersionHistoryForFile(String filePath,
                                                                                    Object startRevision,
                                                                                    Object endRevision) throws OdiVcsException;


    /**
     * This function returns the version-history containing entire search-string.
     * @param history If history is passed as argument then filter has to be applied on that history.
     * @param targetFile The file for which version history is required.
     * @param searchMsg String to be searched in commit message.
     * @return version history containing entire search-string.
     */
    private Collection<? extends OdiVersionInfo> applyCommitMessageFilter(Collection<? extends OdiVersionInfo> history,
                                                                          String targetFile,
                                                                          String searchMsg,
                                                                          boolean exactMatch) throws OdiVcsException
    {
        if(searchMsg == null)
            throw new OdiVcsException(Messages.VCS_HISTORY_PARAMETERS_ERR, VcsRes.getString("VersionHistoryFilter", targetFile));

        logger.debug("applyCommitMessageFilter(file: " + targetFile + ") invoked with commit-message ('" +
                             searchMsg + "') filter.");

        if(history == null)
        {
            history = getVersionHistoryForFile(targetFile, null, null);
            if(history.size() == 0)
                return history;
        }

        Collection historyWithMsg = new ArrayList();

        // Matching uses find, so unless the helper anchors the pattern a match anywhere in the
        // message counts.
        Pattern pattern = OdiVcsUtils.getPatternForRegex(searchMsg,exactMatch);

        for (OdiVersionInfo vInfo : history)
        {
            Matcher m = pattern.matcher(vInfo.getMessage());
            if(m.find())
            {
                historyWithMsg.add(vInfo);
            }

        }

        logger.debug("applyCommitMessageFilter(commit-message-filter) returning with elements: " + historyWithMsg.size());
        return (Collection<? extends OdiVersionInfo>)historyWithMsg;
    }

    /**
     * This function returns the version-history containing entire search-string.
     * @param history If history is passed as argument then filter has to be applied on that history.
     * @param targetFile The file for which version history is required.
     * @param path String to be searched in path.
     * @param exactMatch Denotes whether an exact match or regex filtering is being used.
     * @return Version history containing entire search-string.
     */
    private Collection<? extends OdiVersionInfo> applyPathFilter(Collection<? extends OdiVersionInfo> history,
                                                                          String targetFile,
                                                                          String path,
                                                                          boolean exactMatch) throws OdiVcsException
    {
        if(path == null)
            throw new OdiVcsException(Messages.VCS_HISTORY_PARAMETERS_ERR, VcsRes.getString("VersionHistoryFilter", targetFile));

        logger.debug("applyPathFilter(file: " + targetFile + ") invoked with path ('" +
                             path + "') filter.");

        if(history == null)
        {
            // Unlike the other filters, the path filter fetches with revision bounds 1 and -1
            // instead of nulls; the meaning of those bounds is left to the adapter.
            history = getVersionHistoryForFile(targetFile, 1, -1);
            if(history.size() == 0)
                return history;
        }

        Collection historyWithPath = new ArrayList();

        Pattern pattern = OdiVcsUtils.getPatternForRegex(path, exactMatch);

        for (OdiVersionInfo vInfo : history)
        {

            // A new helper is built for every version in the loop; the VCS path is converted to an
            // ODI object path before matching.
            OdiVcsOperationHelperDelegate helperDelegate =
                new OdiVcsOperationHelperDelegate(getOdiInstance(), vcsRepoInfo);
            String completePath = helperDelegate.getOdiObjectPathFromVcsPath(vInfo.getPath(), true);

            Matcher m = pattern.matcher(completePath);
            
            if(m.find())
            {
                historyWithPath.add(vInfo);
            }

        }

        logger.debug("applyPathFilter(path-filter) returning with elements: " + historyWithPath.size());
        return (Collection<? extends OdiVersionInfo>)historyWithPath;
    }

    /*
     * This API's implementation varies for different VCS adapters.
     * Therefore abstract class is defined here and each adapter has its own implementation.
     */
    protected abstract Collection<? extends OdiVersionInfo> applyVcsPathFilter(Collection<? extends OdiVersionInfo> history,
                                                                     String targetFile,
                                                                     OdiVcsFilterInfo filterInfo) throws OdiVcsException;


    /**
     * This function returns the version-history for a particular action type.
     * @param history If history is passed as argument then filter has to be applied on that history.
     * @param targetFile The file for which version history is required.
     * @param type The action type to match, compared case-insensitively.
     * @return version history for a particular action type.
     */
    private Collection<? extends OdiVersionInfo> applyActionFilter(Collection<? extends OdiVersionInfo> history,
                                                             String targetFile,
                                                             String type) throws OdiVcsException
    {

        if(type == null)
            throw new OdiVcsException(Messages.VCS_HISTORY_PARAMETERS_ERR, VcsRes.getString("VersionHistoryFilter", targetFile));

        logger.debug("applyTypeFilter(file: " + targetFile + ") invoked with path ('" +
                             type + "') filter.");

        if(history == null)
        {
            history = getVersionHistoryForFile(targetFile, null, null);
            if(history.size() == 0)
                return history;
        }

        Collection historyWithType = new ArrayList();

        for (OdiVersionInfo vInfo : history)
        {
            //Get the string representation of type
            String returnedType = getTypeAsString(vInfo);

            // Action names are compared ignoring case, so "add" and "ADD" select the same
            // versions.
            if(returnedType.equalsIgnoreCase(type))
                historyWithType.add(vInfo);
        }

        logger.debug("applyTypeFilter(type-filter) returning with elements: " + historyWithType.size());
        return (Collection<? extends OdiVersionInfo>)historyWithType;
    }

    /**
     * Returns the action type of the version as a string.
     * @param vInfo The OdiVersionInfo instance.
     * @return String representation of the type.
     */
    private String getTypeAsString(OdiVersionInfo vInfo)
    {
        OdiVcsOperationHelperDelegate helperDelegate =
            new OdiVcsOperationHelperDelegate(getOdiInstance(), vcsRepoInfo);
        return helperDelegate.getTypeAsString(vInfo);
    }

    /**
     * This function returns the version-history containing entire search-string.
     * @param history If history is passed as argument then filter has to be applied on that history.
     * @param targetFile The file for which version history is required.
     * @param objectName String to be searched in object name of all the versions
     * @return version history containing entire search-string.
     */
    private Collection<? extends OdiVersionInfo> applyObjectNameFilter(Collection<? extends OdiVersionInfo> history,
                                                                       String targetFile,
                                                                       String objectName,
                                                                       boolean exactMatch) throws OdiVcsException
    {
        if(objectName == null)
            throw new OdiVcsException(Messages.VCS_HISTORY_PARAMETERS_ERR, VcsRes.getString("VersionHistoryFilter", targetFile));

        logger.debug("applyObjectNameFilter(file: " + targetFile + ") invoked with object-name ('" +
                             objectName + "') filter.");

        if(history == null)
        {
            history = getVersionHistoryForFile(targetFile, null, null);
            if(history.size() == 0)
                return history;
        }

        Collection historyWithName = new ArrayList();

        Pattern pattern = OdiVcsUtils.getPatternForRegex(objectName, exactMatch);

        for (OdiVersionInfo vInfo : history)
        {
            // The pattern is applied to the instance name derived from each version's name, not to
            // the raw name.
            String objName = OdiVcsUtils.getObjectInstanceName(vInfo.getName());
            Matcher m = pattern.matcher(objName);

            if(m.find())
            {
                historyWithName.add(vInfo);
            }

        }

        logger.debug("applyObjectNameFilter(commit-message-filter) returning with elements: " + historyWithName.size());
        return (Collection<? extends OdiVersionInfo>)historyWithName;
    }

    protected void validateVersionTree(DwgObject dwgObject) throws OdiVcsOperationException
    {
        checkOdiRepositoryConfiguration();

        // The repository configuration is checked first, so a misconfigured repository fails
        // before any permission lookup.
        boolean isAllowed =
            checkPermission(dwgObject, "vcsVersionTree");

        if(!isAllowed)
        {
            // The same three arguments go to the log and to the exception so both carry an
            // identical message.
            logger.error(Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT,
                         VcsRes.getString("VersionTree"), dwgObject.getObjectInstanceName(), "createVersionInVcs");
            throw new OdiVcsOperationException(Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT,
                                               VcsRes.getString("VersionTree"), dwgObject.getObjectInstanceName(), "createVersionInVcs");
        }
    }

}
