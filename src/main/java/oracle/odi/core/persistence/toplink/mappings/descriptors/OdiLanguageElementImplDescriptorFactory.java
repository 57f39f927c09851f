/*
 * Builds the descriptor for OdiLanguageElementImpl, a per-technology form of a language element
 * stored in SNP_LE_TECHNO. Its identity is the pair (I_TECHNO, I_LANG_ELT), and the same two
 * columns also drive the technology and languageElement references, so there is one row for each
 * technology and element combination. OdiLanguageImplDescriptorFactory loads these rows through
 * its hand-written implementedElements query.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.texts.MasterText;
import oracle.odi.domain.topology.OdiLanguageElementImpl;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.language.OdiLanguageElement;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class
OdiLanguageElementImplDescriptorFactory extends AbstractClassDescriptorFactory {

    public ClassDescriptor
    createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(OdiLanguageElementImpl.class);
        descriptor.addTableName("SNP_LE_TECHNO");
        // This is a composite key, so both columns must be set. Two objects with the same
        // technology and element resolve to one cache entry.
        descriptor.addPrimaryKeyFieldName("SNP_LE_TECHNO.I_TECHNO");
        descriptor.addPrimaryKeyFieldName("SNP_LE_TECHNO.I_LANG_ELT");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiLanguageElementImpl");
        // Unlike the OdiLanguageElement descriptor, this one registers no descriptor event
        // listener.
        descriptor.getQueryManager().checkCacheForDoesExist();

        // Second-class rather than first-class inherited mappings are added here, as for the other
        // per-technology descriptor.
        addSecondClassMappings(descriptor);
        descriptor.addMapping(createDirectToFieldMapping("name", "SNP_LE_TECHNO.LT_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("expression", "SNP_LE_TECHNO.LT_TXT"));
        descriptor.addMapping(createOneToOneMapping("helpText", MasterText.class,
                                                        false, new String[][]{{"SNP_LE_TECHNO.I_TXT_LT_HELP", "SNP_MTXT.I_TXT"}},
                                                        false, false, (String[][]) null, null));
        descriptor.addMapping(createBooleanMapping("exception", "SNP_LE_TECHNO.LT_EXCEPTION"));
        // I_TECHNO is both a key part and the foreign key of this reference. Pointing the object
        // at another technology therefore also changes its identity.
        descriptor.addMapping(createOneToOneMapping("technology", OdiTechnology.class,
                                                        false, new String[][]{{"SNP_LE_TECHNO.I_TECHNO", "SNP_TECHNO.I_TECHNO"}},
                                                        false, false, (String[][]) null, null));
        // I_LANG_ELT likewise serves as both a key part and the link to SNP_LANG_ELT.
        descriptor.addMapping(createOneToOneMapping("languageElement", OdiLanguageElement.class,
                                                        false, new String[][]{{"SNP_LE_TECHNO.I_LANG_ELT", "SNP_LANG_ELT.I_LANG_ELT"}},
                                                        false, false, (String[][]) null, null));
        return descriptor;
    }

}
