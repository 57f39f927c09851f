/*
 * Adapts a StepMapping to the shortcut-consumer contract. The real mapping is the base object, the
 * step is the consumer, and its package is the consumer entity. Both setters repoint the step by
 * storing the shortcut, or null, and then the real mapping. Only setShortcutable also clears the
 * physical design.
 */
package oracle.odi.domain.project;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.shortcuts.IOdiShortcutConsumer;
import oracle.odi.domain.shortcuts.IOdiShortcutable;

/**
 * Shortcut consumer adapter for a Package Step Mapping
 * 
 */
public class StepMappingShortcutAdapter
    implements IOdiShortcutConsumer
{

  private StepMapping mStepMapping;
  private OdiInstance mOdiInstance;
  
  
  private StepMappingShortcutAdapter()
  {
  }
  
  /**
   * Create an adapter to a StepMapping Z-Object
   */
  public StepMappingShortcutAdapter( StepMapping pStepMapping, OdiInstance pOdiInstance )
  {
    mStepMapping = pStepMapping;
    mOdiInstance = pOdiInstance;
  }



  @Override
  public IOdiShortcutable getBaseObject()
  {
    return mStepMapping.getMapping();
  }


  @Override
  public IOdiShortcutable getShortcut()
  {
    return mStepMapping.getMappingShortcut();
  }


  @Override
  public boolean setShortcutable(IOdiShortcutable pShortcutable)
  {
    // For a non-shortcut, the shortcut holder is set to null, so no stale shortcut remains.
    boolean isShortcut = pShortcutable.isShortcut();
    
    mStepMapping.setMappingShortcut(
            ( isShortcut ? (Mapping)pShortcutable : null ));

    // The stored physical design belonged to the previous mapping, so it is cleared after the new
    // mapping is set.
    mStepMapping.setMapping((Mapping)pShortcutable.getRealObject());
    
    // reset physical design
    mStepMapping.setPhysicalDesign(null);
    
    return true;
  }


  @Override
  public IOdiEntity getConsumerEntity()
  {
    return mStepMapping.getParentPackage();
  }


  @Override
  public boolean setShortcutableForDeMaterialize(
      IOdiShortcutable pShortcutable)
  {
    // Unlike setShortcutable, this leaves the physical design in place.
    mStepMapping.setMappingShortcut(
            ( pShortcutable.isShortcut() ?
                    (Mapping)pShortcutable : null ) );
             
    mStepMapping.setMapping((Mapping)pShortcutable.getRealObject());
    return true;
  }


  @Override
  public IRepositoryEntity getConsumer()
  {
    return mStepMapping;
  }


}
