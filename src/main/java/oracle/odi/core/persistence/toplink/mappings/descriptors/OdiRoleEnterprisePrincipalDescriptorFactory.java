/*
 * Maps the role-to-enterprise-principal link table SNP_ROLE_ENT_PRP, whose rows are identified by
 * the pair UNIQUE_ID and I_WUSER rather than a single id. Each key column doubles as the foreign
 * key of one reference: UNIQUE_ID leads to the enterprise principal and I_WUSER to the role. The
 * OdiRole descriptor's owned list joins on the same I_WUSER column.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.security.OdiEnterprisePrincipal;
import oracle.odi.domain.security.OdiRole;
import oracle.odi.domain.security.OdiRoleEnterprisePrincipal;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiRoleEnterprisePrincipalDescriptorFactory extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();

    descriptor.setJavaClass(OdiRoleEnterprisePrincipal.class);

    descriptor.addTableName("SNP_ROLE_ENT_PRP");

    // The composite key allows a principal in several roles, but each pair only once. For example,
    // principal P in roles 10 and 11 gives the keys (P, 10) and (P, 11).
    descriptor.addPrimaryKeyFieldName("SNP_ROLE_ENT_PRP" + "." + "UNIQUE_ID");
    descriptor.addPrimaryKeyFieldName("SNP_ROLE_ENT_PRP" + "." + "I_WUSER");

    descriptor.useSoftCacheWeakIdentityMap();

    descriptor.setIdentityMapSize(100);

    descriptor.setAlias("OdiRoleEnterprisePrincipal");

    descriptor.getQueryManager().checkCacheForDoesExist();

    addSecondClassMappings(descriptor);

    addOneToOneNonOwnedMapping(descriptor,
                    "enterprisePrincipal",
                    OdiEnterprisePrincipal.class,
                    new String[][] { { "SNP_ROLE_ENT_PRP" + "." + "UNIQUE_ID", "SNP_ENT_PRINCIPAL" + "." + "UNIQUE_ID" } });

    addOneToOneNonOwnedMapping(descriptor,
                    "role",
                    OdiRole.class,
                    new String[][] { { "SNP_ROLE_ENT_PRP" + "." + "I_WUSER", "SNP_USER" + "." + "I_WUSER" } });

    return descriptor;
  }
}
