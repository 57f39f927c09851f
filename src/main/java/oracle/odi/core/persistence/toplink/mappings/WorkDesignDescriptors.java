/*
 * Builds the full list of EclipseLink ClassDescriptor objects for the work repository by creating
 * one descriptor factory per persisted type and asking each for its descriptor through
 * createClassDescriptor. The single static method getDescriptors always appends 131 descriptors
 * first. It appends 23 more only when OdiInstance.useOGGView() returns true at call time, then
 * everything WorkRuntimeDescriptors.getDescriptors() supplies, in that order. The caller's
 * technology code reaches only the OdiMapAttrDescriptorFactory constructor. Nothing is cached or
 * held in fields, so each call rebuilds the list from new factory instances and returns it wrapped
 * as an unmodifiable collection.
 */
package oracle.odi.core.persistence.toplink.mappings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractComponentKMDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractOdiConditionDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractOdiSubModelDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.DataSetDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.DatastoreOverridenConstraintDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.FilterDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.GenericClauseDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.IColumnDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.IDataStoreDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.IKeyDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.IProcedureUserDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.JoinDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.KeyColumnDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.ModelExtractDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.ModelReplicatDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.ObjTraceDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiCKMDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiCKMLineDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiColumnDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiColumnFileDescriptorDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiComponentKMDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiComponentKMLineDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiConditionDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiCubeDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiCubeUsesDimensionDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiDataStoreCdcDescriptorDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiDataStoreDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiDataStoreFileDescriptorDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiDataStoreFormatTypeDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiDataStoreHadoopStorageDescriptorDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiDesigntimeBreakpointDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiDiagramInfoDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiDimensionDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiDimensionalModelDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiEKMDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiFilterDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiFolderDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiGlobalSubModelDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiHierarchyDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiHierarchyMemberDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiIKMDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiIKMLineDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiInterfaceDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiInterfaceOverridenConstraintDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiJKMDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiJKMLineDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiKMDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiKMTemplateDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiKMTemplateJoinDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiKMTemplateTemplateJoinDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiKeyDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiKeyPartUseDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLKMDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLKMLineDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLevelAttributeDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLevelDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMainPartitionDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapAttrDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapAttrInfoDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapCompDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapCompTypeDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapConnDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapConnPointDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapConnPointRoleDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapDataTypeDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapDeploySpecDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapExecUnitDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapExecUnitGrpDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapExprDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapExprRefDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapInputConnPointDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapOutputConnPointDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapPhyExprDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapPhyNodeDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapPropDefDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapPropDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapRefDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapRefPathPointDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMapRootContainerDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMappingDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMarkerGroupDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMarkerTypeDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMeasureDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiModelDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiModelFolderDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiNaturalKeyMemberDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiPackageDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiParentRefDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiPartitionDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiProcedureDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiProjectDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiRKMDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiRKMLineDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiRefMemberDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiReferenceDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiReusableMappingDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSKMDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSKMOdiSKMCommandDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSequenceDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSkipLevelDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSubModelDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSubPartitionDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiUserFunctionDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiUserFunctionImplDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiUserFunctionTechnologyDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiUserProcedureDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiUserProcedureLineDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiVariableDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiXKMDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiXKMLineDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OverridenOptionDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.ProcedureOptionDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.ProcedureOptionGroupDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.ReferenceColumnDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.SourceDataStoreDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.SourceSetDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.StepDataStoreDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.StepDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.StepInterfaceDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.StepMappingDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.StepModelDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.StepOdiCommandDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.StepOsCommandDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.StepProcedureDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.StepSubModelDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.StepVariableDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.TargetColumnDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.TargetMappingDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.WorkOverridenFlexFieldValueDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.WorkTextCrossRefDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.WorkTextDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggDeploymentHistoryDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggDeploymentProfileDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggExceptionMappingJoinDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggExpressionParameterDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggFolderDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggMappingDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggMappingDetailColumnListDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggMappingDetailDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggMappingUsedInReplicationPathDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggParameterDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggPhysicalElementDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggPhysicalLinkDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggProjectDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggReplicationPathDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggReplicationPathSettingsDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggRuleSpecificationDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggSchemaMappingDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggSchemaNameDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggSchemaRenamePairDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggSolutionDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggSolutionElementDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggTableMappingDescriptorFactory;
import oracle.ogg.core.persistence.toplink.mappings.descriptors.OggTableNameDescriptorFactory;

import org.eclipse.persistence.descriptors.ClassDescriptor;

/**
 * This class provides all the TopLink descriptors that will be used by
 * the work repository.
 * 
 */
public class WorkDesignDescriptors {

    /**
     * Creates a collection containing all the work repository descriptors.
     * 
     * @param technologyCode The target technology code.
     * @return Collection The collection of descriptors for the work schemas.
     */
    public static Collection<ClassDescriptor> getDescriptors(String technologyCode)
        throws Exception {
        // Collects the descriptors in insertion order. The list is local, so concurrent calls each
        // build their own list and share no mutable state through this method. Duplicates are not
        // filtered, so adding the same factory twice would put two descriptors for that type into
        // the result.
        ArrayList<ClassDescriptor> workDesignDescriptors = new ArrayList<ClassDescriptor>();

        // Every entry follows one pattern: a new factory is constructed, used once for
        // createClassDescriptor, and then dropped, so no factory outlives this call. If any
        // factory throws, the exception leaves through the throws Exception clause and the partly
        // filled list is discarded. Callers therefore never receive a short list. This is entry 1.
        workDesignDescriptors.add(new AbstractComponentKMDescriptorFactory().createClassDescriptor());
        // Entry 2. Like entry 1 it takes no constructor argument, so it produces the same kind of
        // descriptor whatever technology code was passed in.
        workDesignDescriptors.add(new AbstractOdiConditionDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new AbstractOdiSubModelDescriptorFactory().createClassDescriptor());
        // Entry 4. The list is roughly alphabetical by factory name, but nothing in this method
        // sorts it. The order the caller iterates in is exactly the order of these calls.
        workDesignDescriptors.add(new DataSetDescriptorFactory().createClassDescriptor());
        // After this call the list holds 5 entries. The blank gap that follows only separates
        // groups of calls and has no effect on order.
        workDesignDescriptors.add(new DatastoreOverridenConstraintDescriptorFactory().createClassDescriptor());
        
        // Entries 6 to 27 run without a gap in the same form. Moving one of these calls changes
        // only where its descriptor sits in the returned order, not whether it is present.
        workDesignDescriptors.add(new FilterDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new GenericClauseDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new IColumnDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new IDataStoreDescriptorFactory().createClassDescriptor());
        // Entry 10. Its neighbours on either side are also argument-free factories added
        // unconditionally.
        workDesignDescriptors.add(new IKeyDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new IProcedureUserDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new JoinDescriptorFactory().createClassDescriptor());
        // Entry 13. It is added whether or not any key descriptor precedes it; this method does no
        // dependency checks between descriptors.
        workDesignDescriptors.add(new KeyColumnDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new ModelExtractDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new ModelReplicatDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new ObjTraceDescriptorFactory().createClassDescriptor());
        // Entry 17. Here, and for the IKM, JKM, LKM, RKM, XKM and component KM factories further
        // down, each KM factory is followed directly by its line factory, so the pair sits at
        // adjacent positions.
        workDesignDescriptors.add(new OdiCKMDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiCKMLineDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiColumnDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiColumnFileDescriptorDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiConditionDescriptorFactory().createClassDescriptor());
        // Entry 22. The cube descriptor and the cube-uses-dimension descriptor after it are
        // separated from the other dimensional descriptors, which come much later as one block.
        workDesignDescriptors.add(new OdiCubeDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiCubeUsesDimensionDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiDataStoreCdcDescriptorDescriptorFactory().createClassDescriptor());
        // Entry 25. It sits between the CDC and file descriptor factories of the same data store
        // family; all three are added unconditionally.
        workDesignDescriptors.add(new OdiDataStoreDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiDataStoreFileDescriptorDescriptorFactory().createClassDescriptor());
        // The list holds 27 entries here. The Hadoop storage descriptor added next under its own
        // heading becomes entry 28. It is added unconditionally like its neighbours, with no check
        // on the technology code.
        workDesignDescriptors.add(new OdiDataStoreFormatTypeDescriptorFactory().createClassDescriptor());

        // Hadoop
        workDesignDescriptors.add(new OdiDataStoreHadoopStorageDescriptorDescriptorFactory().createClassDescriptor());

        // Entry 29. From here to the next blank gap, seven argument-free factories take the list
        // to 35 entries.
        workDesignDescriptors.add(new OdiDesigntimeBreakpointDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiDiagramInfoDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiFilterDescriptorFactory().createClassDescriptor());
        // Entry 32. Like every call in this method, it relies only on the factory's no-argument
        // constructor.
        workDesignDescriptors.add(new OdiFolderDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiGlobalSubModelDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiIKMDescriptorFactory().createClassDescriptor());
        // After this call the list holds 35 entries.
        workDesignDescriptors.add(new OdiIKMLineDescriptorFactory().createClassDescriptor());
        
        // Starts the longest unbroken run: 60 calls ending with the reference descriptor, taking
        // the list from 36 to 95 entries.
        workDesignDescriptors.add(new OdiInterfaceDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiInterfaceOverridenConstraintDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiJKMDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiJKMLineDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiKeyDescriptorFactory().createClassDescriptor());
        // Entry 41. It comes after the key descriptor and before the KM template descriptors, so
        // this stretch is not strictly alphabetical.
        workDesignDescriptors.add(new OdiKMDescriptorFactory().createClassDescriptor());
        // Entries 42 to 44 are the KM template factory and its two join factories, kept adjacent
        // in that order.
        workDesignDescriptors.add(new OdiKMTemplateDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiKMTemplateJoinDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiKMTemplateTemplateJoinDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiKeyPartUseDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiLKMDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiLKMLineDescriptorFactory().createClassDescriptor());
        // Entry 48. The component KM factories that follow are placed here, not next to the
        // abstract component KM factory at entry 1, and the result keeps that position.
        workDesignDescriptors.add(new OdiMainPartitionDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiComponentKMDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiComponentKMLineDescriptorFactory().createClassDescriptor());
        // Entry 51. Unlike the other KM factories in this method, this one is not followed by a
        // line factory.
        workDesignDescriptors.add(new OdiEKMDescriptorFactory().createClassDescriptor());
        // Entry 52 opens a block of mapping-related factories that runs unbroken to the map
        // reference path point factory at entry 75. Apart from the attribute factory, none of them
        // take an argument.
        workDesignDescriptors.add(new OdiMapCompTypeDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiMapDataTypeDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiMapRootContainerDescriptorFactory().createClassDescriptor());
        // Entry 55. The root container descriptor comes just before it, and the component and
        // reference descriptors follow, so this block is grouped by topic rather than sorted by
        // name.
        workDesignDescriptors.add(new OdiMappingDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiMapCompDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiMapRefDescriptorFactory().createClassDescriptor());
        // Entry 58. It sits inside the mapping block after the map reference factory, not in
        // alphabetical position among the remaining factories.
        workDesignDescriptors.add(new OdiReusableMappingDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiMapDeploySpecDescriptorFactory().createClassDescriptor());
        // Entries 60 to 62 are the execution unit, execution unit group and physical node
        // factories, added consecutively.
        workDesignDescriptors.add(new OdiMapExecUnitDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiMapExecUnitGrpDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiMapPhyNodeDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiMapPhyExprDescriptorFactory().createClassDescriptor());
        // Entries 64 to 66 are the base, input and output connection point factories, added in
        // that order just before the attribute factory.
        workDesignDescriptors.add(new OdiMapConnPointDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiMapInputConnPointDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiMapOutputConnPointDescriptorFactory().createClassDescriptor());
        // The only factory here that receives technologyCode. The value is passed through
        // unchanged, with no null or empty check in this method, so the factory alone decides what
        // a null or blank code does. This descriptor is entry 67.
        workDesignDescriptors.add(new OdiMapAttrDescriptorFactory(technologyCode).createClassDescriptor());
        workDesignDescriptors.add(new OdiMapConnDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiMapConnPointRoleDescriptorFactory().createClassDescriptor());
        // Entry 70. The expression and expression reference factories are adjacent, and neither is
        // given the technology code that the attribute factory above receives.
        workDesignDescriptors.add(new OdiMapExprDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiMapExprRefDescriptorFactory().createClassDescriptor());
        // Entries 72 and 73 are the property and property definition factories, in that order.
        workDesignDescriptors.add(new OdiMapPropDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiMapPropDefDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiMapAttrInfoDescriptorFactory().createClassDescriptor());
        // Entry 75, the last of the mapping block that began with the component type factory.
        workDesignDescriptors.add(new OdiMapRefPathPointDescriptorFactory().createClassDescriptor());
        // Entry 76 opens a contiguous block of dimensional descriptors that ends with the skip
        // level descriptor at entry 86. None of them see the technology code.
        workDesignDescriptors.add(new OdiMeasureDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiDimensionDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiDimensionalModelDescriptorFactory().createClassDescriptor());
        // Entries 79 and 80 are the level and level attribute factories, kept adjacent.
        workDesignDescriptors.add(new OdiLevelDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiLevelAttributeDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiHierarchyDescriptorFactory().createClassDescriptor());
        // Entry 82. The hierarchy member, natural key member, parent reference, reference member
        // and skip level factories follow directly in that order.
        workDesignDescriptors.add(new OdiHierarchyMemberDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiNaturalKeyMemberDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiParentRefDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiRefMemberDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiSkipLevelDescriptorFactory().createClassDescriptor());
        // Entries 87 and 88 are the marker group and marker type factories, added unconditionally
        // after the dimensional block.
        workDesignDescriptors.add(new OdiMarkerGroupDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiMarkerTypeDescriptorFactory().createClassDescriptor());
        // Entry 89. The model and model folder factories are adjacent, followed by the package
        // factory at 91.
        workDesignDescriptors.add(new OdiModelDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiModelFolderDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiPackageDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiPartitionDescriptorFactory().createClassDescriptor());
        // Entry 93. The project descriptor follows as 94.
        workDesignDescriptors.add(new OdiProcedureDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiProjectDescriptorFactory().createClassDescriptor());
        // Entry 95. The run that began with the interface descriptor ends here.
        workDesignDescriptors.add(new OdiReferenceDescriptorFactory().createClassDescriptor());
        
        // Entries 96 to 120 follow without a gap, ending with the step model descriptor.
        workDesignDescriptors.add(new OdiRKMDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiRKMLineDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiSequenceDescriptorFactory().createClassDescriptor());
        // Entry 99. The SKM factory is followed by its command factory at 100 rather than by a
        // line factory.
        workDesignDescriptors.add(new OdiSKMDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiSKMOdiSKMCommandDescriptorFactory().createClassDescriptor());
        // Entries 101 and 102 are the sub-model and sub-partition factories. The global sub-model
        // factory was added much earlier as entry 33.
        workDesignDescriptors.add(new OdiSubModelDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiSubPartitionDescriptorFactory().createClassDescriptor());
        // Entries 103 to 105 add the user function, then its technology factory, then its
        // implementation factory. The implementation comes after the technology entry even though
        // that breaks name order.
        workDesignDescriptors.add(new OdiUserFunctionDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiUserFunctionTechnologyDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiUserFunctionImplDescriptorFactory().createClassDescriptor());
        // Entries 106 and 107 are the user procedure factory and its line factory, added as a
        // pair.
        workDesignDescriptors.add(new OdiUserProcedureDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiUserProcedureLineDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiVariableDescriptorFactory().createClassDescriptor());
        // Entry 109. The XKM factory is followed by its line factory at 110, matching the other KM
        // pairs.
        workDesignDescriptors.add(new OdiXKMDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new OdiXKMLineDescriptorFactory().createClassDescriptor());
        // Entries 111 and 112 are the overridden option and procedure option factories. The
        // procedure option group factory is not next to them but is added last among the
        // unconditional entries.
        workDesignDescriptors.add(new OverridenOptionDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new ProcedureOptionDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new ReferenceColumnDescriptorFactory().createClassDescriptor());
        // Entries 114 and 115 are the source data store and source set factories, both
        // argument-free.
        workDesignDescriptors.add(new SourceDataStoreDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new SourceSetDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new StepDataStoreDescriptorFactory().createClassDescriptor());
        // Entry 117. Step descriptors are split by a blank gap: the base step and the interface,
        // mapping and model steps come before it, and the command, procedure, sub-model and
        // variable steps come after. All of them are still in one unconditional sequence.
        workDesignDescriptors.add(new StepDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new StepInterfaceDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new StepMappingDescriptorFactory().createClassDescriptor());
        // Entry 120, the end of the run that started with the RKM factory.
        workDesignDescriptors.add(new StepModelDescriptorFactory().createClassDescriptor());
        
        // Entry 121. From here ten calls take the list to 130 entries.
        workDesignDescriptors.add(new StepOdiCommandDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new StepOsCommandDescriptorFactory().createClassDescriptor());
        // Entry 123. The procedure, sub-model and variable step factories occupy 123 to 125.
        workDesignDescriptors.add(new StepProcedureDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new StepSubModelDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new StepVariableDescriptorFactory().createClassDescriptor());
        // Entries 126 and 127 are the target column and target mapping factories.
        workDesignDescriptors.add(new TargetColumnDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new TargetMappingDescriptorFactory().createClassDescriptor());
        // Entry 128. The work text cross reference and work text factories follow as 129 and 130.
        workDesignDescriptors.add(new WorkOverridenFlexFieldValueDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new WorkTextCrossRefDescriptorFactory().createClassDescriptor());
        workDesignDescriptors.add(new WorkTextDescriptorFactory().createClassDescriptor());

        // Added as entry 131, the last of the unconditional design descriptors. Every list built
        // here therefore has at least 131 design entries before any OGG or runtime ones.
        workDesignDescriptors.add(new ProcedureOptionGroupDescriptorFactory().createClassDescriptor());

        // The OGG block is included only if the static OdiInstance.useOGGView() flag is true when
        // this method runs. The flag is read once per call, so calls made before and after a
        // change to it return lists of different lengths. For example, with the flag false the
        // list holds 131 entries before the runtime descriptors are appended; with it true it
        // holds 154.
        if (OdiInstance.useOGGView()) {
            // The 23 OGG descriptors are appended in a fixed order as entries 132 to 154. Because
            // they come after all unconditional design descriptors, including or omitting them
            // never shifts the position of an earlier entry.
            workDesignDescriptors.add(new OggProjectDescriptorFactory().createClassDescriptor());
            workDesignDescriptors.add(new OggSolutionDescriptorFactory().createClassDescriptor());
            workDesignDescriptors.add(new OggFolderDescriptorFactory().createClassDescriptor());
            workDesignDescriptors.add(new OggSolutionElementDescriptorFactory().createClassDescriptor());
            // Entry 136. Replication path settings and the mapping-used-in-replication-path
            // factory are added later, not next to this one.
            workDesignDescriptors.add(new OggReplicationPathDescriptorFactory().createClassDescriptor());
            workDesignDescriptors.add(new OggMappingDetailColumnListDescriptorFactory().createClassDescriptor());
            workDesignDescriptors.add(new OggExpressionParameterDescriptorFactory().createClassDescriptor());
            // Entry 139. The mapping detail factory comes after its column list and expression
            // parameter factories here.
            workDesignDescriptors.add(new OggMappingDetailDescriptorFactory().createClassDescriptor());
            workDesignDescriptors.add(new OggRuleSpecificationDescriptorFactory().createClassDescriptor());
            workDesignDescriptors.add(new OggSchemaMappingDescriptorFactory().createClassDescriptor());
            workDesignDescriptors.add(new OggSchemaNameDescriptorFactory().createClassDescriptor());
            workDesignDescriptors.add(new OggTableNameDescriptorFactory().createClassDescriptor());
            // Entry 144. The deployment history factory is added later, as entry 150, not next to
            // this profile factory.
            workDesignDescriptors.add(new OggDeploymentProfileDescriptorFactory().createClassDescriptor());
            workDesignDescriptors.add(new OggPhysicalElementDescriptorFactory().createClassDescriptor());
            workDesignDescriptors.add(new OggPhysicalLinkDescriptorFactory().createClassDescriptor());
            // Entry 147. The parameter factory sits between the physical link and schema rename
            // pair factories.
            workDesignDescriptors.add(new OggParameterDescriptorFactory().createClassDescriptor());
            workDesignDescriptors.add(new OggSchemaRenamePairDescriptorFactory().createClassDescriptor());
            workDesignDescriptors.add(new OggReplicationPathSettingsDescriptorFactory().createClassDescriptor());
            workDesignDescriptors.add(new OggDeploymentHistoryDescriptorFactory().createClassDescriptor());
            // Entry 151. The table mapping, mapping-used-in-replication-path and exception mapping
            // join factories complete the block.
            workDesignDescriptors.add(new OggMappingDescriptorFactory().createClassDescriptor());
            workDesignDescriptors.add(new OggTableMappingDescriptorFactory().createClassDescriptor());
            workDesignDescriptors.add(new OggMappingUsedInReplicationPathDescriptorFactory().createClassDescriptor());
            // Entry 154, the last entry that depends on the OGG flag.
            workDesignDescriptors.add(new OggExceptionMappingJoinDescriptorFactory().createClassDescriptor());
        }

        // Runtime descriptors come after both the design and OGG entries, so their positions start
        // at 132 without the OGG block and at 155 with it. That call receives no technology code.
        // addAll copies the returned elements into this list, so later structural changes to that
        // collection do not reach the result. A null return would throw NullPointerException here,
        // and any exception from it propagates like a factory failure.
        workDesignDescriptors.addAll(WorkRuntimeDescriptors.getDescriptors());

        // Returns a read-only view: add, remove or clear on the result throws
        // UnsupportedOperationException. The backing list is not referenced again after return, so
        // the set of entries stays fixed. The ClassDescriptor objects inside are still the
        // instances the factories returned and can be modified through their own methods.
        return Collections.unmodifiableCollection(workDesignDescriptors);
    }
}
