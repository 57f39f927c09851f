/*
 * Maps OdiSKM onto SNP_TRT, a table this descriptor filters by TRT_TYPE so that only rows typed KS
 * become OdiSKM objects. It sets cache settings, three properties, two write listeners and the
 * base mappings before its own fields. It then wires five one-to-one references: the command row
 * in SNP_LINE_TRT, the description text, the owning project, and the source and target
 * technologies. The two technology references are resolved by internal technology name rather than
 * by numeric id. The command class is loaded by its binary name, so OdiSKM must keep a nested
 * class named OdiSKMCommand.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.OdiSKMInsertUpdateHandler;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.topology.OdiTechnology;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiSKMDescriptorFactory extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();

    descriptor.setJavaClass(OdiSKM.class);

    descriptor.addTableName("SNP_TRT");

    descriptor.addPrimaryKeyFieldName("SNP_TRT" + "." + "I_TRT");

    descriptor.useSoftCacheWeakIdentityMap();

    descriptor.setIdentityMapSize(100);

    descriptor.setAlias("OdiSKM");

    descriptor.setProperty("hasIndChange", true);
    descriptor.setProperty("parentName", "project");
    descriptor.setProperty("parentClass", OdiSKM.class);
    descriptor.getQueryManager().checkCacheForDoesExist();

    ExpressionBuilder builder = new ExpressionBuilder();

    // The condition is added to the selection criteria of this descriptor's queries, so an I_TRT
    // that belongs to a row of another type finds nothing here.
    descriptor.getQueryManager().setAdditionalJoinExpression(builder.getField("TRT_TYPE").equal("KS"));

    descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
    descriptor.getDescriptorEventManager().addListener(new OdiSKMInsertUpdateHandler());

    addFirstClassMappings(descriptor);

    descriptor.addMapping(createDirectToFieldMapping("buildNumber", "SNP_TRT" + "." + "KM_VERSION"));

    descriptor.addMapping(createDirectToFieldMapping("checksum", "SNP_TRT" + "." + "L_CHECKSUM"));

    descriptor.addMapping(createDirectToFieldMapping("name", "SNP_TRT" + "." + "TRT_NAME"));

    descriptor.addMapping(createDirectToFieldMapping("skmId", "SNP_TRT" + "." + "I_TRT"));

    // KM_SRC_TECHNO and KM_TECHNO are also the foreign keys of sourceTechnology and
    // targetTechnology below, so the stored string and the referenced object describe one value.
    descriptor.addMapping(createDirectToFieldMapping("srcTechnology", "SNP_TRT" + "." + "KM_SRC_TECHNO"));

    descriptor.addMapping(createDirectToFieldMapping("trgTechnology", "SNP_TRT" + "." + "KM_TECHNO"));

    // TRT_TYPE is also the filter column above, so an SKM row is visible through this descriptor
    // only while this value is KS.
    descriptor.addMapping(createDirectToFieldMapping("SKM_TYPE", "SNP_TRT" + "." + "TRT_TYPE"));


    // The command row points at this SKM: SNP_LINE_TRT.I_TRT holds this row's key. For that reason
    // the join pair is passed as the seventh argument, and the fourth stays null.
    descriptor.addMapping(createOneToOneMapping("command",
                    Class.forName("oracle.odi.domain.project.OdiSKM$OdiSKMCommand"),
                    true,
                    (String[][])null,
                    false,
                    false,
                    new String[][] { { "SNP_LINE_TRT" + "." + "I_TRT", "SNP_TRT" + "." + "I_TRT" } },
                    null));

    // The description text is stored in SNP_TXT_HEADER and is reached through this row's
    // I_TXT_TRT_TXT column.
    descriptor.addMapping(createOneToOneMapping("description",
                    WorkText.class,
                    true,
                    new String[][] { { "SNP_TRT" + "." + "I_TXT_TRT_TXT", "SNP_TXT_HEADER" + "." + "I_TXT" } },
                    false,
                    false,
                    (String[][])null,
                    null));

    descriptor.addMapping(createOneToOneMapping("project",
                    OdiProject.class,
                    false,
                    new String[][] { { "SNP_TRT" + "." + "I_PROJECT", "SNP_PROJECT" + "." + "I_PROJECT" } },
                    false,
                    false,
                    (String[][])null,
                    null));

    // Technologies are matched on TECH_INT_NAME, so each link holds only while the name stored in
    // KM_SRC_TECHNO or KM_TECHNO equals a SNP_TECHNO row's internal name.
    descriptor.addMapping(createOneToOneMapping("sourceTechnology",
                    OdiTechnology.class,
                    false,
                    new String[][] { { "SNP_TRT" + "." + "KM_SRC_TECHNO", "SNP_TECHNO" + "." + "TECH_INT_NAME" } },
                    false,
                    true,
                    (String[][])null,
                    null));

    descriptor.addMapping(createOneToOneMapping("targetTechnology",
                    OdiTechnology.class,
                    false,
                    new String[][] { { "SNP_TRT" + "." + "KM_TECHNO", "SNP_TECHNO" + "." + "TECH_INT_NAME" } },
                    false,
                    true,
                    (String[][])null,
                    null));

    return descriptor;
  }
}
