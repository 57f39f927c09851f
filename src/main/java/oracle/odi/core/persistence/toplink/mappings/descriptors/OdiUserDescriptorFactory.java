/*
 * Builds the EclipseLink descriptor that maps OdiUser onto rows of SNP_USER as a subclass of
 * OdiPrincipal. createClassDescriptor sets the table and key, limits which rows count as users,
 * and sets up caching and event listeners. It then adds the direct field mappings and returns the
 * finished descriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.OdiUserManipulationHandler;
import oracle.odi.domain.security.OdiPrincipal;
import oracle.odi.domain.security.OdiUser;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiUserDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiUser.class);
        descriptor.addTableName("SNP_USER");
        descriptor.addPrimaryKeyFieldName("SNP_USER.I_WUSER");
        descriptor.getInheritancePolicy().setParentClass(OdiPrincipal.class);
        descriptor.getInheritancePolicy().dontReadSubclassesOnQueries();
        // Only rows whose IND_ROLE is "0" or null are read as OdiUser. A row with IND_ROLE "1" is
        // left out of user queries, and null counts the same as "0".
        ExpressionBuilder builder = new ExpressionBuilder(); descriptor.getInheritancePolicy().setOnlyInstancesExpression(builder.getField("IND_ROLE").equal("0").or(builder.getField("IND_ROLE").equal(null)));
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiUser");
        
        descriptor.setProperty("hasIndChange", true);
        // Existence checks look only at the identity map, so an OdiUser that is not cached is
        // treated as new when choosing between insert and update.
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        descriptor.getDescriptorEventManager().addListener(new OdiUserManipulationHandler());
        
        // Mappings
        descriptor.addMapping(createDirectToFieldMapping("accountExpiracyDate", "SNP_USER.USER_EXPIRACY_DATE"));
        descriptor.addMapping(createDirectToFieldMapping("guid_external", "SNP_USER.GUID_EXTERNAL"));
        descriptor.addMapping(createDirectToFieldMapping("initials", "SNP_USER.WUSER_INIT"));
        // The names cross over: accountExpiracyDate uses USER_EXPIRACY_DATE, while
        // passwordExpiracyDate uses the bare EXPIRACY_DATE.
        descriptor.addMapping(createDirectToFieldMapping("passwordExpiracyDate", "SNP_USER.EXPIRACY_DATE"));        
        
        return descriptor;
    }
}
