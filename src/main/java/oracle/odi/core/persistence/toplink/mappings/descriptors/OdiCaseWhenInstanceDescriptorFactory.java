/*
 * Maps OdiCaseWhenInstance onto SNP_LPI_STEP under OdiLoadPlanInstanceCaseCondition. It mirrors
 * the OdiCaseWhen mapping attribute for attribute. The only differences are that the load plan
 * instance column replaces the load plan column in the key, and every field is qualified by
 * SNP_LPI_STEP instead of SNP_LP_STEP.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.loadplan.OdiCaseWhen;
import oracle.odi.domain.runtime.lpi.OdiCaseWhenInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceCaseCondition;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiCaseWhenInstanceDescriptorFactory extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiCaseWhenInstance.class);
    descriptor.addTableName("SNP_LPI_STEP");
    // Identity is the pair of instance and step number, so a step number alone does not pick out
    // one object.
    descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_INST");
    descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_STEP");
    descriptor.getInheritancePolicy().setParentClass(OdiLoadPlanInstanceCaseCondition.class);
    descriptor.setAlias("OdiCaseWhenInstance");
    descriptor.getQueryManager().checkCacheForDoesExist();
    descriptor.addMapping(createDirectToFieldMapping("lp_except_dummy", "SNP_LPI_STEP.I_LP_STEP_EXCEPT"));
    descriptor.addMapping(createDirectToFieldMapping("order", "SNP_LPI_STEP.STEP_ORDER"));
    descriptor.addMapping(createDirectToFieldMapping("value", "SNP_LPI_STEP.VAR_VALUE"));
    descriptor.addMapping(createDirectToFieldMapping("varLongValue", "SNP_LPI_STEP.VAR_LONG_VALUE"));
    descriptor.addMapping(createBooleanMapping("enabled", "IND_ENABLED"));
    // The operator table reuses OdiCaseWhen.ComparisonOperator with the same texts as the
    // SNP_LP_STEP mapping, so "Is Not Null" read from either table yields IS_NOT_NULL. Editing one
    // list without the other would let the same VAR_OP text decode to different constants in the
    // two tables.
    descriptor.addMapping(createEnumMapping("testOperator", "VAR_OP", null, new Object[][] {
            {OdiCaseWhen.ComparisonOperator.IS_NULL, "Is Null"}, {OdiCaseWhen.ComparisonOperator.LESS_THAN, "<"},
            {OdiCaseWhen.ComparisonOperator.LESS_THAN_OR_EQUAL, "<="}, {OdiCaseWhen.ComparisonOperator.IS_NOT_NULL, "Is Not Null"},
            {OdiCaseWhen.ComparisonOperator.EQUALS, "="}, {OdiCaseWhen.ComparisonOperator.GREATER_THAN_OR_EQUAL, ">="},
            {OdiCaseWhen.ComparisonOperator.GREATER_THAN, ">"}, {OdiCaseWhen.ComparisonOperator.DIFFERENT, "<>"}}));
    return descriptor;
  }
}
