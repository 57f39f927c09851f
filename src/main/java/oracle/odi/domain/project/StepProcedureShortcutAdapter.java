/*
 * Adapts a StepProcedure to the shortcut-consumer contract. The real procedure is the base object,
 * the step is the consumer, and its package is the consumer entity. setShortcutable repoints the
 * step while keeping option overrides. Before the switch it saves each non-default option value by
 * name. After the switch it writes those values onto the new procedure's options that have the
 * same name. setShortcutableForDeMaterialize repoints the step without touching options.
 */
package oracle.odi.domain.project;

import java.util.HashMap;
import java.util.LinkedHashMap;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.shortcuts.IOdiShortcutConsumer;
import oracle.odi.domain.shortcuts.IOdiShortcutable;

/**
 * Shortcut consumer adapter for an Procedure Action Step
 * 
 */
public class StepProcedureShortcutAdapter
    implements IOdiShortcutConsumer
{

  private StepProcedure mStepProcedure;
  private OdiInstance mOdiInstance;
  
  
  private StepProcedureShortcutAdapter()
  {
  }
  
  /**
   * Create an adapter to a StepProcedure Z-Object
   */
  public StepProcedureShortcutAdapter( StepProcedure pStepProcedure, OdiInstance pOdiInstance )
  {
    mStepProcedure = pStepProcedure;
    mOdiInstance = pOdiInstance;
  }



  @Override
  public IOdiShortcutable getBaseObject()
  {
    return mStepProcedure.getProcedure();
  }


  @Override
  public IOdiShortcutable getShortcut()
  {
    return mStepProcedure.getProcedureShortcut();
  }


  @Override
  public boolean setShortcutable(IOdiShortcutable pShortcutable)
  {
    // pre-save options
    HashMap<String,Object> options = new LinkedHashMap<String,Object>();
    // The option list is fetched anew on each call; if it is null, nothing is saved.
    if( mStepProcedure.getProcedureOptions() != null )
    {
      for( IOptionValue option: mStepProcedure.getProcedureOptions() )
      {
        // Only values that differ from the default are carried over. For example, options A
        // (default) and B=5 save {B=5}. If two options share a name, the later value wins.
        if( option.isDefaultValue() ) 
          { continue; }
        options.put(option.getName(), option.getValue());
      }
    }
    
    // reset of shortcut and setting of procedure
    mStepProcedure.setProcedureShortcut(
            ( pShortcutable.isShortcut() ?
                    (OdiUserProcedure)pShortcutable : null ) );
    // From here on, getProcedureOptions reflects the new procedure, which is why the restore loop
    // reads it again.
    mStepProcedure.setProcedure((OdiUserProcedure)pShortcutable.getRealObject()); //not shortcut
    
    // restore options, only if option of same name
    if( mStepProcedure.getProcedureOptions() != null )
    {
      for( IOptionValue option: mStepProcedure.getProcedureOptions() )
      {
        // Matching is by name only. With {B=5} saved and new options B and C, B becomes 5 and C
        // keeps its value. A saved null is never restored.
        Object prevValue = options.get(option.getName());
        if( prevValue != null )
          { option.setValue(prevValue); }
      }
    }

    
    return true;
  }


  @Override
  public IOdiEntity getConsumerEntity()
  {
    return mStepProcedure.getParentPackage();
  }


  @Override
  public boolean setShortcutableForDeMaterialize(
      IOdiShortcutable pShortcutable)
  {
    // reset of shortcut and setting of procedure
    mStepProcedure.setProcedureShortcut(
            ( pShortcutable.isShortcut() ?
                    (OdiUserProcedure)pShortcutable : null ) );
    // No options are saved or restored on this path.
    mStepProcedure.setProcedure((OdiUserProcedure)pShortcutable.getRealObject()); //not shortcut
    return true;
  }


  @Override
  public IRepositoryEntity getConsumer()
  {
    return mStepProcedure;
  }


}
