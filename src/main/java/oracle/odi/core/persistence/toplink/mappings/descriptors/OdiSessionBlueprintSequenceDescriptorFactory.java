/*
 * Builds the relational descriptor that maps OdiSessionBlueprintSequence to SNP_SEQ_SB, where each
 * row is one named sequence belonging to one session blueprint. The key combines SB_NO with
 * SEQ_NAME, and SB_NO also links the row back to its owning blueprint.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.sequence.SequenceType;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintSequence;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiSessionBlueprintSequenceDescriptorFactory
  extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();

    descriptor.setJavaClass(OdiSessionBlueprintSequence.class);
    descriptor.addTableName("SNP_SEQ_SB");
    descriptor.addPrimaryKeyFieldName("SNP_SEQ_SB.SB_NO");
    // Sequence names only need to be unique within one blueprint. Two blueprints can each hold a
    // sequence with the same name because SB_NO is the other key column.
    descriptor.addPrimaryKeyFieldName("SNP_SEQ_SB.SEQ_NAME");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiSessionBlueprintSequence");
    descriptor.getQueryManager().checkCacheForDoesExist();

    addSecondClassMappings(descriptor);

    descriptor.addMapping(
      createDirectToFieldMapping(
        "columnName",
        "SNP_SEQ_SB.SPC_COL"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "incrementValue",
        "SNP_SEQ_SB.INCR"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "maxValue",
        "SNP_SEQ_SB.STD_MAX"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "logicalSchemaName",
        "SNP_SEQ_SB.LSCHEMA_NAME"));
    // This attribute maps the key column SEQ_NAME, so changing it changes the row's identity.
    descriptor.addMapping(
      createDirectToFieldMapping(
        "name",
        "SNP_SEQ_SB.SEQ_NAME"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "nativeSequenceName",
        "SNP_SEQ_SB.DB_SEQ_NAME"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "rowFilter",
        "SNP_SEQ_SB.SPC_WHERE_TXT"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "tableName",
        "SNP_SEQ_SB.SPC_TAB"));

    // This is the reverse side of the blueprint's sessionBlueprintSequences collection, and it
    // uses the same SB_NO column that forms part of this row's key.
    descriptor.addMapping(
      createOneToOneMapping(
        "sessionBlueprint",
        OdiSessionBlueprint.class,
        false,
        new String[][] { 
          { "SNP_SEQ_SB.SB_NO", "SNP_SB.SB_NO" } },
        false,
        false,
        (String[][]) null,
        null));

    // IND_STD stores digits as text: "0" reads as SPECIFIC, "1" as STANDARD and "2" as NATIVE.
    // STANDARD is passed as the default.
    descriptor.addMapping(
      createEnumMapping(
        "type",
        "IND_STD",
        SequenceType.STANDARD,
        new Object[][] { 
          { SequenceType.NATIVE, "2" }, 
          { SequenceType.SPECIFIC, "0" }, 
          { SequenceType.STANDARD, "1" } }));

    return descriptor;
  }
}
