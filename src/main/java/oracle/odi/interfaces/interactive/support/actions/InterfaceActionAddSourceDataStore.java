package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.relational.IDataStore;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IAliasComputer;
import oracle.odi.interfaces.interactive.IClauseImporter;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalArgumentException;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;
import oracle.odi.interfaces.interactive.support.IAutoMappingComputer;
import oracle.odi.interfaces.interactive.support.references.breakers.DataStoreReferenceBreakerLazy;

import org.springframework.util.Assert;

/**
 * Interface action that adds a datastore to a dataset of this interface.
 */
public class InterfaceActionAddSourceDataStore implements IInterfaceAction {
    private IDataStore<?, ?> mDataStore;

    private OdiInterface mOriginalInterface;

    private DataSet mDataSet;

    private IAliasComputer mAliasComputer;

    private IClauseImporter mClauseImporter;

    private IAutoMappingComputer mAutoMappingComputer;

    /**
     * Constructs an action that will add a datastore to a given dataset of an
     * OdiInterface.
     * 
     * @param pDataStore The {@link IDataStore} that need to be added. The
     *        {@link IDataStore} needs to be attached to the same
     *        {@link OdiProject}
     * @param pDataSet The {@link DataSet} to which the datastore will be added.
     * @param pAliasComputer the alias computer used to compute the alias in the
     *        {@link DataSet}.
     * @param pClauseImporter the clause importer responsible of importing
     *        necessary clauses. Can be null if no clause must be imported.
     * @param pAutoMappingComputer the auto mapping computer responsible of
     *        mapping automatically the datastore into the {@link DataSet}. Can
     *        be null if no auto mapping is needed.
     */
    public InterfaceActionAddSourceDataStore(final IDataStore<?, ?> pDataStore,
        final DataSet pDataSet, final IAliasComputer pAliasComputer,
        final IClauseImporter pClauseImporter, final IAutoMappingComputer pAutoMappingComputer)
    {
        // A TargetDataStore passed through the generic IDataStore signature is routed with its
        // owning interface, so the temporary-target check below still applies to it.
        this(pDataStore, (pDataStore instanceof OdiInterface.TargetDataStore)
                ? ((OdiInterface.TargetDataStore) pDataStore).getOdiInterface()
                : null, pDataSet, pAliasComputer, pClauseImporter, pAutoMappingComputer);
    }

    /**
     * Method shared by all constructors.
     */
    private InterfaceActionAddSourceDataStore(final IDataStore<?, ?> pDataStore, final OdiInterface pOdiInterface,
        final DataSet pDataSet, final IAliasComputer pAliasComputer, final IClauseImporter pClauseImporter,
        final IAutoMappingComputer pAutoMappingComputer)
    {
        // Clause importer and auto-mapping computer may be null and are skipped in performAction;
        // these three may not.
        Assert.notNull(pDataStore, "DataStore shouldn't be null");
        Assert.notNull(pDataSet, "DataSet shouldn't be null");
        Assert.notNull(pAliasComputer, "Alias computer shouldn't be null");

        this.mDataStore = pDataStore;
        this.mDataSet = pDataSet;
        this.mOriginalInterface = pOdiInterface;
        // A non-null interface means the datastore is an interface target; only temporary targets
        // may be added as sources, others are rejected at construction.
        if (pOdiInterface != null
            && !((OdiInterface.TargetDataStore) pDataStore).isTemporaryDataStore())
            {
            throw new IllegalArgumentException(
                "TargetDataStore is not a temporary target data store");
            }
        this.mAliasComputer = pAliasComputer;
        this.mClauseImporter = pClauseImporter;
        this.mAutoMappingComputer = pAutoMappingComputer;
    }

    /**
     * Constructs an action that will add a datastore to a given dataset of an
     * OdiInterface.
     * 
     * @param pDataStore The Odi datastore that need to be added to the given
     *        {@link DataSet}
     * @param pDataSet The {@link DataSet} to which the datastore will be added.
     * @param pAliasComputer the alias computer used to compute the alias in the
     *        {@link DataSet}.
     * @param pClauseImporter the clause importer responsible of importing
     *        necessary clauses. Can be null if no clause must be imported.
     * @param pAutoMappingComputer the auto mapping computer responsible of
     *        mapping automatically the datastore into the {@link DataSet}. Can
     *        be null if no auto mapping is needed.
     */
    public InterfaceActionAddSourceDataStore(final OdiDataStore pDataStore, final DataSet pDataSet,
        final IAliasComputer pAliasComputer, final IClauseImporter pClauseImporter,
        final IAutoMappingComputer pAutoMappingComputer)
    {
        this(pDataStore, null, pDataSet, pAliasComputer, pClauseImporter,
             pAutoMappingComputer);
    }

    /**
     * Constructs an action that will add a datastore to a given dataset of an
     * OdiInterface. The datastore will be the target of a temporary interface.
     * 
     * @param pDataStore The temporary datastore that need to be added to the
     *        given {@link DataSet}. The datastore needs to be attached to a
     *        temporary interface.
     * @param pDataSet The {@link DataSet} to which the datastore will be added.
     * @param pAliasComputer the alias computer used to compute the alias in the
     *        {@link DataSet}.
     * @param pClauseImporter the clause importer responsible of importing
     *        necessary clauses. Can be null if no clause must be imported.
     * @param pAutoMappingComputer the auto mapping computer responsible of
     *        mapping automatically the datastore into the {@link DataSet}. Can
     *        be null if no auto mapping is needed.
     */
    public InterfaceActionAddSourceDataStore(final OdiInterface.TargetDataStore pDataStore,
        final DataSet pDataSet, final IAliasComputer pAliasComputer,
        final IClauseImporter pClauseImporter, final IAutoMappingComputer pAutoMappingComputer)
    {
        // Passing the owning interface forces the temporary check in the shared constructor, so a
        // non-temporary target fails here.
        this(pDataStore, pDataStore.getOdiInterface(), pDataSet, pAliasComputer, pClauseImporter,
             pAutoMappingComputer);
    }

    /**
     * Constructs an action that will add a datastore to a given dataset. The
     * datastore will be the target datastore of the temporary interface pInterface
     * 
     * @param pInterface The {@link OdiInterface} that need to be added to the
     *        given {@link DataSet}. The interface needs to be attached to the same
     *        {@link OdiProject}
     * @param pDataSet The {@link DataSet} to which the datastore will be added.
     * @param pAliasComputer the alias computer used to compute the alias in the
     *        {@link DataSet}.
     * @param pClauseImporter the clause importer responsible of importing
     *        necessary clauses. Can be null if no clause must be imported.
     * @param pAutoMappingComputer the auto mapping computer responsible of
     *        mapping automatically the datastore into the {@link DataSet}. Can
     *        be null if no auto mapping is needed.
     */
    public InterfaceActionAddSourceDataStore(final OdiInterface pInterface,
        final DataSet pDataSet, final IAliasComputer pAliasComputer,
        final IClauseImporter pClauseImporter, final IAutoMappingComputer pAutoMappingComputer)
    {
        // For a shortcut the target datastore is read from the real object, while the shortcut
        // interface itself is kept as the original interface.
        this(pInterface.isShortcut()
                ? pInterface.getRealObject().getTargetDataStore()
                : pInterface.getTargetDataStore(), pInterface, pDataSet, pAliasComputer,
             pClauseImporter, pAutoMappingComputer);
    }

    /**
     * Constructs an action that will move a SourceDataStore from a given dataset
     * to another one within the same interface.
     * 
     * @param pDataStore The {@link SourceDataStore} to add to the dataset
     * @param pDataSet The dataset where to move the sourceDataStore
     * @param pAliasComputer the alias computer used to compute the alias in the
     *        {@link DataSet}.
     * @param pClauseImporter The clause importer responsible of importing
     *        necessary clause. Can be null if no clause must be imported.
     * @param pAutoMappingComputer The autoMappingComputer responsible of helping
     *        the user to automatically map the datastore into the {@link DataSet}.
     *        Can be null if no auto mapping is needed.
     */
    public InterfaceActionAddSourceDataStore(final SourceDataStore pDataStore,
        final DataSet pDataSet, final IAliasComputer pAliasComputer,
        final IClauseImporter pClauseImporter, final IAutoMappingComputer pAutoMappingComputer)
    {
        // No interface is passed, so no temporary check is made; performAction reuses this
        // existing SourceDataStore rather than building a new one.
        this(pDataStore, null, pDataSet, pAliasComputer, pClauseImporter,
             pAutoMappingComputer);
    }

    /**
     * Returns the datastore as given to the constructor, not the SourceDataStore that
     * performAction builds.
     */
    public IDataStore getDataStore() {
        return this.mDataStore;
    }

    @Override
    public void performAction(final IInterfaceActionListener pInterfaceActionListener,
        final IInterfaceUndoListener pInterfaceUndoListener, final IActionHelper pActionHelper)
    {
        // Runs in this order: order and alias, add, auto-mapping, clause import, then register
        // undo. A veto thrown before the add leaves the dataset unchanged.
        final IDataStore<?, ?> addedDataStore = this.mDataStore;
        // 1) Compute the order of the added SourceDataStore
        int max = 0;
        for (final SourceDataStore sourceDataStore2 : this.mDataSet.getSourceDataStores()) {
            if (sourceDataStore2.getOrder() > max) {
                max = sourceDataStore2.getOrder();
            }
        }
        // The new datastore goes one past the highest existing order, e.g. orders 1, 3 and 2 give
        // 4; an empty dataset gives 1.
        max++;
        // Ensure the unicity of the alias and construct the appropriate
        // SourceDataStore
        SourceDataStore sourceDataStore;
        OdiInterface.TargetDataStore targetDataStore;
        String alias;
        if (addedDataStore instanceof OdiDataStore) {
            // First construct an alias
            alias = this.mAliasComputer.computeAliasForDataStore(((OdiDataStore) addedDataStore)
                .getRealObject(), this.mDataSet);
            // Null as the excluded datastore means every existing alias in the dataset counts as a
            // clash.
            checkAlias(this.mDataSet, null, alias);
            sourceDataStore = new SourceDataStore(this.mDataSet, false, alias, max,
                                                  (OdiDataStore) addedDataStore);
        } else if (addedDataStore instanceof OdiInterface.TargetDataStore) {
            targetDataStore = (OdiInterface.TargetDataStore) addedDataStore;
            // A temporary interface from another project is vetoed before any alias is computed or
            // anything is added.
            if (!this.mOriginalInterface.getFolder().getProject()
                .equals(this.mDataSet.getInterface().getFolder().getProject()))
                {
                throw new VetoActionException(
                    new InterfaceExceptionMsgHandle("LOOKUP_UNATTACHED_JOIN"));
                }
            alias = this.mAliasComputer.computeAliasForDataStore(targetDataStore, this.mDataSet);
            checkAlias(this.mDataSet, null, alias);
            // The SourceDataStore is built from the original interface, not from the target
            // datastore itself.
            sourceDataStore = new SourceDataStore(this.mDataSet, false, alias, max,
                                                  this.mOriginalInterface);
        } else if (addedDataStore instanceof SourceDataStore) {
            final SourceDataStore src = (SourceDataStore) addedDataStore;
            // The datastore itself is excluded so that it does not clash with its own alias if it
            // is already in this dataset.
            checkAlias(this.mDataSet, src, src.getAlias());
            sourceDataStore = src;
        } else {
            // Any other IDataStore implementation is rejected; nothing has been added at this
            // point.
            throw new InterfaceIllegalArgumentException(
                new InterfaceExceptionMsgHandle("ADD_SRC_DS_INVALID_TYPE"),
                addedDataStore.getClass().getName());
        }

        // 2) Add the sourceDataStore to the dataset
        pInterfaceActionListener.objectAdded(sourceDataStore);

        // 3) Run mapping auto mapping if any
        if (this.mAutoMappingComputer != null) {
            // Auto-mapping is tried once for each target column of the interface owning this
            // dataset, by column name.
            for (final TargetColumn targetColumn : this.mDataSet.getInterface()
                .getTargetDataStore().getColumns())
                {
                this.mAutoMappingComputer
                    .performAutoMapping(this.mDataSet, targetColumn.getName(), sourceDataStore,
                                        pInterfaceActionListener, pInterfaceUndoListener,
                                        pActionHelper);
                }
        }

        // 4) Run clause importation if any
        if (addedDataStore instanceof OdiDataStore && this.mClauseImporter != null) {
            // Clauses are imported only for plain OdiDataStore sources, never for interface
            // targets or moved SourceDataStores.
            this.mClauseImporter.importClauses(sourceDataStore, pInterfaceActionListener,
                                               pInterfaceUndoListener, pActionHelper);
        }

        // Finally register the reverse action reverting everything
        pInterfaceUndoListener
            .addReverseAction(new InterfaceActionRemoveSourceDataStore(sourceDataStore,
                                                                       new DataStoreReferenceBreakerLazy()));
    }

    /**
     * Check if the alias is already used by another {@link SourceDataStore} of
     * the dataset, and veto the action if so.
     */
    static void checkAlias(final DataSet pDataSet, final SourceDataStore pSourceDataStore,
        final String pAlias)
    {
        // Alias comparison is exact and case-sensitive via equals; the first clash vetoes the
        // action.
        for (final SourceDataStore sourceDataStore : pDataSet.getSourceDataStores()) {
            if (sourceDataStore != pSourceDataStore && sourceDataStore.getAlias().equals(pAlias)) {
                throw new VetoActionException(new InterfaceExceptionMsgHandle("ADD_DS_ALIAS_EXISTS"),
                                              pAlias);
            }
        }
    }
}
