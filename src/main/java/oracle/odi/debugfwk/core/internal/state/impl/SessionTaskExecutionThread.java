package oracle.odi.debugfwk.core.internal.state.impl;

import oracle.odi.debugfwk.core.internal.state.IExecutionThread;

/**
 * Execution thread implementation
 */
public class SessionTaskExecutionThread extends AbstractExecutionThread
{
  /**
   * Set once in the constructor; -1 marks an instance built for JSON deserialization.
   */
  private long mSessNo;
  private long mStepNo;
  private long mTaskNo;

  /**
   * No parameter constructor necessary for JSON deserialization
   *
   */
  public SessionTaskExecutionThread() 
  {
    this(-1L, -1L, -1L, null, null);
  }

  /**
   * Creates a new instance with a parent.
   * 
   * @param pSessNo Session No
   * @param pStepNo Step No
   * @param pTaskNo Task No
   * @param pTransientIdentifier Thread identifier
   * @param pParent Parent thread
   */
  public SessionTaskExecutionThread(
    long pSessNo, long pStepNo, long pTaskNo, String pTransientIdentifier,
    IExecutionThread pParent)
  {
    super(pParent, pTransientIdentifier);

    this.mSessNo = pSessNo;
    this.mStepNo = pStepNo;
    this.mTaskNo = pTaskNo;
  }
}
