/*
 * Builds the descriptor for OdiKey, one SNP_KEY row per key or index of a datastore. It attaches
 * two event listeners, the shared first-class mappings, a link to the owning datastore and a
 * KeyColumn child list. It also maps several flag columns, the constraint type and the overridden
 * flex-field values.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.model.KeyColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiKeyDescriptorFactory
        extends AbstractClassDescriptorFactory {

    public OdiKeyDescriptorFactory() {
    }

    @Override
    public ClassDescriptor createClassDescriptor()
            throws Exception {

        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiKey.class);
        descriptor.addTableName("SNP_KEY");
        descriptor.addPrimaryKeyFieldName("SNP_KEY.I_KEY");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiKey");
        descriptor.setProperty("hasIndChange", true);
        // The parentName value matches the name of the "dataStore" mapping below, so a rename must
        // change both.
        descriptor.setProperty("parentName", "dataStore");
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(
                new InsertUpdateDeleteHandler());
        descriptor.getDescriptorEventManager().addListener(
                new MissingRefDeletionHandler());

        addFirstClassMappings(descriptor);
        descriptor.addMapping(createDirectToFieldMapping("keyId",
                "SNP_KEY.I_KEY"));
        descriptor.addMapping(createDirectToFieldMapping("name",
                "SNP_KEY.KEY_NAME"));
        descriptor.addMapping(createOneToOneMapping("dataStore",
                OdiDataStore.class,
                false,
                new String[][] {{"SNP_KEY.I_TABLE", "SNP_TABLE.I_TABLE"}},
                false, false, (String[][]) null, null));
        // Child KeyColumn rows are found through SNP_KEY_COL.I_KEY and held in an OdiIndirectList.
        // The helper also gets the field list {"position"}, and both of its boolean flags are true
        // where the dataStore mapping passes false.
        descriptor.addMapping(createOneToManyMapping("keyColumns",
                KeyColumn.class,
                true, true, OdiIndirectList.class,
                new String[][] {{"SNP_KEY_COL.I_KEY", "SNP_KEY.I_KEY"}},
                new String[]{"position"}, false));
        // Three boolean mappings pass true as a third argument, while inDatabase uses the
        // two-argument form.
        descriptor.addMapping(createBooleanMapping("staticCheckEnabled",
                "CHECK_STAT", true));
        descriptor.addMapping(createBooleanMapping("flowCheckEnabled",
                "CHECK_FLOW", true));
        descriptor.addMapping(createBooleanMapping("active", "IND_ACTIVE",
                true));
        descriptor.addMapping(createBooleanMapping("inDatabase", "IND_DB"));
        // CONS_TYPE codes are PRIMARY_KEY as "PK", ALTERNATE_KEY as "AK" and INDEX as "I".
        // ALTERNATE_KEY is also handed to the helper on its own, ahead of the table.
        descriptor.addMapping(createEnumMapping("keyType",
                "CONS_TYPE",
                OdiKey.KeyType.ALTERNATE_KEY,
                new Object[][] {
                    {OdiKey.KeyType.PRIMARY_KEY, "PK"},
                    {OdiKey.KeyType.ALTERNATE_KEY, "AK"},
                    {OdiKey.KeyType.INDEX, "I"}
                }));
        addWorkOverridenFlexFieldValuesMapping(descriptor,
                "overridenFlexFieldValues");
        return descriptor;
    }

}
