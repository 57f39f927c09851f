package oracle.odi.domain.marker;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.impexp.smartie.ISmartExportable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This entity represents a marker definition in the ODI Repository.
 */
public class OdiMarkerType extends AbstractOdiEntity implements IExportable, IWorkDevelopmentOdiEntity,
                                                                          ISmartExportable
{
  private Number               markerId;
  /**
   * Group reference held lazily; it is resolved on first call to getMarkerGroup.
   */
  private ValueHolderInterface markerGroup = new ValueHolder();
  private String               code;
  private String               name;

  /**
   * No-argument constructor kept private for the persistence layer.
   */
  @SuppressWarnings("unused")
  private OdiMarkerType()
  {
  }

  /**
   * Package-private so only this package links a marker type to its group.
   */
  void setMarkerGroup(OdiMarkerGroup pGroup)
  {
    this.markerGroup.setValue(pGroup);
  }

  public OdiMarkerGroup getMarkerGroup()
  {
    return (OdiMarkerGroup) ValueHolderHelper.getValue(this.markerGroup);
  }

  /**
   * @return Gets the unique id of the marker type.
   */
  public Number getMarkerId()
  {
    return markerId;
  }

  @Override
  public Serializable getInternalId()
  {
    return getMarkerId();
  }
  
  @Override
  public IRepositoryEntity getSecurityContainer()
  {
    // Security follows the owning group, which in turn follows its project or is null when global.
    IRepositoryEntity c = getMarkerGroup();
    return c;
  }

  @Override
  public boolean isInstanceLevelSecurityNeeded()
  {
    return false;
  }

  void setCode(String pCode)
  {
    this.code = pCode;
  }

  /**
   * @return Get the unique code of this marker type. This code is the internal ID used in ODI.  
   */
  public String getCode()
  {
    return code;
  }

  void setName(String pName)
  {
    this.name = pName;
  }

  /**
   * @return Get the name of this marker type. This name is the display text used in ODI.  
   */
  public String getName()
  {
    return name;
  }
}
