package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalStateException;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;

import org.springframework.util.Assert;

/**
 * <p>
 * This class implements {@link IInterfaceAction} that modifies the staging area
 * logical schema.
 * 
 * <p>
 * The properties modifies by this action are:
 * <ul>
 * <li>{@link OdiInterface.StagingArea#getLogicalSchema()}
 * </ul>
 */
public class InterfaceActionOnStagingAreaSetLogicalSchema implements IInterfaceAction
{
  /**
   * Logical schema being set
   */
  private OdiLogicalSchema mOdiLogicalSchema;

  public InterfaceActionOnStagingAreaSetLogicalSchema(OdiLogicalSchema pOdiLogicalSchema)
  {
    mOdiLogicalSchema = pOdiLogicalSchema;
  }

  @Override
  public void performAction(IInterfaceActionListener pInterfaceActionListener,
      IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
  {
    OdiInterface.StagingArea stagingArea = pActionHelper.getOdiInterface()
        .getStagingArea();

    OdiPhysicalSchema pOldSchema;
    try
    {
      // The physical schema before the change is captured so listeners can be told where the
      // staging area moved from; with no mapping it stays null.
      pOldSchema = InteractiveInterfaceHelperWithActions.getStagingAreaPhysicalSchema(pActionHelper
          .getOdiInterface());
    }
    catch (InexistentMappingException e)
    {
      pOldSchema = null;
    }

    // The reverse action is registered before the checks below, so an exception from them still
    // leaves an undo entry restoring the current schema.
    pInterfaceUndoListener.addReverseAction(new InterfaceActionOnStagingAreaSetLogicalSchema(
        stagingArea.getLogicalSchema()));

    // If the tgt ds is a tempDs, all datatypes have to be mapped,
    // if it can't be find throw exception. Do nothing for tgt ds.
    OdiInterface.TargetDataStore targetDatastore = pActionHelper.getOdiInterface().getTargetDataStore();
    if (targetDatastore.isTemporaryDataStore())
    {
      if(pActionHelper.getOdiInterface().shouldRedirect() == true) {
        // in 12c, this is not needed
      }
      else {
        // For a temporary data store each column's data type is converted to the new schema's
        // technology; a type with no conversion fails the assertion and stops the move, possibly
        // after earlier columns were already converted.
        for (TargetColumn targetColumn : targetDatastore.getColumns())
        {
          OdiDataType origColumnDt = targetColumn.getDataType();
          if (origColumnDt != null && mOdiLogicalSchema != null)
          {
            OdiDataType odiDataType = origColumnDt.getConvertedDataType(mOdiLogicalSchema.getTechnology());
            Assert.notNull(
                            odiDataType,
                            "Datatype " + targetColumn.getDataType().getCode() + " can't be converted from "
                                + targetColumn.getDataType().getTechnology().getName() + " to "
                                + mOdiLogicalSchema.getTechnology().getName());
            targetColumn.setDataType(odiDataType);
          }
        }
      }
    }
    else
    // restrict the case if staging area on Target
    {
      // A non-temporary target whose staging area sits on the target cannot take another logical
      // schema; the change must first turn the on-target indicator off.
      if (stagingArea.isOnTarget())
      {
        throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle(
            "STAGING_AREA_ON_TARGET"));
      }
    }

    stagingArea.setLogicalSchema(mOdiLogicalSchema);

    OdiPhysicalSchema pNewSchema;
    try
    {
      // Read again after the schema is set so listeners receive both the old and the new physical
      // schema, either of which may be null.
      pNewSchema = InteractiveInterfaceHelperWithActions.getStagingAreaPhysicalSchema(pActionHelper
          .getOdiInterface());
    }
    catch (InexistentMappingException e)
    {
      pNewSchema = null;
    }

    pInterfaceActionListener.stagingAreaMoved(pOldSchema, pNewSchema);

    // if redirect, we need to do more than just fix the properties
    // on the interface object
    // we need to verify if anything else is needed for a 12c mapping object
    if(pActionHelper.getOdiInterface().shouldRedirect() == true) {
     OdiInterface intfc = pActionHelper.getOdiInterface();

     Mapping map = intfc.get12cMappingObject();
     if (map != null) {
       try {
        // A null schema leaves the mapping's staging location untouched; otherwise the default
        // location is set before the first physical design's location, and any failure is rethrown
        // as an illegal state.
        if(mOdiLogicalSchema != null) {
          String stagingLogicalSchemaName = mOdiLogicalSchema.getName();
          // set default staging location first
          map.setDefaultStagingLocationName(stagingLogicalSchemaName);
          MapPhysicalDesign spec = map.internalGetFirstPhysicalDesign();
          if (spec != null)
          {
            spec.setStagingLocationName(stagingLogicalSchemaName);
          }
        }
       }
       catch (Exception ex) {
         throw new InterfaceIllegalStateException(ex,
          new InterfaceExceptionMsgHandle("Cannot set 12c staging area."));
       }
      }
    }
  }
}
