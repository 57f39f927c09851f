/*
 * Builds the EclipseLink descriptor that maps OdiSessionFolder to SNP_SESS_FOLDER. It sets the
 * key, the identity-map cache and an InsertUpdateDeleteHandler listener, then maps the name,
 * keywords and folder id columns.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.domain.runtime.session.OdiSessionFolder;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiSessionFolderDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor relationalDescriptor = new RelationalDescriptor();

        relationalDescriptor.setJavaClass(OdiSessionFolder.class);
        relationalDescriptor.addTableName("SNP_SESS_FOLDER");

        // I_SESS_FOLDER is both the key and the sessionFolderId attribute mapped below.
        relationalDescriptor.addPrimaryKeyFieldName("SNP_SESS_FOLDER.I_SESS_FOLDER");
        relationalDescriptor.useSoftCacheWeakIdentityMap();
        relationalDescriptor.setIdentityMapSize(100);
        relationalDescriptor.setAlias("OdiSessionFolder");

        relationalDescriptor.getQueryManager().checkCacheForDoesExist();

        relationalDescriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());

        // Folders take first-class mappings, as OdiSession does, rather than the second-class ones
        // used for tasks and parameters.
        addFirstClassMappings(relationalDescriptor);

        relationalDescriptor.addMapping(createDirectToFieldMapping("keywords", "SNP_SESS_FOLDER.KEYWORDS"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("name", "SNP_SESS_FOLDER.FOLDER_NAME"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("sessionFolderId", "SNP_SESS_FOLDER.I_SESS_FOLDER"));

        return relationalDescriptor;
    }
}
