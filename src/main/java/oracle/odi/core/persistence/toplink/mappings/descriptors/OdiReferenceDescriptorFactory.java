/*
 * Maps OdiReference to SNP_JOIN rows keyed by I_JOIN. Beyond the first-class mappings, it stores
 * the primary side's names and links to the foreign and primary datastores, a primary datastore
 * shortcut, the primary model and a complex SQL text. It also maps the ordered reference columns,
 * three boolean flags and three coded enums. Both InsertUpdateDeleteHandler and
 * MissingRefDeletionHandler are registered to receive its events.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.ReferenceColumn;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiReferenceDescriptorFactory
  extends AbstractClassDescriptorFactory
{
  public OdiReferenceDescriptorFactory() {}
  
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    

    descriptor.setJavaClass(OdiReference.class);
    

    descriptor.addTableName("SNP_JOIN");
    

    descriptor.addPrimaryKeyFieldName("SNP_JOIN.I_JOIN");
    

    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    

    descriptor.setAlias("OdiReference");
    

    descriptor.setProperty("hasIndChange", Boolean.valueOf(true));
    

    // parentName holds the name of the foreignDataStore mapping below, so renaming that attribute
    // means changing this value too.
    descriptor.setProperty("parentName", "foreignDataStore");
    

    descriptor.getQueryManager().checkCacheForDoesExist();
    

    descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
    

    descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
    

    addFirstClassMappings(descriptor);
    

    descriptor.addMapping(createDirectToFieldMapping("name", "SNP_JOIN.FK_NAME"));
    // The primary side's alias, catalog, table and schema names are stored as text alongside the
    // primaryDataStore link below.
    descriptor.addMapping(createDirectToFieldMapping("primaryDataStoreAlias", "SNP_JOIN.PK_TABLE_ALIAS"));
    descriptor.addMapping(createDirectToFieldMapping("primaryDataStoreCatalogName", "SNP_JOIN.PK_CATALOG"));
    descriptor.addMapping(createDirectToFieldMapping("primaryDataStoreName", "SNP_JOIN.PK_TABLE_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("primaryDataStoreSchemaName", "SNP_JOIN.PK_SCHEMA"));
    // referenceId reads the same I_JOIN column that is the primary key.
    descriptor.addMapping(createDirectToFieldMapping("referenceId", "SNP_JOIN.I_JOIN"));
    

    descriptor.addMapping(createOneToOneMapping("complexSqltxt", WorkText.class, true, new String[][] { { "SNP_JOIN.I_TXT_COMPLEX", "SNP_TXT_HEADER.I_TXT" } }, false, false, (String[][]) null, null));
    

    // foreignDataStore and primaryDataStore both target SNP_TABLE.I_TABLE, through I_TABLE_FK and
    // I_TABLE_PK. primaryDataStoreShortcut uses a third column, I_SC_TABLE_PK.
    descriptor.addMapping(createOneToOneMapping("foreignDataStore", OdiDataStore.class, false, new String[][] { { "SNP_JOIN.I_TABLE_FK", "SNP_TABLE.I_TABLE" } }, false, false, (String[][]) null, null));
    

    descriptor.addMapping(createOneToOneMapping("primaryDataStore", OdiDataStore.class, false, new String[][] { { "SNP_JOIN.I_TABLE_PK", "SNP_TABLE.I_TABLE" } }, false, false, (String[][]) null, null));
    

    descriptor.addMapping(createOneToOneMapping("primaryDataStoreShortcut", OdiDataStore.class, false, new String[][] { { "SNP_JOIN.I_SC_TABLE_PK", "SNP_TABLE.I_TABLE" } }, false, false, (String[][]) null, null));
    

    descriptor.addMapping(createOneToOneMapping("primaryModel", OdiModel.class, false, new String[][] { { "SNP_JOIN.PK_I_MOD", "SNP_MODEL.I_MOD" } }, false, false, (String[][]) null, null));
    

    // Reference columns join on SNP_JOIN_COL.I_JOIN, and unlike the other collections in this
    // document they pass the attribute name position as an extra argument.
    descriptor.addMapping(createOneToManyMapping("referenceColumns", ReferenceColumn.class, true, true, OdiIndirectList.class, new String[][] { { "SNP_JOIN_COL.I_JOIN", "SNP_JOIN.I_JOIN" } }, new String[] { "position" }, false));
    

    // Each flag maps one column to a boolean attribute, with true passed as the third argument.
    descriptor.addMapping(createBooleanMapping("staticCheckEnabled", "CHECK_STAT", true));
    descriptor.addMapping(createBooleanMapping("flowCheckEnabled", "CHECK_FLOW", true));
    descriptor.addMapping(createBooleanMapping("active", "IND_ACTIVE", true));
    

    // FK_TYPE codes map "D" to a database reference, "C" to a complex reference and "U" to an ODI
    // reference. ODI_REFERENCE is also the value passed as the third argument.
    descriptor.addMapping(createEnumMapping("referenceType", "FK_TYPE", OdiReference.ReferenceType.ODI_REFERENCE, new Object[][] { { OdiReference.ReferenceType.DB_REFERENCE, "D" }, { OdiReference.ReferenceType.COMPLEX_REFERENCE, "C" }, { OdiReference.ReferenceType.ODI_REFERENCE, "U" } }));
    

    // Delete and update rules share one code table, so a DEL_RULE of "S" reads as SET_NULL. Both
    // pass null as the third argument, where referenceType passes a value.
    descriptor.addMapping(createEnumMapping("deleteAction", "DEL_RULE", null, new Object[][] { { OdiReference.CascadingRule.CASCADE, "C" }, { OdiReference.CascadingRule.NO_ACTION, "N" }, { OdiReference.CascadingRule.RESTRICT, "R" }, { OdiReference.CascadingRule.SET_NULL, "S" } }));
    

    descriptor.addMapping(createEnumMapping("updateAction", "UPD_RULE", null, new Object[][] { { OdiReference.CascadingRule.CASCADE, "C" }, { OdiReference.CascadingRule.NO_ACTION, "N" }, { OdiReference.CascadingRule.RESTRICT, "R" }, { OdiReference.CascadingRule.SET_NULL, "S" } }));
    

    addWorkOverridenFlexFieldValuesMapping(descriptor, "overridenFlexFieldValues");
    
    return descriptor;
  }
}
