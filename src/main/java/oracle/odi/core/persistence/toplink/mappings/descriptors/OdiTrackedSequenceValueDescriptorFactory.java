/*
 * Builds the EclipseLink descriptor that maps OdiTrackedSequenceValue objects to SNP_SESS_TASK_LS
 * rows, which hold an initial and a final value. The five-column key reuses the join columns of
 * the two one-to-one mappings. SESS_NO, SCEN_TASK_NO, NNO and NB_RUN locate the owning
 * OdiSessionTaskLog, and SEQ_NAME together with the non-key SB_NO locates the
 * OdiSessionBlueprintSequence. Caching uses a small soft/weak identity map, and the descriptor
 * registers no event listeners or cascade settings.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.OdiTrackedSequenceValue;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintSequence;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiTrackedSequenceValueDescriptorFactory
    extends AbstractClassDescriptorFactory
{
  /**
   * Creates a new <code>OdiTrackedSequenceValueDescriptorFactory</code>.
   */
  public OdiTrackedSequenceValueDescriptorFactory()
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
    descriptor.setJavaClass(OdiTrackedSequenceValue.class);

    // relational table
    descriptor.addTableName("SNP_SESS_TASK_LS");
    // Four of the five key columns also form the join to SNP_SESS_TASK_LOG, so the rows of one
    // task log are told apart only by SEQ_NAME.
    descriptor.addPrimaryKeyFieldName("SNP_SESS_TASK_LS.NB_RUN");
    descriptor.addPrimaryKeyFieldName("SNP_SESS_TASK_LS.NNO");
    descriptor.addPrimaryKeyFieldName("SNP_SESS_TASK_LS.SCEN_TASK_NO");
    descriptor.addPrimaryKeyFieldName("SNP_SESS_TASK_LS.SEQ_NAME");
    descriptor.addPrimaryKeyFieldName("SNP_SESS_TASK_LS.SESS_NO");

    // Holds up to 100 recently used objects through soft references and the rest through weak
    // references, so cached entries can be reclaimed by the garbage collector.
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);

    // ===============
    // Alias
    // ===============
    // JPQL queries will use that alias to refer to the class
    descriptor.setAlias("OdiTrackedSequenceValue");

    // There is no concept of deleted state, but its within TopLink
    descriptor.getQueryManager().checkCacheForDoesExist();

    // Start and end values are plain columns with no converter.
    descriptor.addMapping(createDirectToFieldMapping("finalValue",
                                                     "SNP_SESS_TASK_LS.END_VALUE"));

    descriptor.addMapping(createDirectToFieldMapping("initialValue",
                                                     "SNP_SESS_TASK_LS.START_VALUE"));

    // Joins on SB_NO, which is neither a key column nor mapped directly in this descriptor, plus
    // SEQ_NAME, which is shared with the primary key.
    descriptor.addMapping(createOneToOneMapping("sessionBlueprintSequence",
                                                OdiSessionBlueprintSequence.class,
                                                false,
                                                new String[][]{
                                                {"SNP_SESS_TASK_LS.SB_NO",
                                                 "SNP_SEQ_SB.SB_NO"},
                                                {"SNP_SESS_TASK_LS.SEQ_NAME",
                                                 "SNP_SEQ_SB.SEQ_NAME"}},
                                                true,
                                                false,
                                                (String[][])null,
                                                null));

    // Joins on four of the five key columns, so the row's own identity fixes which task log it
    // belongs to.
    descriptor.addMapping(createOneToOneMapping("sessionTaskLog",
                                                OdiSessionTaskLog.class,
                                                false,
                                                new String[][]{
                                                {"SNP_SESS_TASK_LS.SESS_NO",

                                                 "SNP_SESS_TASK_LOG.SESS_NO"},
                                                {"SNP_SESS_TASK_LS.SCEN_TASK_NO",
                                                 "SNP_SESS_TASK_LOG.SCEN_TASK_NO"},
                                                {"SNP_SESS_TASK_LS.NNO",
                                                 "SNP_SESS_TASK_LOG.NNO"},
                                                {"SNP_SESS_TASK_LS.NB_RUN",
                                                 "SNP_SESS_TASK_LOG.NB_RUN"}},
                                                true,
                                                false,
                                                (String[][])null,
                                                null));

    return descriptor;
  }
}
