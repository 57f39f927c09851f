/*
 * Maps OdiRole onto SNP_USER, the table shared with the OdiPrincipal hierarchy, keyed by I_WUSER.
 * Rows are told apart by IND_ROLE, and only rows where it equals "1" are read as roles. Each role
 * owns its SNP_ROLE_ENT_PRP membership rows, joined on I_WUSER. Two listeners handle writes and
 * principal deletion.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.OdiPrincipalDeletionHandler;
import oracle.odi.domain.security.OdiPrincipal;
import oracle.odi.domain.security.OdiRole;
import oracle.odi.domain.security.OdiRoleEnterprisePrincipal;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiRoleDescriptorFactory extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();

    descriptor.setJavaClass(OdiRole.class);

    descriptor.addTableName("SNP_USER");

    descriptor.addPrimaryKeyFieldName("SNP_USER" + "." + "I_WUSER");

    descriptor.getInheritancePolicy().setParentClass(OdiPrincipal.class);

    // A query for OdiRole does not also read subclass rows, so it selects only this class.
    descriptor.getInheritancePolicy().dontReadSubclassesOnQueries();

    org.eclipse.persistence.expressions.ExpressionBuilder builder = new org.eclipse.persistence.expressions.ExpressionBuilder();

    // The expression is added to every read for this class. A SNP_USER row whose IND_ROLE is "0"
    // or null is never returned as an OdiRole.
    descriptor.getInheritancePolicy().setOnlyInstancesExpression(builder.getField("IND_ROLE").equal("1"));

    descriptor.useSoftCacheWeakIdentityMap();

    descriptor.setIdentityMapSize(100);

    descriptor.setAlias("OdiRole");

    descriptor.getQueryManager().checkCacheForDoesExist();

    descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
    descriptor.getDescriptorEventManager().addListener(new OdiPrincipalDeletionHandler());

    // Membership rows are owned by the role and found by their I_WUSER matching the role's key.
    addOneToManyOwnedMapping(descriptor,
                    "roleEnterprisePrincipalMembers",
                    OdiRoleEnterprisePrincipal.class,
                    new String[][] { { "SNP_ROLE_ENT_PRP" + "." + "I_WUSER", "SNP_USER" + "." + "I_WUSER" } });

    return descriptor;
  }
}
