/*
 * Builds the EclipseLink descriptor for OdiMasterRepositoryInfo over SNP_LOC_REP, keyed by
 * REP_SHORT_ID. Apart from the first-class base mappings, it maps only scalar columns: repository
 * id, name, version and timestamp, the global id upgrade key, and the version control settings.
 * Yes/no indicator columns go through the boolean mapping helper. Unlike the other factories here,
 * it registers no event listeners and sets no custom descriptor properties.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.OdiMasterRepositoryInfo;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiMasterRepositoryInfoDescriptorFactory extends AbstractClassDescriptorFactory
{

  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor desc = new RelationalDescriptor();
    desc.setJavaClass(OdiMasterRepositoryInfo.class);

    // Table and key definition
    desc.addTableName("SNP_LOC_REP");
    desc.addPrimaryKeyFieldName("SNP_LOC_REP.REP_SHORT_ID");

    desc.useSoftCacheWeakIdentityMap();
    desc.setIdentityMapSize(100);
    desc.setAlias("OdiMasterRepositoryInfo");

    // Existence checks use only the identity map, with no database query.
    desc.getQueryManager().checkCacheForDoesExist();

    addFirstClassMappings(desc);

    desc.addMapping(createDirectToFieldMapping("creationTime", "SNP_LOC_REP.REP_TIMESTAMP"));
    // masterRepositoryId reads the key column, so it carries the row's identity value.
    desc.addMapping(createDirectToFieldMapping("masterRepositoryId", "SNP_LOC_REP.REP_SHORT_ID"));
    desc.addMapping(createDirectToFieldMapping("name", "SNP_LOC_REP.REP_NAME"));
    desc.addMapping(createDirectToFieldMapping("version", "SNP_LOC_REP.REP_VERSION"));
    desc.addMapping(createDirectToFieldMapping("globalIdUpgradeKey", "SNP_LOC_REP.GUID_UPGRADE_KEY"));
    // Indicator columns such as this one are mapped with createBooleanMapping instead of a direct
    // field mapping; the same applies to the VCS enable, configured, auto-versioning and sync
    // status flags below.
    desc.addMapping(createBooleanMapping("legacyIDCompatible", "IND_LEGACY_ID_COMP"));
    desc.addMapping(createDirectToFieldMapping("vcsName", "SNP_LOC_REP.VCS_NAME"));
    desc.addMapping(createDirectToFieldMapping("vcsRepositoryName", "SNP_LOC_REP.VCS_REP_NAME"));
    desc.addMapping(createDirectToFieldMapping("vcsBranchName", "SNP_LOC_REP.VCS_BRANCH_NAME"));
    desc.addMapping(createBooleanMapping("vcsEnableFlag", "SNP_LOC_REP.IND_VCS_ENABLE"));
    desc.addMapping(createDirectToFieldMapping("vcsProjectName", "SNP_LOC_REP.VCS_PROJECT_NAME"));
    desc.addMapping(createBooleanMapping("syncStatus", "SNP_LOC_REP.SYNC_STATUS"));
    desc.addMapping(createBooleanMapping("vcsAutoVersioning", "SNP_LOC_REP.VCS_AUTO_VERSIONING"));
    desc.addMapping(createBooleanMapping("vcsConfigured", "SNP_LOC_REP.IND_VCS_CONFIGURED"));
    desc.addMapping(createDirectToFieldMapping("vcsRootPath", "SNP_LOC_REP.VCS_ROOT_PATH"));

    return desc;
  }

}
