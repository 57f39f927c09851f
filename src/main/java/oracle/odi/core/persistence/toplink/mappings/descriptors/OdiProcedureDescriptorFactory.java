/*
 * Builds the EclipseLink descriptor for OdiProcedure over SNP_TRT, keyed by I_TRT, with subclasses
 * picked by the TRT_TYPE column from the inherited sProcedureClassIndicators map. Every query on
 * the descriptor carries an extra condition on TRT_TYPE, so the rows it reads are narrowed before
 * any mapping applies. The procedure owns its description text and its sorted options and option
 * groups. It refers to its project and to its source and target technologies without owning them.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.util.Iterator;
import java.util.Map;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.OdiProcedureInsertUpdateHandler;
import oracle.odi.core.persistence.toplink.handlers.ProcedureDeletionHandler;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.ProcedureOptionGroup;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.topology.OdiTechnology;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiProcedureDescriptorFactory extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiProcedure.class);
    descriptor.addTableName("SNP_TRT");
    descriptor.addPrimaryKeyFieldName("SNP_TRT.I_TRT");
    descriptor.getInheritancePolicy().setClassIndicatorFieldName(
        "SNP_TRT.TRT_TYPE");

    // Each class/value pair in sProcedureClassIndicators becomes a discriminator value for
    // TRT_TYPE; rows carrying a value absent from the map cannot be turned into an object.
    for (Iterator<Map.Entry<Class<?>, String>> iter = sProcedureClassIndicators.entrySet().iterator(); iter
        .hasNext();)
    {
      Map.Entry<Class<?>, String> entry = iter.next();
      descriptor.getInheritancePolicy().addClassIndicator(entry.getKey(),
          entry.getValue());
    }

    // Reading through the SNP_TRT view lets a query for all procedure subclasses run as one select
    // rather than one per subclass.
    descriptor.getInheritancePolicy().setReadAllSubclassesViewName("SNP_TRT");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiProcedure");
    descriptor.getQueryManager().checkCacheForDoesExist();

    // Rows of type "KS" are not read as procedures.
    descriptor.getQueryManager().setAdditionalJoinExpression(new ExpressionBuilder().getField("TRT_TYPE").notEqual("KS"));

    descriptor.getDescriptorEventManager().addListener(
        new InsertUpdateDeleteHandler());
    descriptor.getDescriptorEventManager().addListener(
        new ProcedureDeletionHandler());
    descriptor.getDescriptorEventManager().addListener(
        new OdiProcedureInsertUpdateHandler());

    addFirstClassMappings(descriptor);
    descriptor.addMapping(createDirectToFieldMapping("name",
        "SNP_TRT.TRT_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("procedureId",
        "SNP_TRT.I_TRT"));

    addOneToOneOwnedMapping(descriptor, "description", WorkText.class,
        new String[][] { { "SNP_TRT.I_TXT_TRT_TXT", "SNP_TXT_HEADER.I_TXT" } });

    addOneToOneNonOwnedMapping(descriptor, "project", OdiProject.class,
        new String[][] { { "SNP_TRT.I_PROJECT", "SNP_PROJECT.I_PROJECT" } });

    // Technologies are joined on the TECH_INT_NAME text column rather than a numeric id, for both
    // the source side (KM_SRC_TECHNO) and the target side (KM_TECHNO).
    addOneToOneNonOwnedMapping(descriptor, "sourceTechnology",
        OdiTechnology.class, new String[][] { { "SNP_TRT.KM_SRC_TECHNO",
            "SNP_TECHNO.TECH_INT_NAME" } });

    addOneToOneNonOwnedMapping(descriptor, "targetTechnology",
        OdiTechnology.class, new String[][] { { "SNP_TRT.KM_TECHNO",
            "SNP_TECHNO.TECH_INT_NAME" } });

    // Options are ordered by procedureOptionId, and the option groups below by
    // procedureOptionGroupId; both link back to the procedure through their own I_TRT column.
    addOneToManyOwnedSortedMapping(descriptor, "options", ProcedureOption.class,
        new String[][] { { "SNP_USER_EXIT.I_TRT", "SNP_TRT.I_TRT" } },
        new String[] { "procedureOptionId" });

    addOneToManyOwnedSortedMapping(descriptor, "optionGroups",
        ProcedureOptionGroup.class, new String[][] { {
            "SNP_USER_EXIT_GROUP.I_TRT",
            "SNP_TRT.I_TRT" } },
        new String[] { "procedureOptionGroupId" });

    // The default value is true.
    descriptor.addMapping(createBooleanMapping("multiConnectionSupported",
        "KIM_MULTI_DSERVER", true));

    // Flex field overrides go through the work-repository helper, in line with the WorkText
    // description mapped above.
    addWorkOverridenFlexFieldValuesMapping(descriptor,
        "overridenFlexFieldValues");

    return descriptor;
  }
}
