/*
 * Builds the EclipseLink descriptor that maps OdiDataStore onto rows of SNP_TABLE, keyed by
 * I_TABLE. The method sets the identity and cache settings first, then registers four event
 * listeners, then adds the shared base mappings. After that it adds the type-specific mappings:
 * direct columns, booleans, two embedded aggregates, single-object links, child collections and
 * coded enums. The FileDescriptor and HadoopStorageDescriptor aggregates get their own descriptors
 * from sibling factories. The column pairs here must therefore name the same aggregate fields that
 * those factories use. Every setting goes onto a local descriptor, so each call returns a fresh
 * instance.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.DataStoreDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.model.AbstractOdiSubModel;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiCondition;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiFilter;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiMainPartition;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.DirectToFieldMapping;

public class OdiDataStoreDescriptorFactory extends AbstractClassDescriptorFactory {

  public OdiDataStoreDescriptorFactory()
  {
  }

  @Override
  public ClassDescriptor createClassDescriptor() throws Exception {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiDataStore.class);
    descriptor.addTableName("SNP_TABLE");
    // I_TABLE is the identity column; the same column is also mapped to the dataStoreId attribute
    // further down, so the attribute and the key always hold one value.
    descriptor.addPrimaryKeyFieldName("SNP_TABLE.I_TABLE");
    // A soft-cache weak identity map holds recently used data stores through soft references and
    // the rest through weak ones. The size of 100 set next bounds that soft sub-cache, so older
    // entries can still be collected under memory pressure.
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiDataStore");
    descriptor.setProperty("hasIndChange", Boolean.TRUE);
    // The value "subModel" is the attribute name of the subModel one-to-one mapping added below,
    // so renaming that attribute means changing this property too.
    descriptor.setProperty("parentName", "subModel");
    // The does-exist check consults only the cache: a data store found there counts as existing,
    // and one that is absent is treated as new. An object dropped from the cache is therefore
    // written as an insert rather than an update.
    descriptor.getQueryManager().checkCacheForDoesExist();

    // Descriptor Events

    descriptor.getDescriptorEventManager().addListener(
        new InsertUpdateDeleteHandler());

    // The listeners go onto one event manager in a fixed order: the generic insert/update/delete
    // handler first, then the missing-reference, shortcut and data-store deletion handlers.
    descriptor.getDescriptorEventManager().addListener(
        new MissingRefDeletionHandler());

    descriptor.getDescriptorEventManager().addListener(
        new ShortcutableDeletionHandler());

    descriptor.getDescriptorEventManager().addListener(
        new DataStoreDeletionHandler());

    // The base-class mappings shared by first-class objects are added before the type-specific
    // ones; the format-type and data-type factories make the same call.
    addFirstClassMappings(descriptor);

    DirectToFieldMapping dataServiceNameMapping =
      createDirectToFieldMapping("dataServiceName", "SNP_TABLE.WS_NAME");
    descriptor.addMapping(dataServiceNameMapping);

    DirectToFieldMapping dataServicePublishedEntityNameMapping =
      createDirectToFieldMapping("dataServicePublishedEntityName", "SNP_TABLE.WS_ENTITY_NAME");
    descriptor.addMapping(dataServicePublishedEntityNameMapping);

    DirectToFieldMapping dataStoreIdMapping =
      createDirectToFieldMapping("dataStoreId", "SNP_TABLE.I_TABLE");
    descriptor.addMapping(dataStoreIdMapping);

    DirectToFieldMapping defaultAliasMapping =
      createDirectToFieldMapping("defaultAlias", "SNP_TABLE.TABLE_ALIAS");
    descriptor.addMapping(defaultAliasMapping);

    DirectToFieldMapping nameMapping =
      createDirectToFieldMapping("name", "SNP_TABLE.TABLE_NAME");
    descriptor.addMapping(nameMapping);

    DirectToFieldMapping resourceNameMapping =
      createDirectToFieldMapping("resourceName", "SNP_TABLE.RES_NAME");
    descriptor.addMapping(resourceNameMapping);

    DirectToFieldMapping rowCountMapping =
      createDirectToFieldMapping("rowCount", "SNP_TABLE.R_COUNT");
    descriptor.addMapping(rowCountMapping);

    DirectToFieldMapping cdcOrderMapping =
      createDirectToFieldMapping("cdcOrder", "SNP_TABLE.JRN_ORDER");
    descriptor.addMapping(cdcOrderMapping);

    // I_SC_ORIG_TABLE is mapped twice: as the raw shortcutOrigId value here, and as the
    // shortcutOrig object below. This call passes three extra arguments that the other direct
    // mappings here do not.
    DirectToFieldMapping shortcutOriginalIdMapping =
      createDirectToFieldMapping("shortcutOrigId",
                                 "SNP_TABLE.I_SC_ORIG_TABLE",
                                 true,
                                 null, null);
    descriptor.addMapping(shortcutOriginalIdMapping);

    org.eclipse.persistence.mappings.DatabaseMapping cdcEnabledMapping =
    createBooleanMapping("cdcEnabled", "SNP_TABLE.IND_JRN");
    descriptor.addMapping(cdcEnabledMapping);

    // Each pair links a real SNP_TABLE column to a field name of the FileDescriptor aggregate. For
    // example, FILE_DEC_SEP feeds the field "decimalSeparator->DIRECT", which the FileDescriptor
    // factory maps to decimalSeparator. Both sides must use identical strings.
    org.eclipse.persistence.mappings.DatabaseMapping fileDescriptorMapping =
      createAggregateObjectMapping("fileDescriptor",
                                   OdiDataStore.FileDescriptor.class, true,
                                   new String[][] {
          { "SNP_TABLE.FILE_DEC_SEP", "decimalSeparator->DIRECT" },
          { "SNP_TABLE.FILE_SEP_FIELD", "fieldSeparator->DIRECT" },
          { "SNP_TABLE.FILE_FIRST_ROW", "skipHeadingLines->DIRECT" },
          { "SNP_TABLE.FILE_ENC_FIELD", "textDelimiter->DIRECT" },
          { "SNP_TABLE.FILE_SEP_ROW", "rowSeparator->DIRECT" } });
    descriptor.addMapping(fileDescriptorMapping);

    // The description text is a WorkText row joined from I_TXT_DESC to SNP_TXT_HEADER.I_TXT. Its
    // third argument is true, where the shortcut links below pass false.
    org.eclipse.persistence.mappings.DatabaseMapping descriptionMapping =
      createOneToOneMapping("description",
                            WorkText.class, true,
                            new String[][] {
          { "SNP_TABLE.I_TXT_DESC", "SNP_TXT_HEADER.I_TXT" } }, false, false,
                            (String[][])null, null);
    descriptor.addMapping(descriptionMapping);

    // This and the next two mappings point back at OdiDataStore itself through different SNP_TABLE
    // columns: I_SC_BASE_TABLE, I_SC_ORIG_TABLE and I_SC_TABLE. Each resolves against this table's
    // own I_TABLE key.
    org.eclipse.persistence.mappings.DatabaseMapping shortcutBaseMapping =
      createOneToOneMapping("shortcutBase",
                            OdiDataStore.class, false,
                            new String[][] {
          { "SNP_TABLE.I_SC_BASE_TABLE", "SNP_TABLE.I_TABLE" } }, false, false,
                            (String[][])null, null);
    descriptor.addMapping(shortcutBaseMapping);

    org.eclipse.persistence.mappings.DatabaseMapping shortcutOriginalMapping =
      createOneToOneMapping("shortcutOrig",
                            OdiDataStore.class, false,
                            new String[][] {
          { "SNP_TABLE.I_SC_ORIG_TABLE", "SNP_TABLE.I_TABLE" } }, false, false,
                            (String[][])null, null);
    descriptor.addMapping(shortcutOriginalMapping);

    org.eclipse.persistence.mappings.DatabaseMapping shortcutReferenceMapping =
      createOneToOneMapping("shortcutReference",
                            OdiDataStore.class, false,
                            new String[][] {
          { "SNP_TABLE.I_SC_TABLE", "SNP_TABLE.I_TABLE" } }, false, false,
                            (String[][])null, null);
    descriptor.addMapping(shortcutReferenceMapping);

    // The sub-model is found by a two-column key: I_SUB_MODEL matches I_SMOD and I_MOD matches
    // I_MOD. Both pairs must match, so a sub-model id alone is not enough.
    org.eclipse.persistence.mappings.DatabaseMapping subModelMapping =
      createOneToOneMapping("subModel",
                            AbstractOdiSubModel.class, false,
                            new String[][] {
          { "SNP_TABLE.I_SUB_MODEL", "SNP_SUB_MODEL.I_SMOD" },
          { "SNP_TABLE.I_MOD", "SNP_SUB_MODEL.I_MOD" } }, false, false,
                            (String[][])null, null);
    descriptor.addMapping(subModelMapping);

    // Columns are SNP_COL rows whose I_TABLE equals this store's key, held in an OdiIndirectList.
    // It is the only collection here that passes an attribute name, position, in the argument
    // where the others pass null.
    org.eclipse.persistence.mappings.DatabaseMapping columnsMapping =
      createOneToManyMapping("columns", OdiColumn.class,
                             true, true, OdiIndirectList.class,
                             new String[][] {
          { "SNP_COL.I_TABLE", "SNP_TABLE.I_TABLE" } },
                             new String[] { "position" }, false);
    descriptor.addMapping(columnsMapping);

    org.eclipse.persistence.mappings.DatabaseMapping conditionsMapping =
      createOneToManyMapping("conditions", OdiCondition.class,
                             true, true, OdiIndirectList.class,
                             new String[][] {
          { "SNP_COND.I_TABLE", "SNP_TABLE.I_TABLE" } },
                             null, false);
    descriptor.addMapping(conditionsMapping);

    // Filters use the same SNP_COND.I_TABLE join as conditions above; nothing in this descriptor
    // separates the two collections.
    org.eclipse.persistence.mappings.DatabaseMapping filtersMapping =
      createOneToManyMapping("filters", OdiFilter.class,
                             true, true, OdiIndirectList.class,
                             new String[][] {
          { "SNP_COND.I_TABLE", "SNP_TABLE.I_TABLE" } },
                             null, false);
    descriptor.addMapping(filtersMapping);

    org.eclipse.persistence.mappings.DatabaseMapping keysMapping =
      createOneToManyMapping("keys", OdiKey.class,
                             true, true, OdiIndirectList.class,
                             new String[][] {
          { "SNP_KEY.I_TABLE", "SNP_TABLE.I_TABLE" } },
                             null, false);
    descriptor.addMapping(keysMapping);

    org.eclipse.persistence.mappings.DatabaseMapping mainPartitionsMapping =
      createOneToManyMapping("mainPartitions", OdiMainPartition.class,
                             true, true, OdiIndirectList.class,
                             new String[][] {
          { "SNP_PARTITION.I_TABLE", "SNP_TABLE.I_TABLE" } },
                             null, false);
    descriptor.addMapping(mainPartitionsMapping);

    // Only SNP_JOIN rows whose I_TABLE_FK points at this store are loaded, so the collection holds
    // the references in which this data store is the foreign-key side.
    org.eclipse.persistence.mappings.DatabaseMapping outboundReferencesMapping =
      createOneToManyMapping("outboundReferences", OdiReference.class,
                             true, true, OdiIndirectList.class,
                             new String[][] {
          { "SNP_JOIN.I_TABLE_FK", "SNP_TABLE.I_TABLE" } },
                             null, false);
    descriptor.addMapping(outboundReferencesMapping);

    // These two booleans name bare columns, IND_SHOW and IND_WS, without the SNP_TABLE prefix, and
    // pass true and false respectively as a third argument.
    DatabaseMapping displayRequiredMapping = createBooleanMapping("displayRequired",
                         "IND_SHOW",
                         true);
    descriptor.addMapping(displayRequiredMapping);

    DatabaseMapping deployAsDataServiceMapping = createBooleanMapping("deployAsDataService",
                                                                      "IND_WS",
                                                                      false);
    descriptor.addMapping(deployAsDataServiceMapping);

    addWorkOverridenFlexFieldValuesMapping(descriptor, "overridenFlexFieldValues");

    // Enumerations

    org.eclipse.persistence.mappings.DatabaseMapping dataStoreTypeMapping =
      createEnumMapping("dataStoreType",
                        "TABLE_TYPE",
                        OdiDataStore.DataStoreType.TABLE,
                        new Object[][] {
          { OdiDataStore.DataStoreType.QUEUE, "Q" },
          { OdiDataStore.DataStoreType.SYNONYM, "SY" },
          { OdiDataStore.DataStoreType.VIEW, "V" },
          { OdiDataStore.DataStoreType.SYSTEM_TABLE, "ST" },
          { OdiDataStore.DataStoreType.TABLE_ALIAS, "AT" },
          { OdiDataStore.DataStoreType.TABLE, "T" } });
    // Each pair ties a DataStoreType constant to its TABLE_TYPE code; for example, VIEW is stored
    // as "V" and SYNONYM as "SY". TABLE appears both as a pair and as the third argument.
    descriptor.addMapping(dataStoreTypeMapping);

    org.eclipse.persistence.mappings.DatabaseMapping olapTypeMapping =
      createEnumMapping("olapType",
                        "OLAP_TYPE",
                        null,
                        new Object[][] {
          { OdiDataStore.OlapType.FACT_TABLE, "FA" },
          { OdiDataStore.OlapType.SLOWLY_CHANGING_DIMENSION, "DH" },
          { OdiDataStore.OlapType.DIMENSION, "DI" } });
    // Unlike dataStoreType, the third argument here is null; the three OLAP kinds map to FA, DH
    // and DI.
    descriptor.addMapping(olapTypeMapping);

    org.eclipse.persistence.mappings.DatabaseMapping mainPartitionPolicyMapping =
      createEnumMapping("mainPartitionPolicy",
                        "PARTITION_METH",
                        null,
                        new Object[][] {
          { OdiDataStore.PartitioningPolicy.LIST, "L" },
          { OdiDataStore.PartitioningPolicy.HASH, "H" },
          { OdiDataStore.PartitioningPolicy.RANGE, "R" },
          { null, null } });
    // The closing {null, null} pair matches a null policy with a null PARTITION_METH value,
    // alongside the L, H and R codes.
    descriptor.addMapping(mainPartitionPolicyMapping);

    org.eclipse.persistence.mappings.DatabaseMapping subPartitionPolicyMapping =
      createEnumMapping("subPartitionPolicy",
                        "SUB_PARTITION_METH",
                        null,
                        new Object[][] {
          { OdiDataStore.PartitioningPolicy.LIST, "L" },
          { OdiDataStore.PartitioningPolicy.HASH, "H" },
          { OdiDataStore.PartitioningPolicy.RANGE, "R" },
          { null, null } });
    // Sub-partitioning reuses the same code table as the main policy, including the null pair, but
    // stores its value in SUB_PARTITION_METH.
    descriptor.addMapping(subPartitionPolicyMapping);

    DirectToFieldMapping shortcutOrigTagMapping =
      createDirectToFieldMapping("shortcutOrigTag", "SNP_TABLE.SC_ORIG_TABLE_TAG");
    descriptor.addMapping(shortcutOrigTagMapping);

    // Hadoop storage descriptor, aggregated into the SNP_TABLE row
    {
         // The block scope keeps the mapping variable local. Each pair routes a SNP_TABLE column
         // into a field of the HadoopStorageDescriptor aggregate, and these field names must match
         // those used by that aggregate's factory.
         org.eclipse.persistence.mappings.DatabaseMapping mapping =
             createAggregateObjectMapping("storageDescriptor",
                                          OdiDataStore.HadoopStorageDescriptor.class,
                                          true,
                                          new String[][] {
                                              { "SNP_TABLE.SERDE",
                                                "serde->DIRECT" },
                                              { "SNP_TABLE.SERDE_PROP",
                                                "serdeProp->DIRECT" },
                                              { "SNP_TABLE.INPUT_FORMAT",
                                                "inputFormat->DIRECT" },
                                              { "SNP_TABLE.OUTPUT_FORMAT",
                                                "outputFormat->DIRECT" },
                                              { "SNP_TABLE.SCHEMA_FILE",
                                                "schemaFile->DIRECT" },
                                              { "SNP_TABLE.IND_HIVE_MANAGED",
                                                "isHiveManaged->DIRECT" },
                                              { "SNP_TABLE.IND_HIVE_NATIVE",
                                                "isHiveNative->DIRECT" },
                                              { "SNP_TABLE.HIVE_LOCATION",
                                                "hiveLocation->DIRECT" },
                                              { "SNP_TABLE.HIVE_BUCKETS",
                                                "hiveBuckets->DIRECT" },
                                              { "SNP_TABLE.FILE_ESC_CHAR",
                                                "escapeCharacter->DIRECT" },
                                              { "SNP_TABLE.FILE_SEP_COLL",
                                                "collectionSeparator->DIRECT" },
                                              { "SNP_TABLE.FILE_SEP_MAP",
                                                "mapKeysSeparator->DIRECT" },
                                              { "SNP_TABLE.FILE_NULL_VALUE",
                                                "nullDefinedAs->DIRECT" },
                                              { "SNP_TABLE.STORAGE_HANDLER",
                                                "storageHandler->DIRECT" },
                                              { "SNP_TABLE.STORAGE_PROP",
                                                "storageProperties->DIRECT" },
                                              { "SNP_TABLE.TABLE_PROP",
                                                "tableProperties->DIRECT" }
                                          });
         descriptor.addMapping(mapping);
     }
    // The descriptor is returned fully populated and is not kept by this factory.
    return descriptor;
  }

}
