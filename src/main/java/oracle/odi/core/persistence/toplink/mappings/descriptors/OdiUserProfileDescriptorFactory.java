/*
 * Maps OdiUserProfile, which links one principal to one profile, onto SNP_USER_PROF. Its identity
 * is the pair of foreign keys, and both sides are attached as non-owned one-to-one references.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.security.OdiPrincipal;
import oracle.odi.domain.security.OdiProfile;
import oracle.odi.domain.security.OdiUserProfile;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiUserProfileDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiUserProfile.class);
        descriptor.addTableName("SNP_USER_PROF");
        descriptor.addPrimaryKeyFieldName("SNP_USER_PROF.I_WUSER");
        // The key is composite: user 5 holding profile 3 is identified by (5, 3), so another row
        // with the same pair resolves to the same object.
        descriptor.addPrimaryKeyFieldName("SNP_USER_PROF.I_PROF");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiUserProfile");
        descriptor.getQueryManager().checkCacheForDoesExist();
        
        // Mappings
        addSecondClassMappings(descriptor);
        addOneToOneNonOwnedMapping(descriptor, "profile", OdiProfile.class, new String[][]{{"SNP_USER_PROF.I_PROF", "SNP_PROFILE.I_PROF"}});
        // The reference is typed as OdiPrincipal but joins to SNP_USER.I_WUSER, the key declared
        // in OdiUserDescriptorFactory.
        addOneToOneNonOwnedMapping(descriptor, "principal", OdiPrincipal.class, new String[][]{{"SNP_USER_PROF.I_WUSER", "SNP_USER.I_WUSER"}});
        
        return descriptor;
    }
}
