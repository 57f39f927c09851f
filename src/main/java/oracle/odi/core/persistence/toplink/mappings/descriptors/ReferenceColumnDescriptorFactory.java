/*
 * Builds the EclipseLink descriptor that maps ReferenceColumn, one column pairing within an
 * OdiReference, to SNP_JOIN_COL rows. Each row is identified by two columns, I_COL_FK and I_JOIN,
 * which also serve as the foreign keys for the foreignKeyColumn and reference links.
 * ReferenceColumn.ReferenceColumnId is set up as the composite key class, and a
 * MissingRefDeletionHandler listener is attached to the descriptor's events.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.ReferenceColumn;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * <p/>
 * Toplink descriptor {@link ClassDescriptor} for the {@link ReferenceColumn}
 * entity.
 */
public class ReferenceColumnDescriptorFactory extends AbstractClassDescriptorFactory
{

    /**
     * {@inheritDoc}
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(ReferenceColumn.class);
        descriptor.addTableName("SNP_JOIN_COL");
        // The key spans two columns, so objects with the same I_COL_FK and I_JOIN are one identity
        // in the cache.
        descriptor.addPrimaryKeyFieldName("SNP_JOIN_COL.I_COL_FK");
        descriptor.addPrimaryKeyFieldName("SNP_JOIN_COL.I_JOIN");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("ReferenceColumn");
        
        descriptor.getQueryManager().checkCacheForDoesExist();

        descriptor.getDescriptorEventManager().addListener(
                new MissingRefDeletionHandler());

        this.addSecondClassMappings(descriptor);

        descriptor.addMapping(this.createDirectToFieldMapping("position",
                "SNP_JOIN_COL.POS"));
        descriptor.addMapping(this.createDirectToFieldMapping(
                "primaryKeyColumnName", "SNP_JOIN_COL.PK_COL_NAME"));

        descriptor.addMapping(this.createOneToOneMapping("foreignKeyColumn",
                OdiColumn.class, false,
                new String[][] { { "SNP_JOIN_COL.I_COL_FK", "SNP_COL.I_COL" } },
                false, false, (String[][]) null, null));
        // I_COL_PK is not part of the key, so changing the primary-key-side column updates the
        // existing row rather than giving it a new identity.
        descriptor.addMapping(this.createOneToOneMapping("primaryKeyColumn",
                OdiColumn.class, false,
                new String[][] { { "SNP_JOIN_COL.I_COL_PK", "SNP_COL.I_COL" } },
                false, false, (String[][]) null, null));
        descriptor.addMapping(this.createOneToOneMapping("reference",
                OdiReference.class, false,
                new String[][] { { "SNP_JOIN_COL.I_JOIN", "SNP_JOIN.I_JOIN" } },
                false, false, (String[][]) null, null));

        // The composite key class matches the two primary key fields declared above, I_COL_FK and
        // I_JOIN.
        this.setCompositeKeyClass(descriptor, ReferenceColumn.ReferenceColumnId.class);

        return descriptor;
    }
}
