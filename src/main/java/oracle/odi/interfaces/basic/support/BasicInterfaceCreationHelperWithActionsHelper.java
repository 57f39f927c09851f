package oracle.odi.interfaces.basic.support;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.interfaces.TargetIsTemporaryException;
import oracle.odi.interfaces.basic.IBasicInterfaceCreationHelper;
import oracle.odi.interfaces.basic.MappingDefinition;
import oracle.odi.interfaces.basic.NoSourceSetException;
import oracle.odi.interfaces.basic.OdiInterfaceNotReadyForPersistException;
import oracle.odi.interfaces.interactive.IAliasComputer;
import oracle.odi.interfaces.interactive.IImpacts;
import oracle.odi.interfaces.interactive.IInteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.InterfaceObjectModification;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalStateException;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddFilter;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddSourceDataStore;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionJournalizeSourceDataStore;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnGenericClauseSetSql;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetColumnSetIndicator;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetColumnSetUD;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetLocation;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetSql;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionRemoveSourceDataStore;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetKM;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetKMOptionValue;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetTargetDataStore;
import oracle.odi.interfaces.interactive.support.aliascomputers.AliasComputerFixed;
import oracle.odi.interfaces.interactive.support.aliascomputers.BasicAliasComputer;
import oracle.odi.interfaces.interactive.support.clauseimporters.ClauseImporterLazy;
import oracle.odi.interfaces.interactive.support.km.optionretainer.KMOptionRetainerLazy;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerLazy;
import oracle.odi.interfaces.interactive.support.mapping.choosers.MappingChooserFirst;
import oracle.odi.interfaces.interactive.support.mapping.matchpolicy.MappingMatchPolicyLazy;
import oracle.odi.interfaces.interactive.support.references.breakers.DataStoreReferenceBreakerLazy;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;
import oracle.odi.interfaces.interactive.support.targetkeychoosers.TargetKeyChooserPrimaryKey;

/**
 * This class is to assist building a complete interface
 * with preset options. This helper does NOT allow for
 * editing the new interface. Once the interface is built,
 * it can be prepared for saving to ODI's repository.
 * <br>
 */
public class BasicInterfaceCreationHelperWithActionsHelper implements IBasicInterfaceCreationHelper {

    private IInteractiveInterfaceHelperWithActions mHelperWithActions;

    public BasicInterfaceCreationHelperWithActionsHelper(OdiInstance pOdiInstance,
                                                         IOdiEntityManager pOdiEntityManager,
                                                         OdiFolder pFolder,
                                                         String pName,
                                                         OdiContext pContext) {


        // The interface is built in memory only. Nothing is persisted until prepareSave succeeds
        // and the caller saves it.
        OdiInterface odiInterface = new OdiInterface(pFolder, pName, pContext);

        mHelperWithActions =
            new InteractiveInterfaceHelperWithActions(odiInterface, pOdiInstance, pOdiEntityManager);
    }

    public BasicInterfaceCreationHelperWithActionsHelper(OdiInstance pOdiInstance,
                                                         IOdiEntityManager pOdiEntityManager,
                                                         OdiFolder pFolder,
                                                         String pName,
                                                         OdiInterface pReferenceInterface,
                                                         OdiContext pContext) {


        // This variant passes a reference interface to the OdiInterface constructor. Beyond that,
        // it is set up the same way as the other constructor.
        OdiInterface odiInterface = new OdiInterface(pFolder, pName, pReferenceInterface, pContext);

        mHelperWithActions =
            new InteractiveInterfaceHelperWithActions(odiInterface, pOdiInstance, pOdiEntityManager);

    }

    private IAliasComputer getDefaultAliasComputer(){
        return new BasicAliasComputer();
    }


    private void setSourceDataStore(OdiDataStore pDataStore,
                                    IAliasComputer pAliasComputer) {
        OdiInterface odiInterface = mHelperWithActions.getOdiInterface();
        // Only the first data set is used. An interface with no data set fails here with an
        // IndexOutOfBoundsException.
        DataSet dataSet = odiInterface.getDataSets().get(0);
        // Only the case of exactly one existing source can be a same-datastore update. With zero
        // or several sources, every source is replaced. When the one source already matches, the
        // only change made is switching journalization off, so the same datastore stops being read
        // as journalized. The alias computer is not applied in that branch.
        if (dataSet.getSourceDataStores().size() == 1) {

            SourceDataStore sourceDataStore =
                dataSet.getSourceDataStores().iterator().next();

            if (sourceDataStore.getUnderlyingOdiDataStore().equals(pDataStore)) {
                // Data store already set -> local modification
                if (sourceDataStore.isJournalized()) // this is a journalized to non-jnl change
                {
                    mHelperWithActions.performAction(new InterfaceActionJournalizeSourceDataStore(sourceDataStore,
                                                                                                  false));
                }
            } else {
                resetSourceDataStore(pDataStore, pAliasComputer);
            }
        } else {
            resetSourceDataStore(pDataStore, pAliasComputer);
        }

    }

    /**
     * Sets a particular datastore as the source datastore.<br>
     * If the source data store as not previously set,
     * a subscriber will be set to TORRORIX as well.
     * Default values will be used for alias as well.
     * <br>
     *
     * Note: Do not use this method if partial set has already been performed.
     * <br>
     *
     * Unsupported scenarios:<br>
     * - Multiple datasets<br>
     * - datastore set to null<br>
     * - other modifications has already been done (usually calling this method at a later time than
     *   the very first set)<br>
     * @param dataStore the source data store<br>
     * <br>
     */
    @Override
    public void setJournalizedSourceDataStore(OdiDataStore dataStore) {
        // The default journalization filter restricts rows to the TORRORIX subscriber. The date
        // condition is built from the source technology's server date function, but it sits inside
        // an SQL comment, so it has no effect. This reads dataStore.getModel().getTechnology(), so
        // a null dataStore fails here with a NullPointerException.
        setJournalizedSourceDataStore(dataStore, "JRN_SUBSCRIBER = 'TORRORIX' /* AND JRN_DATE < " +
        dataStore.getModel().getTechnology().getServerDateFunction() +" */", getDefaultAliasComputer());
    }

    private void setJournalizedSourceDataStore(OdiDataStore pDataStore,
                                      String pJournalizationFilterSQL,
                                      IAliasComputer pAliasComputer) {
        OdiInterface odiInterface = mHelperWithActions.getOdiInterface();
        DataSet dataSet = odiInterface.getDataSets().get(0);
        if (dataSet.getSourceDataStores().size() == 1) {

            SourceDataStore sourceDataStore =
                dataSet.getSourceDataStores().iterator().next();

            // Only an exact match on the single existing source keeps the current source. Then the
            // only change made is switching journalization on if it is off, and the alias computer
            // is ignored. Any other state falls through to a full reset followed by
            // journalization.
            if (sourceDataStore.getUnderlyingOdiDataStore().equals(pDataStore)) {
                // Data store already set -> journalized or jnl should stay jnl
                if (!sourceDataStore.isJournalized()) // this is a non-journalized to journalized
                {
                    journalizeSourceDataStore(pJournalizationFilterSQL);
                }
                return;
            }
        }
        resetSourceDataStore(pDataStore, pAliasComputer);
        journalizeSourceDataStore(pJournalizationFilterSQL);
    }

    private void journalizeSourceDataStore(String pJournalizationFilterSQL) {
        // Assumes the first data set holds exactly one source data store. The callers guarantee
        // this, because they call this only right after a match or a reset. With no source data
        // store, next() throws NoSuchElementException.
        SourceDataStore sourceDataStore = mHelperWithActions.getOdiInterface().getDataSets().get(0).getSourceDataStores().iterator().next();
        IImpacts impacts = mHelperWithActions.performAction(new InterfaceActionJournalizeSourceDataStore(sourceDataStore,
                                                                                            true));
        // What was the added filter?
        for (InterfaceObjectModification modificationAddingSourceFilter : impacts.getModifications()) {
            if (modificationAddingSourceFilter.getModification().equals(InterfaceObjectModification.Modification.OBJECT_ADDED) &&
                modificationAddingSourceFilter.getModifiedObject() instanceof Filter) {
                Filter filter = (Filter)modificationAddingSourceFilter.getModifiedObject();
                if (filter.getFilterType().equals(Filter.FilterType.JOURNALIZED_FILTER)) {
                    mHelperWithActions.performAction(new InterfaceActionOnGenericClauseSetSql(filter,
                                                                                              pJournalizationFilterSQL));
                    break;
                }
            }
        }
    }

    private void resetSourceDataStore(OdiDataStore pNewDataStore, IAliasComputer pAliasComputer) {
        DataSet dataSet = mHelperWithActions.getOdiInterface().getDataSets().get(0);
        // Every source data store is removed before the new one is added, so after this call the
        // first data set holds exactly one source. The lazy reference breaker is passed for each
        // removal. The loop removes elements from the same collection it is iterating over, so
        // this relies on performAction not changing that collection during iteration.
        for (SourceDataStore sourceDataStore : dataSet.getSourceDataStores()) {
                mHelperWithActions.performAction(new InterfaceActionRemoveSourceDataStore(sourceDataStore,
                                                                                          new DataStoreReferenceBreakerLazy()));
        }
        // The new source goes into the first data set. The lazy clause importer and lazy
        // auto-mapping computer are passed along with the given alias computer.
        mHelperWithActions.performAction(new InterfaceActionAddSourceDataStore(pNewDataStore,
                                                                               dataSet,
                                                                               pAliasComputer, 
                                                                               new ClauseImporterLazy(),
                                                                               new AutoMappingComputerLazy()));
    }

    /**
     * Sets the source filter.<br>
     * Unsupported scenario:<br>
     * - Multiple datasets
     * <br>
     * @param sourceFilterClause the filter
     * <br>
     */
    @Override
    public void setSourceFilter(String sourceFilterClause) {
        DataSet dataSet = mHelperWithActions.getOdiInterface().getDataSets().get(0);
        // Only the first filter of type FILTER is treated as the source filter, and its SQL is
        // overwritten. Journalized filters are skipped, so setting a source filter never replaces
        // the journalization filter.
        for (Filter filter : dataSet.getFilters()) {
            if (filter.getFilterType().equals(Filter.FilterType.FILTER)) { // a filter exists, modify its SQL
                mHelperWithActions.performAction(new InterfaceActionOnGenericClauseSetSql(filter,
                                                                                          sourceFilterClause));
                return;
            }
        }
        // Other the filter does not exist, so create it
        mHelperWithActions.performAction(new InterfaceActionAddFilter(dataSet,
                                                                      sourceFilterClause,
                                                                      OdiInterface.ExecutionLocation.SOURCE));
    }

    /**
     * Sets target datastore. Note that this will clear all mappings
     * if they were previously set.
     * <br>
     * @param pTargetDatastore the target datastore
     * @param pMappingDefinitions  definitions for the targets
     * <br>
     */
    @Override
    public void setTargetDataStore(OdiDataStore pTargetDatastore,
                                    Set<MappingDefinition> pMappingDefinitions) {
        OdiDataStore odiDataStore = pTargetDatastore;
        // Setting the target comes first, because the mapping actions below look up target columns
        // by name on this target. The primary key is chosen as the target key.
        mHelperWithActions.performAction(new InterfaceActionSetTargetDataStore(odiDataStore,
                                                                               new MappingMatchPolicyLazy(),
                                                                               new AutoMappingComputerLazy(),
                                                                               new AutoMappingComputerLazy(),
                                                                               new TargetKeyChooserPrimaryKey()));
        DataSet dataSet =
            mHelperWithActions.getOdiInterface().getDataSets().get(0);
        // Each mapping first gets its SQL text and then its location. TARGET location uses the
        // first-match chooser without a data set, while any other location is applied against the
        // first data set. An empty set of definitions leaves the target with only what the
        // auto-mapping produced.
        for (MappingDefinition mapping : pMappingDefinitions) {
            mHelperWithActions.performAction(new InterfaceActionOnTargetMappingSetSql(mapping.getColumnName(),
                                                                                      mapping.getSQLText(),
                                                                                      dataSet));
            if (mapping.getExecutionLocation().equals(OdiInterface.ExecutionLocation.TARGET)) {
                mHelperWithActions.performAction(new InterfaceActionOnTargetMappingSetLocation(mapping.getColumnName(),
                                                                                               new MappingChooserFirst()));

            } else {
                mHelperWithActions.performAction(new InterfaceActionOnTargetMappingSetLocation(mapping.getColumnName(),
                                                                                               mapping.getExecutionLocation(),
                                                                                               dataSet));

            }

        }
    }

    /**
     * Sets the CKM.<br>
     * Note: Do not use this method if partial set has already been performed.
     * <br>
     * Unsupported scenarios:<br>
     * - Temporary target set<br>
     * - CKM set to null<br>
     * - other modifications has already been done (usually calling this method at a later time than
     *   the very first set)<br>
     * @param pCkm the CKM
     * <br>
     */
    @Override
    public void setCKM(OdiCKM pCkm) throws TargetIsTemporaryException {
        mHelperWithActions.performAction(new InterfaceActionSetKM(pCkm,
                                                                  mHelperWithActions.getOdiInterface().getTargetDataStore(),
                                                                  InterfaceActionSetKM.KMType.CKM,
                                                                  new KMOptionRetainerLazy()));
    }

    /**
     * Sets the CKM and its options.<br>
     * Note: Do not use this method if partial set has already been performed.
     * <br>
     * Unsupported scenarios:<br>
     * - Temporary target set<br>
     * - CKM set to null<br>
     * - other modifications has already been done (usually calling this method at a later time than
     *   the very first set)<br>
     * @param pCkm the CKM
     * <br>
     */
    @Override
    public void setCKM(OdiCKM pCkm, Map<String, Object> pOptions) throws TargetIsTemporaryException {
        // The CKM is set before its options, so each option value applies to the newly set CKM on
        // the target data store. Options are applied one at a time in the map's key order. An
        // empty map only sets the CKM.
        setCKM(pCkm);
        for (String optionName : pOptions.keySet()) {
            mHelperWithActions.performAction(new InterfaceActionSetKMOptionValue(mHelperWithActions.getOdiInterface().getTargetDataStore(),
                                                                                       InterfaceActionSetKM.KMType.CKM,
                                                                                       optionName, pOptions.get(optionName)));
        }
    }

    /**
     * Sets the IKM.<br>
     * Note: Do not use this method if partial set has already been performed.
     * <br>
     * Unsupported scenarios:<br>
     * - IKM set to null<br>
     * - other modifications has already been done
     *  (usually calling this method at a later time than the very first set)<br>
     * @param pIkm the IKM
     * <br>
     */
    @Override
    public void setIKM(OdiIKM pIkm) {
        mHelperWithActions.performAction(new InterfaceActionSetKM(pIkm,
                                                                  mHelperWithActions.getOdiInterface().getTargetDataStore(),
                                                                  InterfaceActionSetKM.KMType.IKM,
                                                                  new KMOptionRetainerLazy()));
    }


    /**
     * Sets the IKM and its options.<br>
     * Note: Do not use this method if partial set has already been performed.
     * <br>
     * Unsupported scenario:<br>
     * - IKM set to null<br>
     * - other modifications has already been done (usually calling this method at a later time than
     *   the very first set)<br>
     * @param pIkm the IKM
     * <br>
     */
    @Override
    public void setIKM(OdiIKM pIkm, Map<String, Object> pOptions) {
        // The IKM is set before its options, so each option value applies to the newly set IKM. An
        // empty map only sets the IKM.
        setIKM(pIkm);
        for (String optionName : pOptions.keySet()) {
            mHelperWithActions.performAction(new InterfaceActionSetKMOptionValue(mHelperWithActions.getOdiInterface().getTargetDataStore(),
                                                                                       InterfaceActionSetKM.KMType.IKM,
                                                                                       optionName, pOptions.get(optionName)));
        }
    }

    /**
     * Sets the LKM. Note, this must be done after any creation of
     * new sources, for example if a join is necessary.
     * Also, this must be called only if there is one source set.
     * <br>
     *
     * Unsupported scenario:<br>
     * - LKM set to null<br>
     * - other modifications has already been done (usually calling this method at a later time than
     *   the very first set)<br>
     * @param pLkm the LKM
     * <br>
     */
    @Override
    public void setLKM(OdiLKM pLkm) throws NoSourceSetException {
        setLKMOnSourceSet(getSourceSet(), pLkm);
    }

    private void setLKMOnSourceSet(SourceSet pSourceSet, OdiLKM pLkm){
        mHelperWithActions.performAction(new InterfaceActionSetKM(pLkm,
                                                                  pSourceSet,
                                                                  InterfaceActionSetKM.KMType.LKM,
                                                                  new KMOptionRetainerLazy()));

    }

    private SourceSet getSourceSet() {
        // Source sets are recomputed only when the helper marks them dirty. This is why an LKM
        // must be set after sources or joins are added: the set it attaches to comes from this
        // computation.
        if (mHelperWithActions.areSourceSetsDirty()) {
                try {
                    // If a mapping is missing, there is no source set to attach the LKM to.
                    mHelperWithActions.computeSourceSets();
                } catch (InexistentMappingException e) {
                    // Source sets could not be computed, so there is no source set to return
                    throw new NoSourceSetException();
                }
        }
        Collection<SourceSet> sourceSets =
            mHelperWithActions.getOdiInterface().getDataSets().get(0).getSourceSets();
        // Exactly one source set is required. Zero or several sets both fail with the
        // TOO_MANY_SRC_SETS message, even though zero sets is not "too many".
        if (sourceSets.size() != 1){
            throw new InterfaceIllegalStateException(new 
                                             InterfaceExceptionMsgHandle("TOO_MANY_SRC_SETS"));
        }
        return sourceSets.iterator().next();

    }

    /**
     * Sets the LKM and its options. Note, this must be done after any creation of
     * new sources, for example if a join is necessary.
     * Also, this must be called only if there is one source set.
     * <br>
     *
     * Unsupported scenarios:<br>
     * - LKM set to null<br>
     * - other modifications has already been done (usually calling this method at a later time than
     *   the very first set)<br>
     * @param pLkm the LKM
     * <br>
     */
    @Override
    public void setLKM(OdiLKM pLkm, Map<String, Object> pOptions) throws NoSourceSetException {
        // The source set is resolved once and reused for the LKM and all of its options, so every
        // option targets the same set. Calling getSourceSet again could recompute the sets.
        SourceSet sourceSet = getSourceSet();
        setLKMOnSourceSet(sourceSet, pLkm);
        for (String optionName : pOptions.keySet()) {
            mHelperWithActions.performAction(new InterfaceActionSetKMOptionValue(sourceSet,
                                                                                       InterfaceActionSetKM.KMType.LKM,
                                                                                       optionName, pOptions.get(optionName)));
        }
    }

    /**
     * The index selects which user-defined flag (1 to 5) is set on the named target column. The
     * public setUserDefinedIndicator1 to 5 methods pass these fixed values.
     */
    private void setUserDefinedIndicator(int pIndex, String pColumn, boolean pValue) {
        mHelperWithActions.performAction(new InterfaceActionOnTargetColumnSetUD(pColumn, pIndex, pValue));
    }

    /**
     * Sets the User Defined 1 indicator.
     * <br>
     * @param pColumn the column
     * @param pValue value of the indicator
     * <br>
     */
    @Override
    public void setUserDefinedIndicator1(String pColumn, boolean pValue) {
        setUserDefinedIndicator(1, pColumn, pValue);
    }

    /**
     * Sets the User Defined 2 indicator.
     * <br>
     * @param pColumn the column
     * @param pValue value of the indicator
     * <br>
     */
    @Override
    public void setUserDefinedIndicator2(String pColumn, boolean pValue) {
        setUserDefinedIndicator(2, pColumn, pValue);
    }

    /**
     * Sets the User Defined 3 indicator.
     * <br>
     * @param pColumn the column
     * @param pValue value of the indicator
     * <br>
     */
    @Override
    public void setUserDefinedIndicator3(String pColumn, boolean pValue) {
        setUserDefinedIndicator(3, pColumn, pValue);
    }

    /**
     * Sets the User Defined 4 indicator.
     * <br>
     * @param pColumn the column
     * @param pValue value of the indicator
     * <br>
     */
    @Override
    public void setUserDefinedIndicator4(String pColumn, boolean pValue) {
        setUserDefinedIndicator(4, pColumn, pValue);
    }

    /**
     * Sets the User Defined 5 indicator.
     * <br>
     * @param pColumn the column
     * @param pValue value of the indicator
     * <br>
     */
    @Override
    public void setUserDefinedIndicator5(String pColumn, boolean pValue) {
        setUserDefinedIndicator(5, pColumn, pValue);
    }

    /**
     * Determines whether non null constaints should be checked on pTargetColumnName.
     * <br>
     * @param pTargetColumnName the column
     * @param pValue whether we should check non-null constaints
     * <br>
     */
    @Override
    public void setCheckNotNullIndicator(String pTargetColumnName,
                                         boolean pValue) {
        mHelperWithActions.performAction(new InterfaceActionOnTargetColumnSetIndicator(InterfaceActionOnTargetColumnSetIndicator.IndicatorType.CHECK_NOT_NULL,
                                                                                            pTargetColumnName,
                                                                                            pValue));
    }

    /**
     * Determines whether pTargetColumnName is included in the insert command.
     * <br>
     * @param pTargetColumnName the column
     * @param pValue whether this column should be included in insert command
     * <br>
     */
    @Override
    public void setInsertIndicator(String pTargetColumnName, boolean pValue) {
        mHelperWithActions.performAction(new InterfaceActionOnTargetColumnSetIndicator(InterfaceActionOnTargetColumnSetIndicator.IndicatorType.INSERT,
                                                                                            pTargetColumnName,
                                                                                            pValue));
    }

    /**
     * Determines whether pTargetColumnName is included in the update command.
     * <br>
     * @param pTargetColumnName the column
     * @param pValue whether this column should be included in update command
     * <br>
     */
    @Override
    public void setUpdateIndicator(String pTargetColumnName, boolean pValue) {
        mHelperWithActions.performAction(new InterfaceActionOnTargetColumnSetIndicator(InterfaceActionOnTargetColumnSetIndicator.IndicatorType.UPDATE,
                                                                                            pTargetColumnName,
                                                                                            pValue));
    }

    /**
     * Determines whether pTargetColumnName is included in the detection of duplicates.
     * Typically, this value should be set to false for AUTO_INCREMENT columns.
     * <br>
     * @param pTargetColumnName the column
     * @param pValue whether this column should be included in the detection of duplicates
     * <br>
     */
    @Override
    public void setUpdateKeyIndicator(String pTargetColumnName, boolean pValue) {
        mHelperWithActions.performAction(new InterfaceActionOnTargetColumnSetIndicator(InterfaceActionOnTargetColumnSetIndicator.IndicatorType.UPDATE_KEY,
                                                                                            pTargetColumnName,
                                                                                            pValue));
    }


    /**
     * Prepares the interface for persisting. If the prepareSave is successful,
     * the interface can be persisted.
     * <br>
     * @throws OdiInterfaceNotReadyForPersistException if the interface is not ready for persist
     */
    @Override
    public void prepareSave() throws OdiInterfaceNotReadyForPersistException {
        try {
            // Source sets are refreshed before persisting so the saved interface reflects the
            // latest sources. A missing mapping does not stop the save. The interface is then
            // persisted without source sets, and no LKM can be attached to it.
            if (mHelperWithActions.areSourceSetsDirty()) {
                try {
                    mHelperWithActions.computeSourceSets();
                } catch (InexistentMappingException e) {
                    // Source sets will not be computed, but we still want to save the interface
                    // In this case, the source sets are not present and you cannot assign KMs
                }
            }
            mHelperWithActions.preparePersist();
        } catch (oracle.odi.interfaces.interactive.exceptions.OdiInterfaceNotReadyForPersistException e) {
            // The interactive-layer exception is rethrown as the basic-layer type, and the error
            // handle and message arguments are carried over.
            throw new OdiInterfaceNotReadyForPersistException(e.getErrorMsgHandle(), e.getMessageArgs());
        }
    }

    @Override
    public void setJournalizedSourceDataStore(OdiDataStore pDataStore,
                                              String pJournalizationFilterSQL,
                                              String pAlias) {
        // A fixed alias replaces the computed default alias. It applies only when the source is
        // replaced, not when the same datastore is kept.
        setJournalizedSourceDataStore(pDataStore, pJournalizationFilterSQL, new AliasComputerFixed(pAlias));
    }

    @Override
    public void setSourceDataStore(OdiDataStore pDataStore, String pAlias) {
        // A fixed alias is used only when the source is replaced. Keeping the same datastore
        // leaves its current alias.
        setSourceDataStore(pDataStore, new AliasComputerFixed(pAlias));
    }

    @Override
    public void setJournalizedSourceDataStore(OdiDataStore pDataStore,
                                              String pJournalizationFilterSQL) {
        // This is the same path with the default alias computer. The caller supplies the whole
        // journalization filter SQL.
        setJournalizedSourceDataStore(pDataStore, pJournalizationFilterSQL, getDefaultAliasComputer());
    }

    @Override
    public void setSourceDataStore(OdiDataStore pDataStore) {
        setSourceDataStore(pDataStore, getDefaultAliasComputer());
    }
}
