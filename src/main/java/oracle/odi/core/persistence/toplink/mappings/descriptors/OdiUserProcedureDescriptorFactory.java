/*
 * Maps OdiUserProcedure, a subclass of OdiProcedure, onto SNP_TRT. It wires the owning folder,
 * three shortcut links back into SNP_TRT, the procedure lines, the overridden options and two
 * flags. The lines list joins on SNP_LINE_TRT.I_TRT, which OdiUserProcedureLineDescriptorFactory
 * maps back as procedure, so both descriptors must agree on that column. Listeners for
 * insert/update/delete, shortcut deletion and missing references are added.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiUserProcedureLine;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

public class OdiUserProcedureDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiUserProcedure.class);
        descriptor.addTableName("SNP_TRT");
        descriptor.addPrimaryKeyFieldName("SNP_TRT.I_TRT");
        descriptor.getInheritancePolicy().setParentClass(OdiProcedure.class);
        // Queries for OdiUserProcedure read only this class and issue no extra subclass queries.
        descriptor.getInheritancePolicy().dontReadSubclassesOnQueries();
        descriptor.setAlias("OdiUserProcedure");
        
        descriptor.setProperty("hasIndChange", true);
        // "folder" is the attribute name of the first one-to-one mapping below.
        descriptor.setProperty("parentName", "folder");
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        descriptor.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
                        
        // Mappings
        descriptor.addMapping(createOneToOneMapping("folder", OdiFolder.class, false, new String[][]{{"SNP_TRT.I_FOLDER", "SNP_FOLDER.I_FOLDER"}}, false, false, null, null));
        // The three shortcut links are self-references. Each holds the I_TRT of another SNP_TRT
        // row, in I_SC_BASE_TRT, I_SC_ORIG_TRT and I_SC_TRT respectively.
        descriptor.addMapping(createOneToOneMapping("shortcutBase", OdiUserProcedure.class, false, new String[][]{{"SNP_TRT.I_SC_BASE_TRT", "SNP_TRT.I_TRT"}}, false, false, null, null));
        descriptor.addMapping(createOneToOneMapping("shortcutOrig", OdiUserProcedure.class, false, new String[][]{{"SNP_TRT.I_SC_ORIG_TRT", "SNP_TRT.I_TRT"}}, false, false, null, null));
        descriptor.addMapping(createOneToOneMapping("shortcutReference", OdiUserProcedure.class, false, new String[][]{{"SNP_TRT.I_SC_TRT", "SNP_TRT.I_TRT"}}, false, false, null, null));
        descriptor.addMapping(createOneToManyMapping("lines", OdiUserProcedureLine.class, true, true, IndirectList.class, new String[][]{{"SNP_LINE_TRT.I_TRT", "SNP_TRT.I_TRT"}}, null, false));
        addOverridenOptionsMapping(descriptor, "overridenOptionList");
        descriptor.addMapping(createBooleanMapping("concurrent", "SNP_TRT.IS_CONCURRENT"));
        descriptor.addMapping(createBooleanMapping("cleanupOnError", "SNP_TRT.CLEANUP_ON_ERROR"));
        // The tag is a plain column stored beside I_SC_ORIG_TRT and takes no part in the
        // shortcutOrig join.
        descriptor.addMapping(createDirectToFieldMapping("shortcutOrigTag", "SNP_TRT.SC_ORIG_TRT_TAG"));
        
        return descriptor;
    }
}
