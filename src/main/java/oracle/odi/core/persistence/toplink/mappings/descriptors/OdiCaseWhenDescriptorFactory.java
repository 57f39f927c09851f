/*
 * Describes how OdiCaseWhen objects map to SNP_LP_STEP as a subclass of OdiLoadPlanCaseCondition,
 * keyed by load plan and step. Beyond the key it maps step order, the compared value in short and
 * long form, the enabled flag and a comparison operator stored as text.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.loadplan.OdiCaseWhen;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanCaseCondition;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiCaseWhenDescriptorFactory extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiCaseWhen.class);
    descriptor.addTableName("SNP_LP_STEP");
    descriptor.addPrimaryKeyFieldName("SNP_LP_STEP.I_LOAD_PLAN");
    descriptor.addPrimaryKeyFieldName("SNP_LP_STEP.I_LP_STEP");
    descriptor.getInheritancePolicy().setParentClass(OdiLoadPlanCaseCondition.class);
    descriptor.setAlias("OdiCaseWhen");
    // checkCacheForDoesExist makes existence checks consult the identity map instead of querying
    // the table.
    descriptor.getQueryManager().checkCacheForDoesExist();
    descriptor.addMapping(createDirectToFieldMapping("lp_except_dummy", "SNP_LP_STEP.I_LP_STEP_EXCEPT"));
    descriptor.addMapping(createDirectToFieldMapping("order", "SNP_LP_STEP.STEP_ORDER"));
    descriptor.addMapping(createDirectToFieldMapping("value", "SNP_LP_STEP.VAR_VALUE"));
    descriptor.addMapping(createDirectToFieldMapping("varLongValue", "SNP_LP_STEP.VAR_LONG_VALUE"));
    descriptor.addMapping(createBooleanMapping("enabled", "IND_ENABLED"));
    // Each pair links an enum constant to the text kept in VAR_OP; for example LESS_THAN_OR_EQUAL
    // is written as "<=" and DIFFERENT as "<>". The same table appears in the instance factory, so
    // the two lists must change together.
    descriptor.addMapping(createEnumMapping("testOperator", "VAR_OP", null, new Object[][] {
            {OdiCaseWhen.ComparisonOperator.IS_NULL, "Is Null"}, {OdiCaseWhen.ComparisonOperator.LESS_THAN, "<"},
            {OdiCaseWhen.ComparisonOperator.LESS_THAN_OR_EQUAL, "<="}, {OdiCaseWhen.ComparisonOperator.IS_NOT_NULL, "Is Not Null"},
            {OdiCaseWhen.ComparisonOperator.EQUALS, "="}, {OdiCaseWhen.ComparisonOperator.GREATER_THAN_OR_EQUAL, ">="},
            {OdiCaseWhen.ComparisonOperator.GREATER_THAN, ">"}, {OdiCaseWhen.ComparisonOperator.DIFFERENT, "<>"}}));
    return descriptor;
  }
}
