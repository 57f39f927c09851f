package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.variable.OdiVariableValue;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Builds the descriptor for OdiVariableValue in SNP_VAR_DATA, the values a variable took in a
 * context, keyed by context, variable name and value id. A long text value is the text of
 * SNP_TXT_HEADER that I_TXT_VAR_T points to, read through an outer join. The values are only read.
 */
public class OdiVariableValueDescriptorFactory
    extends AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();

    descriptor.setJavaClass(OdiVariableValue.class);

    descriptor.addTableName("SNP_VAR_DATA");
    // Rows from both tables form one object; the join expression below defines how their rows
    // match.
    descriptor.addTableName("SNP_TXT_HEADER");
    descriptor.addPrimaryKeyFieldName("SNP_VAR_DATA.CONTEXT_CODE");
    descriptor.addPrimaryKeyFieldName("SNP_VAR_DATA.VAR_NAME");
    descriptor.addPrimaryKeyFieldName("SNP_VAR_DATA.I_VAL");

    ExpressionBuilder builder = new ExpressionBuilder();
    // Outer join: a value with no I_TXT_VAR_T still loads, and its longTextValue is then null.
    descriptor.getQueryManager().setMultipleTableJoinExpression(
        builder.getField("SNP_VAR_DATA.I_TXT_VAR_T").equalOuterJoin(builder.getField("SNP_TXT_HEADER.I_TXT")));
    // Read only, so the unit of work never writes these objects back.
    descriptor.setShouldBeReadOnly(true);

    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);

    descriptor.setAlias("OdiVariableValue");

    descriptor.getQueryManager().checkCacheForDoesExist();

    addSecondClassMappings(descriptor);

    descriptor.addMapping(createDirectToFieldMapping("contextCode", "SNP_VAR_DATA.CONTEXT_CODE"));
    descriptor.addMapping(createDirectToFieldMapping("variableName", "SNP_VAR_DATA.VAR_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("valueId", "SNP_VAR_DATA.I_VAL"));
    descriptor.addMapping(createDirectToFieldMapping("shortTextValue", "SNP_VAR_DATA.VAR_V"));
    descriptor.addMapping(createDirectToFieldMapping("numericValue", "SNP_VAR_DATA.VAR_N"));
    descriptor.addMapping(createDirectToFieldMapping("dataValue", "SNP_VAR_DATA.VAR_D"));
    descriptor.addMapping(createDirectToFieldMapping("longTextValue", "SNP_TXT_HEADER.FULL_TEXT"));

    // The composite key class must match the three primary key fields: context code, variable name
    // and value id.
    setCompositeKeyClass(descriptor, OdiVariableValue.OdiVariableValueId.class);

    return descriptor;
  }
}
