/*
 * Builds the EclipseLink descriptor for OdiProfile over SNP_PROFILE, keyed by I_PROF, with
 * soft-weak caching of 100 entries and only the generic insert/update/delete listener.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.domain.security.OdiProfile;
import oracle.odi.domain.security.OdiUserProfile;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiProfileDescriptorFactory extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiProfile.class);
    descriptor.addTableName("SNP_PROFILE");
    descriptor.addPrimaryKeyFieldName("SNP_PROFILE.I_PROF");
    descriptor.setProperty("hasIndChange", true);
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiProfile");
    descriptor.getQueryManager().checkCacheForDoesExist();
    descriptor.getDescriptorEventManager().addListener(
        new InsertUpdateDeleteHandler());
    addFirstClassMappings(descriptor);

    descriptor.addMapping(createDirectToFieldMapping("profileName",
        "SNP_PROFILE.PROF_NAME"));
    // profileId shares the I_PROF primary key column.
    descriptor.addMapping(createDirectToFieldMapping("profileId",
        "SNP_PROFILE.I_PROF"));

    // The SNP_USER_PROF link rows are not owned here; the principal descriptor maps the same table
    // as an owned list, so a profile only refers to its user links.
    addOneToManyNonOwnedMapping(descriptor, "userProfiles",
        OdiUserProfile.class, new String[][] { { "SNP_USER_PROF.I_PROF",
            "SNP_PROFILE.I_PROF" } });

    return descriptor;
  }
}
