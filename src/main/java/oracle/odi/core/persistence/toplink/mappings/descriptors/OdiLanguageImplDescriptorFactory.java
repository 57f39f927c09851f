/*
 * Builds the descriptor for OdiLanguageImpl, a technology's version of a language, stored in
 * SNP_LANG_TECHNO under the composite key (I_TECHNO, I_LANG). Its flag and delimiter columns
 * mirror those of SNP_LANG, so a technology can hold its own values for them. It also links back
 * to the overridden OdiLanguage and to the technology. It loads implementedElements with a custom
 * query, because SNP_LE_TECHNO rows carry no language column and have to be matched through
 * SNP_LANG_ELT.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.topology.OdiLanguageElementImpl;
import oracle.odi.domain.topology.OdiLanguageImpl;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.language.OdiLanguage;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToManyMapping;

public class
OdiLanguageImplDescriptorFactory extends AbstractClassDescriptorFactory {

    public ClassDescriptor
    createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(OdiLanguageImpl.class);
        descriptor.addTableName("SNP_LANG_TECHNO");
        descriptor.addPrimaryKeyFieldName("SNP_LANG_TECHNO.I_TECHNO");
        descriptor.addPrimaryKeyFieldName("SNP_LANG_TECHNO.I_LANG");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiLanguageImpl");
        descriptor.getQueryManager().checkCacheForDoesExist();

        addSecondClassMappings(descriptor);
        // defaultImpl and compatible exist only on this per-technology row. The remaining flags
        // and delimiters repeat the SNP_LANG columns under the same names.
        descriptor.addMapping(createBooleanMapping("defaultImpl", "SNP_LANG_TECHNO.DEF_LANG"));
        descriptor.addMapping(createBooleanMapping("compatible", "SNP_LANG_TECHNO.FULL_COMP"));
        descriptor.addMapping(createBooleanMapping("keywordsCaseSensitive", "SNP_LANG_TECHNO.WORD_CASE_SENS"));
        descriptor.addMapping(createBooleanMapping("objectNamesCaseSensitive", "SNP_LANG_TECHNO.OBJ_CASE_SENS"));
        descriptor.addMapping(createDirectToFieldMapping("wordSeparators", "SNP_LANG_TECHNO.WORD_SEP"));
        descriptor.addMapping(createDirectToFieldMapping("objectDelimiters", "SNP_LANG_TECHNO.OBJ_DEL"));
        descriptor.addMapping(createDirectToFieldMapping("literalDelimeters", "SNP_LANG_TECHNO.LIT_DEL"));
        // overriddenLanguage reuses the key column I_LANG as its foreign key into SNP_LANG, so the
        // language being overridden is fixed by identity.
        descriptor.addMapping(createOneToOneMapping("overriddenLanguage", OdiLanguage.class,
                                                    false, new String[][]{{"SNP_LANG_TECHNO.I_LANG", "SNP_LANG.I_LANG"}},
                                                    false, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("technology", OdiTechnology.class,
                                                    false, new String[][]{{"SNP_LANG_TECHNO.I_TECHNO", "SNP_TECHNO.I_TECHNO"}},
                                                    false, false, (String[][]) null, null));
        // This mapping is assembled by hand instead of through createOneToManyMapping because no
        // single foreign-key pair joins SNP_LANG_TECHNO to SNP_LE_TECHNO.
        OneToManyMapping implementedElementsMapping = new OneToManyMapping();
        implementedElementsMapping.setAttributeName("implementedElements");
        implementedElementsMapping.setReferenceClass(OdiLanguageElementImpl.class);
        // With transparent indirection the attribute holds an OdiIndirectList, and the query below
        // runs only when the list is first accessed.
        implementedElementsMapping.useTransparentCollection();
        implementedElementsMapping.useCollectionClass(OdiIndirectList.class);
        // #I_TECHNO and #I_LANG are replaced with this row's values. For example, technology 5 and
        // language 7 yield the SNP_LE_TECHNO rows with I_TECHNO=5 whose I_LANG_ELT belongs to an
        // SNP_LANG_ELT row with I_LANG=7. Those rows are technology 5's implementations of the
        // elements of language 7.
        implementedElementsMapping.setSelectionSQLString(
                "SELECT I_TECHNO, I_LANG_ELT, LT_TXT, LT_NAME, LT_HELP, LT_EXCEPTION, I_TXT_LT_HELP " +
                "FROM SNP_LE_TECHNO WHERE I_TECHNO=#I_TECHNO and I_LANG_ELT in " +
                "(SELECT I_LANG_ELT FROM SNP_LANG_ELT WHERE I_LANG=#I_LANG)");
        descriptor.addMapping(implementedElementsMapping);

        return descriptor;
    }

}
