/*
 * Builds the EclipseLink descriptor that maps OdiLanguage objects onto rows of SNP_LANG,
 * identified by I_LANG. createClassDescriptor first sets the table, key, cache and event listener.
 * It then appends the inherited first-class mappings, the scalar and boolean columns, and a
 * one-to-many list of sub-languages. The finished descriptor is returned to the caller, which is
 * left to add it to a project or session.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.domain.topology.language.OdiSubLanguage;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class
OdiLanguageDescriptorFactory extends AbstractClassDescriptorFactory {

    public ClassDescriptor
    createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(OdiLanguage.class);
        descriptor.addTableName("SNP_LANG");
        descriptor.addPrimaryKeyFieldName("SNP_LANG.I_LANG");
        // A soft-cache weak identity map sized 100 holds up to that many recently used languages
        // strongly. Older instances stay cached only while something else still references them.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiLanguage");
        // Existence checks, such as choosing between insert and update, look in the identity cache
        // instead of querying SNP_LANG.
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());

        addFirstClassMappings(descriptor);
        // languageId maps the same column as the primary key, so this attribute carries the
        // object's identity.
        descriptor.addMapping(createDirectToFieldMapping("languageId", "SNP_LANG.I_LANG"));
        descriptor.addMapping(createDirectToFieldMapping("name", "SNP_LANG.LANG_NAME"));
        descriptor.addMapping(createBooleanMapping("keywordsCaseSensitive", "SNP_LANG.WORD_CASE_SENS"));
        descriptor.addMapping(createBooleanMapping("objectNamesCaseSensitive", "SNP_LANG.OBJ_CASE_SENS"));
        descriptor.addMapping(createDirectToFieldMapping("wordSeparators", "SNP_LANG.WORD_SEP"));
        descriptor.addMapping(createDirectToFieldMapping("objectDelimiters", "SNP_LANG.OBJ_DEL"));
        descriptor.addMapping(createDirectToFieldMapping("literalDelimeters", "SNP_LANG.LIT_DEL"));
        // Each SNP_SUB_LANG row points back to its language through its own I_LANG column. The
        // list is filled into an OdiIndirectList from the rows whose I_LANG equals this language's
        // key.
        descriptor.addMapping(createOneToManyMapping("subLanguages",
                                                     OdiSubLanguage.class,
                                                     true, true, OdiIndirectList.class,
                                                     new String[][]
                                                         {
                                                             {
                                                                 "SNP_SUB_LANG.I_LANG", "SNP_LANG.I_LANG"
                                                             }
                                                         },
                                                     null, false));
        return descriptor;
    }

}
