/*
 * Builds the EclipseLink descriptor for OdiEnterprisePrincipal on SNP_ENT_PRINCIPAL. The row is
 * keyed by UNIQUE_ID, which is also mapped as the uniqueId attribute and is the column that
 * SNP_ROLE_ENT_PRP rows join on for the roleEnterprisePrincipalMembers collection. PRINCIPAL_TYPE
 * stores "R" for an enterprise role and "U" for an enterprise user, with ENTERPRISE_ROLE passed as
 * the enum default.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.domain.security.OdiEnterprisePrincipal;
import oracle.odi.domain.security.OdiRoleEnterprisePrincipal;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiEnterprisePrincipalDescriptorFactory  extends AbstractClassDescriptorFactory
{


  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiEnterprisePrincipal.class);

    descriptor.addTableName("SNP_ENT_PRINCIPAL");
    // Primary key
    descriptor.addPrimaryKeyFieldName("SNP_ENT_PRINCIPAL.UNIQUE_ID");

    // Caching strategy
    descriptor.useSoftCacheWeakIdentityMap();
    // Caps the soft-referenced part of the identity cache at 100 recently used principals.
    descriptor.setIdentityMapSize(100);

    // Alias by which queries refer to this descriptor.
    descriptor.setAlias("OdiEnterprisePrincipal");

     //By default this tells to get object only from the cache and not to hit the database for an exists check.
    descriptor.getQueryManager().checkCacheForDoesExist();


    descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
    // The common first-class mappings come before this entity's own column mappings.
    addFirstClassMappings(descriptor);

    //name
    descriptor.addMapping(createDirectToFieldMapping("name",  "SNP_ENT_PRINCIPAL.NAME"));
    // Guid
    descriptor.addMapping(createDirectToFieldMapping("guid", "SNP_ENT_PRINCIPAL.GUID"));
    // Unique name
    descriptor.addMapping(createDirectToFieldMapping("uniqueName", "SNP_ENT_PRINCIPAL.UNIQUE_NAME"));
    // Unique id
    descriptor.addMapping(createDirectToFieldMapping("uniqueId", "SNP_ENT_PRINCIPAL.UNIQUE_ID"));
    // PRINCIPAL_TYPE enum mappings
    descriptor.addMapping(createEnumMapping("principalType","SNP_ENT_PRINCIPAL.PRINCIPAL_TYPE", OdiEnterprisePrincipal.PrincipalType.ENTERPRISE_ROLE,
    new Object[][]{
        {OdiEnterprisePrincipal.PrincipalType.ENTERPRISE_ROLE, "R"},
        {OdiEnterprisePrincipal.PrincipalType.ENTERPRISE_USER, "U"},
    }));
    
    // Add the  OneToManyMapping mappings.
    addOneToManyNonOwnedMapping(descriptor, "roleEnterprisePrincipalMembers", OdiRoleEnterprisePrincipal.class, new String[][]{ {"SNP_ROLE_ENT_PRP.UNIQUE_ID", "SNP_ENT_PRINCIPAL.UNIQUE_ID"}});


return descriptor;
   
  }

}
