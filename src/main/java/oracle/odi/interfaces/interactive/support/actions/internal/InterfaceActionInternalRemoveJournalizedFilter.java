package oracle.odi.interfaces.interactive.support.actions.internal;

import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

import org.springframework.util.Assert;

/**
 * Internal Action used to remove the Journalized filter (fires objectRemoved for this filter, then removes it from its dataset).<br>
 * /!\ Only Journalized filters are accepted; for a real filter, <br>
 * Consider using normal action {@link InterfaceActionRemoveGenericClause}
 */
public class InterfaceActionInternalRemoveJournalizedFilter implements IInterfaceAction
{
  private Filter mJournalizationFilter;

  public InterfaceActionInternalRemoveJournalizedFilter(Filter pJournalizationFilter)
  {
    // Any non-journalized filter is rejected with IllegalArgumentException; a null filter fails
    // here with NullPointerException.
    Assert.isTrue(pJournalizationFilter.getFilterType().equals(Filter.FilterType.JOURNALIZED_FILTER), "Cannot use a real filter in this action");
    mJournalizationFilter = pJournalizationFilter;
  }

  public Filter getJournalizationFilter()
  {
    return mJournalizationFilter;
  }

  /**
   * Listeners are notified before removal, while the filter is still attached to its datastore. No
   * reverse action is registered, so the undo listener cannot restore it.
   */
  public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
  {
    // Notify listeners that the filter is removed
    pInterfaceActionListener.objectRemoved(mJournalizationFilter);

    // Remove the internal Journalized Filter from the dataset of its attached datastore
    mJournalizationFilter.getAttachedDataStore().getDataSet().removeFilter(mJournalizationFilter);
  }
}
