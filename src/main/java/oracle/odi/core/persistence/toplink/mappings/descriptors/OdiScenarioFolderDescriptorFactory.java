/*
 * Builds the EclipseLink relational descriptor that maps OdiScenarioFolder objects to
 * SNP_SCEN_FOLDER rows keyed by I_SCEN_FOLDER. Folders form a tree: each row points to its parent
 * through PAR_I_SCEN_FOLDER, and the same column read in reverse yields the sub-folders. Scenarios
 * and load plans are attached through their own I_SCEN_FOLDER columns. None of these collections
 * is private-owned, so their members are not bound to the folder's lifetime.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioFolder;
import oracle.odi.domain.texts.ExpText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

/**
 * This class is a descriptor factory for the OdiScenarioFolder domain class.
 */
public class OdiScenarioFolderDescriptorFactory extends
        AbstractClassDescriptorFactory
{
    /**
     * Creates the {@link ClassDescriptor} for {@link OdiScenarioFolder} domain
     * class.
     * 
     * @return {@link ClassDescriptor}.
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiScenarioFolder.class);

        // The folder uses the same keying, soft-cache-weak caching with 100 softly held entries
        // and cache-only existence checks as the scenario descriptor.
        descriptor.addTableName("SNP_SCEN_FOLDER");
        descriptor
                .addPrimaryKeyFieldName("SNP_SCEN_FOLDER.I_SCEN_FOLDER");

        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);

        descriptor.setAlias("OdiScenarioFolder");
        descriptor.setProperty(
                "hasIndChange", Boolean.TRUE);
        // The parentName value must equal the attribute name of the parent mapping added below
        // ("parentScenFolder").
        descriptor.setProperty("parentName",
                "parentScenFolder");
        descriptor.getQueryManager().checkCacheForDoesExist();

        descriptor.getDescriptorEventManager().addListener(
                new InsertUpdateDeleteHandler());

        this.addFirstClassMappings(descriptor);

        // The folder name is a plain column, and scenarioFolderId is mapped to the primary-key
        // column itself, so the attribute always mirrors the row's identity.
        descriptor.addMapping(this.createDirectToFieldMapping("name",
                "SNP_SCEN_FOLDER.SCEN_FOLDER_NAME"));

        descriptor.addMapping(this.createDirectToFieldMapping(
                "scenarioFolderId",
                "SNP_SCEN_FOLDER.I_SCEN_FOLDER"));

        descriptor.addMapping(createOneToOneMapping("description",
                                                    ExpText.class,
                                                    true, // isPrivateOwned
                                                    new String[][] {
                                                            {
                                                            "SNP_SCEN_FOLDER.I_TXT_DESCRIPTION",
                                                            "SNP_EXP_TXT_HEADER.I_TXT" } },
                                                    false, // isForeignKey
                                                    false, // isForeignKeyOwned
                                                    (String[][])null, null));

        // The self-reference joins PAR_I_SCEN_FOLDER to another folder's I_SCEN_FOLDER; it is not
        // private-owned, so a child never controls its parent's lifetime.
        descriptor.addMapping(this.createOneToOneMapping("parentScenFolder",
                OdiScenarioFolder.class, false, // isPrivateOwned
                new String[][] {
                        {
                                "SNP_SCEN_FOLDER.PAR_I_SCEN_FOLDER",
                                "SNP_SCEN_FOLDER.I_SCEN_FOLDER" } },
                false, // isForeignKey
                false, // isForeignKeyOwned
                (String[][]) null, null));

        // Load plans use the library's own IndirectList, while scenarios and sub-folders below use
        // OdiIndirectList. All three are joined on the child's I_SCEN_FOLDER or PAR_I_SCEN_FOLDER
        // column.
        descriptor.addMapping(createOneToManyMapping("loadPlans",
                                                     OdiLoadPlan.class,
                                                     false, 
                                                     true, 
                                                     IndirectList.class, 
                                                     new String[][] {
                                                             { "SNP_LOAD_PLAN.I_SCEN_FOLDER",
                                                               "SNP_SCEN_FOLDER.I_SCEN_FOLDER" } }, null,
                                                     false));

        // This list is the inverse of the scenario descriptor's scenarioFolder reference, built
        // over the same I_SCEN_FOLDER column pair.
        descriptor.addMapping(this.createOneToManyMapping("scenarios",
                                                          OdiScenario.class,
                                                          false, // isPrivateOwned
                                                          true, // hasIndirectList
                                                          OdiIndirectList.class,
                                                          new String[][] {
                                                                  {
                                                                  "SNP_SCEN.I_SCEN_FOLDER",
                                                                  "SNP_SCEN_FOLDER.I_SCEN_FOLDER" } }, null,
                                                          false));

        // Sub-folders reuse the parent column in reverse: a folder with I_SCEN_FOLDER 7 lists
        // every folder row whose PAR_I_SCEN_FOLDER is 7, and each of those resolves 7 as its
        // parentScenFolder.
        descriptor.addMapping(this.createOneToManyMapping("subFolders",
                                                          OdiScenarioFolder.class,
                                                          false, // isPrivateOwned
                                                          true, // hasIndirectList
                                                          OdiIndirectList.class,
                                                          new String[][] {
                                                                  {
                                                                  "SNP_SCEN_FOLDER.PAR_I_SCEN_FOLDER",
                                                                  "SNP_SCEN_FOLDER.I_SCEN_FOLDER" }
                                                          }, null,
                                                          false));

        return descriptor;
    }

}
