package oracle.odi.interfaces.interactive.support.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.finder.IOdiInterfaceFinder;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.relational.IKey;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.IMappingMatchPolicy;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;
import oracle.odi.interfaces.interactive.support.IAutoMappingComputer;
import oracle.odi.interfaces.interactive.support.ITargetKeyChooser;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;

import org.springframework.util.Assert;

/**
 * Changes the DataStore being used by the Target of an {@link OdiInterface}.
 *<br>
 *<br>
 * <ul>
 * <li> mapping match policy (will identify which old columns
 *      correspond to each new column).
 * <li> automapping computer for matched columns (will be used to do the
 *      automapping of the old columns with their corresponding new columns)
 * <li> automapping computer for unmatched columns (will be used to automap the
 *      new columns that have no mapped old columns)
 * <li> target key chooser (will be used once the new target has been set,
 *      in order to change the update key value)
 * </ul>
 *
 */
public class InterfaceActionSetTargetDataStore implements IInterfaceAction
{
  private static final String DELIMITER = ", ";
  private OdiDataStore mTargetDataStore;
  private IMappingMatchPolicy mMappingMatchPolicy;
  private IAutoMappingComputer mAutoMappingComputerForMatchedColumn;
  private IAutoMappingComputer mAutoMappingComputerForUnmatchedColumn;
  private ITargetKeyChooser mTargetKeyChooser;

  /**
   * Creates a new set target datastore action
   * @param pTargetDataStore the new target data store
   * @param pMappingMatchPolicy defines the way in which the existing target
   *        columns are matched up with the columns of the new data store.
   * @param pAutoMappingComputerForMatchedColumn is used for the mappings of
   *        the old target columns that were matched to a new column.
   * @param pAutoMappingComputerForUnmatchedColumn is used when a new column
   *        has no old columns matched to it.
   * @param pTargetKeyChooser the target key chooser will be called after
   *        the new target has been established.  If the key chooser returns
   *        a key, the action will automatically setTargetUpdateKey to that
   *        key.
   *
   */
  public InterfaceActionSetTargetDataStore(OdiDataStore pTargetDataStore,
                                           IMappingMatchPolicy pMappingMatchPolicy,
                                           IAutoMappingComputer pAutoMappingComputerForMatchedColumn,
                                           IAutoMappingComputer pAutoMappingComputerForUnmatchedColumn,
                                           ITargetKeyChooser pTargetKeyChooser)
  {
    Assert.notNull(pTargetDataStore, "New target dataStore must not be null");
    Assert.notNull(pMappingMatchPolicy, "Mapping Match Policy must not be null");
    Assert.notNull(pAutoMappingComputerForMatchedColumn, "AutoMappingComputerForMatchedColumn must not be null");
    Assert.notNull(pAutoMappingComputerForUnmatchedColumn, "AutoMappingComputerForUnmatchedColumn must not be null");
    Assert.notNull(pTargetKeyChooser, "TargetKeyChooser must not be null");
    mTargetDataStore = pTargetDataStore;
    mMappingMatchPolicy = pMappingMatchPolicy;
    mAutoMappingComputerForMatchedColumn = pAutoMappingComputerForMatchedColumn;
    mAutoMappingComputerForUnmatchedColumn = pAutoMappingComputerForUnmatchedColumn;
    mTargetKeyChooser = pTargetKeyChooser;
  }

  /**
   * Returns the dataStore that will be set as the new target.
   * @return the dataStore that will be set as the new target
   */
  public OdiDataStore getTargetDataStore()
  {
    return mTargetDataStore;
  }

  @Override
  public void performAction(IInterfaceActionListener pInterfaceActionListener,
                            IInterfaceUndoListener pInterfaceUndoListener,
                            IActionHelper pActionHelper)
  {
    /* cannot change the datastore while other interfaces use this interface */
    checkIfTargetDSCanBeChanged(pActionHelper);

    OdiInterface.DatabaseSchema oldDatabaseSchema = null;
    /* indicator must be on target */
    if (pActionHelper.getOdiInterface().getTargetDataStore().isTemporaryDataStore()) {
      oldDatabaseSchema = pActionHelper.getOdiInterface().getTargetDataStore().getDatabaseSchema();
      // Recorded through the same undo listener, so the indicator change is undone together with
      // this action.
      InterfaceActionOnStagingAreaSetIndicator indicatorAction =
      new InterfaceActionOnStagingAreaSetIndicator(true,
                                                   InterfaceActionOnStagingAreaSetIndicator.StagingAreaIndicator.ON_TARGET);
      indicatorAction.performAction(pInterfaceActionListener,
                                    pInterfaceUndoListener,
                                    pActionHelper);
      /* database schema must become "existing" */
      pActionHelper.getOdiInterface().getTargetDataStore().setDatabaseSchema(OdiInterface.DatabaseSchema.EXISTING);
    }

    List<TargetColumn> newTargetColumns = new ArrayList<TargetColumn>();
    Set<String> matchedNewColumnNames = new HashSet<String>();
    Set<String> matchedOldColumnNames = new HashSet<String>();
    OdiInterface myInterface = pActionHelper.getOdiInterface();
    //loop through the old columns to find matches with the new columns
    OdiInterface.TargetDataStore targetDataStore = myInterface.getTargetDataStore();
    for(TargetColumn targetColumn : targetDataStore.getColumns())
    {
      // A null result means this old column has no counterpart in the new datastore; its mappings
      // are removed in the next loop.
      IColumn<?> newOdiColumn = mMappingMatchPolicy.getNewColumnForTargetColumn(targetColumn,
                                                                                mTargetDataStore.getRealObject());
      if(newOdiColumn != null)
      {
        // Matching is by name, so two old columns matched to one new column give a single name
        // here and both old columns are kept in newTargetColumns.
        matchedNewColumnNames.add(newOdiColumn.getName());
        matchedOldColumnNames.add(targetColumn.getName());
        newTargetColumns.add(targetColumn);
        // The cast assumes the match policy returns an OdiColumn for a column of the new
        // datastore.
        targetColumn.setUnderlyingOdiColumn((OdiColumn)newOdiColumn);
      }
    }
    //instead of creating new TargetColumns, reuse matched old TargetColumns
    //and create new ones for only NEW unmatched columns.
    //Instead of removing old columns,
    //just delete the mappings of the unmatched old columns
    for(TargetColumn targetColumn : targetDataStore.getColumns())
    {
      //skip matched columns
      if(!matchedOldColumnNames.contains(targetColumn.getName()))
      {
        //delete mappings of unmatched old columns
        for(TargetMapping targetMapping : new ArrayList<TargetMapping>(targetColumn.getTargetMappings()))
        {
          pActionHelper.removeTargetMapping(targetMapping);
        }
      }
    }
    //for each unmatched new column, create a target column with empty mappings
    for(OdiColumn col : mTargetDataStore.getRealObject().getColumns())
    {
      // Unmatched new columns get a fresh TargetColumn with one empty-expression mapping per
      // dataset, so each dataset has a mapping for every new column.
      if(!matchedNewColumnNames.contains(col.getName()))
      {
        TargetColumn targetColumn = new TargetColumn(myInterface, mTargetDataStore, col, null);
        newTargetColumns.add(targetColumn);
        //one mapping for each dataset
        for(DataSet dataSet : myInterface.getDataSets())
        {
          pActionHelper.createTargetMapping(dataSet,
                                            targetColumn,
                                            OdiInterface.DEFAULT_MAPPING_EXECUTION_LOCATION,
                                            "");
        }
      }
    }

    // Read before the datastore is replaced, so the key chooser can base its choice on the
    // previous update key.
    IKey<?> oldKey = targetDataStore.getUnderlyingUpdateKey();

    
    //remember the physical schemas before the replacement
    OdiPhysicalSchema oldStagingPhysicalSchema = null;
    // A missing mapping leaves the schema null; the null is then compared like any other value
    // when move events are decided.
    try {
      oldStagingPhysicalSchema = InteractiveInterfaceHelperWithActions.getStagingAreaPhysicalSchema(myInterface);
    }
    catch (InexistentMappingException e) {}
    OdiPhysicalSchema oldTargetPhysicalSchema = null;
    try {
      oldTargetPhysicalSchema = InteractiveInterfaceHelperWithActions.getTargetDataStorePhysicalSchema(myInterface);
    }
    catch (InexistentMappingException e) {}
    
    
    //complete the reverse action
    if ( targetDataStore.isTemporaryDataStore() )
    {
      pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTemporaryTargetDataStoreSetDatabaseSchema(oldDatabaseSchema));
    }


    //perform the main action:
    targetDataStore.setUnderlyingOdiDataStore(mTargetDataStore, newTargetColumns);

    //loop through all new columns,  call automapping computer
    for(TargetColumn targetColumn : newTargetColumns)
    {
      //call automapping computers
      if(!matchedNewColumnNames.contains(targetColumn.getName()))
      {
        for(DataSet dataSet : myInterface.getDataSets())
        {
          mAutoMappingComputerForUnmatchedColumn.performAutoMapping(dataSet,
                                                                    targetColumn.getName(),
                                                                    null,
                                                                    pInterfaceActionListener,
                                                                    pInterfaceUndoListener,
                                                                    pActionHelper);
        }
      }
      else
      {
        // Matched columns kept their mappings, so automapping runs once per existing mapping,
        // using that mapping's dataset.
        for(TargetMapping targetMapping : targetColumn.getTargetMappings())
        {
          mAutoMappingComputerForMatchedColumn.performAutoMapping(targetMapping.getParentDataSet(),
                                                                  targetColumn.getName(),
                                                                  null,
                                                                  pInterfaceActionListener,
                                                                  pInterfaceUndoListener,
                                                                  pActionHelper);
        }
      }
    }
    

    //compare the physical schemas after the replacement and fire move events
    OdiPhysicalSchema newStagingPhysicalSchema = null;
    try {
      newStagingPhysicalSchema = InteractiveInterfaceHelperWithActions.getStagingAreaPhysicalSchema(myInterface);
    }
    catch (InexistentMappingException e) {}
    OdiPhysicalSchema newTargetPhysicalSchema = null;
    try {
      newTargetPhysicalSchema = InteractiveInterfaceHelperWithActions.getTargetDataStorePhysicalSchema(myInterface);
    }
    catch (InexistentMappingException e) {}
    // Compared by reference, so an equal schema held in a different instance still fires a move
    // event; a change to or from null also fires.
    if(oldStagingPhysicalSchema != newStagingPhysicalSchema)
    {
      pInterfaceActionListener.stagingAreaMoved(oldStagingPhysicalSchema, newStagingPhysicalSchema);
    }
    if(oldTargetPhysicalSchema != newTargetPhysicalSchema)
    {
      pInterfaceActionListener.targetDataStoreMoved(oldTargetPhysicalSchema, newTargetPhysicalSchema);
    }

    //now choose a new target key
    IKey<?> newKey = mTargetKeyChooser.chooseNewTargetKey(myInterface, oldKey);
    // A null key leaves the update key as setUnderlyingOdiDataStore left it.
    if(newKey != null)
    {
      new InterfaceActionOnTargetDataStoreSetUpdateKey(newKey).performAction(pInterfaceActionListener,
                                                                   pInterfaceUndoListener,
                                                                   pActionHelper);
    }

    //event firing
    pInterfaceActionListener.objectChanged(targetDataStore);
    pInterfaceActionListener.targetDataStoreReplaced();

  }



  /**
   * Vetoes the change when any other interface uses this one, and names every such interface in
   * the message, for example "A, B".
   */
  private void checkIfTargetDSCanBeChanged(IActionHelper pActionHelper) {
    IOdiInterfaceFinder finder =
      (IOdiInterfaceFinder)pActionHelper.getEntityManager()
                                        .getFinder(OdiInterface.class);
    OdiInterface testInterface = pActionHelper.getOdiInterface();
    Collection<OdiInterface> colInterfacesUsing = finder.findUsedInInterface(testInterface.getInterfaceId());
    StringBuilder builder = new StringBuilder();
    boolean first = true;
    for (OdiInterface odiInterface : colInterfacesUsing) {
      if (first) {
        first = false;
      }
      else {
        builder.append(DELIMITER);
      }
      builder.append(odiInterface.getName());        
    }
    // An empty result from the finder leaves the builder empty, so no veto is raised.
    if (builder.length() > 0) {
      throw new VetoActionException(new InterfaceExceptionMsgHandle("TARGET_DS_NOT_CHANGEABLE"),
                                    testInterface.getName(), builder.toString());
    }
  }
}
