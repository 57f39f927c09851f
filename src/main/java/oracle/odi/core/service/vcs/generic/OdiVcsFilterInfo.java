/*
 * Carries version history search criteria from the caller to the search. All thirteen values are
 * given at once to the single constructor and are only read back through getters, because the
 * class has no setters.
 */
package oracle.odi.core.service.vcs.generic;

import java.util.Date;
import java.util.List;

/**
 * The criteria of a search in the version history: object name or path, revisions, dates, commit
 * message, action, branches and labels. A null criterion is not applied.
 */
public class OdiVcsFilterInfo {

  private String objectName;
  private String path;
  /**
   * This is a primitive boolean, so unlike the boxed criteria it cannot be null and always holds a
   * value.
   */
  private boolean exactMatch;
  /**
   * The revision bounds are boxed Longs, so either bound can be left null.
   */
  private Long startRevision;
  private Long endRevision;
  private Date startDate;
  private Date endDate;
  private String commitMessage;
  private String action;
  private List<String> branches;
  private List<String> labels;
  private boolean trunkIncluded;
  private boolean retrieveAll;

  /**
   * The branch and label lists are stored as passed, without copying, so later changes to the
   * caller's lists show through getBranches and getLabels.
   */
  public OdiVcsFilterInfo(String pObjectName, String pPath, boolean pExactMatch, Long pStartRevision,
                          Long pEndRevision, Date pStartDate, Date pEndDate, String pCommitMessage, String pAction,
                          List<String> pBranches, List<String> pLabels, boolean pTrunkIncluded, boolean pRetrieveAll) {
    objectName = pObjectName;
    path = pPath;
    exactMatch = pExactMatch;
    startRevision = pStartRevision;
    endRevision = pEndRevision;
    startDate = pStartDate;
    endDate = pEndDate;
    commitMessage = pCommitMessage;
    action = pAction;
    branches = pBranches;
    labels = pLabels;
    trunkIncluded = pTrunkIncluded;
    retrieveAll = pRetrieveAll;
  }

  public String getObjectName() {
    return objectName;
  }

  public String getPath() {
    return path;
  }

  public boolean isExactMatch() {
    return exactMatch;
  }

  public Long getStartRevision() {
    return startRevision;
  }

  public Long getEndRevision() {
    return endRevision;
  }

  public Date getStartDate() {
    return startDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public String getCommitMessage() {
    return commitMessage;
  }

  public String getAction() {
    return action;
  }

  public List<String> getBranches() {
    return branches;
  }

  public List<String> getLabels() {
    return labels;
  }

  public boolean isTrunkIncluded() {
    return trunkIncluded;
  }

  public boolean isRetrieveAll() {
    return retrieveAll;
  }

  @Override
  public String toString() {
    // Revisions and dates are written as start..end pairs. For example, startRevision 5 with
    // endRevision null gives "revisions=5..null".
    return "objectName=" + objectName + ", path=" + path + ", exactMatch=" + exactMatch + ", revisions=" + startRevision
      + ".." + endRevision + ", dates=" + startDate + ".." + endDate + ", commitMessage=" + commitMessage + ", action="
      + action + ", branches=" + branches + ", labels=" + labels + ", trunkIncluded=" + trunkIncluded;
  }
}
