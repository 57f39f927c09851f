/*
 * Builds the descriptor for OdiKMTemplate, stored in SNP_KM_TEMPLATE, and links it to a
 * technology, a base language and two join tables. One join table pairs templates with KMs, the
 * other pairs templates with other templates. Unlike the second-class descriptors in this package,
 * it uses protected cache isolation with the OdiFullIdentityMap class instead of a size-bounded
 * soft cache, and it registers two event listeners. The owned and non-owned template-to-template
 * lists are the two sides of the kmTemplate and kmTemplateRef links that
 * OdiKMTemplateTemplateJoinDescriptorFactory maps.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.OdiKMTemplateDeletionHandler;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiKMTemplateJoin;
import oracle.odi.domain.project.OdiKMTemplateTemplateJoin;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.language.OdiLanguage;

import org.eclipse.persistence.config.CacheIsolationType;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiKMTemplateDescriptorFactory
        extends AbstractClassDescriptorFactory {

    public OdiKMTemplateDescriptorFactory() {
    }

    @Override
    public ClassDescriptor createClassDescriptor()
            throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiKMTemplate.class);
        descriptor.addTableName("SNP_KM_TEMPLATE");
        descriptor.addPrimaryKeyFieldName("SNP_KM_TEMPLATE.I_KM_TEMPLATE");
        // useL2Cache is a custom property read through getProperty. The PROTECTED isolation on the
        // next line lets instances live in the shared session cache.
        descriptor.setProperty("useL2Cache", Boolean.valueOf(true));
        descriptor.setCacheIsolation(CacheIsolationType.PROTECTED);
        descriptor.getCachePolicy().setIdentityMapClass(OdiFullIdentityMap.class);
        descriptor.setAlias("OdiKMTemplate");
        descriptor.setProperty("hasIndChange", Boolean.valueOf(true));
        descriptor.getQueryManager().checkCacheForDoesExist();
        // Two listeners share this event manager. InsertUpdateDeleteHandler is the one also used
        // by the OdiKM and OdiKey descriptors, while OdiKMTemplateDeletionHandler is registered
        // only for this class.
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        descriptor.getDescriptorEventManager().addListener(new OdiKMTemplateDeletionHandler());
        addFirstClassMappings(descriptor);
        // templateId maps the primary key column itself, so the identifier is also exposed as an
        // ordinary attribute.
        descriptor.addMapping(createDirectToFieldMapping("templateId",
                "SNP_KM_TEMPLATE.I_KM_TEMPLATE"));
        descriptor.addMapping(createDirectToFieldMapping("templateName",
                "SNP_KM_TEMPLATE.NAME"));
        descriptor.addMapping(createBooleanMapping("isSeeded",
                "SNP_KM_TEMPLATE.IND_IS_SEEDED", false));
        descriptor.addMapping(createDirectToFieldMapping("templateText",
                "SNP_KM_TEMPLATE.TEMPLATE_TEXT"));
        descriptor.addMapping(createBooleanMapping("isReplicateNewline",
                "SNP_KM_TEMPLATE.IND_REPL_NL", true));
        // Technology and language are joined through name columns (TECHNO_NAME to TECH_INT_NAME,
        // LANG_NAME to LANG_NAME), not numeric ids, so a stored template follows its technology
        // and language by name.
        addOneToOneNonOwnedMapping(descriptor,
                "technology",
                OdiTechnology.class,
                new String[][]{{"SNP_KM_TEMPLATE.TECHNO_NAME",
                    "SNP_TECHNO.TECH_INT_NAME"}});
        addOneToOneNonOwnedMapping(descriptor,
                "baseLanguage",
                OdiLanguage.class,
                new String[][]{{"SNP_KM_TEMPLATE.LANG_NAME",
                    "SNP_LANG.LANG_NAME"}});
        addOneToManyNonOwnedMapping(descriptor,
                "kmTemplateJoinList",
                OdiKMTemplateJoin.class,
                new String[][]{{"SNP_KM_TEMPLATE_JOIN.I_SNP_KM_TEMPLATE",
                    "SNP_KM_TEMPLATE.I_KM_TEMPLATE"}});
        // The same join class is mapped twice. This owned list collects rows whose I_KM_TEMPLATE
        // points at this template, and the non-owned list below collects rows whose
        // I_KM_TEMPLATE_REF points at it.
        addOneToManyOwnedMapping(descriptor,
                "odiKMTemplateTemplateJoinList",
                OdiKMTemplateTemplateJoin.class,
                new String[][]{{"SNP_TEMPLATE_JOIN.I_KM_TEMPLATE",
                    "SNP_KM_TEMPLATE.I_KM_TEMPLATE"}});
        addOneToManyNonOwnedMapping(descriptor,
                "odiKMTemplateTemplateJoinRefList",
                OdiKMTemplateTemplateJoin.class,
                new String[][]{{"SNP_TEMPLATE_JOIN.I_KM_TEMPLATE_REF",
                    "SNP_KM_TEMPLATE.I_KM_TEMPLATE"}});
        return descriptor;
    }
}
