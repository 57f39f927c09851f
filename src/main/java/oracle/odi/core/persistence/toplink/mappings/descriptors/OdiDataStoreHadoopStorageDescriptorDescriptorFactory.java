/*
 * Builds the aggregate descriptor for OdiDataStore.HadoopStorageDescriptor, whose values live in
 * the owning SNP_TABLE row. The data-store factory pairs real SNP_TABLE columns with field names
 * such as "serde->DIRECT" and "hiveBuckets->DIRECT". The mappings here bind those same names to
 * attributes, so the strings on both sides must agree exactly. It also links to a format type row
 * and decodes a coded row-format enum.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiDataStoreFormatType;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.DirectToFieldMapping;

public class OdiDataStoreHadoopStorageDescriptorDescriptorFactory extends AbstractClassDescriptorFactory {

    public OdiDataStoreHadoopStorageDescriptorDescriptorFactory() {
    }

    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        // As an aggregate, this descriptor has no table, key or cache of its own; it exists only
        // as part of an OdiDataStore.
        descriptor.descriptorIsAggregate();
        descriptor.setJavaClass(OdiDataStore.HadoopStorageDescriptor.class);
        descriptor.setAlias("OdiDataStore$HadoopStorageDescriptor");

        // The format type is joined from SNP_TABLE.I_TABLE_FORMAT_TYPE to the key of
        // SNP_TABLE_FORMAT_TYPE, whose descriptor comes from the format-type factory. It is added
        // through the non-owned helper, unlike the one-to-one links in the data-store factory.
        addOneToOneNonOwnedMapping(descriptor, "formatType",
                                   OdiDataStoreFormatType.class,
                                   new String[][] { { "SNP_TABLE.I_TABLE_FORMAT_TYPE",
              "SNP_TABLE_FORMAT_TYPE.I_TABLE_FORMAT_TYPE" } });

        descriptor.addMapping(createDirectToFieldMapping("serde",
                                                         "serde->DIRECT"));
        descriptor.addMapping(createDirectToFieldMapping("serdeProp",
                                                         "serdeProp->DIRECT"));
        descriptor.addMapping(createDirectToFieldMapping("inputFormat",
                                                         "inputFormat->DIRECT"));
        descriptor.addMapping(createDirectToFieldMapping("outputFormat","outputFormat->DIRECT"));
        descriptor.addMapping(createDirectToFieldMapping("schemaFile",
                                                         "schemaFile->DIRECT"));

         // The two Hive indicators are booleans on bare column names, IND_HIVE_MANAGED and
         // IND_HIVE_NATIVE. The same variable is reused for the second mapping after the first has
         // been added.
         DatabaseMapping mapping =
             createBooleanMapping("isHiveManaged", "IND_HIVE_MANAGED");
         descriptor.addMapping(mapping);

         mapping =
                 createBooleanMapping("isHiveNative", "IND_HIVE_NATIVE");
             descriptor.addMapping(mapping);

        DirectToFieldMapping hiveLocationMapping =
            createDirectToFieldMapping("hiveLocation","hiveLocation->DIRECT");
        descriptor.addMapping(hiveLocationMapping);

        DirectToFieldMapping hiveBucketsMapping =
            createDirectToFieldMapping("hiveBuckets","hiveBuckets->DIRECT");
        descriptor.addMapping(hiveBucketsMapping);

         // The row format stores DELIMITED as "DL", SERDE as "SD" and BUILT_IN as "BI" in
         // HIVE_ROW_FORMAT, with DELIMITED passed as the third argument.
         DatabaseMapping rowFormatMapping =
          createEnumMapping("rowFormat",
                                             "HIVE_ROW_FORMAT",
                                             OdiDataStore.HadoopStorageDescriptor.HiveRowFormat.DELIMITED,
                                             new Object[][] {
              { OdiDataStore.HadoopStorageDescriptor.HiveRowFormat.DELIMITED, "DL"      },
              { OdiDataStore.HadoopStorageDescriptor.HiveRowFormat.SERDE,     "SD"      },
              { OdiDataStore.HadoopStorageDescriptor.HiveRowFormat.BUILT_IN,     "BI"      }
          });
         descriptor.addMapping(rowFormatMapping);

        // The remaining direct mappings each bind one attribute to the like-named field, for
        // example escapeCharacter to "escapeCharacter->DIRECT". The owner translates that field
        // from SNP_TABLE.FILE_ESC_CHAR.
        DirectToFieldMapping escapeCharacterMapping =
            createDirectToFieldMapping("escapeCharacter","escapeCharacter->DIRECT");
        descriptor.addMapping(escapeCharacterMapping);

        DirectToFieldMapping collectionSeparatorMapping =
            createDirectToFieldMapping("collectionSeparator","collectionSeparator->DIRECT");
        descriptor.addMapping(collectionSeparatorMapping);

        DirectToFieldMapping mapKeysSeparatorMapping =
            createDirectToFieldMapping("mapKeysSeparator","mapKeysSeparator->DIRECT");
        descriptor.addMapping(mapKeysSeparatorMapping);

        DirectToFieldMapping nullDefinedAsMapping =
            createDirectToFieldMapping("nullDefinedAs","nullDefinedAs->DIRECT");
        descriptor.addMapping(nullDefinedAsMapping);

        DirectToFieldMapping storageHandlerMapping =
            createDirectToFieldMapping("storageHandler","storageHandler->DIRECT");
        descriptor.addMapping(storageHandlerMapping);

        DirectToFieldMapping storagePropertiesMapping =
            createDirectToFieldMapping("storageProperties","storageProperties->DIRECT");
        descriptor.addMapping(storagePropertiesMapping);

        DirectToFieldMapping tablePropertiesMapping =
            createDirectToFieldMapping("tableProperties","tableProperties->DIRECT");
        descriptor.addMapping(tablePropertiesMapping);



        return descriptor;
    }

}
