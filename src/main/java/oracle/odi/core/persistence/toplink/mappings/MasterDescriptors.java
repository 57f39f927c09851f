/*
 * Builds the complete set of persistence class descriptors for the master repository. It creates
 * one descriptor factory per mapped type and collects what each factory's createClassDescriptor
 * returns. The only method builds a new list and new factories on every call and keeps no cache,
 * so callers get freshly built descriptors each time. A failure in any factory ends the call with
 * that exception, and no partial collection is returned. The result is a read-only view. A new
 * master type whose factory is not added here is absent from the returned collection.
 */
package oracle.odi.core.persistence.toplink.mappings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractOdiDataServerDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractOdiWsBasePhysicalSchemaDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.IFlexFieldUserDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.MasterOverridenFlexFieldValueDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.MasterTextDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiBICSPhysicalSchemaDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiContextDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiContextualAgentMappingDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiContextualSchemaMappingDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiDataServerDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiDataServerPropertyDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiDataTypeDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiEnterprisePrincipalDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiEnterpriseSchedulerDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiFlexFieldDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiHBaseDataServerDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiHadoopDataServerDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiHiveDataServerDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiIndexTypeDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiKafkaDataServerDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLanguageDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLanguageElementDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLanguageElementImplDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLanguageImplDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadBalancingAgentDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLogicalAgentDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLogicalExtRtEngineDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLogicalSchemaDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiMasterRepositoryInfoDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiOpenToolDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiPhysicalAgentDataSourceDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiPhysicalAgentDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiPhysicalExtRtEngineDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiPhysicalSchemaDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiPigDataServerDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiPrincipalDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiProfileDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiRepositoryServerDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiRestOperationDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiRestParameterDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiRestPhysicalSchemaDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiRoleDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiRoleEnterprisePrincipalDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSparkPythonDataServerDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSubLanguageDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiTechnologyDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiUserDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiUserProfileDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiWebServicePolicyDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiWorkRepositoryInfoDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.OdiWsPhysicalSchemaDescriptorFactory;
import oracle.odi.core.persistence.toplink.mappings.descriptors.TypeConversionDescriptorFactory;

import org.eclipse.persistence.descriptors.ClassDescriptor;

/**
 * Helper to get all descriptors of the master repository.
 */
public class MasterDescriptors {
  /**
   * Returns 52 descriptors: 5 in the first block, 46 in the middle block and 1 at the end, in
   * exactly the order they are added. Each factory is built with its no-argument constructor, used
   * once for a single createClassDescriptor call, and then dropped. Nothing here checks for
   * duplicates or null results, so whatever a factory returns goes into the collection as is.
   * Exception is declared because the factory calls may throw checked exceptions, which pass
   * straight to the caller.
   */
  public static Collection<ClassDescriptor> getDescriptors() throws Exception {
    // An ArrayList keeps insertion order, and the read-only view returned at the end iterates in
    // that same order.
    final ArrayList<ClassDescriptor> descriptors = new ArrayList<ClassDescriptor>();

    // The first block holds factories whose names do not start with the Odi prefix, including the
    // abstract data server, abstract web-service physical schema and flex-field-user types. These
    // types get their own descriptors alongside the concrete ones.
    descriptors.add(new AbstractOdiDataServerDescriptorFactory().createClassDescriptor());
    descriptors.add(new AbstractOdiWsBasePhysicalSchemaDescriptorFactory().createClassDescriptor());
    descriptors.add(new IFlexFieldUserDescriptorFactory().createClassDescriptor());
    // This factory and the text factory below carry the Master prefix, which tells them apart from
    // factories with similar names used elsewhere.
    descriptors.add(new MasterOverridenFlexFieldValueDescriptorFactory().createClassDescriptor());
    descriptors.add(new MasterTextDescriptorFactory().createClassDescriptor());

    // The middle block is in case-insensitive alphabetical order of factory name, which is why
    // Hadoop comes before HBase. Keeping new entries in that order makes missing or doubled
    // factories easier to spot.
    descriptors.add(new OdiBICSPhysicalSchemaDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiContextDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiContextualAgentMappingDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiContextualSchemaMappingDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiDataServerDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiDataServerPropertyDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiDataTypeDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiEnterprisePrincipalDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiEnterpriseSchedulerDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiFlexFieldDescriptorFactory().createClassDescriptor());
    // The Hadoop, HBase, Hive, Kafka, Pig and Spark Python data server factories each add a
    // separate descriptor, in addition to the generic data server descriptor added earlier in this
    // block.
    descriptors.add(new OdiHadoopDataServerDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiHBaseDataServerDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiHiveDataServerDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiIndexTypeDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiKafkaDataServerDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiLanguageDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiLanguageElementDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiLanguageElementImplDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiLanguageImplDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiLoadBalancingAgentDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiLogicalAgentDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiLogicalExtRtEngineDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiLogicalSchemaDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiMasterRepositoryInfoDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiOpenToolDescriptorFactory().createClassDescriptor());
    // The physical agent data source gets a descriptor of its own, separate from the physical
    // agent descriptor on the next line.
    descriptors.add(new OdiPhysicalAgentDataSourceDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiPhysicalAgentDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiPhysicalExtRtEngineDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiPhysicalSchemaDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiPigDataServerDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiPrincipalDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiProfileDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiRepositoryServerDescriptorFactory().createClassDescriptor());
    // The REST operation, REST parameter and REST physical schema factories are listed one after
    // another because their names sort together.
    descriptors.add(new OdiRestOperationDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiRestParameterDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiRestPhysicalSchemaDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiRoleDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiRoleEnterprisePrincipalDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiSparkPythonDataServerDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiSubLanguageDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiTechnologyDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiUserDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiUserProfileDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiWebServicePolicyDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiWorkRepositoryInfoDescriptorFactory().createClassDescriptor());
    descriptors.add(new OdiWsPhysicalSchemaDescriptorFactory().createClassDescriptor());

    // The type conversion descriptor stands apart from both blocks and is always the last element
    // of the result.
    descriptors.add(new TypeConversionDescriptorFactory().createClassDescriptor());

    // The wrapper throws UnsupportedOperationException on add or remove. No other code holds the
    // backing list, so the set of descriptors cannot change after this returns. The descriptor
    // objects themselves are not wrapped and can still be changed.
    return Collections.unmodifiableCollection(descriptors);
  }

}
