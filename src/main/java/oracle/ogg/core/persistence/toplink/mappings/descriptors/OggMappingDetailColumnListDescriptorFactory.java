/*
 * Declares OggMappingDetailColumnList as an EclipseLink subclass descriptor of OggMappingDetail,
 * sharing the OGG_MAPPING_DETAIL table and key. It adds no mappings or listeners of its own and
 * relies on the inheritance policy to take the parent descriptor's mappings.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.domain.OggMappingDetail;
import oracle.ogg.domain.OggMappingDetailColumnList;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OggMappingDetailColumnListDescriptorFactory extends AbstractClassDescriptorFactory {

    public OggMappingDetailColumnListDescriptorFactory() {
        super();
    }


    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OggMappingDetailColumnList.class);
        descriptor.addTableName("OGG_MAPPING_DETAIL");
        descriptor.addPrimaryKeyFieldName("OGG_MAPPING_DETAIL.I_MAPPING_DETAIL");

        // Setting the parent class places this descriptor in the OggMappingDetail hierarchy, so
        // the table and key above have to match the parent's.
        descriptor.getInheritancePolicy().setParentClass(OggMappingDetail.class);

        descriptor.setAlias("OggMappingDetailColumnList");

        descriptor.getQueryManager().checkCacheForDoesExist();

        return descriptor;
    }
}
