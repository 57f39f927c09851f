/*
 * Builds the EclipseLink descriptor that maps OdiLoadPlanInstanceVariable to SNP_LPI_VAR, one row
 * per variable name within a load plan instance. It sets the key and cache policy, then maps the
 * values and refresh SQL. It links the description text, the instance and the logical schema, and
 * decodes the data type from a one-letter column.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceVariable;
import oracle.odi.domain.texts.ExpText;
import oracle.odi.domain.topology.OdiLogicalSchema;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiLoadPlanInstanceVariableDescriptorFactory extends AbstractClassDescriptorFactory
{

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor descriptor;
		
		descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiLoadPlanInstanceVariable.class);
		descriptor.addTableName("SNP_LPI_VAR");
		descriptor.addPrimaryKeyFieldName("SNP_LPI_VAR.I_LP_INST");
		descriptor.addPrimaryKeyFieldName("SNP_LPI_VAR.VAR_NAME");
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		descriptor.setAlias("OdiLoadPlanInstanceVariable");
		descriptor.getQueryManager().checkCacheForDoesExist();
		addSecondClassMappings(descriptor);
		
		// VAR_NAME is both part of the key and the value of name, so name identifies the variable
		// within its instance.
		descriptor.addMapping(
				createDirectToFieldMapping(
						"name",
						"SNP_LPI_VAR.VAR_NAME"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"sqlText",
						"SNP_LPI_VAR.REFRESH_SQL"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"value",
						"SNP_LPI_VAR.VAR_VALUE"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"varLongValue",
						"SNP_LPI_VAR.VAR_LONG_VALUE"));
		descriptor.addMapping(
				createOneToOneMapping(
						"description",
						ExpText.class,
						false,
						new String[][] {{"SNP_LPI_VAR.I_TXT_DESC","SNP_EXP_TXT_HEADER.I_TXT"}},
						false,
						false,
						(String[][]) null,
						null));
		descriptor.addMapping(
				createOneToOneMapping(
						"loadPlanInstance",
						OdiLoadPlanInstance.class,
						false,
						new String[][] {{"SNP_LPI_VAR.I_LP_INST","SNP_LP_INST.I_LP_INST"}},
						false,
						false,
						(String[][]) null,
						null));
		// Joins on LSCHEMA_NAME, so the schema is found by its name rather than by a numeric id.
		descriptor.addMapping(
				createOneToOneMapping(
						"logicalSchema",
						OdiLogicalSchema.class,
						false,
						new String[][] {{"SNP_LPI_VAR.LSCHEMA_NAME","SNP_LSCHEMA.LSCHEMA_NAME"}},
						false,
						false,
						(String[][]) null,
						null));
		// Unlike the step descriptors, null is passed ahead of the code table here. The data type
		// codes are A, N, T and D for short text, numeric, long text and date.
		descriptor.addMapping(
				createEnumMapping(
						"dataType",
						"VAR_DATATYPE",
						null,
						new Object[][]{
								{OdiVariable.DataType.SHORT_TEXT, "A"},
								{OdiVariable.DataType.NUMERIC, "N"},
								{OdiVariable.DataType.LONG_TEXT, "T"},
								{OdiVariable.DataType.DATE, "D"}
						}));
		return descriptor;
	}
}
