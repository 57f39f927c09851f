/*
 * Builds the EclipseLink descriptor for OggSchemaRenamePair rows of OGG_SCHEMA_RENAME_PAIR, each
 * holding an original name and a deployment name and tied to an owning OggPhysicalElement. Table
 * and key names are public constants built by string concatenation, so other code can use the same
 * qualified names.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.domain.OggPhysicalElement;
import oracle.ogg.domain.OggSchemaRenamePair;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor for {@link oracle.ogg.domain.OggSchemaRenamePair}.
 */
public class OggSchemaRenamePairDescriptorFactory extends AbstractClassDescriptorFactory {
    public static final String TABLE = "OGG_SCHEMA_RENAME_PAIR";
    /**
     * Evaluates to "OGG_SCHEMA_RENAME_PAIR.I_SCHEMA_RENAME_PAIR". TABLE is a compile-time
     * constant, so it is already set when this line runs.
     */
    public static final String PK = TABLE + ".I_SCHEMA_RENAME_PAIR";
    public static final String OWNER_PHYSICAL_ELEMENT = TABLE + ".I_OWNER_PHYSICAL_ELEMENT";

    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OggSchemaRenamePair.class);
        descriptor.addTableName(TABLE);
        descriptor.addPrimaryKeyFieldName(PK);
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OggSchemaRenamePair");
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

        addSecondClassMappings(descriptor);
        // The key column is mapped both as the primary key and as the attribute renamePairId, so
        // the id can be read from the object.
        descriptor.addMapping(createDirectToFieldMapping("renamePairId", PK));
        descriptor.addMapping(createDirectToFieldMapping("originalName", TABLE + ".ORIGINAL_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("deploymentName", TABLE + ".DEPLOYMENT_NAME"));
        // The owner link matches I_OWNER_PHYSICAL_ELEMENT in this table to
        // OGG_PHYSICAL_ELEMENT.I_PHYSICAL_ELEMENT.
        addOneToOneNonOwnedMapping(descriptor, "owner", OggPhysicalElement.class,
                                   new String[][]{
                                           {OWNER_PHYSICAL_ELEMENT,
                                            "OGG_PHYSICAL_ELEMENT.I_PHYSICAL_ELEMENT"}});
        return descriptor;
    }
}
