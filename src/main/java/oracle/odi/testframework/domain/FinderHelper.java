/*
 * Hands out typed finder objects for ODI persistent entity classes, all drawn from one entity
 * manager that the instance holds. Each getter asks that manager for the finder registered for one
 * domain class and casts the result to the matching finder interface. The manager is set once by
 * whichever constructor runs and is never reassigned, so every finder from one helper comes from
 * the same manager. Nothing is cached: every getter call goes back to the manager for a fresh
 * lookup.
 */
package oracle.odi.testframework.domain;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.diagram.OdiDiagramInfo;
import oracle.odi.domain.diagram.finder.IOdiDiagramInfoFinder;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiCondition;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiMainPartition;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.OdiSubModel;
import oracle.odi.domain.model.OdiSubPartition;
import oracle.odi.domain.model.finder.IOdiColumnFinder;
import oracle.odi.domain.model.finder.IOdiConditionFinder;
import oracle.odi.domain.model.finder.IOdiDataStoreFinder;
import oracle.odi.domain.model.finder.IOdiKeyFinder;
import oracle.odi.domain.model.finder.IOdiMainPartitionFinder;
import oracle.odi.domain.model.finder.IOdiModelFinder;
import oracle.odi.domain.model.finder.IOdiModelFolderFinder;
import oracle.odi.domain.model.finder.IOdiReferenceFinder;
import oracle.odi.domain.model.finder.IOdiSubModelFinder;
import oracle.odi.domain.model.finder.IOdiSubPartitionFinder;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.finder.IOdiCKMFinder;
import oracle.odi.domain.project.finder.IOdiFolderFinder;
import oracle.odi.domain.project.finder.IOdiIKMFinder;
import oracle.odi.domain.project.finder.IOdiInterfaceFinder;
import oracle.odi.domain.project.finder.IOdiJKMFinder;
import oracle.odi.domain.project.finder.IOdiLKMFinder;
import oracle.odi.domain.project.finder.IOdiPackageFinder;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.domain.project.finder.IOdiRKMFinder;
import oracle.odi.domain.project.finder.IOdiSKMFinder;
import oracle.odi.domain.project.finder.IOdiSequenceFinder;
import oracle.odi.domain.project.finder.IOdiUserFunctionFinder;
import oracle.odi.domain.project.finder.IOdiUserProcedureFinder;
import oracle.odi.domain.project.finder.IOdiVariableFinder;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioFolder;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFinder;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFolderFinder;
import oracle.odi.domain.runtime.sequence.OdiStandardSequenceValue;
import oracle.odi.domain.runtime.sequence.finder.IOdiStandardSequenceValueFinder;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionFolder;
import oracle.odi.domain.runtime.session.finder.IOdiSessionFinder;
import oracle.odi.domain.runtime.session.finder.IOdiSessionFolderFinder;
import oracle.odi.domain.runtime.variable.OdiVariableValue;
import oracle.odi.domain.runtime.variable.finder.IOdiVariableValueFinder;
import oracle.odi.domain.security.OdiUser;
import oracle.odi.domain.security.finder.IOdiUserFinder;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualAgentMapping;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;
import oracle.odi.domain.topology.OdiFlexField;
import oracle.odi.domain.topology.OdiIndexType;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiMasterRepositoryInfo;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalAgentDataSource;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiRepositoryServer;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.OdiWorkRepositoryInfo;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiContextualAgentMappingFinder;
import oracle.odi.domain.topology.finder.IOdiContextualSchemaMappingFinder;
import oracle.odi.domain.topology.finder.IOdiDataServerFinder;
import oracle.odi.domain.topology.finder.IOdiDataTypeFinder;
import oracle.odi.domain.topology.finder.IOdiEnterpriseSchedulerFinder;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.topology.finder.IOdiIndexTypeFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalAgentFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalSchemaFinder;
import oracle.odi.domain.topology.finder.IOdiMasterRepositoryInfoFinder;
import oracle.odi.domain.topology.finder.IOdiPhysicalAgentDataSourceFinder;
import oracle.odi.domain.topology.finder.IOdiPhysicalAgentFinder;
import oracle.odi.domain.topology.finder.IOdiPhysicalSchemaFinder;
import oracle.odi.domain.topology.finder.IOdiRepositoryServerFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.topology.finder.IOdiWorkRepositoryInfoFinder;

/**
 * The FinderHelper is an helper class that provides access to default finders for all ODI persistence
 * classes.
 * 
 */
public class FinderHelper {
    /****************************** Private Attributes *************************/

    private IOdiEntityManager   mEntityManager;

    /****************************** Public Methods *****************************/

    public FinderHelper(final IOdiEntityManager pEntityManager) {
        // The manager is stored exactly as given, with no null check; a null manager only fails
        // later, when any getter dereferences the field and throws NullPointerException.
        mEntityManager = pEntityManager;
    }

    /**
     * Lets callers build the helper from an OdiInstance instead of supplying a manager themselves.
     */
    public FinderHelper(final OdiInstance pOdiInstance) {
        // The transactional entity manager is read once, here, and kept for every later lookup;
        // the instance itself must not be null because it is dereferenced immediately.
        mEntityManager = pOdiInstance.getTransactionalEntityManager();
    }

    /**
     * Every getter below follows the same pattern: the class literal chooses which finder the
     * manager returns, and the cast narrows the generic result. Pairing a class literal with the
     * wrong finder interface would compile but fail at run time with ClassCastException.
     */
    public IOdiLogicalSchemaFinder getLogicalSchemaFinder() {
        return (IOdiLogicalSchemaFinder) mEntityManager.getFinder(OdiLogicalSchema.class);
    }

    public IOdiPhysicalSchemaFinder getPhysicalSchemaFinder() {
        return (IOdiPhysicalSchemaFinder) mEntityManager.getFinder(OdiPhysicalSchema.class);
    }

    /**
     * Each knowledge module getter (CKM, JKM, RKM, IKM, LKM, SKM) passes its own domain class, so
     * none of them shares a finder with another.
     */
    public IOdiCKMFinder getCKMFinder() {
        return (IOdiCKMFinder) mEntityManager.getFinder(OdiCKM.class);
    }

    public IOdiLogicalAgentFinder getLogicalAgentFinder() {
        return (IOdiLogicalAgentFinder) mEntityManager.getFinder(OdiLogicalAgent.class);
    }

    public IOdiRepositoryServerFinder getRepositoryServerFinder() {
        return (IOdiRepositoryServerFinder) mEntityManager.getFinder(OdiRepositoryServer.class);
    }

    /**
     * TopologyDomainHelper.computeEntitiesToRemove gets this same finder type straight from its
     * entity manager and calls findByLogicalSchema with a logical schema name and a context code.
     * It does this only when both the schema and the context were found.
     */
    public IOdiContextualSchemaMappingFinder getContextualSchemaMappingFinder() {
        return (IOdiContextualSchemaMappingFinder) mEntityManager.getFinder(OdiContextualSchemaMapping.class);
    }

    /**
     * TopologyDomainHelper uses this finder type's findByName to locate a data server when it
     * gathers a simple topology's entities for removal.
     */
    public IOdiDataServerFinder getDataServerFinder() {
        return (IOdiDataServerFinder) mEntityManager.getFinder(OdiDataServer.class);
    }

    public IOdiInterfaceFinder getInterfaceFinder() {
        return (IOdiInterfaceFinder) mEntityManager.getFinder(OdiInterface.class);
    }

    public IOdiScenarioFinder getScenarioFinder() {
        return (IOdiScenarioFinder) mEntityManager.getFinder(OdiScenario.class);
    }

    public IOdiProjectFinder getProjectFinder() {
        return (IOdiProjectFinder) mEntityManager.getFinder(OdiProject.class);
    }

    public IOdiConditionFinder getConditionFinder() {
        return (IOdiConditionFinder) mEntityManager.getFinder(OdiCondition.class);
    }

    /**
     * The master and work repository info finders come from two separate class literals,
     * OdiMasterRepositoryInfo here and OdiWorkRepositoryInfo further down.
     */
    public IOdiMasterRepositoryInfoFinder getMasterRepositoryInfoFinder() {
        return (IOdiMasterRepositoryInfoFinder) mEntityManager.getFinder(OdiMasterRepositoryInfo.class);
    }

    public IOdiJKMFinder getJKMFinder() {
        return (IOdiJKMFinder) mEntityManager.getFinder(OdiJKM.class);
    }

    public IOdiDataTypeFinder getDataTypeFinder() {
        return (IOdiDataTypeFinder) mEntityManager.getFinder(OdiDataType.class);
    }

    public IOdiPhysicalAgentDataSourceFinder getPhysicalAgentDataSourceFinder() {
        return (IOdiPhysicalAgentDataSourceFinder) mEntityManager.getFinder(OdiPhysicalAgentDataSource.class);
    }

    /**
     * Asks for OdiFolder only. Model folders, scenario folders and session folders each have their
     * own getter and class literal, so results from these finders never mix.
     */
    public IOdiFolderFinder getFolderFinder() {
        return (IOdiFolderFinder) mEntityManager.getFinder(OdiFolder.class);
    }

    public IOdiUserFinder getUserFinder() {
        return (IOdiUserFinder) mEntityManager.getFinder(OdiUser.class);
    }

    public IOdiRKMFinder getRKMFinder() {
        return (IOdiRKMFinder) mEntityManager.getFinder(OdiRKM.class);
    }

    public IOdiDiagramInfoFinder getDiagramInfoFinder() {
        return (IOdiDiagramInfoFinder) mEntityManager.getFinder(OdiDiagramInfo.class);
    }

    /**
     * Model folder lookups are separate from the project folder finder above because they use a
     * different class literal.
     */
    public IOdiModelFolderFinder getModelFolderFinder() {
        return (IOdiModelFolderFinder) mEntityManager.getFinder(OdiModelFolder.class);
    }

    public IOdiColumnFinder getColumnFinder() {
        return (IOdiColumnFinder) mEntityManager.getFinder(OdiColumn.class);
    }

    public IOdiWorkRepositoryInfoFinder getWorkRepositoryInfoFinder() {
        return (IOdiWorkRepositoryInfoFinder) mEntityManager.getFinder(OdiWorkRepositoryInfo.class);
    }

    public IOdiSubPartitionFinder getSubPartitionFinder() {
        return (IOdiSubPartitionFinder) mEntityManager.getFinder(OdiSubPartition.class);
    }

    public IOdiEnterpriseSchedulerFinder getEnterpriseSchedulerFinder() {
        return (IOdiEnterpriseSchedulerFinder) mEntityManager.getFinder(OdiEnterpriseScheduler.class);
    }

    public IOdiPackageFinder getPackageFinder() {
        return (IOdiPackageFinder) mEntityManager.getFinder(OdiPackage.class);
    }

    /**
     * Runtime sequence values are looked up through OdiStandardSequenceValue, which is distinct
     * from the sequence definitions returned by getSequenceFinder.
     */
    public IOdiStandardSequenceValueFinder getStandardSequenceValueFinder() {
        return (IOdiStandardSequenceValueFinder) mEntityManager.getFinder(OdiStandardSequenceValue.class);
    }

    public IOdiIndexTypeFinder getIndexTypeFinder() {
        return (IOdiIndexTypeFinder) mEntityManager.getFinder(OdiIndexType.class);
    }

    /**
     * TopologyDomainHelper.findOracleTechnology and findTechnologyByName call findByCode on this
     * finder type; the first always passes the code "ORACLE", and the second passes whatever code
     * the caller gives.
     */
    public IOdiTechnologyFinder getTechnologyFinder() {
        return (IOdiTechnologyFinder) mEntityManager.getFinder(OdiTechnology.class);
    }

    public IOdiMainPartitionFinder getMainPartitionFinder() {
        return (IOdiMainPartitionFinder) mEntityManager.getFinder(OdiMainPartition.class);
    }

    /**
     * Returns the finder for sequence definitions, not for their runtime values, which come from
     * getStandardSequenceValueFinder.
     */
    public IOdiSequenceFinder getSequenceFinder() {
        return (IOdiSequenceFinder) mEntityManager.getFinder(OdiSequence.class);
    }

    public IOdiKeyFinder getKeyFinder() {
        return (IOdiKeyFinder) mEntityManager.getFinder(OdiKey.class);
    }

    public IOdiScenarioFolderFinder getScenarioFolderFinder() {
        return (IOdiScenarioFolderFinder) mEntityManager.getFinder(OdiScenarioFolder.class);
    }

    /**
     * Returns the finder for project variable definitions; their runtime values come from
     * getVariableValueFinder below.
     */
    public IOdiVariableFinder getVariableFinder() {
        return (IOdiVariableFinder) mEntityManager.getFinder(OdiVariable.class);
    }

    public IOdiIKMFinder getIKMFinder() {
        return (IOdiIKMFinder) mEntityManager.getFinder(OdiIKM.class);
    }

    /**
     * Keyed on the runtime OdiVariableValue class, so it finds variable values rather than the
     * variable definitions served by getVariableFinder.
     */
    public IOdiVariableValueFinder getVariableValueFinder() {
        return (IOdiVariableValueFinder) mEntityManager.getFinder(OdiVariableValue.class);
    }

    /**
     * Models, data stores, sub-models, columns, keys, conditions and references each get their own
     * finder, one getter per model-domain class.
     */
    public IOdiModelFinder getModelFinder() {
        return (IOdiModelFinder) mEntityManager.getFinder(OdiModel.class);
    }

    public IOdiDataStoreFinder getDataStoreFinder() {
        return (IOdiDataStoreFinder) mEntityManager.getFinder(OdiDataStore.class);
    }

    public IOdiUserFunctionFinder getUserFunctionFinder() {
        return (IOdiUserFunctionFinder) mEntityManager.getFinder(OdiUserFunction.class);
    }

    /**
     * The session folder finder and the session finder below are kept apart by their class
     * literals, OdiSessionFolder and OdiSession.
     */
    public IOdiSessionFolderFinder getSessionFolderFinder() {
        return (IOdiSessionFolderFinder) mEntityManager.getFinder(OdiSessionFolder.class);
    }

    public IOdiSessionFinder getSessionFinder() {
        return (IOdiSessionFinder) mEntityManager.getFinder(OdiSession.class);
    }

    public IOdiFlexFieldFinder getFlexFieldFinder() {
        return (IOdiFlexFieldFinder) mEntityManager.getFinder(OdiFlexField.class);
    }

    public IOdiUserProcedureFinder getUserProcedureFinder() {
        return (IOdiUserProcedureFinder) mEntityManager.getFinder(OdiUserProcedure.class);
    }

    public IOdiSubModelFinder getSubModelFinder() {
        return (IOdiSubModelFinder) mEntityManager.getFinder(OdiSubModel.class);
    }

    public IOdiLKMFinder getLKMFinder() {
        return (IOdiLKMFinder) mEntityManager.getFinder(OdiLKM.class);
    }

    public IOdiContextualAgentMappingFinder getContextualAgentMappingFinder() {
        return (IOdiContextualAgentMappingFinder) mEntityManager.getFinder(OdiContextualAgentMapping.class);
    }

    public IOdiReferenceFinder getReferenceFinder() {
        return (IOdiReferenceFinder) mEntityManager.getFinder(OdiReference.class);
    }

    /**
     * TopologyDomainHelper looks contexts up with findByCode. For a simple topology that code is
     * CodeHelper.buildCode(base, 1), which is the converted, upper-cased base with the index 1
     * appended.
     */
    public IOdiContextFinder getContextFinder() {
        return (IOdiContextFinder) mEntityManager.getFinder(OdiContext.class);
    }

    public IOdiPhysicalAgentFinder getPhysicalAgentFinder() {
        return (IOdiPhysicalAgentFinder) mEntityManager.getFinder(OdiPhysicalAgent.class);
    }

    /**
     * The helper offers no close or release method, so the entity manager's lifetime stays with
     * whoever supplied it or the OdiInstance.
     */
    public IOdiSKMFinder getSKMFinder() {
        return (IOdiSKMFinder) mEntityManager.getFinder(OdiSKM.class);
    }

}
