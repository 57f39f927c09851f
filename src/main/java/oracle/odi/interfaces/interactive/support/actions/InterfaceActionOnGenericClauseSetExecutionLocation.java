package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;

import org.springframework.util.Assert;

/**
 * Implements the execution location setting for a generic clause.
 * 
 */
public class InterfaceActionOnGenericClauseSetExecutionLocation
  extends InterfaceActionOnGenericClauseAbstract {

  /**
   * Class field to hold the execution location
   * that is been set for the generic clause
   */
  private OdiInterface.ExecutionLocation mExecutionLocation;
  
  /**
   * Constructor.
   * @param pGenericClause Clause for which the
   *                       execution location should be set.
   * @param pExecutionLocation   Execution Location value to set for the clause.  
   * 
   */
  public InterfaceActionOnGenericClauseSetExecutionLocation(final GenericClause pGenericClause,
                                            final OdiInterface.ExecutionLocation pExecutionLocation) {
    super(pGenericClause);
    Assert.notNull(pExecutionLocation, "ExecutionLocation must not be null");
    // TARGET is rejected, so this action only ever moves a clause between non-target locations.
    Assert.isTrue(!pExecutionLocation.equals(OdiInterface.ExecutionLocation.TARGET), "ExecutionLocation must not be TARGET on a source clause");
    mExecutionLocation = pExecutionLocation;
  }

  @Override
  public void performAction(final IInterfaceActionListener pInterfaceActionListener,
                            final IInterfaceUndoListener pInterfaceUndoListener,
                            final IActionHelper pActionHelper) {
  
    // The old location is kept both for the location event and for the undo action.
    OdiInterface.ExecutionLocation lOldExeDb = mGenericClause.getExecutionLocation();
    
    if (!lOldExeDb.equals(mExecutionLocation)) {
      // The data server stays null if no execution area
      // can be resolved for the clause.
      
      OdiDataServer oldDataServer = null;
      
      // The data server is resolved before the location changes; the new server is resolved
      // afterwards, so the two can be compared.
      try {
        oldDataServer = pActionHelper.getExecutionArea(mGenericClause)
                                     .getDataServer();
      } catch (InexistentMappingException e) {
        oldDataServer = null;
      }
      mGenericClause.setExecutionLocation(mExecutionLocation); 
      
      // The listener is told about the change before the new execution area is resolved.
      pInterfaceActionListener.locationChanged(ExecutableTextHolderFactory.getExecutableTextHolderFor(mGenericClause),
                                               lOldExeDb,
                                               mExecutionLocation);
      
      // As with the old server, an unresolvable execution area leaves this null.
      OdiDataServer newDataServer = null;
      try {
        newDataServer = pActionHelper.getExecutionArea(mGenericClause).getDataServer();
      } catch (InexistentMappingException e) {
        newDataServer = null;
      }
      // Prepare undo action: prepare the reverse action for changing
      // the execution location.
      pInterfaceUndoListener.addReverseAction(new InterfaceActionOnGenericClauseSetExecutionLocation(mGenericClause,
                                                                                                      lOldExeDb));
      
      // if old DataServer is null then old ExecutionArea is null
      if (   (oldDataServer == null)
          || ((oldDataServer != null) && (newDataServer == null
                                          || !oldDataServer.getTechnology()
                                                         .equals(newDataServer
                                                                  .getTechnology())))
        ) {
        //If we are moving from no execution data server to any execution data server
        // or
        // moving from one data server to another, unless both are of the same technology
        // then the index type must be reset.
        
        new InterfaceActionOnGenericClauseSetIndexType(mGenericClause, null,
                                                       InterfaceActionOnGenericClauseSetIndexType.IndexTypeNumber.ONE).performAction(
                                                      pInterfaceActionListener,
                                                      pInterfaceUndoListener,
                                                      pActionHelper);
        // Both index type slots are cleared. Each reset runs as a full action, so each registers
        // its own undo entry after the location undo.
        new InterfaceActionOnGenericClauseSetIndexType(mGenericClause, null,
                                                       InterfaceActionOnGenericClauseSetIndexType.IndexTypeNumber.TWO).performAction(
                                                      pInterfaceActionListener,
                                                      pInterfaceUndoListener,
                                                      pActionHelper);
      }
      }
  }
}
