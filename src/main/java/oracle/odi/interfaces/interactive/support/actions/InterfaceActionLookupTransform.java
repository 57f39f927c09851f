package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;

/**
 * This action is responsible of transforming a join in a lookup and vice versa.
 *
 */
public class InterfaceActionLookupTransform implements IInterfaceAction {
    private SourceDataStore mSourceDataStore;

    private Join mJoin;

    private boolean mCreateLookup;

    private boolean mSelectLookup;

    private DataSet mDataSet;

    /**
     * Creates a lookup transform action with Lookup selected by default.
     * 
     * @param pSourceDataStore The source datastore which will be transform into a
     *        lookup
     * @param pJoin The join to transform into a lookup
     * @param pCreateLookup True if the lookup must be ceated, false otherwise.
     */
    public InterfaceActionLookupTransform(final SourceDataStore pSourceDataStore,
        final Join pJoin, final boolean pCreateLookup)
    {
        this(pSourceDataStore, pJoin, pCreateLookup, true);
    }

    /**
     * Creates a lookup transform action.
     * 
     * @param pSourceDataStore The source datastore which will be transform into a
     *        lookup
     * @param pJoin The join to transform into a lookup.
     * @param pCreateLookup True if the lookup must be ceated, false otherwise.
     * @param pSelectLookup Indicate whether a lookup command should be generated
     *        or not.
     */
    public InterfaceActionLookupTransform(final SourceDataStore pSourceDataStore,
                                          final Join pJoin,
                                          final boolean pCreateLookup,
                                          final boolean pSelectLookup)
    {
        this.mSourceDataStore = pSourceDataStore;
        this.mJoin = pJoin;
        this.mCreateLookup = pCreateLookup;
        this.mSelectLookup = pSelectLookup;
        this.mDataSet = pSourceDataStore.getDataSet();
    }

    /**
     * @see IInterfaceAction#performAction(IInterfaceActionListener, IInterfaceUndoListener,
     *      IActionHelper)
     */
    @Override
    public void performAction(final IInterfaceActionListener pInterfaceActionListener,
        final IInterfaceUndoListener pInterfaceUndoListener, final IActionHelper pActionHelper)
    {
        // First verify preconditions
        mDataSet.getInterface();
        // Creating a lookup needs a non-lookup datastore and a non-lookup join attached to that
        // datastore on either side.
        if (this.mCreateLookup) {
            if (this.mSourceDataStore.isLookup()) {
                throw new VetoActionException(
                    new InterfaceExceptionMsgHandle("LOOKUP_TRANSFORM_DATASTORE_ALREADY_LOOKUP"));
            }
            if (this.mJoin.isLookup()) {
                throw new VetoActionException(
                    new InterfaceExceptionMsgHandle("LOOKUP_TRANSFORM_JOIN_ALREADY_LOOKUP"));
            }
            if (this.mJoin.getAttachedDataStore1() != this.mSourceDataStore
                && this.mJoin.getAttachedDataStore2() != this.mSourceDataStore)
                {
                throw new VetoActionException(
                    new InterfaceExceptionMsgHandle("LOOKUP_TRANSFORM_JOIN_NOT_ATTACHED"));
                }

            // The join is rewritten as an outer join only when no lookup select is generated.
            if (!mSelectLookup) {
                OdiTechnology techno = null;
                // The technology comes from the datastore schema for SOURCE and from the staging
                // area for WORK; any other location leaves it null.
                switch (mJoin.getExecutionLocation()) {
                    case SOURCE:
                        techno = this.mSourceDataStore.getLogicalSchema().getTechnology();
                        break;
                    case WORK:
                        techno = pActionHelper.getOdiInterface().getStagingArea()
                                              .getLogicalSchema().getTechnology();
                        break;
                }

                // Outer transformation or not
                if (techno.isLeftOuterJoinCapable()
                    && (techno.getSqlJoinCapability().equals(OdiTechnology.SqlJoinCapability.ORDERED)
                            || techno.getSqlJoinCapability().equals(
                                                                    OdiTechnology.SqlJoinCapability.ORDERED_NOT_ORDERED)
                            || techno.getSqlJoinCapability().equals(OdiTechnology.SqlJoinCapability.MIXED)
                            || techno.getSqlJoinCapability().equals(
                                                                    OdiTechnology.SqlJoinCapability.ORDERED_SUBSELECT) || techno
                                .getSqlJoinCapability().equals(
                                                               OdiTechnology.SqlJoinCapability.ORDERED_SUBSELECT_NOT_ORDERED)))
                    {
                    // The join is moved past every existing join, e.g. a highest clause order of
                    // 30 gives 40.
                    int max = 0;
                    for (final Join join : this.mDataSet.getJoins()) {
                        if (join.getClauseOrder() > max) {
                            max = join.getClauseOrder();
                        }
                    }
                    max += 10;

                    // At this point, we need to transform the join into left
                    // outer
                    // and give it the order max
                    new InterfaceActionOnJoinSetJoinProperties(this.mJoin, true, true, false)
                        .performAction(pInterfaceActionListener, pInterfaceUndoListener,
                                       pActionHelper);

                    new InterfaceActionOnGenericClauseSetOrder(this.mJoin, max)
                        .performAction(pInterfaceActionListener, pInterfaceUndoListener,
                                       pActionHelper);
                    
                } else if (techno.isOuterJoinCapable()
                    && techno.getSqlJoinCapability().equals(OdiTechnology.SqlJoinCapability.NOT_ORDERED))
                    {
                    // Technologies without ordered joins get a full outer join setting here
                    // instead of a left outer join with a new order.
                    new InterfaceActionOnJoinSetJoinProperties(this.mJoin, false, true, false)
                        .performAction(pInterfaceActionListener, pInterfaceUndoListener,
                                       pActionHelper);
                    
                }
            }

            // Indicate that this is an attached join for this datastore
            if (this.mJoin.getAttachedDataStore1() == this.mSourceDataStore) {
                // This is a reverse join, reverse it!
                final SourceDataStore otherDS = this.mJoin.getAttachedDataStore2();
                // The lookup datastore is always kept as the second attached datastore; expanding
                // later requires that side.
                this.mJoin.setAttachedDataStore2(this.mJoin.getAttachedDataStore1());
                this.mJoin.setAttachedDataStore1(otherDS);
            }
            this.mSourceDataStore.setLookup(true);
            this.mJoin.setLookup(true);

            if (mSelectLookup) {
                new InterfaceActionOnLookupSetSelectLookup(this.mSourceDataStore,
                                                           mSelectLookup).performAction(
                                                                                        pInterfaceActionListener,
                                                                                        pInterfaceUndoListener,
                                                                                        pActionHelper);
            }
        } else {
            // Indicate that the datastore is not a lookup anymore.
            if (!this.mSourceDataStore.isLookup()) {
                throw new VetoActionException(
                    new InterfaceExceptionMsgHandle("LOOKUP_EXPAND_NON_LOOKUP_DATASTORE"));
            }
            if (!this.mJoin.isLookup()) {
                throw new VetoActionException(
                    new InterfaceExceptionMsgHandle("LOOKUP_EXPAND_NON_LOOKUP_JOIN"));
            }
            // A lookup is expanded only through its join's second datastore, which is where
            // creation placed it.
            if (this.mJoin.getAttachedDataStore2() != this.mSourceDataStore) {
                throw new VetoActionException(
                    new InterfaceExceptionMsgHandle("LOOKUP_UNATTACHED_JOIN"));
            }

            // Turn the lookup back into a plain datastore and join
            this.mSourceDataStore.setLookup(false);
            this.mJoin.setLookup(false);
            
        }

        // Add the reverse action to revert the lookup
        pInterfaceUndoListener.addReverseAction(new InterfaceActionLookupTransform(
            this.mSourceDataStore, this.mJoin, !this.mCreateLookup));

        // And broadcast the creation/remove of the lookup to listeners
        if (this.mCreateLookup) {
            pInterfaceActionListener.lookupAssembled(this.mSourceDataStore, this.mJoin);
        } else {
            pInterfaceActionListener.lookupDisassembled(this.mSourceDataStore, this.mJoin);
        }
    }
}
