package oracle.odi.impexp.smartie;

import java.util.List;

/**
 * An Smart Import object
 */
public interface IOdiImportObject extends IOdiObject {
    
    /**
     * Gets the associated import action
     * @return the associated import action
     */
    int getImportAction();

    /**
     * Sets the expected import action
     * @param importAction the import action to set (one of 
     * {@link ISmartImportInstance#SMART_IMPORT_ACTION_CREATE_COPY}, {@link ISmartImportInstance#SMART_IMPORT_ACTION_IGNORE},
     * {@link ISmartImportInstance#SMART_IMPORT_ACTION_MERGE}, {@link ISmartImportInstance#SMART_IMPORT_ACTION_OVERWRITE}
     * {@link ISmartImportInstance#SMART_IMPORT_ACTION_REUSE}
     */
    void setImportAction(int importAction);
    
    /**
     * Gets a list of matching objects.
     * @return list of MatchObj
     */
    List getMatchList();

    /**
     * Sets a list of matching objects.
     * This method requires a list of MatchObj.
     * @param matchList the match list to set
     */
    void setMatchList(List matchList);

    /**
     * Gets the MatchObj to be used with this import object
     * @return MatchObj, the MatchObj to be used with this import object
     */
    MatchObj getMatchToUse();

    /**
     * Sets a MatchObj to be used by this import object
     * @param matchToUse MatchObj, the object to use
     */
    void setMatchToUse(MatchObj matchToUse);

    /**
     * @return Get the list of Issue objects children
     */
    List getIssueList();

    /**
     * @return Is the ImportAction field locked
     */
    boolean isActionLocked();

    /**
     * @return the list of issues including those of child SCOs
     */
    List getIssueListWithChildSCOIssues();

    /**
     * @param pIncludeAllChildFCOs whether child FCOs are counted
     * @param pIncludeSCOChild whether child SCOs are counted
     * @return the number of critical issues
     */
    int getCriticalIssueCount(boolean pIncludeAllChildFCOs, boolean pIncludeSCOChild);

    /**
     * @param pIncludeAllChildFCOs whether child FCOs are counted
     * @param pIncludeSCOChild whether child SCOs are counted
     * @return the number of warning issues
     */
    int getWarningIssueCount(boolean pIncludeAllChildFCOs, boolean pIncludeSCOChild);

    /**
     * Moves the object to next position
     */
    void moveToNextPosition();
    
    /**
     * Moves the object to previous position
     */
    void moveToPreviousPosition();

    /**
     * @return true when the object can be deleted
     */
    boolean isDeleteable();

    /** @return a List of valid actions for this object */
    List<Integer> getValidImportActions();
    
    /**
     * @return true when there is no match on the source object indicating it was
     * unmatched because of merge 
     */
    boolean isUnmatchedTargetObjectFromMerge();
    
    /** @return true when object is re-orderable */
    boolean isReorderable();
  
    /** @return true when object is not the top object and can be promoted*/
    boolean isMoveableUp();

    /** @return true when object is not the bottom object and can be demoted*/
    boolean isMoveableDown();
}
