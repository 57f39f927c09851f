/*
 * Registers ReusableMapping as a child of MapRootContainer in EclipseLink's inheritance tree,
 * sharing SNP_MAPPING and its I_MAPPING key. Beyond cache and alias settings, it sets three
 * descriptor properties and attaches four event listeners. Only two columns get direct mappings
 * here; the remaining ones come through the parent class's descriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MappingDescriptorEventHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.ReusableMapping;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiReusableMappingDescriptorFactory
  extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(ReusableMapping.class);
    descriptor.addTableName("SNP_MAPPING");
    descriptor.addPrimaryKeyFieldName("SNP_MAPPING" + "." + "I_MAPPING");
    descriptor.getInheritancePolicy().setParentClass(MapRootContainer.class);
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiReusableMapping");
    // These properties are plain key-value entries on the descriptor that other code reads by
    // name, so the keys must stay exact. hasIndChange is true, and parentName names the
    // mParentFolder attribute, whose class is MapRootContainer.
    descriptor.setProperty("hasIndChange", true);
    descriptor.setProperty("parentName", "mParentFolder");
    descriptor.setProperty("parentClass", MapRootContainer.class);
    descriptor.getQueryManager().checkCacheForDoesExist();

    // EclipseLink notifies listeners in the order they were added. A handler later in this list
    // therefore runs after the earlier ones for the same event.
    descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
    descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
    descriptor.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());
    descriptor.getDescriptorEventManager().addListener(new MappingDescriptorEventHandler());

    descriptor.addMapping(
      createDirectToFieldMapping("hiddenPropertyFor11gBackwardCompatibility", new StringBuilder().append("SNP_MAPPING").append(".").append("PROP_VALUES").toString()));

    descriptor.addMapping(
      createDirectToFieldMapping("metadataVersion", new StringBuilder().append("SNP_MAPPING").append(".").append("METADATA_VERSION").toString()));

    return descriptor;
  }
}
