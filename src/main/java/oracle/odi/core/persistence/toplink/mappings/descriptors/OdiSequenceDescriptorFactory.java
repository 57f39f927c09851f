/*
 * Builds the EclipseLink descriptor for project sequences stored in SNP_SEQUENCE. It maps the
 * identifier, name, increment, target table and column, logical schema and native sequence name,
 * plus a link to the owning project, a row filter text and a type stored as a digit code. Besides
 * the mappings, it sets two descriptor properties and registers two event listeners on the
 * descriptor's event manager.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiSequenceDescriptorFactory extends AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiSequence.class);
    descriptor.addTableName("SNP_SEQUENCE");
    descriptor.addPrimaryKeyFieldName("SNP_SEQUENCE.SEQ_ID");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiSequence");
    // Descriptor properties are free-form name and value entries attached to the descriptor;
    // "parentName" names the project attribute mapped below.
    descriptor.setProperty("hasIndChange", Boolean.valueOf(true));
    descriptor.setProperty("parentName", "project");
    descriptor.getQueryManager().checkCacheForDoesExist();
    // Both listeners receive this descriptor's lifecycle events and are registered in this order.
    descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
    descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
    addFirstClassMappings(descriptor);
    descriptor.addMapping(createDirectToFieldMapping("columnName", "SNP_SEQUENCE.SPC_COL"));
    descriptor.addMapping(createDirectToFieldMapping("incrementValue", "SNP_SEQUENCE.INCR"));
    descriptor.addMapping(createDirectToFieldMapping("logicalSchemaName", "SNP_SEQUENCE.LSCHEMA_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("name", "SNP_SEQUENCE.SEQ_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("nativeSequenceName", "SNP_SEQUENCE.DB_SEQ_NAME"));
    // seqType and type are separate attributes backed by different columns, SEQ_TYPE and IND_STD.
    descriptor.addMapping(createDirectToFieldMapping("seqType", "SNP_SEQUENCE.SEQ_TYPE"));
    // The primary key column is also exposed as the sequenceId attribute.
    descriptor.addMapping(createDirectToFieldMapping("sequenceId", "SNP_SEQUENCE.SEQ_ID"));
    descriptor.addMapping(createDirectToFieldMapping("tableName", "SNP_SEQUENCE.SPC_TAB"));
    descriptor.addMapping(createOneToOneMapping("project", OdiProject.class, false, new String[][] { { "SNP_SEQUENCE.I_PROJECT", "SNP_PROJECT.I_PROJECT" } }, false, false, (String[][])null, null));
    // The row filter text is reached through I_TXT_SPC_WHERE, which joins to a header row in
    // SNP_TXT_HEADER.
    descriptor.addMapping(createOneToOneMapping("rowFilter", WorkText.class, true, new String[][] { { "SNP_SEQUENCE.I_TXT_SPC_WHERE", "SNP_TXT_HEADER.I_TXT" } }, false, false, (String[][])null, null));
    // The type is stored as a digit string: "0" for SPECIFIC, "1" for STANDARD and "2" for NATIVE.
    descriptor.addMapping(createEnumMapping("type", "IND_STD", OdiSequence.SequenceType.STANDARD, new Object[][] { { OdiSequence.SequenceType.NATIVE, "2" }, { OdiSequence.SequenceType.STANDARD, "1" }, { OdiSequence.SequenceType.SPECIFIC, "0" } }));
    return descriptor;
  }
}
