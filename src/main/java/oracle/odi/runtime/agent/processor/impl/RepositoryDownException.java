/*
 * A runtime exception that records which repository is unavailable, master and/or work, through
 * two flags read by isMasterRepoDown and isWorkRepoDown. The no-argument constructor marks only
 * the work repository down, and constructors without flag arguments leave both false. init is
 * empty and protected, and is called by every constructor except the message-and-cause one. It
 * runs before the flags are assigned, so an override cannot see the values passed to that
 * constructor.
 */
package oracle.odi.runtime.agent.processor.impl;

import oracle.odi.core.exception.OdiRuntimeException;

public class RepositoryDownException extends OdiRuntimeException {
  private boolean mMasterRepoDown=false;
  private boolean mWorkRepoDown=false;

  public RepositoryDownException() {
    init();
    mWorkRepoDown=true;
  }


  protected void init()
  {

  }

  public RepositoryDownException(boolean pMasterRepoDown,boolean pWorkRepoDown) {
    init();
    mMasterRepoDown=pMasterRepoDown;
    mWorkRepoDown=pWorkRepoDown;
  }


  public RepositoryDownException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  public RepositoryDownException(String pMessage) {
    super(pMessage);
    init();
  }

  public RepositoryDownException(Throwable pCause) {
    super(pCause);
    init();
  }

  public RepositoryDownException(String pMessage, Throwable pCause,boolean pMasterRepoDown,boolean pWorkRepoDown) {
    super(pMessage, pCause);
    init();
    mMasterRepoDown=pMasterRepoDown;
    mWorkRepoDown=pWorkRepoDown;
  }

  public RepositoryDownException(String pMessage,boolean pMasterRepoDown, boolean pWorkRepoDown) {
    super(pMessage);
    init();
    mMasterRepoDown=pMasterRepoDown;
    mWorkRepoDown=pWorkRepoDown;
  }

  public RepositoryDownException(Throwable pCause, boolean pMasterRepoDown,boolean pWorkRepoDown) {
    super(pCause);
    init();
    mMasterRepoDown=pMasterRepoDown;
    mWorkRepoDown=pWorkRepoDown;
  }

  public boolean isMasterRepoDown()
  {
    return mMasterRepoDown;
  }

  public boolean isWorkRepoDown()
  {
    return mWorkRepoDown;
  }
}
