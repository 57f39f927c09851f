/*
 * Holds a forced journalizing or un-journalizing request for a source datastore together with the
 * journalization filter it had before, handing the datastore and flag to the parent action's
 * constructor. The action cannot be run by itself, because its performAction always throws. The
 * stored filter is reachable only through the getter.
 */
package oracle.odi.interfaces.interactive.support.actions.internal;

import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalStateException;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionJournalizeSourceDataStore;

/**
 * Internal Action to force journalizing or un-journalizing of a SourceDataStore, keeping the original JournalizationFilter.
 */
public class InterfaceActionInternalForceJournalizeDataStore extends InterfaceActionJournalizeSourceDataStore
{
  /**
   * Kept as passed in; the constructor does not check it, so it may be null.
   */
  private Filter mJournalizationFilter;

  public InterfaceActionInternalForceJournalizeDataStore(SourceDataStore pSourceDataStore, boolean pToBeJournalized, Filter pOriginalJournalizationFilter)
  {
    super(pSourceDataStore, pToBeJournalized);
    mJournalizationFilter = pOriginalJournalizationFilter;
  }

  public Filter getJournalizationFilter()
  {
    return mJournalizationFilter;
  }

  // Hide the performAction from super class
  @Override
  public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
  {
    // Replaces the parent's journalizing logic with a not-implemented state error, so executing
    // this action always fails.
    throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle("NOT_IMPLEMENTED"));
  }
}
