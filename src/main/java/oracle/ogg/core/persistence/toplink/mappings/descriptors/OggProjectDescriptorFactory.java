/*
 * Maps OggProject onto OGG_PROJECT with an id, a name and a collection of solutions whose
 * I_OWNER_PROJECT column holds the project's key. Unlike the other factories in this package, it
 * calls addFirstClassMappings, sets the hasIndChange property and registers
 * InsertUpdateDeleteHandler instead of a deletion handler.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.domain.OggProject;
import oracle.ogg.domain.OggSolution;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OggProjectDescriptorFactory extends AbstractClassDescriptorFactory
{
  public OggProjectDescriptorFactory()
  {
  }

  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OggProject.class);
    descriptor.addTableName("OGG_PROJECT");
    descriptor.addPrimaryKeyFieldName("OGG_PROJECT.I_PROJECT");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OggProject");
    // Nothing in this factory reads hasIndChange; it is only stored on the descriptor as TRUE.
    descriptor.setProperty("hasIndChange", Boolean.TRUE);
    descriptor.getQueryManager().checkCacheForDoesExist();
   descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
    addFirstClassMappings(descriptor);
    descriptor.addMapping(createDirectToFieldMapping("projectId", "OGG_PROJECT.I_PROJECT"));
    descriptor.addMapping(createDirectToFieldMapping("name", "OGG_PROJECT.NAME"));
    String targetFieldNames[][] = {
    {
	     "OGG_SOLUTION.I_OWNER_PROJECT", "OGG_PROJECT.I_PROJECT"
    }
    };
   addOneToManyNonOwnedMapping(descriptor, "solutions", OggSolution.class, targetFieldNames);
    return descriptor;
  }
}
