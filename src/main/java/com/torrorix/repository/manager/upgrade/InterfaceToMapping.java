/*
 * Converts stored interfaces into mappings by reading each one into a plain snapshot and then
 * replaying it as a sequence of actions on a new interface. convertAllInterfaces collects the
 * interface ids, then calls convertInterfaceToMapping for each id. That call runs up to three
 * transactions: the first reads the interface into a Source with the redirect mode off, the second
 * rebuilds and optionally persists it with the redirect mode on, and the third, in replace mode,
 * deletes the old interface and renames the mapping. The outcome for each interface goes into a
 * PopInfo map and a failure map keyed by interface id, which convertAllInterfaces then splits for
 * the callback. Every entry point saves the global redirect mode and restores it in a finally
 * block, and each conversion reads the static prefix and EAT_EXCEPTION settings.
 */
package com.torrorix.repository.manager.upgrade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingCompatibilityHelper;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.compatibility.MappingMetadataVersionConverter;
import oracle.odi.domain.project.IOptionValue;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.finder.IOdiInterfaceFinder;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddDataSet;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddFilter;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddJoin;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddSourceDataStore;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnDataSetSetName;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnGenericClauseSetEnabled;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnJoinSetJoinProperties;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnSourceDataStoreSetAlias;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnStagingAreaSetIndicator;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnStagingAreaSetLogicalSchema;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetColumnSetIndicator;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetLocation;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetSql;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetKM;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetKMOptionValue;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetTargetDataStore;
import oracle.odi.interfaces.interactive.support.aliascomputers.AliasComputerDoubleChecker;
import oracle.odi.interfaces.interactive.support.clauseimporters.ClauseImporterLazy;
import oracle.odi.interfaces.interactive.support.km.optionretainer.KMOptionRetainerLazy;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerLazy;
import oracle.odi.interfaces.interactive.support.mapping.choosers.MappingChooserFirst;
import oracle.odi.interfaces.interactive.support.mapping.matchpolicy.MappingMatchPolicyLazy;
import oracle.odi.interfaces.interactive.support.mapping.persistencepolicy.MappingPersistencePolicyDefault;
import oracle.odi.interfaces.interactive.support.sourceset.computers.SourceSetComputerRetainer;
import oracle.odi.interfaces.interactive.support.sourceset.creators.SourceSetCreatorNew;
import oracle.odi.interfaces.interactive.support.sourceset.nameprovider.SourceSetNameProviderBasicIncrement;
import oracle.odi.interfaces.interactive.support.targetkeychoosers.TargetKeyChooserLazy;
import oracle.odi.setup.IRepositoryUpgradeCallback;

/**
 * Converts the interfaces of a work repository older than
 * RepositoryVersions.INTERFACE_TO_MAPPING_VERSION into mappings during its upgrade. Each interface
 * stored in SNP_POP is read with the redirect mode off, and built again in redirect mode through the
 * interactive interface helper: the interface facade stores it as a mapping. A mapping that takes the
 * name of its interface (no prefix) replaces it: the interface is deleted. An interface with a
 * temporary target, a lookup, a cross or natural join, or another interface as source is not
 * converted (it is reported as failed).
 */
public class InterfaceToMapping {

    /** Prefix of the names of the converted mappings. */
    public static String prefix = "";

    /** When true, a failed conversion is recorded (fail map) instead of thrown. */
    public static boolean EAT_EXCEPTION = true;

    /**
     * Only getOdiInstance reads this field; the conversion methods use the instance passed to them
     * as a parameter.
     */
    private final OdiInstance mOdiInstance;

    public InterfaceToMapping(OdiInstance pOdiInstance) {
        mOdiInstance = pOdiInstance;
    }

    public OdiInstance getOdiInstance() {
        return mOdiInstance;
    }

    /**
     * What the conversion of one interface gave: its mapping, and the issues (errors first) found on
     * the converted interface.
     */
    public static class PopInfo {
        private final long mPopId;
        private final String mName;
        private final String mFolderName;
        /**
         * An empty array means no mapping is recorded. It becomes a one-element array after a
         * persisted build and is reset to empty on failure, and convertAllInterfaces tests its
         * length to count a success.
         */
        private Long[] mMapId = new Long[0];
        /**
         * Set only in the catch block of convertInterfaceToMapping, when a conversion that already
         * has a PopInfo fails.
         */
        private boolean mIsInvalid;
        /**
         * Holds the subset of mIssues that addIssue marks as errors, so error messages appear in
         * both lists.
         */
        private final List<String> mErrorIssues = new ArrayList<String>();
        private final List<String> mIssues = new ArrayList<String>();

        public PopInfo(long pPopId, String pName, String pFolderName) {
            mPopId = pPopId;
            mName = pName;
            mFolderName = pFolderName;
        }

        public long getPopId() {
            return mPopId;
        }

        public String getName() {
            return mName;
        }

        public String getFolderName() {
            return mFolderName;
        }

        /** @return the ids of the mappings of the interface, its mapping first */
        public Long[] getMapId() {
            // Returns the field's own array, which has zero or one element as this class sets it.
            return mMapId;
        }

        public boolean getIsInvalid() {
            return mIsInvalid;
        }

        /**
         * Drives errorsMap in convertAllInterfaces: a mapping counts as converted with errors when
         * at least one issue was classed as an error.
         */
        public boolean hasErrorIssues() {
            return !mErrorIssues.isEmpty();
        }

        /** @return the messages of all issues, as severity: message */
        public List<String> getIssues() {
            return mIssues;
        }
    }

    /**
     * Converts every interface stored in SNP_POP into a mapping, each in its own transaction. The
     * callback (when given) hears workRepositoryInterfaceToMappingStarted, then
     * workRepositoryInterfaceToMappingFinished with all interfaces (id to name and folder), those
     * converted (id to mapping id), those that failed (id to exception) and those converted with
     * errors (id to mapping id).
     */
    public static void convertAllInterfaces(OdiInstance pOdiInstance, boolean pIs11gCompatible,
            IRepositoryUpgradeCallback pUpgradeCallback) {
        // Read once so that both callback calls report the same repository name.
        String repositoryName = pOdiInstance.getWorkRepository().getName();
        if (pUpgradeCallback != null) {
            pUpgradeCallback.workRepositoryInterfaceToMappingStarted(repositoryName);
        }
        InterfaceToMapping converter = new InterfaceToMapping(pOdiInstance);
        // LinkedHashMap keeps the ids in the order getAllPopIds returned them, so every map handed
        // to the callback follows that order. convertInterfaceToMapping fills this map and
        // failMap.
        Map<Long, PopInfo> popInfoMap = new LinkedHashMap<Long, PopInfo>();
        Map<Long, Exception> failMap = new LinkedHashMap<Long, Exception>();
        // Each conversion persists its result. With EAT_EXCEPTION true a failure is recorded and
        // the loop goes on; with it false the first failure propagates out of this method and the
        // finished callback is not called.
        for (Long popId : getAllPopIds(pOdiInstance)) {
            converter.convertInterfaceToMapping(pOdiInstance, popId, popInfoMap, failMap, true, pIs11gCompatible);
        }
        Map<Long, String[]> allMap = new LinkedHashMap<Long, String[]>();
        Map<Long, Long> successMap = new LinkedHashMap<Long, Long>();
        Map<Long, Long> errorsMap = new LinkedHashMap<Long, Long>();
        // An interface whose read failed before a PopInfo was created, such as an id no longer
        // found, appears only in failMap and not in allMap.
        for (PopInfo pop : popInfoMap.values()) {
            allMap.put(pop.getPopId(), new String[] { pop.getName(), pop.getFolderName() });
            // Example: with three interfaces, one rejected by Source, allMap gets 3 entries,
            // successMap 2 and failMap 1. The rejected interface keeps its name in allMap because
            // its PopInfo was created before Source threw.
            if (pop.getMapId().length > 0) {
                // The first id is the mapping id recorded by convertInterfaceToMapping.
                successMap.put(pop.getPopId(), pop.getMapId()[0]);
                if (pop.hasErrorIssues()) {
                    errorsMap.put(pop.getPopId(), pop.getMapId()[0]);
                }
            }
        }
        if (pUpgradeCallback != null) {
            pUpgradeCallback.workRepositoryInterfaceToMappingFinished(repositoryName, allMap, successMap, failMap,
                errorsMap);
        }
    }

    /**
     * Converts the interface pPopId into a mapping named prefix + its name, in its folder, and
     * records it in pPopInfoMap; a failure goes to pFailMap (and is thrown unless EAT_EXCEPTION).
     *
     * @param pPersist whether the mapping is stored (in a transaction of its own)
     * @param pIs11gCompatible whether the mapping stays editable as an interface; otherwise it is
     *        converted into a plain mapping
     * @return the converted interface (its mapping holds the result), null on failure
     */
    public OdiInterface convertInterfaceToMapping(final OdiInstance pOdiInstance, final long pPopId,
            final Map<Long, PopInfo> pPopInfoMap, final Map<Long, Exception> pFailMap, final boolean pPersist,
            final boolean pIs11gCompatible) {
        // The mode in force before the call, restored in the finally block so the caller finds it
        // unchanged even after an exception.
        final boolean redirectMode = OdiInterface.isRedirectMode();
        try {
            // The interface is read with the redirect mode off, and the mapping built with it on, in
            // transactions of their own: the objects of an interface follow the mode at each call.
            OdiInterface.setRedirectMode(false);
            final Source source = (Source) inTransaction(pOdiInstance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiInterface old = (OdiInterface) ((IOdiInterfaceFinder) pOdiInstance
                        .getTransactionalEntityManager().getFinder(OdiInterface.class)).findById(pPopId);
                    // This exception is caught below as a RuntimeException, so the id goes to
                    // pFailMap without any PopInfo.
                    if (old == null) {
                        throw new IllegalArgumentException("No interface of id " + pPopId);
                    }
                    // The PopInfo is recorded before the Source constructor runs. An interface
                    // that Source rejects therefore still has an entry, which the catch block
                    // marks invalid.
                    pPopInfoMap.put(pPopId, new PopInfo(pPopId, old.getName(), old.getFolder().getName()));
                    // Source copies the values it needs while this transaction is open; entities
                    // it keeps are read again later through again() in the build transaction.
                    return new Source(old);
                }
            });
            // Not null here: the first transaction completed, and it puts the entry before
            // returning.
            final PopInfo pop = pPopInfoMap.get(pPopId);
            // Under its own name the mapping replaces the interface: it is built under a temporary
            // name, then the interface is deleted and the mapping takes its name.
            final boolean replace = pPersist && prefix.length() == 0;
            OdiInterface.setRedirectMode(true);
            OdiInterface itf = (OdiInterface) inTransaction(pOdiInstance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    IOdiEntityManager em = pOdiInstance.getTransactionalEntityManager();
                    // Example: in replace mode the interface of id 42 is built as "I2M_42" and
                    // renamed in the third transaction.
                    OdiInterface itf = source.build(pOdiInstance, em, replace ? "I2M_" + pPopId : prefix
                            + source.mName, pop);
                    if (pPersist) {
                        // The built interface is persisted and flushed before its mapping object
                        // is fetched and, when requested, converted.
                        em.persist(itf);
                        em.flush();
                        Mapping mapping = itf.get12cMappingObject();
                        if (!pIs11gCompatible) {
                            List<RootIssue> issues = new ArrayList<RootIssue>();
                            // The converter returns the mapping to use, and that returned object
                            // supplies the id recorded below. Its issues join those of the build,
                            // and error or fatal ones count as errors.
                            mapping = MappingMetadataVersionConverter.internalConvert11to12(mapping, issues);
                            for (RootIssue issue : issues) {
                                addIssue(pop, issue.isError() || issue.isFatal(), issue.getLevel() + ": "
                                        + issue.getMessage());
                            }
                            em.flush();
                        }
                        // The mapping id is stored only when persisting, which the replace step
                        // below relies on.
                        pop.mMapId = new Long[] { mapping.getInternalId().longValue() };
                    }
                    return itf;
                }
            });
            // The third transaction runs only in replace mode. The redirect mode is off again so
            // the finder reads the stored interface, as in the first transaction.
            if (replace) {
                OdiInterface.setRedirectMode(false);
                inTransaction(pOdiInstance, new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        IOdiEntityManager em = pOdiInstance.getTransactionalEntityManager();
                        OdiInterface old = (OdiInterface) em.getFinder(OdiInterface.class).findById(pPopId);
                        // The interface is taken out of its folder before being removed from the
                        // entity manager.
                        old.getFolder().removeInterface(old);
                        em.remove(old);
                        try {
                            // replace implies pPersist, so the second transaction has already set
                            // the mapping id.
                            Mapping mapping = (Mapping) em.getFinder(Mapping.class).findById(pop.getMapId()[0]);
                            MappingCompatibilityHelper.setCompatibleMappingEditable(mapping, true);
                            mapping.setName(source.mName);
                        } catch (MappingException e) {
                            // Wrapping the checked exception lets it leave the callback and reach
                            // the catch block below as a RuntimeException.
                            throw new IllegalStateException(e);
                        }
                        return null;
                    }
                });
            }
            return itf;
        } catch (RuntimeException e) {
            PopInfo pop = pPopInfoMap.get(pPopId);
            if (pop != null) {
                pop.mIsInvalid = true;
                // Clearing the ids stops convertAllInterfaces from counting this interface as
                // converted, even when an earlier transaction had already stored its mapping.
                pop.mMapId = new Long[0];
            }
            pFailMap.put(pPopId, e);
            if (!EAT_EXCEPTION) {
                // The failure is recorded in pFailMap before being rethrown, so the maps stay
                // complete either way.
                throw e;
            }
            return null;
        } finally {
            // Restored on every exit path, including an immediate return of null and a rethrow.
            OdiInterface.setRedirectMode(redirectMode);
        }
    }

    /**
     * @return true if the interface pPopId cannot be read, or has no target datastore, or a source
     *         datastore without its datastore
     */
    public static boolean isInvalid11Interface(final OdiInstance pOdiInstance, final long pPopId) {
        // Any runtime failure while reading also yields true. A temporary target whose datastore
        // is null does not count as invalid here, although Source refuses to convert it.
        final boolean redirectMode = OdiInterface.isRedirectMode();
        try {
            return (Boolean) inTransaction(pOdiInstance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiInterface.setRedirectMode(false);
                    OdiInterface old = (OdiInterface) ((IOdiInterfaceFinder) pOdiInstance
                        .getTransactionalEntityManager().getFinder(OdiInterface.class)).findById(pPopId);
                    // A missing interface, or a non-temporary target without an underlying
                    // datastore, makes the interface invalid.
                    if (old == null || (old.getTargetDataStore().getUnderlyingOdiDataStore() == null
                            && !old.getTargetDataStore().isTemporaryDataStore())) {
                        return true;
                    }
                    // Invalid as soon as one source datastore in any data set has no underlying
                    // datastore.
                    for (DataSet dataSet : old.getDataSets()) {
                        for (SourceDataStore sourceDataStore : dataSet.getSourceDataStores()) {
                            if (sourceDataStore.getUnderlyingOdiDataStore() == null) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
        } catch (RuntimeException e) {
            return true;
        } finally {
            OdiInterface.setRedirectMode(redirectMode);
        }
    }

    /** Deletes every interface stored in SNP_POP. */
    public static void deleteAllPops(OdiInstance pOdiInstance) {
        // Each deletion runs in its own transaction and nothing here catches failures. If one
        // fails, the exception propagates and the interfaces already deleted stay deleted.
        for (Long popId : getAllPopIds(pOdiInstance)) {
            deletePop(pOdiInstance, popId, false);
        }
    }

    /**
     * Deletes the interface stored in SNP_POP of id pId or, with pIsMapping, the mapping of id pId.
     */
    public static void deletePop(final OdiInstance pOdiInstance, final long pId, final boolean pIsMapping) {
        final boolean redirectMode = OdiInterface.isRedirectMode();
        try {
            inTransaction(pOdiInstance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiInterface.setRedirectMode(false);
                    IOdiEntityManager em = pOdiInstance.getTransactionalEntityManager();
                    // pIsMapping selects the finder, so the same id is looked up either as a
                    // mapping or as an interface.
                    Object object = em.getFinder(pIsMapping ? Mapping.class : OdiInterface.class).findById(pId);
                    // An id that is not found is ignored, with no error.
                    if (object != null) {
                        em.remove((IOdiEntity) object);
                    }
                    return null;
                }
            });
        } finally {
            OdiInterface.setRedirectMode(redirectMode);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Long> getAllPopIds(final OdiInstance pOdiInstance) {
        // The ids are read in one transaction and the conversions run in later transactions, so
        // the list is a snapshot taken before any change.
        final boolean redirectMode = OdiInterface.isRedirectMode();
        try {
            return (List<Long>) inTransaction(pOdiInstance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiInterface.setRedirectMode(false);
                    List<Long> ids = new ArrayList<Long>();
                    for (Object old : pOdiInstance.getTransactionalEntityManager().getFinder(OdiInterface.class)
                        .findAll()) {
                        // Each id is taken from getInterfaceId as a primitive long, boxed into the
                        // list.
                        ids.add(((OdiInterface) old).getInterfaceId().longValue());
                    }
                    return ids;
                }
            });
        } finally {
            OdiInterface.setRedirectMode(redirectMode);
        }
    }

    /**
     * Every call builds a new template with a default definition and returns whatever the callback
     * returns.
     */
    private static Object inTransaction(OdiInstance pOdiInstance, ITransactionCallback pCallback) {
        return new TransactionTemplate(pOdiInstance.getTransactionManager(), new DefaultTransactionDefinition())
            .execute(pCallback);
    }

    /**
     * Every message goes to mIssues, and error messages also go to mErrorIssues. getIssues
     * therefore lists everything, while hasErrorIssues reflects errors only.
     */
    private static void addIssue(PopInfo pPop, boolean pError, String pMessage) {
        pPop.mIssues.add(pMessage);
        if (pError) {
            pPop.mErrorIssues.add(pMessage);
        }
    }

    /**
     * What is read from an interface stored in SNP_POP (with the redirect mode off), then built
     * again (with the redirect mode on): the interface objects follow the mode at each call.
     */
    private static class Source {
        private final String mName;
        private final oracle.odi.domain.project.OdiFolder mFolder;
        private final oracle.odi.domain.topology.OdiContext mContext;
        private final boolean mStagingOnTarget;
        private final oracle.odi.domain.topology.OdiLogicalSchema mStagingSchema;
        private final OdiLKM mStagingLKM;
        /**
         * Each element is a pair of option name and value, as built by options().
         */
        private final List<Object[]> mStagingLKMOptions;
        private final oracle.odi.domain.model.OdiDataStore mTarget;
        private final OdiIKM mIKM;
        private final List<Object[]> mIKMOptions;
        private final OdiCKM mCKM;
        private final List<Object[]> mCKMOptions;
        /**
         * One entry for each target column, in the order the old target returned them.
         */
        private final List<Column> mColumns = new ArrayList<Column>();
        /**
         * Kept in the interface's data set order, which matches the index order of each column's
         * mMappings.
         */
        private final List<Flow> mDataSets = new ArrayList<Flow>();

        /**
         * Runs inside the first transaction with the redirect mode off, and reads everything it
         * needs before that transaction ends.
         */
        Source(OdiInterface pOld) {
            mName = pOld.getName();
            mFolder = pOld.getFolder();
            mContext = pOld.getOptimizationContext();
            OdiInterface.StagingArea staging = pOld.getStagingArea();
            mStagingOnTarget = staging.isOnTarget();
            mStagingSchema = staging.getLogicalSchema();
            mStagingLKM = staging.getLKM();
            mStagingLKMOptions = options(staging.getLKMOptions());
            OdiInterface.TargetDataStore target = pOld.getTargetDataStore();
            // Example: a temporary target, or a target whose datastore no longer exists, stops the
            // conversion here, and the interface ends up in the fail map.
            if (target.isTemporaryDataStore() || target.getUnderlyingOdiDataStore() == null) {
                throw new UnsupportedOperationException("The interface " + mName
                        + " has no existing target datastore: its conversion is not done");
            }
            mTarget = target.getUnderlyingOdiDataStore();
            mIKM = target.getIKM();
            mIKMOptions = options(target.getIKMOptions());
            mCKM = target.getCKM();
            mCKMOptions = options(target.getCKMOptions());
            // A Flow constructor can throw, which also rejects the whole interface before any
            // column is read.
            for (DataSet dataSet : pOld.getDataSets()) {
                mDataSets.add(new Flow(dataSet));
            }
            for (TargetColumn column : target.getColumns()) {
                Column c = new Column();
                c.mName = column.getName();
                c.mEnable = column.isEnable();
                c.mLocation = column.getExecutionLocation();
                c.mTargetSql = column.getTargetSql();
                c.mIndicators.put(InterfaceActionOnTargetColumnSetIndicator.IndicatorType.INSERT,
                    column.isInsertIndicator());
                c.mIndicators.put(InterfaceActionOnTargetColumnSetIndicator.IndicatorType.UPDATE,
                    column.isUpdateIndicator());
                c.mIndicators.put(InterfaceActionOnTargetColumnSetIndicator.IndicatorType.UPDATE_KEY,
                    column.isUpdateKeyIndicator());
                c.mIndicators.put(InterfaceActionOnTargetColumnSetIndicator.IndicatorType.CHECK_NOT_NULL,
                    column.isCheckNotNullIndicator());
                // Adds one entry for each data set, with null where the column has no mapping in
                // that set. Column.build later indexes these entries by data set position.
                for (DataSet dataSet : pOld.getDataSets()) {
                    TargetMapping mapping = dataSet.getMapping(column.getName());
                    // The location is stored by its enum name and restored with valueOf in
                    // Column.build.
                    c.mMappings.add(mapping == null ? null : new String[] { mapping.getSql(),
                            mapping.getExecutionLocation() == null ? null : mapping.getExecutionLocation().name() });
                }
                mColumns.add(c);
            }
        }

        /**
         * Replays the snapshot in a fixed order: target, staging area, data sets with their
         * clauses, column mappings, source set computation, KMs, then source set LKMs. The issues
         * collected at the end reflect all of these actions.
         */
        OdiInterface build(OdiInstance pOdiInstance, IOdiEntityManager pEm, String pName, PopInfo pPop) {
            // Folder and context are read again in pEm, because the snapshot's entities come from
            // the first transaction.
            OdiInterface itf = new OdiInterface(again(pEm, mFolder), pName, again(pEm, mContext), pEm);
            InteractiveInterfaceHelperWithActions h = new InteractiveInterfaceHelperWithActions(itf, pOdiInstance,
                pEm, new SourceSetComputerRetainer(itf), new SourceSetCreatorNew(),
                new SourceSetNameProviderBasicIncrement(), new MappingPersistencePolicyDefault());
            h.performAction(new InterfaceActionSetTargetDataStore(again(pEm, mTarget), new MappingMatchPolicyLazy(),
                new AutoMappingComputerLazy(), new AutoMappingComputerLazy(), new TargetKeyChooserLazy()));
            h.performAction(new InterfaceActionOnStagingAreaSetIndicator(mStagingOnTarget,
                InterfaceActionOnStagingAreaSetIndicator.StagingAreaIndicator.ON_TARGET));
            // A logical schema is set only when the staging area is off the target and the old
            // interface had one.
            if (!mStagingOnTarget && mStagingSchema != null) {
                h.performAction(new InterfaceActionOnStagingAreaSetLogicalSchema(again(pEm, mStagingSchema)));
            }
            List<DataSet> dataSets = new ArrayList<DataSet>();
            for (int i = 0; i < mDataSets.size(); i++) {
                Flow set = mDataSets.get(i);
                DataSet dataSet;
                // The new interface already has one data set. It is reused as the first set and
                // renamed only when the name differs.
                if (i == 0) {
                    dataSet = itf.getDataSets().get(0);
                    if (!dataSet.getName().equals(set.mName)) {
                        h.performAction(new InterfaceActionOnDataSetSetName(dataSet, set.mName));
                    }
                } else {
                    // Later sets are added with their old operator at position i, and the new set
                    // is taken as the last one in the list.
                    h.performAction(new InterfaceActionAddDataSet(set.mName, set.mOperator, i));
                    dataSet = itf.getDataSets().get(itf.getDataSets().size() - 1);
                }
                // dataSets holds the new sets in the same order as mDataSets, so index i refers to
                // matching old and new sets.
                dataSets.add(dataSet);
                set.build(h, pEm, dataSet);
            }
            for (Column column : mColumns) {
                column.build(h, itf, dataSets);
            }
            // Source sets are computed after all sources and mappings exist, and before the KMs
            // and source set LKMs are assigned.
            h.computeSourceSets();
            // setKM ignores a null KM, so a missing IKM, CKM or staging LKM leaves the helper's
            // own choice in place.
            setKM(h, again(pEm, mIKM), itf.getTargetDataStore(), InterfaceActionSetKM.KMType.IKM, mIKMOptions);
            setKM(h, again(pEm, mCKM), itf.getTargetDataStore(), InterfaceActionSetKM.KMType.CKM, mCKMOptions);
            setKM(h, again(pEm, mStagingLKM), itf.getStagingArea(), InterfaceActionSetKM.KMType.LKM, mStagingLKMOptions);
            // Uses the same index pairing of old and new data sets as the loop above.
            for (int i = 0; i < mDataSets.size(); i++) {
                mDataSets.get(i).buildSourceSets(h, pEm, dataSets.get(i));
            }
            // CRITICAL and FATAL issues count as errors, while every issue is recorded with its
            // severity as a prefix.
            for (IInterfaceIssue issue : h.getAllCurrentIssues()) {
                addIssue(pPop, issue.getSeverity() == IInterfaceIssue.Severity.CRITICAL
                        || issue.getSeverity() == IInterfaceIssue.Severity.FATAL, issue.getSeverity() + ": "
                        + issue.getMsg());
            }
            try {
                h.preparePersist();
            } catch (Exception e) {
                // The exception message carries every issue collected so far, so the entry in the
                // fail map explains why the mapping could not be stored.
                throw new IllegalStateException("The interface " + mName + " cannot be stored as a mapping: "
                        + pPop.getIssues(), e);
            }
            return itf;
        }
    }

    /**
     * Sets the KM first and then applies each recorded option to the same holder. With a null KM
     * nothing happens, not even the options.
     */
    private static void setKM(InteractiveInterfaceHelperWithActions pHelper, oracle.odi.domain.project.OdiKM<?> pKM,
            Object pHolder, InterfaceActionSetKM.KMType pType, List<Object[]> pOptions) {
        if (pKM == null) {
            return;
        }
        pHelper.performAction(new InterfaceActionSetKM(pKM, (oracle.odi.domain.project.interfaces.IInterfaceSubComponent) pHolder,
            pType, new KMOptionRetainerLazy()));
        for (Object[] option : pOptions) {
            pHelper.performAction(new InterfaceActionSetKMOptionValue(pHolder, pType, (String) option[0], option[1]));
        }
    }

    /** @return the name and value of the options that do not hold their default value */
    private static List<Object[]> options(List<IOptionValue> pOptions) {
        // A null list yields an empty result, and only options that differ from their default
        // value are kept.
        List<Object[]> res = new ArrayList<Object[]>();
        if (pOptions != null) {
            for (IOptionValue option : pOptions) {
                if (!option.isDefaultValue()) {
                    res.add(new Object[] { option.getName(), option.getValue() });
                }
            }
        }
        return res;
    }

    /** @return pEntity as read by pEm (null stays null) */
    @SuppressWarnings("unchecked")
    private static <T> T again(IOdiEntityManager pEm, T pEntity) {
        if (pEntity == null) {
            return null;
        }
        // Uses the runtime class of the entity to pick the finder, then looks the entity up by its
        // internal id in pEm.
        return (T) pEm.getFinder(pEntity.getClass()).findById(((IOdiEntity) pEntity).getInternalId());
    }

    /** A data set read from an interface: its sources, joins, filters and the LKMs of its source sets. */
    private static class Flow {
        private final String mName;
        private final String mOperator;
        /**
         * Each element is a pair of datastore and alias.
         */
        private final List<Object[]> mSources = new ArrayList<Object[]>();
        /**
         * Each element holds sql, execution location, ordered, outer1, outer2 and enabled, in the
         * indices Flow.build reads.
         */
        private final List<Object[]> mJoins = new ArrayList<Object[]>();
        /**
         * Each element holds sql, execution location and enabled.
         */
        private final List<Object[]> mFilters = new ArrayList<Object[]>();
        /**
         * Each element holds the aliases of the set, its LKM and its non-default LKM options.
         */
        private final List<Object[]> mSourceSets = new ArrayList<Object[]>();

        Flow(DataSet pDataSet) {
            mName = pDataSet.getName();
            mOperator = pDataSet.getOperator();
            for (SourceDataStore source : pDataSet.getSourceDataStores()) {
                // A lookup source, or one without an underlying datastore, rejects the whole
                // interface.
                if (source.isLookup() || source.getUnderlyingOdiDataStore() == null) {
                    throw new UnsupportedOperationException("The source " + source.getAlias()
                            + " is a lookup or another interface: its conversion is not done");
                }
                mSources.add(new Object[] { source.getUnderlyingOdiDataStore(), source.getAlias() });
            }
            for (Join join : pDataSet.getJoins()) {
                // Any cross, natural or lookup join rejects the whole interface.
                if (join.isCross() || join.isNatural() || join.isLookup()) {
                    throw new UnsupportedOperationException("The join " + join.getSql()
                            + " is a cross, natural or lookup join: its conversion is not done");
                }
                mJoins.add(new Object[] { join.getSql(), join.getExecutionLocation(), join.isOrdered(),
                        join.isOuter1(), join.isOuter2(), join.isEnabled() });
            }
            for (Filter filter : pDataSet.getFilters()) {
                mFilters.add(new Object[] { filter.getSql(), filter.getExecutionLocation(), filter.isEnabled() });
            }
            for (SourceSet sourceSet : pDataSet.getSourceSets()) {
                List<String> aliases = new ArrayList<String>();
                for (SourceDataStore source : sourceSet.getSourceDataStores()) {
                    aliases.add(source.getAlias());
                }
                mSourceSets.add(new Object[] { aliases, sourceSet.getLKM(), options(sourceSet.getLKMOptions()) });
            }
        }

        /**
         * Adds sources, then joins, then filters. After each add action, the new element is taken
         * as the last element of the data set's list.
         */
        void build(InteractiveInterfaceHelperWithActions pHelper, IOdiEntityManager pEm, DataSet pDataSet) {
            for (Object[] source : mSources) {
                pHelper.performAction(new InterfaceActionAddSourceDataStore(
                    again(pEm, (oracle.odi.domain.model.OdiDataStore) source[0]), pDataSet, new AliasComputerDoubleChecker(),
                    new ClauseImporterLazy(), new AutoMappingComputerLazy()));
                List<SourceDataStore> added = new ArrayList<SourceDataStore>(pDataSet.getSourceDataStores());
                // The alias chosen by the alias computer is replaced only when it differs from the
                // old alias.
                SourceDataStore last = added.get(added.size() - 1);
                if (!last.getAlias().equals(source[1])) {
                    pHelper.performAction(new InterfaceActionOnSourceDataStoreSetAlias(last, (String) source[1], false));
                }
            }
            for (Object[] join : mJoins) {
                pHelper.performAction(new InterfaceActionAddJoin(pDataSet, (String) join[0],
                    (OdiInterface.ExecutionLocation) join[1]));
                List<Join> joins = new ArrayList<Join>(pDataSet.getJoins());
                Join added = joins.get(joins.size() - 1);
                // Indices 2 to 4 carry the ordered and outer flags recorded by the constructor.
                pHelper.performAction(new InterfaceActionOnJoinSetJoinProperties(added, (Boolean) join[2],
                    (Boolean) join[3], (Boolean) join[4]));
                // Only a disabled join gets a further action, which switches it off.
                if (!(Boolean) join[5]) {
                    pHelper.performAction(new InterfaceActionOnGenericClauseSetEnabled(added, false));
                }
            }
            for (Object[] filter : mFilters) {
                pHelper.performAction(new InterfaceActionAddFilter(pDataSet, (String) filter[0],
                    (OdiInterface.ExecutionLocation) filter[1]));
                // As with joins, only a disabled filter needs a further action.
                if (!(Boolean) filter[2]) {
                    List<Filter> filters = new ArrayList<Filter>(pDataSet.getFilters());
                    pHelper.performAction(new InterfaceActionOnGenericClauseSetEnabled(filters.get(filters.size() - 1),
                        false));
                }
            }
        }

        @SuppressWarnings("unchecked")
        void buildSourceSets(InteractiveInterfaceHelperWithActions pHelper, IOdiEntityManager pEm, DataSet pDataSet) {
            for (Object[] old : mSourceSets) {
                for (SourceSet sourceSet : pDataSet.getSourceSets()) {
                    List<String> aliases = new ArrayList<String>();
                    for (SourceDataStore source : sourceSet.getSourceDataStores()) {
                        aliases.add(source.getAlias());
                    }
                    if (aliases.containsAll((Collection<String>) old[0])) {
                        setKM(pHelper, again(pEm, (OdiLKM) old[1]), sourceSet, InterfaceActionSetKM.KMType.LKM,
                            (List<Object[]>) old[2]);
                        // break stops at the first match, so one old source set configures at most
                        // one new set.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads the current value of one indicator from a target column. CHECK_NOT_NULL is handled by
     * the default branch.
     */
    private static boolean isSet(TargetColumn pColumn, InterfaceActionOnTargetColumnSetIndicator.IndicatorType pType) {
        switch (pType) {
            case INSERT:
                return pColumn.isInsertIndicator();
            case UPDATE:
                return pColumn.isUpdateIndicator();
            case UPDATE_KEY:
                return pColumn.isUpdateKeyIndicator();
            default:
                return pColumn.isCheckNotNullIndicator();
        }
    }

    /** A target column read from an interface: its flags and its mapping in each data set. */
    private static class Column {
        private String mName;
        private boolean mEnable;
        private OdiInterface.ExecutionLocation mLocation;
        private String mTargetSql;
        /**
         * Filled by the Source constructor in the order INSERT, UPDATE, UPDATE_KEY,
         * CHECK_NOT_NULL, which LinkedHashMap keeps when build iterates.
         */
        private final Map<InterfaceActionOnTargetColumnSetIndicator.IndicatorType, Boolean> mIndicators =
            new LinkedHashMap<InterfaceActionOnTargetColumnSetIndicator.IndicatorType, Boolean>();
        /**
         * One entry per data set, each holding sql and location name, or null when the column was
         * unmapped in that set.
         */
        private final List<String[]> mMappings = new ArrayList<String[]>();

        void build(InteractiveInterfaceHelperWithActions pHelper, OdiInterface pInterface, List<DataSet> pDataSets) {
            // A disabled column gets no mapping at all, but its indicators are still copied below.
            if (mEnable) {
                if (mLocation == OdiInterface.ExecutionLocation.TARGET) {
                    // A mapping executed on the target has a single expression, set on the first
                    // data set; its location is then chosen with MappingChooserFirst.
                    pHelper.performAction(new InterfaceActionOnTargetMappingSetSql(mName, mTargetSql, pDataSets.get(0)));
                    pHelper.performAction(new InterfaceActionOnTargetMappingSetLocation(mName, new MappingChooserFirst()));
                } else {
                    for (int i = 0; i < pDataSets.size(); i++) {
                        String[] mapping = mMappings.get(i);
                        // Example: a mapping of null or "  " in a data set is skipped, leaving
                        // that set unmapped.
                        if (mapping == null || mapping[0] == null || mapping[0].trim().length() == 0) {
                            continue;
                        }
                        pHelper.performAction(new InterfaceActionOnTargetMappingSetSql(mName, mapping[0], pDataSets.get(i)));
                        // The location is set only when the old mapping recorded one.
                        if (mapping[1] != null) {
                            pHelper.performAction(new InterfaceActionOnTargetMappingSetLocation(mName,
                                OdiInterface.ExecutionLocation.valueOf(mapping[1]), pDataSets.get(i)));
                        }
                    }
                }
            }
            for (Map.Entry<InterfaceActionOnTargetColumnSetIndicator.IndicatorType, Boolean> indicator : mIndicators
                .entrySet()) {
                // Only indicators that differ from the rebuilt column's current value get an
                // action. Example: UPDATE_KEY true in the old column but false after the build
                // leads to one action setting it to true.
                if (indicator.getValue() == isSet(pInterface.getTargetDataStore().getColumn(mName), indicator.getKey())) {
                    continue;
                }
                pHelper.performAction(new InterfaceActionOnTargetColumnSetIndicator(indicator.getKey(), mName,
                    indicator.getValue()));
            }
        }
    }
}
