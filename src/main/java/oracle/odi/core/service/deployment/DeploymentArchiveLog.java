/*
 * Mutable record of one deployment archive and the result of applying it: identity, source, file
 * locations, counts of added, updated and deleted objects, who created and applied it and when,
 * and rollback archive details. Each field is set and read only through its own accessor pair,
 * with no checks or derived values, so whatever fills the record decides which fields are
 * meaningful.
 */
package oracle.odi.core.service.deployment;

import java.util.Date;

public class DeploymentArchiveLog
{
  /**
   * Object and Number fields stay null until set, while the two boolean flags start as false, so
   * an unset log reads as not applied successfully and no rollback archive created.
   */
  private Number                  mId;
  private String                  mName;
  private DeploymentArchiveType   mType;
  private DeploymentArchiveSourceType  mSourceType;
  private String                  mSourceInfo;

  /**
   * mGlobalId and mDaGlobalId are separate fields with separate accessors; nothing here links or
   * compares them.
   */
  private String                  mGlobalId;
  private String                  mDaGlobalId;
  private String                  mFilepath;
  /**
   * The three counts are independent Number values; nothing here checks them against each other or
   * against a total.
   */
  private Number                  mAddedObjCount;
  private Number                  mUpdatedObjCount;
  private Number                  mDeletedObjCount;
  private Date                    mCreateDate;
  private String                  mCreatedBy;
  private Date                    mApplyDate;
  private String                  mAppliedBy;
  private boolean                 mApplyIsSuccess;
  private boolean                 mRollbackDAIsCreated;
  private String                  mRollbackDAFilepath;
  private String                  mRollbackDAGlobalId;
  private String                  mResultMessage;

  public DeploymentArchiveLog()
  {
    super();
  }

  public Number getId()
  {
    return mId;
  }

  public void setId(Number pId)
  {
    mId = pId;
  }

  public String getName()
  {
    return mName;
  }

  public void setName(String pName)
  {
    mName = pName;
  }

  public DeploymentArchiveType getType()
  {
    return mType;
  }

  public void setType(DeploymentArchiveType pType)
  {
    mType = pType;
  }

  public DeploymentArchiveSourceType getSourceType()
  {
    return mSourceType;
  }

  public void setSourceType(DeploymentArchiveSourceType pSourceType)
  {
    mSourceType = pSourceType;
  }

  public String getSourceInfo()
  {
    return mSourceInfo;
  }

  public void setSourceInfo(String pSourceInfo)
  {
    mSourceInfo = pSourceInfo;
  }

  public String getGlobalId()
  {
    return mGlobalId;
  }

  public void setGlobalId(String pGlobalId)
  {
    mGlobalId = pGlobalId;
  }

  public String getFilepath()
  {
    return mFilepath;
  }

  public void setFilepath(String pFilepath)
  {
    mFilepath = pFilepath;
  }

  public Number getAddedObjCount()
  {
    return mAddedObjCount;
  }

  public void setAddedObjCount(Number pAddedObjCount)
  {
    mAddedObjCount = pAddedObjCount;
  }

  public Number getUpdatedObjCount()
  {
    return mUpdatedObjCount;
  }

  public void setUpdatedObjCount(Number pUpdatedObjCount)
  {
    mUpdatedObjCount = pUpdatedObjCount;
  }

  public Number getDeletedObjCount()
  {
    return mDeletedObjCount;
  }

  public void setDeletedObjCount(Number pDeletedObjCount)
  {
    mDeletedObjCount = pDeletedObjCount;
  }

  public Date getCreateDate()
  {
    return mCreateDate;
  }

  /**
   * Stores the caller's Date reference as is, so later changes to that Date object also change
   * this log; setApplyDate behaves the same way.
   */
  public void setCreateDate(Date pCreateDate)
  {
    mCreateDate = pCreateDate;
  }

  public String getCreatedBy()
  {
    return mCreatedBy;
  }

  public void setCreatedBy(String pCreatedBy)
  {
    mCreatedBy = pCreatedBy;
  }

  public Date getApplyDate()
  {
    return mApplyDate;
  }

  public void setApplyDate(Date pApplyDate)
  {
    mApplyDate = pApplyDate;
  }

  public String getAppliedBy()
  {
    return mAppliedBy;
  }

  public void setAppliedBy(String pAppliedBy)
  {
    mAppliedBy = pAppliedBy;
  }

  /**
   * Reads the flag written by setApplyIsSuccess; the getter and setter are named differently, so
   * code that pairs them by name must use both spellings.
   */
  public boolean isApplySuccess()
  {
    return mApplyIsSuccess;
  }

  public void setApplyIsSuccess(boolean pApplyIsSuccess)
  {
    mApplyIsSuccess = pApplyIsSuccess;
  }

  /**
   * Reads the flag written by setRollbackDAIsCreated; as with the apply flag, the getter and
   * setter names differ.
   */
  public boolean isRollbackDACreated()
  {
    return mRollbackDAIsCreated;
  }

  public void setRollbackDAIsCreated(boolean pRollbackDAIsCreated)
  {
    mRollbackDAIsCreated = pRollbackDAIsCreated;
  }

  public String getRollbackDAFilepath()
  {
    return mRollbackDAFilepath;
  }

  public void setRollbackDAFilepath(String pRollbackDAFilepath)
  {
    mRollbackDAFilepath = pRollbackDAFilepath;
  }

  public String getRollbackDAGlobalId()
  {
    return mRollbackDAGlobalId;
  }

  public void setRollbackDAGlobalId(String pRollbackDAGlobalId)
  {
    mRollbackDAGlobalId = pRollbackDAGlobalId;
  }

  public String getResultMessage()
  {
    return mResultMessage;
  }

  public void setResultMessage(String pResultMessage)
  {
    mResultMessage = pResultMessage;
  }
  
  public String getDaGlobalId()
  {
    return mDaGlobalId;
  }

  public void setDaGlobalId(String pDaGlobalId)
  {
    mDaGlobalId = pDaGlobalId;
  }
  
}
