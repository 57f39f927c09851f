/*
 * Maps OdiUserFunctionImpl onto SNP_UFUNC_IMPL and embeds its technology codes as an aggregate
 * collection stored in SNP_UFUNC_TECHNO. Each implementation points back to its function through
 * I_UFUNC and to its text through I_TXT_IMPL. The technology rows have no identity of their own:
 * their descriptor is marked as an aggregate collection and is reached only through the mapping
 * built here.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiUserFunctionImpl;
import oracle.odi.domain.project.OdiUserFunctionTechnology;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.AggregateCollectionMapping;

public class OdiUserFunctionImplDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiUserFunctionImpl.class);
        descriptor.addTableName("SNP_UFUNC_IMPL");
        descriptor.addPrimaryKeyFieldName("SNP_UFUNC_IMPL.I_UFUNC_IMPL");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiUserFunctionImpl");
        descriptor.getQueryManager().checkCacheForDoesExist();
        
        // Mappings
        addSecondClassMappings(descriptor);
        descriptor.addMapping(createDirectToFieldMapping("userFunctionImplId", "SNP_UFUNC_IMPL.I_UFUNC_IMPL"));
        
        // The technology rows belong to this implementation: EclipseLink writes and deletes the
        // SNP_UFUNC_TECHNO rows together with their parent, matching them on I_UFUNC_IMPL.
        AggregateCollectionMapping aggregatecollectionmapping = new AggregateCollectionMapping();
        aggregatecollectionmapping.setAttributeName("technologyCodes");
        aggregatecollectionmapping.setIsReadOnly(false);
        // Without indirection, the technology codes are read eagerly each time an implementation
        // is loaded.
        aggregatecollectionmapping.setUsesIndirection(false);
        aggregatecollectionmapping.setReferenceClass(OdiUserFunctionTechnology.class);
        aggregatecollectionmapping.addTargetForeignKeyFieldName("SNP_UFUNC_TECHNO.I_UFUNC_IMPL", "SNP_UFUNC_IMPL.I_UFUNC_IMPL");
        descriptor.addMapping(aggregatecollectionmapping);
        
        descriptor.addMapping(createOneToOneMapping("implementationString", WorkText.class, true, new String[][]{{"SNP_UFUNC_IMPL.I_TXT_IMPL", "SNP_TXT_HEADER.I_TXT"}}, false, false, null, null));
        descriptor.addMapping(createOneToOneMapping("userFunction", OdiUserFunction.class, false, new String[][]{{"SNP_UFUNC_IMPL.I_UFUNC", "SNP_UFUNC.I_UFUNC"}}, false, false, null, null));
        
        return descriptor;
    }
}
