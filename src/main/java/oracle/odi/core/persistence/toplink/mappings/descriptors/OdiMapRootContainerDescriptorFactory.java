/*
 * Builds the EclipseLink relational descriptor that maps the abstract MapRootContainer onto the
 * SNP_MAPPING table and acts as the inheritance root for ordinary and reusable mappings. The
 * single createClassDescriptor call sets the key, the class indicator, caching and event
 * listeners. It then adds the owned child collections (references, components, connectors,
 * properties), the folder link, the scalar columns and three self-references used for shortcuts.
 * The child collections carry explicit weights so that EclipseLink processes them in a fixed
 * order, and a subclass descriptor can place its own collections between them.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.CompatibleMappingEditionHandler;
import oracle.odi.core.persistence.toplink.handlers.MappingRebuildPropertiesHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapConnector;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.project.OdiFolder;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.mappings.OneToManyMapping;

/**
 * ClassDescriptorFactory for OdiMapRootContainer
 */
public class OdiMapRootContainerDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor desc = new RelationalDescriptor();
        desc.setJavaClass(MapRootContainer.class);

        // Table and key definition
        desc.addTableName("SNP_MAPPING");
        desc.addPrimaryKeyFieldName("SNP_MAPPING.I_MAPPING");
        
        // Inheritance policy
        desc.getInheritancePolicy().setClassIndicatorFieldName("SNP_MAPPING.IS_REUSABLE");
        // Each row's IS_REUSABLE value picks the class to build: a row holding 'Y' becomes a
        // ReusableMapping and a row holding 'N' becomes a Mapping.
        desc.getInheritancePolicy().addClassIndicator(Mapping.class, "N");
        desc.getInheritancePolicy().addClassIndicator(ReusableMapping.class, "Y");
        // The root class has its own indicator value ABSTRACT, so a row becomes a plain
        // MapRootContainer only when the column holds exactly that string.
        desc.getInheritancePolicy().addClassIndicator(MapRootContainer.class, "ABSTRACT");

        // Keeps up to 100 recently used instances softly referenced and the rest weakly
        // referenced, so unused containers can be garbage collected.
        desc.useSoftCacheWeakIdentityMap();
        desc.setIdentityMapSize(100);
        desc.setAlias("OdiMapRootContainer");

        // Custom descriptor property that EclipseLink itself does not interpret. It names
        // mParentFolder, the attribute mapped below to the owning folder.
        desc.setProperty("parentName", "mParentFolder");

        // Existence checks are answered from the identity map without a database query, so an
        // object missing from the cache is treated as new.
        desc.getQueryManager().checkCacheForDoesExist();

        // Event handlers
        desc.getDescriptorEventManager().addListener(new CompatibleMappingEditionHandler());
        desc.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
        desc.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());
        desc.getDescriptorEventManager().addListener(new MappingRebuildPropertiesHandler());

        // Adds the base factory's mappings for first-class objects before the type-specific ones
        // below.
        addFirstClassMappings(desc);

        // Links the container to its folder through SNP_MAPPING.I_FOLDER. This helper adds the
        // mapping to desc itself, whereas each createOneToManyMapping result is added explicitly.
        addOneToOneNonOwnedMapping(
            desc, 
            "mParentFolder", 
            OdiFolder.class, 
            new String[][] {{"SNP_MAPPING.I_FOLDER",      "SNP_FOLDER.I_FOLDER"}});

        OneToManyMapping otm;
        // References are loaded lazily into an IndirectList and matched on the
        // SNP_MAP_REF.I_OWNER_MAPPING foreign key.
        otm = createOneToManyMapping(
            "mReferences",
            MapReference.class,
            true,
            true,
            IndirectList.class,
            new String[][] {
                {"SNP_MAP_REF.I_OWNER_MAPPING",      "SNP_MAPPING.I_MAPPING"}
            }, 
            null, 
            false);
        otm.setWeight(10); // Weight 10 for the refs -so that they are inserted BEFORE the components
        desc.addMapping(otm);

        // Components follow the same owner-key pattern, but they pass mInternalId as the extra
        // attribute list where references and connectors pass null.
        otm = createOneToManyMapping(
            "mComponents",
            MapComponent.class,
            true,
            true,
            IndirectList.class,
            new String[][] {
                {"SNP_MAP_COMP.I_OWNER_MAPPING",      "SNP_MAPPING.I_MAPPING"}
            }, 
            new String[]
            {
                "mInternalId"
            }, 
            false);
        otm.setWeight(20); // Weight 20 for the components -so that they are inserted BEFORE the connectors
        desc.addMapping(otm);

        otm = createOneToManyMapping(
            "mConnectors",
            MapConnector.class,
            true,
            true,
            IndirectList.class,
            new String[][] {
                {"SNP_MAP_CONN.I_OWNER_MAPPING",      "SNP_MAPPING.I_MAPPING"}
            }, 
            null, 
            false);
        otm.setWeight(30);// Weight 30 so that connectors are inserted AFTER components but BEFORE properties
        desc.addMapping(otm);

        // Owned properties get weight 50, which leaves 40 free between connectors and properties;
        // the Mapping descriptor uses that slot for its physical designs.
        otm = createOneToManyMapping(
            "mOwnedProperties", 
            Property.class, 
            true, 
            true, 
            IndirectList.class, 
            new String[][] {
                {"SNP_MAP_PROP.I_OWNER_MAPPING",      "SNP_MAPPING.I_MAPPING"}
            }, 
            new String[]{"mInternalId"}, 
            false);
        otm.setWeight(50);
        desc.addMapping(otm);

        desc.addMapping(createDirectToFieldMapping("mName", "SNP_MAPPING.NAME"));
        desc.addMapping(createDirectToFieldMapping("mBusinessName", "SNP_MAPPING.BUSINESS_NAME"));
        desc.addMapping(createDirectToFieldMapping("mDescription", "SNP_MAPPING.DESCRIPT"));
        // mInternalId reads the primary key column, so it carries the same value EclipseLink uses
        // as the object's identity.
        desc.addMapping(createDirectToFieldMapping("mInternalId", "SNP_MAPPING.I_MAPPING"));
        // Maps IS_REUSABLE a second time, as an enum: 'N' gives MAPPING and 'Y' gives
        // REUSABLE_MAPPING, with MAPPING passed as the default. Because it reads the same column
        // as the class indicator, mContainerType matches the subclass that was built.
        desc.addMapping(
            createEnumMapping(
                "mContainerType",
                "IS_REUSABLE",
                MapRootContainer.MapContainerType.MAPPING,
                new Object[][] {
                    {MapRootContainer.MapContainerType.MAPPING, "N"},
                    {MapRootContainer.MapContainerType.REUSABLE_MAPPING, "Y"}
                }
            )
        );
        // Three self-references into SNP_MAPPING hold the shortcut links, each through its own
        // foreign key column: base, origin and the referenced container.
        addOneToOneNonOwnedMapping(
            desc, 
            "mShortcutBase", 
            MapRootContainer.class, 
            new String[][] {{"SNP_MAPPING.I_SC_BASE_MAPPING",      "SNP_MAPPING.I_MAPPING"}});
        addOneToOneNonOwnedMapping(
            desc, 
            "mShortcutOrig", 
            MapRootContainer.class, 
            new String[][] {{"SNP_MAPPING.I_SC_ORIG_MAPPING",      "SNP_MAPPING.I_MAPPING"}});
        addOneToOneNonOwnedMapping(
            desc, 
            "mShortcutReference", 
            MapRootContainer.class, 
            new String[][] {{"SNP_MAPPING.I_SC_MAPPING",      "SNP_MAPPING.I_MAPPING"}});
        desc.addMapping(createDirectToFieldMapping("mShortcutOrigTag", "SNP_MAPPING.SC_ORIG_MAPPING_TAG"));

        return desc;
    }
}
