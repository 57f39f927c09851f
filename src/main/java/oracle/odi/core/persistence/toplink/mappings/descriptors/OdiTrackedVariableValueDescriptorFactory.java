/*
 * Builds the EclipseLink descriptor that maps OdiTrackedVariableValue objects to SNP_SESS_STEP_LV
 * rows, each holding initial and final values in four forms: date, long text, numeric and short
 * text. The four-column key overlaps the one-to-one joins. NB_RUN, NNO and SESS_NO locate the
 * OdiSessionStepLog in SNP_STEP_LOG, while VAR_NAME with the non-key SB_NO locates the
 * OdiSessionBlueprintVariable in SNP_VAR_SB. Setup matches the tracked sequence descriptor: a
 * 100-entry soft/weak identity map, cache-based existence checks and no listeners.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.session.OdiSessionStepLog;
import oracle.odi.domain.runtime.session.OdiTrackedVariableValue;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintVariable;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiTrackedVariableValueDescriptorFactory
    extends AbstractClassDescriptorFactory
{
  /**
   * Creates a new <code>OdiTrackedVariableValueDescriptorFactory</code>.
   */
  public OdiTrackedVariableValueDescriptorFactory()
  {
    super();
  }

  @Override
  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();

    // ============================
    // Java/relational correlation
    // ============================

    // Java class
    descriptor.setJavaClass(OdiTrackedVariableValue.class);

    // relational table
    descriptor.addTableName("SNP_SESS_STEP_LV");
    // A row is unique per step log (NB_RUN, NNO, SESS_NO) and variable name, so one step log can
    // hold values for many variables, but only one row per name.
    descriptor.addPrimaryKeyFieldName("SNP_SESS_STEP_LV.NB_RUN");
    descriptor.addPrimaryKeyFieldName("SNP_SESS_STEP_LV.NNO");
    descriptor.addPrimaryKeyFieldName("SNP_SESS_STEP_LV.SESS_NO");
    descriptor.addPrimaryKeyFieldName("SNP_SESS_STEP_LV.VAR_NAME");

    // Keeps the 100 most recently used objects through soft references and the rest through weak
    // references, so entries can be reclaimed by the garbage collector.
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);

    // ===============
    // Alias
    // ===============
    // JPQL queries will use that alias to refer to the class
    descriptor.setAlias("OdiTrackedVariableValue");

    // There is no concept of deleted state, but its within TopLink
    descriptor.getQueryManager().checkCacheForDoesExist();

    // ==================
    // Mapping creation
    // ==================

    descriptor.addMapping(createDirectToFieldMapping("finalDateValue",
                                                     "SNP_SESS_STEP_LV.END_DATE_VALUE"));

    // Each value form has its own column, both for the final values here and for the initial
    // values below.
    descriptor.addMapping(createDirectToFieldMapping("finalLongTextValue",
                                                     "SNP_SESS_STEP_LV.END_LONG_VALUE"));

    descriptor.addMapping(createDirectToFieldMapping("finalNumericValue",
                                                     "SNP_SESS_STEP_LV.END_NUM_VALUE"));

    descriptor.addMapping(createDirectToFieldMapping("finalShortTextValue",
                                                     "SNP_SESS_STEP_LV.END_SHORT_VALUE"));

    // The start columns mirror the end columns one for one. Each is an independent direct mapping
    // with no converter, so nothing in this descriptor decides which form is filled for a given
    // variable.
    descriptor.addMapping(createDirectToFieldMapping("initialDateValue",
                                                     "SNP_SESS_STEP_LV.START_DATE_VALUE"));

    descriptor.addMapping(createDirectToFieldMapping("initialLongTextValue",
                                                     "SNP_SESS_STEP_LV.START_LONG_VALUE"));

    descriptor.addMapping(createDirectToFieldMapping("initialNumericValue",
                                                     "SNP_SESS_STEP_LV.START_NUM_VALUE"));

    descriptor.addMapping(createDirectToFieldMapping("initialShortTextValue",
                                                     "SNP_SESS_STEP_LV.START_SHORT_VALUE"));

    // Joins on three of the four key columns and leaves out VAR_NAME, so all variable rows of one
    // step refer to the same OdiSessionStepLog.
    descriptor.addMapping(createOneToOneMapping("sessionStepLog",
                                                OdiSessionStepLog.class,
                                                false,
                                                new String[][]{
                                                {"SNP_SESS_STEP_LV.NB_RUN",
                                                 "SNP_STEP_LOG.NB_RUN"},
                                                {"SNP_SESS_STEP_LV.NNO",
                                                 "SNP_STEP_LOG.NNO"},
                                                {"SNP_SESS_STEP_LV.SESS_NO",
                                                 "SNP_STEP_LOG.SESS_NO"}},
                                                true,
                                                false,
                                                (String[][])null,
                                                null));

    // SB_NO is not a key column and has no direct mapping in this descriptor; it appears only in
    // this join, while VAR_NAME is shared with the primary key.
    descriptor.addMapping(createOneToOneMapping("sessionBlueprintVariable",
                                                OdiSessionBlueprintVariable.class,
                                                false,
                                                new String[][]{
                                                {"SNP_SESS_STEP_LV.SB_NO",
                                                 "SNP_VAR_SB.SB_NO"},
                                                {"SNP_SESS_STEP_LV.VAR_NAME",
                                                 "SNP_VAR_SB.VAR_NAME"}},
                                                true,
                                                false,
                                                (String[][])null,
                                                null));

    return descriptor;
  }
}
