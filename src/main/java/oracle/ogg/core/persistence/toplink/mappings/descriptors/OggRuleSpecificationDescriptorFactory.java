/*
 * Builds the EclipseLink descriptor for OggRuleSpecification as a subclass of OggMappingDetail. It
 * is stored in the same OGG_MAPPING_DETAIL table and keyed by the same column. Only the sourceOnly
 * flag is mapped here; under EclipseLink inheritance, the parent descriptor's mappings are
 * inherited when the descriptors are initialised.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.domain.OggMappingDetail;
import oracle.ogg.domain.OggRuleSpecification;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor for {@link oracle.ogg.domain.OggRuleSpecification}.
 */
public class OggRuleSpecificationDescriptorFactory extends AbstractClassDescriptorFactory {
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OggRuleSpecification.class);
        descriptor.addTableName("OGG_MAPPING_DETAIL");
        descriptor.addPrimaryKeyFieldName("OGG_MAPPING_DETAIL.I_MAPPING_DETAIL");
        descriptor.getInheritancePolicy().setParentClass(OggMappingDetail.class);
        descriptor.setAlias("OggRuleSpecification");
        // No cache type, listener or common mappings are set in this factory, so those settings
        // follow the EclipseLink defaults or the inheritance hierarchy.
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.addMapping(createBooleanMapping("sourceOnly", "OGG_MAPPING_DETAIL.IND_SOURCE_ONLY"));
        return descriptor;
    }
}
