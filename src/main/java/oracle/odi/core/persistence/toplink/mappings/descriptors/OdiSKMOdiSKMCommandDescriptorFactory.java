/*
 * Describes the nested OdiSKM$OdiSKMCommand class, one SNP_LINE_TRT row per command, keyed by
 * I_LINE_TRT. Inserts use a fixed statement instead of generated SQL: it fills SQL_NAME and
 * ALWAYS_EXE with constants and binds the remaining columns from the row. The skm reference points
 * back at the owning OdiSKM through I_TRT, the same column pair the SKM descriptor uses for its
 * command reference.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiSKMOdiSKMCommandDescriptorFactory extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();

    descriptor.setJavaClass(Class.forName("oracle.odi.domain.project.OdiSKM$OdiSKMCommand"));

    descriptor.addTableName("SNP_LINE_TRT");

    descriptor.addPrimaryKeyFieldName("SNP_LINE_TRT" + "." + "I_LINE_TRT");

    descriptor.useSoftCacheWeakIdentityMap();

    descriptor.setIdentityMapSize(100);

    descriptor.setAlias("OdiSKM$OdiSKMCommand");

    // hasIndChange is false here, unlike on OdiSKM. parentName names the skm attribute mapped
    // below.
    descriptor.setProperty("hasIndChange", false);
    descriptor.setProperty("parentName", "skm");
    descriptor.getQueryManager().checkCacheForDoesExist();

    // Each #NAME placeholder is bound to that field's value from the row being written. A
    // SNP_LINE_TRT column missing from this statement is not written on insert, whatever the
    // mappings say, so a newly mapped column must be added here as well.
    descriptor.getQueryManager().setInsertSQLString("INSERT INTO SNP_LINE_TRT (I_LINE_TRT, I_TRT, ORD_TRT, DEF_I_TXT, SQL_NAME, ALWAYS_EXE, GLOBAL_ID) VALUES (#I_LINE_TRT, #I_TRT, #ORD_TRT, #DEF_I_TXT, 'SKMLine', '0', #GLOBAL_ID)");

    descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());

    addSecondClassMappings(descriptor);

    descriptor.addMapping(createDirectToFieldMapping("lineId", "SNP_LINE_TRT" + "." + "I_LINE_TRT"));

    descriptor.addMapping(createDirectToFieldMapping("order", "SNP_LINE_TRT" + "." + "ORD_TRT"));

    // The command's expression text lives in SNP_TXT_HEADER and is found through this row's
    // DEF_I_TXT, which the insert statement above also binds.
    descriptor.addMapping(createOneToOneMapping("expression",
                    WorkText.class,
                    true,
                    new String[][] { { "SNP_LINE_TRT" + "." + "DEF_I_TXT", "SNP_TXT_HEADER" + "." + "I_TXT" } },
                    false,
                    false,
                    (String[][])null,
                    null));

    descriptor.addMapping(createOneToOneMapping("skm",
                    OdiSKM.class,
                    false,
                    new String[][] { { "SNP_LINE_TRT" + "." + "I_TRT", "SNP_TRT" + "." + "I_TRT" } },
                    true,
                    false,
                    (String[][])null,
                    null));

    return descriptor;
  }
}
