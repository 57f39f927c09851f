package oracle.odi.core.service.deployment;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import oracle.odi.core.service.vcs.generic.config.ParamMap;

/**
 * JAXB entry of the deployment archive objects log: the global id of an applied object and, per
 * source repository id, the last updated time of the object when an archive from that source was
 * applied.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OdiObjectDaLog
{
  /**
   * The XML element name is fixed here, so renaming the field does not change the archive format.
   */
  @XmlElement(name = "GlobalId")
  private String mGlobalId;

  /**
   * Starts as an empty map, so a new entry, or one read from XML without this element, has a map
   * to fill. The setter may replace it with any map, null included.
   */
  @XmlElement(name = "LastDaApplyTimeFromSource")
  private ParamMap mLastDaApplyTimeFromSource = new ParamMap();

  public OdiObjectDaLog()
  {
    super();
  }

  public String getGlobalId()
  {
    return mGlobalId;
  }

  public void setGlobalId(String pGlobalId)
  {
    mGlobalId = pGlobalId;
  }

  public ParamMap getLastDaApplyTimeFromSource()
  {
    return mLastDaApplyTimeFromSource;
  }

  public void setLastDaApplyTimeFromSource(ParamMap pLastDaApplyTimeFromSource)
  {
    mLastDaApplyTimeFromSource = pLastDaApplyTimeFromSource;
  }
}
