/*
 * Translates between repository entity classes, numeric I_OBJECTS codes, lower-level DwgObject row
 * classes and their table names, using three static lookup tables shared by every caller. The
 * static initializer fills two tables once, when the class is first loaded: the code-to-entity
 * BidiMap and the row-class-to-entity BidiMap. The table-name map is built later from the second
 * one, on the first table-name lookup. Lookups that start from a code, a row class or a table name
 * match exactly and throw when nothing is found. The two lookups that start from an entity class
 * climb its superclass chain, so a subclass resolves to its nearest mapped ancestor.
 */
package oracle.odi.domain.support;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.OggDeploymentHistory;
import com.torrorix.dwg.dbobj.OggDeploymentProfile;
import com.torrorix.dwg.dbobj.OggFolder;
import com.torrorix.dwg.dbobj.OggMapping;
import com.torrorix.dwg.dbobj.OggParameter;
import com.torrorix.dwg.dbobj.OggPhysicalElement;
import com.torrorix.dwg.dbobj.OggPhysicalLink;
import com.torrorix.dwg.dbobj.OggProject;
import com.torrorix.dwg.dbobj.OggRepPathSettings;
import com.torrorix.dwg.dbobj.OggReplicationPath;
import com.torrorix.dwg.dbobj.OggSchemaRenamePair;
import com.torrorix.dwg.dbobj.OggSolution;
import com.torrorix.dwg.dbobj.OggSolutionElement;
import com.torrorix.dwg.dbobj.OggTableMapping;
import com.torrorix.dwg.dbobj.SnpAction;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpAllocAgent;
import com.torrorix.dwg.dbobj.SnpCol;
import com.torrorix.dwg.dbobj.SnpCond;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpCube;
import com.torrorix.dwg.dbobj.SnpDatasource;
import com.torrorix.dwg.dbobj.SnpDiagram;
import com.torrorix.dwg.dbobj.SnpDimension;
import com.torrorix.dwg.dbobj.SnpDimensionMod;
import com.torrorix.dwg.dbobj.SnpDt;
import com.torrorix.dwg.dbobj.SnpEntPrincipal;
import com.torrorix.dwg.dbobj.SnpEss;
import com.torrorix.dwg.dbobj.SnpFlexField;
import com.torrorix.dwg.dbobj.SnpFolder;
import com.torrorix.dwg.dbobj.SnpGrpState;
import com.torrorix.dwg.dbobj.SnpIndexType;
import com.torrorix.dwg.dbobj.SnpJoin;
import com.torrorix.dwg.dbobj.SnpJoinCol;
import com.torrorix.dwg.dbobj.SnpKey;
import com.torrorix.dwg.dbobj.SnpKeyCol;
import com.torrorix.dwg.dbobj.SnpKmTemplate;
import com.torrorix.dwg.dbobj.SnpLagent;
import com.torrorix.dwg.dbobj.SnpLang;
import com.torrorix.dwg.dbobj.SnpLangElt;
import com.torrorix.dwg.dbobj.SnpLineTrt;
import com.torrorix.dwg.dbobj.SnpLoadPlan;
import com.torrorix.dwg.dbobj.SnpLocRep;
import com.torrorix.dwg.dbobj.SnpLpInst;
import com.torrorix.dwg.dbobj.SnpLpiRun;
import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.dwg.dbobj.SnpMapCompType;
import com.torrorix.dwg.dbobj.SnpMapProp;
import com.torrorix.dwg.dbobj.SnpMapPropDef;
import com.torrorix.dwg.dbobj.SnpMapping;
import com.torrorix.dwg.dbobj.SnpModFolder;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpObject;
import com.torrorix.dwg.dbobj.SnpPackage;
import com.torrorix.dwg.dbobj.SnpPartition;
import com.torrorix.dwg.dbobj.SnpPlanAgent;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpPopCol;
import com.torrorix.dwg.dbobj.SnpProfile;
import com.torrorix.dwg.dbobj.SnpProject;
import com.torrorix.dwg.dbobj.SnpPschema;
import com.torrorix.dwg.dbobj.SnpPschemaCont;
import com.torrorix.dwg.dbobj.SnpRemRep;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpScenFolder;
import com.torrorix.dwg.dbobj.SnpScenReport;
import com.torrorix.dwg.dbobj.SnpSeqScen;
import com.torrorix.dwg.dbobj.SnpSequence;
import com.torrorix.dwg.dbobj.SnpSessFolder;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpSourceTab;
import com.torrorix.dwg.dbobj.SnpState2;
import com.torrorix.dwg.dbobj.SnpStep;
import com.torrorix.dwg.dbobj.SnpStepLog;
import com.torrorix.dwg.dbobj.SnpStepReport;
import com.torrorix.dwg.dbobj.SnpSubLang;
import com.torrorix.dwg.dbobj.SnpSubModel;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.dbobj.SnpTableFormatType;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.dwg.dbobj.SnpTxtCrossR;
import com.torrorix.dwg.dbobj.SnpUeUsed;
import com.torrorix.dwg.dbobj.SnpUfunc;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.dwg.dbobj.SnpUserExit;
import com.torrorix.dwg.dbobj.SnpVar;
import com.torrorix.dwg.dbobj.SnpVarSb;
import com.torrorix.dwg.dbobj.SnpVarScen;
import com.torrorix.tools.core.SnpsTools;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.diagram.OdiDiagramInfo;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiDimensionalModel;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.marker.OdiMarkerGroup;
import oracle.odi.domain.marker.OdiMarkerType;
import oracle.odi.domain.model.AbstractOdiCondition;
import oracle.odi.domain.model.AbstractOdiSubModel;
import oracle.odi.domain.model.KeyColumn;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiDataStoreFormatType;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.model.OdiPartition;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.ReferenceColumn;
import oracle.odi.domain.procusage.OverridenOption;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.OdiProcedureLine;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioFolder;
import oracle.odi.domain.runtime.scenario.OdiScenarioReport;
import oracle.odi.domain.runtime.scenario.OdiScenarioSequence;
import oracle.odi.domain.runtime.scenario.OdiScenarioVariable;
import oracle.odi.domain.runtime.scenario.OdiStepReport;
import oracle.odi.domain.runtime.scheduling.OdiSchedule;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionFolder;
import oracle.odi.domain.runtime.session.OdiSessionStepLog;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintVariable;
import oracle.odi.domain.security.OdiEnterprisePrincipal;
import oracle.odi.domain.security.OdiPrincipal;
import oracle.odi.domain.security.OdiProfile;
import oracle.odi.domain.security.OdiUser;
import oracle.odi.domain.texts.WorkTextCrossRef;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiAction;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualAgentMapping;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;
import oracle.odi.domain.topology.OdiFlexField;
import oracle.odi.domain.topology.OdiIndexType;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiMasterRepositoryInfo;
import oracle.odi.domain.topology.OdiObject;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalAgentDataSource;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.OdiWorkRepositoryInfo;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.domain.topology.language.OdiLanguageElement;
import oracle.odi.domain.topology.language.OdiSubLanguage;
import oracle.ogg.domain.OggReplicationPathSettings;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

/**
 * Class providing bidirectionnal mapping Between IOdiEntities classes and a
 * couple of (I_OBJECTS, SNP_CLASS).
 * 
 */
public class OdiEntityClassToIObjects
{

    /** The mapping between IOdiEntities classes and I_OBJECT */
    protected static BidiMap sMap = new DualHashBidiMap();

    /** The mapping between IOdiEntities Classes and SnpsDomain Classes */
    protected static BidiMap cMap = new DualHashBidiMap();

    /** The mapping between SnpsDomain table names and SnpsDomain Classes */
    protected static Map<String, Class<? extends DwgObject>> tMap = null;

    /**
     * Runs once during class initialization, so both maps are complete before any static method
     * can read them. Because both are BidiMaps, each value must be unique within its map: putting
     * a value already held under another key drops that older key, and the forward lookup for it
     * then fails. The two maps are not mirrors of each other: several row classes, such as
     * SnpScenReport or SnpProfile, have a class entry in cMap but no code entry here.
     */
    static
    {
        // Initializing the map with values
        sMap.put(SnpCol.getSnpObjectIObject().getLongValue(), OdiColumn.class);
        // Keys are the Long codes read from each row class's getSnpObjectIObject descriptor, not
        // literals. Abstract entity classes such as this one are registered so that their concrete
        // subclasses resolve to them through the superclass walk in getIObjects.
        sMap.put(SnpConnect.getSnpObjectIObject().getLongValue(), AbstractOdiDataServer.class);
        sMap.put(SnpContext.getSnpObjectIObject().getLongValue(), OdiContext.class);
        sMap.put(SnpDt.getSnpObjectIObject().getLongValue(), OdiDataType.class);
        sMap.put(SnpFolder.getSnpObjectIObject().getLongValue(), OdiFolder.class);
        sMap.put(SnpJoin.getSnpObjectIObject().getLongValue(), OdiReference.class);
        sMap.put(SnpKey.getSnpObjectIObject().getLongValue(), OdiKey.class);
        sMap
                .put(
                        SnpLschema.getSnpObjectIObject().getLongValue(),
                        OdiLogicalSchema.class);
        sMap.put(SnpModel.getSnpObjectIObject().getLongValue(), OdiModel.class);
        sMap.put(
                SnpModFolder.getSnpObjectIObject().getLongValue(),
                OdiModelFolder.class);
        sMap.put(
                SnpPackage.getSnpObjectIObject().getLongValue(),
                OdiPackage.class);
        sMap.put(SnpPop.getSnpObjectIObject().getLongValue(), OdiInterface.class);
        sMap.put(
                SnpProject.getSnpObjectIObject().getLongValue(),
                OdiProject.class);
        sMap.put(
                SnpPschema.getSnpObjectIObject().getLongValue(),
                OdiPhysicalSchema.class);
        sMap.put(
                SnpPschemaCont.getSnpObjectIObject().getLongValue(),
                OdiContextualSchemaMapping.class);
        sMap.put(
                SnpSequence.getSnpObjectIObject().getLongValue(),
                OdiSequence.class);
        sMap.put(
                SnpSubModel.getSnpObjectIObject().getLongValue(),
                AbstractOdiSubModel.class);
        // Example used below: the SnpTable code maps to OdiDataStore, so getOdiEntityClass with
        // that code returns OdiDataStore.class, and getIObjects of OdiDataStore.class returns the
        // same code.
        sMap.put(SnpTable.getSnpObjectIObject().getLongValue(), OdiDataStore.class);
        sMap.put(
                SnpTableFormatType.getSnpObjectIObject().getLongValue(),
                OdiDataStoreFormatType.class);
        sMap.put(
                SnpTechno.getSnpObjectIObject().getLongValue(),
                OdiTechnology.class);
        // getIObjects also returns this procedure code for OdiSKM, which has no entry of its own.
        // The two classes therefore share one code, and a forward lookup of that code always
        // yields OdiProcedure.
        sMap.put(SnpTrt.getSnpObjectIObject().getLongValue(), OdiProcedure.class);
        sMap
                .put(SnpUfunc.getSnpObjectIObject().getLongValue(), OdiUserFunction.class);
        sMap.put(SnpVar.getSnpObjectIObject().getLongValue(), OdiVariable.class);
        sMap
                .put(
                        SnpKmTemplate.getSnpObjectIObject().getLongValue(),
                        OdiKMTemplate.class);
        sMap.put(SnpUser.getSnpObjectIObject().getLongValue(), OdiUser.class);
        sMap.put(SnpScen.getSnpObjectIObject().getLongValue(), OdiScenario.class);
        sMap
                .put(
                        SnpScenFolder.getSnpObjectIObject().getLongValue(),
                        OdiScenarioFolder.class);
        sMap.put(
                SnpLoadPlan.getSnpObjectIObject().getLongValue(),
                OdiLoadPlan.class);
        sMap.put(
                SnpSession.getSnpObjectIObject().getLongValue(),
                OdiSession.class);
        sMap.put(
                SnpAllocAgent.getSnpObjectIObject().getLongValue(),
                OdiContextualAgentMapping.class);
        sMap.put(SnpEss.getSnpObjectIObject().getLongValue(), OdiEnterpriseScheduler.class);
        sMap.put(SnpLagent.getSnpObjectIObject().getLongValue(), OdiLogicalAgent.class);
        sMap.put(SnpAgent.getSnpObjectIObject().getLongValue(), OdiPhysicalAgent.class);
        sMap.put(SnpMapping.getSnpObjectIObject().getLongValue(), MapRootContainer.class);
        sMap.put(SnpDiagram.getSnpObjectIObject().getLongValue(), OdiDiagramInfo.class);
        sMap.put(SnpGrpState.getSnpObjectIObject().getLongValue(), OdiMarkerGroup.class);
        sMap.put(
                SnpState2.getSnpObjectIObject().getLongValue(),
                OdiMarkerType.class);
        sMap.put(SnpIndexType.getSnpObjectIObject().getLongValue(), OdiIndexType.class);
        sMap.put(SnpLpiRun.getSnpObjectIObject().getLongValue(), OdiLoadPlanInstanceRun.class);
        sMap.put(SnpStepLog.getSnpObjectIObject().getLongValue(), OdiSessionStepLog.class);
        sMap.put(SnpSessTaskLog.getSnpObjectIObject().getLongValue(), OdiSessionTaskLog.class);
        sMap.put(SnpLang.getSnpObjectIObject().getLongValue(), OdiLanguage.class);
        sMap.put(SnpSubLang.getSnpObjectIObject().getLongValue(), OdiSubLanguage.class);
        sMap.put(SnpLangElt.getSnpObjectIObject().getLongValue(), OdiLanguageElement.class);
        sMap.put(SnpLocRep.getSnpObjectIObject().getLongValue(), OdiMasterRepositoryInfo.class);
        sMap.put(SnpRemRep.getSnpObjectIObject().getLongValue(), OdiWorkRepositoryInfo.class);
        sMap.put(SnpPlanAgent.getSnpObjectIObject().getLongValue(), OdiSchedule.class);
        sMap.put(SnpJoinCol.getSnpObjectIObject().getLongValue(), ReferenceColumn.class);
        sMap.put(SnpKeyCol.getSnpObjectIObject().getLongValue(), KeyColumn.class);
        sMap.put(SnpLineTrt.getSnpObjectIObject().getLongValue(), OdiProcedureLine.class);
        sMap.put(SnpPopCol.getSnpObjectIObject().getLongValue(), TargetColumn.class);
        sMap.put(SnpSourceTab.getSnpObjectIObject().getLongValue(), SourceDataStore.class);
        sMap.put(SnpStep.getSnpObjectIObject().getLongValue(), Step.class);
        sMap.put(SnpTxtCrossR.getSnpObjectIObject().getLongValue(), WorkTextCrossRef.class);
        sMap.put(SnpUserExit.getSnpObjectIObject().getLongValue(), ProcedureOption.class);
        // Registered as an abstract condition class, so any condition subclass without its own
        // entry takes the SnpCond code through the superclass walk.
        sMap.put(SnpCond.getSnpObjectIObject().getLongValue(), AbstractOdiCondition.class);
        sMap.put(SnpLpInst.getSnpObjectIObject().getLongValue(), OdiLoadPlanInstance.class);
        sMap.put(SnpDimensionMod.getSnpObjectIObject().getLongValue(), OdiDimensionalModel.class);
        sMap.put(SnpDimension.getSnpObjectIObject().getLongValue(), OdiDimension.class);
        sMap.put(SnpCube.getSnpObjectIObject().getLongValue(), OdiCube.class);

        // Initialize the map with values
        cMap.put(SnpCol.class, OdiColumn.class);
        // cMap keys are the row classes themselves, not codes. getEntityClassFromSnpClass reads it
        // forward by exact class, getSnpClassFromEntityClass reads it backward while climbing the
        // entity hierarchy, and getSnpClassFromTableName indexes its keys by table name.
        cMap.put(SnpConnect.class, AbstractOdiDataServer.class);
        cMap.put(SnpContext.class, OdiContext.class);
        cMap.put(SnpDt.class, OdiDataType.class);
        cMap.put(SnpFolder.class, OdiFolder.class);
        cMap.put(SnpJoin.class, OdiReference.class);
        cMap.put(SnpKey.class, OdiKey.class);
        cMap.put(SnpLschema.class, OdiLogicalSchema.class);
        cMap.put(SnpLang.class, OdiLanguage.class);
        cMap.put(SnpSubLang.class, OdiSubLanguage.class);
        cMap.put(SnpLangElt.class, OdiLanguageElement.class);
        cMap.put(SnpModel.class, OdiModel.class);
        cMap.put(SnpModFolder.class, OdiModelFolder.class);
        cMap.put(SnpPackage.class, OdiPackage.class);
        cMap.put(SnpPop.class, OdiInterface.class);
        cMap.put(SnpProject.class, OdiProject.class);
        cMap.put(SnpPschema.class, OdiPhysicalSchema.class);
        cMap.put(SnpPschemaCont.class, OdiContextualSchemaMapping.class);
        cMap.put(SnpSequence.class, OdiSequence.class);
        cMap.put(SnpSubModel.class, AbstractOdiSubModel.class);
        cMap.put(SnpTable.class, OdiDataStore.class);
        cMap.put(SnpTableFormatType.class, OdiDataStoreFormatType.class);
        cMap.put(SnpTechno.class, OdiTechnology.class);
        cMap.put(SnpTrt.class, OdiProcedure.class);
        cMap.put(SnpUfunc.class, OdiUserFunction.class);
        cMap.put(SnpVar.class, OdiVariable.class);
        // The user row class maps to OdiPrincipal here, while the SnpUser code maps to OdiUser in
        // sMap. The same row therefore yields different entity classes depending on whether it is
        // looked up by class or by code.
        cMap.put(SnpUser.class, OdiPrincipal.class);
        cMap.put(SnpEntPrincipal.class, OdiEnterprisePrincipal.class);
        cMap.put(SnpIndexType.class, OdiIndexType.class);
        cMap.put(SnpScen.class, OdiScenario.class);
        cMap.put(SnpScenFolder.class, OdiScenarioFolder.class);
        cMap.put(SnpScenReport.class, OdiScenarioReport.class);
        cMap.put(SnpVarScen.class, OdiScenarioVariable.class);
        cMap.put(SnpSeqScen.class, OdiScenarioSequence.class);
        cMap.put(SnpLoadPlan.class, OdiLoadPlan.class);
        cMap.put(SnpSession.class, OdiSession.class);
        cMap.put(SnpAllocAgent.class, OdiContextualAgentMapping.class);
        cMap.put(SnpEss.class, OdiEnterpriseScheduler.class);
        cMap.put(SnpLagent.class, OdiLogicalAgent.class);
        cMap.put(SnpAgent.class, OdiPhysicalAgent.class);
        cMap.put(SnpMapping.class, MapRootContainer.class);
        cMap.put(SnpMapCompType.class, MapComponentType.class);
        cMap.put(SnpMapPropDef.class, PropertyDefinition.class);
        cMap.put(SnpPartition.class, OdiPartition.class);
        cMap.put(SnpFlexField.class, OdiFlexField.class);
        cMap.put(SnpGrpState.class, OdiMarkerGroup.class);
        cMap.put(SnpDiagram.class, OdiDiagramInfo.class);
        cMap.put(SnpState2.class, OdiMarkerType.class);

        cMap.put(SnpLpiRun.class, OdiLoadPlanInstanceRun.class);
        cMap.put(SnpStepLog.class, OdiSessionStepLog.class);
        cMap.put(SnpSessTaskLog.class, OdiSessionTaskLog.class);
        // Session blueprint variables, step reports and session folders exist only in cMap. They
        // can be converted between row and entity class but have no I_OBJECTS code in sMap.
        cMap.put(SnpVarSb.class,
                OdiSessionBlueprintVariable.class);

        cMap.put(SnpPlanAgent.class, OdiSchedule.class);
        cMap.put(SnpStep.class, Step.class);
        cMap.put(SnpStepReport.class, OdiStepReport.class);
        cMap.put(SnpSessFolder.class, OdiSessionFolder.class);

        cMap.put(SnpDimensionMod.class, OdiDimensionalModel.class);
        cMap.put(SnpDimension.class, OdiDimension.class);
        cMap.put(SnpCube.class, OdiCube.class);

        cMap.put(SnpLocRep.class, OdiMasterRepositoryInfo.class);
        cMap.put(SnpRemRep.class, OdiWorkRepositoryInfo.class);

        cMap.put(SnpProfile.class, OdiProfile.class);
        cMap.put(SnpDatasource.class, OdiPhysicalAgentDataSource.class);
        cMap.put(SnpMapProp.class, Property.class);
        cMap.put(SnpUeUsed.class, OverridenOption.class);
        // The option row maps to ProcedureOption in both maps, so this pair round-trips by class
        // and by code.
        cMap.put(SnpUserExit.class, ProcedureOption.class);

        cMap.put(SnpJoinCol.class, ReferenceColumn.class);
        cMap.put(SnpKeyCol.class, KeyColumn.class);
        cMap.put(SnpLineTrt.class, OdiProcedureLine.class);
        cMap.put(SnpPopCol.class, TargetColumn.class);
        cMap.put(SnpSourceTab.class, SourceDataStore.class);
        cMap.put(SnpTxtCrossR.class, WorkTextCrossRef.class);

        cMap.put(SnpCond.class, AbstractOdiCondition.class);
        cMap.put(SnpLpInst.class, OdiLoadPlanInstance.class);
        
        // The KM template pair is added last among the unconditional entries. Order within the
        // initializer does not matter as long as every value stays unique.
        cMap.put(SnpKmTemplate.class, OdiKMTemplate.class);

        // Evaluated only once, during class initialization. The replication-path row classes are
        // registered only if the OGG view is enabled at that moment, and tMap later inherits
        // whatever cMap held. Without these entries, looking up these row classes throws
        // DomainRuntimeException, and looking up their table names throws
        // IllegalArgumentException.
        if (OdiInstance.useOGGView())
        {
            // The entity side uses fully qualified names because the imported row classes already
            // occupy the same simple names. These pairs go into cMap alone, so they gain no
            // I_OBJECTS code in sMap.
            cMap.put(OggProject.class, oracle.ogg.domain.OggProject.class);
            cMap.put(OggSolution.class, oracle.ogg.domain.OggSolution.class);
            cMap.put(OggFolder.class, oracle.ogg.domain.OggFolder.class);
            cMap.put(OggSolutionElement.class,
                    oracle.ogg.domain.OggSolutionElement.class);
            cMap.put(OggReplicationPath.class,
                    oracle.ogg.domain.OggReplicationPath.class);
            cMap.put(OggDeploymentHistory.class,
                    oracle.ogg.domain.OggDeploymentHistory.class);
            cMap.put(OggDeploymentProfile.class,
                    oracle.ogg.domain.OggDeploymentProfile.class);
            cMap.put(OggPhysicalElement.class,
                    oracle.ogg.domain.OggPhysicalElement.class);
            cMap.put(OggPhysicalLink.class,
                    oracle.ogg.domain.OggPhysicalLink.class);
            cMap.put(OggParameter.class, oracle.ogg.domain.OggParameter.class);
            cMap.put(OggRepPathSettings.class,
                    OggReplicationPathSettings.class);
            cMap.put(OggSchemaRenamePair.class,
                    oracle.ogg.domain.OggSchemaRenamePair.class);
            cMap.put(OggMapping.class, oracle.ogg.domain.OggMapping.class);
            cMap.put(OggTableMapping.class,
                    oracle.ogg.domain.OggTableMapping.class);
        }
    }

    /**
     * Returns the IOdiEntity class matching the I_OBJECTS value. If no class
     * matches it, a <code>DomainRuntimeException</code> is thrown.
     * 
     * @param iObject
     *            the I_OBJECTS value
     * @return IOdiEntity class
     */
    public static Class<? extends IRepositoryEntity> getOdiEntityClass(Long iObject)
    {
        // Matches the exact key only, since codes have no hierarchy. A null or unregistered code
        // fails containsKey and reaches the exception, which carries the code as its message
        // argument.
        if (sMap.containsKey(iObject))
            return (Class<? extends IRepositoryEntity>) sMap.get(iObject);
        else
            throw new DomainRuntimeException(
                    Messages.ERR_SUPPORT_NO_MATCHES,
                    "IOdiEntity Class",
                    iObject);
    }

    /**
     * Returns the I_OBJECTS value matching the IOdiEntity class. Inheritance
     * is taken in account. If there is no match up to
     * AbstractRepositoryEntity, 0 is returned. This is a reverse look-up on
     * initial map content.
     * 
     * @param odiEntityClass
     *            the IOdiEntity Class
     * @return the I_OBJECTS value
     */
    public static Long getIObjects(Class<? extends IRepositoryEntity> odiEntityClass)
    {

        // Order matters. The exact reverse lookup runs first, then three classes that have no sMap
        // value but borrow a code from a row class, and only then the superclass walk.
        if (sMap.containsValue(odiEntityClass))
        {
            return (Long) sMap.getKey(odiEntityClass);
        }
        else if (odiEntityClass.equals(OdiSKM.class))
        {
            // OdiSKM borrows the procedure code, so passing this result to getOdiEntityClass gives
            // OdiProcedure, not OdiSKM. For this class the mapping does not round-trip.
            return SnpTrt.getSnpObjectIObject().getLongValue();        	
        }
        else if (odiEntityClass.equals(OdiAction.class))
        {
            // OdiAction and OdiObject take their codes from SnpAction and SnpObject, which appear
            // in neither map. getOdiEntityClass therefore throws for these codes instead of
            // turning them back into classes.
            return SnpAction.getSnpObjectIObject().getLongValue();        	
        }
        else if (odiEntityClass.equals(OdiObject.class))
        {
            return SnpObject.getSnpObjectIObject().getLongValue();        	
        }        
        // Tries to find a match with the parent class
        Class<? extends IRepositoryEntity> parentClass = (Class<? extends IRepositoryEntity>) odiEntityClass
                .getSuperclass();
        // Climbs one superclass per recursive call and stops once the parent is
        // AbstractRepositoryEntity. Example: an unregistered subclass of OdiDataStore fails the
        // checks, its parent OdiDataStore is found, and the SnpTable code comes back. The equality
        // tests above are repeated at every level, so an unregistered subclass of OdiSKM also gets
        // the procedure code.
        if (!parentClass.equals(AbstractRepositoryEntity.class))
            return getIObjects(parentClass);

        // Reached when the walk hits AbstractRepositoryEntity without a match. Callers get 0
        // instead of an exception, unlike the other lookups here, which throw.
        return new Long(0);
    }

    /**
     * Maps a row class to its entity class by exact key only. Unlike the reverse direction, no
     * superclass of pSnpClass is tried, so a subclass of a registered row class still throws
     * DomainRuntimeException. Example: SnpUser.class gives OdiPrincipal.class, not OdiUser.class,
     * because the answer comes from cMap rather than sMap.
     */
    public static Class<? extends IRepositoryEntity> getEntityClassFromSnpClass(
            Class<? extends DwgObject> pSnpClass)
    {
        if (cMap.containsKey(pSnpClass))
            return (Class<? extends IRepositoryEntity>) cMap.get(pSnpClass);
        else
            throw new DomainRuntimeException(
                    Messages.ERR_SUPPORT_NO_ENTITY_MATCHES_SNP_CLASS,
                    pSnpClass);

    }

    /**
     * Returns the SnpsDomain class matching the IOdiEntity class. Inheritance
     * is taken in account. If no class in the hierarchy matches, a
     * <code>DomainRuntimeException</code> is thrown.
     * 
     * @param pEntityClass
     *            the IOdiEntity Class
     * @return the SnpsDomain class
     */
    public static Class<? extends DwgObject> getSnpClassFromEntityClass(
            Class<? extends IRepositoryEntity> pEntityClass)
    {
        // Tested before the hierarchy walk, so the result for OdiSKM does not depend on what its
        // superclasses map to in cMap.
        if (pEntityClass.equals(OdiSKM.class))
        {
            // OdiSKM has no own class in the snps domain, it is stored as a procedure
            return SnpTrt.class;        	
        } 
        Class<? extends IRepositoryEntity> pCurrentEntityClass = pEntityClass;

        // Climbs from the given class toward Object until some class in the chain is a cMap value.
        // The first match is the nearest mapped ancestor, so a more specific registration wins
        // over a broader one. Example: an unregistered subclass of OdiDataStore fails the first
        // test, its parent OdiDataStore passes, and SnpTable.class is returned.
        while (!cMap.containsValue(pCurrentEntityClass))
        {

            pCurrentEntityClass = (Class<? extends IRepositoryEntity>) pCurrentEntityClass.getSuperclass();

            // getSuperclass gives null once Object has been passed, or at once for an interface,
            // so null means nothing in the chain is mapped. The exception names the class
            // originally asked for, not the last one tried.
            if (pCurrentEntityClass == null)
                throw new DomainRuntimeException(
                        Messages.ERR_SUPPORT_NO_SNP_CLASS_MATCHES_ENTITY,
                        pEntityClass);
        }

        // getKey reads the inverse side, which the BidiMap keeps unique, so exactly one row class
        // answers for the matched entity class.
        return (Class<? extends DwgObject>) cMap.getKey(pCurrentEntityClass);
    }

    /**
     * Builds a table-name index on the first call, then answers by exact, case-sensitive string
     * match. The method is synchronized on the class, so the one-time build and every later read
     * are serialized, and no caller reads tMap while another thread is still filling it.
     */
    public static synchronized Class<? extends DwgObject> getSnpClassFromTableName(
            String tableName)
    {
        if (tMap == null)
        {
            tMap = new HashMap<String, Class<? extends DwgObject>>();
            // Iterates cMap's keys, so the index covers only the row classes registered in the
            // static initializer, with the OGG ones only when they were added there.
            Iterator it = cMap.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry me = (Map.Entry) it.next();
                Class<? extends DwgObject> dwgClass = (Class<? extends DwgObject>) me
                        .getKey();
                String dwgTableName = null;
                try
                {
                    // The method is looked up by name with an empty parameter list through
                    // SnpsTools.getMethodFromHierarchy. It is then invoked with a null receiver
                    // and no arguments, which Method.invoke accepts only for a static method.
                    Method getStaticTableName = SnpsTools.getMethodFromHierarchy(
                            dwgClass,
                            "getStaticTableName",
                            new Class<?>[0]);
                    dwgTableName = (String) getStaticTableName.invoke(null);
                }
                catch (Exception e)
                {
                    // Any reflective failure, such as a row class without that method or an
                    // exception thrown inside it, ends the call with an unchecked RuntimeException
                    // that wraps the cause.
                    throw new RuntimeException(e);
                }
                // If two row classes report the same table name, the one iterated later replaces
                // the earlier, and the map does not define that iteration order.
                tMap.put(dwgTableName, dwgClass);
            }
        }

        // Names must match the reported table name exactly, case included. Anything else ends in
        // IllegalArgumentException, not the DomainRuntimeException thrown by the other lookups.
        if (tMap.containsKey(tableName))
        {
            return tMap.get(tableName);
        }
        else
        {
            throw new IllegalArgumentException(
                    "No classname for tablename " + tableName);
        }
    }
}
