/*
 * Builds the EclipseLink descriptor for OdiPrincipal over the SNP_USER table, keyed by I_WUSER.
 * Instead of a discriminator column, the class of each row is chosen by calling
 * getClassFromRecord, and all subclasses are read through the SNP_USER view in one query. Besides
 * the scalar columns, it maps a notes text, an owned list of user profiles joined through
 * SNP_USER_PROF, and a user community enum.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.OdiPrincipalDeletionHandler;
import oracle.odi.domain.security.OdiPrincipal;
import oracle.odi.domain.security.OdiUserProfile;
import oracle.odi.domain.texts.MasterText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiPrincipalDescriptorFactory extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiPrincipal.class);
    descriptor.addTableName("SNP_USER");
    descriptor.addPrimaryKeyFieldName("SNP_USER.I_WUSER");
    // getClassFromRecord is called with each fetched row and returns the class to build, so every
    // subclass must be recognised by that method rather than by a registered indicator value.
    descriptor.getInheritancePolicy().setClassExtractionMethodName(
        "getClassFromRecord");
    descriptor.getInheritancePolicy().setReadAllSubclassesViewName("SNP_USER");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiPrincipal");
    descriptor.setProperty("hasIndChange", true);
    descriptor.getQueryManager().checkCacheForDoesExist();
    descriptor.getDescriptorEventManager().addListener(
        new OdiPrincipalDeletionHandler());
    descriptor.getDescriptorEventManager().addListener(
        new InsertUpdateDeleteHandler());

    addFirstClassMappings(descriptor);
    descriptor.addMapping(createDirectToFieldMapping("name",
        "SNP_USER.WUSER_NAME"));
    // principalId shares the I_WUSER primary key column.
    descriptor.addMapping(createDirectToFieldMapping("principalId",
        "SNP_USER.I_WUSER"));
    descriptor.addMapping(createDirectToFieldMapping("indRole",
        "SNP_USER.IND_ROLE"));
    descriptor.addMapping(createOneToOneMapping("notes", MasterText.class, true,
        new String[][] { { "SNP_USER.I_TXT_DETAIL", "SNP_MTXT.I_TXT" } },
        false, false, (String[][]) null, null));

    descriptor.addMapping(createBooleanMapping("isSupervisor",
        "AUT_SUPERVISOR"));

    // The principal owns its profile links, and each SNP_USER_PROF row points back to it through
    // its I_WUSER column.
    addOneToManyOwnedMapping(descriptor, "odiUserProfileList",
        OdiUserProfile.class, new String[][] { {
            "SNP_USER_PROF.I_WUSER",
            "SNP_USER.I_WUSER" } });

    // USER_COMMUNITY holds "ODI" or "OGG", and ODI_USER is also passed as the third argument.
    descriptor.addMapping(createEnumMapping("userCommunity",
        "SNP_USER.USER_COMMUNITY",
        OdiPrincipal.UserCommunity.ODI_USER, new Object[][] {
            { OdiPrincipal.UserCommunity.ODI_USER, "ODI" },
            { OdiPrincipal.UserCommunity.OGG_USER, "OGG" } }));

    return descriptor;
  }
}
