/*
 * Builds the EclipseLink descriptor for OdiFolder rows in SNP_FOLDER, keyed by I_FOLDER. Caching,
 * alias and two descriptor properties are set first, then three event listeners are registered and
 * the inherited first-class mappings are added. The folder's own columns and relationships follow:
 * links up to its parent folder and project, and lists of interfaces, mappings, reusable mappings,
 * packages, sub-folders and user procedures whose rows carry this folder's I_FOLDER. The parent
 * link and the sub-folder list use the same column pair in opposite directions, so the folder tree
 * is read from one self-referencing column.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.FolderDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserProcedure;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiFolderDescriptorFactory extends AbstractClassDescriptorFactory
{
	public ClassDescriptor createClassDescriptor() throws Exception
	{
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiFolder.class);
		descriptor.addTableName("SNP_FOLDER");
		descriptor.addPrimaryKeyFieldName("SNP_FOLDER.I_FOLDER");
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		descriptor.setAlias("OdiFolder");

        // Key/value properties stored on the descriptor; parentName holds the attribute name of
        // the parentFolder mapping added below, so renaming that attribute means changing both.
        descriptor.setProperty("hasIndChange", Boolean.TRUE);
        descriptor.setProperty("parentName", "parentFolder");

		
		descriptor.getQueryManager().checkCacheForDoesExist();

		// Event handler for insert, update and delete operations
		descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
		// All three listeners are added to the same event manager, so each receives this
		// descriptor's events.
		descriptor.getDescriptorEventManager().addListener(new FolderDeletionHandler());
		descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

		addFirstClassMappings(descriptor);

		// Primary Key Attributes
		descriptor.addMapping(createDirectToFieldMapping("folderId", "SNP_FOLDER.I_FOLDER"));

		// Elementary attributes
		descriptor.addMapping(createDirectToFieldMapping("name", "SNP_FOLDER.FOLDER_NAME"));
		descriptor.addMapping(createDirectToFieldMapping("releaseTag", "SNP_FOLDER.RELEASE_TAG"));

		// 1:1 relationships
		final String[][] PARENT_FOLDER_JOIN = {{ "SNP_FOLDER.PAR_I_FOLDER", "SNP_FOLDER.I_FOLDER"}};
		// Self-join: PAR_I_FOLDER of this row refers to I_FOLDER of another SNP_FOLDER row.
		descriptor.addMapping(createOneToOneMapping("parentFolder", OdiFolder.class, false, PARENT_FOLDER_JOIN, false, false, null, null));
		final String[][] PROJECT_JOIN = {{ "SNP_FOLDER.I_PROJECT", "SNP_PROJECT.I_PROJECT"}};
		descriptor.addMapping(createOneToOneMapping("project", OdiProject.class, false, PROJECT_JOIN, false, false, null, null));

		// 1:N relationships
		final String[][] INTERFACES_JOIN = {{ "SNP_POP.I_FOLDER", "SNP_FOLDER.I_FOLDER"}};
		descriptor.addMapping(createOneToManyMapping("interfaces", OdiInterface.class, false, true, OdiIndirectList.class, INTERFACES_JOIN, null, false));

		final String[][] MAPPINGS_JOIN = {{ "SNP_MAPPING.I_FOLDER", "SNP_FOLDER.I_FOLDER"}};
		// mappings and reusableMappings share one join array on SNP_MAPPING.I_FOLDER; which rows
		// fill each list depends on the descriptors of Mapping and ReusableMapping.
		descriptor.addMapping(createOneToManyMapping("mappings", Mapping.class, false, true, OdiIndirectList.class, MAPPINGS_JOIN, null, false));
		descriptor.addMapping(createOneToManyMapping("reusableMappings", ReusableMapping.class, false, true, OdiIndirectList.class, MAPPINGS_JOIN, null, false));

		final String[][] PACKAGE_JOIN = {{ "SNP_PACKAGE.I_FOLDER", "SNP_FOLDER.I_FOLDER"}};
		descriptor.addMapping(createOneToManyMapping("packages", OdiPackage.class, false, true, OdiIndirectList.class, PACKAGE_JOIN, null, false));

		final String[][] SUB_FOLDERS_JOIN = {{ "SNP_FOLDER.PAR_I_FOLDER", "SNP_FOLDER.I_FOLDER"}};
		// Same column pair as parentFolder, read the other way: the children are the rows whose
		// PAR_I_FOLDER equals this folder's I_FOLDER.
		descriptor.addMapping(createOneToManyMapping("subFolders", OdiFolder.class, false, true, OdiIndirectList.class, SUB_FOLDERS_JOIN, null, false));

		final String[][] USER_PROCS_JOIN = {{ "SNP_TRT.I_FOLDER", "SNP_FOLDER.I_FOLDER"}};
		descriptor.addMapping(createOneToManyMapping("userProcedures", OdiUserProcedure.class, false, true, OdiIndirectList.class, USER_PROCS_JOIN, null, false));

		return descriptor;
	}
}
