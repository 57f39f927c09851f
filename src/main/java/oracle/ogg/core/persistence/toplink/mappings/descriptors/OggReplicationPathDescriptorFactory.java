/*
 * Maps OggReplicationPath onto OGG_REPLICATION_PATH: an id, the owning solution, source and target
 * solution elements, and an owned collection of OggMappingUsedInReplicationPath link rows. Two
 * deletion listeners are registered, the generic one before ReplicationPathDeletionHandler.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.core.persistence.toplink.handlers.ReplicationPathDeletionHandler;
import oracle.ogg.domain.OggMappingUsedInReplicationPath;
import oracle.ogg.domain.OggReplicationPath;
import oracle.ogg.domain.OggSolution;
import oracle.ogg.domain.OggSolutionElement;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OggReplicationPathDescriptorFactory extends AbstractClassDescriptorFactory
{
  public OggReplicationPathDescriptorFactory()
  {
  }

  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OggReplicationPath.class);
    descriptor.addTableName("OGG_REPLICATION_PATH");
    descriptor.addPrimaryKeyFieldName("OGG_REPLICATION_PATH.I_REPLICATION_PATH");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OggReplicationPath");
    descriptor.getQueryManager().checkCacheForDoesExist();
    descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
    descriptor.getDescriptorEventManager().addListener(new ReplicationPathDeletionHandler());
    addSecondClassMappings(descriptor);
    descriptor.addMapping(createDirectToFieldMapping("replicationPathId", "OGG_REPLICATION_PATH.I_REPLICATION_PATH"));
    String targetFieldNames[][] = {
    {
	     "OGG_REPLICATION_PATH.I_OWNER_SOLUTION", "OGG_SOLUTION.I_SOLUTION"
    }
    };
    addOneToOneNonOwnedMapping(descriptor, "solution", OggSolution.class, targetFieldNames);
    targetFieldNames = (new String[][] {
    {
	     "OGG_REPLICATION_PATH.I_SOLUTION_ELEMENT_SOURCE", "OGG_SOLUTION_ELEMENT.I_SOLUTION_ELEMENT"
    }
    });
    // sourceElement and targetElement both join to OGG_SOLUTION_ELEMENT.I_SOLUTION_ELEMENT and
    // differ only in the path-side column, I_SOLUTION_ELEMENT_SOURCE or I_SOLUTION_ELEMENT_TARGET.
    addOneToOneNonOwnedMapping(descriptor, "sourceElement", OggSolutionElement.class, targetFieldNames);
    targetFieldNames = (new String[][] {
    {
	     "OGG_REPLICATION_PATH.I_SOLUTION_ELEMENT_TARGET", "OGG_SOLUTION_ELEMENT.I_SOLUTION_ELEMENT"
    }
    });
    addOneToOneNonOwnedMapping(descriptor, "targetElement", OggSolutionElement.class, targetFieldNames);
    targetFieldNames = (new String[][] {
    {
	     "OGG_MAPPING_IN_REP_PATH.I_REPLICATION_PATH", "OGG_REPLICATION_PATH.I_REPLICATION_PATH"
    }
    });
    // The collection is matched on OGG_MAPPING_IN_REP_PATH.I_REPLICATION_PATH, one half of that
    // table's two-column key, so each path holds at most one row per mapping, and each row carries
    // its own POSITION. It uses the owned helper, unlike the three references above.
    addOneToManyOwnedMapping(descriptor, "mappingsInRepPath", OggMappingUsedInReplicationPath.class, targetFieldNames);
    return descriptor;
  }
}
