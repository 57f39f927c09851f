/*
 * Builds the EclipseLink descriptor for OdiLanguageElement over SNP_LANG_ELT, identified by
 * I_LANG_ELT. After the cache and event-listener setup it adds the inherited first-class mappings
 * and the name, flag and expression columns. It then adds two single-valued references: the help
 * text row in SNP_MTXT and the owning sub-language in SNP_SUB_LANG.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.domain.texts.MasterText;
import oracle.odi.domain.topology.language.OdiLanguageElement;
import oracle.odi.domain.topology.language.OdiSubLanguage;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class
OdiLanguageElementDescriptorFactory extends AbstractClassDescriptorFactory {

    public ClassDescriptor
    createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(OdiLanguageElement.class);
        descriptor.addTableName("SNP_LANG_ELT");
        descriptor.addPrimaryKeyFieldName("SNP_LANG_ELT.I_LANG_ELT");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiLanguageElement");
        descriptor.getQueryManager().checkCacheForDoesExist();
        // InsertUpdateDeleteHandler is registered on the descriptor's event manager, so it
        // receives the write events of every element persisted through this descriptor.
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());

        addFirstClassMappings(descriptor);
        descriptor.addMapping(createDirectToFieldMapping("languageElementId", "SNP_LANG_ELT.I_LANG_ELT"));
        descriptor.addMapping(createDirectToFieldMapping("name", "SNP_LANG_ELT.LE_NAME"));
        // standard, acceptsSqlGroup and universal go through the boolean helper rather than a
        // plain direct mapping.
        descriptor.addMapping(createBooleanMapping("standard", "SNP_LANG_ELT.LE_STD"));
        descriptor.addMapping(createBooleanMapping("acceptsSqlGroup", "SNP_LANG_ELT.LE_SQL_GRP"));
        descriptor.addMapping(createBooleanMapping("universal", "SNP_LANG_ELT.LE_UNIVERSAL"));
        descriptor.addMapping(createDirectToFieldMapping("expression", "SNP_LANG_ELT.LE_TXT"));
        // helpText follows the foreign key I_TXT_LE_HELP to the primary key SNP_MTXT.I_TXT. The
        // key pair lists the source column first and the target column second.
        descriptor.addMapping(createOneToOneMapping("helpText", MasterText.class,
                                                    false, new String[][]{{"SNP_LANG_ELT.I_TXT_LE_HELP", "SNP_MTXT.I_TXT"}},
                                                    false, false, (String[][]) null, null));
        // subLanguage reads I_SUB_LANG from this row. The literal false flags sit in the positions
        // that the level factories fill with NOT_PRIVATELY_OWNED and USE_INDIRECTION.
        descriptor.addMapping(createOneToOneMapping("subLanguage", OdiSubLanguage.class,
                                                    false, new String[][]{{"SNP_LANG_ELT.I_SUB_LANG", "SNP_SUB_LANG.I_SUB_LANG"}},
                                                    false, false, (String[][]) null, null));
        return descriptor;
    }

}
