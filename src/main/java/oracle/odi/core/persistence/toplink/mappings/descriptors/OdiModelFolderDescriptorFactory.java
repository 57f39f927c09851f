/*
 * Builds the EclipseLink relational descriptor that maps OdiModelFolder to SNP_MOD_FOLDER, keyed
 * by I_MOD_FOLDER. The folder tree is self-referencing: 'parentModelFolder' and 'modelFolders' use
 * the same PAR_I_MOD_FOLDER to I_MOD_FOLDER column pair from opposite ends, and 'models' joins on
 * SNP_MODEL.I_MOD_FOLDER, the same column the model descriptor uses for its own parent folder. Two
 * listeners are registered before the mappings are added.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.ModelFolderDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * TopLink Descriptor Builder for OdiModelFolder object and all methods to
 * interact with it.
 */
public class OdiModelFolderDescriptorFactory extends AbstractClassDescriptorFactory {
    
    /**
     * Builds the class descriptor for OdiModelFolder.
     * 
     * @return The descriptor for the class.
     * 
     * @throws Exception
     *             in case of failure to create the descriptor
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        
        descriptor.setJavaClass(OdiModelFolder.class);
        descriptor.addTableName("SNP_MOD_FOLDER");
        // The key column is also mapped to the 'modelFolderId' attribute, so the attribute carries
        // the row's identity.
        descriptor.addPrimaryKeyFieldName("SNP_MOD_FOLDER.I_MOD_FOLDER");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiModelFolder");

        // As in the model descriptor, "parentName" names the 'parentModelFolder' mapping below and
        // must match that attribute name.
        descriptor.setProperty("hasIndChange", true);
        descriptor.setProperty("parentName", "parentModelFolder");
        
        // Existence checks for a folder are answered from the identity cache rather than by a
        // database query.
        descriptor.getQueryManager().checkCacheForDoesExist();

        // Add, update and delete handler
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        //Delete model folder handler
        descriptor.getDescriptorEventManager().addListener(new ModelFolderDeletionHandler());
        
        ///// ONE-TO-ONE MAPPINGS

        addFirstClassMappings(descriptor);
        
        // Direct To Field Mappings
        // 'modelFolderId'
        descriptor.addMapping(createDirectToFieldMapping("modelFolderId", "SNP_MOD_FOLDER.I_MOD_FOLDER"));
        
        // 'name'
        descriptor.addMapping(createDirectToFieldMapping("name", "SNP_MOD_FOLDER.MOD_FOLDER_NAME"));
        
        // 'description'
        descriptor.addMapping(this.createOneToOneMapping("description", WorkText.class, true,
                new String[][] { { "SNP_MOD_FOLDER.I_TXT_DESCRIPTION", "SNP_TXT_HEADER.I_TXT" }} , false, false, (String[][]) null, null));

        // 'parentModelFolder'
        descriptor.addMapping(this.createOneToOneMapping("parentModelFolder", OdiModelFolder.class, false,
                new String[][] { { "SNP_MOD_FOLDER.PAR_I_MOD_FOLDER", "SNP_MOD_FOLDER.I_MOD_FOLDER" }} , false, false, (String[][]) null, null));

        ////// ONE-TO-MANY MAPPINGS

        // 'modelFolders'
        descriptor.addMapping(createOneToManyMapping("modelFolders", OdiModelFolder.class,
                false,
                true,
                OdiIndirectList.class,
                new String[][] { { "SNP_MOD_FOLDER.PAR_I_MOD_FOLDER", "SNP_MOD_FOLDER.I_MOD_FOLDER" }},
                null, false));

        // 'models'
        descriptor.addMapping(createOneToManyMapping("models", OdiModel.class, false, true, OdiIndirectList.class,
                new String[][] { { "SNP_MODEL.I_MOD_FOLDER", "SNP_MOD_FOLDER.I_MOD_FOLDER" } },
                null, false ));
        
        // Both collections are filled through OdiIndirectList, so child folders and models are
        // loaded when first accessed.
        return descriptor;
    }
}
