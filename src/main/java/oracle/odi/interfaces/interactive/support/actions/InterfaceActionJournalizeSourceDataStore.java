/*
 * Switches a source datastore between journalized and not journalized, keeping the matching
 * journalized filter and the undo stack in step. Journalizing sets the flag, builds a journalized
 * filter attached to that datastore, registers it with the datastore's source set when there is
 * one, and pushes an opposite instance of this action as the undo step. Unjournalizing, outside
 * redirect mode, removes the dataset's journalized filter through an internal action and pushes an
 * undo step that restores that same filter object. In both directions the listener is told about
 * each changed or added object.
 */
package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalStateException;
import oracle.odi.interfaces.interactive.support.actions.internal.InterfaceActionInternalForceJournalizeDataStore;
import oracle.odi.interfaces.interactive.support.actions.internal.InterfaceActionInternalRemoveJournalizedFilter;

/**
 * This action is responsible of journalizing or unjournalizing a Source
 * Datastore
 */
public class InterfaceActionJournalizeSourceDataStore implements IInterfaceAction {

    private SourceDataStore mSourceDataStore;

    /**
     * Target state: true asks for journalizing, false for unjournalizing.
     */
    private boolean mToBeJournalized;

    /**
     * Construcs a journalize source datastore action
     * 
     * @param pSourceDataStore the source datastore to journalize or unjournalize
     * @param pToBeJournalized true to journalize the source datastore, false to
     *        unjournalize it.
     */
    public InterfaceActionJournalizeSourceDataStore(final SourceDataStore pSourceDataStore,
        final boolean pToBeJournalized)
    {
        this.mSourceDataStore = pSourceDataStore;
        this.mToBeJournalized = pToBeJournalized;
    }

    public SourceDataStore getSourceDataStore() {
        return this.mSourceDataStore;
    }

    public boolean isToBeJournalized() {
        return this.mToBeJournalized;
    }

    @Override
    public void performAction(final IInterfaceActionListener pInterfaceActionListener,
        final IInterfaceUndoListener pInterfaceUndoListener, final IActionHelper pActionHelper)
    {
        final SourceDataStore sourceDataStore = getSourceDataStore();
        // Asking for the state the datastore already has does nothing, so no listener event or
        // undo step is recorded.
        if (this.isToBeJournalized() == sourceDataStore.isJournalized()) {
            return;
        }
        if (this.isToBeJournalized()) {
            sourceDataStore.setJournalized(true);
            pInterfaceActionListener.objectChanged(sourceDataStore);

            // TORRORIX is used as the journal subscriber of the filter.
            final Filter filter = new Filter(
                sourceDataStore.getDataSet(),
                "JRN_SUBSCRIBER = 'TORRORIX' /* AND JRN_DATE < " + //$NON-NLS-1$
                    sourceDataStore.getUnderlyingOdiDataStore().getModel().getTechnology()
                        .getServerDateFunction() + " */", //$NON-NLS-1$
                Filter.FilterType.JOURNALIZED_FILTER, OdiInterface.ExecutionLocation.SOURCE);
            // Ties the filter to this datastore before the listener sees it in objectAdded.
            filter.setAttachedDataStore(sourceDataStore);

            pInterfaceActionListener.objectAdded(filter);

            // We must report that one of the sourceset has changed
            final SourceSet sourceSet = sourceDataStore.getSourceSet();
            // A datastore with no source set still gets the filter; it is just not added to any
            // source set.
            if (sourceSet != null) {
                pInterfaceActionListener.objectChanged(sourceSet);
                filter.setSourceSet(sourceSet);
                sourceSet.addFilter(filter);
            }

            // Add the reverse
            pInterfaceUndoListener.addReverseAction(new InterfaceActionJournalizeSourceDataStore(
                sourceDataStore, false));
        } else { // User wants to unjournalize
            // In redirect mode the filter search, removal and undo step are all skipped, and only
            // the flag below is cleared.
            if (!OdiInterface.isRedirectMode()) {
                Filter journalizationFilter = null;

                // Takes the first filter of journalized type in the dataset, whichever datastore
                // it is attached to.
                for (final Filter filter : sourceDataStore.getDataSet().getFilters()) {
                    if (filter.getFilterType().equals(Filter.FilterType.JOURNALIZED_FILTER)) {
                        journalizationFilter = filter;
                        break;
                    }
                }
                // Unjournalizing a journalized datastore needs that filter to exist, so its
                // absence is an illegal state rather than a veto.
                if (journalizationFilter == null) {
                    throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle(
                                                                                             "JOUNALIZE_FILTER_NOTFOUND"));
                }
                // Runs with the same listeners, so any events or undo steps the removal produces
                // are part of this action.
                new InterfaceActionInternalRemoveJournalizedFilter(journalizationFilter)
                    .performAction(pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);

                // And add the reverse action to restore the journalized filter
                pInterfaceUndoListener
                    .addReverseAction(new InterfaceActionInternalForceJournalizeDataStore(
                        sourceDataStore, // dataStore
                        true, // journalized
                        journalizationFilter));
            }

            // And now remove journalizing
            sourceDataStore.setJournalized(false);
            // The flag is cleared after the filter work, so a failing filter search above leaves
            // the datastore still journalized.
            pInterfaceActionListener.objectChanged(sourceDataStore);
        }
    }
}
