/*
 * Package-private JAXB-bound implementation of IDeploymentArchive. Its fields map to named XML
 * elements under an OdiDeploymentArchive root, and each of the two object lists is wrapped in a
 * holder so it serializes as a container element of repeated Object entries. The getters hand out
 * copies of those lists, while the setters store the caller's list inside the existing holder.
 */
package oracle.odi.core.service.deployment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "OdiDeploymentArchive")
@XmlAccessorType(XmlAccessType.FIELD)
class OdiDeploymentArchive implements IDeploymentArchive
{
  @XmlElement(name = "Name")
  private String                     mName;

  @XmlElement(name = "Description")
  private String                     mDescription;

  @XmlElement(name = "DeploymentArchiveType")
  private DeploymentArchiveType      mType;

  @XmlElement(name = "SourceType")
  private DeploymentArchiveSourceType mSourceType;
  
  @XmlElement(name = "SourceInfo")
  private String                     mSourceInfo;
  
  @XmlElement(name = "GlobalId")
  private String                     mGlobalId;
  
  /**
   * Marked transient, so JAXB field access skips it and the path is never written to or read from
   * the XML; it has to be set separately after loading.
   */
  private transient String           mFilePath;
  
  @XmlElement(name = "CreatedDate")
  private Date                       mCreatedDate;

  @XmlElement(name = "CreatedBy")
  private String                     mCreatedBy;

  /**
   * Both holders are created up front, so the getters and setters never see a null holder, though
   * the list inside may still be null.
   */
  @XmlElement(name = "ObjectsToUpdate")
  private OdiObjectGuidList          mUpdatedObjects = new OdiObjectGuidList();

  @XmlElement(name = "ObjectsToDelete")
  private OdiObjectGuidList          mDeletedObjects = new OdiObjectGuidList();
  
  public OdiDeploymentArchive()
  {
    super();
  }
  
  public String getName()
  {
    return mName;
  }

  public void setName(String pName)
  {
    mName = pName;
  }

  public String getDescription()
  {
    return mDescription;
  }

  public void setDescription(String pDescription)
  {
    mDescription = pDescription;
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
  
  public Date getCreatedDate()
  {
    return mCreatedDate;
  }

  public void setCreatedDate(Date pCreatedDate)
  {
    mCreatedDate = pCreatedDate;
  }

  public String getCreatedBy()
  {
    return mCreatedBy;
  }

  public void setCreatedBy(String pCreatedBy)
  {
    mCreatedBy = pCreatedBy;
  }

  /**
   * Builds a new ArrayList on each call, empty if no list was set, so callers can change the
   * result without touching the archive.
   */
  public List<IOdiObjectGuid> getUpdatedObjects()
  {
    List<IOdiObjectGuid> result = new ArrayList<IOdiObjectGuid>();
    if (mUpdatedObjects.getObjectList() != null)
    {
      result.addAll(mUpdatedObjects.getObjectList());
    }
    return result;
  }

  /**
   * Stores the given list by reference rather than a copy, so later changes by the caller show up
   * in the archive; a null argument makes the getter return an empty list.
   */
  public void setUpdatedObjects(List<OdiObjectGuid> pUpdatedObjects)
  {
    mUpdatedObjects.setObjectList(pUpdatedObjects);
  }

  public List<IOdiObjectGuid> getDeletedObjects()
  {
    List<IOdiObjectGuid> result = new ArrayList<IOdiObjectGuid>();
    if (mDeletedObjects.getObjectList() != null)
    {
      result.addAll(mDeletedObjects.getObjectList());
    }
    return result;
  }

  public void setDeletedObjects(List<OdiObjectGuid> pDeletedObjects)
  {
    mDeletedObjects.setObjectList(pDeletedObjects);
  }

  public String getFilePath()
  {
    return mFilePath;
  }

  public void setFilePath(String mFilePath)
  {
    this.mFilePath = mFilePath;
  }

  /**
   * Holder whose list is written as one Object element per entry inside the enclosing
   * ObjectsToUpdate or ObjectsToDelete element.
   */
  @XmlRootElement(name = "Object")
  @XmlAccessorType(XmlAccessType.FIELD)
  static class OdiObjectGuidList
  {
    @XmlElement(name = "Object")
    private List<OdiObjectGuid> mObjectList;
  
    public OdiObjectGuidList()
    {
      super();
    }
  
    public OdiObjectGuidList(List<OdiObjectGuid> pObjectList)
    {
      mObjectList = pObjectList;
    }
  
    public List<OdiObjectGuid> getObjectList()
    {
      return mObjectList;
    }
  
    public void setObjectList(List<OdiObjectGuid> mObjectList)
    {
      this.mObjectList = mObjectList;
    }
  }

}
