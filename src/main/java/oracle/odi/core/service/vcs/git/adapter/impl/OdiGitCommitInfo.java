package oracle.odi.core.service.vcs.git.adapter.impl;

import oracle.odi.core.service.vcs.generic.OdiVcsCommitInfo;

/**
 * A Git commit: the commit information and its revision (the commit id).
 */
public class OdiGitCommitInfo extends OdiVcsCommitInfo {

  /**
   * Null until setRevision is called, because the no-argument constructor leaves it unset.
   */
  private String revision;

  public OdiGitCommitInfo() {
  }

  public String getRevision() {
    return revision;
  }

  public void setRevision(String pRevision) {
    this.revision = pRevision;
  }
}
