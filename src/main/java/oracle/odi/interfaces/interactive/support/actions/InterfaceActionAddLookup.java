package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IClauseImporter;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.actionlistener.ActionListenerAbstract;
import oracle.odi.interfaces.interactive.support.actionlistener.ActionListenerComposer;
import oracle.odi.interfaces.interactive.support.aliascomputers.AliasComputerFixed;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerLazy;

/**
 * The addLookup action incorporate one source datastore with a join.
 * <p>
 * An InterfaceActionAddLookup can perform using :
 * <ul>
 * <li>OdiDataStore
 * <li>OdiInterface
 * </ul>
 *
 */
public class InterfaceActionAddLookup implements IInterfaceAction
{

    /**
     * Exactly one of mOdiDataStore and mOdiInterface is non-null after construction; performAction
     * branches on mOdiDataStore.
     */
    private String mAlias;

    private OdiDataStore mOdiDataStore;
    private OdiInterface mOdiInterface;
    private DataSet mDataSet;
    private String mLookupSql;
    private OdiInterface.ExecutionLocation mExecutionLocation;
    private boolean mSelectLookup;

    /**
     * The class used to import any clause on the imported datastore.
     * 
     */
    public class MyClauseImporter implements IClauseImporter
    {

        @Override
        public void importClauses(SourceDataStore pSourceDataStore,
                IInterfaceActionListener pInterfaceActionListener,
                IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
        {
            // Records the source datastore passed in by the caller, so the lookup transform has it
            // even on the datastore path, where no memorizer listener is installed.
            mSourceDataStore = pSourceDataStore;
            // --- Listen for the Join and update mJoin
            IInterfaceActionListener actionListener =
                new ActionListenerComposer(new IInterfaceActionListener[]
                {pInterfaceActionListener, new ActionListenerAbstract()
                {

                    // --- Keep track of the join created
                    @Override
                    public void objectAdded(IInterfaceSubComponent pInterfaceSubComponent)
                    {
                        // Only Join events are kept. If several joins are added, the last one
                        // wins.
                        if (pInterfaceSubComponent instanceof Join)
                        {
                            mJoin = (Join) pInterfaceSubComponent;
                        }
                    }

                }});

            // --- Create the join action
            IInterfaceAction addJoin =
                new InterfaceActionAddJoin(mDataSet, mLookupSql, mExecutionLocation);

            // The join is performed through the composed listener, so the outer listener still
            // receives objectAdded while mJoin is captured.
            addJoin.performAction(actionListener, pInterfaceUndoListener, pActionHelper);

        }
    }

    // --- Used to fire events of lookuptransform
    private SourceDataStore mSourceDataStore = null;

    /**
     * These two fields are action state set during performAction. Reusing the same instance starts
     * from the previous run's values.
     */
    private Join mJoin = null;

    /**
     * Creates an AddLookup on an ODI data store.
     * 
     * @param pDataSet
     *            The dataset where the lookup have to be added
     * @param pOdiDataStore
     *            The ODI data store to use
     * @param pAlias
     *            The alias to use
     * @param pLookupSql
     *            The lookup sql, as for any JOIN
     * @param pExecutionLocation
     *            The execution location of the LOOKUP JOIN
     * @param pSelectLookup
     *            true if the lookup has to be selected.
     */
    public InterfaceActionAddLookup(DataSet pDataSet, OdiDataStore pOdiDataStore, String pAlias,
            String pLookupSql, OdiInterface.ExecutionLocation pExecutionLocation, boolean pSelectLookup)
    {
        super();
        this.mDataSet = pDataSet;
        this.mOdiDataStore = pOdiDataStore;
        this.mOdiInterface = null;
        this.mLookupSql = pLookupSql;
        this.mExecutionLocation = pExecutionLocation;
        this.mAlias = pAlias;
        this.mSelectLookup = pSelectLookup;
    }

    /**
     * Creates an AddLookup on an ODI interface. If the interface target is not
     * a temporary data store, its underlying ODI data store is used instead.
     * 
     * @param pDataSet
     *            The dataset where the lookup have to be added
     * @param pOdiInterface
     *            The ODI interface to use
     * @param pAlias
     *            The alias to use
     * @param pLookupSql
     *            The lookup sql, as for any JOIN
     * @param pExecutionLocation
     *            The location of the lookup JOIN.
     * @param pSelectLookup
     *            true if the lookup have to be selected by default
     */
    public InterfaceActionAddLookup(DataSet pDataSet, OdiInterface pOdiInterface, String pAlias,
            String pLookupSql, OdiInterface.ExecutionLocation pExecutionLocation, boolean pSelectLookup)
    {
        super();
        this.mDataSet = pDataSet;
        // An interface whose target is not temporary is replaced by its underlying datastore, so
        // performAction takes the plain datastore path. A null pOdiInterface throws
        // NullPointerException here.
        if (pOdiInterface.getRealObject().getTargetDataStore().isTemporaryDataStore())
        {
            this.mOdiDataStore = null;
            this.mOdiInterface = pOdiInterface;
        } else
        {
            this.mOdiDataStore = pOdiInterface.getRealObject().getTargetDataStore().getUnderlyingOdiDataStore();
            this.mOdiInterface = null;
        }
        this.mLookupSql = pLookupSql;
        this.mExecutionLocation = pExecutionLocation;
        this.mAlias = pAlias;
        this.mSelectLookup = pSelectLookup;

    }

    @Override
    public void performAction(IInterfaceActionListener pInterfaceActionListener,
            IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
    {
        // --- Create the alias computer
        AliasComputerFixed aliasCalculator = new AliasComputerFixed(mAlias);

        // --- The clause importer to use
        IClauseImporter clauseImporter = new MyClauseImporter();

        // --- The automapping computer
        AutoMappingComputerLazy autoMapper = new AutoMappingComputerLazy();

        // --- In case Datastore provided
        if (mOdiDataStore != null)
        {
            // --- Drop the dataStore as this.
            IInterfaceAction addSourceDataStore =
                new InterfaceActionAddSourceDataStore(mOdiDataStore, mDataSet, aliasCalculator,
                        clauseImporter, autoMapper);

            // On this path mSourceDataStore and mJoin are set only through MyClauseImporter. If it
            // is never invoked, the lookup transform below receives nulls.
            addSourceDataStore.performAction(pInterfaceActionListener,
                    pInterfaceUndoListener, pActionHelper);

        } else
        {
            // Init ListenerList
            // --- Listen for the SourceDataStore and the Join and update mSourceDataStore and mJoin
            ActionListenerAbstract memorizerListener = new ActionListenerAbstract()
            {

                @Override
                public void objectAdded(IInterfaceSubComponent pInterfaceSubComponent)
                {
                    if (pInterfaceSubComponent instanceof SourceDataStore)
                    {
                        // Later objectAdded events overwrite these fields, so the last
                        // SourceDataStore and last Join seen are the ones used.
                        mSourceDataStore = (SourceDataStore) pInterfaceSubComponent;
                    } else if (pInterfaceSubComponent instanceof Join)
                    {
                        mJoin = (Join) pInterfaceSubComponent;
                    }
                    super.objectAdded(pInterfaceSubComponent);
                }

            };

            // The caller's listener fires first, then the memorizer, so outside listeners see each
            // object before it is recorded.
            IInterfaceActionListener actionListener =
                new ActionListenerComposer(new IInterfaceActionListener[]
                {pInterfaceActionListener, memorizerListener});

            // --- In case interface provided ===> Drop as source datastore
            IInterfaceAction addSourceDataStore =
                new InterfaceActionAddSourceDataStore(mOdiInterface, mDataSet, aliasCalculator,
                        clauseImporter, autoMapper);

            addSourceDataStore.performAction(actionListener, pInterfaceUndoListener, pActionHelper);

            // --- Create the join action
            IInterfaceAction addJoin =
                new InterfaceActionAddJoin(mDataSet, mLookupSql, mExecutionLocation);

            // The join is added after the source datastore, so mJoin ends up as this lookup join
            // rather than any join imported with the datastore.
            addJoin.performAction(actionListener, pInterfaceUndoListener, pActionHelper);

        }

        // --- Perform the lookup specific operations
        IInterfaceAction lookupTo =
            new InterfaceActionLookupTransform(mSourceDataStore, mJoin, true, mSelectLookup);

        // The transform is fired with the caller's listener only; the memorizer is not needed once
        // both fields are set.
        lookupTo.performAction(pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);

    }

}
