package oracle.odi.domain.marker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.impexp.smartie.ISmartExportable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This entity represents a marker group in the ODI repository.
 */
public class OdiMarkerGroup extends AbstractOdiEntity implements IExportable, IWorkDevelopmentOdiEntity,ISmartExportable,
IAuditableFirstClassObject
{
  private Number                                  markerGroupId;
  /**
   * The project is held lazily; an empty holder means no owning project, which is what makes the
   * group global.
   */
  private ValueHolderInterface                    project                = new ValueHolder();
  private String                                  code;
  private String                                  name;
  private Collection<OdiMarkerType>               markers                = new ArrayList<OdiMarkerType>();

  /**
   * No-argument constructor kept private for the persistence layer; instances are not built
   * directly by callers.
   */
  @SuppressWarnings("unused")
  private OdiMarkerGroup()
  {
  }

  /**
   * Package-private so the owning project is only assigned from within this package.
   */
  void setProject(OdiProject pProject)
  {
    this.project.setValue(pProject);
  }

  /**
   * @return Gets the project of this marker group.
   */
  public OdiProject getProject()
  {
    return (OdiProject) ValueHolderHelper.getValue(this.project);
  }

  /**
   * @return Get the unique id of this marker group.
   */
  public Number getMarkerGroupId()
  {
    return markerGroupId;
  }

  /**
   * @return Checks if this marker group is global. If true, this markergroup is global. Global marker groups can be
   * used throughout all projects.
   */
  public boolean isGlobal()
  {
    // A group with no project is global, so clearing the project turns a project group into a
    // global one.
    return getProject() == null;
  }

  @Override
  public Serializable getInternalId()
  {
    return getMarkerGroupId();
  }

  @Override
  public IRepositoryEntity getSecurityContainer()
  {
    // Global groups have no project, so the security container is null for them.
    IRepositoryEntity c = getProject();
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
   * @return Gets the unique code of this marker group. The code of the marker group is the internal id used in ODI.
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
   * @return Gets the name of this marker group. The name of the marker group is the display text for the marker group
   * string used in ODI.
   */
  public String getName()
  {
    return name;
  }

  /**
   * @return Gets a collection of the marker types that are in this marker group.
   */
  public Collection<OdiMarkerType> getMarkerTypes()
  {
    // Callers get a read-only view; the list stays editable only inside this class.
    return Collections.unmodifiableCollection(this.markers);
  }
}
