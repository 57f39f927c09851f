/*
 * Builds the EclipseLink descriptor for OggFolder, a folder tree held in OGG_FOLDER. Each folder
 * points to its parent through I_PARENT_FOLDER. That one column drives both the parentFolder
 * reference and the subFolders collection, so the tree can be read from either end without a
 * second table. Mappings in a folder are found through OGG_MAPPING.I_OWNER_FOLDER, the column
 * OggMappingDescriptorFactory uses for its own parentFolder.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.domain.OggFolder;
import oracle.ogg.domain.OggMapping;
import oracle.ogg.domain.OggSolution;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OggFolderDescriptorFactory extends AbstractClassDescriptorFactory {
    public OggFolderDescriptorFactory() {
        super();
    }

    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OggFolder.class);
        descriptor.addTableName("OGG_FOLDER");
        descriptor.addPrimaryKeyFieldName("OGG_FOLDER.I_FOLDER");

        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OggFolder");

        descriptor.setProperty("hasIndChange", true);
        // parentName holds parentFolder, the attribute mapped below to the parent folder.
        descriptor.setProperty("parentName", "parentFolder");

        descriptor.getQueryManager().checkCacheForDoesExist();

        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

        this.addFirstClassMappings(descriptor);

        descriptor.addMapping(createDirectToFieldMapping("folderId", "OGG_FOLDER.I_FOLDER"));
        descriptor.addMapping(createDirectToFieldMapping("name", "OGG_FOLDER.NAME"));

        // Self-join within OGG_FOLDER; the reverse direction is the subFolders collection below,
        // which uses the same column pair.
        addOneToOneNonOwnedMapping(descriptor, "parentFolder", OggFolder.class,
                                   new String[][] { { "OGG_FOLDER.I_PARENT_FOLDER", "OGG_FOLDER.I_FOLDER" } });
        addOneToOneNonOwnedMapping(descriptor, "solution", OggSolution.class,
                                   new String[][] { { "OGG_FOLDER.I_SOLUTION", "OGG_SOLUTION.I_SOLUTION" } });
        // Both collections here use the non-owned helper, while
        // OggDeploymentProfileDescriptorFactory uses the owned one for its children.
        addOneToManyNonOwnedMapping(descriptor, "subFolders", OggFolder.class,
                                    new String[][] { { "OGG_FOLDER.I_PARENT_FOLDER", "OGG_FOLDER.I_FOLDER" } });
        addOneToManyNonOwnedMapping(descriptor, "mappings", OggMapping.class,
                                    new String[][] { { "OGG_MAPPING.I_OWNER_FOLDER", "OGG_FOLDER.I_FOLDER" } });
        return descriptor;
    }
}
