package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalArgumentException;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalStateException;

/**
 * <p>
 * This class implements {@link IInterfaceAction} that modifies a boolean
 * indicator on the staging area.
 * 
 * <p>
 * The properties modified by this action are:
 * <ul>
 * <li>{@link oracle.odi.domain.project.OdiInterface.StagingArea#isCommitOnWork()}
 * <li>{@link oracle.odi.domain.project.OdiInterface.StagingArea#isDistinctRows()}
 * <li>{@link oracle.odi.domain.project.OdiInterface.StagingArea#isOnTarget()}
 * 
 * </ul>
 * 
 */
public class InterfaceActionOnStagingAreaSetIndicator implements IInterfaceAction
{
  /**
   * Value of the new property that will be set on the staging area.
   */
  private boolean                      mIndicatorValue;

  /**
   * Type of new staging area indicator being set
   */
  private StagingAreaIndicator         mIndicatorType;

  /**
   * <p>
   * Different staging area indicator types.
   * </p>
   */
  public enum StagingAreaIndicator
  {
    COMMIT_ON_WORK, DISTINCT_ROW, ON_TARGET, ON_USER_DATABASE_SCHEMA
  };

  /**
   * The action captures only the requested value and type; the old value is read when the action
   * runs, so the same instance can be replayed.
   */
  public InterfaceActionOnStagingAreaSetIndicator(boolean pIndicatorValue,
      StagingAreaIndicator pIndicatorType)
  {
    mIndicatorValue = pIndicatorValue;
    mIndicatorType = pIndicatorType;
  }

  @Override
  public void performAction(IInterfaceActionListener pInterfaceActionListener,
      IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
  {
    OdiInterface.StagingArea stagingArea = pActionHelper.getOdiInterface()
        .getStagingArea();
    boolean oldValue;
    switch (mIndicatorType)
    {
      case COMMIT_ON_WORK:
        oldValue = stagingArea.isCommitOnWork();
        stagingArea.setCommitOnWork(mIndicatorValue);
        break;

      case DISTINCT_ROW:
        oldValue = stagingArea.isDistinctRows();
        stagingArea.setDistinctRows(mIndicatorValue);
        break;

      case ON_TARGET:
        // A temporary target data store must keep its staging area on the target, so switching it
        // off there is refused before anything changes.
        if (pActionHelper.getOdiInterface().getTargetDataStore().isTemporaryDataStore()
            && !mIndicatorValue)
        {
          throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle(
              "ON_TARGET_STAGING_IND_TEMP_DS"));
        }
        oldValue = stagingArea.isOnTarget();

        //see if we should change logical schema
        OdiLogicalSchema targetLogicalSchema =
          pActionHelper.getOdiInterface().getTargetDataStore().getLogicalSchema();
        // Moving the staging area onto the target first aligns its logical schema with the
        // target's; that nested action records its own undo entry, so one undo of this action may
        // not restore the schema.
        if(mIndicatorValue
            && targetLogicalSchema != null 
            && !targetLogicalSchema.equals(stagingArea.getLogicalSchema()))
          {
            new InterfaceActionOnStagingAreaSetLogicalSchema(
                targetLogicalSchema)
            .performAction(pInterfaceActionListener,
                pInterfaceUndoListener, pActionHelper);
          }

        //set the new value
        stagingArea.setOnTarget(mIndicatorValue);

        //reset LKM if on target
        if(mIndicatorValue && stagingArea.getLKM() != null)
          {
            // A staging area on the target needs no loading knowledge module, so any LKM is
            // cleared through a nested action that also registers its own reverse action.
            new InterfaceActionSetKM(null, stagingArea, InterfaceActionSetKM.KMType.LKM, null).performAction(
                pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);
          }
        break;

      case ON_USER_DATABASE_SCHEMA:
        // This indicator lives on the target data store, not the staging area: true means
        // USER_SCHEMA, any other schema reads as false.
        oldValue = pActionHelper
          .getOdiInterface()
          .getTargetDataStore()
          .getDatabaseSchema()
          .equals(OdiInterface.DatabaseSchema.USER_SCHEMA);
        
        pActionHelper
            .getOdiInterface()
            .getTargetDataStore()
            .setDatabaseSchema(
              mIndicatorValue
              ? OdiInterface.DatabaseSchema.USER_SCHEMA
              : OdiInterface.DatabaseSchema.TEMPORARY_SCHEMA);
        break;

      default:
        // Reached only if a new indicator type is added without a case here; oldValue is assigned
        // on every other path, which the undo step below relies on.
        throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle(
            "INVALID_STAGING_AREA_INDICATOR"));
    }

    // add reverse action to the undo list
    pInterfaceUndoListener.addReverseAction(new InterfaceActionOnStagingAreaSetIndicator(oldValue,
        mIndicatorType));

    // notify listeners of property change
    pInterfaceActionListener.objectChanged(stagingArea);
  }

}
