/*
 * Builds EclipseLink mapping objects and registers them on class descriptors for subclasses, which
 * supply the descriptor itself through createClassDescriptor. A static block fills shared,
 * read-only lookup tables once at class load: class-to-indicator maps and lists of classes that
 * carry flex field values. The create helpers build one mapping each and set only the options
 * whose argument is non-null or true. The add helpers also register the mapping on the descriptor.
 * Higher-level methods combine them, for example joining a value table on the owner's single
 * primary key and filtering by a fixed I_OBJECTS value.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import com.torrorix.dwg.dbobj.SnpLineTrt;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.SessionCustomizerSupport;
import oracle.odi.core.persistence.toplink.support.BooleanConverter;
import oracle.odi.core.persistence.toplink.support.DefaultNullValueConverter;
import oracle.odi.core.persistence.toplink.support.EnumConverter;
import oracle.odi.core.persistence.toplink.support.IntegerConverter;
import oracle.odi.core.persistence.toplink.support.OdiEntityClassToIObjectsConverter;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.core.persistence.toplink.support.StaticCriteria;
import oracle.odi.domain.adapter.flexfields.IFlexFieldUser;
import oracle.odi.domain.adapter.project.IProcedureUser;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.flexfields.MasterOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.WorkOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.WorkRuntimeOverridenFlexFieldValue;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiCondition;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.procusage.OverridenOption;
import oracle.odi.domain.procusage.OverridenOptionOrig;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.ExecutionUnitKM;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.OdiProcedureLine;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiXKM;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.StepProcedure;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.support.OdiEntityClassToIObjects;
import oracle.odi.domain.topology.OdiBICSPhysicalSchema;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiHBaseDataServer;
import oracle.odi.domain.topology.OdiHadoopDataServer;
import oracle.odi.domain.topology.OdiHiveDataServer;
import oracle.odi.domain.topology.OdiKafkaDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiPigDataServer;
import oracle.odi.domain.topology.OdiRepositoryServer;
import oracle.odi.domain.topology.OdiRestPhysicalSchema;
import oracle.odi.domain.topology.OdiSparkPythonDataServer;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.OdiWsPhysicalSchema;
import oracle.odi.internal.util.OdiLogger;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.indirection.IndirectMap;
import org.eclipse.persistence.internal.indirection.TransparentIndirectionPolicy;
import org.eclipse.persistence.internal.jpa.CMP3Policy;
import org.eclipse.persistence.internal.queries.MappedKeyMapContainerPolicy;
import org.eclipse.persistence.mappings.AggregateObjectMapping;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.DirectCollectionMapping;
import org.eclipse.persistence.mappings.DirectMapMapping;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.ManyToManyMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;
import org.eclipse.persistence.mappings.UnidirectionalOneToManyMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.mappings.querykeys.DirectQueryKey;
import org.springframework.util.Assert;

/**
 * This class provide utility methods for creating TopLink objects.
 */
public abstract class AbstractClassDescriptorFactory {

    /** Logger for this class */
    private static OdiLogger mLogger = OdiLogger.getLogger(AbstractClassDescriptorFactory.class);


    // Query key and I_INSTANCE fields used to join values stored against the owner's primary key.
    static final String I_INSTANCE_QUERY_KEY = "I_INSTANCE_QUERY_KEY";
    /**
     * Reference-table column that holds the owner's primary key for overridden options;
     * addOverridenOptionsMapping pairs it with the descriptor's key column.
     */
    static final String UE_USED_I_INSTANCE_FIELD = "SNP_UE_USED.I_INSTANCE";
    /**
     * Owner key column in the value table used by addMasterOverridenFlexFieldValuesMapping.
     */
    static final String FF_VALUEM_I_INSTANCE_FIELD = "SNP_FF_VALUEM.I_INSTANCE";
    /**
     * Owner key column in the value table used by addWorkOverridenFlexFieldValuesMapping.
     */
    static final String FF_VALUEW_I_INSTANCE_FIELD = "SNP_FF_VALUEW.I_INSTANCE";
    /**
     * Owner key column in the value table used by addWorkRuntimeOverridenFlexFieldValuesMapping.
     */
    static final String FF_VALUEE_I_INSTANCE_FIELD = "SNP_FF_VALUEE.I_INSTANCE";
    public static final String ENTITY_USES_L2_CACHE = "useL2Cache";

    /**
     * Created by its field initializer, which runs before the static block below because it comes
     * first in the text. LinkedHashMap keeps insertion order, so iteration, including the copy
     * into sMasterFlexFieldUsers, sees OdiDataServer last after the seven more specific server
     * classes.
     */
    static Map<Class<?>, String> sDataServerClassIndicators = new LinkedHashMap<Class<?>, String>();
    /**
     * Filled in insertion order with OdiPhysicalSchema as the last of four entries; the static
     * block copies its keys into sMasterFlexFieldUsers.
     */
    static Map<Class<?>, String> sPhysicalSchemaClassIndicators;

    /**
     * Five classes, held as a fixed-size array that is never extended.
     */
    static Class<?>[] sProcedureUsers;

    /**
     * Ends up with 15 classes: three added directly, then the eight data server keys, then the
     * four physical schema keys, in that order.
     */
    static Collection<Class<?>> sMasterFlexFieldUsers;
    /**
     * Nine classes mapped to short codes. ComponentKM and OdiXKM both map to "CK", so a code does
     * not identify a single class.
     */
    static Map<Class<?>, String> sProcedureClassIndicators;

    /**
     * Ends up with 22 classes: twelve added directly, the nine procedure class keys, then
     * OdiProcedure.
     */
    static Collection<Class<?>> sWorkFlexFieldUsers;
    /**
     * Two runtime classes, held in a fixed-size array.
     */
    static Class<?>[] sWorkRuntimeFlexFieldUsers;

    static {
        // Statement order matters here: each map must be filled before its keys are copied into a
        // flex field user list further down.
        sDataServerClassIndicators.put(OdiHadoopDataServer.class, "H");
        sDataServerClassIndicators.put(OdiPigDataServer.class, "P");
        sDataServerClassIndicators.put(OdiRepositoryServer.class, "R");
        sDataServerClassIndicators.put(OdiHiveDataServer.class, "I");
        sDataServerClassIndicators.put(OdiHBaseDataServer.class, "B");
        sDataServerClassIndicators.put(OdiKafkaDataServer.class, "K");
        sDataServerClassIndicators.put(OdiSparkPythonDataServer.class, "S");
        sDataServerClassIndicators.put(OdiDataServer.class, "D");

        // Unlike the data server map, this map is created here rather than at its declaration, so
        // it must be assigned before the puts that follow.
        sPhysicalSchemaClassIndicators = new LinkedHashMap<Class<?>, String>();
        sPhysicalSchemaClassIndicators.put(OdiWsPhysicalSchema.class, "ODI.WSPS");
        sPhysicalSchemaClassIndicators.put(OdiRestPhysicalSchema.class, "ODI.REST");
        sPhysicalSchemaClassIndicators.put(OdiBICSPhysicalSchema.class, "ODI.BICS");
        sPhysicalSchemaClassIndicators.put(OdiPhysicalSchema.class, "ODI.PS");

        sProcedureUsers =
            new Class<?>[] { OdiModel.class, StepProcedure.class, OdiInterface.class, SourceSet.class,
                OdiUserProcedure.class };

        sMasterFlexFieldUsers = new LinkedList<Class<?>>();
        sMasterFlexFieldUsers.add(OdiContext.class);
        sMasterFlexFieldUsers.add(OdiTechnology.class);
        sMasterFlexFieldUsers.add(OdiLogicalSchema.class);
        // Copies every data server key in map order, which is why the data server puts above must
        // come first.
        Iterator<Class<?>> iter = sDataServerClassIndicators.keySet().iterator();
        while (iter.hasNext()) {
            sMasterFlexFieldUsers.add(iter.next());
        }
        // Copies the physical schema keys after the data server keys, so those classes follow the
        // servers in the list.
        Iterator<Class<?>> iter1 = sPhysicalSchemaClassIndicators.keySet().iterator();
        while (iter1.hasNext()) {
            sMasterFlexFieldUsers.add(iter1.next());
        }

        sProcedureClassIndicators = new LinkedHashMap<Class<?>, String>();
        sProcedureClassIndicators.put(OdiIKM.class, "KI");
        sProcedureClassIndicators.put(OdiJKM.class, "KJ");
        sProcedureClassIndicators.put(OdiUserProcedure.class, "U");
        sProcedureClassIndicators.put(OdiRKM.class, "KR");
        sProcedureClassIndicators.put(OdiCKM.class, "KC");
        sProcedureClassIndicators.put(OdiLKM.class, "KL");
        sProcedureClassIndicators.put(ExecutionUnitKM.class, "EK");
        sProcedureClassIndicators.put(ComponentKM.class, "CK");
        // Reuses the "CK" code already given to ComponentKM.
        sProcedureClassIndicators.put(OdiXKM.class, "CK");

        sWorkFlexFieldUsers = new LinkedList<Class<?>>();
        sWorkFlexFieldUsers.add(OdiModel.class);
        sWorkFlexFieldUsers.add(OdiDataStore.class);
        sWorkFlexFieldUsers.add(OdiColumn.class);
        sWorkFlexFieldUsers.add(OdiCondition.class);
        sWorkFlexFieldUsers.add(OdiReference.class);
        sWorkFlexFieldUsers.add(OdiKey.class);
        sWorkFlexFieldUsers.add(OdiProject.class);
        sWorkFlexFieldUsers.add(OdiPackage.class);
        sWorkFlexFieldUsers.add(OdiInterface.class);
        sWorkFlexFieldUsers.add(Mapping.class);
        sWorkFlexFieldUsers.add(OdiDimension.class);
        sWorkFlexFieldUsers.add(OdiCube.class);
        // Runs only after sProcedureClassIndicators is filled above; otherwise none of the nine
        // procedure kinds would be copied into the work list.
        Iterator<Class<?>> iter2 = sProcedureClassIndicators.keySet().iterator();
        while (iter2.hasNext()) {
            sWorkFlexFieldUsers.add(iter2.next());
        }
        // Added after the copied procedure kinds, so OdiProcedure is the last element of the list.
        sWorkFlexFieldUsers.add(OdiProcedure.class);

        sWorkRuntimeFlexFieldUsers = new Class<?>[] { OdiScenario.class, OdiLoadPlan.class };
    }

    /**
     * Create the enum mapping of the "executionLocation" attribute to the EXE_DB field.
     * 
     * @return a ready-to-use mapping for plugging into your classdescriptor
     */
    protected DirectToFieldMapping createExecutionLocationEnumMapping() {
        // SOURCE goes to the EnumConverter as its default object value. Each pair links one
        // ExecutionLocation constant to the single letter stored in EXE_DB.
        return createEnumMapping("executionLocation", "EXE_DB", OdiInterface.ExecutionLocation.SOURCE, 
            new Object[][]{
                {OdiInterface.ExecutionLocation.SOURCE, "S"},
                {OdiInterface.ExecutionLocation.WORK, "W"},
                {OdiInterface.ExecutionLocation.TARGET, "T"}
            });
    }

    /**
     * Maps the overridden-option collection of a procedure user. The descriptor's class must
     * implement IProcedureUser and have a single-column primary key, because the shared helper
     * asserts both. The query key I_INSTANCE_QUERY_KEY is added to the descriptor as a side
     * effect.
     */
    protected void addOverridenOptionsMapping(ClassDescriptor pDescriptor, String pOverridenOptionFieldName) {
        if (mLogger.isTraceEnabled())
            mLogger.trace("addOverridenOptionsMapping for " + pDescriptor);
        // The origin looked up for the descriptor's Java class supplies the id used as the fixed
        // SNP_UE_USED.I_UE_ORIG filter value, so each owner kind sees only its own option rows.
        OverridenOptionOrig orig = OverridenOptionOrig.getOverridenOptionOrig(pDescriptor.getJavaClass());
        addOneToManyOnIInstanceMapping(pDescriptor, pOverridenOptionFieldName, IProcedureUser.class,
            OverridenOption.class, UE_USED_I_INSTANCE_FIELD, "SNP_UE_USED.I_UE_ORIG", orig.getId(), true);
    }

    /**
     * Must be called after the mappings named by the key class's fields have been added; otherwise
     * the lookup below finds no mapping and the Spring assertion throws IllegalArgumentException.
     */
    protected void setCompositeKeyClass(ClassDescriptor pDescriptor, Class<? extends Serializable> pPkClass) {
        CMP3Policy policy = new CMP3Policy();

        // getFields returns only public fields, including inherited ones, so only those are
        // matched against mappings and marked as id-deriving.
        Field fields[] = pPkClass.getFields();
        for (Field field : fields) {
            DatabaseMapping mapping = pDescriptor.getMappingForAttributeName(field.getName());
            // In MessageFormat the doubled quote prints one apostrophe. Argument {0} is the field,
            // {1} the entity class name and {2} the key class name, so the placeholders do not
            // appear in index order.
            Assert.notNull(mapping, MessageFormat.format(
                "Can''t find a mapping for field named {0} defined in IdClass {2} on class {1}", field.getName(),
                    pDescriptor.getJavaClassName(), pPkClass.getName()));
            // Marks the attribute as part of the derived id, so each public field of the key class
            // is backed by a mapped attribute.
            mapping.setDerivesId(true);
        }
        // The policy is attached only after every field has passed the check, so a failed
        // assertion leaves the descriptor without a CMP policy.
        policy.setPKClass(pPkClass);
        pDescriptor.setCMPPolicy(policy);
    }

    /**
     * Add a OneToMany mapping from the ODI object to a reference entity joined on the object's primary key
     * (I_INSTANCE) and filtered on a static I_OBJECTS value.
     * 
     * @param pDescriptor Class descriptor
     * @param pCollectionAttributeName attribute to map
     * @param pInterfaceClass interface the descriptor's class must implement
     * @param pReferenceClass Class to map references to
     * @param pReferenceIInstanceDbField iinstance db field in the reference table
     * @param pIObjectDbField iobjects db field in the reference table
     * @param pIObject iobjects value
     * @param pLazyLoading not used, the mapping is always lazy
     */
    private OneToManyMapping addOneToManyOnIInstanceMapping(ClassDescriptor pDescriptor,
        String pCollectionAttributeName, Class<?> pInterfaceClass, Class<?> pReferenceClass,
        String pReferenceIInstanceDbField, String pIObjectDbField, Number pIObject, boolean pLazyLoading) {
        // Joining on one I_INSTANCE column only works when the owner's key is exactly one column.
        // Spring's Assert.isTrue throws IllegalArgumentException when the size is 0 or greater
        // than 1.
        Assert.isTrue(pDescriptor.getPrimaryKeyFieldNames().size() == 1,
            "Can't addOneToManyOnIInstanceMapping for class " + pDescriptor.getJavaClass()
            + " primary key is not a unique field");
        // Spring's isAssignable(superType, subType) fails unless the descriptor's class implements
        // pInterfaceClass, for example IFlexFieldUser for the flex field variants.
        Assert.isAssignable(pInterfaceClass, pDescriptor.getJavaClass());
        // The owner's key column. It becomes both the query key target and the source side of the
        // join pair below.
        String pkDatabaseFieldName = pDescriptor.getPrimaryKeyFieldNames().get(0);

        // Exposes the key column under the fixed name I_INSTANCE_QUERY_KEY, so queries can refer
        // to the owner's id without knowing its column name.
        DirectQueryKey idKey = new DirectQueryKey();
        idKey.setName(I_INSTANCE_QUERY_KEY);
        idKey.setFieldName(pkDatabaseFieldName);
        pDescriptor.addQueryKey(idKey);

        // The mapping is private-owned, uses a transparent IndirectList, and joins the reference
        // table's I_INSTANCE column to the owner key through the pair {reference field, owner
        // key}. It has no ordering, keeps indirection and, through the overload chain, is
        // cacheable with cascade YES.
        OneToManyMapping oneToManyMapping = createOneToManyMapping(pCollectionAttributeName, pReferenceClass, true,
        true, IndirectList.class, new String[][] { { pReferenceIInstanceDbField, pkDatabaseFieldName } }, null, false);
        // Set to lazy whatever pLazyLoading holds; the flag is not read anywhere in this method.
        oneToManyMapping.setIsLazy(true);
        pDescriptor.addMapping(oneToManyMapping);

        // Has to follow addMapping, because addStaticSelectionCriteria finds the mapping by
        // attribute name on the descriptor and throws if it is not there yet. The result is the
        // key join ANDed with pIObjectDbField = pIObject.
        addStaticSelectionCriteria(pDescriptor, pCollectionAttributeName, new StaticCriteria(pIObjectDbField, pIObject));
        return oneToManyMapping;
    }

    /**
     * The I_OBJECTS filter value comes from OdiEntityClassToIObjects for the descriptor's class,
     * so two entity kinds sharing the value table each load only their own rows.
     */
    protected void addMasterOverridenFlexFieldValuesMapping(ClassDescriptor pDescriptor,
        String pCollectionAttributeName) {
        if (mLogger.isTraceEnabled())
            mLogger.trace("addMasterOverridenFlexFieldValuesMapping for " + pDescriptor);
        addOneToManyOnIInstanceMapping(pDescriptor, pCollectionAttributeName, IFlexFieldUser.class,
            MasterOverridenFlexFieldValue.class, FF_VALUEM_I_INSTANCE_FIELD, "SNP_FF_VALUEM.I_OBJECTS",
            OdiEntityClassToIObjects.getIObjects(pDescriptor.getJavaClass()), false);
    }

    /**
     * Same join and filter pattern as the master variant, applied to the SNP_FF_VALUEW columns and
     * WorkOverridenFlexFieldValue rows.
     */
    protected void addWorkOverridenFlexFieldValuesMapping(ClassDescriptor pDescriptor, String pCollectionAttributeName) {
        if (mLogger.isTraceEnabled())
            mLogger.trace("addWorkOverridenFlexFieldValuesMapping for " + pDescriptor);
        addOneToManyOnIInstanceMapping(pDescriptor, pCollectionAttributeName, IFlexFieldUser.class,
            WorkOverridenFlexFieldValue.class, FF_VALUEW_I_INSTANCE_FIELD, "SNP_FF_VALUEW.I_OBJECTS",
            OdiEntityClassToIObjects.getIObjects(pDescriptor.getJavaClass()), false);
    }

    /**
     * Same pattern again, applied to the SNP_FF_VALUEE columns and
     * WorkRuntimeOverridenFlexFieldValue rows.
     */
    protected void addWorkRuntimeOverridenFlexFieldValuesMapping(ClassDescriptor pDescriptor,
        String pCollectionAttributeName) {
        if (mLogger.isTraceEnabled())
            mLogger.trace("addWorkRuntimeOverridenFlexFieldValuesMapping for " + pDescriptor);
        addOneToManyOnIInstanceMapping(pDescriptor, pCollectionAttributeName, IFlexFieldUser.class,
            WorkRuntimeOverridenFlexFieldValue.class, FF_VALUEE_I_INSTANCE_FIELD, "SNP_FF_VALUEE.I_OBJECTS",
            OdiEntityClassToIObjects.getIObjects(pDescriptor.getJavaClass()), false);
    }

    /**
     * Adds the procedure-line column mappings, a keyed many-to-many to ProcedureOption, descriptor
     * properties and two event listeners, all to the descriptor passed in.
     */
    protected void customizeOdiProcedureLine(ClassDescriptor pDescriptor) {
        pDescriptor.addMapping(createDirectToFieldMapping("lineId", "I_LINE_TRT"));
        // NONE is both the converter default and the constant paired with a null column value, so
        // a null IND_LOG_NB is meant to read back as NONE.
        pDescriptor.addMapping(createEnumMapping("logCounter", "IND_LOG_NB", OdiProcedureLine.LogCounter.NONE, 
            new Object[][]{
                {OdiProcedureLine.LogCounter.NONE, null},
                {OdiProcedureLine.LogCounter.DELETE, "D"},
                {OdiProcedureLine.LogCounter.ERROR, "E"},
                {OdiProcedureLine.LogCounter.INSERT, "I"},
                {OdiProcedureLine.LogCounter.UPDATE, "U"}
            }));
        // Passes true as the BooleanConverter default and false for inversion.
        pDescriptor.addMapping(createBooleanMapping("ignoreError", "IND_ERR", true));
        // No default object value is given, so this converter gets null as its default, unlike
        // logCounter.
        pDescriptor.addMapping(createEnumMapping("executeOption", "ALWAYS_EXE", null, 
            new Object[][]{
                {OdiProcedureLine.ExecuteOptions.ALWAYS, SnpLineTrt.EXECUTE_ALWAYS},
                {OdiProcedureLine.ExecuteOptions.ONCE, SnpLineTrt.EXECUTE_ONCE},
                {OdiProcedureLine.ExecuteOptions.CONDITIONAL, SnpLineTrt.EXECUTE_CONDITIONAL}
            }));
        // Uses the two-argument overload, so the default is false and the value is not inverted.
        pDescriptor.addMapping(createBooleanMapping("logFinalCommand", "IND_LOG_FINAL_CMD"));
        // Source and target commit modes share one value table but are stored in separate columns,
        // COL_IND_COMMIT and DEF_IND_COMMIT.
        pDescriptor.addMapping(createEnumMapping("src_commitMode", "COL_IND_COMMIT", null, 
            new Object[][]{
                {OdiProcedureLineCmd.CommitMode.DO_NOT_COMMIT, SnpLineTrt.COMMIT_TYPE_NO_COMMIT},
                {OdiProcedureLineCmd.CommitMode.COMMIT, SnpLineTrt.COMMIT_TYPE_COMMIT},
                {OdiProcedureLineCmd.CommitMode.COMMIT_AFTER_1000_ROWS, SnpLineTrt.COMMIT_TYPE_1000_ROWS}
            }));
        pDescriptor.addMapping(createEnumMapping("tgt_commitMode", "DEF_IND_COMMIT", null, 
            new Object[][]{
                {OdiProcedureLineCmd.CommitMode.DO_NOT_COMMIT, SnpLineTrt.COMMIT_TYPE_NO_COMMIT},
                {OdiProcedureLineCmd.CommitMode.COMMIT, SnpLineTrt.COMMIT_TYPE_COMMIT},
                {OdiProcedureLineCmd.CommitMode.COMMIT_AFTER_1000_ROWS, SnpLineTrt.COMMIT_TYPE_1000_ROWS}
            }));
        // Isolation levels are stored as one-character strings. The same table is repeated for the
        // target column below, so both columns must be kept in step when a level is added.
        pDescriptor.addMapping(createEnumMapping("src_isolationLevel", "COL_ISOL_LEVEL", null, 
            new Object[][]{{OdiProcedureLineCmd.IsolationLevel.READ_UNCOMMITTED, "1"},
                {OdiProcedureLineCmd.IsolationLevel.READ_COMMITTED, "2"},
                {OdiProcedureLineCmd.IsolationLevel.REPEATABLE_READ, "4"},
                {OdiProcedureLineCmd.IsolationLevel.SERIALIZABLE, "8"},
                {OdiProcedureLineCmd.IsolationLevel.DEFAULT, "D"}
            }));
        pDescriptor.addMapping(createEnumMapping("tgt_isolationLevel", "DEF_ISOL_LEVEL", null, 
            new Object[][]{
                {OdiProcedureLineCmd.IsolationLevel.READ_UNCOMMITTED, "1"},
                {OdiProcedureLineCmd.IsolationLevel.READ_COMMITTED, "2"},
                {OdiProcedureLineCmd.IsolationLevel.REPEATABLE_READ, "4"},
                {OdiProcedureLineCmd.IsolationLevel.SERIALIZABLE, "8"},
                {OdiProcedureLineCmd.IsolationLevel.DEFAULT, "D"}
            }));


        // Links a procedure line to ProcedureOption rows through the relation table
        // SNP_LINE_TRT_UE. The line's I_LINE_TRT is matched on the source side and
        // SNP_USER_EXIT.I_USER_EXIT on the target side.
        ManyToManyMapping generationConditionsMapping = new ManyToManyMapping();

        generationConditionsMapping.setAttributeName("generationConditions");
        // Transparent indirection defers reading the relation rows until the attribute's container
        // is first used.
        generationConditionsMapping.setIndirectionPolicy(new TransparentIndirectionPolicy());
        generationConditionsMapping.setReferenceClass(ProcedureOption.class);
        generationConditionsMapping.setRelationTableName("SNP_LINE_TRT_UE");
        generationConditionsMapping.addSourceRelationKeyFieldName("SNP_LINE_TRT_UE.I_LINE_TRT",
            "SNP_LINE_TRT.I_LINE_TRT");
        generationConditionsMapping.addTargetRelationKeyFieldName("SNP_LINE_TRT_UE.I_USER_EXIT",
            "SNP_USER_EXIT.I_USER_EXIT");
        // New ProcedureOption objects reached through this attribute are persisted along with the
        // line.
        generationConditionsMapping.setCascadePersist(true);

        // key
        DirectToFieldMapping keyMapping = new DirectToFieldMapping();
        // Reads the map key from the relation table's GLOBAL_ID column, so each option is keyed by
        // the value stored on its link row rather than on the option itself.
        keyMapping.setFieldName("SNP_LINE_TRT_UE.GLOBAL_ID");
        keyMapping.setAttributeClassification(String.class);
        // This standalone key mapping is never added to the descriptor, so it is given its owning
        // descriptor here.
        keyMapping.setDescriptor(pDescriptor);


        // The attribute becomes an IndirectMap from relation-row GLOBAL_ID (String) to
        // ProcedureOption, with the key and value mappings supplying each half.
        MappedKeyMapContainerPolicy policy = new MappedKeyMapContainerPolicy(IndirectMap.class);
        policy.setKeyMapping(keyMapping);
        policy.setValueMapping(generationConditionsMapping);

        // Installed only after the key and value mappings are set, replacing the default list
        // container before the mapping is registered.
        generationConditionsMapping.setContainerPolicy(policy);
        pDescriptor.addMapping(generationConditionsMapping);

        // Stored as string-keyed descriptor properties for code that reads them by name;
        // parentClass is set to OdiProcedureLine.
        pDescriptor.setProperty("hasIndChange", false);
        pDescriptor.setProperty("parentName", "procedure");
        pDescriptor.setProperty("parentClass", OdiProcedureLine.class);
        // Both listeners are attached to the descriptor's event manager, in this order.
        pDescriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        pDescriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
    }

    /**
     * ANDs a fixed equality test for each StaticCriteria onto the join the mapping builds from its
     * key fields. The attribute must already hold a OneToManyMapping: a missing mapping raises
     * RuntimeException and any other mapping type fails the cast. With an empty array the built
     * join is set back unchanged.
     */
    protected void addStaticSelectionCriteria(ClassDescriptor pDescriptor, String pAttributeName,
        StaticCriteria pAdditionalCriterias[]) {

        OneToManyMapping oneToManyMapping = (OneToManyMapping)pDescriptor.getMappingForAttributeName(pAttributeName);
        if (oneToManyMapping == null)
            throw new RuntimeException("No mapping for attribute name" + pAttributeName);
        // Taking the builder from the built criteria makes the added field tests refer to the same
        // query objects as the join.
        Expression selectionCriteria = oneToManyMapping.buildSelectionCriteria();
        ExpressionBuilder builder = selectionCriteria.getBuilder();
        // For example, {SNP_FF_VALUEW.I_OBJECTS, n} gives (key join) AND SNP_FF_VALUEW.I_OBJECTS =
        // n. Several entries are chained in array order.
        for (StaticCriteria pAdditionalCriteria : pAdditionalCriterias) {
            selectionCriteria =
                    selectionCriteria.and(builder.getField(pAdditionalCriteria.getFieldName()).equal(pAdditionalCriteria.getValue()));
        }
        // Replaces the mapping's selection criteria with the combined expression, so only
        // reference rows that match every fixed value are loaded.
        oneToManyMapping.setSelectionCriteria(selectionCriteria);
    }

    protected void addStaticSelectionCriteria(ClassDescriptor pDescriptor, String pAttributeName,
        StaticCriteria pCriteria) {
        // Wraps the single criterion in a one-element array and delegates to the array form.
        addStaticSelectionCriteria(pDescriptor, pAttributeName, new StaticCriteria[] { pCriteria });
    }

    //
    // Abstract mapping creation utilities
    //

    protected DirectToFieldMapping createDirectToFieldMapping(String pAttributeName, String pFieldName) {
        // Read-write, with no null value and no converter: the column value is copied to the
        // attribute unchanged.
        return createDirectToFieldMapping(pAttributeName, pFieldName, false, null, null);
    }

    /**
     * create a Direct to field mapping.
     * 
     * @param pAttributeName attribute name
     * @param pFieldName field name
     * @param pIsReadOnly attribute name read only of read write
     * @param pNullValue null value of the attribute mapped
     * @param pConverter if there's a converter, associated with this mapping
     */
    protected DirectToFieldMapping createDirectToFieldMapping(String pAttributeName, String pFieldName,
        boolean pIsReadOnly, Object pNullValue, Converter pConverter) {
        // A null argument is skipped rather than passed on, so that option keeps the library
        // default on the new mapping.
        DirectToFieldMapping directToFieldMapping = new DirectToFieldMapping();
        if (pAttributeName != null)
            directToFieldMapping.setAttributeName(pAttributeName);
        if (pFieldName != null)
            directToFieldMapping.setFieldName(pFieldName);
        directToFieldMapping.setIsReadOnly(pIsReadOnly);
        // A null pNullValue therefore means the null-value option is simply not set; null cannot
        // be set as an explicit null value through this method.
        if (pNullValue != null)
            directToFieldMapping.setNullValue(pNullValue);
        if (pConverter != null)
            directToFieldMapping.setConverter(pConverter);
        return directToFieldMapping;
    }

    /**
     * Builds a map-valued attribute stored in a separate table. Each inner array of
     * pReferenceKeyFieldNames must hold at least two entries: element 0 is passed as the reference
     * table's key field and element 1 as the source key field.
     */
    protected DirectMapMapping createDirectMapMapping(String pAttributeName, boolean pUseTransparentMap,
        String pReferenceTableName, String pDirectFieldName, String[][] pReferenceKeyFieldNames,
        String pDirectKeyFieldName) {
        DirectMapMapping directMapMapping = new DirectMapMapping();
        if (pAttributeName != null)
            directMapMapping.setAttributeName(pAttributeName);
        if (pUseTransparentMap)
            directMapMapping.useTransparentMap();
        if (pReferenceTableName != null)
            directMapMapping.setReferenceTableName(pReferenceTableName);
        if (pDirectFieldName != null)
            directMapMapping.setDirectFieldName(pDirectFieldName);
        if (pReferenceKeyFieldNames != null) {
            for (String fieldNames[] : pReferenceKeyFieldNames) {
                // Elements past index 1 are ignored; an inner array with fewer than two entries
                // throws ArrayIndexOutOfBoundsException.
                directMapMapping.addReferenceKeyFieldName(fieldNames[0], fieldNames[1]);
            }
        }
        if (pDirectKeyFieldName != null)
            directMapMapping.setDirectKeyFieldName(pDirectKeyFieldName);
        return directMapMapping;
    }

    /**
     * Same pattern as the map helper, for a collection of direct values. useCollectionClass runs
     * after useTransparentCollection, so a given class decides the container type.
     */
    protected DirectCollectionMapping createDirectCollectionMapping(String pAttributeName,
        boolean pUseTransparentCollection, Class<?> pCollectionClass, String pReferenceTableName,
        String pDirectFieldName, String[][] pReferenceKeyFieldName) {
        DirectCollectionMapping directCollectionMapping = new DirectCollectionMapping();
        if (pAttributeName != null)
            directCollectionMapping.setAttributeName(pAttributeName);
        if (pUseTransparentCollection)
            directCollectionMapping.useTransparentCollection();
        if (pCollectionClass != null)
            directCollectionMapping.useCollectionClass(pCollectionClass);
        if (pReferenceTableName != null)
            directCollectionMapping.setReferenceTableName(pReferenceTableName);
        if (pDirectFieldName != null)
            directCollectionMapping.setDirectFieldName(pDirectFieldName);
        if (pReferenceKeyFieldName != null) {
            for (String fieldNames[] : pReferenceKeyFieldName) {
                directCollectionMapping.addReferenceKeyFieldName(fieldNames[0], fieldNames[1]);
            }
        }
        return directCollectionMapping;
    }

    /**
     * With NO, the created mapping carries the SessionCustomizerSupport.NO_CASCADE property; YES
     * adds nothing.
     */
    protected enum JPACascade {
        NO, YES
    }

    /**
     * Private-owned, so the referenced rows are treated as owned by the parent. The collection is
     * a transparent OdiIndirectList with no ordering, indirection and cascade YES.
     */
    protected OneToManyMapping addOneToManyOwnedMapping(ClassDescriptor pDescriptor, String pAttributeName,
        Class<?> pReferenceClass, String[][] pTargetForeignKeyFieldNames) {
        OneToManyMapping mapping =
                createOneToManyMapping(pAttributeName, pReferenceClass, true, true, OdiIndirectList.class,
            pTargetForeignKeyFieldNames, null, false);
        pDescriptor.addMapping(mapping);
        return mapping;
    }

    /**
     * Same as the owned variant except that the relationship is not private-owned.
     */
    protected OneToManyMapping addOneToManyNonOwnedMapping(ClassDescriptor pDescriptor, String pAttributeName,
        Class<?> pReferenceClass, String[][] pTargetForeignKeyFieldNames) {
        OneToManyMapping mapping =
                createOneToManyMapping(pAttributeName, pReferenceClass, false, true, OdiIndirectList.class,
            pTargetForeignKeyFieldNames, null, false);
        pDescriptor.addMapping(mapping);
        return mapping;
    }

    /**
     * Owned variant whose loaded list is sorted ascending by each attribute in
     * pAscendingOrderingAttributes, in array order.
     */
    protected OneToManyMapping addOneToManyOwnedSortedMapping(ClassDescriptor pDescriptor, String pAttributeName,
        Class<?> pReferenceClass, String[][] pTargetForeignKeyFieldNames, String[] pAscendingOrderingAttributes) {
        OneToManyMapping mapping =
                createOneToManyMapping(pAttributeName, pReferenceClass, true, true, OdiIndirectList.class,
                    pTargetForeignKeyFieldNames, pAscendingOrderingAttributes, false);
        pDescriptor.addMapping(mapping);
        return mapping;
    }

    /**
     * Non-owned variant with the same ascending ordering by the given attributes.
     */
    protected OneToManyMapping addOneToManyNonOwnedSortedMapping(ClassDescriptor pDescriptor, String pAttributeName,
        Class<?> pReferenceClass, String[][] pTargetForeignKeyFieldNames, String[] pAscendingOrderingAttributes) {
        OneToManyMapping mapping =
                createOneToManyMapping(pAttributeName, pReferenceClass, false, true, OdiIndirectList.class,
                    pTargetForeignKeyFieldNames, pAscendingOrderingAttributes, false);
        pDescriptor.addMapping(mapping);
        return mapping;
    }

    /**
     * @param pForeignKeyFieldNames {{source foreign key field name, target primary key field name}, ...}
     */
    protected OneToOneMapping addOneToOneOwnedMapping(ClassDescriptor pDescriptor, String pAttributeName,
        Class<?> pReferenceClass, String[][] pForeignKeyFieldNames) {
        // Private-owned, with indirection kept, writable, no target foreign keys and no
        // relationship partner.
        OneToOneMapping mapping =
                createOneToOneMapping(pAttributeName, pReferenceClass, true, pForeignKeyFieldNames, false, false,
                    (String[][])null, null);
        pDescriptor.addMapping(mapping);
        return mapping;
    }

    protected OneToOneMapping addOneToOneNonOwnedMapping(ClassDescriptor pDescriptor, String pAttributeName,
        Class<?> pReferenceClass, String[][] pForeignKeyFieldNames) {
        // Same as the owned variant except that the target is not private-owned.
        OneToOneMapping mapping =
                createOneToOneMapping(pAttributeName, pReferenceClass, false, pForeignKeyFieldNames, false, false,
                    (String[][])null, null);
        pDescriptor.addMapping(mapping);
        return mapping;
    }

    /**
     * Entry point of the overload chain: this form passes cacheable true to the nine-argument
     * form, which passes cascade YES to the ten-argument form.
     */
    protected OneToManyMapping createOneToManyMapping(String pAttributeName, Class<?> pReferenceClass,
        boolean pPrivateOwnedRelationship, boolean pUseTransparentCollection, Class<?> pUseCollectionClass,
        String[][] pTargetForeignKeyFieldNames, String[] pAscendingOrderingAttributes, boolean pDontUseIndirection) {
        return createOneToManyMapping(pAttributeName, pReferenceClass, pPrivateOwnedRelationship,
            pUseTransparentCollection, pUseCollectionClass, pTargetForeignKeyFieldNames, pAscendingOrderingAttributes,
            pDontUseIndirection, true);
    }

    protected OneToManyMapping createOneToManyMapping(String pAttributeName, Class<?> pReferenceClass,
        boolean pPrivateOwnedRelationship, boolean pUseTransparentCollection, Class<?> pUseCollectionClass,
        String[][] pTargetForeignKeyFieldNames, String[] pAscendingOrderingAttributes, boolean pDontUseIndirection, boolean isCacheable) {
        // Fixes cascade to YES, so only direct callers of the ten-argument form can request
        // JPACascade.NO.
        return createOneToManyMapping(pAttributeName, pReferenceClass, pPrivateOwnedRelationship,
            pUseTransparentCollection, JPACascade.YES, pUseCollectionClass, pTargetForeignKeyFieldNames,
            pAscendingOrderingAttributes, pDontUseIndirection, isCacheable);
    }

    /**
     * Shared options are set by configureOneToManyMapping; the cascade choice is recorded
     * afterwards as a mapping property.
     */
    protected OneToManyMapping createOneToManyMapping(String pAttributeName, Class<?> pReferenceClass,
        boolean pPrivateOwnedRelationship, boolean pUseTransparentCollection, JPACascade cascade,
        Class<?> pUseCollectionClass, String[][] pTargetForeignKeyFieldNames, String[] pAscendingOrderingAttributes,
        boolean pDontUseIndirection, boolean isCacheable) {
        OneToManyMapping oneToManyMapping = new OneToManyMapping();

        configureOneToManyMapping(oneToManyMapping, pAttributeName, pReferenceClass, pPrivateOwnedRelationship,
            pUseTransparentCollection, pUseCollectionClass, pTargetForeignKeyFieldNames, pAscendingOrderingAttributes,
            pDontUseIndirection, isCacheable);

        if (cascade == JPACascade.NO) {
            oneToManyMapping.setProperty(SessionCustomizerSupport.NO_CASCADE, true);
        }

        return oneToManyMapping;
    }

    /**
     * Builds an UnidirectionalOneToManyMapping with the same shared configuration, always
     * cacheable and with no cascade property.
     */
    protected OneToManyMapping createUnidirectionalOneToManyMapping(String pAttributeName, Class<?> pReferenceClass,
        boolean pPrivateOwnedRelationship, boolean pUseTransparentCollection, Class<?> pUseCollectionClass,
        String[][] pTargetForeignKeyFieldNames, String[] pAscendingOrderingAttributes, boolean pDontUseIndirection, boolean pUseBasicIndirection) {
        OneToManyMapping oneToManyMapping = new UnidirectionalOneToManyMapping();

        configureOneToManyMapping(oneToManyMapping, pAttributeName, pReferenceClass, pPrivateOwnedRelationship,
            pUseTransparentCollection, pUseCollectionClass, pTargetForeignKeyFieldNames, pAscendingOrderingAttributes,
            pDontUseIndirection, true);

        return oneToManyMapping;
    }

    /**
     * Applies each option only when its argument is non-null or true; setIsCacheable is the only
     * option set on every call.
     */
    private void configureOneToManyMapping(OneToManyMapping oneToManyMapping, String pAttributeName,
        Class<?> pReferenceClass, boolean pPrivateOwnedRelationship, boolean pUseTransparentCollection,
        Class<?> pUseCollectionClass, String[][] pTargetForeignKeyFieldNames, String[] pAscendingOrderingAttributes,
        boolean pDontUseIndirection, boolean isCacheable) {
        if (pAttributeName != null)
            oneToManyMapping.setAttributeName(pAttributeName);
        if (pReferenceClass != null)
            oneToManyMapping.setReferenceClass(pReferenceClass);
        if (pPrivateOwnedRelationship)
            oneToManyMapping.privateOwnedRelationship();
        if (pUseTransparentCollection)
            oneToManyMapping.useTransparentCollection();
        if (pUseCollectionClass != null)
            oneToManyMapping.useCollectionClass(pUseCollectionClass);
        if (pTargetForeignKeyFieldNames != null) {
            for (String fieldNames[] : pTargetForeignKeyFieldNames) {
                // Each pair is {target foreign key field, source key field}. For the flex field
                // case that is {SNP_FF_VALUEW.I_INSTANCE, owner key}, meaning the value row's
                // I_INSTANCE holds the owner's id.
                oneToManyMapping.addTargetForeignKeyFieldName(fieldNames[0], fieldNames[1]);
            }
        }
        if (pAscendingOrderingAttributes != null) {
            for (String field : pAscendingOrderingAttributes) {
                oneToManyMapping.addAscendingOrdering(field);
            }
        }
        // Runs after useTransparentCollection, so it replaces the indirection that call set up and
        // the collection is read eagerly.
        if (pDontUseIndirection) {
            oneToManyMapping.dontUseIndirection();
        }
        oneToManyMapping.setIsCacheable(isCacheable);

    }

    /**
     * Embeds pReferenceClass's fields into the owner's row. Each translation pair is passed to
     * addFieldNameTranslation as (element 0, element 1), which renames a column between owner and
     * aggregate.
     */
    protected AggregateObjectMapping createAggregateObjectMapping(String pAttributeName, Class<?> pReferenceClass,
        boolean pIsNullAllowed, String[][] pFieldNameTranslations) {
        AggregateObjectMapping aggregateObjectMapping = new AggregateObjectMapping();
        if (pAttributeName != null)
            aggregateObjectMapping.setAttributeName(pAttributeName);
        if (pReferenceClass != null)
            aggregateObjectMapping.setReferenceClass(pReferenceClass);
        aggregateObjectMapping.setIsNullAllowed(pIsNullAllowed);
        if (pFieldNameTranslations != null) {
            for (String fieldNames[] : pFieldNameTranslations) {
                aggregateObjectMapping.addFieldNameTranslation(fieldNames[0], fieldNames[1]);
            }
        }
        return aggregateObjectMapping;
    }

    protected OneToOneMapping createOneToOneMapping(String pAttributeName, Class<?> pReferenceClass,
        boolean pPrivateOwnedRelationship, String[][] pForeignKeyFieldNames, boolean pDontUseIndirection,
        boolean pReadOnly, String[][] pTargetForeignKeyFieldNames, String pRelationshipPartnerAttributeName) {
        // Same null-skipping pattern as the other helpers; setIsReadOnly is always applied, so a
        // false value explicitly makes the mapping writable.
        OneToOneMapping oneToOneMapping = new OneToOneMapping();
        if (pAttributeName != null)
            oneToOneMapping.setAttributeName(pAttributeName);
        if (pReferenceClass != null)
            oneToOneMapping.setReferenceClass(pReferenceClass);
        if (pPrivateOwnedRelationship)
            oneToOneMapping.privateOwnedRelationship();
        if (pForeignKeyFieldNames != null) {
            for (String fieldNames[] : pForeignKeyFieldNames) {
                // Pairs follow the form {source foreign key field, target primary key field}, so
                // the owner's row holds the key of the referenced row.
                oneToOneMapping.addForeignKeyFieldName(fieldNames[0], fieldNames[1]);
            }
        }
        if (pDontUseIndirection)
            oneToOneMapping.dontUseIndirection();
        oneToOneMapping.setIsReadOnly(pReadOnly);
        if (pTargetForeignKeyFieldNames != null) {
            for (String fieldNames[] : pTargetForeignKeyFieldNames) {
                // Target foreign key pairs point the other way: the referenced row holds the
                // owner's key.
                oneToOneMapping.addTargetForeignKeyFieldName(fieldNames[0], fieldNames[1]);
            }
        }
        if (pRelationshipPartnerAttributeName != null) {
            oneToOneMapping.setRelationshipPartnerAttributeName(pRelationshipPartnerAttributeName);
        }
        return oneToOneMapping;
    }

    /**
     * Defaults to false and not inverted.
     */
    protected DirectToFieldMapping createBooleanMapping(String pAttributeName, String pFieldName) {
        return createBooleanMapping(pAttributeName, pFieldName, false, false);
    }

    /**
     * Caller-chosen default, not inverted.
     */
    protected DirectToFieldMapping createBooleanMapping(String pAttributeName, String pFieldName, boolean pDefaultValue) {
        return createBooleanMapping(pAttributeName, pFieldName, pDefaultValue, false);
    }

    protected DirectToFieldMapping createBooleanMapping(String pAttributeName, String pFieldName,
        boolean pDefaultValue, boolean pInverted) {
        // The mapping is read-write with no null value, and BooleanConverter receives the default
        // and inversion flag.
        return createDirectToFieldMapping(pAttributeName, pFieldName, false, null, new BooleanConverter(pDefaultValue,
            pInverted));
    }

    protected DirectToFieldMapping createIntegerMapping(String pAttributeName, String pFieldName,
        Integer pDefaultObjectValue) {
        // IntegerConverter receives the default object value; no null value is set on the mapping.
        return createDirectToFieldMapping(pAttributeName, pFieldName, false, null, new IntegerConverter(
            pDefaultObjectValue));
    }

    protected DirectToFieldMapping createEnumMapping(String pAttributeName,
        String pFieldName, Object pDefaultObjectValue,
        Object[][] pEnumMappings) {
        // The EnumConverter receives the default and the {constant, stored value} pairs; a null
        // default is passed through as is.
        return createDirectToFieldMapping(pAttributeName, pFieldName, false, null, new EnumConverter(
            pDefaultObjectValue, pEnumMappings));
    }

    protected DirectToFieldMapping createDefaultNullValueMapping(String pAttributeName, String pFieldName,
        Object pDefaultValue) {
        // DefaultNullValueConverter receives pDefaultValue; the mapping's own null value stays
        // unset.
        return createDirectToFieldMapping(pAttributeName, pFieldName, false, null, new DefaultNullValueConverter(
            pDefaultValue));
    }

    /**
     * Create mapping for an IObject field, converted by an OdiEntityClassToIObjectsConverter.
     */
    protected DirectToFieldMapping createOdiEntityClassToIObjectsMapping(String pAttributeName, String pFieldName) {
        // The attribute holds an entity class, converted to and from the stored I_OBJECTS value by
        // OdiEntityClassToIObjectsConverter.
        return createDirectToFieldMapping(pAttributeName, pFieldName, false, null,
            new OdiEntityClassToIObjectsConverter());
    }

    private DirectToFieldMapping createLastUserMapping() {
        // Audit column mappings; addFirstClassMappings adds them together with globalId.
        return createDirectToFieldMapping("lastUser", "LAST_USER");
    }

    private DirectToFieldMapping createFirstUserMapping() {
        return createDirectToFieldMapping("firstUser", "FIRST_USER");
    }

    private DirectToFieldMapping createFirstDateMapping() {
        return createDirectToFieldMapping("firstDate", "FIRST_DATE");
    }

    private DirectToFieldMapping createLastDateMapping() {
        return createDirectToFieldMapping("lastDate", "LAST_DATE");
    }

    private DirectToFieldMapping createGlobalIdMapping() {
        // The only mapping added by addSecondClassMappings.
        return createDirectToFieldMapping("globalId", "GLOBAL_ID");
    }

    // Base functionality
    abstract protected ClassDescriptor createClassDescriptor() throws Exception;

    /**
     * Calls addSecondClassMappings first, so a first-class descriptor gets globalId followed by
     * the four audit mappings: five mappings in all.
     */
    protected void addFirstClassMappings(RelationalDescriptor descriptor) {
        addSecondClassMappings(descriptor);
        descriptor.addMapping(createFirstUserMapping());
        descriptor.addMapping(createLastUserMapping());
        descriptor.addMapping(createFirstDateMapping());
        descriptor.addMapping(createLastDateMapping());

    }

    protected void addSecondClassMappings(RelationalDescriptor descriptor) {
        // Second-class descriptors get only the globalId mapping, with none of the audit user and
        // date fields.
        descriptor.addMapping(createGlobalIdMapping());
    }
}
