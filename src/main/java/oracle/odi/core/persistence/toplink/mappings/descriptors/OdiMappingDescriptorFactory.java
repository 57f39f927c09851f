/*
 * Builds the EclipseLink descriptor for Mapping, the non-reusable subclass of MapRootContainer
 * stored in the same SNP_MAPPING table. Naming MapRootContainer as parent class lets the root
 * descriptor's table, indicator and shared mappings apply. This factory then adds only what
 * ordinary mappings own: physical designs, scenarios, the legacy property and metadata version
 * columns, and overridden flex field values. It registers its own set of listeners, which differs
 * from the root's set.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MappingDescriptorEventHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.runtime.scenario.OdiScenario;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.mappings.DatabaseMapping;

/**
 * ClassDescriptorFactory for OdiMapping
 */
public class OdiMappingDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor desc = new RelationalDescriptor();
        desc.setJavaClass(Mapping.class);

        // Table and key definition
        desc.addTableName("SNP_MAPPING");
        desc.addPrimaryKeyFieldName("SNP_MAPPING.I_MAPPING");
        
        // Inheritance Policy
        desc.getInheritancePolicy().setParentClass(MapRootContainer.class);

        desc.useSoftCacheWeakIdentityMap();
        desc.setIdentityMapSize(100);
        desc.setAlias("OdiMapping");

        // Custom descriptor properties that EclipseLink does not interpret. hasIndChange is set
        // here and on the marker descriptors but not on the root container, and parentClass
        // records the inheritance root.
        desc.setProperty("hasIndChange", Boolean.TRUE);
        desc.setProperty("parentName", "mParentFolder");
        desc.setProperty("parentClass", MapRootContainer.class);

        desc.getQueryManager().checkCacheForDoesExist();

        // Event handlers
        desc.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        desc.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
        desc.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());
        desc.getDescriptorEventManager().addListener(new MappingDescriptorEventHandler());

        DatabaseMapping mapping = null;

        // Physical designs are owned rows in SNP_DEPLOY_SPEC, keyed by I_OWNER_MAPPING. Like
        // components and properties, they pass mInternalId as the extra attribute list.
        mapping = createOneToManyMapping
               (
                   "mPhysicalDesigns", 
                   MapPhysicalDesign.class, 
                   true, 
                   true, 
                   IndirectList.class, 
                   new String[][] {
                       {"SNP_DEPLOY_SPEC.I_OWNER_MAPPING",      "SNP_MAPPING.I_MAPPING"}
                   }
               ,
                new String[]
                {
                    "mInternalId"
                }, 
                false);
        // Weight 40 places physical designs after the root's connectors (30) and before its owned
        // properties (50).
        mapping.setWeight(40);
		desc.addMapping(mapping);

        // Keeps the raw SNP_MAPPING.PROP_VALUES column in its own attribute, separate from the
        // owned property rows held in SNP_MAP_PROP.
        mapping = 
            createDirectToFieldMapping(
                "hiddenPropertyFor11gBackwardCompatibility", 
                "SNP_MAPPING.PROP_VALUES");
        desc.addMapping(mapping);
        
        mapping = createDirectToFieldMapping("metadataVersion", "SNP_MAPPING.METADATA_VERSION");
        desc.addMapping(mapping);
        
        // Scenarios are found through SNP_SCEN.I_MAPPING. This collection uses OdiIndirectList
        // instead of IndirectList and gets no explicit weight.
        mapping = 
            createOneToManyMapping(
                "mScenarios", 
                OdiScenario.class, 
                true, 
                true,
                OdiIndirectList.class, 
                new String[][] {
                    {"SNP_SCEN.I_MAPPING", "SNP_MAPPING.I_MAPPING"}}, 
                null, 
                false);
        desc.addMapping(mapping);

        // Adds the base factory's mapping for flex field values overridden on this object.
        addWorkOverridenFlexFieldValuesMapping(desc, "overridenFlexFieldValues");


        return desc;
    }

}
