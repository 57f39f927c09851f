/*
 * Builds the EclipseLink descriptor that maps each variable to one SNP_VAR row keyed by I_VAR.
 * Scalar defaults sit in SNP_VAR columns. The project, the logical schema and three texts are
 * one-to-one links resolved through join columns. Data type and value persistence are stored as
 * one-letter codes.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.OdiVariable.DataType;
import oracle.odi.domain.project.OdiVariable.ValuePersistence;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.topology.OdiLogicalSchema;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Maps variables, project (VAR_TYPE "P") or global ("G"), on SNP_VAR. Their texts (description,
 * refresh query, long text default value) are private owned rows of SNP_TXT_HEADER.
 */
public class OdiVariableDescriptorFactory extends AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiVariable.class);
    descriptor.addTableName("SNP_VAR");
    descriptor.addPrimaryKeyFieldName("SNP_VAR.I_VAR");
    // A soft-cache weak identity map of size 100 keeps recently used variables softly referenced
    // and lets the others be garbage collected.
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiVariable");
    descriptor.setProperty("hasIndChange", Boolean.valueOf(true));
    // parentName points at the "project" attribute mapped below.
    descriptor.setProperty("parentName", "project");
    // Existence checks before a write consult the cache, not the database, to choose between
    // insert and update.
    descriptor.getQueryManager().checkCacheForDoesExist();
    descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
    descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
    addFirstClassMappings(descriptor);
    // The primary key column is also exposed as the variableId attribute.
    descriptor.addMapping(createDirectToFieldMapping("variableId", "SNP_VAR.I_VAR"));
    descriptor.addMapping(createDirectToFieldMapping("name", "SNP_VAR.VAR_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("varType", "SNP_VAR.VAR_TYPE"));
    descriptor.addMapping(createDirectToFieldMapping("defaultShortTextValue", "SNP_VAR.DEF_V"));
    descriptor.addMapping(createDirectToFieldMapping("defaultNumericValue", "SNP_VAR.DEF_N"));
    descriptor.addMapping(createDirectToFieldMapping("defaultDateValue", "SNP_VAR.DEF_DATE"));
    // Data types are stored as single letters: LONG_TEXT as "T", SHORT_TEXT as "A", DATE as "D"
    // and NUMERIC as "N".
    descriptor.addMapping(createEnumMapping("dataType", "SNP_VAR.VAR_DATATYPE", DataType.SHORT_TEXT, new Object[][] { { DataType.LONG_TEXT, "T" }, { DataType.SHORT_TEXT, "A" }, { DataType.DATE, "D" }, { DataType.NUMERIC, "N" } }));
    // Value persistence codes are HISTORIZE "H", NON_PERSISTENT "S", NON_TRACKABLE "N" and
    // LATEST_VALUE "L".
    descriptor.addMapping(createEnumMapping("valuePersistence", "SNP_VAR.IND_STORE", ValuePersistence.LATEST_VALUE, new Object[][] { { ValuePersistence.HISTORIZE, "H" }, { ValuePersistence.NON_PERSISTENT, "S" }, { ValuePersistence.NON_TRACKABLE, "N" }, { ValuePersistence.LATEST_VALUE, "L" } }));
    descriptor.addMapping(createOneToOneMapping("project", OdiProject.class, false, new String[][] { { "SNP_VAR.I_PROJECT", "SNP_PROJECT.I_PROJECT" } }, false, false, (String[][])null, null));
    // The logical schema is joined by its name, LSCHEMA_NAME, rather than by a numeric id.
    descriptor.addMapping(createOneToOneMapping("logicalSchema", OdiLogicalSchema.class, false, new String[][] { { "SNP_VAR.LSCHEMA_NAME", "SNP_LSCHEMA.LSCHEMA_NAME" } }, false, false, (String[][])null, null));
    // The three text links differ only in the SNP_VAR column joined to SNP_TXT_HEADER.I_TXT. They
    // are the only mappings here that pass true as the third argument, matching the private owned
    // texts.
    descriptor.addMapping(createOneToOneMapping("description", WorkText.class, true, new String[][] { { "SNP_VAR.I_TXT_VAR", "SNP_TXT_HEADER.I_TXT" } }, false, false, (String[][])null, null));
    descriptor.addMapping(createOneToOneMapping("refreshQuery", WorkText.class, true, new String[][] { { "SNP_VAR.I_TXT_VAR_IN", "SNP_TXT_HEADER.I_TXT" } }, false, false, (String[][])null, null));
    descriptor.addMapping(createOneToOneMapping("defaultLongTextValue", WorkText.class, true, new String[][] { { "SNP_VAR.I_TXT_VAR_VAL_TXT", "SNP_TXT_HEADER.I_TXT" } }, false, false, (String[][])null, null));
    return descriptor;
  }
}
