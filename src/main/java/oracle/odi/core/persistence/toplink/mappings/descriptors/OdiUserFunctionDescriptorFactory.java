/*
 * Describes how OdiUserFunction maps onto SNP_UFUNC: its key, cache and listeners, its scalar
 * columns, two text references, the owning project and the list of implementations. The
 * implementations list joins on SNP_UFUNC_IMPL.I_UFUNC. OdiUserFunctionImplDescriptorFactory maps
 * that same column pair back as userFunction, so the two sides must change together.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.UserFunctionInsertUpdateHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiUserFunctionImpl;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiUserFunctionDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiUserFunction.class);
        descriptor.addTableName("SNP_UFUNC");
        descriptor.addPrimaryKeyFieldName("SNP_UFUNC.I_UFUNC");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiUserFunction");
        
        descriptor.setProperty("hasIndChange", true);
        // "project" is the attribute name of the one-to-one mapping added below, so renaming that
        // attribute means updating this value too.
        descriptor.setProperty("parentName", "project");
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        descriptor.getDescriptorEventManager().addListener(new UserFunctionInsertUpdateHandler());
        

        // Mappings
        addFirstClassMappings(descriptor);
        descriptor.addMapping(createDirectToFieldMapping("groupName", "SNP_UFUNC.GROUP_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("name", "SNP_UFUNC.UFUNC_NAME"));
        // The key column I_UFUNC is also mapped as userFunctionId, so the id can be read on the
        // object and the primary key can be taken from it.
        descriptor.addMapping(createDirectToFieldMapping("userFunctionId", "SNP_UFUNC.I_UFUNC"));
        
        descriptor.addMapping(createDirectToFieldMapping("syntaxHash", "SNP_UFUNC.SYNTAX_HASH"));
        
        // Both text links point at SNP_TXT_HEADER.I_TXT. Only the source column, I_TXT_DESC here
        // and I_TXT_DEF on the next line, tells description apart from functionString.
        descriptor.addMapping(createOneToOneMapping("description", WorkText.class, true, new String[][]{{"SNP_UFUNC.I_TXT_DESC", "SNP_TXT_HEADER.I_TXT"}}, false, false, null, null));
        descriptor.addMapping(createOneToOneMapping("functionString", WorkText.class, true, new String[][]{{"SNP_UFUNC.I_TXT_DEF", "SNP_TXT_HEADER.I_TXT"}}, false, false, null, null));
        descriptor.addMapping(createOneToOneMapping("project", OdiProject.class, false, new String[][]{{"SNP_UFUNC.I_PROJECT", "SNP_PROJECT.I_PROJECT"}}, false, false, null, null));
        // The list is built from the SNP_UFUNC_IMPL rows whose I_UFUNC equals this function's
        // I_UFUNC, and OdiIndirectList is the container class given to the mapping.
        descriptor.addMapping(createOneToManyMapping("implementations", OdiUserFunctionImpl.class, true, true, OdiIndirectList.class, new String[][]{{"SNP_UFUNC_IMPL.I_UFUNC", "SNP_UFUNC.I_UFUNC"}}, null, false));

        
        return descriptor;
    }
}
