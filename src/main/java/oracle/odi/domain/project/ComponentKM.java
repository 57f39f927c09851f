package oracle.odi.domain.project;

import javax.persistence.Entity;

import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProject;

/**
 * <p>
 * ODI KMs for logical components are represented by ComponentKM instances,
 * which are of KM type XKM.
 * </p><p>
 * A ComponentKM may be based on another ComponentKM.
 * </p>
 */
@Entity
public class ComponentKM<T extends ComponentKMLine> extends AbstractComponentKM<T>
{
  /**
   * No-argument constructor required for JPA to build the entity. It sets no KM type.
   */
  protected ComponentKM()
  {
    
  }
  
  protected ComponentKM(IProject project, String name, boolean createBaseKM)
  {
    super(project, name, createBaseKM);
    // The type is set after the superclass constructor runs, so every KM built this way is XKM.
    setKMType(IKnowledgeModule.KMType.XKM);
  }
  
  public ComponentKM(IProject project, String name)
  {
    // The public constructor never creates a base KM.
    this(project, name, false);
  }
  
  protected ComponentKM(IProject project, ComponentKM baseComponentKM, String name, boolean createBaseKM)
  {
    super(project, baseComponentKM, name, createBaseKM);
    setKMType(IKnowledgeModule.KMType.XKM);
  }
  
  public ComponentKM(IProject project, ComponentKM baseComponentKM, String name)
  {
    super(project, baseComponentKM, name);
    setKMType(IKnowledgeModule.KMType.XKM);
  }
  
  @Override
  public ComponentKM getBaseComponentKM()
  {
    // The cast assumes the superclass only ever holds a ComponentKM as base.
    return (ComponentKM) super.getBaseComponentKM();
  }
}
