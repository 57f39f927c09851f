/*
 * Maps OggPhysicalLink, a link from a source to a target physical element, onto OGG_PHYSICAL_LINK.
 * Each row has an operation mode stored as a short code and four references: its deployment
 * profile, its source element, its target element and the replication path recorded as its origin.
 * All four references are built with the non-owned one-to-one helper.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.domain.OggDeploymentProfile;
import oracle.ogg.domain.OggPhysicalElement;
import oracle.ogg.domain.OggPhysicalLink;
import oracle.ogg.domain.OggReplicationPath;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OggPhysicalLinkDescriptorFactory extends AbstractClassDescriptorFactory
{
  public static final String TABLE = "OGG_PHYSICAL_LINK";
  public static final String PK = "OGG_PHYSICAL_LINK.I_PHYSICAL_LINK";
  public static final String OWNER_DEPLOYMENT_PROFILE = "OGG_PHYSICAL_LINK.I_OWNER_DEPLOYMENT_PROFILE";

  public OggPhysicalLinkDescriptorFactory()
  {
  }

  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OggPhysicalLink.class);
    descriptor.addTableName("OGG_PHYSICAL_LINK");
    descriptor.addPrimaryKeyFieldName("OGG_PHYSICAL_LINK.I_PHYSICAL_LINK");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OggPhysicalLink");
    descriptor.getQueryManager().checkCacheForDoesExist();
    descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
    addSecondClassMappings(descriptor);
    descriptor.addMapping(createDirectToFieldMapping("physicalLinkId", "OGG_PHYSICAL_LINK.I_PHYSICAL_LINK"));
    // CDC is stored as C and IL as I, while ANY takes its code from a constant outside this
    // package. CDC is passed as the third argument, whereas the element factory passes its UNKNOWN
    // type there.
    descriptor.addMapping(createEnumMapping("operationMode", "OGG_PHYSICAL_LINK.OPERATION_MODE", OggPhysicalLink.OperationMode.CDC, new Object[][] {
    {
	     OggPhysicalLink.OperationMode.CDC, "C"
    }, {
	     OggPhysicalLink.OperationMode.IL, "I"
    }, {
	     OggPhysicalLink.OperationMode.ANY, com.torrorix.dwg.dbobj.OggPhysicalLink.TYPE_ANY
    }
    }));
    String targetFieldNames[][] = {
    {
	     OWNER_DEPLOYMENT_PROFILE, "OGG_DEPLOYMENT_PROFILE.I_DEPLOYMENT_PROFILE"
    }
    };
    addOneToOneNonOwnedMapping(descriptor, "deployment", OggDeploymentProfile.class, targetFieldNames);
    // source and target both join to OGG_PHYSICAL_ELEMENT.I_PHYSICAL_ELEMENT and are told apart
    // only by the link-side column, I_SOURCE_PHYSICAL_ELEMENT or I_TARGET_PHYSICAL_ELEMENT.
    // Swapping the two columns would reverse every loaded link.
    targetFieldNames = (new String[][] {
    {
	     "OGG_PHYSICAL_LINK.I_SOURCE_PHYSICAL_ELEMENT", "OGG_PHYSICAL_ELEMENT.I_PHYSICAL_ELEMENT"
    }
    });
    addOneToOneNonOwnedMapping(descriptor, "source", OggPhysicalElement.class, targetFieldNames);
    targetFieldNames = (new String[][] {
    {
	     "OGG_PHYSICAL_LINK.I_TARGET_PHYSICAL_ELEMENT", "OGG_PHYSICAL_ELEMENT.I_PHYSICAL_ELEMENT"
    }
    });
    addOneToOneNonOwnedMapping(descriptor, "target", OggPhysicalElement.class, targetFieldNames);
    // Unlike in OggMappingUsedInReplicationPath, I_REPLICATION_PATH is not part of this table's
    // key, so many links may share one origin path.
    targetFieldNames = (new String[][] {
    {
	     "OGG_PHYSICAL_LINK.I_REPLICATION_PATH", "OGG_REPLICATION_PATH.I_REPLICATION_PATH"
    }
    });
    addOneToOneNonOwnedMapping(descriptor, "origin", OggReplicationPath.class, targetFieldNames);
    return descriptor;
  }
}
