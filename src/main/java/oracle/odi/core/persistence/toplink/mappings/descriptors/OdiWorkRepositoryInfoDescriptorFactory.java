package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.OdiRepositoryServer;
import oracle.odi.domain.topology.OdiWorkRepositoryInfo;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * <p>
 * Mapping Object for {@link oracle.odi.domain.topology.OdiWorkRepositoryInfo} type.
 * </p>
 * <p>
 * Database Table: SNP_REM_REP (the work repositories attached to the master repository)
 * </p>
 */
public class OdiWorkRepositoryInfoDescriptorFactory extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor desc = new RelationalDescriptor();
    desc.setJavaClass(OdiWorkRepositoryInfo.class);

    desc.addTableName("SNP_REM_REP");
    desc.addPrimaryKeyFieldName("SNP_REM_REP.REP_ID");

    // Up to 100 recently used repository entries are held softly in the cache; the rest only
    // weakly.
    desc.useSoftCacheWeakIdentityMap();
    desc.setIdentityMapSize(100);
    desc.setAlias("OdiWorkRepositoryInfo");

    desc.getQueryManager().checkCacheForDoesExist();

    addFirstClassMappings(desc);

    // REP_ID is both the primary key and the source of workRepositoryId.
    desc.addMapping(createDirectToFieldMapping("workRepositoryId", "SNP_REM_REP.REP_ID"));
    desc.addMapping(createDirectToFieldMapping("name", "SNP_REM_REP.REP_NAME"));
    // "W" is a development (design-time) work repository, "R" an execution (runtime) one.
    desc.addMapping(createEnumMapping("type", "SNP_REM_REP.REP_TYPE", null, new Object[][] {
        { OdiWorkRepositoryInfo.WorkRepType.DESIGN_TIME, "W" },
        { OdiWorkRepositoryInfo.WorkRepType.RUNTIME, "R" } }));
    // The data server of a row is found by joining SNP_REM_REP.I_CONNECT to SNP_CONNECT.I_CONNECT.
    desc.addMapping(createOneToOneMapping("dataServer", OdiRepositoryServer.class, false,
        new String[][] { { "SNP_REM_REP.I_CONNECT", "SNP_CONNECT.I_CONNECT" } }, false, false, (String[][]) null, null));

    return desc;
  }
}
