package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.IDataStoreReferenceBreaker;
import oracle.odi.interfaces.interactive.support.aliascomputers.AliasComputerFixed;
import oracle.odi.interfaces.interactive.support.clauseimporters.ClauseImporterLazy;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerLazy;

/**
 * InterfaceAction to remove a given {@link SourceDataStore} which must already be in the model.
 * <p>
 * The references to the {@link SourceDataStore} are first handled by the given
 * {@link IDataStoreReferenceBreaker}, then the {@link SourceDataStore} is removed from its data set.
 */
public class InterfaceActionRemoveSourceDataStore implements IInterfaceAction {
    private SourceDataStore mSourceDataStore;
    private IDataStoreReferenceBreaker mDataStoreReferenceBreaker;

    /**
     * Constructor
     *
     * @param pSourceDataStore data store to remove
     * @param pDataStoreReferenceBreaker what to do with references of this dataStore?
     */
    public InterfaceActionRemoveSourceDataStore(SourceDataStore pSourceDataStore,
        IDataStoreReferenceBreaker pDataStoreReferenceBreaker) {
        mSourceDataStore = pSourceDataStore;
        mDataStoreReferenceBreaker = pDataStoreReferenceBreaker;
    }

    /**
     * @return the source datastore to remove
     */
    public SourceDataStore getSourceDataStore() {
        return mSourceDataStore;
    }

    /**
     * @return the datastore reference breaker
     */
    public final IDataStoreReferenceBreaker getDataStoreReferenceBreaker() {
        return mDataStoreReferenceBreaker;
    }

    /*
     * (non-Javadoc)
     * @see oracle.odi.interfaces.interactive.IInterfaceAction#performAction(oracle.odi.interfaces.interactive.IInterfaceActionListener,
     *      oracle.odi.interfaces.interactive.IInterfaceUndoListener,
     *      oracle.odi.interfaces.interactive.IActionHelper)
     */
    @Override
    public void performAction(IInterfaceActionListener pInterfaceActionListener,
        IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
        SourceDataStore sourceDataStore = getSourceDataStore();

        // Break the links :
        getDataStoreReferenceBreaker().breakReferences(
            pActionHelper.getReferenceManagerToDataStoreFull().getReferencesTo(sourceDataStore),
            pInterfaceActionListener,
            pInterfaceUndoListener,
            pActionHelper);

        // Remove the SourceDatastore from its DataSet
        sourceDataStore.getDataSet().removeSourceDataStore(sourceDataStore);
        // The removal event fires only after the references have been handled and the store has
        // left its data set.
        pInterfaceActionListener.objectRemoved(sourceDataStore);

        // The undo action reads getDataSet after the removal call, so it relies on the store
        // keeping its data set link once removed.
        pInterfaceUndoListener.addReverseAction(new InterfaceActionAddSourceDataStore(sourceDataStore, sourceDataStore
            .getDataSet(), new AliasComputerFixed(sourceDataStore.getAlias()), new ClauseImporterLazy(),
            new AutoMappingComputerLazy()));
    }
}
